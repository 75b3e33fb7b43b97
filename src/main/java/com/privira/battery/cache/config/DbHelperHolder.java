/*
 * Holds the single DatabaseHelper for the app database file battery_stat.db at version 1. init
 * must be called with a Context before instance(), which otherwise returns null, and later init
 * calls keep the first helper.
 */
package com.privira.battery.cache.config;

import android.content.Context;

public class DbHelperHolder {

    private String dbName = "battery_stat.db";

    private int dbVersion = 1;
    private DatabaseHelper helper;

    private static DbHelperHolder sharedInstance;

    private DbHelperHolder(Context context) {
        helper = new DatabaseHelper(context, dbName, null, dbVersion);
    }

    public static void init(Context context) {
        if (null == sharedInstance) {
            sharedInstance = new DbHelperHolder(context);
        }
    }

    public static DbHelperHolder instance() {
        return sharedInstance;
    }
    
    public DatabaseHelper getDBHelper(){
        return helper;
    }

}
