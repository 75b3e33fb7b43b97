/*
 * Shows the result screen after a battery saving run. It turns the saved time from the launching
 * intent into hours and minutes, adds it to a running total kept in shared preferences and posts
 * that total on EventBus. It also binds to the battery service and fills one ad slot by walking a
 * priority list of ad sources taken from configuration. loadAdAt picks the source at loadIndex,
 * and AdMob native requests step through the floor ids in adSequence using sequenceIndex. Each
 * failure callback, unless the activity is finishing, advances one of these indexes and calls
 * loadAdAt or tryNextSource again. The walk restarts from the first source on every resume, and
 * time stamps throttle repeat requests.
 */
package com.privira.battery.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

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
import com.privira.battery.event.TimeValue;
import com.privira.battery.R;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.config.FeatureFlags;
import com.privira.battery.util.config.ServerConfigHelper;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.AdRequestFactory;
import com.privira.battery.util.NativeAdBinder;
import com.privira.battery.util.ResultInterstitialUtil;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the intent extras 'save_time' (milliseconds), 'from' and 'saverwidget' in onCreate and
 * onBackPressed.
 */
public class RepairResultActivity extends ThemedActivity implements View.OnClickListener {

    private View returnLayout;
    private TextView descriptionText;
    private KgApplication application;

    /**
     * Saved time in whole seconds, from the 'save_time' extra divided by 1000. It is zero when the
     * extra is absent.
     */
    private long saveTime;

    /**
     * Shared slot for AdMob content, where a native ad view or the banner replaces whatever was
     * there before.
     */
    private FrameLayout admobContainer;
    /**
     * Holds the Facebook native ad. It is hidden whenever AdMob content is shown, and the reverse.
     */
    private NativeAdLayout nativeAdContainer;
    /**
     * Inflated once and reused. It is attached to nativeAdContainer on the first Facebook load
     * only.
     */
    private RelativeLayout fbAdView;

    /**
     * AdMob native unit id for the current floor. tryNextSource sets it and loadAdmobNative reads
     * it when it builds its loader.
     */
    private String currentAdId;
    private List<com.google.android.gms.ads.formats.NativeAdOptions> nativeAds = null;
    private int pendingAdIndex = 0;
    private String fromSource = "";
    private boolean resultAdLoaded = false;

    /**
     * Remote battery service proxy. It stays null until the bind started in onCreate connects.
     */
    private IBatteryService batteryRemote = null;
    private NativeAd facebookAd;
    private AdView admobBanner;
    /**
     * Ad source names in the order they are tried, matched without case against admob, facebook,
     * admob_banner and none.
     */
    private List<String> priorityList;

