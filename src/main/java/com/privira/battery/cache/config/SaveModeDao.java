/*
 * Stores UsageSettings rows in the save_mode table. createTable builds the table and seeds three
 * rows, the two saveItem methods insert, updateSaveMode rewrites a row, and the find methods
 * rebuild objects from cursors. The UsageSettings field timestamp carries the row id for reads,
 * inserts, updates and deletes. The fields map to columns with different names, such as mode to
 * brightness, level to screen_timeout, vibrateEnabled to bluetooth and silent to auto_sync, so the
 * read and write mappings must be changed together. Database access goes through the dbHelper
 * inherited from BaseDao.
 */
package com.privira.battery.cache.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privira.battery.model.UsageSettings;

import java.util.ArrayList;
import java.util.List;

public class SaveModeDao extends BaseDao<UsageSettings> {
    private static final String TAG = "O000OO";
    /**
     * Runs with the database that is being created, so the seed rows go through saveItem(db, item)
     * on that same handle, because calling getWritableDatabase here would reenter the open already
     * in progress. Any exception from the create statement or a seed insert is printed and
     * swallowed: the seeds after the failing step are skipped, and the caller carries on with its
     * other tables.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            System.out.println("save:" + "create table save_mode(id integer primary key, name text not null, description text, selected integer, type integer, brightness integer, screen_timeout integer," +
                    "vibrate integer,auto_sync integer,haptic integer,mobile_data integer,wifi integer,bluetooth integer,ring integer)");
            db.execSQL("create table save_mode(id integer primary key, name text not null, description text, selected integer, type integer, brightness integer, screen_timeout integer," +
                "vibrate integer,auto_sync integer,haptic integer,mobile_data integer,wifi integer,bluetooth integer,ring integer)");

            // Prolong
            UsageSettings item = new UsageSettings();
            // No id is put into the insert, so SQLite assigns the row id, and saveItem replaces
            // this -1 with the returned id, which is itself -1 if the insert fails.
            item.timestamp = -1L;
            item.priority = 0;
            item.title = "Prolong";
            item.summary = "";
            // Prolong is stored with brightness 10, screen_timeout 15 and every flag assigned here
            // false.
            item.level = 15;
            item.mode = 10;
            item.vibrateEnabled = false;
            item.notifyEnabled = false;
            item.wakeLock = false;
            item.highlight = false;
            item.silent = false;
            item.autoStart = false;
            item.enabledFlag = false;
            saveItem(db, item);

            // General
            UsageSettings generalItem = new UsageSettings();
            generalItem.timestamp = -1L;
            item.priority = 0;
            generalItem.title = "General";
            generalItem.summary = "";
            // General is stored with brightness 0 and screen_timeout 30. Its true flags land in
            // wifi (notifyEnabled), mobile_data (wakeLock) and ring (enabledFlag).
            generalItem.level = 30;
            generalItem.mode = 0;
            generalItem.vibrateEnabled = false;
            generalItem.notifyEnabled = true;
            generalItem.wakeLock = true;
            generalItem.highlight = false;
            generalItem.silent = false;
            generalItem.autoStart = false;
            generalItem.enabledFlag = true;
            saveItem(db, generalItem);

            // Sleep
            UsageSettings sleepItem = new UsageSettings();
            sleepItem.timestamp = -1L;
            item.priority = 0;
            sleepItem.title = "Sleep";
            sleepItem.summary = "";
            // Sleep has the same numbers as Prolong, and among the flags it differs only in
            // silent, which saveItem writes to the auto_sync column.
            sleepItem.level = 15;
            sleepItem.mode = 10;
            sleepItem.vibrateEnabled = false;
            sleepItem.notifyEnabled = false;
            sleepItem.wakeLock = false;
            sleepItem.highlight = false;
            sleepItem.silent = true;
            sleepItem.autoStart = false;
            sleepItem.enabledFlag = false;
            saveItem(db, sleepItem);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes by the row id held in item.timestamp. The number is concatenated into the where
     * clause, and if no row has that id nothing is deleted.
     */
    public void deleteItem(UsageSettings item) {
        if(item.priority < 2){
            new Throwable("the saver mode, of which type isn't 2, been delete.");
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("save_mode", "id=" + item.timestamp, null);
    }

    /**
     * Holds the dbHelper monitor while it reads every row, in no set order. The cursor is walked
     * from moveToFirst until isAfterLast, so an empty table gives an empty list. A boolean field
     * is true only when its column holds exactly 1.
     */
    public List<UsageSettings> findAllItems() {
        synchronized (dbHelper) {
            List<UsageSettings> itemList = new ArrayList();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.query("save_mode", null, (String) null, null, null, null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                UsageSettings item = new UsageSettings();
                item.timestamp = cursor.getLong(cursor.getColumnIndex("id"));
                item.mode = cursor.getInt(cursor.getColumnIndex("brightness"));
                item.level = cursor.getInt(cursor.getColumnIndex("screen_timeout"));
                item.vibrateEnabled = cursor.getInt(cursor.getColumnIndex("bluetooth")) == 1;
                item.highlight = cursor.getInt(cursor.getColumnIndex("haptic")) == 1;
                item.wakeLock = cursor.getInt(cursor.getColumnIndex("mobile_data")) == 1;
                item.locked = cursor.getInt(cursor.getColumnIndex("selected")) == 1;
                item.priority = cursor.getInt(cursor.getColumnIndex("type"));
                item.autoStart = cursor.getInt(cursor.getColumnIndex("vibrate")) == 1;
                item.notifyEnabled = cursor.getInt(cursor.getColumnIndex("wifi")) == 1;
                item.silent = cursor.getInt(cursor.getColumnIndex("auto_sync")) == 1;
                item.title = cursor.getString(cursor.getColumnIndex("name"));
                item.summary = cursor.getString(cursor.getColumnIndex("description"));
                item.enabledFlag = cursor.getInt(cursor.getColumnIndex("ring")) == 1;
                itemList.add(item);
                cursor.moveToNext();
            }

            cursor.close();
            return itemList;
        }
    }

    /**
     * Returns null when no row has the given id. Otherwise it fills one object with the same
     * column mapping as findAllItems, so a change to either mapping must be mirrored in the other.
     */
    public UsageSettings findItemById(long id) {
        UsageSettings item = new UsageSettings();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("save_mode", null, "id=" + id, null, null, null, null, null);
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        } else {
            item.timestamp = cursor.getLong(cursor.getColumnIndex("id"));
            item.mode = cursor.getInt(cursor.getColumnIndex("brightness"));
            item.level = cursor.getInt(cursor.getColumnIndex("screen_timeout"));
            item.vibrateEnabled = cursor.getInt(cursor.getColumnIndex("bluetooth")) == 1;
            item.highlight = cursor.getInt(cursor.getColumnIndex("haptic")) == 1;
            item.wakeLock = cursor.getInt(cursor.getColumnIndex("mobile_data")) == 1;
            item.locked = cursor.getInt(cursor.getColumnIndex("selected")) == 1;
            item.priority = cursor.getInt(cursor.getColumnIndex("type"));
            item.autoStart = cursor.getInt(cursor.getColumnIndex("vibrate")) == 1;
            item.notifyEnabled = cursor.getInt(cursor.getColumnIndex("wifi")) == 1;
            item.silent = cursor.getInt(cursor.getColumnIndex("auto_sync")) == 1;
            item.title = cursor.getString(cursor.getColumnIndex("name"));
            item.summary = cursor.getString(cursor.getColumnIndex("description"));
            item.enabledFlag = cursor.getInt(cursor.getColumnIndex("ring")) == 1;
            cursor.close();
            return item;
        }
    }

