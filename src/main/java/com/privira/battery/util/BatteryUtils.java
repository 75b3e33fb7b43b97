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
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.privira.battery.R;
import com.privira.battery.event.SwitchHolder;
import com.privira.battery.event.SwitchOption;
import com.privira.battery.event.SwitchToggle;
import com.privira.battery.util.font.FontIconDrawable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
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


    /**
     * Returns the MD5 digest as 32 lowercase hex characters, or null if MD5 is unavailable. The
     * string is encoded in the platform default charset, so the hash depends on that charset.
     */
    public static String MD5Encode(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes());
            StringBuffer hex = new StringBuffer();
            for (byte b : digest) {
                String h = Integer.toHexString(b & 0xff);
                // toHexString drops leading zeros, so byte 0x0a would give "a". The padding keeps
                // two characters per byte.
                if (h.length() == 1) {
                    hex.append(0);
                }
                hex.append(h);
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static float dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5
     * = 5.
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Truncates smallDay to its local midnight, then counts whole 24-hour periods up to bigTime.
     * For example, smallDay at 23:00 and bigTime at 01:00 the next day gives 1. The result is 0 if
     * parsing fails and negative when bigTime is earlier.
     */
    public static int daysBetween(long smallDay, long bigTime) {
        Date small = new Date(smallDay);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String d = sdf.format(small);
        Date s = null;
        int dd = 0;
        try {
            s = sdf.parse(d);

            long diff = bigTime - s.getTime();
            dd = Integer.valueOf(String.valueOf((diff / (1000 * 60 * 60 * 24))));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dd;
    }

    /**
     * Same count as daysBetween, from the install day's local midnight to now.
     */
    public static int installDaysBetweenNow(Context context) {
        long time = BatteryUtils.getInstallTimeByPackageName(context, context.getPackageName(), context.getPackageManager());

        Date small = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String d = sdf.format(small);
        Date s = null;
        int dd = 0;
        try {
            s = sdf.parse(d);

            long diff = System.currentTimeMillis() - s.getTime();
            dd = Integer.valueOf(String.valueOf((diff / (1000 * 60 * 60 * 24))));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dd;
    }

    /**
     * Hours are local and the range is half-open, [start, end). A range with start > end, such as
     * one wrapping midnight, never matches.
     */
    public static boolean isBetweenValidTime(int start, int end) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= start && hour < end) {
            return true;
        }
        return false;
    }

    /**
     * Returns -1 when the package is not installed.
     */
    public static int getUidByPackageName(Context context, String appName) {
        int uid;
        try {
            PackageManager pm = context.getPackageManager();
            uid = pm.getApplicationInfo(appName, PackageManager.GET_ACTIVITIES).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            uid = -1;
        }

        return uid;
    }

    public static boolean isAppRunning(Context context, String packageName) {
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // Only a process named exactly as the package counts; a secondary process such as
        // "pkg:remote" does not.
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.processName.equals(packageName)) {
                isAppRunning = true;
                break;
            }
        }
        if (!isAppRunning) {
            // Falls back to running services and checks at most 500 of them.
            List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(500);
            for (ActivityManager.RunningServiceInfo service : serviceList) {
                if (packageName.equals((service.service.getPackageName()))) {
                    isAppRunning = true;
                    break;
                }
            }
        }
        return isAppRunning;
    }

    public static String getUnitString(long size) {
        float kb = 1024;
        float mb = (kb * 1024);
        float gb = (mb * 1024);
        if (size >= gb) {
            return "GB";
        } else if (size >= mb) {
            return "MB";
        } else if (size >= kb) {
            return "KB";
        } else if (size > 0) {
            return "B";
        } else {
            return "KB";
        }
    }

    public static String formatSize(long size) {
        float kb = 1024;
        float mb = (kb * 1024);
        float gb = (mb * 1024);
        if (size <= 0) return "0";
        java.text.DecimalFormat df = new java.text.DecimalFormat("###.00");
        // Locale.ENGLISH forces '.' as the decimal separator, and the indexOf('.') check below
        // relies on it.
        NumberFormat nfUS = DecimalFormat.getInstance(Locale.ENGLISH);
        if (nfUS instanceof DecimalFormat) {
            df = (DecimalFormat) nfUS;
            df.applyPattern("###.00");
        }

        // size is positive here, so value is at least 1 and below 1024 in its unit.
        float value = 0;
        if (size >= gb) {
            value = (float) size / gb;
        } else if (size >= mb) {
            value = (float) size / mb;
        } else if (size >= kb) {
            value = (float) size / kb;
        } else {
            value = size;
        }

        String result = df.format(value);
        // Keeps three or four characters: "512.34" becomes "512", "12.34" becomes "12.3", "1.50"
        // stays "1.50" and "1023.00" becomes "1023".
        int pos = 3;
        if (3 != result.indexOf('.')) {
            pos = 4;
            if (result.length() < 4) {
                pos = result.length();
            }
        }
        return result.substring(0, pos);
    }

    /**
     * For example, 1536 gives "1.50KB".
     */
    public static String valueToDiskSize(long value) {
        if (value <= 0) {
            return "0KB";
        } else {
            return formatSize(value) + getUnitString(value);
        }
    }

    public static String getTodayDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        String tm = formatter.format(new Date());
        return tm;
    }

    public static String getDateStringForToday2() {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        String tm = formatter.format(new Date());
        return tm;
    }

    public static String getDateStringForToday() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String tm = formatter.format(new Date());
        return tm;
    }

    /**
     * Expects "MM-dd-yyyy", where characters 3 and 4 are the day. Parsing drops the leading zero,
     * so a day field of "05" gives "5". Shorter or non-numeric input throws.
     */
    public static String getDayFromDate(String data) {
        return "" + Integer.valueOf(data.substring(3, 5));
    }

    public static String getTodayMMyyyy() {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-yyyy", Locale.ENGLISH);
        String tm = formatter.format(new Date());
        return tm;
    }

    public static String getDateStringFromLong2(long data) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        String tm = formatter.format(new Date(data));
        return tm;
    }

    public static String getTimeString(long time, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
        String tm = formatter.format(new Date(time));
        return tm;
    }

    /**
     * delay shifts from today in days and may be negative. The result is local midnight of that
     * day, in milliseconds.
     */
    public static long getDayStartTime(int delay) {
        Calendar todayStart = Calendar.getInstance();
        todayStart.add(Calendar.DATE, delay);
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        long startDate = todayStart.getTime().getTime();
        return startDate;
    }

    /**
     * Last millisecond of the day that lies delay days from today, in local time.
     */
    public static long getDayEndTime(int delay) {
        Calendar todayStart = Calendar.getInstance();
        todayStart.add(Calendar.DATE, delay);
        todayStart.set(Calendar.HOUR_OF_DAY, 23);
        todayStart.set(Calendar.MINUTE, 59);
        todayStart.set(Calendar.SECOND, 59);
        todayStart.set(Calendar.MILLISECOND, 999);
        long startDate = todayStart.getTime().getTime();
        return startDate;
    }

    public static long[] getHMStringByTime(long time) {
        long hour = time / (1000 * 60 * 60);
        long last_of_hour = time % (1000 * 60 * 60);
        // One is always added to the minutes, so 0 ms gives 0h 1m and 90000 ms gives 0h 2m. The
        // minute value ranges from 1 to 60.
        long minute = last_of_hour / (1000 * 60) + 1;
        return new long[]{hour, minute};
    }

    /**
     * Returns null for an empty or unknown package; any lookup error is swallowed.
     */
    public static String getNameByPackage(Context c, String packageName) {
        String name = null;
        if (TextUtils.isEmpty(packageName))
            return name;
        try {
            final PackageManager pm = c.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept.
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);

            if (ai == null) {
                return name;
            }
            name = ai.loadLabel(pm).toString();
        } catch (Exception e) {
        }
        return name;
    }

    public static Drawable getPackageIcon(Context c, String packageName) {
        try {
            if (TextUtils.isEmpty(packageName))
                return null;
            final PackageManager pm = c.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);

            if (ai == null) {
                return null;
            }
            Drawable ic = ai.loadIcon(pm);
            return ic;
        } catch (Throwable r) {
            return null;
        }
    }

    public static Bitmap getPackageIconByBitmap(Context c, String packageName) {
        try {
            if (TextUtils.isEmpty(packageName))
                return null;
            final PackageManager pm = c.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);

            if (ai == null) {
                return null;
            }
            // Icons that are not a BitmapDrawable fail this cast, and the Throwable catch turns
            // that into null.
            BitmapDrawable d = (BitmapDrawable) ai.loadIcon(pm);
            Bitmap bitmap = d.getBitmap();
            return bitmap;
        } catch (Throwable r) {
            return null;
        }
    }

    public static void openBoostCharging(Context context) {
        SharedPreferences sp = PreferencesProvider.getLocalSettingShared(context);
        // commit() writes synchronously, so the stored flag is already set when the SwitchHolder
        // is posted.
        sp.edit().putBoolean("boost_charging", true).commit();
        SwitchHolder holder = new SwitchHolder();
        holder.setSwitcher(true);
        EventBus.getDefault().post(holder);
    }

    public static void closeBoostCharging(Context context) {
        SharedPreferences sp = PreferencesProvider.getLocalSettingShared(context);
        sp.edit().putBoolean("boost_charging", false).commit();
        SwitchHolder holder = new SwitchHolder();
        holder.setSwitcher(false);
        EventBus.getDefault().post(holder);
    }

    public static boolean isOpenBoostChargingLocal(Context context) {
        SharedPreferences sp = PreferencesProvider.getLocalSettingShared(context);
        return sp.getBoolean("boost_charging", false);
    }

    public static boolean isOpenLowBatteryLocal(Context context) {
        SharedPreferences sp = PreferencesProvider.getLocalSettingShared(context);
        return sp.getBoolean("low_battery_prompt", false);
    }

    public static void closeLowBattery(Context context) {
        SharedPreferences sp = PreferencesProvider.getLocalSettingShared(context);
        SwitchToggle event = new SwitchToggle();
        event.setSwitcher(false);
        // Unlike the boost methods, the event is posted before the preferences change.
        EventBus.getDefault().post(event);
        sp.edit().putBoolean("low_battery_prompt", false).commit();
        // The close time is recorded here, and openLowBattery resets it to 0.
        sp.edit().putLong("low_battery_close_time", System.currentTimeMillis()).commit();
    }

    public static void openLowBattery(Context context) {
        SharedPreferences sp = PreferencesProvider.getLocalSettingShared(context);
        SwitchToggle event = new SwitchToggle();
        event.setSwitcher(true);
        EventBus.getDefault().post(event);
        sp.edit().putBoolean("low_battery_prompt", true).commit();
        sp.edit().putLong("low_battery_close_time", 0).commit();
    }

    public static boolean canDrawOverlays(final Context context) {
        int version = Build.VERSION.SDK_INT;
        // Below API 23 the overlay permission is granted at install, so no runtime check is
        // needed.
        return version < 23 || Settings.canDrawOverlays(context);
    }

    /**
     * Replaces control characters below 0x20 and DEL with spaces, so the length is unchanged. Null
     * or empty input gives "".
     */
    public static String filter(String input) {
        if (input != null && input.length() > 0) {
            char[] content = input.toCharArray();
            for (int i = 0; i < content.length; i++) {
                if (content[i] < 0x20 || content[i] == 0x7f) {
                    content[i] = ' ';
                }
            }
            return new String(content);
        } else {
            return "";
        }
    }

    /**
     * Returns false when the dialog may be shown. That happens when it was never shown, the app
     * was installed at least one day ago (86400000 ms) and count is 0. It also happens when it was
     * last shown at least two days ago (172800000 ms) with fewer than three displays. This method
     * only reads these keys.
     */
    public static boolean smartLockHasDisplaiedToDay(Context c) {
        boolean displaied = true;
        SharedPreferences sp = PreferencesProvider.getLocalSettingShared(c);
        int count = sp.getInt("com.privira.battery.smart_lock_dialog_display_count", 0);
        long lastVisible = sp.getLong("com.privira.battery.smart_lock_dialog_last_visible", 0);

        if (lastVisible == 0) {
            // The install time is looked up for the fixed package name, not for
            // context.getPackageName().
            long installTime = BatteryUtils.getInstallTimeByPackageName(c, "com.privira.battery", c.getPackageManager());
            Log.d("SmartLock", System.currentTimeMillis() + "-" + installTime + "=" + (System.currentTimeMillis() - installTime) + "; 86400000; count:" + count);
            if ((System.currentTimeMillis() - installTime) >= 86400000 && count == 0) {
                displaied = false;
            }
        } else {
            Log.d("SmartLock", System.currentTimeMillis() + "-" + lastVisible + "=" + (System.currentTimeMillis() - lastVisible) + ";;; " + "172800000; count:" + count);
            if ((System.currentTimeMillis() - lastVisible) >= 172800000 && count < 3) {
                displaied = false;
            }
        }
        return displaied;
    }

    //并非都要从backgroundDrawable 得到颜色。有个color值 暂用此 method
    public static void setSvgOnlySmartLock(View button, Context context, int svgId, float svgSize, int colorId) {
        // colorId is a color resource id and is resolved here.
        int color = context.getResources().getColor(colorId);
        FontIconDrawable mDrawable = FontIconDrawable.inflate(context, svgId);
        mDrawable.setTextColor(color);
        mDrawable.setTextSize(dpToPx(context, svgSize));
        button.setBackgroundDrawable(mDrawable);
    }

    //并非都要从backgroundDrawable 得到颜色。只需要颜色值 暂用此 method
    public static void setSvgOnlySmartLock(View button, Context context, int svgId, float svgSize) {
        int color = context.getResources().getColor(R.color.battery_main_color_navy_blue);
        FontIconDrawable mDrawable = FontIconDrawable.inflate(context, svgId);
        mDrawable.setTextColor(color);
        mDrawable.setTextSize(dpToPx(context, svgSize));
        button.setBackgroundDrawable(mDrawable);
    }

    public static void setbgSvg(View button, Context context, int svgId, float svgSize, int colorId) {
        FontIconDrawable mDrawable = FontIconDrawable.inflate(context, svgId);
        // Unlike setSvgOnlySmartLock, colorId is passed straight through as the color value and is
        // not resolved as a resource.
        mDrawable.setTextColor(colorId);
        mDrawable.setTextSize(dpToPx(context, svgSize));
        button.setBackgroundDrawable(mDrawable);
    }

    public static void setSvg(View button, Context context, int svgId, float svgSize) {
        // The color comes from the theme's icon_color attribute, falling back to
        // battery_green_light. The TypedArray is recycled once the color is read.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{R.attr.icon_color});
        int color = typedArray.getColor(0, context.getResources().getColor(R.color.battery_green_light));
        typedArray.recycle();

        FontIconDrawable mDrawable = FontIconDrawable.inflate(context, svgId);
        mDrawable.setTextColor(color);
        mDrawable.setTextSize(dpToPx(context, svgSize));
        button.setBackgroundDrawable(mDrawable);
    }

    /**
     * No color is set, so the drawable keeps its own default.
     */
    public static void setbackSvg(View button, Context context, int svgId, float svgSize) {
        FontIconDrawable mDrawable = FontIconDrawable.inflate(context, svgId);
        mDrawable.setTextSize(dpToPx(context, svgSize));
        button.setBackgroundDrawable(mDrawable);
    }

    public static int getScreenHeight(Context context){
        WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Pixel height of the default display in its current orientation.
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }

    /**
     * item is a theme attribute id; battery_green_dark is used when the theme does not define it.
     */
    public static int getIntColor(Context context, int item) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{item});
        int btnTextColor = typedArray.getColor(0, context.getResources().getColor(R.color.battery_green_dark));// 默认颜色
        typedArray.recycle();
        return btnTextColor;
    }

    /**
     * Expands a leading "@1", "@2" or "@3" marker into the package's cache, files or data path.
     */
    public static String replacepathutilchar(String s, String pckname) {
        // s needs at least two characters, otherwise charAt throws.
        char rnumber = s.charAt(0); //if @, then replacestring
        char length = s.charAt(1);

        String isdata = "/Android/data/" + pckname + "/cache";
        String isfiles = "/Android/data/" + pckname + "/files";
        String sd = "/Android/data/" + pckname + "/";

        // "@1/img" with package "a.b" becomes "/Android/data/a.b/cache/img". The "@3" prefix
        // already ends in '/'. Any other string comes back unchanged. The results carry no storage
        // root.
        if (rnumber == '@') {
            switch (length) {
                case '1':
                    StringBuilder sb1 = new StringBuilder(isdata.length() + (s.length() - 2));
                    s = sb1.append(isdata).append(s.substring(2)).toString();
                    break;
                case '2':
                    StringBuilder sb2 = new StringBuilder(isfiles.length() + (s.length() - 2));
                    s = sb2.append(isfiles).append(s.substring(2)).toString();
                    break;
                case '3':
                    StringBuilder sb3 = new StringBuilder(sd.length() + (s.length() - 2));
                    s = sb3.append(sd).append(s.substring(2)).toString();
                    break;
                default:
                    break;

            }
        }


        return s;
    }
}
