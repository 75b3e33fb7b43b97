/*
 * Runs a battery-saving screen. After binding BatteryRemoteService it plays a 5.2 s scan while a
 * worker thread collects running apps, passing the service's white list, and then adds a group of
 * device settings that could be changed. itemGroups is the shared state: a group whose
 * CountInfo.count is 0 holds the app list, and one with count 1 holds setting options whose
 * AppGroup.count picks the setting (1 Wi-Fi, 2 Bluetooth, 3 screen-off timeout, 4 auto brightness,
 * 5 sync, 6 mobile data, 7 boost charging). The boost button hands the selection to
 * PowerBoostWindow when overlay and accessibility permissions are present. If a permission dialog
 * is cancelled instead, an in-activity animation stops each chosen app, applies each chosen
 * setting and grows savedTimeMillis before SaveResultActivity opens.
 */
package com.privira.battery.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.privira.rate.RatePreferences;
import com.privira.battery.IBatteryService;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.adapter.BatterySaverSectionAdapter;
import com.privira.battery.adapter.PowerSaverGridAdapter;
import com.privira.battery.cache.config.AppUsageRecord;
import com.privira.battery.cache.config.WhiteListItem;
import com.privira.battery.event.EmptyRecord;
import com.privira.battery.junk.ContentHolder;
import com.privira.battery.junk.JunkItemGroup;
import com.privira.battery.manager.PowerBoostWindow;
import com.privira.battery.model.AppGroup;
import com.privira.battery.model.AppStat;
import com.privira.battery.model.CountInfo;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.service.KgAccessibilityService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.PermissionUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.ResultInterstitialUtil;
import com.privira.battery.util.RunningAppUtil;
import com.privira.battery.view.ArcRoundView;
import com.privira.battery.view.ScanProgressView;
import com.privira.battery.view.dialog.SettingGuidePopupDialog;
import com.privira.battery.view.dialog.SystemSettingGuideDialog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The four listener callbacks at the end connect the two permission dialogs to this screen. Both
 * cancel callbacks fall back to doNormalSave, openPopupWindow sends the user to the app permission
 * screen, and opensystemsting opens PowerBoostPermissionActivity and starts polling for the
 * accessibility service.
 */
