/*
 * Stores battery samples in the battery_stat SQLite table and reads them back by time window,
 * using the shared dbHelper from BaseDao. Rows are inserted by saveItem, pruned by age in
 * clear3DayBeforeData, and fetched by three query methods that each build a list of BatteryStat
 * objects from a cursor. The delete and the three readers lock dbHelper while they work.
 * Timestamps are compared as epoch milliseconds.
 */
package com.privira.battery.cache.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BatteryStatDao extends BaseDao<BatteryStat> {

    @Override
    public void createTable(SQLiteDatabase db) {
        // id is an integer primary key, so SQLite assigns it on insert when saveItem leaves it
        // out.
        db.execSQL("create table battery_stat(id integer primary key not null, timestamp integer timestamp, stat_content text)");
    }
    
    private static final String TAG = "O0000o0";
    /**
     * Inserts timestamp and statContent only; item.id is ignored and the new row id is not
     * returned.
     */
    public void saveItem(BatteryStat item) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("timestamp", item.timestamp);
		cv.put("stat_content", item.statContent);
		db.insert("battery_stat", null, cv);
    }
    
    public void clear3DayBeforeData() {
    	synchronized (dbHelper) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// The cutoff is four days before now, 4L*24*60*60*1000 = 345,600,000 ms, computed
				// in long arithmetic; strictly older rows are deleted and errors are only printed.
				db.delete("battery_stat", "timestamp<" + (System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    public List<BatteryStat> get1HItemData(long curTime) {
    	synchronized (dbHelper) {
			List<BatteryStat> itemList = new ArrayList<BatteryStat>();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			// The window is (curTime - 3,600,000, curTime]: a row exactly one hour old is
			// excluded, and one at curTime is included.
			Cursor cursor = db.query("battery_stat", null, "timestamp>? and timestamp<=?", new String[] { (curTime - 60 * 60 * 1000) + "", curTime + "" }, null, null, null, null);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				BatteryStat item = new BatteryStat();
				item.id = (cursor.getLong(cursor.getColumnIndex("id")));
				item.statContent = (cursor.getString(cursor.getColumnIndex("stat_content")));
				item.timestamp = (cursor.getLong(cursor.getColumnIndex("timestamp")));
				itemList.add(item);
				cursor.moveToNext();
			}
			cursor.close();
			return itemList;
		}
    }
    
    public List<BatteryStat> get10MinItemData(long curTime) {
    	synchronized (dbHelper) {
			List<BatteryStat> itemList = new ArrayList<BatteryStat>();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			// Same shape as the one-hour query but with a 600,000 ms window; the lower bound is
			// again exclusive.
			Cursor cursor = db.query("battery_stat", null, "timestamp>? and timestamp<=?", new String[] { (curTime - 10 * 60 * 1000) + "", curTime + "" }, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				BatteryStat item = new BatteryStat();
				item.id = (cursor.getLong(cursor.getColumnIndex("id")));
				item.statContent = (cursor.getString(cursor.getColumnIndex("stat_content")));
				item.timestamp = (cursor.getLong(cursor.getColumnIndex("timestamp")));
				itemList.add(item);
				cursor.moveToNext();
			}
			cursor.close();
			return itemList;
		}
    }
    
    public List<BatteryStat> getRangeItemData(long start, long end) {
    	synchronized (dbHelper) {
			List<BatteryStat> itemList = new ArrayList<BatteryStat>();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			// Unlike the fixed windows, both bounds are inclusive, so a row stamped exactly at
			// start or at end is returned.
			Cursor cursor = db.query("battery_stat", null, "timestamp>=? and timestamp<=?", new String[] { start + "", end + "" }, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				BatteryStat item = new BatteryStat();
				item.id = (cursor.getLong(cursor.getColumnIndex("id")));
				item.statContent = (cursor.getString(cursor.getColumnIndex("stat_content")));
				item.timestamp = (cursor.getLong(cursor.getColumnIndex("timestamp")));
				itemList.add(item);
				cursor.moveToNext();
			}
			cursor.close();
			return itemList;
		}
    }
}
