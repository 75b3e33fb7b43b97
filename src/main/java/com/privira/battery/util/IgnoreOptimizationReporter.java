/*
 * Sends at most one analytics event per calendar day saying whether this app is exempt from
 * battery optimization; a day string kept in the local stat preferences gates repeat calls.
 */
package com.privira.battery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;

import com.flurry.android.FlurryAgent;

import java.util.Collections;

public class IgnoreOptimizationReporter {

    /**
     * Called from every screen's onResume; reports at most once a day whether the app is exempt
     * from battery optimization.
     */
    public static void flurryIgnoreOptimization(Context context) {
        // The exemption query exists only from API 23, so older devices never report.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        SharedPreferences sp = PreferencesProvider.getLocalStatShared(context);
        String today = BatteryUtils.getDateStringForToday();
        if (today.equals(sp.getString("ignore_optimization_report_day", ""))) {
            return;
        }
        // The day is stored before the query, so later calls that day return early even if a later
        // step throws.
        sp.edit().putString("ignore_optimization_report_day", today).apply();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean ignoring = pm.isIgnoringBatteryOptimizations(context.getPackageName());
        FlurryAgent.logEvent("IgnoreBatteryOptimization",
                Collections.singletonMap("ignoring", String.valueOf(ignoring)));
    }
}
