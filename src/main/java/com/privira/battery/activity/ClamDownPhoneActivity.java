/*
 * Shows an overheating screen that scans running apps, ranks them by today's battery draw and lets
 * the user stop the chosen ones to cool the phone. onCreate binds the battery service and starts a
 * background scan. The scan samples CPU ticks from /proc, merges them with the service's per-app
 * power samples into highCpuApps, then posts MSG_INIT_DATA or MSG_SCAN_EMPTY to uiHandler on the
 * main thread. A back-and-forth scan-light animation runs until scanFinished is set, and initData
 * fills the list, seeding selectedApps with all found apps; list taps toggle entries. The action
 * button boosts through PowerBoostWindow when overlay and accessibility permissions are present,
 * or else shows a guide dialog whose cancel path force-stops the selected apps and opens the
 * result activity after four seconds.
 */
package com.privira.battery.activity;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.privira.battery.IBatteryService;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.adapter.AppUsageAdapter;
import com.privira.battery.junk.ContentHolder;
import com.privira.battery.manager.OverheatNotifier;
import com.privira.battery.manager.PowerBoostWindow;
import com.privira.battery.model.AppGroup;
import com.privira.battery.model.AppStat;
import com.privira.battery.model.HighConsumptionApp;
import com.privira.battery.model.PowerSample;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.service.KgAccessibilityService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.PermissionUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.RunningAppUtil;
import com.privira.battery.view.dialog.SettingGuidePopupDialog;
import com.privira.battery.view.dialog.SystemSettingGuideDialog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implements both guide-dialog listener interfaces, so cancelling either dialog falls back to
 * startCoolDown, while accepting it opens the matching settings screen.
 */
public class ClamDownPhoneActivity extends ThemedActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SystemSettingGuideDialog.SystemSettingGuideListener, SettingGuidePopupDialog.PopupListener {
    /**
     * Height in pixels, used by startSnowAnimation both as the travel distance and as the vertical
     * gap between the two snow images.
     */
    int screenHeight;
    private BatteryChangedReceiver batteryReceiver;
    /**
     * Latest battery temperature in temperatureUnit: first the intent extra (default 25), then
     * whatever BatteryChangedReceiver reads once it is registered.
     */
    private float batteryTemperature;

    private String temperatureUnit;
    private KgApplication app;

    private TextView currentTempText; //当前温度
    private TextView saveButton; //继续保存按钮
    private AppUsageAdapter adapter;
    private ListView appListView; // 过热耗电APP
    private TextView appListTitle; // 您的手机温度已达到80°
    private View returnLayout; //退出事件
    private Intent intent;  //获取其他传递的数据

    private ImageView snowView0;
    private ImageView snowView1;
    private View coolDownLayout;

    private String fromWhere;
    /**
     * Message codes for uiHandler, sent from the scan thread: MSG_INIT_DATA when at least one app
     * was found, MSG_SCAN_EMPTY when none were.
     */
    private final int MSG_INIT_DATA = 32;
    private final int MSG_SCAN_EMPTY = 33;

    /**
     * Filled by the scan thread while it holds this list's monitor, then sorted in place by power;
     * initData hands this same list object to the adapter, so adapter positions and list indices
     * line up.
     */
    public List<HighConsumptionApp> highCpuApps = new ArrayList<HighConsumptionApp>();
    /**
     * Apps to stop or boost; initData starts it as a copy of the entries in highCpuApps, and
     * onItemClick adds or removes entries as they are toggled.
     */
    public List<HighConsumptionApp> selectedApps = new ArrayList<HighConsumptionApp>();

    /**
     * Set and cleared by serviceConnection; binding is asynchronous, so this can still be null
     * when the scan or the handler reads it.
     */
    private IBatteryService powerService = null;
    /**
     * Lets startScan launch the scan thread only once per activity instance.
     */
    private boolean needsScan = true;
    private boolean autoCheckEnabled = true;

    private boolean resumed = false;

    private int overheatType;
    /**
     * Threshold in degrees Celsius; onCreate replaces this default with the stored setting, whose
     * own default is also 40.
     */
    private int overheatThreshold = 40;

