/*
 * Hands out four app-private SharedPreferences stores by fixed file name: local settings, local
 * statistics, remote settings and remote statistics. Callers pass any Context and get the store
 * named by the matching constant, so every caller shares the same file for each store.
 */
package com.privira.battery.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesProvider {

    private static final String SETTING_PREFERENCES = "com.privira.battery_preferences";
    private static final String LOCAL_STAT_PREFERENCES = "local_stat_preferences";
    private static final String REMOTE_SETTING_PREFERENCES = "remote_setting_preferences";
    private static final String REMOTE_STAT_PREFERENCES = "remote_stat_preferences";

    public PreferencesProvider() {
    }

    /**
     * The accessors are static synchronized, so they lock one class monitor and run one at a time;
     * MODE_PRIVATE keeps each file readable by this app only.
     */
    public static synchronized SharedPreferences getLocalSettingShared(Context ctx) {
        return ctx.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferences getLocalStatShared(Context ctx) {
        return ctx.getSharedPreferences(LOCAL_STAT_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferences getRemoteSettingShared(Context ctx) {
        return ctx.getSharedPreferences(REMOTE_SETTING_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferences getRemoteStatShared(Context ctx) {
        return ctx.getSharedPreferences(REMOTE_STAT_PREFERENCES, Context.MODE_PRIVATE);
    }
}
