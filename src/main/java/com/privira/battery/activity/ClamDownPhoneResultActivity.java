/*
 * Shows the result screen after a CPU-cooling run and fills its single ad slot from a waterfall of
 * ad networks. onCreate records the cooled temperature and quit time, then reads an ordered
 * network list and an ordered list of AdMob floor keys. Every onResume calls loadAdForFloor at
 * index 0, which dispatches by network name. Each load-failure callback advances floorIndex (next
 * network) or floorRetryCount (next AdMob native floor) and calls back into the dispatcher, so
 * control hops from callback to callback until an ad shows or the list runs out. Whichever ad
 * loads hides the other network's container, and the last-load timestamps throttle reloads across
 * resumes.
 */
package com.privira.battery.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.privira.battery.util.AdConfig;
import com.privira.battery.util.AdRequestFactory;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.NativeAdBinder;
import com.privira.battery.util.PreferencesProvider;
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
import android.support.af.ia.core.AdPriorityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ClamDownPhoneResultActivity extends ThemedActivity {

    /**
     * Read from the intent extra "type"; only the value 1 makes initDesc store a cooled
     * temperature.
     */
    private int resultType = 0;

    private TextView descriptionText;

    /**
     * Clicking it goes through onBackPressed, so it gets the same interstitial-then-finish
     * behaviour as the back key.
     */
    private View returnLayout;

    private AdView admobBannerView;
    private FrameLayout admobContainer;
    /**
     * Ordered floor keys; floorRetryCount indexes into this list, and currentFloorId holds the
     * AdMob unit id resolved from the current key, which loadAdmobNative uses and the success
     * callback saves.
     */
    private List<String> floorIds;
    private String currentFloorId;

    private NativeAd facebookNativeAd;
    private RelativeLayout facebookAdView;
    private NativeAdLayout facebookAdContainer;

    /**
     * Network names in the order they are tried; floorIndex is the position in this list.
     */
    private List<String> adPriorityList;
    private boolean nativeAdShown = false;
    private int floorIndex = 0;
    /**
     * Shared by all three AdMob branches; a new AdMob request is allowed only when more than 120
     * seconds have passed since this time.
     */
    private long lastBannerLoadTime = 0;
    /**
     * Facebook requests are allowed only when more than 10 minutes have passed; starting at 0 lets
     * the first request through.
     */
    private long lastFacebookLoadTime = 0;
    /**
     * Position in floorIds; it is not reset by restartAdLoad.
     */
    private int floorRetryCount = 0;
    private String from = "";



    /**
     * nextInt(5) yields 0 to 4, and % 3 maps these to 0,1,2,0,1, so the result is 3, 4 or 5, with
     * 3 and 4 twice as likely as 5; for example 4 gives 4 % 3 = 1, plus 3, which is 4.
     */
    private int randomCoolDelta() {
        Random r = new Random();
        int delta =  r.nextInt(5) % 3 + 3;
        return delta;
    }


    // Loads the ad network at the given priority index, throttled by the last load times.
    private void loadAdForFloor(int index) {
        try {
            // Running past the end stops the chain, so whatever ad is already on screen stays.
            if (index >= adPriorityList.size()) {
                return;
            }
            String adtype = "admob";
            try {
                adtype = adPriorityList.get(index);
            } catch (Exception e) {}

            // AdMob native goes through resolveFloorId, which picks the unit id before requesting;
            // the timestamp is set below only after a request was started.
            if ("admob".equalsIgnoreCase(adtype)) {
                if (System.currentTimeMillis() - lastBannerLoadTime > 120 * 1000) {
                    resolveFloorId();
                } else {
                    return;
                }
            } else if ("facebook".equalsIgnoreCase(adtype)) {
                // This branch sets its own timestamp and returns early so lastBannerLoadTime is
                // untouched; when throttled it returns without moving to the next network.
                if (System.currentTimeMillis() - lastFacebookLoadTime > 10 * 60 * 1000) {
                    loadFacebookAd();
                    lastFacebookLoadTime = System.currentTimeMillis();
                }
                return;
            } else if ("admob_banner".equalsIgnoreCase(adtype)) {
                if (System.currentTimeMillis() - lastBannerLoadTime > 120 * 1000) {
                    createAdmobBanner();
                    loadAdmobBanner();
                } else {
                    return;
                }
            } else if ("none".equalsIgnoreCase(adtype)) {
                hideAds();
                return;
            } else {
                // Any unrecognised name loads an AdMob native ad with currentFloorId as it already
                // stands.
                if (System.currentTimeMillis() - lastBannerLoadTime > 120 * 1000) {
                    loadAdmobNative();
                } else {
                    return;
                }
            }
            // Example: a load at 0 s, a resume at 90 s returns above, and a resume at 130 s loads
            // again.
            lastBannerLoadTime = System.currentTimeMillis();
        } catch (Exception e) {

        }
    }



    /**
     * Inflates a fresh UnifiedNativeAdView on each load, binds the ad, replaces whatever the
     * container held (a banner or an earlier native ad) and hides the Facebook container. It looks
     * up the container itself rather than relying on the field.
     */
    private void populateAdmobNative(UnifiedNativeAd nativeAd) {
        admobContainer = (FrameLayout) findViewById(R.id.layout_admob);

        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.admob_result_full_native_ad, null);
        if (admobContainer != null) {
            NativeAdBinder.populateUnifiedNativeAdView(nativeAd, adView);
            admobContainer.removeAllViews();
            admobContainer.addView(adView);

            admobContainer.setVisibility(View.VISIBLE);
            if (facebookAdContainer != null) {
                facebookAdContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses findViewById, so it must run after setContentView; the priority and floor lists must be
     * built before any load starts in onResume.
     */
    private void initAdState() {
        loadPriorityList();
        initFacebookViews();
        buildFloorList();
    }



    /**
     * The Facebook container stays hidden until a Facebook ad loads; the ad view is inflated once
     * with attachToRoot false and attached later by inflateAd.
     */
    private void initFacebookViews() {
        facebookAdContainer = (NativeAdLayout) findViewById(R.id.nativeAdContainer);
        facebookAdContainer.setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        facebookAdView = (RelativeLayout) inflater.inflate(R.layout.facebook_result_native_ads,
                facebookAdContainer, false);
    }


    private void loadPriorityList() {
        try {
            adPriorityList = AdPriorityManager.getInstance().getPriorityList("SAVE_RESULT", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the manager throws or returns nothing, a single "admob" entry is used, so the
        // waterfall always has at least one entry.
        if (adPriorityList == null || adPriorityList.size() == 0) {
            adPriorityList = new ArrayList<>();
            adPriorityList.add("admob");
        }
    }

    private void restartAdLoad() {
        floorIndex = 0;
        loadAdForFloor(floorIndex);
    }



    /**
     * Ad users get three floors tried in order first, second, third; everyone else gets only the
     * third floor.
     */
    private void buildFloorList() {
        floorIds = new ArrayList<>();
        if (ServerConfigHelper.isAdUser()) {
            floorIds.add("RESULT_FIRST_FLOOR");
            floorIds.add("RESULT_SECOND_FLOOR");
        }
        floorIds.add("RESULT_THIRD_FLOOR");
    }

    // Picks the next AdMob unit id from the floor list; moves on to the next network when all floors are used.
    private void resolveFloorId() {
        try {
            // Once every floor is used the waterfall moves to the next network; for a non-ad user
            // the list has one entry, so a single failure takes floorRetryCount to 1 and moves on.
            if (floorRetryCount >= floorIds.size()) {
                floorIndex ++;
                loadAdForFloor(floorIndex);
                return;
            }
            String fkey = floorIds.get(floorRetryCount);
            if ("RESULT_FIRST_FLOOR".equalsIgnoreCase(fkey)) {
                currentFloorId = BatteryUtils.getResultFirstFloorId(this);
            } else if ("RESULT_SECOND_FLOOR".equalsIgnoreCase(fkey)) {
                currentFloorId = BatteryUtils.getResultSecondFloorId(this);
            } else if ("RESULT_THIRD_FLOOR".equalsIgnoreCase(fkey)) {
                currentFloorId = BatteryUtils.getResultId(this);
            }
            // A floor whose id comes back empty is skipped without a request; the recursion is
            // bounded by the floor list size.
            if (!TextUtils.isEmpty(currentFloorId)) {
                loadAdmobNative();
            } else {
                floorRetryCount++;
                resolveFloorId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The previous Facebook ad is destroyed before a new one replaces it; the placement id comes
     * from server config with a fallback value, and MediaCacheFlag.ALL asks the SDK to cache all
     * media.
     */
    private void loadFacebookAd() {
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
        }
        facebookNativeAd = new NativeAd(this,
                ServerConfigHelper.getFbAdId("BATTERY_COOLER_RESULT", "YOUR_FB_PLACEMENT_ID"));
        facebookNativeAd.setAdListener(new FacebookListener());
        facebookNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Does nothing unless createAdmobBanner has built the view first, which loadAdForFloor does
     * just before calling this.
     */
    private void loadAdmobBanner() {
        if (admobBannerView != null) {
            AdRequest adRequest = AdRequestFactory.getAdRequestBuilder().build();
            admobBannerView.loadAd(adRequest);
        }
    }


    /**
     * The banner view is built once and reused; its unit id comes from BatteryUtils for the key
     * "CHARGING_MONITOR".
     */
    private void createAdmobBanner() {
        if (admobBannerView == null) {
            admobBannerView = new AdView(this);
            admobBannerView.setAdSize(AdSize.O00000oO);
            admobBannerView.setAdUnitId(BatteryUtils.getAdmobBannerRandomAdId("CHARGING_MONITOR"));
            admobBannerView.setAdListener(new AdmobListener());
        }
    }




    class AdmobListener extends AdListener {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        /**
         * A banner failure skips to the next network rather than to the next floor.
         */
        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            if (isFinishing()) {
                return;
            }
            floorIndex ++;
            loadAdForFloor(floorIndex);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            // Moves the banner into the AdMob container, centred, replacing any native ad shown
            // there and hiding the Facebook container.
            super.onAdLoaded();
            if (!isFinishing()) {
                if (admobBannerView != null) {
                    if (facebookAdContainer != null) {
                        facebookAdContainer.setVisibility(View.GONE);
                    }
                    if (admobContainer != null) {
                        admobContainer.setVisibility(View.GONE);
                    }
                    admobBannerView.setVisibility(View.VISIBLE);
                    admobContainer.removeAllViews();

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    admobContainer.addView(admobBannerView, lp);
                    admobContainer.setVisibility(View.VISIBLE);

                }
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Clearing the timestamp lets the next resume pass the 120 second check and request a
            // new ad at once.
            lastBannerLoadTime = 0;
        }
    }





    private void hideAds() {
        if (facebookAdContainer != null) {
            facebookAdContainer.setVisibility(View.GONE);
        }

        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Success shows the ad and saves the unit id that served it; failure moves to the next floor
     * through floorRetryCount instead of the next network.
     */
    private void loadAdmobNative() {

        AdLoader.Builder builder = new AdLoader.Builder(this, currentFloorId);

        com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedNativeAdLoadedListener = new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {
                // Null ads and ads arriving while the activity finishes are ignored so no views
                // are touched after finish.
                if (unifiedNativeAd != null) {
                    if (!isFinishing()) {
                        try {
                            nativeAdShown = true;
                            populateAdmobNative(unifiedNativeAd);
                            BatteryUtils.saveShowedResultAd(ClamDownPhoneResultActivity.this, currentFloorId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        };

        builder.forUnifiedNativeAd(unifiedNativeAdLoadedListener);

        AdListener adListener = new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            // Does not call super; advances to the next floor, which may in turn pass control to
            // the next network.
            @Override
            public void onAdFailedToLoad(int i) {
                if (!isFinishing()) {
                    floorRetryCount++;
                    resolveFloorId();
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
        };

        builder.withAdListener(adListener).build().loadAd(AdRequestFactory.getAdRequestBuilder().build());

    }

    class FacebookListener implements NativeAdListener {

        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                if (!isFinishing()) {
                    floorIndex ++;
                    loadAdForFloor(floorIndex);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdLoaded(Ad ad2) {
            if (ad2 == null) {
                return;
            }
            if (!isFinishing()) {
                if (facebookAdContainer != null) {
                    facebookAdContainer.setVisibility(View.VISIBLE);
                    if (admobContainer != null) {
                        admobContainer.setVisibility(View.GONE);
                    }

                    // Clears the previous registration so registerViewForInteraction in inflateAd
                    // binds this ad afresh to the reused view.
                    facebookNativeAd.unregisterView();
                    inflateAd(facebookNativeAd, facebookAdView);
                    facebookNativeAd.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent me) {
                            if (me.getAction() == MotionEvent.ACTION_DOWN && v.getId() != R.id.nativeAdCallToAction) {
                            }
                            return false;
                        }
                    });
                }
            }
        }

        @Override
        public void onAdClicked(Ad ad2) {
        }

        @Override
        public void onLoggingImpression(Ad ad2) {

        }

        @Override
        public void onMediaDownloaded(Ad ad2) {

        }
    }


    /**
     * Fills the shared Facebook ad view with this ad's text, AdChoices badge and clickable parts.
     * The touch listener returns false on every path, so touches pass on to normal handling.
     */
    public void inflateAd(NativeAd nativeAd, final View adView) {
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                if (me.getAction() == MotionEvent.ACTION_DOWN && v.getId() != R.id.nativeAdCallToAction) {
                    return false;
                }
                return false;
            }
        });
        // The same ad view is reused on every load, so detach it first.
        facebookAdContainer.removeAllViews();
        facebookAdContainer.addView(adView);

        ImageView adIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView adTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView adPost = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView adMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button adAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout imageLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);

        adAction.setText(nativeAd.getAdCallToAction());
        adAction.setVisibility(View.VISIBLE);
        adTitle.setText(nativeAd.getAdvertiserName());
        adPost.setText(nativeAd.getAdBodyText());

        // An empty body text hides its view instead of leaving a blank line.
        if (TextUtils.isEmpty(nativeAd.getAdBodyText())) {
            adPost.setVisibility(View.GONE);
        } else {
            adPost.setVisibility(View.VISIBLE);
        }

        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // The AdChoices container is looked up in the activity layout and cleared each time, so
        // only one AdChoices view is ever present.
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, facebookAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Server settings decide which parts of the ad are clickable.
        List<View> clickableViews = new ArrayList<>();
        FeatureFlags flags = ServerConfigHelper.getFbClickSetting("SAVE_RESULT");
        // Each enabled flag adds one view; with every flag off the list is empty.
        if (flags.mediaClickable) {
            clickableViews.add(adMedia);
        }
        if (flags.iconClickable) {
            clickableViews.add(adIcon);
        }
        if (flags.callToActionClickable) {
            clickableViews.add(adAction);
        }
        if (flags.titleClickable) {
            clickableViews.add(adTitle);
        }
        if (flags.bodyClickable) {
            clickableViews.add(adPost);
        }
        nativeAd.registerViewForInteraction(adView, adMedia, adIcon, clickableViews);

    }




    /**
     * Reads the starting temperature from the intent (0 when absent) and the current CPU
     * temperature. Example: start 50 and now 44 gives delta 6 and target 44; start 50 and now 48
     * gives delta 2, below 3, so a random 3 to 5 is used, e.g. 4, giving 46.
     */
    public void initDesc() {
        int startTemp = getIntent().getIntExtra("startTemp", 0);
        int cpuTemp = DeviceStateUtils.getCpuTemp(this, AdConfig.DataSource.LOCAL);
        if (resultType == 1) {
            int delta = startTemp - cpuTemp;
            if (delta < 3) {
                delta = randomCoolDelta();
            }
            int targetTemp = startTemp - delta;
            // Stored with commit, which writes synchronously before continuing.
            PreferencesProvider.getLocalStatShared(this)
                    .edit().putLong("last_cpu_cooler_time", System.currentTimeMillis()).commit();
            PreferencesProvider.getLocalStatShared(this)
                    .edit().putInt("last_cpu_cooler_temp", targetTemp).commit();
        }
    }


    /**
     * Shows the interstitial and finishes without calling super.
     */
    @Override
    public void onBackPressed() {
        ResultInterstitialUtil.getInstance().showInterstitialAd();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initAdState, which looks up views.
        setContentView(R.layout.activity_battery_cooling_result);
        from = getIntent().getStringExtra("from");

        lastFacebookLoadTime = 0;
        descriptionText = (TextView) findViewById(R.id.description_text);
        initAdState();
        // resultType must be read before initDesc, which checks it.
        resultType = getIntent().getIntExtra("type", 0);
        initDesc();

        admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
        returnLayout = findViewById(R.id.return_layout);
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClamDownPhoneResultActivity.this.onBackPressed();
            }
        });
        // Saved with apply, which writes in the background.
        PreferencesProvider.getLocalStatShared(this).edit().putLong("battery_cooling_quit_result_time", System.currentTimeMillis()).apply();
        ResultInterstitialUtil.getInstance().showInterstitialAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts at every resume; the timestamps keep this from re-requesting within 120 seconds
        // for AdMob or 10 minutes for Facebook.
        restartAdLoad();
    }

    @Override
    protected void onDestroy() {
        // Both ad objects are destroyed and cleared before the activity goes away.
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
}