    private View scanLayout;
    private View scanLight;
    private TranslateAnimation forwardAnimation;
    private TranslateAnimation reverseAnimation;

    /**
     * Created on the main thread, so the scan result posted from the worker thread is handled
     * here, where touching views is allowed.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_INIT_DATA: {
                    // The scan thread can post after the user has already left the screen, so a
                    // finishing activity ignores the message.
                    if (ClamDownPhoneActivity.this.isFinishing()) {
                        return;
                    }

                    // Save battery if last save was already >10 mins ago
                    SharedPreferences stat = PreferencesProvider.getLocalStatShared(ClamDownPhoneActivity.this);
                    long last = stat.getLong("last_save_battery_time", 0);
                    // For example, a save 6 minutes ago is inside the 10 minute window and jumps
                    // straight to the result page; with no stored time the default 0 makes the gap
                    // huge, so the list is shown.
                    if ((System.currentTimeMillis() - last) < DateUtils.MINUTE_IN_MILLIS * 10) {
                        openResultPage();
                        break;
                    }

                    // Clears the service-side flag marking the notification that opened this
                    // screen as showing; any exception here is only logged, and the list setup
                    // below still runs.
                    try {
                        if (fromWhere.equals("main_page")) {
                            if (powerService != null) {
                                powerService.setOverHeatNotificationExistsFlag("com.privira.battery.overheat_simple_notification_flag", false);
                            }
                            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            nm.cancel(370);

                        } else if (fromWhere.equals("highest_notify")) {
                            powerService.setOverHeatNotificationExistsFlag("com.privira.battery.overheat_highest_notification_flag", false);
                        } else if (fromWhere.equals("simple_notify")) {
                            powerService.setOverHeatNotificationExistsFlag("com.privira.battery.overheat_simple_notification_flag", false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Unless it is the highest alarm, the type depends on whether apps were found
                    if (overheatType != OverheatNotifier.OVERHEATING_TYPE_HIGHEST) {
                        if (highCpuApps.size() > 0) {
                            overheatType = OverheatNotifier.MSG_CHECK_READY;
                        } else {
                            overheatType = OverheatNotifier.MSG_ALARM;
                        }
                    }

                    // The receiver is registered only on this path, which is why onDestroy checks
                    // batteryReceiver for null; ACTION_BATTERY_CHANGED is a sticky broadcast, so
                    // the current temperature arrives right after registering.
                    batteryReceiver = new BatteryChangedReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                    ClamDownPhoneActivity.this.registerReceiver(batteryReceiver, intentFilter);
                    initData();
                    break;
                }
                // Reached when the scan found no app at all; setting scanFinished stops the
                // animation loop and the result page opens directly.
                case MSG_SCAN_EMPTY: {
                    if (ClamDownPhoneActivity.this.isFinishing()) {
                        return;
                    }
                    scanFinished = true;
                    openResultPage();
                    break;
                }
            }
        }
    };

    private boolean scanFinished = false;

    private View mainBody;

    /**
     * Shows the scan overlay and starts the first downward sweep; initScanAnimations must already
     * have run because this uses scanLayout and forwardAnimation.
     */
    private void applyTheme() {
        scanLayout.setVisibility(View.VISIBLE);
        scanLight.startAnimation(forwardAnimation);
    }


