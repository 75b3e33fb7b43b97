/*
 * Runs one battery-saving pass: it binds to a remote battery service, collects running third-party
 * packages and a few phone settings on a worker thread, flies app icons into a rotating center
 * image, kills the collected packages one after another while adding up an estimated saved time,
 * then shows that result. Handler messages drive the sequence: 2 adds the settings groups and
 * posts 1; 1 picks the kill list and starts cleaning and the icon animation; 10 animates one icon;
 * 11 marks the scan finished; 13 ends the rotation. In parallel, an ad slot is filled by walking a
 * priority list of ad sources, where each failure advances adIndex to the next source, and an
 * interstitial may be preloaded for the back button. Packages killed in the last 15 minutes are
 * cached in preferences so the next pass skips them. The worker thread, the handler and the ad
 * callbacks share state through fields such as processList, batteryGroups, scanFinished,
 * canGoBack, savedTime and the ad index and flag fields.
 */
package com.privira.battery.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.privira.rate.RatePreferences;
import com.privira.battery.IBatteryService;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.cache.config.AppUsageRecord;
import com.privira.battery.cache.config.SaverResultRecord;
import com.privira.battery.cache.config.WhiteListItem;
import com.privira.battery.event.TimeValue;
import com.privira.battery.junk.ContentHolder;
import com.privira.battery.junk.JunkItemGroup;
import com.privira.battery.model.AppGroup;
import com.privira.battery.model.AppStat;
import com.privira.battery.model.CountInfo;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.IgnoreListUtils;
import com.privira.battery.util.AdRequestFactory;
import com.privira.battery.util.NativeAdBinder;
import com.privira.battery.util.PermissionUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.PriorityListManager;
import com.privira.battery.util.config.KeyValue;
import com.privira.battery.util.config.ServerConfigHelper;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the handler field sends every message to handleMessage on the
 * thread that built the activity, which is where views get added and animators started.
 */
public class AutoSavingActivity extends BaseActivity implements Handler.Callback
{

    /**
     * The kill queue. Case 1 replaces it with the records list from the scan, killNextProcess
     * removes entries from its head, and animateIcons works on a copy so that draining the queue
     * does not disturb the icons.
     */
    List<AppStat> processList = new ArrayList<>();
    private List<String> priorityAdList;
    /**
     * Built in handleMessage case 1. An entry whose AppGroup count is 0 holds the scanned process
     * records; cleanAfterScan reads entry 0 for the rating counter.
     */
    List<ContentHolder<AppGroup>> groupList = null; //待清理的信息
    private String bannerAdId;
    private String nativeAdId;
    private List<String> bannerIds;
    private List<String> nativeIds;
    private LinearLayout resultLayout;
    private TextView resultDescText;

    /**
     * Filled on the scan thread and then extended on the main thread in case 2. That is only
     * ordered because the scan thread sends message 2 after it finishes writing.
     */
    private List<JunkItemGroup> batteryGroups = null;
    private View closeLayout = null;
    /**
     * Stays false until showResult runs. Until then both the back arrow and the system back key
     * show a toast instead of leaving.
     */
    private boolean canGoBack = false;
    private RelativeLayout rotationBgLayout;
    private ImageView rotationImage; //中心图标
    private RelativeLayout rootLayout; //中心图标的范围
    private Handler handler = new Handler(this);
    /**
     * Set by message 11. The rotation animator checks it on each repeat to decide when to switch
     * to the result.
     */
    private boolean scanFinished;
    /**
     * Null until onServiceConnected runs. collectRunningProcesses polls this field, and
     * killNextProcess and showResult call through it.
     */
    private IBatteryService remoteService = null; //电量优化
    private View settingLayout; //控制layout
    private TextView settingText; //控制
    /**
     * Guards unbindService in onDestroy, so the activity only unbinds after a connection was made
     * and not yet lost.
     */
    private boolean serviceBound;
    /**
     * Set when a banner is opened. onResume then finishes and exits, and onBackPressed skips the
     * interstitial.
     */
    private boolean adOpened = false; //广告部分

    /**
     * Connection callbacks arrive on the main thread, so the scan worker can wait for
     * remoteService without blocking them.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteService = null;
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            serviceBound = true;
        }
    };
    /**
     * Holds the Facebook NativeAd object itself, not a view. FbNativeAdListener reads it back when
     * the ad loads.
     */
    private NativeAd fbAdView; //fb广告显示的view
    private RelativeLayout fbAdInflatedView;
    private RelativeLayout adContainer;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private List<KeyValue> interstitialList;
    private NativeAdLayout fbNativeAdContainer;
    //显示的坐标
    private int targetX = 300;
    private int targetY = 400;
    /**
     * Replaced with 100dp in startRotationAnimation, and used as the radius of the circle on which
     * the icons start.
     */
    private int radius = 200;
    private int randomX = 300;
    private int randomY = 400;
    private int iconSize = 80;
    /**
     * Receives the label of each animated app, one per line.
     */
    StringBuffer logBuffer = new StringBuffer();
    /**
     * voltage and savedPercent are refreshed by batteryReceiver and passed to
     * DeviceStateUtils.getUsableTime for each killed package.
     */
    double voltage = 0.0;
    int savedPercent = 0;
    private int batteryLevel = 0;
    private long savedTime = 0;

    /**
     * Scales the current level into savedPercent inside batteryReceiver.
     */
    private double batteryCapacity = 0.0;

