/*
 * Logs BatteryStatus snapshots of charge status, percentage and timestamp in the battery_power
 * table, reads them all back, and deletes rows older than a fixed age. findAllItems and
 * clear2DayBeforeData both lock the shared dbHelper, so a delete cannot run while the list is
 * being built, although saveItem can interleave with either.
 */
package com.privira.battery.cache.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privira.battery.model.BatteryStatus;

import java.util.ArrayList;
import java.util.List;

public class BatteryPowerDao extends BaseDao<BatteryStatus> {

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = "create table battery_power"
                + "(id integer primary key not null, charge_status integer, timestamp integer, persentage integer)";
        db.execSQL(sql);
    }

    /**
     * Writes the new row id back into item.id. Unlike findAllItems and clear2DayBeforeData, this
     * does not lock dbHelper.
     */
    public void saveItem(BatteryStatus item) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("charge_status", item.chargingStatus);
        values.put("persentage", item.percentage);
        values.put("timestamp", item.timestamp);
        item.id = database.insert("battery_power", null, values);
    }

    public List<BatteryStatus> findAllItems() {
        synchronized (dbHelper) {
            List<BatteryStatus> items = new ArrayList<BatteryStatus>();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.query("battery_power", null, null, null, null, null, null, null);
            cursor.moveToFirst();
            // Rows come back in SQLite's own order because there is no ORDER BY; an empty table
            // gives an empty list.
            while (!cursor.isAfterLast()) {
                BatteryStatus batPow = new BatteryStatus();
                batPow.id = cursor.getLong(cursor.getColumnIndex("id"));
                batPow.chargingStatus = cursor.getInt(cursor.getColumnIndex("charge_status"));
                batPow.percentage = cursor.getInt(cursor.getColumnIndex("persentage"));
                batPow.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                items.add(batPow);
                cursor.moveToNext();
            }
            cursor.close();
            return items;
        }
    }

    public void clear2DayBeforeData() {
        synchronized (dbHelper) {
            try {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                // The cutoff is three days, 3*24*60*60*1000 = 259,200,000 ms, which fits in an
                // int. Timestamps are compared against System.currentTimeMillis, so they are
                // expected in epoch milliseconds: at now = 1,000,000,000,000, rows below
                // 999,740,800,000 are deleted.
                database.delete("battery_power", "timestamp<" + (System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }
}
