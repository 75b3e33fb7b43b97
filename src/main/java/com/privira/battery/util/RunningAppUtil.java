/*
 * Lists third-party apps that can be stopped: a skip set built from both ignore lists, this
 * package, the caller's ignore list and the packages recorded in the last 15 minutes filters the
 * running processes and services through addApp, which also drops system apps, input methods and
 * repeats. saveAppCacheToSharePre writes the record that getSkipSet reads, pruning expired entries
 * as it writes.
 */
package com.privira.battery.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.privira.battery.manager.ConsumptionMonitor;
import com.privira.battery.model.AppStat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RunningAppUtil {

    // The same store AutoSavingActivity reads: entries {key_time, key_package "a,b,c"}.
    private static final String CACHE_KEY = "save_battery_cache";
    /**
     * Entries older than this are ignored when read and dropped at the next save; 15 * 60 * 1000 =
     * 900000 ms.
     */
    private static final long CACHE_MINUTES = 15;

    /**
     * Running third-party apps not in ignore. Where the system shows no other app's processes, the
     * installed launchable third-party apps stand in for them (pid 0).
     */
    public static List<AppStat> getRunningAppData(Context context, List<String> ignore) {
        List<AppStat> list = getRunningAppDataAsset(context, ignore);
        // The fallback runs whether no process was visible or every visible one was skipped, and
        // it applies the same skip rules.
        if (list.isEmpty()) {
            PackageManager pm = context.getPackageManager();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // A fresh skip set is needed because addApp adds to it; it also drops repeats when one
            // package has several launcher activities.
            Set<String> skip = getSkipSet(context, ignore);
            for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                addApp(context, list, skip, info.activityInfo.packageName, 0);
            }
        }
        return list;
    }

    /**
     * Running third-party apps (processes, then services) not in ignore, this app, the system,
     * the ignore lists, input methods, or the apps stopped in the last 15 minutes. Each entry carries its pid.
     */
    public static List<AppStat> getRunningAppDataAsset(Context context, List<String> ignore) {
        List<AppStat> list = new ArrayList<>();
        Set<String> skip = getSkipSet(context, ignore);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Process names are passed as package names, so a process such as "pkg:remote" fails the
        // lookup, though a service of the same package can still add it below.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                addApp(context, list, skip, info.processName, info.pid);
            }
        }
        // Services come second, so a package already added from a process keeps that process's
        // pid.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                addApp(context, list, skip, info.service.getPackageName(), info.pid);
            }
        }
        return list;
    }

    private static Set<String> getSkipSet(Context context, List<String> ignore) {
        Set<String> skip = new HashSet<>(IgnoreListUtils.getMustIgnoreSysPkg());
        skip.addAll(IgnoreListUtils.getIgnore_NoShow_Pkg());
        skip.add(context.getPackageName());
        if (ignore != null) {
            skip.addAll(ignore);
        }
        // A broken cache is only logged; the set is then returned without the recent packages.
        try {
            JSONArray cache = readRecentCache(context);
            for (int i = 0; i < cache.length(); i++) {
                skip.addAll(Arrays.asList(cache.getJSONObject(i).getString("key_package").split(",")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return skip;
    }

    private static JSONArray readRecentCache(Context context) throws Exception {
        JSONArray cache = new JSONArray(PreferencesProvider.getLocalStatShared(context).getString(CACHE_KEY, "[]"));
        JSONArray recent = new JSONArray();
        for (int i = 0; i < cache.length(); i++) {
            long age = System.currentTimeMillis() - cache.getJSONObject(i).getLong("key_time");
            // Entries timed in the future are dropped along with expired ones; an entry from 20
            // minutes ago has age 1200000 ms, which is not under 900000, so it is left out.
            if (age >= 0 && age < CACHE_MINUTES * 60 * 1000) {
                recent.put(cache.getJSONObject(i));
            }
        }
        return recent;
    }

    /**
     * Adds the package once; names that are no package (e.g. "pkg:remote") are dropped.
     */
    private static void addApp(Context context, List<AppStat> list, Set<String> skip, String packageName, int pid) {
        if (packageName == null || skip.contains(packageName)) {
            return;
        }
        // Any lookup failure, such as NameNotFoundException for a name that is no package, skips
        // the name silently.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // FLAG_SYSTEM stays set on preinstalled apps even after they are updated, so those are
            // excluded as well.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || BatteryUtils.isInputMethodApp(context, packageName)) {
                return;
            }
            AppStat stat = new AppStat();
            stat.packageName = packageName;
            stat.title = info.loadLabel(pm).toString();
            stat.pid = pid;
            // Putting the package into skip keeps the list free of repeats, since one package can
            // appear as several processes and services.
            skip.add(packageName);
            list.add(stat);
        } catch (Exception e) {
        }
    }

    public static long getAppCpuTime(int pid) {
        return ConsumptionMonitor.getAppCpuTime(pid);
    }

    public static long getTotalCpuTime() {
        return ConsumptionMonitor.getTotalCpuTime();
    }

    /**
     * Records the packages just stopped, so the lists leave them out for the next 15 minutes.
     */
    public static void saveAppCacheToSharePre(Context context, long time, List<String> packageNames) {
        try {
            // Reading through readRecentCache prunes expired entries, so the stored array holds
            // only the last 15 minutes of records plus the new one.
            JSONArray cache = readRecentCache(context);
            JSONObject obj = new JSONObject();
            // The time is later compared with System.currentTimeMillis, so callers must pass epoch
            // milliseconds.
            obj.put("key_time", time);
            obj.put("key_package", TextUtils.join(",", packageNames));
            cache.put(obj);
            PreferencesProvider.getLocalStatShared(context).edit().putString(CACHE_KEY, cache.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
