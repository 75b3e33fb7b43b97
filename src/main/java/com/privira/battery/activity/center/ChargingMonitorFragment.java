/*
 * Runs a charging screen over the lock screen that shows battery percent, a wave fill, voltage,
 * temperature and a time estimate, all updated by batteryReceiver from ACTION_BATTERY_CHANGED and
 * from app-local actions for the trickle countdown, the notification count and closing the page.
 * It also fills an ad slot by walking an ordered tier list: "CONCURRENT_FIRST_FLOOR", "admob",
 * "admob_banner" or "none". Each tier tries its own floors of ad unit ids. When a tier runs out,
 * its failure callback increments priorityAdIndex and calls loadAdByPriority again. The tier
 * index, floor indexes, lastAdLoadTime, the concurrent flags and the single banner adView are
 * shared across these callbacks. The receiver writes to views that onCreateView assigns.
 */
package com.privira.battery.activity.center;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.af.ia.core.AdPriorityManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.activity.ChargingMonitorActivity;
import com.privira.battery.activity.ChargingMonitorSettingActivity;
import com.privira.battery.service.NotificationMonitorService;
import com.privira.battery.util.appinfo.AndroidVersion;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.NativeAdBinder;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.AdRequestFactory;
import com.privira.battery.util.config.ServerConfigHelper;
import com.privira.battery.view.WaveHelper;
import com.privira.battery.view.WaveView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

public class ChargingMonitorFragment extends Fragment {

    /**
     * Set from EXTRA_STATUS (CHARGING or FULL counts) and forced false when the broadcast has no
     * EXTRA_PLUGGED; it gates the wave animation and picks the time-text mode.
     */
    private boolean isCharging = false;
    /**
     * Whole percent from 0 to 100 computed by the receiver; the estimates in updateTimeText and
     * the check in onResume read it.
     */
    private int batteryLevel = 0;
    private TextView batteryPercentText = null;
    // 0: 交流充电, 1: USB或无线充电
    private int chargingType = 0;

    /**
     * Supplied by the host through setBatteryCallBack; while it is null, taps on the messages view
     * do nothing.
     */
    private GotoNotificationCallback batteryCallback;

    /**
     * Made visible in onCreateView only when the SDK level is above 18.
     */
    private View messagesView;
    private TextView messageNumText;

    /**
     * Value shown in the minute slot during the trickle phase (updateTimeText mode 2); the
     * receiver zeroes it below 100 %, reloads it from the "trickle_TIME" preference at 100 % and
     * sets it from "update_countdown_action"; onCreateView replaces the initial 15 with 0.
     */
    private int countdownSeconds = 15;
    /**
     * Two-digit hour and minute slots; every writer pads values under 10 with a leading zero, e.g.
     * 7 shows "07".
     */
    private TextView textFullChargedHour;
    private TextView textFullChargedMinute;
    private TextView fullChargedText;

    /**
     * Design capacity scaled by batteryLevel and rounded down to a multiple of 10, e.g. 3015 at 50
     * % gives 1507, then 1500.
     */
    private int remainingCapacity = 0;
    private TextView voltageText;
    /**
     * Reading from the "voltage" extra after the receiver's scaling.
     */
    private double voltage = 0.0d;
    private TextView temperatureText;

    /**
     * Its fill ratio is batteryLevel / 100, set to 1 until the first battery broadcast.
     */
    private WaveView waveView;
    /**
     * Started in onCreateView, then started or cancelled by the receiver and by
     * setWaveViewForChargeMState; waveRunning keeps start from being called again while it runs.
     */
    private WaveHelper waveHelper;

    /**
     * Inflated in onCreateView; setTrickleStopped finds its view through this, so it must not be
     * called before onCreateView.
     */
    View rootView;

    // 广告
    private FrameLayout admobLayout;
    /**
     * Hosts the banner AdView at bottom centre; the "none" tier hides the whole container.
     */
    private RelativeLayout adContainer;

    /**
     * The single banner view shared by the sequential and concurrent banner paths; each new
     * request destroys the previous view first, and a tier that gives up destroys it and sets it
     * to null, which lets the "admob_banner" tier start again.
     */
    private AdView adView;
    /**
     * Filled by loadNextBannerAd for the current floor; an empty value makes that floor get
     * skipped.
     */
    private String bannerAdUnitId;
    private String nativeAdUnitId;
    /**
     * Ordered tier names for this screen; the default is banner then native, and loadPriorityList
     * may put the concurrent tier in front.
     */
    private List<String> adPriorityList;
    /**
     * Floor names tried one after another, rebuilt by prepareBannerAdList on each banner tier
     * start.
     */
    private List<String> bannerAdList;
    private List<String> nativeAdList;