public class OptimizeActivity extends ThemedActivity implements
        SystemSettingGuideDialog.SystemSettingGuideListener,
        SettingGuidePopupDialog.PopupListener {
    private KgApplication app;
    private View backView;
    private View pointBlueView;
    private TextView percentText;
    private ScanProgressView scanProgressView;
    private TextView energyTipsText;
    private TextView estimateTimeText;
    private View scanView;
    private View optimizeView;
    private View batteryRootView;
    private LinearLayout batteryInfoLayout;
    private TextView boostButton;
    /**
     * Remote interface to BatteryRemoteService. It is null until onServiceConnected and again
     * after a disconnect, and it is read from worker threads in fetchWhiteListApps and through
     * computeAppPowerShare.
     */
    private IBatteryService remoteService;

    private View stepProgressView0;
    private View stepProgressView0State;
    private View stepProgressView1;
    private View stepStateView1;
    private View stepProgressView2;
    private View stepStateView2;

    /**
     * Created and filled on a worker thread by loadRunningApps, then extended on the main thread
     * by mainHandler message 2. It is null until the service connects, so setupAppGrid,
     * setupOptimizeList and startBoost check it before use.
     */
    private List<JunkItemGroup> itemGroups = null;
    private PowerSaverGridAdapter appsAdapter;
    /**
     * batteryLevel (0 to 100), voltage in volts and remainingCapacity are refreshed by
     * batteryReceiver. They feed DeviceStateUtils.getUsableTime and PowerBoostWindow, and stay 0
     * until the first battery broadcast arrives.
     */
    private int batteryLevel = 0;
    private long saveTime = 0;
    /**
     * Estimated battery time gained, in the unit of getUsableTime. computeAppPowerShare adds to it
     * for each stopped app and applyItem adds to it for each setting; updateTimeDisplay shows it
     * and message 999 passes it to SaveResultActivity.
     */
    private long savedTimeMillis = 0;
    private double batteryCapacity = 0;
    double voltage = 0;
    int remainingCapacity = 0;
    private boolean boostAllowed = true;
    private boolean boostDeclined = false;
    private boolean boostRequested = false;
    /**
     * Checked by the boost button before it calls startBoost; bindViews resets it to false.
     */
    private boolean isBoosting = false;
    private String pendingTag = "";
    private String fromSource = "";
    private BatterySaverSectionAdapter selectedItem = null;

    /**
     * Set by opensystemsting and turned into permissionGranted on the next onResume, which ends
     * the polling loop in checkBoostPermission.
     */
    private boolean permissionRequested = false;

    /**
     * Receives the holders chosen on each startBoost call, appended every time. openSaveResult
     * reads it as the data extra.
     */
    private List<ContentHolder<AppGroup>> saveResultList = new ArrayList<>();
    private boolean permissionGranted = false;
    /**
     * Set by openPopupWindow and consumed once by onResume, which re-checks the overlay permission
     * when the user comes back.
     */
    private boolean waitingPermission = false;

    /**
     * Looks up the scan views that startScanAnimation updates and stores the screen width in
     * pixels. animateOptionOut uses that width as the slide distance, so this must run in onCreate
     * before the service can connect.
     */
    private void applyTheme() {
        scanProgressView = findViewById(R.id.progress_view);
        percentText = findViewById(R.id.tv_percent);
        pointBlueView = findViewById(R.id.rl_point_blue);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    /**
     * Applies one chosen setting through DeviceStateUtils and folds its estimated gain into
     * savedTimeMillis. While nothing has been saved yet it adds a fraction of the current usable
     * time; otherwise it multiplies the running total. animateOptionOut calls it once per option
     * row, in list order.
     */
    private void applyItem(AppGroup item) {
        // usableTime depends on the latest batteryReceiver values. Before the first broadcast,
        // batteryLevel, remainingCapacity and voltage are still 0.
        long usableTime = DeviceStateUtils.getUsableTime(this,
                batteryLevel, remainingCapacity, voltage);
        // Fraction or multiplier per type: 1 Wi-Fi 2% or ×1.12, 2 Bluetooth 1% or ×1.1, 3 timeout
        // 0.5% or ×1.05, 4 brightness 3% or ×1.15, 5 sync 0.5% or ×1.05, 6 mobile data 1% or ×1.1.
        // Type 7 changes no time.
        switch (item.count) {
            case 1:
                DeviceStateUtils.setWifiData(this, false);
                // Savings compound across items. With usableTime = 36000000, Wi-Fi first adds 2%
                // to give 720000, and brightness afterwards multiplies by 1.15 to give 828000.
                if (savedTimeMillis != 0) {
                    savedTimeMillis = (long) (savedTimeMillis * 1.12);
                } else {
                    savedTimeMillis = (long) (savedTimeMillis
                            + usableTime * 0.02);
                }
                updateTimeDisplay();
                break;
            case 2:
                DeviceStateUtils.setBluetooth(false);
                // When apps were stopped first, savedTimeMillis is already non-zero here, so this
                // multiplies: 100000 becomes 110000.
                if (savedTimeMillis != 0) {
                    savedTimeMillis = (long) (savedTimeMillis * 1.1);
                } else {
                    savedTimeMillis = (long) (savedTimeMillis
                            + usableTime * 0.01);
                }
                updateTimeDisplay();
                break;
            case 3:
                // Sets the screen-off timeout to 30 000 ms. initPhoneState only offers this option
                // when the current timeout is longer than that.
                DeviceStateUtils.setScreenOffTimeout(this, 30 * 1000);
                if (savedTimeMillis != 0) {
                    savedTimeMillis = (long) (savedTimeMillis * 1.05);
                } else {
                    savedTimeMillis = (long) (savedTimeMillis
                            + usableTime * 0.005);
                }
                updateTimeDisplay();
                break;
            case 4:
                // initPhoneState offers this option when auto brightness is off, or for the
                // low-battery sources when lightness is below 50.
                DeviceStateUtils.startAutoBrightness(this);
                if (savedTimeMillis != 0) {
                    savedTimeMillis = (long) (savedTimeMillis * 1.15);
                } else {
                    savedTimeMillis = (long) (savedTimeMillis
                            + usableTime * 0.03);
                }
                updateTimeDisplay();
                break;
            case 5:
                DeviceStateUtils.setAutoSync(false);
                if (savedTimeMillis != 0) {
                    savedTimeMillis = (long) (savedTimeMillis * 1.05);
                } else {
                    savedTimeMillis = (long) (savedTimeMillis
                            + usableTime * 0.005);
                }
                updateTimeDisplay();
                break;
            case 6:
                DeviceStateUtils.setMobileData(this, false);
                if (savedTimeMillis != 0) {
                    savedTimeMillis = (long) (savedTimeMillis * 1.1);
                } else {
                    savedTimeMillis = (long) (savedTimeMillis
                            + usableTime * 0.01);
                }
                updateTimeDisplay();
                break;
            case 7:
                // Boost charging only switches the mode. savedTimeMillis keeps its value and the
                // display is just refreshed.
                BatteryUtils.openBoostCharging(this);
                updateTimeDisplay();
                break;
            default:
                // Any other type changes nothing but still refreshes the display.
                updateTimeDisplay();
                break;
        }
    }

    /**
     * Apps to stop during the save animation, taken from the first holder when its type is 0. It
     * stays null when the selection has no app group.
     */
    private List<AppStat> cleanAppList = null;
    /**
     * Index of the next app in cleanAppList whose icon loadAppIcons will fetch.
     */
    private int iconLoadIndex = 0;
    /**
     * Position from 0 to 4 of the icon currently shrinking in the row of five.
     */
    private int cleanAnimIndex = 0;
    /**
     * Index of the next app to stop and to count in savedTimeMillis. It advances only in the icon
     * animation's end callback.
     */
    private int cleanAppIndex = 0;

    /**
     * Tries several ways to end the given package: restartPackage, the ActivityManager method
     * forceStopPackage found and called by reflection, killing its processes by name, and a
     * background-process kill. It is called on the main thread from the icon animation's start
     * callback, and every error is printed rather than thrown.
     */
    private void forceStopApp(String pkgName) {

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Each step is attempted in order. If the reflective call fails, the process kill and
        // background kill below still run.
        try {
            am.restartPackage(pkgName);
            Method method = am.getClass()
                    .getDeclaredMethod("forceStopPackage", String.class);
            method.setAccessible(true);// 私有化函数也能使用
            method.invoke(am, pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            amKillProcess(pkgName);
            am.killBackgroundProcesses(pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the current time together with the stopped package names through RunningAppUtil.
     * startBoost and doNormalSave call it only when at least one name was collected.
     */
    private void saveCleanCache(List<String> list) {
        RunningAppUtil.saveAppCacheToSharePre(this, System.currentTimeMillis(), list);
    }

    /**
     * Builds itemGroups off the main thread, because fetchWhiteListApps may sleep up to 2 s
     * waiting for the service. Only a non-empty app list adds a group: a CountInfo of 0 holding a
     * single AppGroup with count 0 and the app records. mainHandler message 2 appends the settings
     * group after the 5.2 s scan, so the app group sits at index 0 when this thread finishes
     * first.
     */
    private void loadRunningApps() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // itemGroups is replaced at the start, so a second service connection drops
                    // whatever was built before.
                    itemGroups = new ArrayList<JunkItemGroup>();

                    List<AppStat> appStatList = fetchWhiteListApps();
                    if (appStatList != null && appStatList.size() > 0) {

                        JunkItemGroup itemGroup = new JunkItemGroup();
                        CountInfo countInfo = new CountInfo();
                        countInfo.count = 0;
                        itemGroup.setContent(countInfo);

                        AppGroup group = new AppGroup();
                        group.count = 0;
                        group.records = appStatList;
                        ContentHolder<AppGroup> holder = new ContentHolder<AppGroup>();
                        holder.setContent(group);
                        itemGroup.add(holder);

                        itemGroups.add(itemGroup);
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Estimates the time gained by stopping one app and adds it to savedTimeMillis. The app's
     * share is its energy divided by the energy of the total record (uid -1), with this app's own
     * energy taken out of the total when that record exists. The share of usable time is clamped:
     * above 100000 adds 100000, below 20000 adds 20000, anything between adds a third. Example:
     * usable time 36000000 and share 0.002 give 72000, which adds 24000.
     */
    private void computeAppPowerShare(String pkgName) {
        float usage = 0;
        try {
            AppUsageRecord theBatteryBean = remoteService.findBatteryBeanByPkgName(pkgName);
            AppUsageRecord batteryMasterBean = remoteService.findBatteryBeanByPkgName("com.privira.battery");
            AppUsageRecord bean = remoteService.findBatteryBeanByUid(-1);
            // Without a total record or a record for the package, usage stays 0 and the minimum of
            // 20000 is added. A remote exception or a null service has the same effect, since the
            // catch below leaves usage at 0.
            if (bean != null && theBatteryBean != null) {
                if (batteryMasterBean == null) {
                    usage = (float) theBatteryBean.currentEnergy / (float) bean.currentEnergy;
                } else if (bean.currentEnergy > 0) {
                    usage = (float) theBatteryBean.currentEnergy / (float) (bean.currentEnergy - batteryMasterBean.currentEnergy);
                }
            }
        } catch (Exception e) {
        }

        // Float product of usable time and share. The three branches below compare it against
        // fixed bounds in the same unit as savedTimeMillis.
        float usableShare = DeviceStateUtils.getUsableTime(this,
                batteryLevel, remainingCapacity, voltage) * usage;

        if (usableShare > 100000) {
            savedTimeMillis = savedTimeMillis + 100000;
        } else if (usableShare < 20000) {
            savedTimeMillis = savedTimeMillis + 20000;
        } else {
            savedTimeMillis = (long) (savedTimeMillis + usableShare / 3f);
        }

        updateTimeDisplay();
    }

    private GridView appGrid;
    private LinearLayout optimizeLayout;
    /**
     * Option rows still on screen. animateOptionOut removes the first one after each slide,
     * keeping the list in step with optimizeItems.
     */
    private List<View> optionViews;
    private ImageView optimizeArrow;
    private TextView cleanProgressText;
    /**
     * Always five icon views, filled batch by batch from appIcons.
     */
    private List<ImageView> cleanIcons;
    /**
     * One animation object shared by all five icons. Only one icon plays it at a time, and the end
     * callback restarts it on the next icon.
     */
    private ScaleAnimation iconScaleAnimation;
    private TextView hourText;
    private TextView hourUnitText;
    private TextView minuteText;

    /**
     * Gate for onBackPressed. onScanFinished sets it and startSaveAnimation clears it.
     */
    private boolean resultReady;
    private boolean isAppsAnimating;
    private boolean isOptimizeAnimating;
    /**
     * Each title click flips its flag and picks the slide direction. The app list starts true and
     * the option list starts false.
     */
    private boolean isAppListExpanded = true;
    private boolean isOptimizeExpanded = false;
    private ImageView appsArrow;
    /**
     * Set once, so a second onServiceConnected does not restart the scan.
     */
    private boolean animationStarted;
    private int screenWidth;
    private ValueAnimator optimizeAnimator;
    private ValueAnimator appsAnimator;
    private ValueAnimator scanAnimator;

    /**
     * Runs the in-activity save when the boost window is not used. Two tracks run in parallel: a
     * worker thread counts the arc from 0 to 100 and sets scanComplete, while the icon row stops
     * apps in batches of five and the option rows then slide out and set optimizeComplete.
     * Whichever track finds both flags set sends 999 to open the result page. The pacing below is
     * chosen from the number of apps and options.
     */
    private void startSaveAnimation(List<ContentHolder<AppGroup>> list) {
        // Blocks the back key for as long as the animation runs.
        resultReady = false;
        hourText = findViewById(R.id.text_hour_activity_main);
        hourUnitText = findViewById(R.id.text_hour_unit_activity_main2);
        minuteText = findViewById(R.id.text_minute_activity_main);
        findViewById(R.id.ll_normal_save_anime).setVisibility(View.VISIBLE);
        // getSaveData keeps the order of itemGroups, so an app group at index 0 there comes first
        // here. Only that first holder can supply cleanAppList.
        if (list.get(0).getContent().count == 0) {
            cleanAppList = list.get(0).getContent().records;
        }

        // Every holder with a count above 0 is a setting option. The options are applied one by
        // one as their rows slide out.
        optimizeItems = new ArrayList<AppGroup>();
        for (ContentHolder<AppGroup> holder : list) {
            if (holder.getContent().count > 0) {
                optimizeItems.add(holder.getContent());
            }
        }

        cleanIcons = new ArrayList<ImageView>();
        cleanIcons.add((ImageView) findViewById(R.id.clean_app_icon_1));
        cleanIcons.add((ImageView) findViewById(R.id.clean_app_icon_2));
        cleanIcons.add((ImageView) findViewById(R.id.clean_app_icon_3));
        cleanIcons.add((ImageView) findViewById(R.id.clean_app_icon_4));
        cleanIcons.add((ImageView) findViewById(R.id.clean_app_icon_5));

        cleanProgressText = (TextView) findViewById(R.id.clean_progress);

        final ArcRoundView arcView = (ArcRoundView) findViewById(R.id.arv_clean);
        // ARGB colour: white with 0x33 alpha, about 20% opacity.
        arcView.setBgCircleColor(0x33ffffff);
        arcView.setProgressColor(getResources().getColor(R.color.progress_green));
        arcView.setProgress(0);
        // Two turns every 3 s, over 41 runs (the first run plus 40 repeats), so the arc spins for
        // up to 123 s.
        ObjectAnimator animator = ObjectAnimator.ofFloat(arcView, "rotation", 0.0F, 360.0F * 2);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(3 * 1000);
        animator.setRepeatCount(40);
        animator.start();

        // Shrinks an icon from full size to nothing around its centre in 350 ms. Fill-after keeps
        // it shrunk until clearAnimation is called.
        iconScaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        iconScaleAnimation.setDuration(350);
        iconScaleAnimation.setFillAfter(true);
        iconScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                // The app is stopped when its icon starts shrinking, and cleanAppIndex only
                // advances in onAnimationEnd, so start and end refer to the same app. For the
                // empty slots of the last batch the index is past the list; get throws and the
                // exception is ignored.
                try {
                    forceStopApp(cleanAppList.get(cleanAppIndex).packageName);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the icon that just shrank, then moves on to the next of the five.
                cleanIcons.get(cleanAnimIndex)
                        .setVisibility(View.INVISIBLE);
                cleanAnimIndex++;
                if (cleanAnimIndex < 5) {
                    // Clears the previous icon's fill-after state before the shared animation runs
                    // on the next icon.
                    cleanIcons.get(cleanAnimIndex - 1).clearAnimation();
                    cleanIcons.get(cleanAnimIndex).startAnimation(
                            iconScaleAnimation);
                } else {
                    // 加载下一批图标
                    if (!iconsLoaded) {
                        // Another batch remains. loadAppIcons refills appIcons and posts 111,
                        // which shows the row again and restarts at icon 0.
                        cleanAnimIndex = 0;
                        loadAppIcons();
                    } else {
                        // All batches have been shown, so 666 hides the row and starts the option
                        // rows. Returning here skips the count below for this fifth icon.
                        uiHandler.sendEmptyMessageDelayed(666, 0);
                        return;
                    }
                }

                // Counts the app whose icon just finished. The guard is needed because the last
                // batch can have empty slots beyond the end of the list.
                if (cleanAppIndex < cleanAppList.size()) {
                    computeAppPowerShare(cleanAppList.get(cleanAppIndex).packageName);
                    cleanAppIndex++;
                }
            }
        });

        (new Thread(new Runnable() {

            @Override
            public void run() {
                // scanStepDelay is read on every pass, so the values chosen further down take
                // effect once they are set. At 40 ms per point, reaching 100 takes about 4 s.
                while (progressCounter < 100) {

                    try {
                        Thread.sleep(scanStepDelay);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        progressCounter++;
                        // The count itself is sent as the message code, and uiHandler treats codes
                        // 0 to 100 as progress text.
                        arcView.setProgressByPost(progressCounter);
                        uiHandler.sendEmptyMessage(progressCounter);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                try {

                    // Marks the counting track as done. If the option track has already set
                    // optimizeComplete, 999 is sent after 400 ms; otherwise animateOptionOut or
                    // the -2/666 branch sends it later.
                    scanComplete = true;
                    if (scanComplete && optimizeComplete) {
                        uiHandler.sendEmptyMessageDelayed(999, 400);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        })).start();
        // Reset before the first batch so that loadAppIcons can set it when the list runs out.
        iconsLoaded = false;
        if (cleanAppList != null && cleanAppList.size() > 0) {
            // Pacing, given as ms per progress point and delay before the first icon batch. Over
            // 20 apps: 100 ms and 0, about 10 s of counting. 11 to 20 apps: 75 ms and 1300 ms, or
            // 800 ms with options. Up to 10 apps: 50 ms and 400 ms with one or two options, 60 ms
            // and 100 ms with three or more, and 40 ms and 1700 ms with none.
            if (cleanAppList.size() > 20) {
                scanStepDelay = 100;
                nextDelay = 0;
            } else if (cleanAppList.size() > 10) {
                nextDelay = 1300;
                scanStepDelay = 75;
                if (optimizeItems.size() > 0) {
                    nextDelay = 800;
                }
            } else {
                if (optimizeItems.size() > 0) {
                    nextDelay = 400;
                    scanStepDelay = 50;
                    if (optimizeItems.size() >= 3) {
                        nextDelay = 100;
                        scanStepDelay = 60;
                    }
                } else {
                    nextDelay = 1700;
                    scanStepDelay = 40;
                }
            }

            // -1 loads the first batch of icons after the chosen delay.
            uiHandler.sendEmptyMessageDelayed(-1, nextDelay);
        } else {
            // With no apps the row is hidden, and the options start after 3500 ms minus 800 ms per
            // option, floored at 0. Two options wait 1900 ms; five options start at once.
            findViewById(R.id.ll_clean_app_icons).setVisibility(View.GONE);
            int gap = 3500 - optimizeItems.size() * 800;
            gap = Math.max(gap, 0);
            nextDelay = gap;
            scanStepDelay = 50;
            uiHandler.sendEmptyMessageDelayed(-2, nextDelay);
        }
    }

    /**
     * One batch of icons for the five views. Slots past the end of cleanAppList are set to null.
     */
    private Drawable[] appIcons = new Drawable[5];
    private boolean iconsLoaded = false;

    /**
     * Fetches the next five icons on a worker thread, then posts 111 so the main thread puts them
     * into the views. With 12 apps the batches hold apps 0–4, then 5–9, then 10 and 11 followed by
     * three nulls; iconsLoaded turns true during the third batch.
     */
    private void loadAppIcons() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    for (int i = 0; i < appIcons.length; i++) {

                        if (iconLoadIndex < cleanAppList.size()) {
                            appIcons[i] = BatteryUtils.getPackageIcon(
                                    OptimizeActivity.this,
                                    cleanAppList.get(iconLoadIndex).packageName);
                            iconLoadIndex++;
                        } else {
                            appIcons[i] = null;
                        }

                        // Checked after every slot, so with exactly 5 or 10 apps the flag is set
                        // on the batch that reaches the end, and no empty batch follows.
                        if (iconLoadIndex == cleanAppList.size()) {
                            iconsLoaded = true;
                        }
                    }
                    uiHandler.sendEmptyMessage(111);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Delay in ms before the first icon batch (message -1) or, with no apps, before the options
     * start (message -2).
     */
    private int nextDelay = 0;
    /**
     * Chosen setting options still to apply. animateOptionOut removes the head after each slide.
     */
    private List<AppGroup> optimizeItems = null;

    /**
     * Completion flags of the two tracks in startSaveAnimation. 999 is sent only when both are
     * true.
     */
    private boolean scanComplete = false;
    private boolean optimizeComplete = false;

    /**
     * Shows savedTimeMillis as hours and minutes from BatteryUtils.getHMStringByTime, with index 0
     * as hours and index 1 as minutes, each padded to two digits (7 becomes "07", 12 stays "12").
     * The three views are looked up in startSaveAnimation, and this is only reached through
     * applyItem and computeAppPowerShare, which run after it.
     */
    private void updateTimeDisplay() {
        long[] times;
        times = BatteryUtils.getHMStringByTime(savedTimeMillis);

        if (times[0] < 10) {
            hourText.setVisibility(View.VISIBLE);
            hourUnitText.setVisibility(View.VISIBLE);
            hourText.setText("0" + times[0]);
        } else {
            hourText.setVisibility(View.VISIBLE);
            hourUnitText.setVisibility(View.VISIBLE);
            hourText.setText("" + times[0]);
        }
        if (times[1] < 10) {
            minuteText.setText("0" + times[1]);
        } else {
            minuteText.setText("" + times[1]);
        }
    }

    // -1: load icons, -2 and 666: show options, 0..100: progress, 111: next icon batch, 999: result page
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Delayed messages and worker-thread posts can arrive after finish(); they are dropped
            // once the activity is finishing.
            if (isFinishing()) {
                return;
            }

            if (msg.what == -1) {

                loadAppIcons();
            } else if (msg.what >= 0 && msg.what <= 100) {

                cleanProgressText.setText(String.valueOf(msg.what));
                // At 100 the number is drawn at 66 sp, the unit setTextSize(float) uses.
                if (msg.what == 100) {
                    cleanProgressText.setTextSize(66f);
                }

            } else if (msg.what == 111) {

                // Always fills five slots. A null drawable leaves that view empty in the last,
                // partly filled batch.
                for (int i = 0; i < 5; i++) {
                    cleanIcons.get(i).setImageDrawable(appIcons[i]);
                }

                for (int i = 0; i < cleanIcons.size(); i++) {
                    cleanIcons.get(i).setVisibility(View.VISIBLE);
                }

                // Restarts at the first icon. The last icon's fill-after shrink from the previous
                // batch is cleared first so that it shows at full size again.
                cleanAnimIndex = 0;
                cleanIcons.get(5 - 1).clearAnimation();
                cleanIcons.get(0).startAnimation(iconScaleAnimation);

            } else if (msg.what == -2 || msg.what == 666) {
                // -2 comes with the icon row already hidden; 666 hides it after the last batch.
                findViewById(R.id.ll_clean_app_icons).setVisibility(View.GONE);


                // With no options there is nothing to slide, so the option track counts as done at
                // once. Otherwise setupOptionViews below starts the slides that finish it.
                if (optimizeItems == null || optimizeItems.size() == 0) {
                    optimizeComplete = true;
                    if (scanComplete && optimizeComplete) {
                        uiHandler.sendEmptyMessageDelayed(999, 400);
                    }
                }
                setupOptionViews();

            } else if (msg.what == 999) {
                // Opens the result page with the in-activity saved time. The transition is
                // switched off so the change of screen is not animated.
                Intent intent2 = new Intent();
                intent2.setClass(OptimizeActivity.this, SaveResultActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent2.putExtra("save_time", savedTimeMillis);
                intent2.putExtra("isAutostart", true);
                startActivity(intent2);

                overridePendingTransition(0, 0);
                finish();
            }

        }
    };

    /**
     * Starts the whole flow. Once the remote battery service is bound, the scan animation and the
     * running-app load begin together; on disconnect only the reference is cleared.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName cn, IBinder service) {

            // The stub's asInterface turns the binder into the service interface, returning a
            // proxy when the service runs in another process.
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);

            startScanAnimation();
            loadRunningApps();
        }

        @Override
        public void onServiceDisconnected(ComponentName cn) {
            remoteService = null;
        }
    };

    /**
     * Shared with the counting thread, which is the only place it is incremented.
     */
    private int progressCounter = 0;
    /**
     * Milliseconds per progress point. It stays 120 until startSaveAnimation picks a value.
     */
    private int scanStepDelay = 120;

    /**
     * Collects the package names on the service's white list and passes them to
     * RunningAppUtil.getRunningAppData. It runs on the loader thread and polls for the service up
     * to 20 times at 100 ms, 2 s in all. With no service, or a failing remote call, an empty or
     * partial list is passed.
     */
    private List<AppStat> fetchWhiteListApps() {

        List<String> whiteList = new ArrayList<String>();

        try {
            int i = 0;
            while (remoteService == null && i < 20) {
                SystemClock.sleep(100);
                i++;
            }

            if (remoteService != null) {
                List<WhiteListItem> cacheBeans = remoteService
                        .findAllWhiteList();

                for (WhiteListItem bean : cacheBeans) {
                    whiteList.add(bean.getPackageinfo());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RunningAppUtil.getRunningAppData(this, whiteList);
    }


    /**
     * Caches the application, resets isBoosting, reads the battery capacity that batteryReceiver
     * uses for remainingCapacity, and finds the battery-info views and the boost button.
     */
    private void bindViews() {

        app = (KgApplication) getApplication();
        isBoosting = false;

        batteryCapacity = DeviceStateUtils.getBatteryCapacity(app);

        energyTipsText = findViewById(R.id.energy_tips);
        estimateTimeText = findViewById(R.id.estimate_time);
        batteryInfoLayout = findViewById(R.id.LinearLayout_battery);

        boostButton = findViewById(R.id.bt_Strong);

    }

    /**
     * Plays the 5.2 s scan. The value runs from 0 to 100, the dot turns a full circle (3.6 degrees
     * per point), and the three step rows switch from progress to done at 23, 78 and 96. The end
     * listener calls onScanFinished, which moves on to building the lists.
     */
    private void startScanAnimation() {
        // Guards against a second service connection and against a finishing activity.
        if (animationStarted || isFinishing()) {
            return;
        }

        animationStarted = true;
        scanAnimator = ValueAnimator.ofFloat(0f, 100f);
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                final int progressPercent = (int) progress;
                pointBlueView.setRotation(progress * 3.6f);
                percentText.setText("" + progressPercent);
                scanProgressView.setProgress(progress);
                // The truncated integer value is compared on each frame, so each step switches
                // once the scan passes that point.
                if (progressPercent == 23) {
                    stepProgressView0.setVisibility(View.GONE);
                    stepProgressView0State.setVisibility(View.VISIBLE);
                } else if (progressPercent == 78) {
                    stepProgressView1.setVisibility(View.GONE);
                    stepStateView1.setVisibility(View.VISIBLE);
                } else if (progressPercent == 96) {
                    stepProgressView2.setVisibility(View.GONE);
                    stepStateView2.setVisibility(View.VISIBLE);
                }
            }
        });
        scanAnimator.setDuration(5200);
        scanAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                onScanFinished();
            }
        });
        scanAnimator.start();
    }

    /**
     * Switches from the scan panel to the result panel, allows back navigation and posts message
     * 2. Message 2 adds the settings group and then sends message 1, which lays out both lists.
     */
    private void onScanFinished() {
        if (isFinishing()) {
            return;
        }

        resultReady = true;
        scanView.setVisibility(View.GONE);
        optimizeView.setVisibility(View.VISIBLE);
        batteryInfoLayout.setVisibility(View.VISIBLE);
        mainHandler.sendEmptyMessage(2);
    }

    /**
     * Shows the running apps of the type-0 group in a grid sized by rows of seven, all
     * preselected, and wires the title to slide the grid. The grid is only filled when the first
     * group of itemGroups is the app group; the title click is wired either way.
     */
    private void setupAppGrid() {
        appGrid = (GridView) findViewById(R.id.gv_apps);
        if (itemGroups != null && itemGroups.size() > 0 && itemGroups.get(0).getContent().count == 0) {
            appsAdapter = new PowerSaverGridAdapter(this,
                    itemGroups.get(0).getItems().get(0).getContent().records, remoteService, appGrid);
            appGrid.setAdapter(appsAdapter);

            //set height by grid size count/7
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) appGrid.getLayoutParams();
            // Rows of seven, rounded up. 15 apps give (15-1)/7+1 = 3 rows and a height of 3*40+24
            // = 144 dp, converted to pixels.
            int rows = (itemGroups.get(0).getItems().get(0).getContent().records.size() - 1) / 7 + 1;
            int height = BatteryUtils.dpToPx(this, rows * 40 + 24);
            param.height = height;
            appGrid.setLayoutParams(param);

            // Every app starts highlighted, so getSaveData selects all of them unless the adapter
            // clears the flag.
            for (AppStat app : itemGroups.get(0).getItems().get(0).getContent().records) {
                app.highlighted = true;
            }

            appsAdapter.setOnCircleClickListener(new PowerSaverGridAdapter.OnCircleClickListener() {
            });
        }

        appsArrow = (ImageView) findViewById(R.id.img_app_title_state);
        appsArrow.setImageDrawable(getResources().getDrawable(R.drawable.jiantou_shang));
        findViewById(R.id.ll_apps_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a slide is running, clicks are ignored. With the flag true the grid slides
                // up by its own height and the arrow becomes jiantou_xia; with it false the grid
                // slides back to 56 dp and the arrow becomes jiantou_shang.
                if (isAppListExpanded) {
                    if (isAppsAnimating) {
                        return;
                    }
                    isAppListExpanded = false;
                    expandAppGrid();
                    appsArrow.setImageDrawable(getResources().getDrawable(R.drawable.jiantou_xia));
                } else {
                    if (isAppsAnimating) {
                        return;
                    }
                    isAppListExpanded = true;
                    collapseAppGrid();
                    appsArrow.setImageDrawable(getResources().getDrawable(R.drawable.jiantou_shang));
                }
            }
        });
    }

    /**
     * Inflates a checkable row for each setting option of the last itemGroups entry when that
     * entry is the settings group, then wires the title to slide the list. On API 26 and later the
     * whole section is hidden and the method returns early, so options there keep enabled = false
     * from initPhoneState.
     */
    private void setupOptimizeList() {
        optimizeLayout = findViewById(R.id.ll_optimize);
        Context context = OptimizeActivity.this;
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // On API 26 and later neither the title listener nor the arrow below is set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            optimizeLayout.setVisibility(View.GONE);
            findViewById(R.id.rl_optimize_root).setVisibility(View.GONE);
            return;
        }
        if (itemGroups!= null && itemGroups.size() > 0) {
            // mainHandler message 2 appends the settings group last, so it is read from the end.
            JunkItemGroup itemGroup = itemGroups.get(itemGroups.size() - 1);
            if (itemGroup.getContent().count == 1) {
                for (int j = 0; j < itemGroup.getItems().size(); j++) {
                    ContentHolder<AppGroup> child = itemGroup.getItems().get(j);
                    final AppGroup content = child.getContent();
                    View view = layoutInflater.inflate(R.layout.battery_saver_optimize_item,null);
                    // The first row shows a header and the last row a footer. A single row shows
                    // only the header, because j == 0 is tested first.
                    if (j == 0) {
                        view.findViewById(R.id.v_header).setVisibility(View.VISIBLE);
                    } else if (j == itemGroup.getItems().size() - 1) {
                        view.findViewById(R.id.v_footer).setVisibility(View.VISIBLE);
                    }
                    TextView itemName = (TextView) view.findViewById(R.id.item_name);
                    TextView itemDesc = (TextView) view.findViewById(R.id.item_desc);
                    View selectLayout = view.findViewById(R.id.action_layout);
                    // The option object is stored in the view's tag so the click listener toggles
                    // the right AppGroup. getSaveData later reads its enabled flag.
                    selectLayout.setTag(content);
                    selectLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppGroup app = (AppGroup) v.getTag();
                            app.enabled = !app.enabled;

                            if (app.enabled) {
                                ((ImageView) v.findViewById(R.id.check)).setImageResource(R.drawable.select_true);
                            } else {
                                ((ImageView) v.findViewById(R.id.check)).setImageResource(R.drawable.select_false);
                            }
                        }
                    });
                    ImageView check = view.findViewById(R.id.check);
                    check.setVisibility(View.VISIBLE);
                    if (content.enabled) {
                        check.setImageResource(R.drawable.select_true);
                    } else {
                        check.setImageResource(R.drawable.select_false);
                    }
                    // Labels come from the option type. A type without a case keeps the layout's
                    // default text.
                    switch (content.count) {
                        case 1:
                            itemName.setText(R.string.wssbac);
                            itemDesc.setText(R.string.activity_battery_saver_switch_wifi_info);
                            break;
                        case 3:
                            itemName.setText(R.string.tssba);
                            itemDesc.setText(R.string.itssba);
                            break;
                        case 4:
                            itemName.setText(R.string.bssbac);
                            itemDesc.setText(R.string.ibssba);
                            break;
                        case 5:
                            itemName.setText(R.string.assba);
                            itemDesc.setText(R.string.iassba);
                            break;
                        case 6:
                            itemName.setText(R.string.mssba);
                            itemDesc.setText(R.string.imssba);
                            break;
                        case 7:
                            itemName.setText(R.string.tbs);
                            itemDesc.setText(R.string.dbes);
                            break;
                        default:
                            break;
                    }
                    optimizeLayout.addView(view);
                }
            }

            optimizeArrow = (ImageView) findViewById(R.id.img_optimize_state);
            // The list starts hidden when the first group has app records. Without an app group,
            // index 0 is the settings group, whose records are null, so the list is shown.
            if (itemGroups.get(0).getItems().get(0).getContent().records != null
                    && itemGroups.get(0).getItems().get(0).getContent().records.size() > 0) {
                optimizeLayout.setVisibility(View.GONE);
            } else {
                optimizeLayout.setVisibility(View.VISIBLE);
            }
            optimizeArrow.setImageDrawable(getResources().getDrawable(R.drawable.jiantou_xia));
        }

        findViewById(R.id.ll_optimize_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the app title. Expanding slides the top margin from 56 dp minus
                // the list height to 56 dp and also makes the list visible.
                if (isOptimizeExpanded) {
                    if (isOptimizeAnimating) {
                        return;
                    }
                    collapseOptimizeList();
                    isOptimizeExpanded = false;
                    optimizeArrow.setImageDrawable(getResources().getDrawable(R.drawable.jiantou_xia));
                } else {
                    if (isOptimizeAnimating) {
                        return;
                    }

                    expandOptimizeList();
                    isOptimizeExpanded = true;

                    optimizeLayout.setVisibility(View.VISIBLE);
                    optimizeArrow.setImageDrawable(getResources().getDrawable(R.drawable.jiantou_shang));
                }
            }
        });
    }

    /**
     * Animates the grid's top margin from 56 dp down to 56 dp minus its current height, moving the
     * grid up out of view. A slide still running is cancelled first; cancel also delivers
     * onAnimationEnd, which clears isAppsAnimating.
     */
    private void expandAppGrid() {
        if (appsAnimator != null && isAppsAnimating) {
            appsAnimator.cancel();
        }

        int marginTop = BatteryUtils.dpToPx(OptimizeActivity.this, 56);
        // getHeight is the laid-out height in pixels. At density 2, a 144 dp grid (288 px) with a
        // 56 dp start (112 px) runs the margin from 112 to -176.
        appsAnimator = ValueAnimator.ofInt(marginTop, marginTop - appGrid.getHeight());
        appsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appGrid.getLayoutParams();
                params.setMargins(0, (Integer) animation.getAnimatedValue(), 0, 0);
                appGrid.setLayoutParams(params);
            }
        });
        appsAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isAppsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAppsAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        appsAnimator.start();
    }

    /**
     * Reverse of expandAppGrid: the margin runs from 56 dp minus the grid height back to 56 dp.
     */
    private void collapseAppGrid() {
        if (appsAnimator != null && isAppsAnimating) {
            appsAnimator.cancel();
        }

        int marginTop = BatteryUtils.dpToPx(OptimizeActivity.this, 56);
        appsAnimator = ValueAnimator.ofInt(marginTop - appGrid.getHeight(), marginTop);
        appsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appGrid.getLayoutParams();
                params.setMargins(0, (Integer) animation.getAnimatedValue(), 0, 0);
                appGrid.setLayoutParams(params);
            }
        });
        appsAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isAppsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAppsAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        appsAnimator.start();
    }

    /**
     * Slides the option list into place, moving the margin from 56 dp minus its height to 56 dp. A
     * list that has never been laid out reports height 0, so the first run just keeps the margin
     * at 56 dp.
     */
    private void expandOptimizeList() {
        if (optimizeAnimator != null && isOptimizeAnimating) {
            optimizeAnimator.cancel();
        }

        int marginTop = BatteryUtils.dpToPx(OptimizeActivity.this, 56);
        optimizeAnimator = ValueAnimator.ofInt(marginTop - optimizeLayout.getHeight(), marginTop);
        optimizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) optimizeLayout.getLayoutParams();
                params.setMargins(0, (Integer) animation.getAnimatedValue(), 0, 0);
                optimizeLayout.setLayoutParams(params);
            }
        });
        optimizeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isOptimizeAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isOptimizeAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        optimizeAnimator.start();
    }

    /**
     * Slides the list up by its height, starting from 56 dp. The view stays VISIBLE; only its
     * margin moves.
     */
    private void collapseOptimizeList() {
        if (optimizeAnimator != null && isOptimizeAnimating) {
            optimizeAnimator.cancel();
        }

        int marginTop = BatteryUtils.dpToPx(OptimizeActivity.this, 56);
        optimizeAnimator = ValueAnimator.ofInt(marginTop, marginTop - optimizeLayout.getHeight());
        optimizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) optimizeLayout.getLayoutParams();
                params.setMargins(0, (Integer) animation.getAnimatedValue(), 0, 0);
                optimizeLayout.setLayoutParams(params);
            }
        });
        optimizeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isOptimizeAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isOptimizeAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        optimizeAnimator.start();
    }

    /**
     * Fills option rows 1 to 5 with the chosen settings, in order, and starts sliding them out.
     * optionViews and optimizeItems are then consumed in step, one row and one item per slide.
     * There are at most five options, up to four from initPhoneState plus boost charging, which
     * matches the five rows.
     */
    private void setupOptionViews() {
        View option1 = findViewById(R.id.option1);
        View option2 = findViewById(R.id.option2);
        View option3 = findViewById(R.id.option3);
        View option4 = findViewById(R.id.option4);
        View option5 = findViewById(R.id.option5);
        optionViews = new ArrayList<View>();
        optionViews.add(option1);
        optionViews.add(option2);
        optionViews.add(option3);
        optionViews.add(option4);
        optionViews.add(option5);

        if (optimizeItems != null && optimizeItems.size() > 0) {
            for (int i = 0; i < this.optimizeItems.size(); i++) {
                AppGroup optimizeItem = optimizeItems.get(i);
                View view = optionViews.get(i);
                view.setVisibility(View.VISIBLE);
                TextView itemName = (TextView) view.findViewById(R.id.item_name);
                TextView itemDesc = (TextView) view.findViewById(R.id.item_desc);
                switch (optimizeItem.count) {
                    case 1:
                        itemName.setText(R.string.kg_f_w);
                        itemDesc.setText(R.string.activity_battery_saver_switch_wifi_info);
                        break;
                    case 2:
                        itemName.setText(R.string.kg_bt);
                        itemDesc.setText(R.string.kg_bt2);
                        break;
                    case 3:
                        itemName.setText(R.string.kg_ts);
                        itemDesc.setText(R.string.kg_ts2);
                        break;
                    case 4:
                        itemName.setText(R.string.kg_bs);
                        itemDesc.setText(R.string.kg_bs2);
                        break;
                    case 5:
                        itemName.setText(R.string.kg_sa);
                        itemDesc.setText(R.string.kg_sa2);
                        break;
                    case 6:
                        itemName.setText(R.string.kg_dm);
                        itemDesc.setText(R.string.kg_dm2);
                        break;
                    case 7:
                        itemName.setText(R.string.kg_mc);
                        itemDesc.setText(R.string.kg_mc2);
                        break;
                }
            }

            // Runs on the main thread from uiHandler, after the last icon batch (666) or after the
            // delay when no apps were chosen (-2).
            animateNextOption();
        }
    }

    /**
     * Entry point for the boost button and for the permission retries. It collects the selection
     * with getSaveData, shows a toast and stops when nothing is selected, and logs a Flurry event
     * when boost charging is chosen. It then checks permissions in order: without the overlay
     * permission the popup dialog opens; with it and the accessibility service enabled,
     * PowerBoostWindow runs the boost; otherwise the system setting dialog opens.
     */
    private void startBoost() {
        List<ContentHolder<AppGroup>> saveData = null;
        if (itemGroups != null && itemGroups.size() > 0) {
            saveData = getSaveData();
            // Appended on every call. Only openSaveResult reads this list.
            saveResultList.addAll(saveData);
        } else {
            saveData = null;
        }
        if (saveData == null || saveData.size() == 0) {
            Toast.makeText(OptimizeActivity.this,
                    getString(R.string.insa), Toast.LENGTH_LONG)
                    .show();
            return;
        } else {
            try {
                for (ContentHolder<AppGroup> holder : saveData) {
                    if (holder.getContent().count == 7) {
                        FlurryAgent.logEvent("open_charging_battery_saver");
                        break;
                    }
                }

            } catch (Exception e) {

            }

        }
        // Every caller sets boostRequested to true and boostDeclined to false just before calling,
        // so this check passes on each of those paths.
        if (boostRequested && !boostDeclined) {
            //1. 判断是否有悬浮窗权限
            if (!BatteryUtils.canDrawOverlays(this)) {
                //提示用户授权
                SettingGuidePopupDialog dialog = new SettingGuidePopupDialog(
                        OptimizeActivity.this);
                dialog.setListener(OptimizeActivity.this);
                dialog.show();
            } else {
                //2. 判断是否有无障碍权限
                if (KgAccessibilityService.isEnabled(this)) {
                    // Receives the selection, the current battery readings and the service. init
                    // followed by doBoost runs the boost in that window instead of in this
                    // activity's animation.
                    PowerBoostWindow powerBoostWindow = new PowerBoostWindow(this, saveData, batteryLevel, remainingCapacity, voltage, remoteService);
                    powerBoostWindow.init();
                    powerBoostWindow.doBoost();
                    //有效次,则推荐次数加1
                    if (RatePreferences.getShowTimesByVersion(this) < 3) {
                        RatePreferences.setCleanTimes(this, RatePreferences.getCleanTimes(this) + 1);
                    }

                    try {
                        //清理记录
                        List<String> closedCache = new ArrayList<String>();
                        // Only a leading type-0 holder carries package names. Non-empty names are
                        // stored as the set of cleaned apps.
                        if (saveData != null && saveData.get(0).getContent().count == 0) {
                            AppGroup group = saveData.get(0).getContent();
                            for (int y = 0; y < group.records.size(); y++) {
                                String pkgName = group.records.get(y).packageName;
                                if (!TextUtils.isEmpty(pkgName)) {
                                    closedCache.add(pkgName);
                                }
                            }
                        }

                        if (closedCache.size() > 0) {
                            saveCleanCache(closedCache);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Stores today's date as yyyy-MM-dd under is_daily_save_battery. commit writes
                    // it synchronously.
                    saveDailyDate();
                } else {
                    //用户未开启accesibility service，引导用户去开启
                    SystemSettingGuideDialog systemSettingGuideDialog = new SystemSettingGuideDialog(OptimizeActivity.this);
                    systemSettingGuideDialog.setListener(OptimizeActivity.this);
                    systemSettingGuideDialog.show();
                }

            }
        }
    }

    /**
     * Goes to the result page without running the save. It is used when there are no groups at
     * all, when laying out fails, or on API 24 and later when there is no app group. The from
     * extra is forwarded only for the drifter, toolbar and widget sources.
     */
    private void openSaveResult() {
        int saverWidget = getIntent().getIntExtra("widgetActivity", 0);
        Intent intent2 = new Intent(OptimizeActivity.this, SaveResultActivity.class);
        intent2.putExtra("save_time", saveTime);
        intent2.putExtra("saverwidget", saverWidget);
        // The raw ArrayList cast makes putExtra pick its Serializable overload, so the holders
        // inside must be serializable for the intent to be sent.
        intent2.putExtra("data", (ArrayList) saveResultList);
        if ("drifter".equals(fromSource) || "toolbar".equals(fromSource) || "widget".equals(fromSource)) {
            intent2.putExtra("from", fromSource);
        }
        startActivity(intent2);
        finish();
    }

    private void saveDailyDate() {
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String currentDataString = sdf.format(curDate);//日期字符串形式
        PreferencesProvider.getLocalStatShared(this).edit().putString("is_daily_save_battery", currentDataString).commit();
    }

    /**
     * Slides the first remaining option row left by one screen width over 800 ms, after a 400 ms
     * pause. At the end it applies that option's setting, removes the row and the item, and
     * repeats until none remain, then marks the option track as done. Each option takes about 1.2
     * s, so three options take about 3.6 s.
     */
    private void animateOptionOut() {
        ViewPropertyAnimator animator = optionViews.get(0).animate();
        animator.translationX(-screenWidth);
        animator.setDuration(800);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Item and row are removed together, so index 0 always pairs the next item with
                // the next row.
                if (OptimizeActivity.this.optimizeItems.size() > 0) {
                    AppGroup item = OptimizeActivity.this.optimizeItems.remove(0);
                    applyItem(item);
                }
                if (optionViews.size() > 0) {
                    View v = optionViews.remove(0);
                    v.setVisibility(View.GONE);
                }
                if (optimizeItems != null && optimizeItems.size() > 0) {
                    animateNextOption();
                } else {
                    // The last option has been applied. 999 is sent now if the counter has already
                    // reached 100; otherwise the counting thread sends it when it finishes.
                    optimizeComplete = true;
                    if (scanComplete && optimizeComplete) {
                        uiHandler.sendEmptyMessageDelayed(999, 400);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).setStartDelay(400).start();
    }


    /**
     * One step of the slide chain. setupOptionViews calls it first, and the end of each slide
     * calls it again.
     */
    private void animateNextOption() {
        animateOptionOut();
    }

    /**
     * Turns itemGroups into the user's selection, keeping group order. An app group becomes a new
     * holder with the same type and only its highlighted apps, even when none are highlighted. A
     * settings group contributes its own holders whose enabled flag is set, and groups of any
     * other type are skipped.
     */
    public List<ContentHolder<AppGroup>> getSaveData() {
        List<ContentHolder<AppGroup>> resultList = new ArrayList<>();
        List<ContentHolder<AppGroup>> saveData = new ArrayList<>();
        for (JunkItemGroup itemGroup : itemGroups) {
            if (itemGroup.getContent().count == 0) {
                // Only the first holder of an app group is read; loadRunningApps puts exactly one
                // there.
                ContentHolder<AppGroup> group = itemGroup.getItems().get(0);
                ContentHolder<AppGroup> info = new ContentHolder<>();
                info.setContent(new AppGroup());
                info.getContent().records = new ArrayList<AppStat>();
                info.getContent().count = group.getContent().count;
                for (AppStat record : group.getContent().records) {
                    if (record.highlighted) {
                        info.getContent().records.add(record);
                    }
                }
                resultList.add(info);
            } else if (itemGroup.getContent().count == 1) {
                for (ContentHolder<AppGroup> holder : itemGroup.items) {
                    if (holder.getContent().enabled) {
                        resultList.add(holder);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Lists settings that could be changed, each as a new unchecked AppGroup (enabled = false), in
     * the order mobile data (6), brightness (4), screen-off timeout (3), sync (5). mainHandler
     * appends boost charging (7) after these.
     */
    public List<AppGroup> initPhoneState() {
        List<AppGroup> list = new ArrayList<AppGroup>();
        boolean skipBrightness;
        // For the two low-battery sources, brightness is offered only when lightness is below 50.
        // For any other source it is offered whenever auto brightness is off.
        if ("lowBatteryPage".equals(fromSource) || "lowBatteryAlertWindow".equals(fromSource)) {
            skipBrightness = DeviceStateUtils.GetLightness(this) >= 50;
        } else {
            skipBrightness = DeviceStateUtils.isAutoBrightness(this);
        }
        int screenOffTimeout = DeviceStateUtils.getScreenOffTimeout(this);
        boolean syncStatus = DeviceStateUtils.getSyncStatus(this);
        // Mobile data is offered only on API 19 and below, and only while it is on.
        if (Build.VERSION.SDK_INT <= 19 && DeviceStateUtils.getMobileDataState(this, null)) {
            AppGroup appGroup = new AppGroup();
            appGroup.enabled = false;
            appGroup.count = 6;
            list.add(appGroup);
        }
        if (!skipBrightness) {
            AppGroup appGroup = new AppGroup();
            appGroup.enabled = false;
            appGroup.count = 4;
            list.add(appGroup);
        }
        if (screenOffTimeout > 30 * 1000) {
            AppGroup appGroup = new AppGroup();
            appGroup.enabled = false;
            appGroup.count = 3;
            list.add(appGroup);
        }
        if (syncStatus) {
            AppGroup appGroup = new AppGroup();
            appGroup.enabled = false;
            appGroup.count = 5;
            list.add(appGroup);
        }
        return list;
    }

    /**
     * Sends SIGNAL_KILL to each running process whose name exactly equals the package name. A
     * process with a suffix, such as pkg:remote, does not match.
     */
    public void amKillProcess(String packageName) {

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo proc : procList) {

            if (proc.processName.equals(packageName)) {

                android.os.Process.sendSignal(proc.pid, android.os.Process.SIGNAL_KILL);
            }
        }


    }

    /**
     * Main-thread steps after the scan. Message 2 builds the settings group and sends 1, which
     * lays out both lists, wires the boost button and may go straight to the result page.
     */
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    try {
                        setupAppGrid();
                        setupOptimizeList();
                        boostButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Ignored while isBoosting is true.
                                if (!isBoosting) {
                                    boostRequested = true;
                                    boostDeclined = false;
                                    try {
                                        startBoost();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        // No groups at all means there is nothing to offer, so the result page
                        // opens directly.
                        if (itemGroups.size() == 0) {
                            openSaveResult();
                        } else {
                            // On API 24 and later, a list without an app group also goes straight
                            // to the result page.
                            if (Build.VERSION.SDK_INT >= 24) {
                                boolean needJump = false;
                                for (JunkItemGroup g : itemGroups) {
                                    if (g.getContent().count == 0) {
                                        needJump = true;
                                    }
                                }
                                if (!needJump) {
                                    openSaveResult();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any error while laying out also ends on the result page.
                        ex.printStackTrace();
                        openSaveResult();
                    }
                    break;
                case 2:
                    List<AppGroup> groupList = initPhoneState();
                    // Boost charging is offered only when it is not already on.
                    boolean openBoost = BatteryUtils.isOpenBoostChargingLocal(OptimizeActivity.this);
                    // boost charging option uses type 7
                    if (!openBoost) {
                        AppGroup appGroup = new AppGroup();
                        appGroup.enabled = false;
                        appGroup.count = 7;
                        groupList.add(appGroup);
                    }
                    // The settings group gets CountInfo 1, the marker that getSaveData and
                    // setupOptimizeList look for. It is appended after any app group.
                    if (groupList != null && groupList.size() > 0) {
                        JunkItemGroup itemGroup = new JunkItemGroup();
                        CountInfo countInfo = new CountInfo();
                        itemGroup.setContent(countInfo);
                        countInfo.count = 1;
                        for (AppGroup appGroup : groupList) {
                            ContentHolder<AppGroup> contentHolder = new ContentHolder<>();
                            contentHolder.setContent(appGroup);
                            itemGroup.add(contentHolder);
                        }
                        itemGroups.add(itemGroup);
                    }
                    mainHandler.sendEmptyMessage(1);
                    break;
            }
        }

    };

    private boolean isCharging = false;
    /**
     * Clock time in ms that the estimate points to: empty when discharging, full when charging.
     */
    private long expectedFullTime = 0;
    /**
     * Keeps the battery readings current and fills the tips and estimate texts. When discharging,
     * it shows when the battery would run out at the measured drain per percent. When charging on
     * AC, USB or wireless, it shows when charging should finish; at 100% it shows the trickle
     * countdown or the discharge estimate instead.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int voltageMV = intent.getIntExtra("voltage", 0);
                // Readings in different units are normalised to volts: 4200 gives 4.2, 420 gives
                // 4.2 and 4 gives 4.0.
                voltage = voltageMV < 1000 ? (voltageMV < 10 ? voltageMV / 1.0d
                        : voltageMV / 100.0d) : voltageMV / 1000.0d;
                int scale = intent.getIntExtra("scale", 0);
                int levelNew = intent.getIntExtra("level", 100);
                // Level as a percentage of scale: level 45 with scale 50 gives 90. With a capacity
                // of 3000 that makes 2700; the integer division below drops the last digit, so
                // 2737 would become 2730.
                batteryLevel = levelNew * 100 / scale;
                // This runs after batteryLevel is updated, so it uses the level from this broadcast.
                remainingCapacity = (int) (batteryCapacity * batteryLevel / 100);
                // 保险起见，除10
                remainingCapacity = remainingCapacity / 10 * 10;
                int status = intent.getIntExtra("status",
                        BatteryManager.BATTERY_STATUS_UNKNOWN);
                // A full battery counts as charging, so a plugged-in full battery takes the
                // charging branch.
                if (status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL) {
                    isCharging = true;
                } else {
                    isCharging = false;
                    energyTipsText.setText(R.string.eneetydrtfygrgy_until);
                    long dischargeTimePerPercent = DeviceStateUtils.getDisChargingTimeForOnePercent((KgApplication) getApplication());
                    // Time to empty is the drain per percent times the level: 6 minutes per
                    // percent at 50% gives 300 minutes.
                    long timeLeft = dischargeTimePerPercent * batteryLevel;
                    expectedFullTime = System.currentTimeMillis() + timeLeft;
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    Date date = new Date(expectedFullTime);

                    Calendar now = Calendar.getInstance();
                    Calendar calendar = Calendar.getInstance();
                    now.setTimeInMillis(System.currentTimeMillis());
                    calendar.setTimeInMillis(expectedFullTime);
                    // Difference in calendar days. A negative value means the year wrapped, so the
                    // current year's length is added: on the last day of a 365-day year, a target
                    // on the first day gives 1 - 365 + 365 = 1.
                    int days = calendar.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
                    if (days < 0) {
                        days = calendar.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) + now.getActualMaximum(Calendar.DAY_OF_YEAR);
                    }
                    // More than one day shows a day count, exactly one day shows the tomzhugeorrow
                    // text plus the time, and the same day shows only HH:mm.
                    if (days > 1) {
                        estimateTimeText.setText(OptimizeActivity.this.getString(R.string.tsdanzhiter, days));
                    } else {
                        if (days > 0) {
                            estimateTimeText.setText(getString(R.string.tomzhugeorrow) + " " + sdf.format(date));
                        } else {
                            estimateTimeText.setText(sdf.format(date));
                        }
                    }
                }

                if (isCharging) {
                    // A missing plugged extra is treated as AC.
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
                    switch (plugged) {
                        case BatteryManager.BATTERY_PLUGGED_AC:
                            if (batteryLevel == 100 && PreferencesProvider.getLocalStatShared(OptimizeActivity.this).getBoolean("trickle_is_finish", false)) {
                                energyTipsText.setText(R.string.eneetydrtfygrgy_until);
                            } else {
                                energyTipsText.setText(R.string.fsdoijnbingrged_by);
                            }
                            long chargeTimePerPercent = DeviceStateUtils.getChargingTimeForOnePercent(true);
                            // Zero at 100%, or when the per-percent time is 0; the trickle state
                            // then decides the text.
                            long timeLeft = chargeTimePerPercent * (100 - batteryLevel);
                            if (timeLeft == 0) {
                                //ac charger
                                if (!PreferencesProvider.getLocalStatShared(OptimizeActivity.this).getBoolean("trickle_is_finish", false)) {
                                    int time = PreferencesProvider.getLocalStatShared(context).getInt("trickle_TIME", 15);
                                    if (0 == time) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                                        Date date = new Date(System.currentTimeMillis() + 60 * 1000);
                                        estimateTimeText.setText(sdf.format(date));
                                        // Returning ends onReceive; nothing after the switch needs
                                        // to run.
                                        return;
                                    }
                                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                                    Date date = new Date(System.currentTimeMillis() + (time * 60 * 1000));
                                    estimateTimeText.setText(sdf.format(date));
                                } else {
                                    // Trickle finished: shows the same discharge estimate as the
                                    // unplugged branch.
                                    energyTipsText.setText(R.string.eneetydrtfygrgy_until);
                                    long dischargeTimePerPercent = DeviceStateUtils.getDisChargingTimeForOnePercent((KgApplication) getApplication());
                                    long timeLeft2 = dischargeTimePerPercent * batteryLevel;
                                    long fullTime = System.currentTimeMillis() + timeLeft2;
                                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                                    Date date = new Date(fullTime);

                                    Calendar now = Calendar.getInstance();
                                    Calendar calendar = Calendar.getInstance();
                                    now.setTimeInMillis(System.currentTimeMillis());
                                    calendar.setTimeInMillis(fullTime);
                                    int days = calendar.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
                                    if (days < 0) {
                                        days = calendar.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) + now.getActualMaximum(Calendar.DAY_OF_YEAR);
                                    }
                                    if (days > 1) {
                                        estimateTimeText.setText(OptimizeActivity.this.getString(R.string.tsdanzhiter, days));
                                    } else {
                                        if (days > 0) {
                                            estimateTimeText.setText(getString(R.string.tomzhugeorrow) + " " + sdf.format(date));
                                        } else {
                                            estimateTimeText.setText(sdf.format(date));
                                        }
                                    }
                                }
                            } else {
                                // Charging time left, for example 2 minutes per percent at 70%
                                // gives 60 minutes.
                                expectedFullTime = System.currentTimeMillis() + timeLeft;
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                                Date date = new Date(expectedFullTime);
                                estimateTimeText.setText(sdf.format(date));
                            }
                            break;
                        case BatteryManager.BATTERY_PLUGGED_USB:
                        case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                            if (batteryLevel == 100 && PreferencesProvider.getLocalStatShared(OptimizeActivity.this).getBoolean("trickle_is_finish", false)) {
                                energyTipsText.setText(R.string.eneetydrtfygrgy_until);
                            } else {
                                energyTipsText.setText(R.string.fsdoijnbingrged_by);
                            }
                            // These assign chargeTimePerPercent and timeLeft, which are declared
                            // in the AC case. Java switch cases share one block scope, so those
                            // names are visible here.
                            chargeTimePerPercent = DeviceStateUtils.getChargingTimeForOnePercent(false);
                            timeLeft = chargeTimePerPercent * (100 - batteryLevel);
                            if (timeLeft == 0) {
                                if (!PreferencesProvider.getLocalStatShared(OptimizeActivity.this).getBoolean("trickle_is_finish", false)) {
                                    int time = PreferencesProvider.getLocalStatShared(context).getInt("trickle_TIME", 15);
                                    if (0 == time) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                                        Date date = new Date(System.currentTimeMillis() + 60 * 1000);
                                        estimateTimeText.setText(sdf.format(date));
                                        return;
                                    }
                                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                                    Date date = new Date(System.currentTimeMillis() + (time * 60 * 1000));
                                    estimateTimeText.setText(sdf.format(date));
                                } else {
                                    energyTipsText.setText(R.string.eneetydrtfygrgy_until);
                                    long dischargeTimePerPercent = DeviceStateUtils.getDisChargingTimeForOnePercent((KgApplication) getApplication());
                                    long timeLeft2 = dischargeTimePerPercent * batteryLevel;
                                    long fullTime = System.currentTimeMillis() + timeLeft2;
                                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                                    Date date = new Date(fullTime);

                                    Calendar now = Calendar.getInstance();
                                    Calendar calendar = Calendar.getInstance();
                                    now.setTimeInMillis(System.currentTimeMillis());
                                    calendar.setTimeInMillis(fullTime);
                                    int days = calendar.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
                                    if (days < 0) {
                                        days = calendar.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) + now.getActualMaximum(Calendar.DAY_OF_YEAR);
                                    }
                                    if (days > 1) {
                                        estimateTimeText.setText(OptimizeActivity.this.getString(R.string.tsdanzhiter, days));
                                    } else {
                                        if (days > 0) {
                                            estimateTimeText.setText(getString(R.string.tomzhugeorrow) + " " + sdf.format(date));
                                        } else {
                                            estimateTimeText.setText(sdf.format(date));
                                        }
                                    }
                                }

                            } else {
                                expectedFullTime = System.currentTimeMillis() + timeLeft;
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                                Date date = new Date(expectedFullTime);
                                estimateTimeText.setText(sdf.format(date));
                            }
                            break;
                    }
                }
            }
            else if ("update_countdown_action".equals(intent.getAction())) {
                // Same minutes rule as the trickle branch, with the count taken from
                // countdown_extra.
                int time = intent.getIntExtra("countdown_extra", 0);
                if (0 == time) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    Date date = new Date(System.currentTimeMillis() + 60 * 1000);
                    estimateTimeText.setText(sdf.format(date));
                    return;
                }
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                Date date = new Date(System.currentTimeMillis() + (time * 60 * 1000));
                estimateTimeText.setText(sdf.format(date));
            }

        }
    };

    /**
     * Polls every 50 ms on a worker thread until the accessibility service reports enabled or
     * permissionGranted is set. When it is enabled, this opens PowerBoostPermissionActivity, sets
     * permissionGranted and retries startBoost on the main thread 800 ms later. onResume also sets
     * permissionGranted after opensystemsting, so the loop ends once the user comes back.
     */
    public void checkBoostPermission() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!permissionGranted) {
                        if (KgAccessibilityService.isEnabled(getApplicationContext())) {
                            Intent activityIntent = new Intent(OptimizeActivity.this, PowerBoostPermissionActivity.class);
                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                            startActivity(activityIntent);
                            permissionGranted = true;
                            // startBoost touches views, so it is posted to mainHandler instead of
                            // running on this thread.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    boostRequested = true;
                                    boostDeclined = false;
                                    try {
                                        startBoost();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 800);
                            break;
                        }
                        SystemClock.sleep(50);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Runs the in-activity save after a permission dialog is cancelled. It hides the button and
     * both panels, records the stopped package names and starts startSaveAnimation. With an empty
     * selection nothing happens and the current screen stays.
     */
    public void doNormalSave() {
        List<ContentHolder<AppGroup>> saveData = getSaveData();
        // startSaveAnimation reads the first element, so it is only called with a non-empty list.
        if (saveData.size() > 0) {
            List<String> closedCache = new ArrayList<String>();
            if (saveData != null && saveData.get(0).getContent().count == 0) {
                AppGroup group = saveData.get(0).getContent();
                for (int y = 0; y < group.records.size(); y++) {
                    String pkgName = group.records.get(y).packageName;
                    if (!TextUtils.isEmpty(pkgName)) {
                        closedCache.add(pkgName);
                    }
                }
            }
            boostButton.setVisibility(View.GONE);
            scanView.setVisibility(View.GONE);
            optimizeView.setVisibility(View.GONE);
            if (closedCache.size() > 0) {
                saveCleanCache(closedCache);
            }
            startSaveAnimation(saveData);
        }
    }

    /**
     * Once the scan has ended, shows the interstitial requested in onCreate and finishes. For the
     * lowBatteryPage source, and for from_notification compared ignoring case, it opens
     * MainActivity with CLEAR_TOP before finishing.
     */
    @Override
    public void onBackPressed() {
        if (!resultReady) {
            // Leaving is blocked until onScanFinished sets resultReady. startSaveAnimation clears
            // it again while cleaning.
            Toast.makeText(OptimizeActivity.this, R.string.snf, Toast.LENGTH_SHORT).show();
        } else {
            System.out.println("from: " + fromSource);
            ResultInterstitialUtil.getInstance().showInterstitialAd();
            if ("lowBatteryPage".equals(fromSource) ||
                    "from_notification".equalsIgnoreCase(fromSource)) {
                Intent intent = new Intent(OptimizeActivity.this,
                        MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Requests the interstitial that onBackPressed shows, then reads the from source, which steers
     * the brightness choice, the back target and the result extras. It finds the step and panel
     * views and binds BatteryRemoteService; the connection callback starts everything else.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultInterstitialUtil.getInstance().requestAd();

        Intent intent = getIntent();
        // May be null. Every comparison puts the literal first, so a null source simply matches
        // nothing.
        fromSource = intent.getStringExtra("from");
        setContentView(R.layout.activity_optimize);

        backView = findViewById(R.id.ll_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        stepProgressView0 = findViewById(R.id.pb_0);
        stepProgressView0State = findViewById(R.id.sf_0);
        stepProgressView1 = findViewById(R.id.pb_1);
        stepStateView1 = findViewById(R.id.sf_1);
        stepProgressView2 = findViewById(R.id.pb_2);
        stepStateView2 = findViewById(R.id.sf_2);
        scanView = findViewById(R.id.sv_scan);
        optimizeView = findViewById(R.id.sv_optimize);
        batteryRootView = findViewById(R.id.LinearLayout_battery);

        applyTheme();
        bindViews();
        // BIND_AUTO_CREATE starts the service when needed, and onServiceConnected then starts the
        // scan.
        bindService(new Intent(this, BatteryRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        try {
            // unbindService throws when the connection is not bound; the exception is caught so
            // destruction continues.
            unbindService(serviceConnection);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(batteryReceiver);
    }


    /**
     * Cancelling the overlay prompt falls back to the in-activity save.
     */
    @Override
    public void onPopupWindowCancel() {
        doNormalSave();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering for the sticky ACTION_BATTERY_CHANGED delivers the latest battery intent at
        // once, so batteryReceiver refreshes the readings on each resume.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Returning from the accessibility guide opened by opensystemsting ends the polling
        // thread.
        if (permissionRequested) {
            permissionRequested = false;
            permissionGranted = true;
        }
        // Returning from the screen opened by openPopupWindow. If overlay is now allowed, boost is
        // retried after 400 ms when accessibility is on, or the accessibility guide opens next. If
        // overlay is still denied, nothing happens.
        if (waitingPermission) {
            waitingPermission = false;
            //检查是否授权
            if (BatteryUtils.canDrawOverlays(this)) {
                if (KgAccessibilityService.isEnabled(getApplicationContext())) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boostRequested = true;
                            boostDeclined = false;
                            try {
                                startBoost();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                } else {
                    opensystemsting();
                }
            }
        }
    }

    @Override
    public void onSystemSettingCancel() {
        // Cancelling the accessibility guide also falls back to the in-activity save.
        doNormalSave();
    }

    @Override
    public void openPopupWindow() {
        // Opens the app permission screen and sets waitingPermission so that onResume re-checks on
        // return.
        PermissionUtils.openAppPremissionActivity(this);
        waitingPermission = true;
    }

    @Override
    public void opensystemsting() {
        // Opens PowerBoostPermissionActivity, marks permissionRequested so the next onResume ends
        // polling, starts checkBoostPermission, and posts an EmptyRecord on the default EventBus.
        Intent systemSettingIntent = new Intent(this, PowerBoostPermissionActivity.class);
        startActivity(systemSettingIntent);
        permissionRequested = true;
        permissionGranted = false;
        checkBoostPermission();
        EmptyRecord empty = new EmptyRecord();
        EventBus.getDefault().post(empty);
    }
}