    //本地缓存设置
    private List<String> parsePackageNames(JSONArray cached) {
        List<String> dropStr = new ArrayList<String>();
        try {
            for (int i = 0; i < cached.length(); i++) {
                JSONObject obj = cached.getJSONObject(i);
                String packageNames = obj.getString("key_package");
                String[] names = packageNames.split(",");
                for (int j = 0; j < names.length; j++) {
                    String name = names[j];
                    dropStr.add(name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dropStr;
    }

    //电池状态广播
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        /**
         * Receive a broadcast Intent and do the work.
         *
         * @param context Your application's context.
         * @param intent  The Intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int voltageRaw = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

                // 电压按数值大小换算为伏特
                if (voltageRaw < 1000) {
                    if (voltageRaw >= 10) {
                        voltage = (voltageRaw / 100.0);
                    } else {
                        voltage = (voltageRaw / 1.0);
                    }
                } else {
                    voltage = (voltageRaw / 1000.0);
                }

                // Uses the batteryLevel left by the previous broadcast, because the level is only
                // updated further down, so on the first broadcast this is 0. The second line
                // rounds down to a multiple of ten: capacity 2500 at level 57 gives 1425, which
                // becomes 1420.
                savedPercent = (int) (batteryCapacity * batteryLevel / 100);
                savedPercent = (int) ((savedPercent / 10) * 10);

                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                // Converts the raw level into a percentage of the scale, so level 50 on scale 200
                // gives 25.
                batteryLevel = (int) (level * 100 / scale);

            }
        }
    };

    //缓存所有的 关键字（包名） 日期 缓存 指定分钟内的包名
    private JSONArray filterCacheByAge(int minutes, Context context) {
        int maxTime = minutes * 60 * 1000;
        JSONArray dropStr = new JSONArray();
        try {
            JSONArray cached = readCache(context);
            for (int i = 0; i < cached.length(); i++) {
                JSONObject obj = cached.getJSONObject(i);
                long time = obj.getLong("key_time");
                long before = System.currentTimeMillis() - time;
                if (before < maxTime && before >= 0) {
                    dropStr.put(obj);
                }
            }
            PreferencesProvider.getLocalStatShared(context).edit().putString("save_battery_cache", dropStr.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dropStr;
    }

    //读取
    private JSONArray readCache(Context context) {
        JSONArray cached = null;
        try {
            String str = PreferencesProvider.getLocalStatShared(context).getString("save_battery_cache", "");
            cached = new JSONArray(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cached == null) {
            cached = new JSONArray();
        }

        return cached;
    }

    //初始化view
    private void initViews() {

        // D加载AdMob
        adContainer = findViewById(R.id.layout_admob);//初始化admob
        //主部分view
        rootLayout = findViewById(R.id.root_rl);         //中心（种子）布局
        rotationImage = findViewById(R.id.rotation_inner_iv);
        rotationBgLayout = findViewById(R.id.rotation_bg_rl);

        //完成后的布局
        resultLayout = findViewById(R.id.result_ll);
        resultDescText = findViewById(R.id.quick_saving_result_desc_tv);//显示结果

        //View 控制相关
        closeLayout = (View) findViewById(R.id.close_layout);
        if (closeLayout != null)
            closeLayout.setVisibility(View.GONE); //隐藏

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingLayout.setVisibility(settingLayout.getVisibility()==View.GONE? View.VISIBLE:View.GONE);
            }
        });

        //返回
        View imgBack = findViewById(R.id.imgReturn);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: leave only after the result is shown, otherwise tell
                // the user to wait.
                if (canGoBack) {
                    onBackPressed();
                } else {
                    Toast.makeText(AutoSavingActivity.this, R.string.auto_saving_not_back, Toast.LENGTH_SHORT).show();
                }
            }
        });

        //设置部分view
        settingLayout = findViewById(R.id.setting_layout);
        settingText = findViewById(R.id.setting_text);
        settingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Once finishing, opening the settings screen is skipped. Otherwise it starts the
                // settings screen and collapses the panel.
                if (isFinishing())
                    return;

                Intent intent = new Intent(AutoSavingActivity.this, AutoSaverSettingActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                settingLayout.setVisibility(View.GONE);

            }
        });

    }

    //依据 不同情况 滞空 顺序 加载广告
    private void loadAdAt(int index) {
        try {
            if (index >= priorityAdList.size()) {
                return;
            }

            // Fallback source used if the entry cannot be read.
            String priority = "admob_banner";
            try {
                priority = priorityAdList.get(index);
            } catch (Exception e) {

            }

            if ("CONCURRENT_FIRST_FLOOR".equalsIgnoreCase(priority)) {
                loadConcurrentAds();
            } else if ("admob".equalsIgnoreCase(priority)) {
                buildNativeIds();
                loadNativeAd();
            } else if ("facebook".equalsIgnoreCase(priority)) {
                loadFacebookAd();
            } else {
                if ("admob_banner".equalsIgnoreCase(priority)) {
                    buildBannerIds();
                } else if ("none".equals(priority)) {
                    return;
                } else {
                    buildBannerIds();
                }

                loadBannerAdAt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //缓存包名记录
    private void saveCacheEntry(Context context, long time, List<String> packageNames) {
        JSONArray dropStr = readCache(context);
        try {
            JSONObject obj = new JSONObject();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < packageNames.size(); i++) {
                String packageName = packageNames.get(i);
                buf.append(packageName);
                if (i != packageNames.size() - 1) {
                    buf.append(",");
                }
            }
            obj.put("key_time", time);
            obj.put("key_package", buf.toString());
            dropStr.put(obj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PreferencesProvider.getLocalStatShared(context).edit().putString("save_battery_cache", dropStr.toString()).commit();
        }
    }

    /**
     * Inflates the AdMob native layout, fills it through NativeAdBinder, replaces whatever
     * adContainer held, and hides the Facebook container so only one ad shows.
     */
    private void showNativeAd(UnifiedNativeAd unifiedNativeAd) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.admob_swipe_native_ad, null);
        NativeAdBinder.populateUnifiedNativeAdView(unifiedNativeAd,
                adView);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);

        if (fbNativeAdContainer != null)
            fbNativeAdContainer.setVisibility(View.GONE);
    }

    /**
     * The reflective force stop has its own try, so when it fails the process kills still run.
     */
    private void killPackage(String pkg) {

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // The first block calls restartPackage and then the reflective forceStopPackage. An
            // exception in either skips the rest of this block only.
            am.restartPackage(pkg);

            Method method = am.getClass().getDeclaredMethod("forceStopPackage",
                    String.class);
            method.setAccessible(true);
            method.invoke(am, pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sends a kill signal to every running process with this exact name, then asks for the
        // package's background processes to be killed.
        try {
            amKillProcess(pkg);

            am.killBackgroundProcesses(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the given packages in the cache with the current time, so scans in the next 15
     * minutes skip them.
     */
    private void saveKilledPackages(List<String> packageNames) {
        saveCacheEntry(this, System.currentTimeMillis(), packageNames);
    }

    //加载电池列表
    private void loadBatteryGroups() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Replaced on the worker thread. The handler only reads it after message 2, which
                // is sent at the end of this run.
                batteryGroups = new ArrayList<>();

                List<AppStat> processes = collectRunningProcesses();

                if (processes != null && processes.size() > 0) {
                    JunkItemGroup group = new JunkItemGroup();
                    CountInfo countInfo = new CountInfo();
                    // Count 0 on both CountInfo and AppGroup marks the process group.
                    // handleMessage tells it apart from the settings group, which uses count 1.
                    countInfo.count = 0;
                    group.setContent(countInfo);
                    AppGroup appGroup = new AppGroup();
                    appGroup.count = 0;
                    appGroup.records = processes;
                    ContentHolder<AppGroup> appGroupHolder = new ContentHolder<AppGroup>();
                    appGroupHolder.setContent(appGroup);
                    group.add(appGroupHolder);

                    batteryGroups.add(group);
                }

                handler.sendEmptyMessage(2);

            }
        }).start();

        startRotationAnimation();

    }

    /**
     * Counts a clean toward the rating prompt while it has been shown fewer than 3 times. After
     * 200 ms it stores today's flag and, if there are packages, caches their names, starts the
     * kill chain and records the time of this save.
     */
    private void cleanAfterScan() {

        List<AppStat> groups = null;

        ContentHolder<AppGroup> item = groupList.get(0);
        // Only an AppGroup with count 0 holds process records. Settings entries use other counts.
        if (item.getContent().count == 0) {
            groups = item.getContent().records;
        }

        if (groups != null && groups.size() > 0 && RatePreferences.getShowTimesByVersion(this) < 3) {  //没有显示过评分对话框
            int cleanTimes = RatePreferences.getCleanTimes(this);
            RatePreferences.setCleanTimes(this, cleanTimes + 1);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (processList.size() > 0) {
                    // Names are copied before killNextProcess starts draining processList, so the
                    // cache gets the full set.
                    List<String> killed = new ArrayList<>();
                    for (AppStat item : processList) {
                        killed.add(item.packageName);
                    }
                    saveDailyFlag();
                    saveKilledPackages(killed);
                    killNextProcess();

                    PreferencesProvider.getLocalStatShared(AutoSavingActivity.this).edit().putLong("last_save_battery_time", System.currentTimeMillis()).commit();
                } else {
                    saveDailyFlag();
                }
            }
        }, 200);
    }


    //旋转动画
    private void startRotationAnimation() {

        int screenWidth = PermissionUtils.getScreenMetrics(this).widthPixels;

        radius = BatteryUtils.dpToPx(this, 100);

        //中心视图
        //原始坐标
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                rotationBgLayout.getLayoutParams();
        rotationBgLayout.setVisibility(View.VISIBLE);

        // Vertical center of the background minus half an icon. For example topMargin 100, width
        // 400 and iconSize 80 give 260; on a 1080-pixel-wide screen targetX is 540 - 40 = 500.
        targetY = layoutParams.topMargin + layoutParams.width / 2 - iconSize / 2;
        targetX = screenWidth / 2 - iconSize / 2;

        //添加动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(rotationImage, "rotation",
                0f, 360f * 2);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                if (scanFinished) {
                    animateResultOut();
                    Message msg = new Message();
                    msg.obj = animation;
                    msg.what = 13;
                    handler.sendMessageDelayed(msg, 1000);
                }
            }
        });
        animator.setDuration(3000);
        animator.setRepeatCount(20);
        animator.setRepeatMode(-1);
        animator.start();
    }

    /**
     * Called on a worker thread. For each queued app it picks a random start point on a circle
     * around the target: x is uniform across the diameter and y = targetY ± sqrt(r² - dx²). The
     * icon view goes to the handler as message 10 with its start point, and the loop sleeps 400 ms
     * between icons so they arrive one after another. Message 11 follows 1000 ms after the last
     * icon, or 2000 ms later when there is nothing to show.
     */
    private void animateIcons() {
        if (processList == null || processList.size() < 1) {
            handler.sendEmptyMessageDelayed(11, 2000);
            return;
        }

        List<AppStat> targets = new ArrayList<AppStat>(processList);

        for (int i = 0; i < targets.size(); i++) {
            AppStat item = targets.get(i);
            int randomWidth = (int) (Math.random() * radius * 2);
            randomX = targetX - radius + randomWidth;

            // Example: radius 200, targetX 500 and randomWidth 320 give randomX 620, dx 120, and a
            // height of sqrt(40000 - 14400) = 160, above or below by a coin flip.
            int randomHeight = (int) Math.sqrt(((radius * radius - (randomX - targetX)
                    * (randomX - targetX))));

            int randombit = (int) (Math.random() * 2);
            if (randombit >= 1) {
                randomHeight = -randomHeight;
            }

            randomY = targetY + randomHeight;

            logBuffer.append(item.name).append("\n");

            if (item.icon == null) {
                item.icon = BatteryUtils.getPackageIcon(this, item.packageName);
            }

            // The margins place the icon's top-left corner at the random point, and the size is
            // then set to 40dp. Case 10 later moves the icon toward the target by the difference
            // from that point.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            layoutParams.topMargin = randomY;
            layoutParams.leftMargin = randomX;
            layoutParams.width = BatteryUtils.dpToPx(this, 40);//40dp
            layoutParams.height = BatteryUtils.dpToPx(this, 40);//40dp

            ImageView imageView = new ImageView(this);
            imageView.setImageDrawable(item.icon);
            imageView.setLayoutParams(layoutParams);

            Message msg = new Message();
            msg.obj = imageView;
            msg.what = 10;
            msg.arg1 = randomX;
            msg.arg2 = randomY;

            handler.sendMessageDelayed(msg, 400);

            if (i == targets.size() - 1) {
                handler.sendEmptyMessageDelayed(11, 1000);
            }

            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the head of the queue and estimates its share of energy use. That share is the app's
     * energy over the total minus this app's own energy when the service has a record for this app
     * (0 if the total is not positive), the app's energy over the total when it has none, and 0 if
     * the app or the total is missing. The share times the usable time becomes the credit added to
     * savedTime. Any exception, including an unbound service, ends the chain silently and leaves
     * the remaining entries unkilled.
     */
    private void killNextProcess() {

        try {
            AppStat item = processList.remove(0);

            AppUsageRecord bean = remoteService.findBatteryBeanByPkgName(item.packageName); //当前一个耗电在后台的APP

            AppUsageRecord myBean = remoteService.findBatteryBeanByPkgName(getPackageName());

            AppUsageRecord totalBean = remoteService.findBatteryBeanByUid(-1);

            float percent;

            if (totalBean == null || bean == null) {
                percent = 0;
            } else {
                if (myBean == null) {
                    percent = bean.currentEnergy / (float) totalBean.currentEnergy;
                } else {
                    if (totalBean.currentEnergy > 0) {
                        percent = bean.currentEnergy / (float) (totalBean.currentEnergy - myBean.currentEnergy);
                    } else {
                        percent = 0;
                    }
                }
            }

            float time = (float) DeviceStateUtils.getUsableTime(this, batteryLevel, savedPercent, voltage);
            time = percent * time;

            // The credit is clamped: above 100000 it adds 100000, below 20000 it adds 20000, and
            // otherwise it adds a third. For example, share 0.1 of 900000 gives 90000, which adds
            // 30000. showResult treats the total as milliseconds.
            if (time > 100000) {
                savedTime = savedTime + 100000;
            } else if (time < 20000) {
                savedTime = savedTime + 20000;
            } else {
                savedTime = (long) (savedTime + time / 3);
            }

            killPackage(item.packageName);

            // Each further kill is posted 200 ms later on the main thread instead of looping, so
            // the UI stays responsive between kills.
            if (processList.size() > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        killNextProcess();
                    }
                }, 200);
            }

        } catch (Exception e) {
        }

    }

    /**
     * Stores today's date as yyyy-MM-dd. The English locale keeps the digits ASCII whatever the
     * device language.
     */
    private void saveDailyFlag() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.ENGLISH);
        String formattedDate = dateFormat.format(System.currentTimeMillis());

        PreferencesProvider.getLocalStatShared(this).edit()
                .putString("is_daily_save_battery", formattedDate)
                .commit();
    }

    /**
     * Reads the cache as it stands; collectRunningProcesses prunes it to 15 minutes just before
     * calling this.
     */
    private List<String> getCachedPackages() {
        JSONArray cached = readCache(this);

        List<String> cachedPkgs = parsePackageNames(cached);

        return cachedPkgs;
    }

    /**
     * After 400 ms, shrinks the rotating area to nothing over 500 ms. When that ends, it hides the
     * area, brings this activity to the front, and shows the result. Exceptions there are
     * swallowed.
     */
    private void animateResultOut() {

        rotationBgLayout.animate()
                .scaleX(0f).scaleY(0f)
                .setDuration(500)
                .setStartDelay(400)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            rotationBgLayout.setVisibility(View.GONE);
                            Intent intent = new Intent(AutoSavingActivity.this, AutoSavingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                            showResult();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();

    }

    /**
     * Builds the kill list from running processes and running services. It leaves out whitelisted,
     * recently cached, system, own, input-method and must-ignore packages, and a service package
     * already taken from the process pass. It blocks until remoteService is set, and because that
     * happens in a main-thread callback it must only run on a worker thread.
     */
    private List<AppStat> collectRunningProcesses() {

        filterCacheByAge(15, this);

        List<String> cachedPkgs = getCachedPackages();

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = getPackageManager();

        List<AppStat> processes = new ArrayList<AppStat>();

        // 正在运行的进程列表等；
        List<RunningAppProcessInfo> ps = am.getRunningAppProcesses();

        // 正在后台运行的进程的包名
        Set<String> backgroundPkgs = new HashSet<>();


        List<String> whites = new ArrayList<String>();
        try {
            // Polls every 100 ms with no time limit. The loop only ends once onServiceConnected
            // has run.
            while (remoteService == null) {
                SystemClock.sleep(100);
            }

            List<WhiteListItem> whiteListItems = remoteService.findAllWhiteList();
            for (WhiteListItem item : whiteListItems) {
                whites.add(item.getPackageinfo());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (ps != null) {
            for (int i = 0; i < ps.size(); i++) {
                int myPid = ps.get(i).pid;
                String procName = ps.get(i).processName;
                try {
                    if (whites != null && whites.size() > 0) {
                        if (whites.contains(procName)) { //包含在白名单中
                            continue;
                        }
                    }

                    if (cachedPkgs != null && cachedPkgs.contains(procName)) {
                        continue; //包含在缓存中
                    }

                    // Process names that are not package names, such as secondary processes, make
                    // this throw, and the catch below skips them.
                    PackageInfo pinfo = pm.getPackageInfo(procName,
                            PackageManager.GET_SIGNATURES);
                    if (BatteryUtils.isThisASystemPackage(pm, pinfo)) { //这是一个系统包
                        continue;
                    }

                    ApplicationInfo pInfo = pm.getApplicationInfo(procName, 0);

                    if (procName.equals(getPackageName())
                            || BatteryUtils.isInputMethodApp(this, ps.get(i).processName)
                            || IgnoreListUtils.getMustIgnoreSysPkg().contains(ps.get(i).processName)) {
                        continue;
                    }

                    AppStat stat = new AppStat();
                    stat.packageName = procName;
                    stat.name = pInfo.loadLabel(pm).toString();
                    stat.pid = myPid;

                    backgroundPkgs.add(stat.packageName);
                    processes.add(stat);
                } catch (Exception e) {
                }
            }
        }

        // Adds packages that only show up through running services. The same filters apply, plus
        // the check against packages already taken.
        List<RunningServiceInfo> apps = am
                .getRunningServices(Integer.MAX_VALUE);
        for (RunningServiceInfo info : apps) {
            int myPid = info.pid;
            String pkgName = info.service.getPackageName();

            if (whites != null && whites.size() > 0) {
                if (whites.contains(pkgName)) //包含在白名单中
                    continue;
            }

            if (cachedPkgs != null && cachedPkgs.contains(pkgName)) { //有缓存
                continue;
            }

            try {
                PackageInfo pinfo = pm.getPackageInfo(pkgName,
                        PackageManager.GET_SIGNATURES);
                if (BatteryUtils.isThisASystemPackage(pm, pinfo)) { //这是一个系统包
                    continue;
                }

                if (pkgName.equals(getPackageName())
                        || BatteryUtils.isInputMethodApp(this, pkgName)
                        || IgnoreListUtils.getMustIgnoreSysPkg()
                        .contains(pkgName)) {
                    continue;
                }

                // Skips packages already added from the process pass, so each package appears
                // once.
                if (backgroundPkgs.contains(pkgName)) { //正在后台运行的
                    continue;
                }

                ApplicationInfo pInfo = pm.getApplicationInfo(pkgName, 0);

                AppStat stat = new AppStat();
                stat.name = pInfo.loadLabel(pm).toString();
                stat.packageName = pkgName;
                stat.pid = myPid;

                backgroundPkgs.add(stat.packageName);
                processes.add(stat);
            } catch (Exception e) {
            }
        }

        return processes;
    }

    //显示结果
    private void showResult() {

        if (savedTime > 0) {
            resultDescText.setText(R.string.tsrac);
            findViewById(R.id.linear_time).setVisibility(View.VISIBLE);

            long totalSavedTime = savedTime / 1000;
            long allTotalTime = getTotalTime() + totalSavedTime;
            saveTotalTime(allTotalTime);

            long h = totalSavedTime / 3600;
            // Minutes round up when there are leftover seconds: 3725 s gives h = 1 and a remainder
            // of 125, and 125 % 60 = 5, so m = 2 + 1 = 3.
            long m = (totalSavedTime % 3600) % 60 != 0 ? ((totalSavedTime % 3600) / 60 + 1) : ((totalSavedTime % 3600) / 60);

            TextView text_hour = (TextView) findViewById(R.id.text_hour);
            TextView text_minute = (TextView) findViewById(R.id.text_minute);

            text_hour.setText((h < 10 ? "0" : "") + h);
            text_minute.setText((m < 10 ? "0" : "") + m);

        } else {
            resultDescText.setText(R.string.oract);
            findViewById(R.id.linear_time).setVisibility(View.GONE);
        }

        if (remoteService != null && savedTime > 0) {
            try {
                SaverResultRecord bean = new SaverResultRecord();
                bean.timeMillis = System.currentTimeMillis() / 1000;
                // getTotalTime already includes this run, because saveTotalTime was called above.
                bean.totalSaveTime = getTotalTime();
                bean.currentSaveTime = savedTime / 1000;
                bean.sendStatus = 0;
                bean.date = BatteryUtils.getDateStringForToday2();
                remoteService.saveBatterySaverResult(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (resultLayout == null)
            resultLayout = (LinearLayout) findViewById(R.id.result_ll);

        resultLayout.setVisibility(View.VISIBLE);

        // The animated value from 0 to 1 is applied by the update listener below as scale and
        // alpha together.
        ObjectAnimator animator = ObjectAnimator.ofFloat(resultLayout, "zhy", 0.0f, 1.0f);
        animator.setDuration(500);
        animator.start();
        if (closeLayout!=null)
            closeLayout.setVisibility(View.VISIBLE); //显示关闭按钮
        // From here on, back leaves the screen.
        canGoBack = true;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) (animation.getAnimatedValue())).floatValue();
                resultLayout.setScaleX(value);
                resultLayout.setScaleY(value);
                resultLayout.setAlpha(value);
            }
        });
    }


    //执行出图的逻辑
    private void initAds() {
        initAd();
        initFacebookContainer();
    }

    /**
     * Walks nativeIds from nativeIndex, mapping each floor name to a random unit id, and moves to
     * the next floor when the id is empty. Past the last floor it hands over to the next priority
     * source. A load failure in loadNativeAdWithId increments nativeIndex and calls back here.
     */
    private void loadNativeAd() {
        try {
            if (nativeIndex >= nativeIds.size()) {
                adIndex++;
                loadAdAt(adIndex);
                return;
            }

            String id = nativeIds.get(nativeIndex); //依次调用广告
            if ("NATIVE_FIRST_FLOOR".equalsIgnoreCase(id)) {
                nativeAdId = BatteryUtils
                        .getAdmobNativeRandomAdId("NATIVE_FIRST_FLOOR");
            } else if ("NATIVE_SECOND_FLOOR".equalsIgnoreCase(id)) {
                nativeAdId = BatteryUtils.getAdmobNativeRandomAdId("NATIVE_SECOND_FLOOR");
            } else if ("NATIVE_THIRD_FLOOR".equalsIgnoreCase(id)) {
                nativeAdId = BatteryUtils
                        .getAdmobNativeRandomAdId("NATIVE_THIRD_FLOOR");
            }


            if (!TextUtils.isEmpty(nativeAdId)) {
                loadNativeAdWithId();
            } else {
                nativeIndex++;
                loadNativeAd();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The banner half of the concurrent step uses the first-floor id and ConcurrentBannerListener,
     * which coordinates with the native request through shared flags.
     */
    private void loadBannerAd() {
        if (adView != null) {
            adView.destroy();
        }

        adView = new AdView(getApplicationContext()); //admob横幅
        adView.setAdSize(AdSize.O00000oO);
        String banner_id = BatteryUtils.getAdmobBannerRandomAdId("BANNER_FIRST_FLOOR");
        adView.setAdUnitId(banner_id);
        adView.setAdListener(new ConcurrentBannerListener());

        AdRequest adRequest = AdRequestFactory.getAdRequestBuilder().build();
        adView.loadAd(adRequest);

    }

    /**
     * Sends a banner and a native request at once. The first to load wins: each success handler
     * returns early if the other already set its loaded flag. Only the second failure advances to
     * the next source.
     */
    private void loadConcurrentAds() {
        loadBannerAd();
        loadNativeAdWithListener();
    }

    /**
     * On load it sets unifiedAdLoaded and shows the ad unless the concurrent banner already
     * loaded. Its failure sets bannerFailed and advances only if admobNativeFailed, which the
     * banner's failure sets, is already true.
     */
    private void loadNativeAdWithListener() {
        String id = BatteryUtils
                .getAdmobNativeRandomAdId("NATIVE_FIRST_FLOOR");
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(),
                id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                try {
                    if (nativeAd == null || admobNativeLoaded) {
                        return;
                    }
                    unifiedAdLoaded = true;
                    showNativeAd(nativeAd);
                } catch (Exception e) {

                }
            }
        });

        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                bannerFailed = true;
                if (admobNativeFailed) {
                    adIndex++;
                    loadAdAt(adIndex);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });
        AdLoader adLoader = builder.build();
        adLoader.loadAd(AdRequestFactory.getAdRequestBuilder().build());

    }

    /**
     * When concurrent requests are on, NATIVE_FIRST_FLOOR is left out because the concurrent step
     * already asks for it.
     */
    private void buildNativeIds() {

        nativeIds = new ArrayList<String>();

        if (!ServerConfigHelper.isConcurrentRequestOutAd()) {//并发
            nativeIds.add("NATIVE_FIRST_FLOOR");
        }

        nativeIds.add("NATIVE_SECOND_FLOOR");
        nativeIds.add("NATIVE_THIRD_FLOOR");
    }

    /**
     * Same rule for banners: the first floor is included only when concurrent requests are off.
     */
    private void buildBannerIds() {

        bannerIds = new ArrayList<String>();

        if (!ServerConfigHelper.isConcurrentRequestOutAd()) {
            bannerIds.add("BANNER_FIRST_FLOOR");
        }

        bannerIds.add("BANNER_SECOND_FLOOR");
        bannerIds.add("BANNER_THIRD_FLOOR");
    }

    /**
     * adIndex walks priorityAdList, and bannerIndex walks bannerIds.
     */
    private int adIndex = 0;
    private int bannerIndex = 0;

    //加载本地广告
    private void loadNativeAdWithId() {
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), nativeAdId);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                if (ad == null)
                    return;
                try {
                    showNativeAd(ad);
                } catch (Exception e) {

                }
            }

        });
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                nativeIndex++;
                loadNativeAd();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });
        AdLoader adLoader = builder.build();
        adLoader.loadAd(AdRequestFactory.getAdRequestBuilder().build());

    }

    /**
     * Walks bannerIds from bannerIndex and maps each floor to a random unit id; the third floor
     * uses the AUTO_SAVE key. A non-empty id builds a fresh AdView and loads it, whose failure
     * listener increments bannerIndex and returns here. Past the end it moves to the next priority
     * source.
     */
    private void loadBannerAdAt() {
        try {
            if (bannerIndex >= bannerIds.size()) {
                adIndex++;
                loadAdAt(adIndex);
                return;
            }

            String id = bannerIds.get(bannerIndex);

            if ("BANNER_FIRST_FLOOR".equalsIgnoreCase(id)) {
                bannerAdId = BatteryUtils
                        .getAdmobBannerRandomAdId("BANNER_FIRST_FLOOR");
            } else if ("BANNER_SECOND_FLOOR".equalsIgnoreCase(id)) {
                bannerAdId = BatteryUtils.getAdmobBannerRandomAdId("BANNER_SECOND_FLOOR");
            } else if ("BANNER_THIRD_FLOOR".equalsIgnoreCase(id)) {
                bannerAdId = BatteryUtils.getAdmobBannerRandomAdId("AUTO_SAVE");
            }

            if (!TextUtils.isEmpty(bannerAdId)) {
                initAdmobBanner();
                reloadBanner();
            } else {
                bannerIndex++;
                loadBannerAdAt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flags shared by the two concurrent listeners. Each load or failure sets one, and the other
     * side checks it to decide whether to show or advance.
     */
    private boolean admobNativeLoaded = false;
    private boolean admobNativeFailed = false;
    private boolean bannerFailed = false;
    private boolean unifiedAdLoaded = false;
    private int nativeIndex = 0;

    /**
     * Position in interstitialList. The failure listener increments it to try the next id.
     */
    private int interstitialIndex = 0;

    /**
     * interstitialLoaded gates showing on back, and interstitialShown makes onResume exit once the
     * interstitial has been seen.
     */
    private boolean interstitialPending = false;
    private boolean interstitialLoaded = false;
    private boolean interstitialShown = false;

    //Facebook 的加载部分
    private void initFacebookContainer() {
        fbNativeAdContainer = (NativeAdLayout) findViewById(R.id.nativeAdContainer);
        fbNativeAdContainer.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        fbAdInflatedView = (RelativeLayout) inflater.inflate(R.layout.facebook_autosaving_ads, fbNativeAdContainer, false);
    }

    /**
     * Destroys any previous AdView before replacing it, so each banner floor starts from a new
     * view built with the application object.
     */
    private void initAdmobBanner() {
        if (adView != null) {
            adView.destroy();
        }

        KgApplication app = (KgApplication) getApplication();
        adView = new AdView(app);
        adView.setAdSize(AdSize.O00000oO);
        adView.setAdUnitId(bannerAdId);
        adView.setAdListener(new BannerAdListener());

    }

    /**
     * Takes the placement id from server config under AUTO_SAVE, with the given fallback, and
     * preloads all media. FbNativeAdListener handles the outcome.
     */
    private void loadFacebookAd() {

        String id = ServerConfigHelper.getFbAdId("AUTO_SAVE", "YOUR_FB_PLACEMENT_ID");
        fbAdView = new NativeAd(this, id);

        FbNativeAdListener listener = new FbNativeAdListener();
        fbAdView.setAdListener(listener);

        fbAdView.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Skipped when no AdView was built.
     */
    private void reloadBanner() {

        if (adView != null) {
            AdRequest.Builder mrequest = AdRequestFactory.getAdRequestBuilder();
            adView.loadAd(mrequest.build());
        }
    }

    /**
     * Turns each configured interstitial id into an "admob" entry, in order, for loadInterstitial
     * to try.
     */
    private void buildInterstitialList() {
        interstitialList = new ArrayList<KeyValue>();
        List<String> interstitialIds = BatteryUtils.getOutInterstitialIds();
        for (int i = 0; i < interstitialIds.size(); i++) {
            interstitialList.add(new KeyValue("admob", interstitialIds.get(i)));
        }
    }

    /**
     * Clears both flags, then requests the entry at interstitialIndex. Past the end, or on a
     * "none" entry, it stops without loading. Exceptions are swallowed.
     */
    private void loadInterstitial() {
        try {
            interstitialPending = false;
            interstitialLoaded = false;
            if (interstitialIndex >= interstitialList.size()) {
                return;
            }

            KeyValue key = interstitialList.get(interstitialIndex);

            if ("admob".equalsIgnoreCase(key.key)) {
                interstitialAd = new InterstitialAd(getApplicationContext());
                interstitialAd.setAdUnitId(key.value);
                interstitialAd.setAdListener(interstitialListener);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                interstitialAd.loadAd(adRequest);
            } else if ("none".equalsIgnoreCase(key.key)) {
                return;
            }

        } catch (Exception e) {

        }
    }

    /**
     * A load marks the interstitial ready for onBackPressed. A failure tries the next id unless
     * the activity is finishing.
     */
    com.google.android.gms.ads.AdListener interstitialListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            interstitialLoaded = true;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (isFinishing())
                return;
            interstitialIndex++;
            loadInterstitial();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();

        }
    };

    /**
     * Signals every running process whose name matches exactly; the check is on name, not package,
     * so any number of matches can be hit.
     */
    public void amKillProcess(String procName) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> apps = am
                .getRunningAppProcesses();

        for (RunningAppProcessInfo app : apps) {
            if (app.processName.equals(procName)) {
                android.os.Process.sendSignal(app.pid, android.os.Process.SIGNAL_KILL);
            }
        }
    }

    /**
     * Restarts the ad chain at the first priority source.
     */
    public void getPriorityAd() {
        adIndex = 0;
        loadAdAt(adIndex);
    }

    /**
     * Cumulative saved time in seconds across runs, 0 when nothing is stored.
     */
    public Long getTotalTime() {
        SharedPreferences sp = getSharedPreferences("total_save_time_sf", MODE_PRIVATE);
        return sp.getLong("total_save_time", 0);
    }

    /**
     * Runs on the main thread. Case 2 adds the settings groups and posts 1; case 1 builds
     * groupList and starts cleaning; case 10 animates one icon; case 11 marks the scan finished;
     * case 13 ends the rotation animator. It returns false for every message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                groupList = new ArrayList<>();

                for (JunkItemGroup junkItemGroup : batteryGroups) {

                    // Count 0 marks the process group, whose first holder carries the records.
                    // Count 1 marks the settings group, whose holders are added only when enabled;
                    // initPhoneState creates them with enabled false.
                    if (((CountInfo) junkItemGroup.getContent()).count == 0) {  //电池耗电
                        ContentHolder<AppGroup> appGroup = junkItemGroup.getItems().get(0);
                        groupList.add(appGroup);
                    } else if (((CountInfo) junkItemGroup.getContent()).count == 1) {
                        for (ContentHolder<AppGroup> holder : junkItemGroup.items) { //手机设置
                            if (holder.getContent().enabled)
                                groupList.add(holder);
                        }
                    }
                }

                if (groupList != null && groupList.size() > 0) {
                    ContentHolder<AppGroup> item = groupList.get(0);
                    if (item.getContent().count == 0) {
                        processList = item.getContent().records;
                    }
                }
                // With packages to kill, it starts the kill chain and, on a worker thread because
                // animateIcons sleeps, the icon animation. Otherwise it marks the scan finished
                // after 2000 ms so the rotation can end.
                if (processList != null && processList.size() > 0) {
                    cleanAfterScan();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            animateIcons();
                        }
                    }).start();
                } else {
                    handler.sendEmptyMessageDelayed(11, 2000);
                }

                break;
            case 2:

                // 2 设置

                List<AppGroup> phoneStateGroups = initPhoneState();
                // Settings groups are tagged with count 1 so case 1 handles them apart from the
                // process group. Message 1 is sent even when there are none.
                if (phoneStateGroups != null && phoneStateGroups.size() > 0) {
                    JunkItemGroup phoneStateGroup = new JunkItemGroup();
                    CountInfo countInfo = new CountInfo();
                    phoneStateGroup.setContent(countInfo);
                    countInfo.count = 1;
                    for (AppGroup item : phoneStateGroups) {
                        ContentHolder<AppGroup> holder = new ContentHolder<AppGroup>();
                        holder = new ContentHolder<AppGroup>();
                        holder.setContent(item);
                        phoneStateGroup.add(holder);
                    }

                    batteryGroups.add(phoneStateGroup);
                }
                handler.sendEmptyMessage(1);

                break;
            case 10:
                ImageView img = (ImageView) msg.obj;
                rootLayout.addView(img);

                // The icon moves by target minus start point while fading over 400 ms. For
                // example, start x 620 with targetX 500 gives translationX -120.
                ObjectAnimator animX = ObjectAnimator.ofFloat(img, "translationX",
                        0f, targetX - msg.arg1);
                ObjectAnimator animY = ObjectAnimator.ofFloat(img, "translationY",
                        0f, targetY - msg.arg2);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(img, "alpha", 1.0f, 0);

                AnimatorSet set = new AnimatorSet();
                set.play(animX).with(animY).with(alpha);
                set.setDuration(400);
                set.start();
                break;
            case 11: // 扫描结束
                scanFinished = true;
                break;
            case 13:
                // Ending the animator stops further repeats and jumps it to its final state.
                Animator animation = (Animator) msg.obj;
                animation.end();
                break;
        }
        return false;
    }

    /**
     * Attaches the inflated Facebook layout to its container, fills title, body and
     * call-to-action, and hides the body when it is empty. It then puts the AdChoices view in its
     * slot and registers the listed views as clickable. Both branches of the touch listener return
     * false, so touches are not consumed.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {

        // Create native UI using the ad metadata.

        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (v.getId() == R.id.nativeAdCallToAction) {
                        return false;
                    }
                }
                return false;
            }
        });
        fbNativeAdContainer.addView(adView);

        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout fb_image_wrapper = (FrameLayout) adView.findViewById(R.id.layout_fb_image);

        TextView adReport = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);

        // Setting the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        if (TextUtils.isEmpty(nativeAd.getAdBodyText())) {
            nativeAdBody.setVisibility(View.GONE);
        } else {
            nativeAdBody.setVisibility(View.VISIBLE);
        }
        adReport.setText(nativeAd.getSponsoredTranslation());


        // Add the AdChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, fbNativeAdContainer);

        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Register the clickable views with the native ad.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdBody);

        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

    }

    /**
     * Loads the priority list for AUTO_SAVE, falling back to [admob_banner, admob] when it is null
     * or empty. When concurrent requests are on and the first entry is not "none",
     * CONCURRENT_FIRST_FLOOR is put first, so [facebook] becomes [CONCURRENT_FIRST_FLOOR,
     * facebook].
     */
    public void initAd() {
        try {

            priorityAdList = PriorityListManager.initInstance(this, KgApplication.getInstance())
                    .getPriorityList(getApplicationContext(), "AUTO_SAVE");

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (priorityAdList == null || priorityAdList.size() == 0) {
            priorityAdList = new ArrayList<String>();
            priorityAdList.add("admob_banner");
            priorityAdList.add("admob");
        }
        if (!"none".equalsIgnoreCase(priorityAdList.get(0))) {
            if (ServerConfigHelper.isConcurrentRequestOutAd()) {
                priorityAdList.add(0, "CONCURRENT_FIRST_FLOOR");
            }
        }
    }


    //设置view
    public List<AppGroup> initPhoneState() {
        List<AppGroup> groups = new ArrayList<AppGroup>();

        boolean autoBrightnessOpen = DeviceStateUtils.isAutoBrightness(this);
        int sleepTime = DeviceStateUtils.getScreenOffTimeout(this);
        boolean syncOpen = DeviceStateUtils.getSyncStatus(this);

        if (Build.VERSION.SDK_INT <= 19) {
            boolean isGprsOpen = DeviceStateUtils.getMobileDataState(this, null);

            if (isGprsOpen) {
                AppGroup group = new AppGroup();
                group.enabled = false;
                group.count = 6;
                groups.add(group);
            }
        }

        if (!autoBrightnessOpen) {  //自动调解
            AppGroup group = new AppGroup();
            group.enabled = false;
            group.count = 4;
            groups.add(group);
        }

        if (sleepTime > 30000) {  //长时间睡眠
            AppGroup group = new AppGroup();
            group.enabled = false;
            group.count = 3;
            groups.add(group);
        }

        if (syncOpen) {
            AppGroup group = new AppGroup();
            group.enabled = false;
            group.count = 5;
            groups.add(group);
        }

        return groups;
    }

    /**
     * Closes the settings panel first, and before the result only shows a toast. After the result,
     * it shows a loaded interstitial once if no banner was opened, and onResume exits when the
     * user comes back. Otherwise it finishes and ends the whole process.
     */
    @Override
    public void onBackPressed() {
        if (settingLayout != null && settingLayout.getVisibility() == View.VISIBLE) {
            settingLayout.setVisibility(View.GONE);
        } else if (!canGoBack) {
            Toast.makeText(this, R.string.auto_saving_not_back, Toast.LENGTH_SHORT).show();
        } else {
            if (!adOpened && !interstitialShown && interstitialLoaded) {
                try {
                    interstitialAd.show();
                } catch (Exception e) {

                }
                interstitialShown = true;
                interstitialLoaded = false;
            } else {
                finish();
                System.exit(0);
            }
        }
    }

    /**
     * Order matters: views and ad containers are set up first, then the service bind and the
     * battery receiver, then the scan, whose worker waits for the service. Ads and an optional
     * interstitial load alongside it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_saving);

        adOpened = false;
        canGoBack = false;
        initAds();
        initViews();

        Intent intent = new Intent(this, BatteryRemoteService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        //广播接收
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, ifilter);

        loadBatteryGroups();
        //获取广告内容
        getPriorityAd();

        if (ServerConfigHelper.getAutoBatterySaverSetting().isLoadInterstitialAd(this)) {
            buildInterstitialList();
            loadInterstitial();
        }

    }

    /**
     * Failure moves to the next banner floor. A successful load shows the banner centered above an
     * 8dp margin and hides the Facebook container; the view is removed first so a repeated load
     * does not add it twice.
     */
    class BannerAdListener extends com.google.android.gms.ads.AdListener {

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            bannerIndex++;
            loadBannerAdAt();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            try {
                if (adView != null && !isFinishing()) {
                    adView.setVisibility(View.VISIBLE);

                    adContainer.removeView(adView);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.bottomMargin = BatteryUtils.dpToPx(AutoSavingActivity.this, 8);
                    adContainer.addView(adView, layoutParams);

                    adContainer.setVisibility(View.VISIBLE);
                    if (fbNativeAdContainer != null)
                        fbNativeAdContainer.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Makes the next onResume end the process and stops onBackPressed from showing the
            // interstitial.
            adOpened = true;
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
    }


    /**
     * Unbinds only if a connection was made, and unregisters the receiver that onCreate
     * registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
            if (remoteService != null) {
                remoteService = null;
            }
            serviceBound = false;
        }

        unregisterReceiver(batteryReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Coming back after a banner was opened or the interstitial was shown finishes the activity
     * and ends the process.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adOpened) {
            finish();
            System.exit(0);
        }
        adOpened = false;

        if (interstitialShown) {
            finish();
            System.exit(0);
        }
    }

    /**
     * An error advances to the next priority source unless the activity is finishing. A load shows
     * the Facebook container, hides the AdMob one, clears any previous registration, and fills the
     * inflated layout.
     */
    class FbNativeAdListener implements com.facebook.ads.NativeAdListener {
        @Override
        public void onMediaDownloaded(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError error) {

            try {
                if (!isFinishing()) {
                    adIndex++;
                    loadAdAt(adIndex);
                }
            } catch (Exception e) {

            }

        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (ad != null && !isFinishing() && fbNativeAdContainer != null) {

                fbNativeAdContainer.setVisibility(View.VISIBLE);

                if (adContainer != null)
                    adContainer.setVisibility(View.GONE);
                fbAdView.unregisterView();
                // Create native UI using the ad metadata.
                inflateAd(fbAdView, fbAdInflatedView);

                fbAdView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (v.getId() == R.id.nativeAdCallToAction) {
                                return false;
                            }
                        }
                        return false;
                    }
                });
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    /**
     * Stores the cumulative seconds and posts a TimeValue on the default EventBus so other screens
     * can update. It returns false if either step throws.
     */
    public Boolean saveTotalTime(long time) {
        try {
            SharedPreferences.Editor sp = getSharedPreferences("total_save_time_sf", MODE_PRIVATE).edit();
            sp.putLong("total_save_time", time);
            sp.commit();
            TimeValue tv = new TimeValue();
            tv.setTime(time);
            EventBus.getDefault().post(tv);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Banner half of the concurrent step. Failure sets admobNativeFailed and advances only if the
     * native side already set bannerFailed. A load is ignored once the native ad has shown, and
     * otherwise sets admobNativeLoaded, so a later native load stays hidden, and shows the banner.
     */
    class ConcurrentBannerListener extends com.google.android.gms.ads.AdListener {

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            admobNativeFailed = true;
            if (bannerFailed) {
                adIndex++;
                loadAdAt(adIndex);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (unifiedAdLoaded) {
                return;
            }
            admobNativeLoaded = true;

            if (adView != null) {
                adView.setVisibility(View.VISIBLE);

                adContainer.removeView(adView);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.bottomMargin = BatteryUtils.dpToPx(AutoSavingActivity.this, 8);
                adContainer.addView(adView, layoutParams);

                adContainer.setVisibility(View.VISIBLE);
                if (fbNativeAdContainer != null)
                    fbNativeAdContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
    }

}