    /**
     * Time stamps in milliseconds of the last Facebook and AdMob requests. Zero means no request
     * yet, so the first throttle check passes.
     */
    private long lastFacebookLoad = 0L;
    /**
     * Position in priorityList. Source-level failures advance it, and it returns to zero on every
     * resume.
     */
    private int loadIndex = 0;
    private long lastAdmobLoad = 0L;
    /**
     * Position in adSequence. It advances when a floor has no id or its request fails.
     */
    private int sequenceIndex = 0;
    private List<String> adSequence;

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Turns the raw binder into the service interface through the generated stub.
            RepairResultActivity.this.batteryRemote = IBatteryService.BatteryServiceStub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    
    /**
     * Must run after setContentView. The Facebook layout is inflated with attachToRoot false, so
     * it joins the container only when an ad arrives.
     */
    private void applyTheme() {
        this.nativeAdContainer = (NativeAdLayout) findViewById(R.id.nativeAdContainer);
        this.nativeAdContainer.setVisibility(View.GONE);

        this.fbAdView = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.facebook_result_native_ads, this.nativeAdContainer, false);
    }

    // Loads the ad source at the given priority position; admob sources are throttled to one request per two minutes.
    private void loadAdAt(int i) {
        // Kept as the source if the list lookup below throws.
        String adSource = "admob";
        try {
            if (i >= this.priorityList.size()) {
                return;
            }
            try {
                adSource = this.priorityList.get(i);
            } catch (Exception ignored) {
            }

            // Plain admob goes through the floor sequence rather than a single request.
            // tryNextSource may itself advance loadIndex and come back here.
            if ("admob".equalsIgnoreCase(adSource)) {
                if (System.currentTimeMillis() - this.lastAdmobLoad <= 120000L) {
                    return;
                }
                tryNextSource();
            } else if ("facebook".equalsIgnoreCase(adSource)) {
                // Facebook has its own ten minute window (600000 ms). It returns before
                // lastAdmobLoad is updated, so it never delays AdMob sources.
                if (System.currentTimeMillis() - this.lastFacebookLoad > 600000L) {
                    loadFacebookAd();
                    this.lastFacebookLoad = System.currentTimeMillis();
                }
                return;
            } else if ("admob_banner".equalsIgnoreCase(adSource)) {
                if (System.currentTimeMillis() - this.lastAdmobLoad <= 120000L) {
                    return;
                }
                initAdmobBanner();
                loadAdmobBanner();
            } else if ("none".equalsIgnoreCase(adSource)) {
                // 'none' hides both ad slots and leaves the time stamps unchanged.
                hideAds();
                return;
            } else {
                // Any other name falls back to an AdMob native request with whatever currentAdId
                // holds.
                if (System.currentTimeMillis() - this.lastAdmobLoad <= 120000L) {
                    return;
                }
                loadAdmobNative();
            }
            // Stamped after each AdMob branch, including the floor walk. For example, a stamp at
            // t=0 blocks AdMob sources until more than 120000 ms have passed.
            this.lastAdmobLoad = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    private void showAdmobNativeAd(UnifiedNativeAd unifiedNativeAd) {
        this.admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
        // Inflated without a parent. It is attached only if the container exists, and any earlier
        // ad or banner in that container is removed first.
        UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.admob_result_full_native_ad, null);
        if (this.admobContainer != null) {
            NativeAdBinder.populateUnifiedNativeAdView(unifiedNativeAd, unifiedNativeAdView);
            this.admobContainer.removeAllViews();
            this.admobContainer.addView(unifiedNativeAdView);
            this.admobContainer.setVisibility(View.VISIBLE);
            if (this.nativeAdContainer != null) {
                this.nativeAdContainer.setVisibility(View.GONE);
            }
        }
    }

    
    private void loadFacebookAd() {
        // Destroys the previous ad before replacing it, so only one Facebook ad object is kept.
        if (this.facebookAd != null) {
            this.facebookAd.destroy();
        }
        // The placement id comes from server config, with the given string as its fallback.
        this.facebookAd = new NativeAd(this, ServerConfigHelper.getFbAdId("REPAIRE_RESULT", "YOUR_FB_PLACEMENT_ID"));
        this.facebookAd.setAdListener(new FacebookAdListener());
        // Asks the SDK to cache all media of the ad as part of the load.
        this.facebookAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    
    private void loadPriorityList() {
        try {
            // Reads the list under the SAVE_RESULT key. If the lookup throws, priorityList keeps
            // its earlier value.
            this.priorityList = android.support.af.ia.core.AdPriorityManager.getInstance().getPriorityList("SAVE_RESULT", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // A null or empty list becomes a single admob entry, so loadAdAt(0) always has a source to
        // try.
        if (this.priorityList == null || this.priorityList.size() == 0) {
            this.priorityList = new ArrayList<>();
            this.priorityList.add("admob");
        }
    }

    
    private void initAds() {
        // The list and the Facebook container must exist before onResume calls resetSequence.
        loadPriorityList();
        applyTheme();
        buildAdSequence();
    }

    
    private void resetSequence() {
        // Only loadIndex restarts. sequenceIndex keeps its value, so the floor walk continues from
        // where it last stopped.
        this.loadIndex = 0;
        loadAdAt(this.loadIndex);
    }

    
    private void buildAdSequence() {
        // Rebuilt from scratch on each call. Ad users get three floors and others get only the
        // third; for a non-ad user the sequence is just RESULT_THIRD_FLOOR.
        this.adSequence = new ArrayList<>();
        if (ServerConfigHelper.isAdUser()) {
            this.adSequence.add("RESULT_FIRST_FLOOR");
            this.adSequence.add("RESULT_SECOND_FLOOR");
        }
        
        this.adSequence.add("RESULT_THIRD_FLOOR");
    }

    // Tries the admob native floors in order; when all are used up, moves on to the next priority source.
    private void tryNextSource() {
        try {
            // Past the last floor (for example index 3 of three floors), the admob source counts
            // as failed and the next priority source is tried.
            if (this.sequenceIndex >= this.adSequence.size()) {
                this.loadIndex++;
                loadAdAt(this.loadIndex);
                return;
            }

            String adGroup = this.adSequence.get(this.sequenceIndex);
            if ("RESULT_FIRST_FLOOR".equalsIgnoreCase(adGroup)) {
                this.currentAdId = BatteryUtils.getResultFirstFloorId(this);
            } else if ("RESULT_SECOND_FLOOR".equalsIgnoreCase(adGroup)) {
                this.currentAdId = BatteryUtils.getResultSecondFloorId(this);
            } else if ("RESULT_THIRD_FLOOR".equalsIgnoreCase(adGroup)) {
                this.currentAdId = BatteryUtils.getResultId(this);
            }

            // A floor with no configured id is skipped at once by recursion, so a run of empty ids
            // sends no request.
            if (!TextUtils.isEmpty(this.currentAdId)) {
                loadAdmobNative();
            } else {
                this.sequenceIndex++;
                tryNextSource();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    private void initAdmobBanner() {
        // Created once and reused, so later calls only reload it through loadAdmobBanner.
        if (this.admobBanner == null) {
            this.admobBanner = new AdView(this);
            this.admobBanner.setAdSize(AdSize.O00000oO);
            // Its unit id is chosen once, at creation, under the CHARGING_MONITOR key.
            this.admobBanner.setAdUnitId(BatteryUtils.getAdmobBannerRandomAdId("CHARGING_MONITOR"));
            this.admobBanner.setAdListener(new AdmobListener());
        }
    }

    
    private void hideAds() {
        // Only the containers are hidden; the ad objects stay alive.
        if (this.nativeAdContainer != null) {
            this.nativeAdContainer.setVisibility(View.GONE);
        }
        if (this.admobContainer != null) {
            this.admobContainer.setVisibility(View.GONE);
        }
    }

    
    private void loadAdmobBanner() {
        if (this.admobBanner != null) {
            // No request is sent if initAdmobBanner has not run yet.
            AdRequest adRequest = AdRequestFactory.getAdRequestBuilder().build();
            this.admobBanner.loadAd(adRequest);
        }
    }

    
    private void loadAdmobNative() {
        // currentAdId is read here, so later changes to it do not affect this request.
        AdLoader.Builder builder = new AdLoader.Builder(this, this.currentAdId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Ignores ads that arrive after the activity has started finishing.
                if (unifiedNativeAd == null || RepairResultActivity.this.isFinishing()) {
                    return;
                }
                try {
                    RepairResultActivity.this.resultAdLoaded = true;
                    RepairResultActivity.this.showAdmobNativeAd(unifiedNativeAd);
                    // Records through BatteryUtils the unit id of the ad that was just shown.
                    BatteryUtils.saveShowedResultAd(RepairResultActivity.this, RepairResultActivity.this.currentAdId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failed floor moves on to the next floor, not the next source. Only the end of
                // the floor walk advances loadIndex.
                if (!RepairResultActivity.this.isFinishing()) {
                    RepairResultActivity.this.sequenceIndex++;
                    RepairResultActivity.this.tryNextSource();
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
        }).build().loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }

    
    public Long getTotalTime() {
        // Total saved seconds across all results, or zero if it was never written.
        return this.getSharedPreferences("total_save_time_sf", MODE_PRIVATE).getLong("total_save_time", 0L);
    }

    /**
     * Listener for the banner only. A failed banner load moves on to the next priority source.
     */
    class AdmobListener extends com.google.android.gms.ads.AdListener {
        
        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            if (RepairResultActivity.this.isFinishing()) {
                return;
            }
            RepairResultActivity.this.loadIndex++;
            RepairResultActivity.this.loadAdAt(RepairResultActivity.this.loadIndex);
        }

        
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (RepairResultActivity.this.isFinishing() || RepairResultActivity.this.admobBanner == null) {
                return;
            }
            if (RepairResultActivity.this.nativeAdContainer != null) {
                RepairResultActivity.this.nativeAdContainer.setVisibility(View.GONE);
            }
            if (RepairResultActivity.this.admobContainer != null) {
                RepairResultActivity.this.admobContainer.setVisibility(View.GONE);
            }
            RepairResultActivity.this.admobBanner.setVisibility(View.VISIBLE);
            // The banner replaces any native ad in the shared slot, centred at wrap-content size
            // (-2 is WRAP_CONTENT and 17 is Gravity.CENTER).
            RepairResultActivity.this.admobContainer.removeAllViews();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
            lp.gravity = 17;
            RepairResultActivity.this.admobContainer.addView(RepairResultActivity.this.admobBanner, lp);
            RepairResultActivity.this.admobContainer.setVisibility(View.VISIBLE);
        }

        
        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Clearing the stamp lets the next loadAdAt request AdMob at once, without waiting out
            // the two minute window.
            RepairResultActivity.this.lastAdmobLoad = 0L;
        }
    }

    /**
     * Listener for the Facebook native ad. Its error callback moves on to the next priority
     * source.
     */
    class FacebookAdListener implements NativeAdListener {
        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        
        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                if (!RepairResultActivity.this.isFinishing()) {
                    RepairResultActivity.this.loadIndex++;
                    RepairResultActivity.this.loadAdAt(RepairResultActivity.this.loadIndex);
                }
            } catch (Exception ignored) {
            }
        }

        
        @Override
        public void onLoggingImpression(Ad ad) {
        }

        
        @Override
        public void onAdLoaded(Ad ad) {
            if (ad == null || RepairResultActivity.this.isFinishing() || RepairResultActivity.this.nativeAdContainer == null) {
                return;
            }
            RepairResultActivity.this.nativeAdContainer.setVisibility(View.VISIBLE);
            if (RepairResultActivity.this.admobContainer != null) {
                RepairResultActivity.this.admobContainer.setVisibility(View.GONE);
            }
            // Drops the earlier view registration before inflateAd registers the reused layout
            // again.
            RepairResultActivity.this.facebookAd.unregisterView();
            RepairResultActivity.this.inflateAd(RepairResultActivity.this.facebookAd, RepairResultActivity.this.fbAdView);

            RepairResultActivity.this.facebookAd.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && view.getId() != R.id.nativeAdCallToAction) {
                    }
                    return false;
                }
            });
        }

        
        @Override
        public void onAdClicked(Ad ad) {
        }
    }

    @Override
    public void onBackPressed() {
        // For launches marked as widget, drifter or toolbar, MainActivity is brought forward with
        // CLEAR_TOP before this screen closes.
        if (this.getIntent().getIntExtra("saverwidget", 0) == 1 ||
                "drifter".equals(this.fromSource) ||
                "toolbar".equals(this.fromSource) ||
                "widget".equals(this.fromSource)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        }

        // Finishes first, then asks the shared interstitial helper to show its ad.
        finish();
        ResultInterstitialUtil.getInstance().showInterstitialAd();
        super.onBackPressed();
    }

    public void inflateAd(final NativeAd nativeAd, View view) {
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && view.getId() != R.id.nativeAdCallToAction) {
                }
                return false;
            }
        });
        
        // fbAdView keeps its parent after the first load, so later loads refill the same view
        // instead of adding it again.
        if (view.getParent() == null) {
            nativeAdContainer.addView(view);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.nativeAdIcon);
        TextView title = (TextView) view.findViewById(R.id.nativeAdTitle);
        TextView body = (TextView) view.findViewById(R.id.nativeAdBody);
        MediaView adBanner = (MediaView) view.findViewById(R.id.nativeAdMedia);
        Button cta = (Button) view.findViewById(R.id.nativeAdCallToAction);
        FrameLayout mediaLayout = (FrameLayout) view.findViewById(R.id.layout_fb_image);

        TextView sponsoredTranslation = (TextView) view.findViewById(R.id.native_ad_sponsored_label);

        // Refills the reused views from the current ad each time. The body is hidden when the ad
        // has no body text.
        cta.setText(nativeAd.getAdCallToAction());
        cta.setVisibility(View.VISIBLE);
        title.setText(nativeAd.getAdvertiserName());
        body.setText(nativeAd.getAdBodyText());
        if (!TextUtils.isEmpty(nativeAd.getAdBodyText())) {
            body.setVisibility(View.VISIBLE);
        } else {
            body.setVisibility(View.GONE);
        }
        sponsoredTranslation.setText(nativeAd.getSponsoredTranslation());

        // The AdChoices container is looked up in the activity layout, not inside the ad view.
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Only the views enabled by the server click setting respond to clicks.
        List<View> clickableViews = new ArrayList<>();
        FeatureFlags clickSettings = ServerConfigHelper.getFbClickSetting("SAVE_RESULT");
        if (clickSettings.mediaClickable) {
            clickableViews.add(adBanner);
        }
        if (clickSettings.iconClickable) {
            clickableViews.add(icon);
        }
        if (clickSettings.callToActionClickable) {
            clickableViews.add(cta);
        }
        if (clickSettings.titleClickable) {
            clickableViews.add(title);
        }
        if (clickSettings.bodyClickable) {
            clickableViews.add(body);
        }
        
        // Must come after the views are filled. It pairs with the unregisterView call in
        // onAdLoaded.
        nativeAd.registerViewForInteraction(view, adBanner, icon, clickableViews);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This may be null when the extra is absent; the constant-first equals calls here and in
        // onBackPressed handle that.
        this.fromSource = getIntent().getStringExtra("from");
        if (!"consump_app".equals(this.fromSource)) {
            // Every launch except one from 'consump_app' sends this broadcast.
            sendBroadcast(new Intent("hb_action_remove_optimizable"));
        }

        this.lastFacebookLoad = 0L;
        this.application = (KgApplication) getApplication();
        setContentView(R.layout.activity_save_result);

        // initAds looks up nativeAdContainer, so it needs the layout set just above.
        initAds();

        descriptionText = (TextView) findViewById(R.id.description_text);
        this.admobContainer = (FrameLayout) findViewById(R.id.layout_admob);

        // Milliseconds become whole seconds, cut down; for example, 3725900 becomes 3725.
        saveTime = getIntent().getLongExtra("save_time", 0L) / 1000L;

        returnLayout = findViewById(R.id.return_layout);
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The total is updated before the current time is shown. Both depend on saveTime and
        // descriptionText being set above.
        setTotalTimeView();
        setCurrentTimeView();

        // Binds with auto-create. The proxy arrives later, in onServiceConnected.
        this.bindService(new Intent(this, BatteryRemoteService.class), serviceConnection, BIND_AUTO_CREATE);

        ResultInterstitialUtil.getInstance().showInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        try {
            // unbindService throws if the service was never bound, so any failure is swallowed.
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
        if (facebookAd != null) {
            facebookAd.destroy();
            facebookAd = null;
        }
        if (admobBanner != null) {
            admobBanner.destroy();
            admobBanner = null;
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
        // Each resume restarts from the first priority source, and the time stamps stop repeat
        // requests within their windows.
        resetSequence();
    }

    public Boolean saveTotalTime(long totalSaveTime) {
        try {
            // commit writes synchronously, so a following getTotalTime sees the new value.
            SharedPreferences.Editor editor = getSharedPreferences("total_save_time_sf", MODE_PRIVATE).edit();
            editor.putLong("total_save_time", totalSaveTime);
            editor.commit();
            TimeValue timeValue = new TimeValue();
            timeValue.setTime(totalSaveTime);
            // Subscribers on the default EventBus receive the new total in seconds.
            EventBus.getDefault().post(timeValue);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setCurrentTimeView() {
        // Zero seconds shows the other message and hides the hour and minute row.
        if (saveTime == 0) {
            descriptionText.setText(R.string.oract);
            this.findViewById(R.id.linear_time).setVisibility(View.GONE);
        } else {
            this.descriptionText.setText(R.string.tsrac);
            this.findViewById(R.id.linear_time).setVisibility(View.VISIBLE);
            // For example, saveTime 3725 gives hour 1 and a remainder of 125 s. That leaves 5
            // spare seconds, so minute is 125/60+1 = 3, shown as 01 and 03.
            long hour = saveTime / 3600L;
            long minute;

            // Leftover seconds round the minute count up.
            if (saveTime % 3600 % 60 != 0) {
                minute = saveTime % 3600 / 60 + 1;
            } else {
                minute = saveTime % 3600 / 60;
            }

            ((TextView) this.findViewById(R.id.text_hour)).setText((hour < 10 ? "0" : "") + hour);
            ((TextView) this.findViewById(R.id.text_minute)).setText((minute < 10 ? "0" : "") + minute);
        }
    }

    public void setTotalTimeView() {
        Long totalTime = getTotalTime();
        // Adds this run's seconds to the stored total and writes it back, which also posts the
        // event.
        totalTime += saveTime;
        saveTotalTime(totalTime);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
}
