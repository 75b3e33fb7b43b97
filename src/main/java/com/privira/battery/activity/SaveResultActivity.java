/*
 * Shows the result screen after a saving run: it turns the "save_time" extra (milliseconds) into
 * an hours-and-minutes display, adds it to a running total kept in shared preferences and posts
 * that total as a TimeValue event. It also fills one ad slot by walking a per-page network
 * priority list, starting at adIndex 0 on every resume. The Facebook, banner and native load
 * callbacks advance adIndex and call loadAdAt again when a load fails, and the "admob" entry first
 * walks its own floor list of ad unit ids. Loads are rate-limited by lastAdLoadTime and
 * lastFacebookLoadTime.
 */
package com.privira.battery.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.flurry.android.FlurryAgent;
import com.privira.battery.IBatteryService;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.event.TimeValue;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.AdRequestFactory;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.NativeAdBinder;
import com.privira.battery.util.ResultInterstitialUtil;
import com.privira.rate.RateDialogHelper;
import com.privira.battery.util.config.FeatureFlags;
import com.privira.battery.util.config.ServerConfigHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

public class SaveResultActivity extends ThemedActivity implements View.OnClickListener {


    private KgApplication app;
    private TextView descriptionText;
    /**
     * Seconds saved in this run: the "save_time" extra in milliseconds divided by 1000, so 90500
     * ms gives 90; 0 when the extra is absent.
     */
    private long saveTimeSeconds;
    private View returnLayout;
    private RelativeLayout facebookAdView;
    private NativeAdLayout nativeAdContainer;
    private NativeAd facebookNativeAd;
    private FrameLayout admobContainer;
    private List<com.google.android.gms.ads.formats.NativeAdOptions> nativeAds = null;
    private List<String> admobPriorityList;
    private AdView admobBannerView;
    /**
     * Position in admobPriorityList now being tried; reset to 0 by restartAdLoading and
     * incremented by each failure path before loadAdAt is called again.
     */
    private int adIndex = 0;
    private String fromSource = "";
    /**
     * Start time of the last AdMob-family load; loadAdAt skips new admob, admob_banner or native
     * loads until 120000 ms (two minutes) have passed, and BannerAdListener.onAdOpened resets it
     * to 0.
     */
    private long lastAdLoadTime = 0;
    private boolean admobNativeAdShown = false;

    /**
     * Filled asynchronously by serviceConnection once the bindService call in onCreate connects;
     * null until then, and left unchanged on disconnect.
     */
    private IBatteryService remoteService = null;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra returns null when there is no "from" extra; the literal is on the left of
        // equals, so null counts as not "consump_app" and the broadcast is sent.
        fromSource = getIntent().getStringExtra("from");
        if (!"consump_app".equals(fromSource)) {
            Intent intent = new Intent("hb_action_remove_optimizable");
            sendBroadcast(intent);
        }

        lastFacebookLoadTime = 0;
        app = (KgApplication) getApplication();
        // setContentView must come before initAds, because applyTheme looks up nativeAdContainer
        // in this layout and inflates facebookAdView for it.
        setContentView(R.layout.activity_save_result);
        initAds();
        descriptionText = findViewById(R.id.description_text);
        admobContainer = findViewById(R.id.layout_admob);
        saveTimeSeconds = getIntent().getLongExtra("save_time", 0) / 1000;
        returnLayout = findViewById(R.id.return_layout);
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Adds saveTimeSeconds to the stored total only on the first create, not on recreation.
        if (savedInstanceState == null) {
            setTotalTimeView();
        }
        // Runs on every create, including recreation, since it only formats saveTimeSeconds and
        // leaves the stored total alone.
        setCurrentTimeView();
        // The binding is released in onDestroy.
        bindService(new Intent(this, BatteryRemoteService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        ResultInterstitialUtil.getInstance().showInterstitialAd();
        RateDialogHelper.build().showRateDialogAfterClean(this);
    }

    @Override
    protected void onDestroy() {
        // unbindService throws IllegalArgumentException if the connection is not registered; any
        // exception here is swallowed so the ad cleanup below still runs.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            // Ignore.
        }
        // Releases the native ad and banner created by loadFacebookAd and initAdmobBanner before
        // the activity goes away.
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            facebookNativeAd = null;
        }
        if (admobBannerView != null) {
            admobBannerView.destroy();
            admobBannerView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.logEvent("ResultPage");

        // Every resume restarts the priority walk at index 0; the time checks in loadAdAt keep a
        // quick return from reloading, so coming back within two minutes skips an admob entry.
        restartAdLoading();
    }

