/*
 * Records each saver result as a new row in battery_saver_result, holding its saving times,
 * average power, location, date and send status; nothing here reads rows back.
 */
package com.privira.battery.cache.config;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class SaverResultDao extends BaseDao<SaverResultRecord> {

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = "create table battery_saver_result"
                + "(id integer primary key not null, timestamp integer, current_save_time integer, aver_power double"
                + ", total_save_Time integer, time_millis integer, city text, city_code text, country text, country_code text, date text, send_status integer)";
        db.execSQL(sql);
    }

    public void saveItem(SaverResultRecord item) {
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("timestamp", item.timestamp);
            values.put("current_save_time", item.currentSaveTime);
            values.put("aver_power", item.averPower);
            values.put("total_save_Time", item.totalSaveTime);
            values.put("time_millis", item.timeMillis);
            values.put("city", item.city);
            values.put("city_code", item.cityCode);
            values.put("country", item.country);
            values.put("country_code", item.countryCode);
            values.put("date", item.date);
            values.put("send_status", item.sendStatus);
            // Every call inserts a new row, even for a record that was saved before. item.id
            // receives the new id, or -1 if insert fails; if an exception is thrown instead, it is
            // printed and item.id keeps its old value.
            item.id = database.insert("battery_saver_result", null, values);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