    private int priorityAdIndex = 0;    //    对应广告层的index
    private int bannerAdIndex = 0;    //    对应banner广告列表的index
    private int nativeAdIndex = 0;    //    对应native广告列表的index

    /**
     * The "CONCURRENT_FIRST_FLOOR" and "admob" tiers skip a request if one began within the last
     * 120000 ms; paths that give up on a tier reset it to 0 so the next tier is not throttled,
     * e.g. both concurrent halves fail 5 s after starting and "admob" can still run at once.
     */
    private long lastAdLoadTime = 0;//最近一次去请求广告的时间


    //下面的并发部分
    private boolean concurrentBannerFailed = false;
    /**
     * Concurrent race flags: the banner sets concurrentAdLoaded and the native listener checks it,
     * the native sets concurrentNativeLoaded and the banner checks it, so whichever loads first is
     * shown; the tier advances only when both failed flags are true.
     */
    private boolean concurrentAdLoaded = false;
    private boolean concurrentNativeLoaded = false;
    private boolean concurrentNativeFailed = false;


    /**
     * Switches the slot to a native ad: it hides and destroys the banner view, inflates the native
     * layout, binds the ad into it and replaces whatever admobLayout held.
     */
    private void showNativeAd(UnifiedNativeAd unifiedNativeAd) {
        if (adView != null) {
            adView.setVisibility(View.GONE);
            adView.destroy();
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // This local shadows the adView field, so from here adView means the native view, not the
        // banner.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.admob_swipe_native_ad, null);
        NativeAdBinder.populateUnifiedNativeAdView(unifiedNativeAd, adView);
        // Clearing first keeps a single native ad in the frame when a later ad arrives.
        admobLayout.removeAllViews();
        admobLayout.addView(adView);
        admobLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the "complete" mark once the trickle timer has stopped; onResume hides it below 100 %.
     */
    private void setTrickleStopped(boolean b) {
        rootView.findViewById(R.id.text_complete).setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the tier at currentAdIndex; an index at or past the list size ends the chain, which
     * is what stops every failure path that increments priorityAdIndex and calls back here.
     */
    private void loadAdByPriority(int currentAdIndex) {
        try {
            if (currentAdIndex >= adPriorityList.size()) return;
            String currentAd = "admob_banner";
            // A lookup failure falls back to the banner tier.
            try {
                currentAd = adPriorityList.get(currentAdIndex);
            } catch (Exception e) {
                currentAd = "admob_banner";
            }
            if ("CONCURRENT_FIRST_FLOOR".equalsIgnoreCase(currentAd)) {
                // 2 * 60 * 1000 is the 120000 ms throttle window described on lastAdLoadTime.
                if (System.currentTimeMillis() - lastAdLoadTime <= 2 * 60 * 1000) {
                    return;
                }
                loadConcurrentAd();
                // The timestamp is taken after the requests start, so an instant synchronous
                // give-up that reset it to 0 is overwritten here.
                lastAdLoadTime = System.currentTimeMillis();
            } else if ("admob".equalsIgnoreCase(currentAd)) {
                if (System.currentTimeMillis() - lastAdLoadTime <= 2 * 60 * 1000) {
                    return;
                }
                prepareNativeAdList();
                nativeAdIndex = 0;
                loadNextNativeAd();
                lastAdLoadTime = System.currentTimeMillis();
            } else if ("admob_banner".equalsIgnoreCase(currentAd)) {
                // The banner tier starts only when no banner view exists, so a repeat call keeps a
                // banner already in place.
                if (adView == null) {
                    bannerAdIndex = 0;
                    prepareBannerAdList();
                    loadNextBannerAd();
                }
            } else if ("none".equalsIgnoreCase(currentAd)) {
                hideAdContainer();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode -1 shows the time left on battery, 0 and 1 the time to full charge, and 2 the trickle
     * countdown; any other value changes nothing, and errors are caught and logged.
     */
    private void updateTimeText(int new_status) {
        try {
            switch (new_status) {
                case -1:
                    fullChargedText.setText(R.string.fulqwargeioe2);
                    // The per-percent drain time is multiplied by the percent left, e.g. 40 %
                    // gives 40 × drainTime; index 0 of the result goes to the hour slot and index
                    // 1 to the minute slot.
                    long drainTime = DeviceStateUtils.getDisChargingTimeForOnePercent((KgApplication) getActivity().getApplication());
                    long[] fullTime1 = BatteryUtils.getHMStringByTime(batteryLevel * drainTime);
                    if (fullTime1[0] < 10) {
                        textFullChargedHour.setText("0" + fullTime1[0]);
                    } else {
                        textFullChargedHour.setText(fullTime1[0] + "");
                    }
                    if (fullTime1[1] < 10) {
                        textFullChargedMinute.setText("0" + fullTime1[1]);
                    } else {
                        textFullChargedMinute.setText(fullTime1[1] + "");
                    }
                    break;
                case 0:
                    fullChargedText.setText(R.string.quick_charge_desc);
                    // chargingType 0 (AC) passes true and USB or wireless pass false to the
                    // per-percent charging time lookup.
                    long quickTime = chargingType == 0 ? DeviceStateUtils.getChargingTimeForOnePercent(true) : DeviceStateUtils.getChargingTimeForOnePercent(false);
                    // Only the missing percent is counted, e.g. at 60 % that is 40 × quickTime.
                    long[] fullTime0 = BatteryUtils.getHMStringByTime((100 - batteryLevel) * quickTime);
                    if (fullTime0[0] < 10) {
                        textFullChargedHour.setText("0" + fullTime0[0]);
                    } else {
                        textFullChargedHour.setText(fullTime0[0] + "");
                    }
                    if (fullTime0[1] < 10) {
                        // At 100 % with a minute value under 10, the minute slot shows "15"
                        // instead.
                        if (batteryLevel == 100) {
                            textFullChargedMinute.setText("15");
                        } else {
                            textFullChargedMinute.setText("0" + fullTime0[1]);
                        }
                    } else {
                        textFullChargedMinute.setText(fullTime0[1] + "");
                    }
                    break;
                case 1:
                    fullChargedText.setText(R.string.quick_charge_desc);
                    long normalTime = chargingType == 0 ? DeviceStateUtils.getChargingTimeForOnePercent(true) : DeviceStateUtils.getChargingTimeForOnePercent(false);
                    long[] fullTime = BatteryUtils.getHMStringByTime((100 - batteryLevel) * normalTime);
                    if (fullTime[0] < 10) {
                        textFullChargedHour.setText("0" + fullTime[0]);
                    } else {
                        textFullChargedHour.setText(fullTime[0] + "");
                    }
                    if (fullTime[1] < 10) {
                        textFullChargedMinute.setText("0" + fullTime[1]);
                    } else {
                        textFullChargedMinute.setText(fullTime[1] + "");
                    }
                    break;
                case 2:
                    fullChargedText.setText(R.string.fulcvbged_titho1);
                    textFullChargedHour.setText("00");
                    // 0 to 9 are padded ("07"), a negative value shows "15", and 10 or more shows
                    // as is.
                    if (countdownSeconds < 10 && countdownSeconds >= 0) {
                        textFullChargedMinute.setText("0" + countdownSeconds);
                    } else if (countdownSeconds < 0) {
                        textFullChargedMinute.setText("15");
                    } else {
                        textFullChargedMinute.setText(countdownSeconds + "");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while detached; an exception from AdPriorityManager leaves the list as it was,
     * and a null or empty result is replaced by the default order below.
     */
    private void loadPriorityList() {
        if (getActivity() != null) {
            try {
                adPriorityList = AdPriorityManager.getInstance().getPriorityList("CHARGING_MONITOR", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (adPriorityList == null || adPriorityList.size() == 0) {//列表为空时使用默认顺序
                adPriorityList = new ArrayList<>();
                adPriorityList.add("admob_banner"); //一级
                adPriorityList.add("admob");  //二级
            }

            // Prepends the concurrent tier when the first tier is not "none" and the server config
            // enables it, e.g. ["admob_banner", "admob"] becomes ["CONCURRENT_FIRST_FLOOR",
            // "admob_banner", "admob"].
            if (!"none".equalsIgnoreCase(adPriorityList.get(0))
                    && ServerConfigHelper.isConcurrentRequestOutAd()) {
                adPriorityList.add(0, "CONCURRENT_FIRST_FLOOR");
            }
        }
    }

    /**
     * Native half of the concurrent tier, always on the first native floor; its result is shown
     * only if the concurrent banner has not already won.
     */
    private void loadAdmobNativeAd() {
        String adUnitId = BatteryUtils.getAdmobNativeRandomAdId("NATIVE_FIRST_FLOOR");
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), adUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Results that arrive after the host finishes, or with no ad, are dropped.
                if (getActivity() == null || getActivity().isFinishing() || unifiedNativeAd == null) {
                    return;
                }
                if (!concurrentAdLoaded) {
                    try {
                        concurrentNativeLoaded = true;
                        showNativeAd(unifiedNativeAd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorcode) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Records the native failure; only when the banner half has failed too is the
                // banner view destroyed, the throttle reset and the next tier started, so the
                // second failure to arrive always advances.
                concurrentNativeFailed = true;
                if (concurrentBannerFailed) {

                    if (adView != null) {
                        adView.destroy();
                        adView = null;
                    }
                    lastAdLoadTime = 0;
                    priorityAdIndex++;
                    loadAdByPriority(priorityAdIndex);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            // Passes 1 to updateUnLockTime on the host activity's remoteService when there is one;
            // any exception here is swallowed so an ad tap cannot crash the page.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                try {
                    if (getActivity() != null && getActivity() instanceof ChargingMonitorActivity)
                        if (((ChargingMonitorActivity) getActivity()).remoteService != null)
                            ((ChargingMonitorActivity) getActivity()).remoteService.updateUnLockTime(1);
                } catch (Exception e) {
                }
            }
        };
        builder.withAdListener(adListener);
        AdLoader adLoader = builder.build();
        adLoader.loadAd(AdRequestFactory.getAdRequestBuilder().build());

    }

    /**
     * With concurrent requests on, the first floor is left out because the concurrent tier already
     * used it: off gives [FIRST, SECOND, THIRD], on gives [SECOND, THIRD].
     */
    private void prepareBannerAdList() {
        bannerAdList = new ArrayList<>();
        if (!ServerConfigHelper.isConcurrentRequestOutAd()) {
            bannerAdList.add("BANNER_FIRST_FLOOR");
        }
        bannerAdList.add("BANNER_SECOND_FLOOR");
        bannerAdList.add("BANNER_THIRD_FLOOR");
    }

    /**
     * Tries the banner floor at bannerAdIndex; BannerAdListener.onAdFailedToLoad increments the
     * index and calls back here, and once the list is used up the banner is dropped and the next
     * tier starts.
     */
    private void loadNextBannerAd() {
        try {
            if (bannerAdIndex >= bannerAdList.size()) {
                if (adView != null) {
                    adView.destroy();
                    adView = null;
                }
                priorityAdIndex++;
                loadAdByPriority(priorityAdIndex);
                return;
            }
            String currentAd = bannerAdList.get(bannerAdIndex);
            if ("BANNER_FIRST_FLOOR".equalsIgnoreCase(currentAd)) {
                bannerAdUnitId = BatteryUtils.getAdmobBannerRandomAdId("BANNER_FIRST_FLOOR");
            } else if ("BANNER_SECOND_FLOOR".equalsIgnoreCase(currentAd)) {
                bannerAdUnitId = BatteryUtils.getAdmobBannerRandomAdId("BANNER_SECOND_FLOOR");
            } else if ("BANNER_THIRD_FLOOR".equalsIgnoreCase(currentAd)) {
                // The third floor looks up its id under the "CHARGING_MONITOR" key rather than a
                // floor name.
                bannerAdUnitId = BatteryUtils.getAdmobBannerRandomAdId("CHARGING_MONITOR");
            }
            // An empty id moves to the next floor at once by recursion, bounded by the list
            // length.
            if (!TextUtils.isEmpty(bannerAdUnitId)) {
                createBannerAdView();
                loadBannerAd();
            } else {
                bannerAdIndex++;
                loadNextBannerAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Native counterpart of loadNextBannerAd; prepareNativeAdList must run first, and giving up
     * resets the throttle so the next tier can run immediately.
     */
    private void loadNextNativeAd() {
        try {
            if (nativeAdIndex >= nativeAdList.size()) {
                lastAdLoadTime = 0;
                priorityAdIndex++;
                loadAdByPriority(priorityAdIndex);
                return;
            }
            String currentAd = nativeAdList.get(nativeAdIndex);
            if ("NATIVE_FIRST_FLOOR".equalsIgnoreCase(currentAd)) {
                nativeAdUnitId = BatteryUtils.getAdmobNativeRandomAdId("NATIVE_FIRST_FLOOR");
            } else if ("NATIVE_SECOND_FLOOR".equalsIgnoreCase(currentAd)) {
                nativeAdUnitId = BatteryUtils.getAdmobNativeRandomAdId("NATIVE_SECOND_FLOOR");
            } else if ("NATIVE_THIRD_FLOOR".equalsIgnoreCase(currentAd)) {
                nativeAdUnitId = BatteryUtils.getAdmobNativeRandomAdId("NATIVE_THIRD_FLOOR");
            }
            if (!TextUtils.isEmpty(nativeAdUnitId)) {
                loadNativeAd();
            } else {
                nativeAdIndex++;
                loadNextNativeAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same floor rule as prepareBannerAdList: the first floor is left out when concurrent requests
     * are on.
     */
    private void prepareNativeAdList() {
        nativeAdList = new ArrayList<>();
        if (!ServerConfigHelper.isConcurrentRequestOutAd()) {
            nativeAdList.add("NATIVE_FIRST_FLOOR");
        }
        nativeAdList.add("NATIVE_SECOND_FLOOR");
        nativeAdList.add("NATIVE_THIRD_FLOOR");
    }

    /**
     * Requests the native ad for nativeAdUnitId; success shows it, failure moves on to the next
     * native floor.
     */
    private void loadNativeAd() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), nativeAdUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (getActivity() == null || getActivity().isFinishing() || unifiedNativeAd == null) {
                    return;
                }

                try {
                    showNativeAd(unifiedNativeAd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorcode) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                nativeAdIndex++;
                loadNextNativeAd();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                try {
                    if (getActivity() != null && getActivity() instanceof ChargingMonitorActivity)
                        if (((ChargingMonitorActivity) getActivity()).remoteService != null)
                            ((ChargingMonitorActivity) getActivity()).remoteService.updateUnLockTime(1);
                } catch (Exception e) {
                }
            }
        };
        builder.withAdListener(adListener);
        AdLoader adLoader = builder.build();
        adLoader.loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }

    /**
     * Replaces the banner view with a fresh one for bannerAdUnitId; it is not attached yet,
     * because BannerAdListener.onAdLoaded adds it to adContainer.
     */
    private void createBannerAdView() {
        if (adView != null) adView.destroy();
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.O00000oO);
        adView.setAdUnitId(bannerAdUnitId);
        adView.setAdListener(new BannerAdListener());
    }

    /**
     * Requests an ad for the current banner view, and only if one exists.
     */
    private void loadBannerAd() {
        if (adView != null) {
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(AdRequestFactory.getAdRequestBuilder().build());
        }
    }

    private void hideAdContainer() {
        if (adContainer != null) adContainer.setVisibility(View.GONE);
    }

    /**
     * The flags must be cleared before both requests start, because each callback reads the other
     * half's flags to decide who wins and when to advance.
     */
    private void loadConcurrentAd() {
        concurrentBannerFailed = false;
        concurrentAdLoaded = false;
        concurrentNativeLoaded = false;
        concurrentNativeFailed = false;
        //同时去开始请求admob和banner广告
        loadConcurrentBannerAd();
        loadAdmobNativeAd();
    }

    /**
     * Listener for the sequential banner floors: failure tries the next floor, and success hides
     * the native frame and attaches the banner at bottom centre.
     */
    class BannerAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorcode) {
            super.onAdFailedToLoad(errorcode);
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            bannerAdIndex++;
            loadNextBannerAd();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (getActivity() == null || getActivity().isFinishing() || adView == null) {
                return;
            }
            if (admobLayout != null) {
                admobLayout.setVisibility(View.GONE);
            }

            adView.setVisibility(View.VISIBLE);
            // Removing first keeps addView from throwing when the view already has this parent.
            adContainer.removeView(adView);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adContainer.addView(adView, rl);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            try {
                if (getActivity() != null && getActivity() instanceof ChargingMonitorActivity)
                    if (((ChargingMonitorActivity) getActivity()).remoteService != null)
                        ((ChargingMonitorActivity) getActivity()).remoteService.updateUnLockTime(1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Banner half of the concurrent tier, on the first banner floor; it replaces any existing
     * banner view.
     */
    private void loadConcurrentBannerAd() {
        if (adView != null) adView.destroy();
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.O00000oO);
        String adUnitId = BatteryUtils.getAdmobBannerRandomAdId("BANNER_FIRST_FLOOR");
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new ConcurrentBannerAdListener());
        AdRequest request = AdRequestFactory.getAdRequestBuilder().build();
        adView.loadAd(request);
    }

    /**
     * Concurrent counterpart of BannerAdListener that takes part in the race through the shared
     * flags.
     */
    class ConcurrentBannerAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorcode) {
            super.onAdFailedToLoad(errorcode);
            if (getActivity() == null || getActivity().isFinishing())
                return;
            concurrentBannerFailed = true;
            if (concurrentNativeFailed) {
                if (adView != null) {
                    adView.destroy();
                    adView = null;
                }
                lastAdLoadTime = 0;
                priorityAdIndex++;
                loadAdByPriority(priorityAdIndex);
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // If the native ad already won, the banner result is ignored and its view stays
            // detached.
            if (getActivity() == null || getActivity().isFinishing() || concurrentNativeLoaded)
                return;
            concurrentAdLoaded = true;
            if (adView != null) {
                if (admobLayout != null) {
                    admobLayout.setVisibility(View.GONE);
                }

                adView.setVisibility(View.VISIBLE);
                adContainer.removeView(adView);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adContainer.addView(adView, rl);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            try {
                if (getActivity() != null && getActivity() instanceof ChargingMonitorActivity)
                    if (((ChargingMonitorActivity) getActivity()).remoteService != null)
                        ((ChargingMonitorActivity) getActivity()).remoteService.updateUnLockTime(1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Registered on the host activity in onCreate; it handles battery state, closing the page, the
     * notification badge, and the trickle countdown and stop.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving after the host finishes are ignored.
            if (getActivity() == null || getActivity().isFinishing()) return;
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                // Integer percent, e.g. level 45 with scale 50 gives 45 * 100 / 50 = 90.
                batteryLevel = level * 100 / scale;
                batteryPercentText.setText("" + batteryLevel);
                waveView.setWaterLevelRatio((float) (batteryLevel) / (float) 100);
                int voltageInt = intent.getIntExtra("voltage", 0);
                // Readings of 1000 or more are divided by 1000 (4200 → 4.2), readings under 10 are
                // kept (4 → 4.0), and 10 to 999 are divided by 100 (420 → 4.2).
                voltage = voltageInt >= 1000 ? (double) voltageInt / 1000 : (voltageInt < 10 ? (double) voltageInt / 1 : (double) voltageInt / 100);
                // After scaling, 4.2 formats as "4.2V"; values from 10 up get the mV format and
                // values of 1000 or more are divided by 1000 first.
                voltageText.setText(voltage < 1000 ? (voltage < 10 ? String.format("%.1fV", voltage / 1) : String.format("%.1fmV", voltage / 1)) : String.format("%.1fV", voltage / 1000));//换算成标准型
                int temperBefore = intent.getIntExtra("temperature", 0);
                if (temperBefore > 0) {
                    // Divides by 10 once and then until the value is 100 or below: 50 -> 5, 312 ->
                    // 31, and 3120 -> 312 -> 31. Readings of zero or below show N/A.
                    do {
                        temperBefore = temperBefore / 10;
                    } while (temperBefore > 100);
                    // The unit follows the app's Celsius setting; the Fahrenheit value is
                    // truncated to an int.
                    if (((KgApplication) getActivity().getApplication()).isCelsiusLocal()) {
                        temperatureText.setText(temperBefore + "°C");
                    } else {
                        temperatureText.setText((int) DeviceStateUtils.temperatureConvert2Fahrenheit(temperBefore) + "°F");
                    }
                } else {
                    temperatureText.setText("N/A");
                }
                remainingCapacity = (int) DeviceStateUtils.getBatteryCapacity((KgApplication) getActivity().getApplication());
                remainingCapacity = remainingCapacity * batteryLevel / 100;
                // Integer divide then multiply drops the last digit, e.g. 1507 → 1500.
                remainingCapacity = remainingCapacity / 10 * 10;
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                    isCharging = true;
                } else {
                    isCharging = false;
                }
                // Starts the wave only on the change into charging and cancels it whenever not
                // charging, so repeated broadcasts do not restart it.
                if (waveHelper != null) {
                    if (isCharging && !waveRunning) {
                        waveRunning = true;
                        waveHelper.start();
                    } else if (!isCharging) {
                        waveRunning = false;
                        waveHelper.cancel();
                    }
                }
                // A missing extra (-1) counts as not charging; plug values other than AC, USB and
                // wireless leave chargingType unchanged.
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                if (plugged != -1) {
                    switch (plugged) {
                        case BatteryManager.BATTERY_PLUGGED_AC:
                            chargingType = 0;
                            break;
                        case BatteryManager.BATTERY_PLUGGED_USB:
                            chargingType = 1;
                            break;
                        case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                            chargingType = 1;
                            break;
                    }
                } else {
                    isCharging = false;
                }
                // Below 80 % uses mode 0, 80–99 % mode 1, and 100 % the trickle countdown unless
                // the "trickle_is_finish" preference is true, in which case the battery-time
                // estimate is shown.
                if (isCharging) {
                    if (batteryLevel < 80) {
                        countdownSeconds = 0;
                        updateTimeText(0);
                    } else if (batteryLevel < 100) {
                        countdownSeconds = 0;
                        updateTimeText(1);
                    } else {
                        SharedPreferences shared = PreferencesProvider.getLocalStatShared(getActivity());
                        boolean isFinishTrickle = shared.getBoolean("trickle_is_finish", false);
                        if (!isFinishTrickle) {
                            // Reads the saved countdown with a default of 15, from the same
                            // preference store as the flag above.
                            countdownSeconds = PreferencesProvider.getLocalStatShared(context).getInt("trickle_TIME", 15);
                            updateTimeText(2);
                        } else {
                            updateTimeText(-1);
                        }
                    }
                } else {
                    updateTimeText(-1);
                }
            } else if ("com.privira.battery.ACTION_SCREEN_BOOST".equals(intent.getAction())) {
                // Closes the host activity.
                getActivity().finish();
            } else if ("com.privira.battery.ACTION_GET_NOTIFICATION_COMPLETE".equals(intent.getAction())) {
                // The badge shows the size of NotificationMonitorService.filteredNotifications and
                // is hidden when it is empty.
                if (NotificationMonitorService.filteredNotifications.size() > 0) {
                    messageNumText.setVisibility(View.VISIBLE);
                    messageNumText.setText(String.valueOf(NotificationMonitorService.filteredNotifications.size()));
                } else {
                    messageNumText.setVisibility(View.GONE);
                    messageNumText.setText("");
                }
            } else if ("update_countdown_action".equals(intent.getAction())) {
                // Only the minute slot changes; 7 shows "07" and 12 shows "12".
                countdownSeconds = intent.getIntExtra("countdown_extra", 0);
                if(countdownSeconds<10&&countdownSeconds>=0) {
                    textFullChargedMinute.setText("0" + countdownSeconds);
                }else{
                    textFullChargedMinute.setText(""+countdownSeconds);
                }
            } else if ("stop_trickle_action".equals(intent.getAction())) {
                // The trickle phase is over, so the battery-time estimate replaces the countdown
                // and the complete mark appears.
                updateTimeText(-1);
                setTrickleStopped(true);
            }
        }
    };

    /**
     * Starts true because onCreateView starts the wave helper unconditionally.
     */
    private boolean waveRunning = true;

    public ChargingMonitorFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Registers the receiver for five actions; ACTION_BATTERY_CHANGED is sticky, so the current
     * battery state is delivered soon after registration.
     */
    @SuppressLint("CutPasteId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mFilter.addAction("com.privira.battery.ACTION_SCREEN_BOOST");
        mFilter.addAction("com.privira.battery.ACTION_GET_NOTIFICATION_COMPLETE");
        mFilter.addAction("stop_trickle_action");
        mFilter.addAction("update_countdown_action");
        getActivity().registerReceiver(batteryReceiver, mFilter);
    }

    /**
     * Looks up the ad containers before loading the tier list and starting ads, since the "none"
     * tier and the ad callbacks use them; it then lets the page show over the lock screen and
     * registers the host with the application as its screen-saver activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chargingmonitor_battery, null);
        adContainer = (RelativeLayout) rootView.findViewById(R.id.ad_container);
        admobLayout = (FrameLayout) rootView.findViewById(R.id.layout_admob);
        loadPriorityList();
        getPriorityAd();
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        ((KgApplication) getActivity().getApplication())
                .setScreenSaverActivity(getActivity());
        countdownSeconds = 0;
        batteryPercentText = (TextView) rootView.findViewById(R.id.battery_persentage);
        batteryPercentText.setText("N/A");
        messagesView = rootView.findViewById(R.id.messages);
        if (AndroidVersion.getAndroidSDKVersion() > 18) {
            messagesView.setVisibility(View.VISIBLE);
        }
        messageNumText = (TextView) rootView.findViewById(R.id.message_num);
        messagesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (batteryCallback != null) {
                    batteryCallback.gotoNotification();
                }
            }
        });
        textFullChargedHour = (TextView) rootView.findViewById(R.id.text_full_charged_hour);
        textFullChargedMinute = (TextView) rootView.findViewById(R.id.text_full_charged_minute);
        fullChargedText = (TextView) rootView.findViewById(R.id.full_charged_text);
        // With batteryLevel still 0 this shows a full-charge estimate of 100 × per-percent time
        // until the first battery broadcast.
        updateTimeText(0);
        voltageText = (TextView) rootView.findViewById(R.id.voltage_text);
        temperatureText = (TextView) rootView.findViewById(R.id.temperature_text);
        waveView = (WaveView) rootView.findViewById(R.id.wvfcm);
        waveView.setWaterLevelRatio(1);
        waveHelper = new WaveHelper(waveView);
        waveHelper.start();

        // Opens the settings screen and also passes 1 to updateUnLockTime on the host's
        // remoteService when there is one.
        rootView.findViewById(R.id.setting_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChargingMonitorSettingActivity.class);
                startActivity(intent);
                try {
                    if (getActivity() != null && getActivity() instanceof ChargingMonitorActivity)
                        if (((ChargingMonitorActivity) getActivity()).remoteService != null)
                            ((ChargingMonitorActivity) getActivity()).remoteService.updateUnLockTime(1);
                } catch (Exception e2) {
                }

            }
        });

        return rootView;
    }

    /**
     * The receiver may already have been removed by cancelBroadcastReceiver; the exception from
     * unregistering twice is swallowed.
     */
    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
            }
            ((KgApplication) getActivity().getApplication()).setScreenSaverActivity(null);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // The banner's own refresh stops while the page is hidden or the screen is off.
    public void refreshAdOnPause() {
        // Banner pause and resume are driven by the host; the native view is not affected.
        if (adView != null) adView.pause();
    }

    public void refreshAdOnResume() {
        if (adView != null) adView.resume();
    }

    /**
     * Logs the page view to Flurry and shows a badge of "1" when NotificationFragment reports
     * notification access is not enabled.
     */
    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.logEvent("QuichChargePage");
        if (!NotificationFragment.isEnabled(getActivity())) {
            messageNumText.setVisibility(View.VISIBLE);
            messageNumText.setText(String.valueOf(1));
        }
        // Below 100 % the complete mark from an earlier trickle stop is hidden again.
        if (batteryLevel < 100) {
            setTrickleStopped(false);
        }
    }

    /**
     * The callback is kept for taps on the messages view; pass null to turn them off.
     */
    public void setBatteryCallBack(GotoNotificationCallback cb) {
        batteryCallback = cb;
    }

    /**
     * Implemented by the host to open the notification page.
     */
    public interface GotoNotificationCallback {
        void gotoNotification();
    }

    /**
     * True restarts the wave only while charging and not already running; false always cancels it,
     * and the next charging broadcast can start it again.
     */
    public void setWaveViewForChargeMState(boolean isHover) {
        if (waveView != null && waveHelper != null) {
            if (isHover) {
                if (isCharging && !waveRunning) {
                    waveRunning = true;
                    waveHelper.start();
                }
            } else {
                waveRunning = false;
                waveHelper.cancel();
            }
        }
    }

    /**
     * Lets the host stop updates before onDestroy; its later second unregister is caught there.
     */
    public void cancelBroadcastReceiver() {
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Restarts the tier walk at index 0 only when server config allows ads here; the two-minute
     * throttle and the banner null check still limit repeat requests.
     */
    public void getPriorityAd() {
        if (ServerConfigHelper.isSlShowAd()) {
            priorityAdIndex = 0;
            loadAdByPriority(priorityAdIndex);
        }
    }
}
