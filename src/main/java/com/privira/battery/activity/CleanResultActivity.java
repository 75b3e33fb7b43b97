/*
 * Shows the result screen after a junk clean: a line saying how many bytes were freed, read from
 * the intent, and one ad slot filled by a waterfall of ad sources. onCreate sets up the
 * description and calls initAds, which loads the ordered source list, prepares the Facebook native
 * view and builds the list of AdMob floors. Each onResume then restarts the waterfall at index 0.
 * loadAdAt dispatches on the source name at floorIndex. AdMob native entries walk resultFloors via
 * floorAttempt, and every failure callback advances floorIndex to try the next source. Shared
 * timestamps throttle how often requests are made.
 */
package com.privira.battery.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.privira.battery.R;
import com.privira.battery.util.AdRequestFactory;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.NativeAdBinder;
import com.privira.battery.util.ResultInterstitialUtil;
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

public class CleanResultActivity extends Activity {

    /**
     * Clickable area that triggers the same path as the back key.
     */
    private View returnLayout;
    private FrameLayout admobContainer;
    private TextView descriptionText;
    private NativeAdLayout nativeAdContainer;
    private RelativeLayout fbAdView;
    private NativeAd fbNativeAd;
    private AdView admobBannerView;
    /**
     * Read from the "from" extra in onCreate, which may replace this default with null.
     */
    private String fromSource = "";
    private int resultType = 0;
   /**
    * Ordered ad source names such as "admob", "facebook", "admob_banner" or "none", indexed by
    * floorIndex; it is never empty after loadPriorityList.
    */
   private List<String> adSourceList;
    private boolean nativeAdLoaded = false;
    /**
     * AdMob native floor names tried in order for one "admob" source entry, indexed by
     * floorAttempt.
     */
    private List<String> resultFloors;
    private int floorIndex = 0;
   /**
    * Millisecond time of the last AdMob request; 0 lets the next request through at once, because
    * the elapsed time is then larger than any throttle window.
    */
   private long lastAdTime = 0L;
   /**
    * Millisecond time of the last Facebook request, throttled separately with a 10-minute window.
    */
   private long lastFbAdTime = 0L;
   private boolean adClicked = false;
    /**
     * Ad unit id chosen by loadNextFloor and read later by loadAdmobNative and by its loaded
     * callback.
     */
    private String adId;
    /**
     * Order matters: loadAdAt reads adSourceList and resultFloors, and the Facebook listener needs
     * nativeAdContainer and fbAdView, so all three must be set before onResume starts the
     * waterfall.
     */
    private void initAds() {
        loadPriorityList();
        setupNativeAdViews();
        buildResultFloors();
    }

