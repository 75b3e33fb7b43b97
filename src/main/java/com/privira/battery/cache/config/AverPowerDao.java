/*
 * Appends timestamped average-power samples to battery_aver_power, one row for each saveItem call;
 * nothing here reads them back.
 */
package com.privira.battery.cache.config;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class AverPowerDao extends BaseDao<AverPowerRecord> {

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = "create table battery_aver_power"
                + "(id integer primary key not null, timestamp integer, power_w double)";
        db.execSQL(sql);
    }

    public void saveItem(AverPowerRecord item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("power_w", item.powerW);
        values.put("timestamp", item.timestamp);
        // The new row id goes into item.id. SQLiteDatabase.insert returns -1 on failure, which is
        // the same value as the unsaved default, and this method has no lock or try/catch.
        item.id = db.insert("battery_aver_power", null, values);
    }

}
