package com.privira.battery.util;

import de.greenrobot.event.EventBus;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.privira.battery.event.SwitchOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class BatteryUtils {

    private static final Random random = new Random();

    public static boolean isOpenAutoSaverLocal(Context context) {
        SharedPreferences sp = PreferencesProvider.getLocalSettingShared(context);
        return sp.getBoolean("auto_saver", false);
    }

    /**
     * Stored first, then posted, so LocalService hands the new value to the remote service.
     */
    public static void openAutoSaver(Context context) {
        SharedPreferences sp = PreferencesProvider.getLocalSettingShared(context);
        sp.edit().putBoolean("auto_saver", true).commit();
        SwitchOption option = new SwitchOption();
        option.setSwitcher(true);
        EventBus.getDefault().post(option);
    }

    public static void closeAutoSaver(Context context) {
        SharedPreferences sp = PreferencesProvider.getLocalSettingShared(context);
        sp.edit().putBoolean("auto_saver", false).commit();
        SwitchOption option = new SwitchOption();
        option.setSwitcher(false);
        EventBus.getDefault().post(option);
    }

    /**
     * A random id of the pool, "" when the pool is missing or empty (callers skip empty ids).
     */
    private static String randomId(List<String> pool) {
        if (pool == null || pool.isEmpty()) {
            return "";
        }
        return pool.get(random.nextInt(pool.size()));
    }

    public static String getAdmobBannerRandomAdId(String key) {
        return randomId(AdConfig.adUnitIds.get(key));
    }

    public static String getAdmobNativeRandomAdId(String key) {
        return randomId(AdConfig.adUnitIds.get(key));
    }

    public static String getFbRandomAdId() {
        return randomId(AdConfig.facebookPlacementIds);
    }

    /**
     * The set ids of the "O_A" (out ad) pool, in order.
     */
    public static List<String> getOutInterstitialIds() {
        List<String> ids = new ArrayList<>();
        List<String> pool = AdConfig.adUnitIds.get("O_A");
        if (pool == null) {
            return ids;
        }
        for (String id : pool) {
            if (!TextUtils.isEmpty(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Picks among the pool's ids not yet recorded under shownKey. Once all were shown the record
     * is cleared and a new round starts from the whole pool.
     */
    private static String getUnshownId(Context context, String poolKey, String shownKey) {
        List<String> pool = AdConfig.adUnitIds.get(poolKey);
        if (pool == null) {
            return "";
        }
        SharedPreferences sp = PreferencesProvider.getLocalStatShared(context);
        List<String> unshown = new ArrayList<>(pool);
        unshown.removeAll(sp.getStringSet(shownKey, Collections.<String>emptySet()));
        if (unshown.isEmpty()) {
            sp.edit().remove(shownKey).commit();
            unshown = pool;
        }
        return randomId(unshown);
    }

    private static void saveShowedId(Context context, String shownKey, String id) {
        SharedPreferences sp = PreferencesProvider.getLocalStatShared(context);
        Set<String> shown = new HashSet<>(sp.getStringSet(shownKey, Collections.<String>emptySet()));
        shown.add(id);
        sp.edit().putStringSet(shownKey, shown).commit();
    }

    public static String getResultId(Context context) {
        return getUnshownId(context, "SAVE_RESULT", "showed_result_ads");
    }

    public static String getResultFirstFloorId(Context context) {
        return getUnshownId(context, "RESULT_FIRST_FLOOR", "showed_result_ads");
    }

    public static String getResultSecondFloorId(Context context) {
        return getUnshownId(context, "RESULT_SECOND_FLOOR", "showed_result_ads");
    }

    public static void saveShowedResultAd(Context context, String id) {
        saveShowedId(context, "showed_result_ads", id);
    }

    public static String getSplashId(Context context) {
        return getUnshownId(context, "SPLASH_PAGE", "showed_splash_ads");
    }

    public static String getSplashFirstFloorId(Context context) {
        return getUnshownId(context, "SPLASH_FIRST_FLOOR", "showed_splash_ads");
    }

    public static String getSplashSecondFloorId(Context context) {
        return getUnshownId(context, "SPLASH_SECOND_FLOOR", "showed_splash_ads");
    }

    public static void saveShowedSplashAd(Context context, String id) {
        saveShowedId(context, "showed_splash_ads", id);
    }

    /**
     * Opens the system prompt that exempts this app from battery optimization.
     */
    public static void ignoreBatteryOptimization(Context context) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    public static boolean isInputMethodApp(Context context, String packageName) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : imm.getInputMethodList()) {
            if (info.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A package signed with the platform key (that of the "android" package). packageInfo must
     * carry its signatures (GET_SIGNATURES); any failure counts as not a system package.
     */
    public static boolean isThisASystemPackage(PackageManager pm, PackageInfo packageInfo) {
        try {
            PackageInfo sys = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            return sys.signatures[0].equals(packageInfo.signatures[0]);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Package name to label of every installed application.
     */
    public static Map<String, String> getInstalledAppMap(Context context) {
        PackageManager pm = context.getPackageManager();
        Map<String, String> apps = new HashMap<>();
        for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
            apps.put(ai.packageName, ai.loadLabel(pm).toString());
        }
        return apps;
    }

    /**
     * The foreground package: the last one moved to the foreground in the past hour by the usage
     * stats (needs usage access), else a running process of foreground importance, else null.
     */
    public static String getProcessNew(Context context) {
        String top = null;
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(now - 60 * 60 * 1000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                top = event.getPackageName();
            }
        }
        if (top == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return info.processName;
                }
            }
        }
        return top;
    }

    /**
     * Total PSS of the process, in bytes.
     */
    public static long getMemorySizebyPid(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getProcessMemoryInfo(new int[]{pid})[0].getTotalPss() * 1024L;
    }

    /**
     * First install time in ms, 0 when the package is not installed.
     */
    public static long getInstallTimeByPackageName(Context context, String packageName, PackageManager pm) {
        try {
            return pm.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The path below the storage root it starts with, e.g. "/Android/data/com.foo" for
     * "/sdcard/Android/data/com.foo" and root "/sdcard"; the path itself when no root matches.
     */
    public static String getAppRootDirFromFullPath(List<String> roots, String path) {
        for (String root : roots) {
            if (path.startsWith(root)) {
                return path.substring(root.length());
            }
        }
        return path;
    }
}
