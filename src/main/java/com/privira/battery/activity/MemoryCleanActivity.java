/*
 * Plays a memory-boost screen: a scrolling sky and a bobbing rocket, then app icons that fly into
 * the centre and shrink away, then the rocket launching before the result screen opens. After
 * layout, the activity starts the looping animations and gathers package names, either from
 * RunningAppUtil or, if it finds none, from a random pick of installed non-system apps. The scan
 * runs on a worker thread and hands off to CleanHandler through messages: 1 (apps ready), 3
 * (animate the next icon, repeated until the list is empty) and 2 (launch the rocket and finish).
 * The appEntries list is filled by the scan and emptied one entry at a time by message 3.
 */
package com.privira.battery.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privira.battery.model.AppStat;
import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.RunningAppUtil;
import com.privira.battery.util.ResultInterstitialUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MemoryCleanActivity extends ThemedActivity implements View.OnClickListener {

    /**
     * Container the flying app icons are added to, each centred in it, and whose size sets their
     * start offsets.
     */
    private ViewGroup contentLayout2;
    /**
     * The rocket image that bobs while icons fly in and is launched upward by message 2.
     */
    private ImageView contentLayout;
    private ValueAnimator skyAnimator;
    /**
     * Holds the looping bob first and then the launch animation; message 2 launches only when this
     * is non-null.
     */
    private ValueAnimator rocketAnimator;
    private ImageView skyImage1;
    private ImageView skyImage2;
    private ArrayList<AppEntry> appEntries;
    private View skyLayout;
    private CleanHandler handler;

    /**
     * Returns 1 for system or updated-system packages, 2 for any other package, and -1 if reading
     * the flags throws (for example a null applicationInfo); only 2 is used by the fallback scan.
     */
    private int classifyPackage(PackageInfo info) {
        int flag = -1;
        try {
            if (isSystemApp(info) || isSystemUpdateApp(info)) {
                flag = 1;
            } else {
                flag = 2;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    private void applyTheme() {
        contentLayout2 = findViewById(R.id.rl_content);
        contentLayout = findViewById(R.id.iv_rocket);
        skyLayout = findViewById(R.id.ll_sky);
        skyImage1 = findViewById(R.id.iv_sky_1);
        skyImage2 = findViewById(R.id.iv_sky_2);
        findViewById(R.id.back_pre).setOnClickListener(this);
        // Consumes every touch on the sky area so touches don't reach views beneath it while the
        // animation plays.
        skyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        appEntries = new ArrayList<>();
        handler = new CleanHandler(this);
        // Posted so it runs after layout, when skyImage1.getHeight() is no longer 0. The apps are
        // loaded from there too, since placing them needs the laid-out container and the rocket.
        skyImage1.post(new Runnable() {
            @Override
            public void run() {
                startAnimations();
                loadRunningApps();
            }
        });
    }

    /**
     * Appends an entry with the package's icon, or the platform default app icon when BatteryUtils
     * returns null, so every entry has something to draw.
     */
    private void addRunningApp(String packageName) {
        AppEntry rApp = new AppEntry();
        rApp.packageName = packageName;
        Drawable drawable = BatteryUtils.getPackageIcon(this, packageName);
        if (null == drawable) {
            drawable = this.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }
        rApp.icon = drawable;
        appEntries.add(rApp);
    }

    /**
     * Decides whether to scan and always ends by sending message 1, which either animates the
     * collected icons or, with an empty list, waits 3 seconds and then launches the rocket.
     */
    private void loadRunningApps() {
        SharedPreferences sp = PreferencesProvider.getLocalStatShared(this);
        long sTime = sp.getLong("last_memory_boost_time", 0L);
        // Skip scanning when a boost already ran within the last five minutes
        if (Math.abs(System.currentTimeMillis() - sTime) <= (5 * 60 * 1000)) {
            handler.sendEmptyMessage(1);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Scanning happens off the main thread; the list is only read by the handler
                    // after message 1 arrives.
                    List<AppStat> mAppStatList = RunningAppUtil.getRunningAppDataAsset(MemoryCleanActivity.this, new ArrayList<String>());
                    List<String> mPackageList = new ArrayList<>();
                    if (null != mAppStatList && mAppStatList.size() > 0) {
                        for (int i = 0; i < mAppStatList.size(); i++) {
                            AppStat appStat = mAppStatList.get(i);
                            String packageName = appStat.packageName;
                            addRunningApp(packageName);
                        }
                    } else {
                        // Fallback when no running-app data comes back: collect installed packages
                        // that classifyPackage marks as user apps.
                        List<String> userAppList = new ArrayList<>();
                        try {
                            final PackageManager pm = getPackageManager();
                            List<PackageInfo> packages = pm.getInstalledPackages(0);
                            for (PackageInfo packageInfo : packages) {
                                int packType = classifyPackage(packageInfo);
                                switch (packType) {
                                    case 2:
                                        if (!TextUtils.isEmpty(packageInfo.packageName)) {
                                            userAppList.add(packageInfo.packageName);
                                        }
                                        break;
                                }
                            }
                            if (userAppList.size() > 0) {
                                // With more than eight user apps, eight random draws are made with
                                // replacement and repeats are skipped, so between one and eight
                                // distinct packages end up listed; eight or fewer are all taken.
                                if (userAppList.size() > 8) {
                                    Random random = new Random(System.currentTimeMillis());
                                    for (int i = 0; i < 8; i++) {
                                        int index = random.nextInt(userAppList.size());
                                        if (index >= 0 && index < userAppList.size()) {
                                            String p = userAppList.get(index);
                                            if (!mPackageList.contains(p)) {
                                                mPackageList.add(p);
                                            }
                                        }
                                    }
                                } else {
                                    mPackageList.addAll(userAppList);
                                }
                            }
                            for (int i = 0; i < mPackageList.size(); i++) {
                                String packageName = mPackageList.get(i);
                                addRunningApp(packageName);
                            }
                        } catch (Exception e) {
                        }
                    }
                    handler.sendEmptyMessage(1);
                }
            }).start();
        }
    }

    /**
     * Builds one icon view per entry and stores where it starts relative to the centre; the
     * container must already be laid out, as the size drives the offsets.
     */
    private void arrangeAppViews() {
        int w = contentLayout2.getWidth();
        int h = contentLayout2.getHeight();
        // Example: a 1080 by 1920 container gives dstX = 540 and dstY = 320.
        float dstX = 1 * w * 1.0f / 2;
        float dstY = 1 * h * 1.0f / 6;
        Random random = new Random(System.currentTimeMillis());
        for (int i = 0; i < appEntries.size(); i++) {
            AppEntry entry = appEntries.get(i);
            View appView = LayoutInflater.from(this).inflate(R.layout.layout_memory_boost_app, null, false);
            ImageView iv_app = appView.findViewById(R.id.iv_app);
            iv_app.setImageDrawable(entry.icon);
            entry.view = appView;
            // Even entries start on the left at -dstX and odd ones on the right at +dstX, so icons
            // alternate sides.
            if (i % 2 == 0) {
                entry.startX = -dstX;
            } else {
                entry.startX = dstX;
            }
            // Vertical start lies above centre: with dstY = 320, nextInt(320) gives 0 to 319, so
            // startY falls between -639 and -320; a container under 6 pixels tall would give
            // nextInt(0), which throws.
            entry.startY = -dstY - random.nextInt(Float.valueOf(dstY).intValue());
        }
    }

    /**
     * Runs the message sequence on the thread that created it, holding the activity weakly so
     * pending messages don't keep a closed screen alive.
     */
    private static class CleanHandler extends Handler {
        private WeakReference<MemoryCleanActivity> activityRef;

        public CleanHandler(MemoryCleanActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MemoryCleanActivity activity = activityRef.get();
            // Drops every message once the activity is gone or closing, which also stops the chain
            // of 3 messages.
            if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (1 == msg.what) {
                if (null != activity.appEntries && activity.appEntries.size() > 0) {
                    activity.arrangeAppViews();
                    sendEmptyMessage(3);
                } else {
                    sendEmptyMessageDelayed(2, 3000);
                }
            } else if (3 == msg.what) {
                if (activity.appEntries.size() >= 1) {
                    // Takes the last entry, so icons are animated in reverse order of collection;
                    // each removal moves the chain toward its empty case.
                    final MemoryCleanActivity.AppEntry entry = activity.appEntries.remove(activity.appEntries.size() - 1);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    // Hidden until the animation starts, so the icon doesn't flash at the centre
                    // before being moved to its start offset.
                    entry.view.setVisibility(View.GONE);
                    activity.contentLayout2.addView(entry.view, params);
                    AnimatorSet set = new AnimatorSet();
                    // Translation runs from the stored offset to 0, the centre, while scale runs
                    // from 1 to 0, so each icon shrinks into the middle over 600 ms.
                    ObjectAnimator animatorX = ObjectAnimator.ofFloat(entry.view, "translationX", entry.startX, 0);
                    ObjectAnimator animatorY = ObjectAnimator.ofFloat(entry.view, "translationY", entry.startY, 0);
                    ValueAnimator animatorScale = ValueAnimator.ofFloat(1, 0);
                    animatorScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            try {
                                float value = (float) animation.getAnimatedValue();
                                entry.view.setScaleX(value);
                                entry.view.setScaleY(value);
                            } catch (Exception e) {
                            }
                        }
                    });
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            try {
                                // Chaining the next 3 from the end callback animates icons one
                                // after another instead of all at once.
                                sendEmptyMessage(3);
                                entry.view.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            try {
                                entry.view.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }
                    });
                    set.setDuration(600);
                    set.play(animatorX).with(animatorY).with(animatorScale);
                    set.start();
                } else {
                    // List is empty: the boost time is saved here, which is what the five-minute
                    // check in loadRunningApps reads on the next visit.
                    long cTime = System.currentTimeMillis();
                    SharedPreferences sp = PreferencesProvider.getLocalStatShared(activity);
                    sp.edit().putLong("last_memory_boost_time", cTime).apply();
                    sendEmptyMessage(2);
                }
            } else if (2 == msg.what) {
                try {
                    if (activity.rocketAnimator != null) {
                        // The bobbing loop is told to stop repeating before the field is replaced
                        // with the launch animation from the rocket's current position to -2000.
                        activity.rocketAnimator.setRepeatCount(0);
                        activity.rocketAnimator = ObjectAnimator.ofFloat(activity.contentLayout, "translationY",
                                activity.contentLayout.getTranslationY(), -2000);
                        activity.rocketAnimator.setInterpolator(new AccelerateInterpolator());
                        activity.rocketAnimator.setDuration(600);
                        activity.rocketAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                try {
                                    // Records when the screen closed, then finishes and opens
                                    // MemoryCleanResultActivity.
                                    SharedPreferences sp = PreferencesProvider.getLocalStatShared(activity);
                                    long cTime = System.currentTimeMillis();
                                    sp.edit().putLong("stat_memory_boost_quit_result_time", cTime).apply();
                                    activity.finish();
                                    activity.startActivity(new Intent(activity, MemoryCleanResultActivity.class));
                                } catch (Exception e) {
                                }
                            }
                        });
                        activity.rocketAnimator.start();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Called from the post in applyTheme; the sky distance comes from skyImage1's height, which
     * would be 0 before layout.
     */
    private void startAnimations() {
        // Both sky images move together from 0 to minus one image height every 2 seconds,
        // repeating forever.
        skyAnimator = ValueAnimator.ofFloat(0, -skyImage1.getHeight());
        skyAnimator.setDuration(2000);
        skyAnimator.setRepeatCount(-1);
        skyAnimator.setInterpolator(new LinearInterpolator());
        skyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    if (!isFinishing()) {
                        float value = (float) animation.getAnimatedValue();
                        skyImage1.setTranslationY(value);
                        skyImage2.setTranslationY(value);
                    }
                } catch (Exception e) {
                }
            }
        });
        skyAnimator.start();
        // Rocket bobs down 160 and back to 0 every 1.8 seconds until message 2 replaces this
        // animator.
        rocketAnimator = ObjectAnimator.ofFloat(contentLayout, "translationY", 0, 160, 0);
        rocketAnimator.setRepeatCount(-1);
        rocketAnimator.setInterpolator(new LinearInterpolator());
        rocketAnimator.setDuration(1800);
        rocketAnimator.start();
    }

    /**
     * One app to animate: its icon, its inflated view and the start offset from the container's
     * centre that arrangeAppViews assigns.
     */
    private class AppEntry {
        private Drawable icon;
        private String packageName;
        private float startX;
        private float startY;
        private View view;
    }

    public boolean isSystemApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public boolean isSystemUpdateApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    /**
     * Shows a toast instead of calling super, so the back key cannot leave the screen during the
     * animation.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, R.string.mbip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // The on-screen back control goes through the same toast path, so it doesn't close the
        // screen either.
        if (v.getId() == R.id.back_pre) {
            this.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_clean);
        applyTheme();
        // The ad request is made at creation, while the animation plays and before
        // MemoryCleanResultActivity opens.
        ResultInterstitialUtil.getInstance().requestAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends whichever animators are running and clears queued messages so nothing keeps driving
        // views of a destroyed screen.
        if (skyAnimator != null && skyAnimator.isRunning()) {
            skyAnimator.end();
        }
        if (rocketAnimator != null && rocketAnimator.isRunning()) {
            rocketAnimator.end();
        }
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
