/*
 * Opens the app's SQLite database and, when it is first created, asks DaoFactory for a
 * TableCreator for each entry of itemTypes and runs it against the new database. onUpgrade is
 * empty, so a change of version leaves the existing tables as they are.
 */
package com.privira.battery.cache.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "O000OO00";
    // DAO types whose tables are created on first open
    private int[] itemTypes = new int[]{1, 2, 5, 6, 9, 15, 18, 20};

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (int i = 0; i < itemTypes.length; i++) {
            TableCreator creator = DaoFactory.getInstance().createItemDao(itemTypes[i]);
            // Each creator runs in its own try, so a table that fails to build does not stop the
            // remaining types from being created.
            try {
                creator.createTable(db);
            } catch ( Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