    /**
     * Insert used during table creation, on a handle the caller supplies. Booleans are put as
     * Boolean objects, which SQLite stores as 1 or 0, and this matches the == 1 test used on read.
     * The insert result is written to item.timestamp unconditionally, so a failed insert leaves -1
     * there.
     */
    public void saveItem(SQLiteDatabase db, UsageSettings item) {
        ContentValues values = new ContentValues();
        values.put("type", item.priority);
        values.put("brightness", item.mode);
        values.put("screen_timeout", item.level);
        values.put("name", item.title);
        values.put("description", item.summary);
        values.put("selected", Boolean.valueOf(item.locked));
        values.put("brightness", Integer.valueOf(item.mode));
        values.put("screen_timeout", Integer.valueOf(item.level));
        values.put("vibrate", Boolean.valueOf(item.autoStart));
        values.put("auto_sync", Boolean.valueOf(item.silent));
        values.put("haptic", Boolean.valueOf(item.highlight));
        values.put("mobile_data", Boolean.valueOf(item.wakeLock));
        values.put("wifi", Boolean.valueOf(item.notifyEnabled));
        values.put("bluetooth", Boolean.valueOf(item.vibrateEnabled));
        values.put("ring", Boolean.valueOf(item.enabledFlag));
        item.timestamp = db.insert("save_mode",null, values);
    }

    /**
     * Opens the writable database itself, so it must not be called from inside onCreate. No id
     * column is put, so any id already in item.timestamp is ignored and each call adds a new row.
     */
    public void saveItem(UsageSettings item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", item.priority);
        values.put("brightness", item.mode);
        values.put("screen_timeout", item.level);
        values.put("name", item.title);
        values.put("description", item.summary);
        values.put("selected", Integer.valueOf(item.locked ? 1 : 0));
        values.put("brightness", Integer.valueOf(item.mode));
        values.put("screen_timeout", Integer.valueOf(item.level));
        values.put("vibrate", item.autoStart);
        values.put("auto_sync", item.silent);
        values.put("haptic", item.highlight);
        values.put("mobile_data", item.wakeLock);
        values.put("wifi", item.notifyEnabled);
        values.put("bluetooth", item.vibrateEnabled);
        values.put("ring", item.enabledFlag);
        // A successful insert puts the new row id into item.timestamp, and a failed insert (-1)
        // leaves the previous value in place.
        long insertRow = db.insert("save_mode", null, values);
        if (insertRow >= 0) {
            item.timestamp = insertRow;
        }
    }

    /**
     * Rewrites every mapped column of the row whose id equals item.timestamp, putting that same id
     * back. It returns the number of rows changed: 1 for an existing row and 0 when no row has
     * that id, since id is the primary key.
     */
    public int updateSaveMode(UsageSettings item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", Long.valueOf(item.timestamp));
        values.put("type", item.priority);
        values.put("brightness", item.mode);
        values.put("screen_timeout", item.level);
        values.put("name", item.title);
        values.put("description", item.summary);
        values.put("selected", Integer.valueOf(item.locked ? 1 : 0));
        values.put("brightness", Integer.valueOf(item.mode));
        values.put("screen_timeout", Integer.valueOf(item.level));
        values.put("vibrate", item.autoStart);
        values.put("auto_sync", item.silent);
        values.put("haptic", item.highlight);
        values.put("mobile_data", item.wakeLock);
        values.put("wifi", item.notifyEnabled);
        values.put("bluetooth", item.vibrateEnabled);
        values.put("ring", item.enabledFlag);
        int effectCount = db.update(
                "save_mode", values, "id=" + item.timestamp, null
        );
        return effectCount;
    }
}