    /**
     * Past the end of the list the waterfall simply stops and leaves whatever is currently shown.
     * AdMob-type entries are skipped while 120000 ms (two minutes) or less have passed since
     * lastAdTime. For example, a load at t=0 followed by a resume at t=90 s does nothing, while
     * one at t=130 s reloads. A throttled return does not advance floorIndex, so the waterfall
     * ends there.
     */
    private void loadAdAt(int index) {
        try {
            if (index >= adSourceList.size()) {
                return;
            }
            String adType = "admob";
            try {
                adType = adSourceList.get(index);
            } catch (Exception e) {
            }
            if ("admob".equalsIgnoreCase(adType)) {
                // The floor walk starts here, and its failures later move floorIndex forward
                // through loadNextFloor.
                if (System.currentTimeMillis() - lastAdTime <= 120000) {
                    return;
                }
                loadNextFloor();
            } else if ("facebook".equalsIgnoreCase(adType)) {
                // Facebook returns before lastAdTime is updated, so it never blocks the AdMob
                // throttle.
                if (System.currentTimeMillis() - lastFbAdTime > 600000) {
                    loadFacebookAd();
                    lastFbAdTime = System.currentTimeMillis();
                }
                return;
            } else if ("admob_banner".equalsIgnoreCase(adType)) {
                if (System.currentTimeMillis() - lastAdTime <= 120000) {
                    return;
                }
                loadAdmobBanner();
                // The banner view is created only once and then re-requested on later passes.
                requestBannerAd();
            } else if ("none".equalsIgnoreCase(adType)) {
                hideAdContainers();
                return;
            } else {
                // Unrecognised names load a native ad with the current adId; no floor lookup
                // happens on this path.
                if (System.currentTimeMillis() - lastAdTime <= 120000) {
                    return;
                }
                loadAdmobNative();
            }
            // Stamped at request time, not when the ad loads, so even failed requests count toward
            // the two-minute window.
            lastAdTime = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the container again and inflates a fresh ad view on each load, replacing the
     * container's previous contents. It then hides the Facebook container so that only one ad
     * shows.
     */
    private void showNativeAdView(UnifiedNativeAd admobAd) {
        admobContainer = findViewById(R.id.layout_admob);
        UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.admob_result_full_native_ad, null);
        if (admobContainer != null) {
            NativeAdBinder.populateUnifiedNativeAdView(admobAd, unifiedNativeAdView);
            admobContainer.removeAllViews();
            admobContainer.addView(unifiedNativeAdView);
            admobContainer.setVisibility(View.VISIBLE);
            if (nativeAdContainer != null) {
                nativeAdContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When the lookup throws or returns null or an empty list, the method falls back to a single
     * "admob" entry, so loadAdAt always has at least index 0.
     */
    private void loadPriorityList() {
        try {
            adSourceList = android.support.af.ia.core.AdPriorityManager.getInstance().getPriorityList("SAVE_RESULT", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adSourceList == null || adSourceList.size() == 0) {
            // 默认使用 admob
            adSourceList = new ArrayList<>();
            adSourceList.add("admob");
        }
    }

    /**
     * Only floorIndex is reset here; floorAttempt keeps the value it reached on the previous pass.
     */
    private void restartAdLoad() {
        // 重置索引
        floorIndex = 0;
        loadAdAt(floorIndex);
    }

    private void setupNativeAdViews() {
        nativeAdContainer = findViewById(R.id.nativeAdContainer);
        nativeAdContainer.setVisibility(View.GONE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false; inflateAd adds it to the container the first time it
        // has no parent.
        fbAdView = (RelativeLayout) layoutInflater.inflate(R.layout.facebook_result_native_ads, nativeAdContainer, false);
    }

    /**
     * Ad users get three floors tried in order (first, second, third); others get only the third
     * floor.
     */
    private void buildResultFloors() {
        resultFloors = new ArrayList<>();
        if (ServerConfigHelper.isAdUser()){
            resultFloors.add("RESULT_FIRST_FLOOR");
            resultFloors.add("RESULT_SECOND_FLOOR");
        }
        resultFloors.add("RESULT_THIRD_FLOOR");
    }
    private int floorAttempt = 0;
    /**
     * Tries the floor at floorAttempt and skips, by recursion, any floor whose id is empty. With
     * three floors and empty ids for the first two, the method recurses to attempt 2 and loads the
     * third floor's id. Once every floor is used, it hands over to the next source in
     * adSourceList.
     */
    private void loadNextFloor() {
        try {
            if (floorAttempt >= resultFloors.size()) {
                floorIndex++;
                loadAdAt(floorIndex);
                return;
            }
            String currentFloor = resultFloors.get(floorAttempt);
            if ("RESULT_FIRST_FLOOR".equalsIgnoreCase(currentFloor)) {
                adId = BatteryUtils.getResultFirstFloorId(this);
            } else if ("RESULT_SECOND_FLOOR".equalsIgnoreCase(currentFloor)) {
                adId = BatteryUtils.getResultSecondFloorId(this);
            } else if ("RESULT_THIRD_FLOOR".equalsIgnoreCase(currentFloor)) {
                adId = BatteryUtils.getResultId(this);
            }

            // 开始加载
            if (!TextUtils.isEmpty(adId)) {
                loadAdmobNative();
            } else {
                floorAttempt++;
                loadNextFloor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFacebookAd() {
        // Uses the server-provided placement for "CLEAN_RESULT", falling back to the given default
        // string.
        String nativeAdPlacementId = ServerConfigHelper.getFbAdId("CLEAN_RESULT","YOUR_FB_PLACEMENT_ID");
        // The previous ad is released before it is replaced, so only one Facebook native ad is
        // held at a time.
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
        }
        fbNativeAd = new NativeAd(this, nativeAdPlacementId);
        fbNativeAd.setAdListener(new FbAdListener());
        // MediaCacheFlag.ALL asks the SDK to cache media before onAdLoaded fires.
        fbNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    private void loadAdmobBanner() {
        if (admobBannerView == null) {
            admobBannerView = new AdView(this);
            admobBannerView.setAdSize(AdSize.O00000oO);
            admobBannerView.setAdUnitId(BatteryUtils.getAdmobBannerRandomAdId("CHARGING_MONITOR"));
            admobBannerView.setAdListener(new AdMobListener());
        }
    }

    private void hideAdContainers() {
        if (nativeAdContainer != null) {
            nativeAdContainer.setVisibility(View.GONE);
        }
        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }
    }

    private void requestBannerAd() {
        if (admobBannerView != null) {
            AdRequest adRequest = AdRequestFactory.getAdRequestBuilder().build();
            admobBannerView.loadAd(adRequest);
        }
    }
    /**
     * Handles the banner only; native ad callbacks are handled by the anonymous listener in
     * loadAdmobNative.
     */
    class AdMobListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            if (isFinishing()) {
                return;
            }
            // A banner failure skips to the next source; banners have no floors.
            floorIndex++;
            loadAdAt(floorIndex);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (isFinishing() || admobBannerView == null) {
                return;
            }
            // Both containers are hidden first, then the centred banner (wrap_content, -2)
            // replaces the contents of the AdMob container, which is shown again.
            if (nativeAdContainer != null) {
                nativeAdContainer.setVisibility(View.GONE);
            }
            if (admobContainer != null) {
                admobContainer.setVisibility(View.GONE);
            }
            admobBannerView.setVisibility(View.VISIBLE);
            admobContainer.removeAllViews();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
            layoutParams.gravity = Gravity.CENTER;
            admobContainer.addView(admobBannerView, layoutParams);
            admobContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Clearing the throttle lets the next onResume, after the user returns from the ad,
            // request a new ad at once.
            lastAdTime = 0;
        }
    }
    private void loadAdmobNative() {

        AdLoader.Builder builder = new AdLoader.Builder(this,adId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd admobNativeAd) {
                // Callbacks that arrive after finish() are ignored so that no views are touched on
                // a closing screen.
                if (admobNativeAd != null && !isFinishing()) {
                    try {
                        nativeAdLoaded = true;
                        showNativeAdView(admobNativeAd);
                        // Records which unit id was actually shown, through BatteryUtils.
                        BatteryUtils.saveShowedResultAd(CleanResultActivity.this,adId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adClicked = true;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            // Native failures move to the next floor, not the next source; loadNextFloor moves to
            // the next source only after the last floor.
            @Override
            public void onAdFailedToLoad(int i) {
                if (isFinishing()) {
                    return;
                }
                floorAttempt++;
                loadNextFloor();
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
     * 填充 Facebook 原生广告视图
     */
    public void inflateAd(NativeAd nativeAd, View adView) {
        // Returning false lets every touch pass on to the SDK's own click handling.
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && view.getId() != R.id.nativeAdCallToAction) {

                }
                return false;
            }
        });

        // The same fbAdView is reused across loads; adding it only while it has no parent avoids
        // attaching one view twice.
        if (adView.getParent() == null) {
            nativeAdContainer.addView(adView);
        }
        ImageView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout mediaViewContainer = adView.findViewById(R.id.layout_fb_image);

        TextView sponsorTV = adView.findViewById(R.id.native_ad_sponsored_label);

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        // An empty body text collapses the row instead of leaving a blank gap.
        if (TextUtils.isEmpty(nativeAd.getAdBodyText())) {
            nativeAdBody.setVisibility(View.GONE);
        } else {
            nativeAdBody.setVisibility(View.VISIBLE);
        }
        sponsorTV.setText(nativeAd.getSponsoredTranslation());

        // The AdChoices holder is found in the activity layout, not inside adView, and is emptied
        // before each add so that icons do not pile up.
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        List<View> clickableViews = new ArrayList<>();
        // Server flags for "SAVE_RESULT" decide which parts of the ad respond to clicks; an
        // element whose flag is off is left out of the list.
        FeatureFlags featureFlags = ServerConfigHelper.getFbClickSetting("SAVE_RESULT");
        if (featureFlags.mediaClickable) {

            clickableViews.add(nativeAdMedia);
        }
        if (featureFlags.iconClickable) {
            clickableViews.add(nativeAdIcon);
        }
        if (featureFlags.callToActionClickable) {
            clickableViews.add(nativeAdCallToAction);
        }
        if (featureFlags.titleClickable) {
            clickableViews.add(nativeAdTitle);
        }
        if (featureFlags.bodyClickable) {
            clickableViews.add(nativeAdBody);
        }

        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    class FbAdListener implements NativeAdListener {

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (ad == null || isFinishing()) {
                return;
            }
            if (nativeAdContainer != null) {
                nativeAdContainer.setVisibility(View.VISIBLE);
                if (admobContainer != null) {
                    admobContainer.setVisibility(View.GONE);
                }
                // The views are unregistered before inflateAd registers them again for the new ad.
                fbNativeAd.unregisterView();
                inflateAd(fbNativeAd, fbAdView);
                fbNativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && view.getId() != R.id.nativeAdCallToAction) {

                        }
                        return false;
                    }
                });
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                if (!isFinishing()) {
                    // A Facebook error moves on to the next source in the priority list.
                    floorIndex++;
                    loadAdAt(floorIndex);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onMediaDownloaded(Ad ad) {

        }
    }



    /**
     * Needs descriptionText, so onCreate assigns it before calling this method. A missing extra
     * counts as 0 and shows the "no junk files" text; otherwise the byte count is formatted by
     * valueToDiskSize.
     */
    public void initDesc() {
        long junkSize= getIntent().getLongExtra("clean_junk_size",0L);
        if(junkSize==0){
            descriptionText.setText(getString(R.string.no_junk_files));
        }else{
            descriptionText.setText(getString(R.string.junk_clean_result, BatteryUtils.valueToDiskSize(junkSize)));
        }

    }

    @Override
    public void onBackPressed() {
        // An interstitial is requested on the way out, as it is in onCreate.
        ResultInterstitialUtil.getInstance().showInterstitialAd();
        finish();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_result);
        fromSource = getIntent().getStringExtra("from");
         lastFbAdTime = 0L;
        descriptionText = findViewById(R.id.description_text);
        initAds();
        resultType = getIntent().getIntExtra("type", 0);
        initDesc();
        admobContainer = (FrameLayout)findViewById(R.id.layout_admob);
        returnLayout = findViewById(R.id.return_layout);
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ResultInterstitialUtil.getInstance().showInterstitialAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reruns the waterfall from the first source, subject to the
        // throttles in loadAdAt.
        restartAdLoad();
    }

    @Override
    protected void onDestroy() {
        // Both ad objects are released and their fields cleared before the activity goes away.
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
            fbNativeAd = null;
        }
        if (admobBannerView != null) {
            admobBannerView.destroy();
            admobBannerView = null;
        }
        super.onDestroy();
    }
}
