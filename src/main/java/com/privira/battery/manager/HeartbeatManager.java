/*
 * Runs a self-rescheduling Runnable on the main looper from construction until unregister. Each
 * run splits the service's average power among the running apps by the CPU ticks each used since
 * the previous run. It writes one row per app plus a total to the usage table and appends the
 * split as JSON to the stat table. The same run refreshes the badge and starts a junk scan when
 * the stored last scan time is at least three hours old. sendJunkScanNotify posts the scan result
 * at most once a day.
 */
package com.privira.battery.manager;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.privira.battery.R;
import com.privira.battery.activity.LaunchActivity;
import com.privira.battery.cache.config.AppUsageDao;
import com.privira.battery.cache.config.AppUsageRecord;
import com.privira.battery.cache.config.BatteryStat;
import com.privira.battery.cache.config.BatteryStatDao;
import com.privira.battery.cache.config.DaoFactory;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PreferencesProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The service's periodic tick, every 10 minutes on the main looper: it records each running app's
 * share of the measured power into battery_usage and battery_stat, refreshes the optimizable
 * badge, and starts a timed junk scan once the last scan is 3 hours old.
 */
public class HeartbeatManager {

    /**
     * 600,000 ms between the end of one run and the start of the next.
     */
    private static final long TICK_MS = 10 * 60 * 1000;

    private static HeartbeatManager instance;

    private BatteryRemoteService service;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * CPU ticks per uid at the previous tick.
     */
    private SparseArray<Long> lastCpuTimes = new SparseArray<Long>();

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            // All the work sits inside the catch, so a failing step cannot skip the repost below
            // and end the ticking.
            try {
                recordUsage();
                service.getShortcutBadgeManager().updateOptimizableBadge();
                // A missing last_junkscan_date reads 0, so the first run starts a scan.
                if (System.currentTimeMillis() - PreferencesProvider.getRemoteStatShared(service).getLong("last_junkscan_date", 0) >= 3 * 60 * 60 * 1000) {
                    // The timing flag is set before startScan, so it is already in place when the
                    // scan begins.
                    service.getJunkCleanManager().setIsTimingScan(true);
                    service.getJunkCleanManager().startScan();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposted after the work, so runs never overlap and the gap is ten minutes plus the
            // time the run took.
            handler.postDelayed(this, TICK_MS);
        }
    };

    private HeartbeatManager(BatteryRemoteService service) {
        this.service = service;
        // The first run is posted at once rather than after ten minutes.
        handler.post(tick);
    }

    public static HeartbeatManager initInstance(BatteryRemoteService service) {
        // Returns the existing instance, so only one tick loop runs; later calls ignore their
        // argument.
        if (instance != null) return instance;
        instance = new HeartbeatManager(service);
        return instance;
    }

    /**
     * Splits the average power among the running apps by their CPU ticks since the last tick. A
     * stat row maps uid to "package:mW"; uid -1 in battery_usage holds the whole power, which the
     * screens divide by.
     */
    private void recordUsage() throws Exception {
        ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        SparseArray<Long> cpuTimes = new SparseArray<Long>();
        SparseArray<String> names = new SparseArray<String>();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Several processes can share a uid: their ticks are summed, and the uid's name
                // comes from the last process seen.
                long time = ConsumptionMonitor.initInstance(service).getAppCpuTime(process.pid);
                cpuTimes.put(process.uid, cpuTimes.get(process.uid, 0L) + time);
                names.put(process.uid, process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName);
            }
        }
        long totalTicks = 0;
        long[] deltas = new long[cpuTimes.size()];
        for (int i = 0; i < cpuTimes.size(); i++) {
            // A uid absent from the last run defaults to its current value, which gives a delta of
            // 0 on its first run; a counter that went backwards is clamped to 0.
            deltas[i] = Math.max(0, cpuTimes.valueAt(i) - lastCpuTimes.get(cpuTimes.keyAt(i), cpuTimes.valueAt(i)));
            totalTicks += deltas[i];
        }
        lastCpuTimes = cpuTimes;
        double power = service.getCurrentMilliPower();
        List<AppUsageRecord> records = new ArrayList<AppUsageRecord>();
        JSONObject content = new JSONObject();
        for (int i = 0; i < cpuTimes.size(); i++) {
            AppUsageRecord record = new AppUsageRecord();
            record.uid = cpuTimes.keyAt(i);
            record.name = record.packageName = names.get(record.uid);
            // Example: 2000 mW with deltas of 30 and 10 out of 40 ticks gives 1500 and 500. When
            // no ticks were used at all, every app gets 0.
            record.currentEnergy = totalTicks > 0 ? Math.round(power * deltas[i] / totalTicks) : 0;
            records.add(record);
            content.put(String.valueOf(record.uid), record.packageName + ":" + record.currentEnergy);
        }
        AppUsageRecord total = new AppUsageRecord();
        total.name = "total";
        total.currentEnergy = Math.round(power);
        records.add(total);
        ((AppUsageDao) DaoFactory.getInstance().createItemDao(1)).updateByUid(records);
        BatteryStatDao statDao = (BatteryStatDao) DaoFactory.getInstance().createItemDao(2);
        BatteryStat stat = new BatteryStat();
        stat.timestamp = System.currentTimeMillis();
        stat.statContent = content.toString();
        statDao.saveItem(stat);
        statDao.clear3DayBeforeData();
    }

    /**
     * Open when no junk notification was posted in the last 24 hours.
     */
    public boolean isPromotionOpen() {
        // A missing time reads 0, so the first notification is always allowed.
        return System.currentTimeMillis() - PreferencesProvider.getRemoteStatShared(service).getLong("last_junk_notify_time", 0) >= 24 * 60 * 60 * 1000;
    }

    /**
     * Posts the junk size of the last scan; LaunchActivity routes from=junk_notification to
     * ScanJunkActivity.
     */
    public void sendJunkScanNotify() {
        if (!isPromotionOpen()) {
            return;
        }
        // Uses the size the junk manager holds now, from whichever scan ran last.
        long size = service.getJunkCleanManager().getJunkSize().total;
        Intent intent = new Intent(service, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", "junk_notification");
        // From API 26 a notification must name a channel, so older builds use the constructor
        // without one.
        NotificationCompat.Builder builder = Build.VERSION.SDK_INT >= 26 ? new NotificationCompat.Builder(service, "666") : new NotificationCompat.Builder(service);
        builder.setSmallIcon(R.drawable.about_logo);
        builder.setContentTitle(service.getString(R.string.junk_scan));
        builder.setContentText(BatteryUtils.formatSize(size) + BatteryUtils.getUnitString(size));
        builder.setAutoCancel(true);
        // Request code 7 with FLAG_UPDATE_CURRENT keeps one PendingIntent for this notification.
        builder.setContentIntent(PendingIntent.getActivity(service, 7, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(358, builder.build());
        // commit writes synchronously, so a call right after this one already sees the new time
        // and returns early.
        PreferencesProvider.getRemoteStatShared(service).edit().putLong("last_junk_notify_time", System.currentTimeMillis()).commit();
    }

    public void unregister() {
        instance = null;
        // Removes the pending run so the loop stops; clearing the instance lets initInstance start
        // a new one.
        handler.removeCallbacks(tick);
    }
}
