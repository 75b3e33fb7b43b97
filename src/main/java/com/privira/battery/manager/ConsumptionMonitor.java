/*
 * Periodically finds running apps using a large share of CPU and posts a notification showing
 * them. register sets the first alarm; each consumption broadcast samples /proc CPU ticks for the
 * visible running apps, keeps those above 15 percent, starts a chain of three monitor-loop rounds
 * ten seconds apart, and re-arms itself five minutes ahead with the screen on or fifteen with it
 * off. Each round resamples candidates for 100 ms and drops those under 15 percent; after the
 * third, survivors get energy and memory figures and are shown. The receivers and their threads
 * share the candidate list, which is also their lock, the round counter and the screen flag.
 */
package com.privira.battery.manager;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.privira.battery.R;
import com.privira.battery.activity.LaunchActivity;
import com.privira.battery.cache.config.AppUsageDao;
import com.privira.battery.cache.config.AppUsageRecord;
import com.privira.battery.cache.config.BatteryStat;
import com.privira.battery.cache.config.BatteryStatDao;
import com.privira.battery.cache.config.DaoFactory;
import com.privira.battery.model.HighConsumptionApp;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.IgnoreListUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance is kept; register starts the alarm cycle, and unregister drops the instance so
 * the next initInstance builds a new one.
 */
