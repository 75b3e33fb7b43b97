/*
 * Static readers of device and app facts: RAM figures from ActivityManager, a zone-shifted clock,
 * the first install time, and the rule database version, read both from an asset file and from the
 * copy stored in preferences. The install-time and asset readers catch their own failures and fall
 * back to 0, so comparing the asset version with the cached one never throws.
 */
package com.privira.battery.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.TimeZone;

public class SystemInfo {

    /**
     * Fills a fresh MemoryInfo on every call, so the total and available figures each cost one
     * system service query.
     */
    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    /** Total RAM in bytes. */
    public static long getTotalMemory(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    /** Available RAM in bytes. */
    public static long getAvailMemory(Context context) {
        return getMemoryInfo(context).availMem;
    }

    /** Now, shifted by the default zone's offset, so that dividing by a day gives local days. */
    public static long getCurrTimeZoneMillis() {
        long now = System.currentTimeMillis();
        // In a zone at UTC+2, getOffset gives 7200000, so a moment just after 22:00 UTC already
        // counts as the next local day when divided by 86400000.
        return now + TimeZone.getDefault().getOffset(now);
    }

    public static long getPriviraBatteryInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            // 0 when the package info cannot be read.
            return 0;
        }
    }

    /** The version number written in the asset file, 0 when it is missing or unreadable. */
    public static int getDbversionAssets(Context context, String file) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(file)));
            String line = reader.readLine();
            reader.close();
            // Only the first line counts and its surrounding whitespace is trimmed. A missing
            // file, an empty file (readLine gives null) or a non-numeric line all land in the
            // catch and give 0.
            return Integer.parseInt(line.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The rule version last copied to disk; 0 (always copy) until one is stored. */
    public static int getLionRuledbSP_CacheDbversion(Context context) {
        return PreferencesProvider.getRemoteStatShared(context).getInt("lion_ruledb_cache_dbversion", 0);
    }
}
