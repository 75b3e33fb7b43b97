/*
 * Persists charging sessions in battery_charge_record and answers statistics about them. A session
 * is opened with saveNewRecord, whose returned row id the caller later passes to updateLastRecord
 * to fill in end level, end time and charge_contain, and optionally to updateRecordState to flag
 * it as quick. Until then end_time_stamp keeps its default 0, so for a positive start time the
 * duration end minus start is negative and every query applying the one-minute filter skips the
 * open session. Readers map rows into RecordItem objects or return counts, and none of these
 * methods lock dbHelper.
 */
package com.privira.battery.cache.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ChargeRecordDao extends BaseDao<RecordItem> {

    @Override
    public void createTable(SQLiteDatabase db) {
        // start_power and end_power are compared by getHealthChargeCount against 20 and 100;
        // is_quick_charge holds 0 or 1.
        db.execSQL("create table battery_charge_record" +
                "(id integer primary key not null, " +
                "date text, start_time_stamp integer, " +
                "end_time_stamp integer default 0, " +
                "charge_contain text, " +
                "is_quick_charge int default 0, " +
                "start_power integer, " +
                "end_power integer)");
    }

    /**
     * The full level used by getHealthChargeCount: a session counts only when it ends at exactly
     * this value, and the low start threshold is this value divided by 5, i.e. 20.
     */
    public static final int SAVE_PERCENTAGE_STANDARD = 100;

    /**
     * The value is in milliseconds (60,000) and is compared with end_time_stamp -
     * start_time_stamp, so a session from 1,000,000 to 1,050,000 (50,000 ms) is left out.
     */
    private static final int CHARGE_SHOW_TIME = 60000;//充电时间小于一分钟的数据不显示

    /**
     * Opens a session row with the start level and start time, while end_time_stamp and
     * is_quick_charge take their default 0. Returns the new row id, or -1 if the insert fails or
     * an exception is caught.
     */
    public long saveNewRecord(String date, int start, long timeStamp) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("date", date);
            cv.put("start_power", start);
            cv.put("start_time_stamp", timeStamp);
            return db.insert("battery_charge_record", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Same as the three-argument form, but it stores the given is_quick_charge value instead of
     * the default 0.
     */
    public long saveNewRecord(String date, int start, long timeStamp, int isQuickCharge) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("date", date);
            cv.put("start_power", start);
            cv.put("is_quick_charge", isQuickCharge);
            cv.put("start_time_stamp", timeStamp);
            return db.insert("battery_charge_record", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Marks an existing row as quick charge after the session was opened; exceptions are printed
     * and swallowed, and an unknown id updates nothing.
     */
    public void updateRecordState(long id) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("is_quick_charge", 1);
            db.update("battery_charge_record", cv, "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the session opened by saveNewRecord under the same id; once end_time_stamp is more
     * than 60,000 ms after the start, the row becomes visible to the filtered queries.
     */
    public void updateLastRecord(long id, int end, long timeStamp, String chargeContain) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("end_power", end);
            cv.put("end_time_stamp", timeStamp);
            cv.put("charge_contain", chargeContain);
            db.update("battery_charge_record", cv, "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the sessions for one exact date text that lasted longer than one minute, newest
     * start first.
     */
    public List<RecordItem> selectChargeRecordByDate(String date) {
        List<RecordItem> itemList = new ArrayList<RecordItem>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.query("battery_charge_record", null,
                "date=? and end_time_stamp - start_time_stamp > " + CHARGE_SHOW_TIME + "",
                new String[]{date}, null, null, "start_time_stamp desc ", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RecordItem recordItem = new RecordItem();
            // RecordItem fields are reused here: name carries date, packageName carries
            // charge_contain, status carries start_power and flags carries end_power;
            // getThisMonthChargeRecord uses the same mapping.
            recordItem.id = (cursor.getLong(cursor.getColumnIndex("id")));
            recordItem.name = (cursor.getString(cursor.getColumnIndex("date")));
            recordItem.startTime = (cursor.getLong(cursor.getColumnIndex("start_time_stamp")));
            recordItem.endTime = (cursor.getLong(cursor.getColumnIndex("end_time_stamp")));
            recordItem.packageName = (cursor.getString(cursor.getColumnIndex("charge_contain")));

            recordItem.status = (cursor.getInt(cursor.getColumnIndex("start_power")));
            recordItem.flags = (cursor.getInt(cursor.getColumnIndex("end_power")));
            itemList.add(recordItem);
            cursor.moveToNext();
        }
        cursor.close();
        return itemList;
    }

    /**
     * charge health
     */
    public int getHealthChargeCount() {
        int result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Counts rows with start_power below 20 and end_power exactly 100, with no duration
        // filter, so a start of 19 counts while a start of 20 or an end of 99 does not.
        StringBuffer statSql = new StringBuffer("select count(*) as count ");
        statSql.append(" from battery_charge_record ")
                .append(" where start_power <").append(SAVE_PERCENTAGE_STANDARD / 5).append(" ")
                .append(" and end_power =").append(SAVE_PERCENTAGE_STANDARD).append(" ");
        Cursor cursor = db.rawQuery(statSql.toString(), null);
        if (cursor != null) {
            cursor.moveToFirst();
            // count(*) without grouping always yields one row, even for an empty table, so reading
            // the first row gives 0 rather than failing.
            result = cursor.getInt(cursor.getColumnIndex("count"));
            cursor.close();
            cursor = null;
        }
        return result;
    }

    /**
     * total charge count
     */
    public int getTotalChargeCount() {
        int result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        StringBuilder statSql = new StringBuilder();
        statSql.append("select count(*) as count ")
                .append(" from battery_charge_record ");
        // Only closed sessions longer than one minute count toward the total.
        statSql.append(" where end_time_stamp-start_time_stamp > " + CHARGE_SHOW_TIME + " ");
        Cursor cursor = db.rawQuery(statSql.toString(), new String[]{});
        if (cursor != null) {
            cursor.moveToFirst();
            result = cursor.getInt(cursor.getColumnIndex("count"));
            cursor.close();
            cursor = null;
        }
        return result;
    }

    /**
     * 查找某几天是否有充电是超过一分钟的记录
     */
    public List<String> checkChargeRecordByDate(String year, String month) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Groups the matching rows by date and returns each distinct date that has at least one
        // session longer than one minute.
        StringBuffer statSql = new StringBuffer("select date, count(*) as count ");
        statSql.append(" from battery_charge_record ")
                .append(" where end_time_stamp-start_time_stamp > " + CHARGE_SHOW_TIME + " ")
                .append(" and date like ? ")
                .append(" group by date ");

        List<String> result = new ArrayList<String>();
        // The pattern is year + "-%-" + month, so with year Y and month M it matches any date text
        // that starts with "Y-" and ends with "-M".
        Cursor cursor = db.rawQuery(statSql.toString(), new String[]{year + "-%-" + month});
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (cursor.getInt(cursor.getColumnIndex("count")) > 0) {
                    result.add(cursor.getString(cursor.getColumnIndex("date"))); // 有记录的日期
                }
                cursor.moveToNext();
            }
            cursor.close();
            cursor = null;
        }
        return result;
    }

    /**
     * Returns true only if the row with this id exists and has been closed with a duration over
     * one minute.
     */
    public boolean checkChargeTime(long id) {
        boolean checkResult = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        StringBuilder statSql = new StringBuilder();
        statSql.append("select * ")
                .append(" from battery_charge_record ");
        statSql.append(" where id =" + id + " ");
        statSql.append(" and end_time_stamp-start_time_stamp > " + CHARGE_SHOW_TIME + " ");
        Cursor cursor = db.rawQuery(statSql.toString(), null);
        if (cursor != null) {
            // Only the row count matters; the selected columns are never read.
            checkResult = cursor.getCount() > 0 ? true : false;
        }
        cursor.close();
        cursor = null;
        return checkResult;
    }


    /**
     * 查找某个月份充电超过一分钟的数据
     */
    public List<RecordItem> getThisMonthChargeRecord(String year, String month) {
        // Month-wide variant of selectChargeRecordByDate, using the same LIKE pattern as
        // checkChargeRecordByDate, the same one-minute filter and newest start first.
        List<RecordItem> itemList = new ArrayList<RecordItem>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.query("battery_charge_record", null,
                "date like ? and end_time_stamp - start_time_stamp > " + CHARGE_SHOW_TIME,
                new String[]{year + "-%-" + month}, null, null, "start_time_stamp desc ", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RecordItem recordItem = new RecordItem();
            recordItem.id = (cursor.getLong(cursor.getColumnIndex("id")));
            recordItem.name = (cursor.getString(cursor.getColumnIndex("date")));
            recordItem.startTime = (cursor.getLong(cursor.getColumnIndex("start_time_stamp")));
            recordItem.endTime = (cursor.getLong(cursor.getColumnIndex("end_time_stamp")));
            recordItem.packageName = (cursor.getString(cursor.getColumnIndex("charge_contain")));
            recordItem.status = (cursor.getInt(cursor.getColumnIndex("start_power")));
            recordItem.flags = (cursor.getInt(cursor.getColumnIndex("end_power")));
            itemList.add(recordItem);
            cursor.moveToNext();
        }
        cursor.close();
        return itemList;
    }

    /**
     * quick charge count
     */
    public int getQuickChargeCount() {
        int result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        StringBuffer statSql = new StringBuffer("select count(*) as count ");
        // Counts sessions flagged quick by the four-argument saveNewRecord or by
        // updateRecordState, again only those longer than one minute.
        statSql.append(" from battery_charge_record ")
                .append(" where is_quick_charge = ").append(1).append(" ")
                .append(" and end_time_stamp-start_time_stamp > " + CHARGE_SHOW_TIME + " ");
        Cursor cursor = db.rawQuery(statSql.toString(), null);
        if (cursor != null) {
            cursor.moveToFirst();
            result = cursor.getInt(cursor.getColumnIndex("count"));
            cursor.close();
            cursor = null;
        }
        return result;
    }
}
