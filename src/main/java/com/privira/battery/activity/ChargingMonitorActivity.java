/*
 * Shows a swipeable screen while charging, with a blank page at index 0, the charging card at
 * index 1 where it opens, and, above API 18, a notification page at index 2. Swiping to the blank
 * page stops both pages' receivers, reports an unlock time of zero to the battery service and
 * finishes the activity. onCreate builds the pager, registers a receiver for screen on/off and a
 * finish broadcast, and binds the battery service. When the service connects, its interface is
 * stored and it is asked to update the charge record. onDestroy undoes the registration and the
 * binding.
 */
package com.privira.battery.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.flurry.android.FlurryAgent;
import com.privira.battery.IBatteryService;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.adapter.PagerTabAdapter;
import com.privira.battery.activity.center.BlankFragment;
import com.privira.battery.activity.center.ChargingMonitorFragment;
import com.privira.battery.activity.center.NotificationFragment;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.appinfo.AndroidVersion;
import com.privira.battery.util.BatteryUtils;

import java.util.ArrayList;
import java.util.List;

public class ChargingMonitorActivity extends ThemedCompatActivity implements ChargingMonitorFragment.GotoNotificationCallback, NotificationFragment.BackListener {
    public static String tag;
    private ViewPager viewPager;
    private List<Fragment> pages;
    private PagerTabAdapter pagerAdapter;
    private ScreenReceiver screenReceiver = new ScreenReceiver();
    private ChargingMonitorFragment chargingCardPage;
    private NotificationFragment smartLockPage;

    private boolean active = true;
    /**
     * Makes the settings icon animation on the notification page run only the first time page 2 is
     * selected in this activity instance.
     */
    public boolean settingsIconAnimated = false;

    /**
     * Only called from onServiceConnected, so remoteService is already set; a RemoteException from
     * the binder call is printed and ignored.
     */
    private void updateChargeRecord() {
        try {
            remoteService.updateChargeRecordState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void goBack() {
        // Index 1 is the charging card page; the notification page's back listener returns here.
        viewPager.setCurrentItem(1, true);
    }

    @Override
    public void gotoNotification() {
        // Index 2 exists only when the notification page was added, which requires an SDK version
        // above 18.
        viewPager.setCurrentItem(2, true);
    }

    protected void initViewPager() {
        pages = new ArrayList<Fragment>();
        pages.add(new BlankFragment());
        chargingCardPage = new ChargingMonitorFragment();
        // After recreation the fragment manager has already restored the pages; keep those instances.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChargingMonitorFragment) {
                chargingCardPage = (ChargingMonitorFragment) fragment;
            } else if (fragment instanceof NotificationFragment) {
                smartLockPage = (NotificationFragment) fragment;
            }
        }
        // The callback is set on whichever instance is used, restored or new, so gotoNotification
        // reaches this activity.
        chargingCardPage.setBatteryCallBack(this);
        pages.add(chargingCardPage);

        // The notification page is only available above API 18
        if (AndroidVersion.getAndroidSDKVersion() > 18) {
            // Reuses a restored notification fragment if the loop found one; otherwise creates it.
            if (smartLockPage == null) {
                smartLockPage = new NotificationFragment();
            }
            smartLockPage.init(this, this);
            pages.add(smartLockPage);
        }

        pagerAdapter = new PagerTabAdapter(getSupportFragmentManager(), pages, this);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the charging card rather than the blank page, so swiping left to page 0
        // dismisses the screen.
        viewPager.setCurrentItem(1, true);
        // With at most three pages, a limit of 3 keeps every page alive while swiping instead of
        // destroying off-screen fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 is blank and works as swipe-to-dismiss.
                if (i == 0) {
                    chargingCardPage.cancelBroadcastReceiver();
                    if (smartLockPage != null) {
                        smartLockPage.cancelBroadcastReceiver();
                    }
                    active = false;
                    try {
                        // The broad catch also absorbs a NullPointerException if the service has
                        // not connected yet.
                        remoteService.updateUnLockTime(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    chargingCardPage.refreshAdOnPause();
                    finish();
                } else if (i == 1) {
                    chargingCardPage.getPriorityAd();
                    chargingCardPage.refreshAdOnResume();
                } else if (i == 2) {
                    // Not null here, because index 2 only exists when smartLockPage was added to
                    // the pages.
                    smartLockPage.getPriorityAd();
                    if (!settingsIconAnimated) {
                        settingsIconAnimated = true;
                        smartLockPage.animationSettingsIcon();
                    }
                    // The charging card is off screen on page 2, so its ads are paused.
                    chargingCardPage.refreshAdOnPause();
                }

            }
        });
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the raw binder into the service interface; remoteService stays null until
            // this runs and is reset to null on disconnect.
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            updateChargeRecord();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteService = null;
        }
    };

    public IBatteryService remoteService = null;

    @Override
    public void onBackPressed() {
        // Back on page 2 returns to page 1. On pages 0 and 1 nothing happens because
        // super.onBackPressed is never called, so back does not close this activity.
        try {
            int i = viewPager.getCurrentItem();
            if (i == 2) {
                viewPager.setCurrentItem(1, true);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_monitor);

        Intent from = getIntent();
        // When launched with the extra "from" set to this value, logs an analytics event and turns
        // boost charging on before the pages are built.
        if ("smart_lock_notification_from".equals(from.getStringExtra("from"))) {
            FlurryAgent.logEvent("open_charging");
            BatteryUtils.openBoostCharging(this);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // viewPager must be looked up first, because initViewPager uses it.
        initViewPager();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.privira.battery.action_finish_quick_charging");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // This registration and the binding below are each undone once in onDestroy.
        registerReceiver(screenReceiver, filter);
        Intent intent = new Intent(this, BatteryRemoteService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        ((KgApplication) getApplication()).setScreenSaverActivity(null);

        unregisterReceiver(screenReceiver);
        unbindService(serviceConnection);
        if (chargingCardPage != null) {
            chargingCardPage.cancelBroadcastReceiver();
        }
        if (smartLockPage != null) {
            smartLockPage.cancelBroadcastReceiver();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen on resumes the charging wave and ads; screen off pauses both.
            if (Intent.ACTION_SCREEN_ON.equalsIgnoreCase(intent.getAction())) {
                chargingCardPage.setWaveViewForChargeMState(true);
                chargingCardPage.refreshAdOnResume();
            } else if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(intent.getAction())) {
                chargingCardPage.setWaveViewForChargeMState(false);
                chargingCardPage.refreshAdOnPause();
            } else if ("com.privira.battery.action_finish_quick_charging".equalsIgnoreCase(intent.getAction())) {
                // The finish broadcast stops both pages' receivers and closes the screen like
                // swiping to page 0, but without updating the service's unlock time.
                chargingCardPage.cancelBroadcastReceiver();
                if (smartLockPage != null) {
                    smartLockPage.cancelBroadcastReceiver();
                }
                ChargingMonitorActivity.this.finish();
            }
        }
    }
}