    /**
     * Tries several ways to stop a package in turn: restartPackage and a reflectively found
     * forceStopPackage, then a kill signal to matching processes and killBackgroundProcesses.
     */
    private void forceStopApp(String packageName) {
        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // The reflective steps share one try block, so an exception there, such as the reflective
        // lookup failing, does not skip the process kills that follow.
        try {
            mActivityManager.restartPackage(packageName);
            Method forceStopPackage = mActivityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
            forceStopPackage.setAccessible(true);
            forceStopPackage.invoke(mActivityManager, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            amKillProcess(packageName);
            mActivityManager.killBackgroundProcesses(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the package names with the current time through RunningAppUtil; saveBattery and
     * startCoolDown call it only with a non-empty list.
     */
    private void saveAppCache(List<String> lists) {
        RunningAppUtil.saveAppCacheToSharePre(this, System.currentTimeMillis(), lists);
    }

    /**
     * Sorts the given list in place, highest power first, since PowerComparator is ascending and
     * reverseOrder flips it; the same list object is returned, so callers that reassign it keep
     * one shared list.
     */
    private List<HighConsumptionApp> sortByPower(List<HighConsumptionApp> highCpuApps) {
        if (highCpuApps != null && highCpuApps.size() > 0) {
            Collections.sort(highCpuApps, Collections.reverseOrder(new PowerComparator()));
        }
        return highCpuApps;
    }

    /**
     * Builds two one-second linear sweeps measured against the parent height: forward from -0.17
     * down to 1, reverse from 1 back up to -0.17. Each one's end listener starts the other, so the
     * light moves down and up until the scan is done.
     */
    private void initScanAnimations() {
        scanLayout = findViewById(R.id.layout_scan);
        scanLight = findViewById(R.id.img_scan_light);
        scanLight.setVisibility(View.VISIBLE);

        forwardAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -0.17f, TranslateAnimation.RELATIVE_TO_PARENT, 1f);
        forwardAnimation.setDuration(1000);
        forwardAnimation.setInterpolator(new LinearInterpolator());

        reverseAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 1f, TranslateAnimation.RELATIVE_TO_PARENT, -0.17f);
        reverseAnimation.setDuration(1000);
        reverseAnimation.setInterpolator(new LinearInterpolator());

        forwardAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The stop check lives only in the reverse listener, so after the scan finishes
                // the light still completes its upward sweep before the views are hidden.
                if (isFinishing()) {
                    return;
                }
                try {
                    scanLight.setVisibility(View.VISIBLE);
                    if (forwardAnimation != null) {
                        scanLight.startAnimation(reverseAnimation);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {
                // Flips the light image for the downward pass; the reverse pass sets the rotation
                // back to 0.
                scanLight.setRotation(180);
            }

        });

        reverseAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Ends the loop by posting what 1 to scanHandler, which hides the scan views;
                // while the scan is still running the forward sweep restarts instead.
                if (scanFinished || isFinishing()) {
                    try {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = 1;
                        scanHandler.sendMessage(msg);
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        scanLight.setVisibility(View.VISIBLE);
                        if (forwardAnimation != null) {
                            scanLight.startAnimation(forwardAnimation);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {
                scanLight.setRotation(0);
            }

        });

    }

    /**
     * Receives the end-of-scan signal from the reverse animation listener; only what 1 is handled.
     */
    private Handler scanHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    scanFinish();
                    break;
                default:
            }
        }
    };