    /**
     * Dispatches on the priority entry at index, compared case-insensitively: "admob" walks the
     * floor list, "facebook" loads a Facebook native ad, "admob_banner" loads a banner, "none"
     * hides both ad containers, and any other string loads a native ad with the current
     * resultAdId. Past the end of the list nothing more is tried. Every exception is swallowed.
     */
    private void loadAdAt(int index) {
        try {
            if (index >= admobPriorityList.size()) {
                return;
            }

            String adType = "admob";
            try {
                adType = admobPriorityList.get(index);
            } catch (Exception e) {
                // Keep the default ad type.
            }
            if ("admob".equalsIgnoreCase(adType)) {
                // 120000 ms is two minutes; inside that window after the last AdMob-family load
                // start, this entry returns without advancing adIndex.
                if (System.currentTimeMillis() - lastAdLoadTime > 120000L) {
                    loadNextFloorAd();
                } else {
                    return;
                }
            } else if ("facebook".equalsIgnoreCase(adType)) {
                // Facebook has its own ten-minute (600000 ms) window and returns before
                // lastAdLoadTime is touched, so it never delays the AdMob entries.
                if (System.currentTimeMillis() - lastFacebookLoadTime
                        > 600000L) {
                    loadFacebookAd();
                    lastFacebookLoadTime = System.currentTimeMillis();
                }
                return;
            } else if ("admob_banner".equalsIgnoreCase(adType)) {
                if (System.currentTimeMillis() - lastAdLoadTime > 120000L) {
                    initAdmobBanner();
                    loadAdmobBanner();
                } else {
                    return;
                }
            } else if ("none".equalsIgnoreCase(adType)) {
                // The "none" entry ends the walk; no later entry is tried.
                hideAds();
                return;
            } else {
                if (System.currentTimeMillis() - lastAdLoadTime > 120000L) {
                    loadAdmobNativeAd();
                } else {
                    return;
                }
            }
            // Reached only by the branches that started an AdMob load; every skip path returns
            // above.
            lastAdLoadTime = System.currentTimeMillis();
        } catch (Exception e) {
            // Ignore.
        }
    }

