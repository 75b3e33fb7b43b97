/*
 * Contract a DAO implements to create its table in a given database.
 */
package com.privira.battery.cache.config;

import android.database.sqlite.SQLiteDatabase;

public interface TableCreator<E> {
    void createTable(SQLiteDatabase db);
}
