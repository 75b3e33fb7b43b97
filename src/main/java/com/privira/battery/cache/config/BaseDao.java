/*
 * Base for the DAOs: subclasses share one static SQLiteOpenHelper fetched from DbHelperHolder at
 * class load, so DbHelperHolder.init must run first.
 */
package com.privira.battery.cache.config;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public abstract  class BaseDao<E> implements TableCreator<E> {
	
	private static Set<BaseDao> instances = new HashSet<BaseDao>();
    private static int dbVersion;

    protected static SQLiteOpenHelper dbHelper;
	
	static {
        dbHelper = DbHelperHolder.instance().getDBHelper();
	}
	
}
