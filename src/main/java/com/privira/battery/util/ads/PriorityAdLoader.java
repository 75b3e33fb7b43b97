/*
 * Loads one ad into a caller-supplied LinearLayout by walking a per-placement priority list of
 * sources and falling through to the next entry when the current source fails. getPriorityAd
 * resets every cursor and race flag, rebuilds the list and starts at index 0. Each entry
 * dispatches to a Facebook native load, a concurrent AdMob banner-versus-native race, or an AdMob
 * native or banner waterfall over floor ids, and their failure callbacks advance priorityIndex and
 * re-enter loadPriorityAd. Interstitial calls go through reflection on an instance that
 * initIntUtil must look up first, and release stops further fallback and destroys the banner.
 */
package com.privira.battery.util.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.AdChoicesView;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.activity.TestMF;
import com.privira.battery.util.AdRequestFactory;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.NativeAdBinder;
import com.privira.battery.util.PriorityListManager;
import com.privira.battery.util.config.FeatureFlags;
import com.privira.battery.util.config.ServerConfigHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PriorityAdLoader {
    public Activity activity;
    private KgApplication app;
    /**
     * Picks the close-button text colour: DSGD and SDSF get text_level0, every other style gets
     * whitesmoke.
     */
    private org.greenrobot.greendao.async.AdStyle adType;
    private String placement;
    private AdCallback callback;
    private LinearLayout adContainer;
    public View adView;
    /**
     * Built by initAd; holds source names such as facebook, admob, admob_banner, none and the
     * inserted CONCURRENT_FIRST_FLOOR.
     */
    private List<String> priorityList;

    /**
     * Cursor into priorityList; it only moves forward, on a failure callback or when a floor
     * waterfall runs out, and getPriorityAd resets it to 0.
     */
    private int priorityIndex = 0;
    public boolean interstitialShown = false;

    /**
     * Once true, the failure listeners stop moving to the next source, so a page that is gone does
     * not keep requesting ads.
     */
    public boolean released = false;
    /**
     * The four flags below are the shared state of the concurrent race; getPriorityAd clears them
     * all before each run.
     */
    private boolean bannerLoaded = false;
    private boolean bannerFailed = false;
    private boolean nativeLoaded = false;
    private boolean nativeFailed = false;

    /**
     * At most one banner view exists at a time; each creator destroys the previous one before
     * replacing it.
     */
    private AdView bannerAdView;
    private NativeAd facebookNativeAd;

    /**
     * Recreated by inflateFacebookViews every time a facebook entry is tried; inflateAd fills it
     * and puts it into adContainer.
     */
    private NativeAdLayout facebookAdContainer;
    private RelativeLayout facebookAdLayout;

    /**
     * Floor keys for the banner waterfall, walked by bannerIndex.
     */
    private List<String> bannerIds;
    private int bannerIndex = 0;

    /**
     * Floor keys for the native waterfall; nativeAdId holds the unit id resolved for the current
     * floor.
     */
    private List<String> nativeIds;
    private String nativeAdId;
    private int nativeIndex = 0;

    private String bannerAdId;

    /**
     * Set by initIntUtil; while they stay null, every reflective call below throws, and the
     * exception is caught and printed.
     */
    private Class<?> utilClass;
    private Object utilInstance;

    /**
     * onAdClicked is raised on native clicks and banner opens, onBtnClose by the close text on an
     * ad view, and showCloseBtn when the priority list runs out.
     */
    public interface AdCallback {
        void onAdClicked();

        void onBtnClose();

        void showCloseBtn();
    }

    /**
     * Listener for a Facebook native load; an error moves the chain to the next priority entry.
     */
    class FacebookNativeListener implements NativeAdListener {

        @Override
        public void onMediaDownloaded(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Exceptions from the next source's setup are swallowed so they never reach the SDK
            // callback.
            try {
                // 按顺序尝试
                if (released) {
                    return;
                } else {
                    priorityIndex++;
                    loadPriorityAd(priorityIndex);
                }
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Renders from the facebookNativeAd field rather than the ad argument; a null argument
            // is ignored.
            if (ad == null) {
                return;
            }
            try {
                // The container is inflated by loadPriorityAd just before the load, so it is null
                // only if inflation did not happen.
                if (facebookAdContainer != null) {
                    facebookAdContainer.setVisibility(View.VISIBLE);
                    // Clears any earlier view registration before inflateAd registers the fresh
                    // layout.
                    facebookNativeAd.unregisterView();
                    // Inflate the right ad
                    inflateAd(facebookNativeAd, facebookAdLayout);
                    facebookNativeAd.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (v.getId() == R.id.nativeAdCallToAction) {
                                } else {
                                    // 不是点了最后的按钮
                                }
                            }
                            return false;
                        }
                    });
                }
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }
    }

    /**
     * The inner layout is inflated with the container as parent, so it gets the right layout
     * params, but is not attached; inflateAd adds it.
     */
    private void inflateFacebookViews() {
        LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        facebookAdContainer = (NativeAdLayout) inflater.inflate(R.layout.facebook_out_adcontainer, null);
        facebookAdLayout = (RelativeLayout) inflater.inflate(R.layout.facebook_out_native_ads, facebookAdContainer, false);
    }

    /**
     * Dispatches one priority entry by name. An index past the end reports showCloseBtn; "none"
     * and unknown names start nothing, so the chain stops with no close button. Example:
     * [facebook, CONCURRENT_FIRST_FLOOR, admob] runs a facebook error to index 1, a double race
     * failure to index 2, and native floor exhaustion to index 3 ≥ 3, which calls showCloseBtn.
     */
    private void loadPriorityAd(int index) {
        try {
            if (index >= priorityList.size()) {
                callback.showCloseBtn();
                return;
            }

            // Fallback name used only if the list lookup throws.
            String appName = "admob_banner";
            try {
                appName = priorityList.get(index);
            } catch (Exception e) {}

            if ("facebook".equalsIgnoreCase(appName)) {
                inflateFacebookViews();
                loadFacebookAd();
            } else if ("CONCURRENT_FIRST_FLOOR".equalsIgnoreCase(appName)) {
                loadAdmobConcurrent();
            } else if ("admob".equalsIgnoreCase(appName)) {
                // 重新获取哪个native广告
                buildNativeIds();
                tryNextNative();
            } else if ("admob_banner".equalsIgnoreCase(appName)) {
                // 重新获取哪个banner广告
                buildBannerIds();
                tryNextBanner();
            } else if ("none".equals(appName)) {
                // 什么也不显示
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Shows a loaded AdMob native ad. Binding goes through NativeAdBinder, and the container is
     * cleared first so only one ad is ever visible.
     */
    private void showUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(app.getApplicationContext()).inflate(R.layout.admob_out_native_ad, null);

        NativeAdBinder.populateUnifiedNativeAdView(unifiedNativeAd, adView);

        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        TextView closeText = (TextView) adView.findViewById(R.id.close_btn);
        switch (adType) {
            case DSGD:
            case SDSF:
                closeText.setTextColor(app.getResources().getColor(R.color.text_level0));
                break;
            default:
                closeText.setTextColor(app.getResources().getColor(R.color.whitesmoke));
        }

        // The close text forwards to the callback; hiding the ad is left to the caller.
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBtnClose();
            }
        });
    }

    /**
     * Uses a randomly chosen Facebook placement id; MediaCacheFlag.ALL asks the SDK to cache all
     * media before reporting the load.
     */
    private void loadFacebookAd() {
        facebookNativeAd = new NativeAd(app, BatteryUtils.getFbRandomAdId());
        facebookNativeAd.setAdListener(new FacebookNativeListener());
        facebookNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * 同时请求中的 banner 部分
     */
    private void loadAdmobBanner() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        bannerAdView = new AdView(app);
        bannerAdView.setAdSize(AdSize.O00000oO);
        String adUnitId = BatteryUtils.getAdmobBannerRandomAdId("BANNER_FIRST_FLOOR");
        bannerAdView.setAdUnitId(adUnitId);
        bannerAdView.setAdListener(new ConcurrentBannerListener());
        AdRequest adRequest = AdRequestFactory.getAdRequestBuilder().build();
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Both requests are fired back to back; the loaded and failed flags decide which result is
     * shown and when the chain moves on.
     */
    private void loadAdmobConcurrent() {
        loadAdmobBanner();
        loadAdmobNative();
    }

    /**
     * First-floor native request for the race; its failure waits for the banner's outcome before
     * advancing.
     */
    private void loadAdmobNative() {
        String admobId = BatteryUtils.getAdmobNativeRandomAdId("NATIVE_FIRST_FLOOR");
        AdLoader.Builder builder = new AdLoader.Builder(app.getApplicationContext(), admobId);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                try {
                    // 如果 banner 已经显示了, 则不再显示 native
                    if (unifiedNativeAd != null && !bannerLoaded) {
                        nativeLoaded = true;
                        showUnifiedNativeAd(unifiedNativeAd);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        });

        AdListener adListener = new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                nativeFailed = true;
                if (!bannerFailed) {
                    // nothing show
                } else if (!released) {
                    priorityIndex++;
                    loadPriorityAd(priorityIndex);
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

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                callback.onAdClicked();
            }
        };
        // Each request gets a fresh AdRequest from the shared factory.
        builder.withAdListener(adListener).build().loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }

    /**
     * When isConcurrentRequestOutAd is true the list starts at the second floor and leaves the
     * first-floor pool to loadAdmobBanner; otherwise all three floors are tried in order.
     */
    private void buildBannerIds() {
        bannerIds = new ArrayList<>();
        if (!ServerConfigHelper.isConcurrentRequestOutAd()) {
            bannerIds.add("BANNER_FIRST_FLOOR");
        }
        bannerIds.add("BANNER_SECOND_FLOOR");
        bannerIds.add("BANNER_THIRD_FLOOR");
    }

    /**
     * Steps through bannerIds starting at bannerIndex. A floor whose id resolves empty is skipped
     * recursively, and past the end the priority chain advances. Example: with concurrent requests
     * on, the list is [SECOND, THIRD]; two failures take bannerIndex to 2 ≥ 2, which increments
     * priorityIndex.
     */
    private void tryNextBanner() {
        try {
            if (bannerIndex >= bannerIds.size()) {
                priorityIndex++;
                loadPriorityAd(priorityIndex);
                return;
            }

            String id = bannerIds.get(bannerIndex);
            if ("BANNER_FIRST_FLOOR".equalsIgnoreCase(id)) {
                bannerAdId = BatteryUtils.getAdmobBannerRandomAdId("BANNER_FIRST_FLOOR");
            } else if ("BANNER_SECOND_FLOOR".equalsIgnoreCase(id)) {
                bannerAdId = BatteryUtils.getAdmobBannerRandomAdId("BANNER_SECOND_FLOOR");
            } else if ("BANNER_THIRD_FLOOR".equalsIgnoreCase(id)) {
                // The third floor resolves its id from the "O_A" pool, not from a key named after
                // the floor.
                bannerAdId = BatteryUtils.getAdmobBannerRandomAdId("O_A");
            }

            // Creation must come before the request, because requestBannerAd only loads into an
            // existing bannerAdView.
            if (!TextUtils.isEmpty(bannerAdId)) {
                createBannerAd();
                requestBannerAd();
            } else {
                bannerIndex++;
                tryNextBanner();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same first-floor rule as buildBannerIds, applied to native floors.
     */
    private void buildNativeIds() {
        nativeIds = new ArrayList<>();
        if (!ServerConfigHelper.isConcurrentRequestOutAd()) {
            nativeIds.add("NATIVE_FIRST_FLOOR");
        }
        nativeIds.add("NATIVE_SECOND_FLOOR");
        nativeIds.add("NATIVE_THIRD_FLOOR");
    }

    /**
     * Loads nativeAdId, which tryNextNative must resolve first. Unlike the race path, a loaded ad
     * is shown without checking bannerLoaded.
     */
    private void loadNativeAd() {
        // NativeAd
        AdLoader.Builder builder = new AdLoader.Builder(app.getApplicationContext(), nativeAdId);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (unifiedNativeAd == null) {
                    return;
                }
                try {
                    showUnifiedNativeAd(unifiedNativeAd);
                } catch (Exception e) {
                    // ignore
                }
            }
        });

        AdListener adListener = new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failure moves to the next native floor; after release the waterfall just
                // stops.
                if (!released) {
                    nativeIndex++;
                    tryNextNative();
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

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                callback.onAdClicked();
            }
        };
        builder.withAdListener(adListener).build().loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }

    /**
     * Same waterfall as tryNextBanner over nativeIds. Each non-empty id starts one load, and the
     * listener re-enters this method on failure.
     */
    private void tryNextNative() {
        try {
            if (nativeIndex >= nativeIds.size()) {
                priorityIndex++;
                loadPriorityAd(priorityIndex);
                return;
            }

            String id = nativeIds.get(nativeIndex);
            if ("NATIVE_FIRST_FLOOR".equalsIgnoreCase(id)) {
                nativeAdId = BatteryUtils.getAdmobNativeRandomAdId("NATIVE_FIRST_FLOOR");
            } else if ("NATIVE_SECOND_FLOOR".equalsIgnoreCase(id)) {
                nativeAdId = BatteryUtils.getAdmobNativeRandomAdId("NATIVE_SECOND_FLOOR");
            } else if ("NATIVE_THIRD_FLOOR".equalsIgnoreCase(id)) {
                nativeAdId = BatteryUtils.getAdmobNativeRandomAdId("NATIVE_THIRD_FLOOR");
            }

            if (!TextUtils.isEmpty(nativeAdId)) {
                loadNativeAd();
            } else {
                nativeIndex++;
                tryNextNative();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener for the banner waterfall. A failure tries the next floor, and a load wraps the
     * banner in a layout with a close button.
     */
    class BannerAdListener extends AdListener {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            // 尝试进行banner balancer
            if (!released) {
                bannerIndex++;
                tryNextBanner();
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (bannerAdView != null) {
                bannerAdView.setVisibility(View.VISIBLE);
                LayoutInflater layoutInflater = (LayoutInflater)app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.out_banner_ad_layout, null);
                LinearLayout bannerAdLayout = (LinearLayout)view.findViewById(R.id.banner_container);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                // A View may have only one parent and addView throws IllegalStateException
                // otherwise, so any earlier parent is emptied first.
                if (bannerAdView.getParent() != null) {
                    ((ViewGroup) bannerAdView.getParent()).removeAllViews();
                }
                bannerAdLayout.addView(bannerAdView, layoutParams);

                TextView closeText = (TextView) view.findViewById(R.id.close_btn);
                switch (adType) {
                    case DSGD:
                    case SDSF:
                        closeText.setTextColor(app.getResources().getColor(R.color.text_level0));
                        break;
                    default:
                        closeText.setTextColor(app.getResources().getColor(R.color.whitesmoke));
                }

                view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onBtnClose();
                    }
                });

                // Replaces whatever the container showed, so at most one ad is visible.
                adContainer.removeAllViews();
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                linearParams.gravity = Gravity.CENTER_HORIZONTAL;
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeAllViews();
                }
                adContainer.addView(view, linearParams);
            }
        }

        /**
         * A banner opening is reported to the callback as a click.
         */
        @Override
        public void onAdOpened() {
            super.onAdOpened();
            callback.onAdClicked();
        }
    }

    /**
     * Race-mode banner listener; it mirrors the native side's flags so only the first loaded ad is
     * shown and the chain advances once when both fail.
     */
    class ConcurrentBannerListener extends AdListener {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            bannerFailed = true;
            // Advances only when the native request has also failed; see the matching check in
            // loadAdmobNative.
            if (!nativeFailed) {
                // nothing show
            } else if (!released) {
                priorityIndex++;
                loadPriorityAd(priorityIndex);
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // nativeLoaded is checked before bannerLoaded is set, so a native ad already on screen
            // keeps the slot.
            if (nativeLoaded) {
                // 如果 native 已经显示了, 则不再显示 banner 避免冲突
                return;
            }
            bannerLoaded = true;
            if (bannerAdView != null) {
                bannerAdView.setVisibility(View.VISIBLE);
                LayoutInflater layoutInflater = (LayoutInflater)app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.out_banner_ad_layout, null);
                LinearLayout bannerAdLayout = (LinearLayout)view.findViewById(R.id.banner_container);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                if (bannerAdView.getParent() != null) {
                    ((ViewGroup) bannerAdView.getParent()).removeAllViews();
                }
                bannerAdLayout.addView(bannerAdView, layoutParams);

                TextView closeText = (TextView) view.findViewById(R.id.close_btn);
                switch (adType) {
                    case DSGD:
                    case SDSF:
                        closeText.setTextColor(app.getResources().getColor(R.color.text_level0));
                        break;
                    default:
                        closeText.setTextColor(app.getResources().getColor(R.color.whitesmoke));
                }

                view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onBtnClose();
                    }
                });

                adContainer.removeAllViews();
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                linearParams.gravity = Gravity.CENTER_HORIZONTAL;
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeAllViews();
                }
                adContainer.addView(view, linearParams);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            callback.onAdClicked();
        }
    }

    /**
     * Destroys the previous banner before replacing it, then builds one for bannerAdId with the
     * waterfall listener; it does not load anything.
     */
    private void createBannerAd() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

        bannerAdView = new AdView(app);
        bannerAdView.setAdSize(AdSize.O00000oO);
        bannerAdView.setAdUnitId(bannerAdId);
        bannerAdView.setAdListener(new BannerAdListener());
    }

    /**
     * Loads only if createBannerAd has produced a view.
     */
    private void requestBannerAd() {
        if (bannerAdView != null) {
            AdRequest adRequest = AdRequestFactory.getAdRequestBuilder().build();
            bannerAdView.loadAd(adRequest);
        }
    }

    /**
     * Binds a loaded Facebook native ad into the inflated layout and places it in adContainer. It
     * requires inflateFacebookViews to have run. The headline shows the advertiser name, and the
     * body is hidden when its text is empty.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {
        // Add the Ad view into the ad container.
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (v.getId() == R.id.nativeAdCallToAction) {
                    } else {
                    }
                }
                return false;
            }
        });
        facebookAdContainer.removeAllViews();
        facebookAdContainer.addView(adView);
        ImageView iconImage = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView tvHeadline = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView tvBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeImage = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button btnCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout fbImageLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);
        TextView tvFbLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);

        btnCallToAction.setText(nativeAd.getAdCallToAction());
        btnCallToAction.setVisibility(View.VISIBLE);
        tvHeadline.setText(nativeAd.getAdvertiserName());
        tvBody.setText(nativeAd.getAdBodyText());
        if (TextUtils.isEmpty(nativeAd.getAdBodyText())) {
            tvBody.setVisibility(View.GONE);
        } else {
            tvBody.setVisibility(View.VISIBLE);
        }
        tvFbLabel.setText(nativeAd.getSponsoredTranslation());

        // The AdChoices view is rebuilt each time and placed first in its container.
        LinearLayout adChoicesContainer = (LinearLayout) facebookAdContainer.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(app, nativeAd, facebookAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Register the views enabled by the server click setting.
        // The listeners registered to those view will trigger
        // even listener's onAdClicked method.
        List<View> clickList = new ArrayList<View>();
        // Server flags under "O_A" decide which views are click targets. Media and icon views are
        // still passed to registerViewForInteraction even when they are not in clickList.
        FeatureFlags flags = ServerConfigHelper.getFbClickSetting("O_A");
        if (flags.mediaClickable) {
            clickList.add(nativeImage);
        }
        if (flags.iconClickable) {
            clickList.add(iconImage);
        }
        if (flags.callToActionClickable) {
            clickList.add(btnCallToAction);
        }
        if (flags.titleClickable) {
            clickList.add(tvHeadline);
        }
        if (flags.bodyClickable) {
            clickList.add(tvBody);
        }
        nativeAd.registerViewForInteraction(adView, nativeImage, iconImage, clickList);
        adContainer.removeAllViews();
        adContainer.addView(facebookAdContainer);
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Only stores its arguments; nothing loads until getPriorityAd.
     */
    public PriorityAdLoader(KgApplication app, org.greenrobot.greendao.async.AdStyle adType, String placement, LinearLayout adContainer, AdCallback callback) {
        this.app = app;
        this.adType = adType;
        this.placement = placement;
        this.adContainer = adContainer;
        this.callback = callback;
    }

    /**
     * 初始化广告
     */
    public void initAd() {
        try {
            priorityList = PriorityListManager.initInstance(app.getApplicationContext(), app).getPriorityList(app.getApplicationContext(), placement);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (priorityList ==  null || priorityList.size() == 0) {
            priorityList = new ArrayList<String>();
            priorityList.add("none");
        }

        // 如果优先级包含 admob 或者 admob banner ，将会开启同时请求
        for (int i = 0; i < priorityList.size(); i ++) {
            // The break is required: the insert shifts the matched entry to i+1, and without it
            // the loop would find that entry again and keep inserting.
            if ("admob".equalsIgnoreCase(priorityList.get(i)) || "admob_banner".equalsIgnoreCase(priorityList.get(i))) {
                priorityList.add(i, "CONCURRENT_FIRST_FLOOR");
                break;
            }
        }
    }

    /**
     * Finds the interstitial helper's getInstance by reflection; a failure leaves utilClass null
     * and every later reflective call fails quietly.
     */
    public void initIntUtil() {
        try {
            utilClass = Class.forName("com.privira.battery.util.ResultInterstitialUtil");
            Method getInstanceMethod = utilClass.getMethod("getInstance");
            utilInstance = getInstanceMethod.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the helper to request an interstitial; it does nothing useful until initIntUtil has
     * succeeded.
     */
    public void loadInterstitialAd() {
        try {
            Method requestAdMethod = utilClass.getMethod("requestAd");
            requestAdMethod.invoke(utilInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openAd(boolean needDelay) {
    }

    /**
     * Resets every cursor and race flag before dispatching index 0. initAd runs first so each run
     * starts from a freshly fetched list.
     */
    public void getPriorityAd() {
        initAd();
        priorityIndex = 0;
        bannerIndex = 0;
        nativeIndex = 0;
        bannerLoaded = bannerFailed = nativeLoaded = nativeFailed = false;
        loadPriorityAd(priorityIndex);
    }

    /**
     * Any reflection failure yields false, which makes the callers treat the interstitial as not
     * loaded.
     */
    private boolean isInterstitialLoaded() {
        boolean isLoaded = false;
        try {
            Method isLoadedMethod =  utilClass.getMethod("isAdLoaded");
            Object loaded = isLoadedMethod.invoke(utilInstance);
            isLoaded = (boolean)loaded;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLoaded;
    }

    /**
     * Acts only when the helper reports a loaded ad. With the server magic setting on it starts
     * TestMF; FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
     * context, not an activity.
     */
    private void showInterstitial() {
        if (isInterstitialLoaded()) {
            boolean magicInter = ServerConfigHelper.getServerExternalMagicSetting().magicEnabled;
            if (magicInter) {
                Intent intent = new Intent(app, TestMF.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            } else {
                try {
                    Method showMethod = utilClass.getMethod("showInterstitialAd");
                    showMethod.invoke(utilInstance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes the current wall-clock time in milliseconds to the helper's setViewHiddenTime.
     */
    private void recordViewHiddenTime() {
        try {
            Method hiddenMethd = utilClass.getMethod("setViewHiddenTime", long.class);
            hiddenMethd.invoke(utilInstance, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The hidden time is recorded only when no interstitial was shown and none is loaded. released
     * is set before anything else, so pending listeners stop advancing. SSSSS and MMMM actions
     * show the interstitial unless one was already shown, and then the banner is destroyed.
     */
    public void release(org.greenrobot.greendao.query.PageAction pageAction) {
        if (!interstitialShown) {
            if (!isInterstitialLoaded()) {
                recordViewHiddenTime();
            }
        }

        // 处理banner广告
        released = true;

        if (pageAction != null) {
            switch (pageAction) {
                case SSSSS:
                case MMMM:
                    if (!interstitialShown) showInterstitial();
                    break;
                default:
            }
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
    }
}
