/*
 * Shows a low-battery reminder with a banner ad and closes itself when charging starts while it is
 * not in the foreground. onCreate binds to BatteryRemoteService, wires the buttons, registers a
 * battery-change receiver, loads an ad priority list and requests the first ad. AdLoadListener
 * advances through that list on each failure and places the banner in the ad layout on success.
 * isForeground decides whether the receiver finishes the screen; onResume sets it, and onPause and
 * onStop clear it. The bound service decides whether the content slides in on resume.
 */
package com.privira.battery.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privira.battery.IBatteryService;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PermissionUtils;
import com.privira.battery.util.PriorityListManager;
import com.privira.battery.util.AdRequestFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class LowBatteryActivity extends ThemedActivity {

    private AdView adView;
    private List<String> adPriorityList;
    private LinearLayout nativeAdContainer;
    private int adFailCount = 0;
    private String adUnitId;
    private FrameLayout adFrame;
    private long adOpenedTime = 0;
    private View closeButton;
    private View fixNowButton;
    private View settingLayout;
    private TextView settingText;
    private View contentLayout;
    private TextView remindDescView;
    private boolean animated = false;
    private boolean isForeground;
    /**
     * Null until the bind in onCreate connects and again after a disconnect; onResume and
     * onDestroy check it before use.
     */
    private IBatteryService remoteScreenService;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            remoteScreenService = IBatteryService.BatteryServiceStub.asInterface(iBinder);
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            remoteScreenService = null;
        }
    };

    BroadcastReceiver batteryReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts that arrive after finish() so finishing is not repeated.
            if (isFinishing()) {
                return;
            }
            String action=intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)){
                int scale = intent.getIntExtra("scale",0);
                int level = intent.getIntExtra("level",100);
                // Integer percentage, e.g. level 45 on a scale of 200 gives 22.
                int percent = level*100/scale;
                int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // Close the reminder once charging starts while it is in the background
                if (BatteryManager.BATTERY_STATUS_CHARGING == batteryStatus && !isForeground) {
                    finish();
                }
            }

        }
    };

    /**
     * Callbacks for the one banner view. A failure moves to the next priority entry, and a
     * successful load hides the other ad containers and shows the banner.
     */
    class AdLoadListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            // After the first attempt adView already exists, so a later banner entry returns early
            // in loadAdAt. In this step only a "none" entry changes anything, by hiding the native
            // container; e.g. with [admob, none], one failure calls loadAdAt(1) and hides it.
            adFailCount++;
            loadAdAt(adFailCount);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            adOpenedTime = 0;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                if (isFinishing()) {
                    return;
                }
                if (adView == null) {
                    return;
                }
                if(nativeAdContainer!=null){
                    nativeAdContainer.setVisibility(View.GONE);
                }
                if(adFrame!=null){
                    adFrame.setVisibility(View.GONE);
                }
                adView.setVisibility(View.VISIBLE);
                // Removing the banner before adding it prevents addView from failing if the view
                // is already a child of this layout.
                RelativeLayout parent = findViewById(R.id.low_remind_ad_layout);
                parent.removeView(adView);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                parent.addView(adView,lp);
            } catch (Throwable t) {

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is asynchronous, so remoteScreenService can still be null at the first
        // onResume and the slide-in is then skipped.
        bindService(new Intent(this, BatteryRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        setContentView(R.layout.activity_low_battery);
        applyTheme();
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state soon after
        // registering. If the device is already charging before the first onResume, isForeground
        // is still false and the screen may finish at once.
        IntentFilter filter=new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver,filter);
        loadAdPriorityList();
        initAdContainer();
        resetAdAndLoad();
    }

    private void applyTheme(){

        // contentLayout must be looked up here, because onResume animates it.
        contentLayout = findViewById(R.id.rl_content);
        remindDescView = (TextView) findViewById(R.id.low_remind_desc);
        remindDescView.setText(getResources().getString(R.string.activity_notificationrecord_low40) + getResources().getString(R.string.charge_complete_remind_save_battery));
        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        fixNowButton = findViewById(R.id.fix_now);
        fixNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LowBatteryActivity.this, OptimizeActivity.class);
                intent.putExtra("from", "lowBatteryPage");
                intent.putExtra("click_from", "LowRemindActivity");
                startActivity(intent);
                // Finishes after starting the optimize screen, so the reminder does not remain
                // underneath it.
                finish();
            }
        });
        settingText = (TextView)findViewById(R.id.setting_text);
        settingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LowBatteryActivity.this, LowBatterySettingActivity.class);
                startActivity(intent);
                // Hides the link once it is used; tapping settingLayout toggles it back.
                settingText.setVisibility(View.GONE);
            }
        });
        settingLayout = findViewById(R.id.setting_layout);
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingText.setVisibility(settingText.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
            }
        });
    }


    private void loadAdAt(int idx) {
        try {
            // Past the end of the list, stops without requesting or hiding anything.
            if (idx >= adPriorityList.size()) {
                return;
            }
            // Stays "admob" if reading the entry throws.
            String adType = "admob";
            try {
                adType = adPriorityList.get(idx);
            } catch (Exception e) {

            }

            // "admob_banner" and any other type except "none" both reach createAdView and
            // requestAd, and both skip the request when a banner already exists.
            if ("admob_banner".equalsIgnoreCase(adType)) {
                if (adView != null) {
                    return;
                }
            } else if ("none".equalsIgnoreCase(adType)) {
                hideAdContainer();
                return;
            } else {
                if (adView != null) {
                    return;
                }
            }
            createAdView();
            requestAd();
        } catch (Exception e) {//越界或其他异常，都直接忽略。
        }
    }

    private void initAdContainer() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
    }

    private void resetAdAndLoad() {
        adFailCount = 0;
        loadAdAt(adFailCount);
    }

    /**
     * Falls back to a single "admob" entry when the manager throws or returns a null or empty
     * list, so loadAdAt(0) always has an entry to read.
     */
    private void loadAdPriorityList() {
        try {
            adPriorityList = PriorityListManager.initInstance(getApplicationContext(), (KgApplication) getApplication()).
                    getPriorityList(getApplicationContext(), "AUTO_SAVE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adPriorityList == null || adPriorityList.size() == 0) {
            adPriorityList = new ArrayList<String>();
            adPriorityList.add("admob");
        }
    }

    private void hideAdContainer() {
        if (nativeAdContainer != null) {
            nativeAdContainer.setVisibility(View.GONE);
        }
    }

    private void createAdView() {
        if (isFinishing()) {
            return;
        }
        if (adView != null) {
            return;
        }
        adView = new AdView(this);
        adView.setAdSize(AdSize.O00000oO);
        // Picks the unit ID for the "AUTO_SAVE" placement, the same key used to fetch the priority
        // list.
        adUnitId = BatteryUtils.getAdmobBannerRandomAdId("AUTO_SAVE");
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new LowBatteryActivity.AdLoadListener());
    }


    private void requestAd() {
        if (isFinishing()) {
            return;
        }
        if (adView == null) {
            return;
        }
        AdRequest adRequest = AdRequestFactory.getAdRequestBuilder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        if (remoteScreenService != null) {
            try {
                // Slides the content up from one full height of its own below to its place, but
                // only when the remote service reports the screen on and the device is not on the
                // lock screen. animated limits this to the first such resume, and fill-after keeps
                // the final position.
                if (remoteScreenService.isRemoteScreenOn() && !PermissionUtils.isInLockScreen(this)) {
                    if (!animated) {
                        animated = true;
                        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,1,TranslateAnimation.RELATIVE_TO_SELF,0);
                        translateAnimation.setDuration(600);
                        translateAnimation.setFillAfter(true);
                        contentLayout.startAnimation(translateAnimation);
                    }
                }
            } catch (Exception ex) {
            }

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        // Each teardown step has its own try, so a failure to unregister does not skip the unbind.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception ex) {
        }
        try {
            if (remoteScreenService != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is disabled on this screen
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also cleared here so a stopped reminder still finishes when charging begins.
        isForeground = false;
    }
}