public class ConsumptionMonitor {
    private static ConsumptionMonitor instance;
    private ActivityManager activityManager;
    private BatteryRemoteService service;
    /**
     * Written by screenReceiver and read by scheduleConsumptionAlarm to pick a 5- or 15-minute
     * delay; starts true because no screen broadcast has arrived yet.
     */
    private boolean screenOn = true;
    /**
     * Monitor-loop rounds done in the current cycle: 0 means no cycle is running, so a consumption
     * broadcast may start one; it goes 1, 2, 3 and is reset to 0 by the third round.
     */
    private int loopCount = 0;
    /**
     * Candidates for the notification, ordered highest CPU first by refreshHighConsumers; the
     * worker threads synchronize on this object.
     */
    private List<HighConsumptionApp> highConsumptionApps = new ArrayList<HighConsumptionApp>();
    /**
     * Handles both alarm actions; the sampling sleeps and /proc reads run on new threads so
     * onReceive returns quickly.
     */
    private BroadcastReceiver consumptionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
             if (intent.getAction().equals("com.privira.battery.BATTERY_CONSUMPTION_ACTION")) {
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        // A cycle already in progress (loopCount above 0) is not restarted, and
                        // apps are only gathered when the time check with 6 and 24 passes.
                        if (loopCount == 0 && BatteryUtils.isBetweenValidTime(6, 24)) {
                            synchronized (highConsumptionApps) {
                                refreshHighConsumers();
                                // With candidates, the first loop round fires ten seconds later;
                                // with none, no chain is started.
                                if (highConsumptionApps.size() > 0) {
                                    scheduleMonitorLoop();
                                } else {
                                    highConsumptionApps.clear();
                                }
                            }
                        }
                    }
                });
                 thread.start();
                 // Re-arms the next check at once on the receiver thread, without waiting for the
                 // sampling thread, so periodic checks continue whether or not a candidate was
                 // found.
                 scheduleConsumptionAlarm();
            } else if (intent.getAction().equals("com.privira.battery.BATTERY_MONITOR_LOOP_ACTION")) {
                 Thread thread = new Thread(new Runnable() {
                   public void run() {
                       synchronized (highConsumptionApps) {
                           // Every round resamples each remaining app, and one 100 ms sample under
                           // 15 removes it, so an app must stay at 15 or more in all three rounds.
                           // A process that has exited reads 0 ticks twice and drops out.
                           if (loopCount < 3) {
                               if (highConsumptionApps != null) {
                                    Iterator<HighConsumptionApp> iterator = highConsumptionApps.iterator();
                                    // exclude uninterested items
                                    while (iterator.hasNext()) {
                                        HighConsumptionApp high = iterator.next();
                                        float rate = getProcessCpuRate(high.pid);
                                        if (rate < 15) {
                                            iterator.remove();
                                        }
                                    }
                               }
                           }
                           loopCount ++;
                           // Example: after the consumption check loopCount is 0; rounds one and
                           // two leave it at 1 and 2 and schedule the next round, and round three
                           // makes it 3, resets it to 0 and reports.
                           if (loopCount >= 3) {
                               loopCount = 0;
                               if (highConsumptionApps != null) {
                                   if (highConsumptionApps.size() > 0) {
                                       // One timestamp is shared by sampleTime and both chart
                                       // queries.
                                       long time = System.currentTimeMillis();
                                       BatteryStatDao batteryStatDao = (BatteryStatDao)DaoFactory.getInstance().createItemDao(2);
                                       AppUsageDao appUsageDao = (AppUsageDao)DaoFactory.getInstance().createItemDao(1);
                                       List<BatteryStat> hourChart = batteryStatDao.get1HItemData(time);
                                       List<BatteryStat> tenMinChart = batteryStatDao.get10MinItemData(time);
                                       SparseArray<AppUsageRecord> sparseArray = appUsageDao.findAllItemsBySparseArray();
                                       for (HighConsumptionApp wrap : highConsumptionApps) {
                                           // The usage tables are keyed by uid, not by pid, so
                                           // the real uid is looked up from the package name.
                                           int uid = BatteryUtils.getUidByPackageName(service, wrap.name);
                                           AppUsageRecord usageRecord = sparseArray.get(uid);
                                           // Apps without a usage record are skipped here but stay
                                           // in the list, so they still appear in the notification
                                           // with these fields unchanged.
                                           if (usageRecord == null) {
                                               continue;
                                           }
                                           // ConsumptionDialog shows the sample time and the
                                           // current, ten-minute, hourly and total energy;
                                           // HighConsumptionAdapter shows the PSS in bytes.
                                           wrap.sampleTime = time;
                                           wrap.currentEnergy = usageRecord.currentEnergy;
                                           wrap.tenMinuteEnergy = sumTenMinUsage(tenMinChart, uid);
                                           wrap.hourEnergy = sumHourlyUsage(hourChart, uid);
                                           // The total is never smaller than the hourly sum.
                                           wrap.totalEnergy = usageRecord.totalEnergy < wrap.hourEnergy ? wrap.hourEnergy : usageRecord.totalEnergy;
                                           // PSS is read for the pid recorded when the app was
                                           // first sampled.
                                           wrap.pssBytes = getProcessMemory(service, wrap.pid);
                                       }
                                       showConsumptionNotification();
                                       // Cleared after notifying, so the next cycle starts from an
                                       // empty list.
                                       highConsumptionApps.clear();
                                   } else {
                                       highConsumptionApps.clear();
                                   }
                               }
                           } else {
                               scheduleMonitorLoop();
                           }
                       }
                   }
               });
               thread.start();
            }
        }
    };

    /**
     * Tracks screen state only; any other action leaves screenOn unchanged.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(intentAction)) {
                screenOn = true;
            } else if (Intent.ACTION_SCREEN_OFF.equals(intentAction)) {
                screenOn = false;
            }
        }
    };

    private ConsumptionMonitor(BatteryRemoteService service) {
        this.screenOn = true;
        this.service = service;
        // The activity manager is taken from the application context and later used by
        // getRunningApp to list processes and services.
        this.activityManager = (ActivityManager)this.service.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * getTotalPss reports kilobytes, so the result is scaled to bytes: 2048 KB gives 2097152. Only
     * the first entry is read because exactly one pid is asked for.
     */
    private long getProcessMemory(Context context, int pid) {
        long totalPss = 0;
        ActivityManager processInfo = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
        int[] myMempid = {pid};
        Debug.MemoryInfo[] memoryInfo = processInfo.getProcessMemoryInfo(myMempid);
        
        totalPss  = memoryInfo[0].getTotalPss() * 1024;
        return totalPss;
    }

    /**
     * Each stat row holds a JSON object keyed by the uid as decimal text; a value with a colon
     * contributes its second colon-separated field, otherwise the whole value. Example: rows
     * "12:3.5" and "7" sum to 10.5, returned as 10. A row without this uid throws JSONException in
     * getString and is skipped.
     */
    private long sumTenMinUsage(List<BatteryStat> tenMinChart, int uid) {
        double totalTime = 0;
        for (BatteryStat item : tenMinChart) {
            try {
                JSONObject object = new JSONObject(item.statContent);
                String content = object.getString(uid + "");
                String[] items = content.split(":");
                double intervalTime = 0;
                if (items.length > 1) {
                    intervalTime = Double.valueOf(items[1]);
                } else {
                    intervalTime = Double.valueOf(items[0]);
                }
                totalTime = totalTime + intervalTime;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // The cast truncates toward zero.
        return (long)totalTime;
    }

    /**
     * Uses request code 60 and the same action as register, so this replaces the pending
     * consumption alarm rather than adding another. RTC alarms do not wake the device; they are
     * delivered once it is awake.
     */
    private void scheduleConsumptionAlarm() {
        AlarmManager alarmManager = (AlarmManager)service.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.privira.battery.BATTERY_CONSUMPTION_ACTION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(service.getApplicationContext(), 60, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 300000 ms is five minutes with the screen on; 900000 ms is fifteen minutes with it off.
        if (screenOn) {
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 300000L, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 900000L, pendingIntent);
        }
    }

    /**
     * Same parsing and summing as sumTenMinUsage, applied to the hourly rows; a single row "4:20"
     * gives 20.
     */
    private long sumHourlyUsage(List<BatteryStat> hourChart, int uid) {
        double totalTime = 0;
        for (BatteryStat item : hourChart) {
            try {
                JSONObject object = new JSONObject(item.statContent);
                String content = object.getString(uid + "");
                String[] items = content.split(":");
                double intervalTime = 0;
                if (items.length > 1) {
                    intervalTime = Double.valueOf(items[1]);
                } else {
                    intervalTime = Double.valueOf(items[0]);
                }
                totalTime = totalTime + intervalTime;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return (long)totalTime;
    }

    /**
     * Request code 10 keeps this apart from the consumption alarm; re-arming replaces any pending
     * round, so only one is queued. It fires after 10000 ms.
     */
    private void scheduleMonitorLoop() {
        AlarmManager alarmManager = (AlarmManager)service.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.privira.battery.BATTERY_MONITOR_LOOP_ACTION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(service.getApplicationContext(), 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 10000L, pendingIntent);
    }    

    /**
     * Replaces the list object instead of clearing it; getCpuUsage returns apps sorted highest
     * first, so candidates keep that order. The threshold here is strictly above 15, while loop
     * rounds keep values of exactly 15.
     */
    private void refreshHighConsumers() {
        highConsumptionApps = new ArrayList<HighConsumptionApp>();
        List<HighConsumptionApp> apps = getCpuUsage();
        for (HighConsumptionApp app : apps) {
            if (app.percent > 15) {
                highConsumptionApps.add(app);
            }
        }
    }

    /**
     * Reads highConsumptionApps, so its one caller holds the list's lock and calls this before
     * clearing the list.
     */
    private void showConsumptionNotification() {
        NotificationCompat.Builder notificationBuilder = null;
        // From Android O a notification channel id is required, so the builder takes one; older
        // versions use the constructor without it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(service, "666");
        } else {
            notificationBuilder = new NotificationCompat.Builder(service);
        }
        RemoteViews remoteView = new RemoteViews(service.getPackageName(), R.layout.consumption_remote);
        // The count is followed by the plural string for more than one app and the singular one
        // otherwise; the description string is chosen the same way.
        remoteView.setTextViewText(R.id.app_number, highConsumptionApps.size() > 1 ? (highConsumptionApps.size() + service.getString(R.string.consumption_app_many)) 
            : (highConsumptionApps.size() + service.getString(R.string.consumption_app)));
        remoteView.setTextViewText(R.id.consume_desc, highConsumptionApps.size() > 1 ? service.getString(R.string.plural_consume_desc) 
            : service.getString(R.string.single_consume_desc)); 
        // All six icon slots start hidden so unused ones stay empty when fewer than six apps are
        // listed.
        remoteView.setViewVisibility(R.id.app_image1, View.INVISIBLE);
        remoteView.setViewVisibility(R.id.app_image2, View.INVISIBLE);
        remoteView.setViewVisibility(R.id.app_image3, View.INVISIBLE);
        remoteView.setViewVisibility(R.id.app_image4, View.INVISIBLE);
        remoteView.setViewVisibility(R.id.app_image5, View.INVISIBLE);
        remoteView.setViewVisibility(R.id.app_image6, View.INVISIBLE);
        // Only the first six apps get icons, and since the list is ordered by CPU these are the
        // heaviest users.
        for (int i = 0; i < Math.min(6, highConsumptionApps.size()) ; i++) {
            HighConsumptionApp app = highConsumptionApps.get(i);
            switch(i) {
                case 0: {
                    remoteView.setViewVisibility(R.id.app_image1, View.VISIBLE);
                    remoteView.setImageViewBitmap(R.id.app_image1, BatteryUtils.getPackageIconByBitmap(service, app.name));
                    break;
                }
                case 1: {
                    remoteView.setViewVisibility(R.id.app_image2, View.VISIBLE);
                    remoteView.setImageViewBitmap(R.id.app_image2, BatteryUtils.getPackageIconByBitmap(service, app.name));
                    break;
                }
                case 2: {
                    remoteView.setViewVisibility(R.id.app_image3, View.VISIBLE);
                    remoteView.setImageViewBitmap(R.id.app_image3, BatteryUtils.getPackageIconByBitmap(service, app.name));
                    break;
                }
                case 3: {
                    remoteView.setViewVisibility(R.id.app_image4, View.VISIBLE);
                    remoteView.setImageViewBitmap(R.id.app_image4, BatteryUtils.getPackageIconByBitmap(service, app.name));
                    break;
                }
                case 4: {
                    remoteView.setViewVisibility(R.id.app_image5, View.VISIBLE);
                    remoteView.setImageViewBitmap(R.id.app_image5, BatteryUtils.getPackageIconByBitmap(service, app.name));
                    break;
                }
                case 5: {
                    remoteView.setViewVisibility(R.id.app_image6, View.VISIBLE);
                    remoteView.setImageViewBitmap(R.id.app_image6, BatteryUtils.getPackageIconByBitmap(service, app.name));
                    break;
                }
            }
        }
        remoteView.setTextViewText(R.id.save_button, service.getText(R.string.consumption_save));
        // A tap opens LaunchActivity with SINGLE_TOP, passing the source tag and the whole
        // candidate list; the cast holds because refreshHighConsumers creates the list as an
        // ArrayList.
        Intent intent = new Intent(service, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("from", "high_consume_notification");
        intent.putExtra("high_consumptions", (Serializable)highConsumptionApps);
        // Request code 3 with FLAG_UPDATE_CURRENT makes each new notification update the extras of
        // the existing pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 3, intent ,PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContent(remoteView);
        notificationBuilder.setSmallIcon(R.drawable.about_logo);
        // Auto-cancel removes the notification when it is tapped.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setGroup("battery.notification.group.high.consumption");
        Notification notificationInfo = notificationBuilder.build();
        NotificationManager nManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the fixed id 357 replaces any earlier high-consumption notification instead
        // of stacking them.
        if (highConsumptionApps != null && highConsumptionApps.size() > 0) {
            nManager.notify(357, notificationInfo);
        }
    }

    /**
     * Returns the existing instance if there is one; the service passed in is then ignored.
     */
    public static ConsumptionMonitor initInstance(BatteryRemoteService service) {
        if (instance != null) {
            return instance;
        }
        instance = new ConsumptionMonitor(service);
        return instance;
    }

    /**
     * Reads the single line of /proc/<pid>/stat and adds tokens 13 to 16, which in that format are
     * the process's user and system time plus the same for its waited-for children, in clock
     * ticks. Returns 0 for a pid of 0 or less, a short line, or any read or parse error, including
     * a process that has exited.
     */
    public static long getAppCpuTime(int pid) {
        try {
            if (pid > 0) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream("/proc/" + pid
                                + "/stat")), 2048);
                String line = reader.readLine();
                reader.close();
                String[] toks = line.split(" ");
                if (toks.length > 16) {
                    return Long.parseLong(toks[13]) + Long.parseLong(toks[14])
                            + Long.parseLong(toks[15]) + Long.parseLong(toks[16]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Two-point sample: getRunningApp stores each app's baseline ticks, the thread sleeps 200 ms,
     * and each app is read again and compared with the system-wide tick count.
     */
    public List<HighConsumptionApp> getCpuUsage() {
        int cpuTime = 200;
        List<HighConsumptionApp> runList = null;
        try {
            runList = getRunningApp();
        } catch (Exception e) {
            // A failure while listing apps yields an empty result instead of an exception.
            runList = new ArrayList<HighConsumptionApp>();
        }
        try {
            Thread.sleep(cpuTime);
        } catch (Exception e) {
        }
        for (HighConsumptionApp temp : runList) {
            try {
                // The baselines were stored by getRunningApp about 200 ms earlier.
                long appTicksBefore = temp.appCpuTicks;
                long totalTicksBefore = temp.totalCpuTicks;
                long appTicksAfter = getAppCpuTime(temp.pid);
                long totalTicksAfter = getTotalCpuTime();
                float cpuPercent = 0;
                if ((totalTicksAfter - totalTicksBefore) > 0) {
                    // Long division runs before rounding, so the percent is truncated: an app
                    // delta of 3 over a total delta of 16 gives 300 / 16 = 18. An unchanged total
                    // leaves 0.
                    cpuPercent = Math.round(100 * (appTicksAfter - appTicksBefore) / (totalTicksAfter - totalTicksBefore));
                }
                // Out-of-range results are skipped and leave percent as it was.
                if (cpuPercent < 0 || cpuPercent > 100) {
                    continue;
                }
                temp.percent = cpuPercent;
            } catch (Exception e) {
            }
        }
        // Sorted highest percent first; ties keep their order because Collections.sort is stable.
        Collections.sort(runList, new CpuUsageComparator());
        return runList;
    }

    /**
     * Samples for 100 ms using float division; an app delta of 2 over a total delta of 10 gives
     * 20. If the total ticks do not change, 0/0 gives NaN, which rounds to 0, and a nonzero app
     * delta over 0 gives infinity, which rounds to the largest int.
     */
    public float getProcessCpuRate(int pid) {
        float totalTicksBefore = getTotalCpuTime();
        float appTicksBefore = getAppCpuTime(pid);
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        float totalTicksAfter = getTotalCpuTime();
        float appTicksAfter = getAppCpuTime(pid);
        float cpuPercent = 100 * (appTicksAfter - appTicksBefore) / (totalTicksAfter - totalTicksBefore);
        return Math.round(cpuPercent);
    }

    /**
     * Collects candidates from running processes whose process name is itself a package name, then
     * from packages owning running services. Packages on either ignore list and this app's own
     * package are left out. Each entry gets its pid and a baseline of total and app ticks for
     * getCpuUsage.
     */
    public List<HighConsumptionApp> getRunningApp() {
        List<HighConsumptionApp> runList = new ArrayList<HighConsumptionApp>(0);
        HighConsumptionApp item = null;
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        ApplicationInfo appinfo = null;
        HashSet<String> hashSet = new HashSet<>();
        int pid = 0;
        PackageManager pm = service.getPackageManager();
        if (processInfoList != null) {
            for (int i = 0; i < processInfoList.size(); i++) {
                pid = processInfoList.get(i).pid;
                try {
                    // Processes whose name is not a package name throw here and are skipped by the
                    // catch.
                    appinfo = pm.getApplicationInfo(
                            processInfoList.get(i).processName, 0);
                    item = new HighConsumptionApp();
                    String packageName = processInfoList.get(i).processName;
                    if (packageName != null && !IgnoreListUtils.getMustIgnoreSysPkg().contains(packageName) && !IgnoreListUtils.getIgnore_NoShow_Pkg().contains(packageName)
                        && !packageName.equals(service.getPackageName())) {
                        item.name = processInfoList.get(i).processName;
                        item.title = appinfo.loadLabel(pm).toString();
                        // getAppCpuTime and getProcessMemory are later called with this pid.
                        item.pid = pid;
                        item.totalCpuTicks = getTotalCpuTime();
                        item.appCpuTicks = getAppCpuTime(pid);
                        hashSet.add(appinfo.loadLabel(pm).toString());
                        runList.add(item);
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }
        // Each running service carries its own pid; several services of one package add it only
        // once, with the pid of the first.
        List<ActivityManager.RunningServiceInfo> runingserviceinfos = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo amService : runingserviceinfos) {
            pid = amService.pid;
            ComponentName serviceName = amService.service;
            String pkName = serviceName.getPackageName();
            if (pkName != null && !IgnoreListUtils.getMustIgnoreSysPkg().contains(pkName) && !IgnoreListUtils.getIgnore_NoShow_Pkg().contains(pkName)
                && !pkName.equals(service.getPackageName())) {
                try {
                    appinfo = pm.getApplicationInfo(pkName, 0);
                    item = new HighConsumptionApp();
                    item.title = appinfo.loadLabel(pm).toString();
                    item.name = pkName;
                    item.pid = pid;
                    item.totalCpuTicks = getTotalCpuTime();
                    item.appCpuTicks = getAppCpuTime(pid);
                    // The check is by label, not package name, so a service package is added only
                    // when no entry with the same label exists yet, and two packages sharing a
                    // label yield one entry.
                    if (!hashSet.contains(appinfo.loadLabel(pm).toString())) {
                        hashSet.add(appinfo.loadLabel(pm).toString());
                        runList.add(item);
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }
        hashSet.clear();
        return runList;
    }

    /**
     * The first line of /proc/stat is "cpu" followed by two spaces, so splitting on single spaces
     * leaves an empty token at index 1 and user time at index 2. Tokens 2 to 8 are user, nice,
     * system, idle, iowait, irq and softirq ticks summed over all CPUs. Returns 0 on any error or
     * a short line.
     */
    public static long getTotalCpuTime() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader( new FileInputStream("/proc/stat")), 2048);
            String line = reader.readLine();
            reader.close();
            String[] toks = line.split(" ");
            if (toks.length > 8) {
                return Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                        + Long.parseLong(toks[4]) + Long.parseLong(toks[6])
                        + Long.parseLong(toks[5]) + Long.parseLong(toks[7])
                        + Long.parseLong(toks[8]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Orders by percent, highest first; equal percents compare as 0.
     */
    private class CpuUsageComparator implements Comparator<HighConsumptionApp> {
        public int compare(HighConsumptionApp lhs, HighConsumptionApp rhs) {
            if (lhs.percent > rhs.percent) {
                return -1;
            } else if (lhs.percent < rhs.percent) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Registers both receivers on the given context and sets the first consumption alarm five
     * minutes ahead, with the request code 60 that scheduleConsumptionAlarm also uses, so later
     * re-arming replaces it.
     */
    public void register(Context context) {
        IntentFilter consumptionFilter = new IntentFilter();
        consumptionFilter.addAction("com.privira.battery.BATTERY_CONSUMPTION_ACTION");
        consumptionFilter.addAction("com.privira.battery.BATTERY_MONITOR_LOOP_ACTION");
        context.registerReceiver(consumptionReceiver, consumptionFilter);

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, screenFilter);

        AlarmManager alarmManager = (AlarmManager)service.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.privira.battery.BATTERY_CONSUMPTION_ACTION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(service.getApplicationContext(), 60, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 300000L, pendingIntent);
    }

    /**
     * Clears the singleton first so initInstance builds a new monitor next time; unregistering a
     * receiver that is not registered throws, and that is ignored.
     */
    public void unregister() {
        instance = null;
        try {
            service.unregisterReceiver(consumptionReceiver);
        } catch(Exception ex) { }
        try {
            service.unregisterReceiver(screenReceiver);
        } catch(Exception ex) { }
    }
}
