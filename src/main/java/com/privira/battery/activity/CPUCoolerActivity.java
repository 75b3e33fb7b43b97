/*
 * Runs a CPU-cooling screen: it binds to BatteryRemoteService, loops a scan-light animation, and
 * after 4.5 seconds decides from stored and current CPU temperatures whether to scan. The scan
 * runs on a worker thread. It samples CPU ticks twice for the running apps, keeps the busiest one
 * in scanResults, and reports back through the handler. With a result, the temperature and boost
 * button appear; boosting calls restartPackage on that app and plays a snow-and-fan animation.
 * Every path ends in CPUCoolerResultActivity, which startResultActivity launches once, guarded by
 * resultLaunched.
 */
package com.privira.battery.activity;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privira.battery.IBatteryService;
import com.privira.battery.KgApplication;
import com.privira.battery.model.AppStat;
import com.privira.battery.model.AppSettings;
import com.privira.battery.adapter.CpuBoostAdapter;
import com.privira.battery.R;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.AdConfig;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.RunningAppUtil;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.ResultInterstitialUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CPUCoolerActivity extends ThemedActivity {
    private View scanLayout;
    private View resultLayout;
    private View coolerLayout;
    private TextView tempText;
    private TextView boostButton;
    private TextView tempUnitText;

    private View scanLight;
    private View tempLayout;
    /**
     * Every app sampled by the latest scan, sorted by descending cpuPercent; it is rebuilt on each
     * getManualRunningApp call.
     */
    private List<AppSettings> runningApps;
    /**
     * Holds at most one entry, a copy of the busiest app. It is the list the adapter shows and the
     * list startBoost acts on.
     */
    private List<AppSettings> scanResults;
    private CpuBoostAdapter adapter;
    private ListView cpuBoostList;
    /**
     * Temperature shown on this screen and passed to the result screen; shouldScan sets it.
     */
    private int startTemp;
    private TranslateAnimation upAnimation, downAnimation;
    /**
     * Once true, the back-arrow click works and the next end of downAnimation requests the result
     * screen instead of looping again.
     */
    private boolean scanFinished = false;
    /**
     * Stays null until onServiceConnected runs; getManualRunningApp polls it.
     */
    private IBatteryService remoteService;
    private KgApplication app;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Setting this field releases the polling loop in getManualRunningApp.
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
        }
    };

    private ImageView snowViewTop, snowViewBottom;
    private ImageView fanImage;
    private int screenHeight;

    /**
     * Finds views and sets up the screen. initAnimations must run before showScanningState, which
     * starts upAnimation on scanLight. initTempViews must run before initAdapter, which attaches
     * to cpuBoostList.
     */
    private void applyTheme() {
        // findView
        scanLayout = findViewById(R.id.layout_scan);
        resultLayout = findViewById(R.id.layout_result);
        coolerLayout = findViewById(R.id.layout_cooler);
        boostButton = (TextView) findViewById(R.id.bt_boost);
        boostButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startBoost();
            }
        });
        snowViewTop = (ImageView) findViewById(R.id.snow_view0);
        snowViewBottom = (ImageView) findViewById(R.id.snow_view1);
        fanImage = (ImageView) findViewById(R.id.fengshan);

        initAnimations();
        initTempViews();
        initAdapter();

        showScanningState();
    }

    /**
     * Type 0 comes from the fan animation's end and type 1 from the scan light's end; type 2 comes
     * from a scan that found nothing. Only type 0 adds the extra "type" set to 1.
     */
    private void startResultActivity(int type) {
        // The flag is set before the type check, so after the first call every later request is
        // ignored, even one with an unknown type.
        if (!resultLaunched) {
            resultLaunched = true;
            Intent intent = null;
            if (type == 0) {
                intent = new Intent(CPUCoolerActivity.this, CPUCoolerResultActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("startTemp", startTemp);
                intent.putExtra("type", 1);
            } else if (type == 1) {
                // Stops the light loop, so a pending animation end cannot start another pass.
                stopAnimations();
                intent = new Intent(CPUCoolerActivity.this, CPUCoolerResultActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("startTemp", startTemp);
            } else if (type == 2) {
                intent = new Intent(CPUCoolerActivity.this, CPUCoolerResultActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("startTemp", startTemp);
            } else {
                return;
            }
            startActivity(intent);
            // The cooler screen closes, so back from the result screen does not return here.
            finish();
        }
    }

    /**
     * 显示扫描界面并开始扫描光条动画
     */
    private void showScanningState() {
        scanLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        coolerLayout.setVisibility(View.GONE);
        boostButton.setVisibility(View.GONE);

        // Starts the loop: the end of upAnimation starts downAnimation, and the end of
        // downAnimation starts upAnimation again until the scan ends.
        scanLight.startAnimation(upAnimation);
    }

    /**
     * 初始化扫描光条的上下往返动画，扫描结束后请求跳转结果页
     */
    private void initAnimations() {
        // The action bar only goes back once scanning is over.
        findViewById(R.id.layout_actionbar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (scanFinished) {
                    onBackPressed();
                }
            }
        });
        scanLight = findViewById(R.id.img_scan_light);
        scanLight.setVisibility(View.VISIBLE);
        // Moves vertically over one second, from -0.17 to 1 of the parent's height. downAnimation
        // reverses these values.
        upAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, -0.17f,
                Animation.RELATIVE_TO_PARENT, 1
        );
        upAnimation.setDuration(1000);
        upAnimation.setInterpolator(new LinearInterpolator());
        downAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, -0.17f
        );
        downAnimation.setDuration(1000);
        downAnimation.setInterpolator(new LinearInterpolator());

        upAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
                // Flips the light image so it faces the direction it is travelling.
                scanLight.setRotation(180);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                if (!isFinishing()) {
                    try {
                        scanLight.setVisibility(View.VISIBLE);
                        // stopAnimations nulls upAnimation, so this check ends the loop after the
                        // stop.
                        if (upAnimation != null)
                            scanLight.startAnimation(downAnimation);
                    } catch (Exception e) {
                    }
                }
            }
        });
        downAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {

                scanLight.setRotation(0);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {

                // Sends message type 1 instead of starting another pass, so the result screen
                // opens once the current downward pass ends.
                if (scanFinished || isFinishing()) {
                    try {
                        final Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = 1;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        scanLight.setVisibility(View.VISIBLE);
                        if (upAnimation != null)
                            scanLight.startAnimation(upAnimation);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    private void initTempViews() {
        tempText = (TextView) findViewById(R.id.txt_temp);
        tempUnitText = (TextView) findViewById(R.id.temp_unit);
        cpuBoostList = (ListView) findViewById(R.id.cpuboost_list);
        tempLayout = findViewById(R.id.layout_temp_show);
    }

    /**
     * 停止扫描光条动画并隐藏光条
     */
    private void stopAnimations() {
        // Nulling both fields makes the animation listeners stop restarting the loop.
        try {
            upAnimation = null;
            downAnimation = null;

            scanLight.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    private void showTemperatureResult() {
        // With a startTemp of 0 or below, the temperature text is left as it is, but the result
        // layout is still shown.
        if (startTemp > 0) {
            if (app.isCelsiusLocal()) {
                tempText.setText(String.valueOf(startTemp));
                tempUnitText.setText("\u2103");
            } else {
                // The int cast drops any fractional part of the converted value.
                tempText.setText(String.valueOf((int) DeviceStateUtils.temperatureConvert2Fahrenheit(startTemp)));
                tempUnitText.setText("\u2109");
            }
        }
        scanLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        coolerLayout.setVisibility(View.GONE);
        boostButton.setVisibility(View.VISIBLE);

        tempLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter wraps the same scanResults list that scan later appends to, so updateUI only
     * needs to notify it.
     */
    private void initAdapter() {
        scanFinished = false;
        scanResults = new ArrayList<>();
        adapter = new CpuBoostAdapter(CPUCoolerActivity.this, scanResults);
        cpuBoostList.setAdapter(adapter);
    }

    private void startBoost() {
        scanLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        coolerLayout.setVisibility(View.VISIBLE);
        // Each snow image is one screen tall, so the pair covers the screen while they slide.
        screenHeight = BatteryUtils.getScreenHeight(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) snowViewTop.getLayoutParams();
        layoutParams.height = screenHeight;
        snowViewTop.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) snowViewBottom.getLayoutParams();
        layoutParams1.height = screenHeight;
        snowViewBottom.setLayoutParams(layoutParams);
        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Calls restartPackage for each app in scanResults, which holds at most one app per scan.
        for (int i = 0; i < scanResults.size(); i++) {
            final AppSettings item = scanResults.get(i);
            activityManager.restartPackage(item.packageName);
        }
        startFanAnimation();
    }

    private void startFanAnimation() {
        // The top image slides from 0 to screenHeight, and the bottom one from -screenHeight to 0,
        // so the bottom image follows directly behind the top one.
        ValueAnimator animator = ValueAnimator.ofFloat(0, screenHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                snowViewTop.setY(value);
                snowViewBottom.setY(value - screenHeight);
            }
        });
        // One repeat means two passes of 3000 ms each, so the snow moves for six seconds.
        animator.setRepeatCount(1);
        animator.setDuration(3000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        // rotate_anim3 sets how long the fan spins. Its end, not the snow animator's end, triggers
        // the result screen.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim3);
        anim.setInterpolator(new LinearInterpolator());
        fanImage.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Type 0 makes startResultActivity add the extra "type" set to 1.
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = 0;
                handler.sendMessage(msg);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 设置系统当前正在使用应用列表每个应用程序的CPU使用率
     */
    public void getManualCpuUsage() {
        // The baseline snapshot must come first, because each app's before-values are stored
        // there.
        getManualRunningApp();
        // One total reading is the after-value for every app.
        long totalTicksAfter = RunningAppUtil.getTotalCpuTime();
        for (int i = 0; i < runningApps.size(); i++)
            try {
                long appTicksBefore = runningApps.get(i).appCpuTicks;
                long totalTicksBefore = runningApps.get(i).totalCpuTicks;
                long appTicksAfter = RunningAppUtil.getAppCpuTime(runningApps.get(i).pid);
                float cpuPercent = 0.0f;
                // If total ticks have not advanced, the guard avoids dividing by zero and the app
                // gets 0.
                if (totalTicksAfter > totalTicksBefore) {
                    // The baselines come from the earlier snapshot. This is long arithmetic, so it
                    // truncates before rounding: an app delta of 30 over a total delta of 200 gives
                    // 15, and 1 over 3 gives 33.
                    cpuPercent = Math.round(100 * (appTicksAfter - appTicksBefore) / (totalTicksAfter - totalTicksBefore));
                }
                // Values outside 0 to 100 are skipped, so that app keeps the cpuPercent it already
                // had.
                if (cpuPercent < 0.0f || cpuPercent > 100.0f) {
                    continue;
                } else {
                    runningApps.get(i).cpuPercent = cpuPercent;
                }
            } catch (Exception e) {
            }
        // Puts the busiest app at index 0, the only one scan reads.
        Collections.sort(runningApps, new CpuUsageComparator());
    }

    /**
     * 获取系统当前正在使用应用程序列表
     */
    public void getManualRunningApp() {
        // Runs on scan's worker thread, so the sleep loop below waits for the service connection
        // without blocking the UI.
        runningApps = new ArrayList<>();
        List<String> plans = null;
        try {
            while (remoteService == null) {
                SystemClock.sleep(100);
            }
            plans = remoteService.findAllWhiteListPkgName();
        } catch (RemoteException e) {
            e.printStackTrace();
            // If the remote call fails, an empty list goes to RunningAppUtil instead.
            plans = new ArrayList<>();
        }

        List<AppStat> lstData = RunningAppUtil.getRunningAppData(this, plans);
        // One total-CPU snapshot is shared by all apps as their baseline; each app's own ticks are
        // read by pid.
        long totalTicksBefore = RunningAppUtil.getTotalCpuTime();
        for (int i = 0; i < lstData.size(); i++) {
            AppStat appData = lstData.get(i);
            AppSettings item = new AppSettings();
            item.packageName = appData.packageName;
            item.appName = appData.title;
            item.pid = appData.pid;
            item.totalCpuTicks = totalTicksBefore;
            item.appCpuTicks = RunningAppUtil.getAppCpuTime(appData.pid);
            runningApps.add(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Opens MainActivity first only when the screen was opened with from set to toolbar.
        if (getIntent().hasExtra("from") && "toolbar".equals(getIntent().getStringExtra("from"))) {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Shows the ad requested in onCreate.
        ResultInterstitialUtil.getInstance().showInterstitialAd();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);
        app = (KgApplication) getApplication();
        // BIND_AUTO_CREATE starts the service if needed. remoteService is set later, in
        // serviceConnection.
        Intent intent = new Intent(this, BatteryRemoteService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        applyTheme();

        // The scan light loops for 4.5 seconds before the scan decision is made.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (shouldScan()) {
                    scan();
                } else {
                    // With no scan, the next downAnimation end sends type 1 and opens the result
                    // screen.
                    scanFinished = true;
                }
            }
        }, 4500);
        ResultInterstitialUtil.getInstance().requestAd();
    }

    @Override
    protected void onDestroy() {
        if (serviceConnection != null) {
            try {
                // Exceptions from unbindService are printed and ignored, so destruction continues.
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
        if (handler != null) {
            // Drops pending result or scan-finish messages, so none of them runs after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The CPU sampling and the service polling run off the main thread. The result comes back as
     * message 1, which the handler runs on the thread that created the activity.
     */
    public void scan() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                getManualCpuUsage();
                if (runningApps.size() > 0) {
                    if (runningApps.get(0).cpuPercent >= 0) {
                        AppSettings topAppSettings = new AppSettings();
                        AppSettings temp = runningApps.get(0);
                        // A top reading below 1 is shown as a random value from 0 up to 10; for
                        // example, 0.4 is replaced and 12.0 is kept.
                        topAppSettings.cpuPercent = temp.cpuPercent < 1 ? (float) (Math.random() * 10) : temp.cpuPercent;
                        topAppSettings.appName = temp.appName;
                        topAppSettings.packageName = temp.packageName;
                        scanResults.add(topAppSettings);
                    }
                }
                // Sent even when no app was found, so scanFinish always runs.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * 扫描完成，scanFinished = true；有结果时显示温度，否则跳转结果页
     */
    public void scanFinish() {
        // Once set, the scan-light loop ends on its next downward pass.
        scanFinished = true;
        if (scanResults.size() > 0) {
            updateUI();
            stopAnimations();
            showTemperatureResult();
        } else {
            // An empty scan goes straight to the result screen as type 2.
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = 2;
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取共享数据，是否5分钟内，CPU核心降温是否执行过。返回是否需要降温
     */
    public boolean shouldScan() {
        // Example: a run 2 minutes ago stored 38 and the current reading is 42, so startTemp is 38
        // and no scan happens. After 5 minutes with a threshold of 50, a reading of 52 scans and
        // 47 does not.
        SharedPreferences sharedPreferences = PreferencesProvider.getLocalStatShared(this);
        long lastCPU = (long) sharedPreferences.getLong("last_cpu_cooler_time", 0);
        int lastTemp = (int) sharedPreferences.getInt("last_cpu_cooler_temp", 0);
        int currentTemp = DeviceStateUtils.getCpuTemp(this, AdConfig.DataSource.LOCAL);
        String sharedString = PreferencesProvider.getLocalSettingShared(this).getString("CPU_temperature", "50");
        // Within 5 minutes of the last run, the lower of the stored and current temperatures is
        // shown and false is returned.
        if (System.currentTimeMillis() - lastCPU <= 5 * 60 * 1000) {
            if (lastTemp < currentTemp) {
                startTemp = lastTemp;
            } else {
                startTemp = currentTemp;
            }
        } else {
            startTemp = currentTemp;
            // The threshold comes from the CPU_temperature setting, stored as a string, with 50 as
            // the default.
            if (startTemp >= Integer.valueOf(sharedString)) {
                return true;
            }
        }
        return false;
    }

    public void updateUI() {

        adapter.notifyDataSetChanged();
    }

    /**
     * Set on the first startResultActivity call, so only one result screen is launched.
     */
    boolean resultLaunched = false;

    /**
     * Message what 0 carries a startResultActivity type in obj: 0 from the fan, 1 from the scan
     * light, 2 from an empty scan. Message what 1 means the worker thread has finished sampling.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    startResultActivity((Integer) msg.obj);
                    break;
                case 1:
                    scanFinish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * getManualCpuUsage uses this to sort runningApps, so index 0 holds the highest cpuPercent.
     */
    public class CpuUsageComparator implements Comparator<AppSettings> {
        @Override
        public int compare(AppSettings lhs, AppSettings rhs) {
            // Orders by descending cpuPercent, and equal values keep their relative order because
            // Collections.sort is stable.
            if (lhs.cpuPercent > rhs.cpuPercent) {
                return -1;
            } else if (lhs.cpuPercent < rhs.cpuPercent) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