    /**
     * Re-fetches admobContainer, inflates the native layout with no parent, fills it through
     * NativeAdBinder only when the container exists, replaces any earlier ad in it and hides the
     * Facebook container so just one ad shows.
     */
    private void showAdmobNativeAd(UnifiedNativeAd ad) {
        admobContainer = findViewById(R.id.layout_admob);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.admob_result_full_native_ad, null);
        if (admobContainer != null) {
            NativeAdBinder.populateUnifiedNativeAdView(ad, adView);
            admobContainer.removeAllViews();
            admobContainer.addView(adView);
            admobContainer.setVisibility(View.VISIBLE);

            if (nativeAdContainer != null) {
                nativeAdContainer.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Start time of the last Facebook request, checked against the 600000 ms window in loadAdAt;
     * set to 0 in onCreate so the first visit can load.
     */
    private long lastFacebookLoadTime = 0;
    private boolean resumed = false;

    /**
     * Destroys any earlier NativeAd before creating a new one; the result arrives in
     * FacebookAdListener.
     */
    private void loadFacebookAd() {
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
        }
        facebookNativeAd = new NativeAd(this, ServerConfigHelper.getFbAdId("SAVE_RESULT", "YOUR_FB_PLACEMENT_ID"));
        facebookNativeAd.setAdListener(new FacebookAdListener());
        facebookNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    // ad network priority for this page
    private void loadPriorityList() {
        try {
            // If this lookup throws, admobPriorityList stays null on this first call and the check
            // below replaces it.
            admobPriorityList = android.support.af.ia.core.AdPriorityManager.getInstance().getPriorityList("SAVE_RESULT", false);
        } catch (Exception pe) {
            pe.printStackTrace();
        }

        // A null or empty list becomes the single entry "admob", so loadAdAt always has at least
        // one entry to try.
        if (admobPriorityList == null || admobPriorityList.size() == 0) {
            admobPriorityList = new ArrayList<String>();
            admobPriorityList.add("admob");
        }
    }

    /**
     * init ad view, priority list
     */
    private void initAds() {
        // Order matters: both lists must exist before onResume calls restartAdLoading, and
        // applyTheme needs the content view already set.
        loadPriorityList();
        applyTheme();
        loadFloorList();
    }

    private void restartAdLoading() {
        adIndex = 0;
        loadAdAt(adIndex);
    }

    private void applyTheme() {
        // Facebook Native Ad
        nativeAdContainer = (NativeAdLayout) findViewById(R.id.nativeAdContainer);
        nativeAdContainer.setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so facebookAdView has no parent yet; inflateAd adds it
        // to nativeAdContainer on the first Facebook load and reuses it afterwards.
        facebookAdView = (RelativeLayout) inflater.inflate(R.layout.facebook_result_native_ads, nativeAdContainer, false);
    }

    /**
     * floor logic
     */
    private List<String> floorList;
    private int floorIndex = 0;

    /**
     * Ad users get three floors tried in order first, second, third; everyone else gets only the
     * third floor.
     */
    private void loadFloorList() {
        floorList = new ArrayList<>();
        if (ServerConfigHelper.isAdUser()) {
            floorList.add("RESULT_FIRST_FLOOR");
            floorList.add("RESULT_SECOND_FLOOR");
        }
        floorList.add("RESULT_THIRD_FLOOR");
    }


    /**
     * Index into floorList; advanced on an empty ad unit id or a failed native load.
     */
    private int floorAdIndex = 0;
    private String resultAdId;

    /**
     * Walks floorList from floorAdIndex: each floor name maps to an ad unit id from BatteryUtils,
     * an empty id skips to the next floor by recursion, and a non-empty one starts
     * loadAdmobNativeAd, whose failure callback advances the floor and calls back here. Once every
     * floor is used it moves to the next priority entry. Example for an ad user whose second-floor
     * id is empty: the first floor fails, the second is skipped, the third loads.
     */
    private void loadNextFloorAd() {
        try {
            if (floorAdIndex >= floorList.size()) {
                //all failed, load next priority
                adIndex++;
                loadAdAt(adIndex);
                return;
            }

            String adFloor = floorList.get(floorAdIndex);
            if ("RESULT_FIRST_FLOOR".equalsIgnoreCase(adFloor)) {
                resultAdId = BatteryUtils.getResultFirstFloorId(this);
            } else if ("RESULT_SECOND_FLOOR".equalsIgnoreCase(adFloor)) {
                resultAdId = BatteryUtils.getResultSecondFloorId(this);
            } else if ("RESULT_THIRD_FLOOR".equalsIgnoreCase(adFloor)) {
                resultAdId = BatteryUtils.getResultId(this);
            }

            if (!TextUtils.isEmpty(resultAdId)) {
                loadAdmobNativeAd();
            } else {
                floorAdIndex++;
                loadNextFloorAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the banner once and reuses it on later loads; its ad unit id comes from BatteryUtils
     * for the CHARGING_MONITOR key and its results go to BannerAdListener.
     */
    private void initAdmobBanner() {
        if (admobBannerView == null) {
            admobBannerView = new AdView(this);
            admobBannerView.setAdSize(AdSize.O00000oO);
            admobBannerView.setAdUnitId(BatteryUtils.getAdmobBannerRandomAdId("CHARGING_MONITOR"));
            admobBannerView.setAdListener(new BannerAdListener());
        }
    }

    private void hideAds() {
        if (nativeAdContainer != null) {
            nativeAdContainer.setVisibility(View.GONE);
        }

        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only sends the request; BannerAdListener.onAdLoaded puts the banner into admobContainer.
     */
    private void loadAdmobBanner() {
        if (admobBannerView != null) {
            AdRequest adRequest = AdRequestFactory.getAdRequestBuilder().build();
            admobBannerView.loadAd(adRequest);
        }
    }

    /**
     * Builds a loader for resultAdId as last set by loadNextFloorAd; success shows the ad and
     * records the id through BatteryUtils.saveShowedResultAd, and failure advances floorAdIndex
     * and tries the next floor unless the activity is finishing.
     */
    private void loadAdmobNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, resultAdId);
        AdLoader adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // A callback that arrives while the activity is finishing is dropped, so no view
                // is touched after the user has left.
                if (ad == null || isFinishing()) {
                    return;
                }
                try {
                    admobNativeAdShown = true;
                    showAdmobNativeAd(ad);
                    BatteryUtils.saveShowedResultAd(SaveResultActivity.this, resultAdId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (!isFinishing()) {
                    floorAdIndex++;
                    loadNextFloorAd();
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

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        }).build();

        adLoader.loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }

    /**
     * 获取节省时间
     */
    public Long getTotalTime() {
        // The total is stored in seconds; 0 comes back when nothing has been saved yet.
        SharedPreferences sp = getSharedPreferences("total_save_time_sf", Activity.MODE_PRIVATE);
        return sp.getLong("total_save_time", 0);
    }

    /**
     * 存储节省时间
     */
    public Boolean saveTotalTime(long totalTime) {
        try {
            SharedPreferences sp = getSharedPreferences("total_save_time_sf", Activity.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putLong("total_save_time", totalTime);
            // commit writes synchronously, so the new total is stored before the TimeValue event
            // is posted on the default EventBus.
            edit.commit();
            TimeValue timeValue = new TimeValue();
            timeValue.setTime(totalTime);
            de.greenrobot.event.EventBus.getDefault().post(timeValue);
            return true;
        } catch (Exception e) {
            // Returns false on any exception, including one thrown while posting the event after
            // the value was already committed.
            return false;
        }
    }

    /**
     * 显示本次节省时间
     */
    public void setCurrentTimeView() {
        // A zero saveTimeSeconds, which covers a missing extra or under one second, shows the
        // oract text and hides the hour/minute row.
        if (saveTimeSeconds == 0) {
            descriptionText.setText(R.string.oract);
            findViewById(R.id.linear_time).setVisibility(View.GONE);
        } else {
            descriptionText.setText(R.string.tsrac);
            findViewById(R.id.linear_time).setVisibility(View.VISIBLE);
            long hour = saveTimeSeconds / 3600;
            long minute;
            // Minutes round up when leftover seconds remain. Example: 3725 s gives hour 3725/3600
            // = 1, remainder 125, 125 % 60 = 5, so minute = 125/60 + 1 = 3, shown as "01" and
            // "03"; 3590 s gives hour 0 and minute 60.
            if (saveTimeSeconds % 3600 % 60 != 0) {
                minute = saveTimeSeconds % 3600 / 60 + 1;
            } else {
                minute = saveTimeSeconds % 3600 / 60;
            }

            TextView textHour = (TextView) findViewById(R.id.text_hour);
            TextView textMinute = (TextView) findViewById(R.id.text_minute);
            // Values below 10 get one leading zero; larger values are shown as they are, for
            // example 123.
            textHour.setText((hour < 10 ? "0" : "") + hour);
            textMinute.setText((minute < 10 ? "0" : "") + minute);
        }
    }

    /**
     * 设置累计节省时间
     */
    public void setTotalTimeView() {
        // Read, add, write of the stored total in seconds: with 600 stored and 90 saved now, 690
        // is committed and posted.
        long totalTime = getTotalTime();
        totalTime += saveTimeSeconds;
        saveTotalTime(totalTime);
    }

    @Override
    public void onBackPressed() {
        // For launches with the saverwidget extra equal to 1 or from the drifter, toolbar or
        // widget sources, MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which brings an
        // existing instance forward and clears activities above it.
        if (getIntent().getIntExtra("saverwidget", 0) == 1
                || "drifter".equals(fromSource)
                || "toolbar".equals(fromSource)
                || "widget".equals(fromSource)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
        // The interstitial is requested again on leaving, as in onCreate.
        ResultInterstitialUtil.getInstance().showInterstitialAd();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Binds a loaded Facebook NativeAd into view. The view is added to nativeAdContainer only
     * while it has no parent, so repeated loads reuse the same facebookAdView. The title shows the
     * advertiser name, the body is hidden when empty, and the AdChoices view replaces whatever
     * ad_choices_container held. The whole view is registered with its media and icon views, but
     * only the views enabled by the SAVE_RESULT FeatureFlags go in the click list.
     */
    public void inflateAd(final NativeAd nativeAd, final View view) {
        nativeAd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (v.getId() != R.id.nativeAdCallToAction) {
                    }
                }
                return false;
            }
        });
        if (view.getParent() == null) {
            nativeAdContainer.addView(view);
        }
        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = view.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = view.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = view.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) view.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = view.findViewById(R.id.nativeAdCallToAction);

        FrameLayout adChoiceContainer = view.findViewById(R.id.layout_fb_image);
        TextView fbAdSponsored = view.findViewById(R.id.native_ad_sponsored_label);

        // Setting the Text
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());

        if (TextUtils.isEmpty(nativeAd.getAdBodyText())) {
            nativeAdBody.setVisibility(View.GONE);
        } else {
            nativeAdBody.setVisibility(View.VISIBLE);
        }

        fbAdSponsored.setText(nativeAd.getSponsoredTranslation());

        // Add adChoices icon
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Register the views enabled by the click setting for clicks.
        List<View> clickableViews = new ArrayList<View>();
        FeatureFlags flags = ServerConfigHelper.getFbClickSetting("SAVE_RESULT");
        if (flags.mediaClickable) {
            clickableViews.add(nativeAdMedia);
        }

        if (flags.iconClickable) {
            clickableViews.add(nativeAdIcon);
        }

        if (flags.callToActionClickable) {
            clickableViews.add(nativeAdCallToAction);
        }

        if (flags.titleClickable) {
            clickableViews.add(nativeAdTitle);
        }

        if (flags.bodyClickable) {
            clickableViews.add(nativeAdBody);
        }

        nativeAd.registerViewForInteraction(view, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Receives the result of loadFacebookAd; success swaps the AdMob slot for the Facebook one,
     * and an error moves on to the next priority entry.
     */
    class FacebookAdListener implements NativeAdListener {

        @Override
        public void onAdLoaded(Ad ad) {
            if (ad == null || isFinishing() || nativeAdContainer == null) {
                return;
            }

            nativeAdContainer.setVisibility(View.VISIBLE);
            if (admobContainer != null) {
                admobContainer.setVisibility(View.GONE);
            }
            // Drops the previous view registration before inflateAd registers facebookAdView again
            // for this ad.
            facebookNativeAd.unregisterView();
            inflateAd(facebookNativeAd, facebookAdView);
            facebookNativeAd.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (v.getId() != R.id.nativeAdCallToAction) {
                        }
                    }
                    return false;
                }
            });
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                if (!isFinishing()) {
                    // Advances and retries only while the activity is alive; exceptions from the
                    // retry are swallowed.
                    adIndex++;
                    loadAdAt(adIndex);
                }
            } catch (Exception e) {
                // Ignore.
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
        }
    }

    /**
     * Receives banner results from initAdmobBanner; a failure moves on to the next priority entry
     * unless the activity is finishing.
     */
    class BannerAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (isFinishing()) {
                return;
            }
            adIndex++;
            loadAdAt(adIndex);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Both containers are hidden first; then the banner replaces admobContainer's
            // children, centered at wrap-content size, and admobContainer is shown again while the
            // Facebook container stays hidden.
            if (!isFinishing() && admobBannerView != null) {
                if (nativeAdContainer != null) {
                    nativeAdContainer.setVisibility(View.GONE);
                }

                if (admobContainer != null) {
                    admobContainer.setVisibility(View.GONE);
                }

                admobBannerView.setVisibility(View.VISIBLE);
                admobContainer.removeAllViews();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                admobContainer.addView(admobBannerView, lp);
                admobContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Clearing lastAdLoadTime lets the next onResume start a fresh AdMob-family load
            // without waiting out the two-minute window.
            lastAdLoadTime = 0;
        }
    }
}
