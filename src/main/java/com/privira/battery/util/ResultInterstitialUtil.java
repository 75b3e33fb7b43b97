/*
 * Loads one interstitial ad for the result screen by walking a server-configured waterfall of
 * Audience Network and Google Mobile Ads units, then shows whichever ad ended up cached. The
 * constructor builds interstitialAdList once. requestAd starts at index 0, and loadInterstitialAd
 * tries the entry at currentInterstitialIndex. Each listener's failure callback advances the index
 * and calls loadInterstitialAd again, until an ad loads or the list runs out. Loaded ads are not
 * kept here but handed to the application object, which isAdLoaded, canLoad and showInterstitialAd
 * then read, while isLoading keeps a second chain from starting during a running one.
 */
package com.privira.battery.util;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.privira.battery.KgApplication;
import com.privira.battery.util.config.KeyValue;
import com.privira.battery.util.config.ServerConfigHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class ResultInterstitialUtil {

    private static ResultInterstitialUtil instance;

    /**
     * The instance is created lazily on the first call, without locking. The constructor reads the
     * ad configuration at that moment, so later configuration changes need an explicit
     * initInterstitialAd call.
     */
    public static ResultInterstitialUtil getInstance() {
        if (instance == null)
            instance = new ResultInterstitialUtil();
        return instance;
    }

    private InterstitialAd admobInterstitialAd;
    private List<String> priorityList;
    /**
     * Position in interstitialAdList of the entry being tried. requestAd resets it to 0, and both
     * failure callbacks advance it.
     */
    private int currentInterstitialIndex = 0;
    private List<KeyValue> interstitialAdList;
    /**
     * Stays true from requestAd until a load succeeds, the list is exhausted, a none or unknown
     * entry is reached, or an exception occurs. While it is true, requestAd does nothing.
     */
    boolean isLoading = false;

    private long viewHiddenTime = 0;
    private com.facebook.ads.InterstitialAd fbInterstitialAd = null;
    private KgApplication application;

    private ResultInterstitialUtil() {
        application = KgApplication.getInstance();
        initInterstitialAd();
    }

    /**
     * Replaces fbInterstitialAd with a new ad for the given placement id and starts loading it.
     * The outcome arrives through fbInterstitialAdListenerFloor1.
     */
    private void loadFbInterstitialAd(String adId) {
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(application, adId);
        fbInterstitialAd.setAdListener(fbInterstitialAdListenerFloor1);
        fbInterstitialAd.loadAd();
    }


    AdListener admobInterstitialAdListener = new AdListener() {

        @Override
        public void onAdClosed() {
            super.onAdClosed();

        }

        // A failed load moves on to the next waterfall entry. The recursion ends when
        // loadInterstitialAd finds the index past the end of the list.
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            currentInterstitialIndex++;
            loadInterstitialAd();

        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();

        }

        // Clears isLoading so a later requestAd can start again. It also stores the loaded ad in
        // the application, where showInterstitialAd looks for it.
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            isLoading = false;
            application.setResultAdmobInterstitial(admobInterstitialAd);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

        }

    };
    private InterstitialAdListener fbInterstitialAdListenerFloor1 = new InterstitialAdListener() {

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }

        // This is the same fallthrough as for the other network: on any error, the next entry in
        // interstitialAdList is tried.
        @Override
        public void onError(Ad ad, AdError adError) {
            currentInterstitialIndex++;
            loadInterstitialAd();
        }

        // Hands the loaded ad to the application via setFbInterstitialAd and ends the chain by
        // clearing isLoading.
        @Override
        public void onAdLoaded(Ad ad) {
            application.setFbInterstitialAd(fbInterstitialAd);
            isLoading = false;
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

    };

    public boolean isAdLoaded() {
        return application.getResultAdmobInterstitial() != null
                || application.getResultFbInterstitial() != null;
    }

    /**
     * Allows a new load when nothing is cached, or when at least 30 * 60 * 1000 = 1,800,000 ms
     * have passed since the application's recorded last load time. For example, an ad cached 10
     * minutes ago blocks loading, but one cached 31 minutes ago does not.
     */
    public boolean canLoad() {
        return (application.getResultAdmobInterstitial() == null && application.getResultFbInterstitial() == null)
                ||
                System.currentTimeMillis() - application.getLastResultInterstitialLoadTime() >= 30 * 60 * 1000;
    }

    public void loadInterstitialAd() {

        try {
        // This is where the waterfall stops. With two entries, index 2 means both failed, so
        // loading ends with nothing cached and viewHiddenTime reset.
        if (currentInterstitialIndex >= interstitialAdList.size()) {
            // 广告加载完了
            isLoading = false;
            viewHiddenTime = 0;
            return;
        }

        KeyValue kv = interstitialAdList.get(currentInterstitialIndex);

        // The facebook key is compared case-sensitively, while admob ignores case. Any other key,
        // including none, ends the chain without trying later entries.
        if ("facebook".equals(kv.key)) {
            // 1、facebook
            loadFbInterstitialAd(kv.value);
        } else if ("admob".equalsIgnoreCase(kv.key)) {
            // 2、admob
                admobInterstitialAd = new InterstitialAd(
                        application.getApplicationContext());
                // Each attempt builds a fresh InterstitialAd with the shared listener. onAdLoaded
                // stores whichever object this field holds at that moment.
                admobInterstitialAd.setAdUnitId(kv.value);
                admobInterstitialAd.setAdListener(admobInterstitialAdListener);
                AdRequest.Builder adRequestBuilder = AdRequestFactory
                        .getAdRequestBuilder();
                AdRequest adRequest = adRequestBuilder
                        .build();
                admobInterstitialAd.loadAd(adRequest);
        } else {
            // 空广告或其他类型，则退出后续继续加载广告逻辑
            isLoading = false;
        }
        } catch (Exception e) {
            // Any exception thrown while starting a load ends the chain without advancing to later
            // entries.
            isLoading = false;
        }

    }

    /**
     * Starts a fresh waterfall only when none is running and canLoad allows it. The application's
     * cached ads are reset first, so an ad older than 30 minutes is dropped before the new load
     * begins.
     */
    public void requestAd() {
        if (!isLoading) {
            if (!canLoad()) {
                return;
            }
            application.resetResultInterstitial();
            isLoading = true;
            currentInterstitialIndex = 0;
            loadInterstitialAd();
        }
    }

    public void setViewHiddenTime(long viewHiddenTime) {
        this.viewHiddenTime = viewHiddenTime;
    }

    /**
     * Builds interstitialAdList from the priority list stored under RESULT_INTERSTITIALAD, keeping
     * its order. Example: priority [facebook, admob] with two admob ids gives [facebook:placement,
     * admob:id1, admob:id2], which allows up to three attempts per request.
     */
    public void initInterstitialAd() {
        try {
        priorityList = PriorityListManager
                .initInstance(application.getApplicationContext(), application)
                    .getPriorityList(application.getApplicationContext(), "RESULT_INTERSTITIALAD");
        } catch (Exception e) {
            // If fetching the priority list throws, priorityList keeps its previous value. On
            // first construction that value is null, which leads to the admob-only fallback below.
            e.printStackTrace();
        }

        interstitialAdList = new ArrayList<KeyValue>();
        if (priorityList != null && priorityList.size() > 0) {
            for (int i = 0; i < priorityList.size(); i++) {
                if ("facebook".equals(priorityList.get(i))) {
                    interstitialAdList.add(new KeyValue("facebook",
                            ServerConfigHelper.getFbAdId("RESULT_INTERSTITIALAD",
                                    "YOUR_FB_PLACEMENT_ID")));
                } else if ("admob".equals(priorityList.get(i))) {
                    List<String> outAdmobInterstitialIds = BatteryUtils
                            .getOutInterstitialIds();
                    // Each admob entry in the priority list expands to every id from
                    // getOutInterstitialIds, in that list's order.
                    for (int j = 0; j < outAdmobInterstitialIds.size(); j++) {
                        interstitialAdList.add(new KeyValue("admob",
                                outAdmobInterstitialIds.get(j)));
                    }

                } else if ("none".equalsIgnoreCase(priorityList.get(i))) {

                    // A none entry halts the waterfall when reached, because loadInterstitialAd
                    // treats its key as unknown and clears isLoading.
                    interstitialAdList.add(new KeyValue("none",""));
                }
            }
        }
        // When there are no usable entries, because the priority list is missing, empty or holds
        // only unrecognised names, the list falls back to all admob ids.
        if (interstitialAdList.size() == 0) {

            List<String> outAdmobInterstitialIds = BatteryUtils
                    .getOutInterstitialIds();
            for (int j = 0; j < outAdmobInterstitialIds.size(); j++) {
                interstitialAdList.add(new KeyValue("admob",
                        outAdmobInterstitialIds.get(j)));
            }
        }
    }

    /**
     * Shows at most one cached ad, preferring the Audience Network ad when both are present.
     */
    public boolean showInterstitialAd() {

        boolean hasAdShowed = false;

        if (application.getResultAdmobInterstitial() != null
                || application.getResultFbInterstitial() != null) {
            if (application.getResultFbInterstitial() != null) {
                try {

                    application.getResultFbInterstitial().show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (application.getResultAdmobInterstitial() != null) {
                try {
                    application.getResultAdmobInterstitial().show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Cached ads are cleared even if show threw, and the method still returns true. A show
            // that failed with an exception therefore counts as shown.
            application.resetResultInterstitial();
            hasAdShowed = true;

        }

        viewHiddenTime = 0;

        return hasAdShowed;

    }



}
