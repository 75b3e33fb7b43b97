/*
 * Keeps WhiteListItem fields in the white_list table through the inherited dbHelper. createTable
 * builds the table, saveItem inserts, deleteItem removes rows by package string, and the two find
 * methods read every row back. The item's packageinfo value goes into the packagenames column.
 */
package com.privira.battery.cache.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class WhiteListDao extends BaseDao<WhiteListItem> {
    @Override
    public void createTable(SQLiteDatabase db) {
        // Has no try and seeds no rows, so a failing create statement propagates to the caller.
        db.execSQL(
                "create table white_list(id integer primary key not null, timestamp integer not null,"
                        + "type integer not null, packagenames text, description text)");
    }

    /**
     * Matches on a bound argument, so every row with exactly that package string is removed. The
     * table has no unique constraint, so duplicates inserted by saveItem are all removed together.
     */
    public void deleteItem(String packagename) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.delete("white_list", "packagenames=?", new String[]{packagename});
    }

    /**
     * On an empty cursor, moveToFirst leaves it after the last row, so the loop never runs and an
     * empty list is returned.
     */
    public List<String> findAllItemPkgName() {
        synchronized (this.dbHelper) {
            List itemList = new ArrayList();
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            Cursor cursor = db.query("white_list", null, null, null, null, null, null, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                itemList.add(cursor.getString(cursor.getColumnIndex("packagenames")));
            }
            cursor.close();
            return itemList;
        }
    }

    public List<WhiteListItem> findAllItems() {
        synchronized (this.dbHelper) {
            List itemList = new ArrayList();
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            Cursor cursor = db.query("white_list", null, null, null, null, null, null, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                WhiteListItem item = new WhiteListItem();
                item.setId(cursor.getLong(cursor.getColumnIndex("id")));
                item.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                item.setType(cursor.getInt(cursor.getColumnIndex("type")));
                item.setPackageinfo(cursor.getString(cursor.getColumnIndex("packagenames")));
                item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                itemList.add(item);
            }
            cursor.close();
            return itemList;
        }
    }

    /**
     * Callers get null for every id, including ids that exist in the table.
     */
    public WhiteListItem findItemById(long itemId) {
        return null;
    }

    /**
     * A null packageinfo is stored as an empty string. The id column is not put, so SQLite assigns
     * it, and the returned id is discarded, which leaves item.id unchanged.
     */
    public void saveItem(WhiteListItem item) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("timestamp", item.getTimestamp());
        values.put("type", item.getType());
        values.put("packagenames", item.getPackageinfo() == null ? "" : item.getPackageinfo());
        values.put("description", item.getDescription());
        db.insert("white_list", null, values);
    }
}