    /**
     * Runs the scan on a worker thread because it reads /proc files and calls the bound service;
     * the thread holds the highCpuApps monitor for the whole scan, and its result reaches the UI
     * only through uiHandler messages.
     */
    private void startScan() {
        if (needsScan) {
            needsScan = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (highCpuApps) {
                        try {
                            getHighCpuUsageApps();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Nulling both animations makes the forward end listener skip starting the reverse sweep if it
     * fires again.
     */
    private void hideScanViews() {
        try {
            forwardAnimation = null;
            reverseAnimation = null;

            scanLight.setVisibility(View.GONE);
            scanLayout.setVisibility(View.GONE);
        } catch (Exception ex) {

        }
    }

    /**
     * Builds one AppGroup holding an AppStat per selected app and picks one of three paths:
     * without overlay permission it shows the overlay guide popup; with the accessibility service
     * enabled it caches the names, runs PowerBoostWindow in battery-cooling mode and records the
     * save time; otherwise it shows the accessibility guide dialog. An empty selection only shows
     * a toast.
     */
    private void saveBattery() {
        List<ContentHolder<AppGroup>> highCpuUsageApps = new ArrayList<>();

        AppGroup cpuGroup = new AppGroup();
        cpuGroup.count = 0;
        cpuGroup.records = new ArrayList<>();
        ContentHolder<AppGroup> holder = new ContentHolder<>();

        holder.setContent(cpuGroup);
        highCpuUsageApps.add(holder);
        List<String> autostartLists = new ArrayList<>();
        for (HighConsumptionApp c : selectedApps) {
            AppStat cpu = new AppStat();
            cpu.packageName = c.name;
            cpu.icon = c.appIcon;

            cpuGroup.records.add(cpu);
            autostartLists.add(c.name);
        }

        if (cpuGroup.records.size() > 0) {
            if (!BatteryUtils.canDrawOverlays(this)) {
                SettingGuidePopupDialog overlayGuideDialog = new SettingGuidePopupDialog(this);
                overlayGuideDialog.setListener(this);
                overlayGuideDialog.show();
            } else if (KgAccessibilityService.isEnabled(this)) {

                if (autostartLists.size() > 0) {
                    saveAppCache(autostartLists);
                }
                PowerBoostWindow powerBoostWindow = new PowerBoostWindow(this, highCpuUsageApps, 0, 0, 0.0, powerService);
                powerBoostWindow.init();
                powerBoostWindow.setModeBatteryCooling();
                powerBoostWindow.doBoost();
                if ("main_page".equals(fromWhere)) {
                    PreferencesProvider.getLocalStatShared(this)
                            .edit().putLong("com.privira.battery.over_heating_last_optimized_time",
                            System.currentTimeMillis()).commit();
                }

                // This timestamp drives the ten-minute check in uiHandler, so opening the screen
                // again within that window skips the list and shows the result page.
                PreferencesProvider.getLocalStatShared((this))
                        .edit()
                        .putLong("last_save_battery_time",
                                System.currentTimeMillis())
                        .commit();
            } else {
                SystemSettingGuideDialog dialog = new SystemSettingGuideDialog(this);
                dialog.setListener(this);
                dialog.show();
            }
        } else {
            String noItemTip = getString(R.string.activity_savebattery_no_item);
            Toast.makeText(this, noItemTip, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Moves two snow images down together: snowView0 from 0 to screenHeight and snowView1 one
     * screen above it, so as one leaves the bottom the other fills the top. With a height of 2000,
     * the halfway point places them at 1000 and -1000. setRepeatCount(1) plays the 3 second pass
     * twice.
     */
    private void startSnowAnimation() {
        screenHeight = BatteryUtils.getScreenHeight(this);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, screenHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                snowView0.setY(value);
                snowView1.setY(value - screenHeight);
            }
        });
        valueAnimator.setRepeatCount(1);
        valueAnimator.setDuration(3000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
        final Animation rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim3);
        rotationAnimation.setInterpolator(new LinearInterpolator());
    }

    private boolean optimizing = false;

    /**
     * Cooldown used when a guide dialog is cancelled: hides the list, shows the snow layout,
     * force-stops each selected app, caches their names and opens the result page 4 seconds later.
     * optimizing is never reset afterwards, so back presses stay ignored.
     */
    private void startCoolDown() {
        optimizing = true;
        mainBody.setVisibility(View.GONE);
        coolDownLayout.setVisibility(View.VISIBLE);
        startSnowAnimation();
        // Stop the running apps
        List<String> lists = new ArrayList<>();
        for (HighConsumptionApp c : selectedApps) {
            forceStopApp(c.name);
            lists.add(c.name);
        }
        if (lists.size() > 0) {
            saveAppCache(lists);
        }

        // openResultPage returns early when the activity is finishing, so this delayed call does
        // nothing if the user already left.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openResultPage();
            }
        }, 4000);
    }

    /**
     * Opens the result activity without a transition and with fixed extras, then finishes this
     * screen so back does not return here.
     */
    private void openResultPage() {
        if (isFinishing()) {
            return;
        }
        Intent resultIntent = new Intent(ClamDownPhoneActivity.this, ClamDownPhoneResultActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        resultIntent.putExtra("from", "overheat");
        resultIntent.putExtra("save_time", -1l);
        resultIntent.putExtra("isAutostart", true);
        resultIntent.putExtra("check", true);
        startActivity(resultIntent);
        finish();
    }

    /**
     * Called by forceStopApp after the ActivityManager calls, as a further way to end the
     * package's processes.
     */
    public void amKillProcess(String pkg_name) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infoList = activityManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iter = infoList.iterator();
        while (iter.hasNext()) {
            ActivityManager.RunningAppProcessInfo appProcInfo = iter.next();
            if (appProcInfo.processName.equals(pkg_name)) {
                // SIGKILL is sent to every running process whose name equals the package name.
                android.os.Process.sendSignal(appProcInfo.pid, android.os.Process.SIGNAL_KILL);
            }
        }
    }


    /**
     * 获取APP CPU时间
     **/
    public long getAppCpuTime(int pid) {
        long currentAppUtilizationTime = 0;
        // Only read the stat file for a valid id
        if (pid > 0) {
            try {
                // Only the first line is read, since /proc/<pid>/stat holds the whole record on
                // one line.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 2048);

                String line = reader.readLine();
                reader.close();

                // sum of utime, stime, cutime and cstime
                String[] cpus = line.split(" ");
                int len = cpus.length;
                // Indices 13 to 16 are the 14th to 17th space-separated fields of the stat line.
                // With 16 or fewer fields, or for pid <= 0, or on any error, the result stays 0.
                if (len > 16) {
                    currentAppUtilizationTime = Long.parseLong(cpus[13])
                            + Long.parseLong(cpus[14])
                            + Long.parseLong(cpus[15])
                            + Long.parseLong(cpus[16]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentAppUtilizationTime;
    }


    /**
     * 获取CPU 使用率
     **/
    public List<HighConsumptionApp> getCpuUsage() {
        // Takes a fresh list from getRunningApp, whose entries already carry tick baselines, reads
        // the app and total ticks again and turns the difference into a percentage; the list comes
        // back sorted by percent, highest first.
        List<HighConsumptionApp> runnings = getRunningApp();
        for (HighConsumptionApp runningApp : runnings) {
            float cpuPercent = 0;
            try {
                long appTicksBefore = runningApp.appCpuTicks;
                long totalTicksBefore = runningApp.totalCpuTicks;

                long appTicksAfter = getAppCpuTime(runningApp.pid);
                long totalTicksAfter = getTotalCpuTime();

                // When the total did not grow the percent is 0, which also keeps the divisor above
                // zero.
                if (totalTicksAfter > totalTicksBefore) {
                    // This is long division before the rounding, so the result is truncated. For
                    // example, 30 ticks of app time over 400 total ticks gives 3000 / 400 = 7, not
                    // 7.5. The baselines come from getRunningApp.
                    cpuPercent = (float) Math.round(100 * (appTicksAfter - appTicksBefore) / (totalTicksAfter - totalTicksBefore));
                } else {
                    cpuPercent = 0;
                }
                // A result outside 0 to 100 leaves runningApp.percent at whatever it held before.
                if (!(cpuPercent < 0 || cpuPercent > 100)) {
                    runningApp.percent = cpuPercent;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.sort(runnings, new ClamDownPhoneActivity.CpuComparator());
        return runnings;
    }

    /**
     * 获取耗电的APP
     */
    public void getHighCpuUsageApps() {
        // Runs on the scan thread and rebuilds highCpuApps from scratch. A running app is added
        // once for each power sample whose label equals its package name, with that draw formatted
        // in mAh, or, if no sample matched, once with a placeholder draw and zero power. It then
        // posts MSG_SCAN_EMPTY or, after sorting by power, MSG_INIT_DATA.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (highCpuApps != null) {
            highCpuApps.clear();
        }

        try {
            List<PowerSample> powerDraws = new ArrayList<PowerSample>();
            if (powerService != null) {
                // Without a bound service, or if the service returns null, no sample can match and
                // apps fall through to the placeholder below.
                powerDraws = powerService.findTodayAppPower();
            }

            List<HighConsumptionApp> allCpuList = getCpuUsage();
            for (HighConsumptionApp cpuInfo : allCpuList) {
                if (powerDraws != null) {
                    // Locale.ENGLISH keeps the decimal separator a dot, so the "0.00" comparison
                    // below works whatever the device locale is.
                    DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
                    decimalFormat.applyPattern("0.00");

                    for (PowerSample powerDraw : powerDraws) {
                        String label = powerDraw.label;
                        if (label != null && label.equals(cpuInfo.name)) {
                            cpuInfo.todayPower = String.valueOf(decimalFormat.format(DeviceStateUtils.getmAHUnit(powerDraw.power)));
                            // A draw whose mAh value rounds to 0.00, such as 0.004, is shown as
                            // 0.01, giving "0.01 mAh" after the suffix is added.
                            if (cpuInfo.todayPower == null || cpuInfo.todayPower.equals("0.00")) {
                                cpuInfo.todayPower = "0.01";
                            }
                            cpuInfo.todayPower += " mAh";
                            cpuInfo.power = powerDraw.power;
                            // Every listed app starts selected, matching initData, which copies
                            // the whole list into selectedApps.
                            cpuInfo.selected = true;
                            highCpuApps.add(cpuInfo);
                        }
                    }
                }

                // True only when no sample matched, because a match always leaves a non-empty
                // string ending in mAh.
                if (TextUtils.isEmpty(cpuInfo.todayPower)) {
                    cpuInfo.todayPower = "0.01mAh";
                    cpuInfo.power = 0;
                    cpuInfo.selected = true;
                    highCpuApps.add(cpuInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list is sorted and reassigned before the message is sent, so initData sees the final
        // order.
        if (highCpuApps.size() == 0) {
            uiHandler.sendEmptyMessage(MSG_SCAN_EMPTY);
        } else {
            highCpuApps = sortByPower(highCpuApps);
            uiHandler.sendEmptyMessage(MSG_INIT_DATA);
        }
    }

    //获取正在运行的APP
    public List<HighConsumptionApp> getRunningApp() {
        // Each entry records the total and the app's CPU ticks at this moment through
        // RunningAppUtil; getCpuUsage later subtracts these baselines.
        List<HighConsumptionApp> runningApps = new ArrayList<HighConsumptionApp>();
        List<com.privira.battery.model.AppStat> lists = RunningAppUtil.getRunningAppData(this, null);
        for (int k = 0; k < lists.size(); k++) {
            AppStat cache = lists.get(k);
            HighConsumptionApp sUsage = new HighConsumptionApp();
            sUsage.name = cache.packageName;
            sUsage.title = cache.title;
            sUsage.pid = cache.pid;
            sUsage.totalCpuTicks = RunningAppUtil.getTotalCpuTime();
            sUsage.appCpuTicks = RunningAppUtil.getAppCpuTime(cache.pid);
            runningApps.add(sUsage);
        }
        return runningApps;
    }


    /**
     * 获取手机CPU时间
     **/
    public long getTotalCpuTime() {
        // Sums the first seven counters of the aggregate cpu line: user, nice, system, idle,
        // iowait, irq and softirq. The line starts with "cpu" and two spaces, so split(" ") leaves
        // an empty string at index 1 and the counters begin at index 2. Nine or fewer parts, or
        // any error, gives 0.
        long currentCpuTime = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 2048);
            String line = reader.readLine();
            reader.close();
            String[] cpus = line.split(" ");
            if (cpus.length > 8) {
                currentCpuTime = Long.parseLong(cpus[2])
                        + Long.parseLong(cpus[3]) + Long.parseLong(cpus[4])
                        + Long.parseLong(cpus[6]) + Long.parseLong(cpus[5])
                        + Long.parseLong(cpus[7]) + Long.parseLong(cpus[8]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentCpuTime;
    }

    /**
     * Runs on the main thread once the scan found apps. The threshold is in Celsius, so with
     * another unit it is first passed through temperatureConvert2Fahrenheit; the comparison only
     * changes the title and button text, not the list.
     */
    public void initData() {
        this.scanFinished = true;
        selectedApps.addAll(highCpuApps);
        boolean isAboveTemp = false;
        if (getString(R.string.c_unit_temperature).equals(temperatureUnit)) {
            isAboveTemp = batteryTemperature >= overheatThreshold;
        } else {
            float max = DeviceStateUtils.temperatureConvert2Fahrenheit(overheatThreshold);
            isAboveTemp = batteryTemperature >= max;
        }

        currentTempText.setText(batteryTemperature + "");
        if (isAboveTemp) {
            appListTitle.setText(getString(R.string.consump_apps));
            saveButton.setText(getString(R.string.battery_cool_right_now));
        } else {
            appListTitle.setText(getString(R.string.normal_temperature_but));
            saveButton.setText(getString(R.string.optimized_desc_button));
        }

        appListView.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        // The blank header is added after the adapter, and onItemClick subtracts one from each
        // position to skip it.
        if (highCpuApps != null) {
            List<HighConsumptionApp> sortedList = sortByPower(highCpuApps);
            adapter = new AppUsageAdapter(this, sortedList);
            appListView.setAdapter(adapter);

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View headerView = layoutInflater.inflate(R.layout.blank_header_layout, null);
            appListView.addHeaderView(headerView);
            mainBody.setVisibility(View.VISIBLE);
        }
        saveButton.setOnClickListener(this);
    }

    /**
     * onCreate calls this after initScanAnimations and before applyTheme; the fields found here
     * are used by initData and the battery receiver.
     */
    public void initView() {
        currentTempText = findViewById(R.id.tv_current_temperature);
        appListView = findViewById(R.id.lv_consumption_app);


        saveButton = findViewById(R.id.save_action);
        returnLayout = findViewById(R.id.return_ly);
        returnLayout.setOnClickListener(this);
        appListView.setOnItemClickListener(this);
        appListTitle = findViewById(R.id.tv_app_list_title);

        snowView0 = findViewById(R.id.snow_view0);
        snowView1 = findViewById(R.id.snow_view1);
        mainBody = findViewById(R.id.ll_main_body);

        coolDownLayout = findViewById(R.id.rl_cool_down);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored once the cooldown has started. Otherwise, when the screen was opened
        // from anywhere but the main page, MainActivity is brought up with CLEAR_TOP before this
        // screen finishes.
        if (optimizing) {
            return;
        }

        if (!"main_page".equals(fromWhere)) {
            Intent mainIntent = new Intent(ClamDownPhoneActivity.this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_ly:
                this.onBackPressed();
                break;
            case R.id.save_action:
                // Exceptions from saveBattery are logged, so the screen stays open and the button
                // can be pressed again.
                try {
                    saveBattery();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clam_down_phone);
        app = (KgApplication) getApplication();
        intent = getIntent();
        fromWhere = intent.getStringExtra("overheating.from_where");
        overheatType = intent.getIntExtra("overheating_type", 0);

        // The unit comes from the intent and falls back to the app's local setting, so the label
        // and later comparisons use the same string.
        temperatureUnit = intent.getStringExtra("unit_of_temperature");
        if (TextUtils.isEmpty(temperatureUnit)) {
            temperatureUnit = getString(app.isCelsiusLocal() ? R.string.c_unit_temperature : R.string.f_unit_temperature);
        }

        TextView tvUnit = findViewById(R.id.tv_unit_temperature);

        tvUnit.setText(temperatureUnit);

        // load the settings
        SharedPreferences settings = PreferencesProvider.getLocalSettingShared(this);
        overheatThreshold = settings.getInt("com.privira.battery.over_heating_action_temperature", 40);
        batteryTemperature = intent.getFloatExtra("battery_temperature", 25);

        // bindService returns before the connection exists, so powerService stays null until
        // onServiceConnected; the scan and handler code check for that where they read it.
        Intent serviceIntent = new Intent(ClamDownPhoneActivity.this, BatteryRemoteService.class);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Order matters: applyTheme uses the scan views and forwardAnimation set up by
        // initScanAnimations.
        initScanAnimations();
        initView();

        applyTheme();
        startScan();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both lists are cleared and set to null; the receiver is unregistered only if the handler
        // registered it, and errors from unregistering or unbinding are ignored.
        if (highCpuApps != null) {
            highCpuApps.clear();
            highCpuApps = null;
        }
        if (selectedApps != null) {
            selectedApps.clear();
            selectedApps = null;
        }
        try {
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
            }
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the blank header added in initData, so taps on it are ignored and the rest
        // shift down by one. The adapter was built on highCpuApps itself, so the same index is
        // used for both.
        position = position - 1;
        if (position < 0) {
            return;
        }
        HighConsumptionApp cpuBean = adapter.getItem(position);
        cpuBean.selected = !cpuBean.selected;
        if (cpuBean.selected) {
            selectedApps.add(highCpuApps.get(position));
        } else {
            selectedApps.remove(highCpuApps.get(position));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPopupWindowCancel() {
        startCoolDown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (autoCheckEnabled) {
            resumed = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs an analytics event only when the extra from_where, a different key from the one
        // read in onCreate, equals "widget_three".
        if (getIntent().hasExtra("from_where")
                && "widget_three"
                .equals(getIntent().getStringExtra("from_where"))) {
            FlurryAgent.logEvent("BatteryWidgetThree_ClamDownPhoneActivity");
        }
    }

    @Override
    public void onSystemSettingCancel() {
        startCoolDown();
    }

    /**
     * Ascending by power; sortByPower wraps it in reverseOrder to get a highest-first list.
     */
    public class PowerComparator implements Comparator<HighConsumptionApp> {
        @Override
        public int compare(HighConsumptionApp lhs, HighConsumptionApp rhs) {
            if (lhs.power > rhs.power) {
                return 1;
            } else if (lhs.power < rhs.power) {
                return -1;
            }
            return 0;
        }
    }
    /**
     * Used by getCpuUsage to order running apps by their measured CPU percent.
     */
    private class CpuComparator implements Comparator<HighConsumptionApp> {
        @Override
        public int compare(HighConsumptionApp lhs, HighConsumptionApp rhs) {
            // 从大到小排序
            if (lhs.percent > rhs.percent)
                return -1;
            else if (lhs.percent < rhs.percent)
                return 1;
            else
                return 0;
        }
    }
    @Override
    public void openPopupWindow() {
        // Called when the overlay guide popup is accepted; opens the app's permission screen
        // through PermissionUtils.
        PermissionUtils.openAppPremissionActivity(this);
    }

    @Override
    public void opensystemsting() {
        boolean b = KgAccessibilityService.showAccessibilitySettings(this);
        // The explanatory toast is shown only when showAccessibilitySettings reports true.
        if (b) {
            settingGuildmakeToast(this).show();
        }

    }

    /**
     * Builds, but does not show, a long toast with a custom layout stretched across the bottom of
     * the screen.
     */
    public Toast settingGuildmakeToast(Context mContext) {
        Toast toast = new Toast(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.setting_package_uasestate_authorize, null);

        toast.setView(toastView);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);

        return toast;
    }

    public void scanFinish(){
        scanFinished = true;
        hideScanViews();
    }

    /**
     * onCreate binds and onDestroy unbinds with this same instance; powerService is usable only
     * between connect and disconnect.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ClamDownPhoneActivity.this.powerService = IBatteryService.BatteryServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            ClamDownPhoneActivity.this.powerService = null;
        }

    };
    /**
     * Refreshes batteryTemperature and its label on each battery broadcast. For a Fahrenheit
     * setting the converted value is rounded half-up to two decimals through BigDecimal.
     */
    private class BatteryChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            float temp = 0;

            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_BATTERY_CHANGED:
                    temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                    if (temp > 0) {
                        // EXTRA_TEMPERATURE is in tenths of a degree Celsius; dividing by ten
                        // until the value is at most 80 turns 352 into 35.2.
                        while (temp > 80) {
                            temp /= 10;
                        }
                    }

                    if (app.isCelsiusLocal()) {
                        batteryTemperature = temp;
                    } else {
                        float fTemp = DeviceStateUtils.temperatureConvert2Fahrenheit(temp);
                        //保留两位小数
                        BigDecimal b = new BigDecimal(fTemp);
                        batteryTemperature = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                    }
                    currentTempText.setText(batteryTemperature + "");
                    break;
            }
        }
    }
}
