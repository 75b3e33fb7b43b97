/*
 * Result screen shown after a memory clean; it fills one ad slot by walking a server-supplied
 * priority list of ad sources. Each onResume resets the walk to the first entry, and loadAdAtIndex
 * dispatches on the entry name. Each failure callback advances priorityIndex, or floorIndex within
 * the AdMob floor chain, and re-enters the walk until an ad loads or the list runs out. A loaded
 * ad appears in nativeAdContainer (Facebook) or layout_admob (AdMob) while the other is hidden.
 * Load timestamps throttle repeat requests across resumes, and onDestroy releases the Facebook and
 * banner ad objects.
 */
package com.privira.battery.activity;

import android.os.Bundle;
import android.support.af.ia.core.AdPriorityManager;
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

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.Ad;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.flurry.android.FlurryAgent;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.AdRequestFactory;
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

/**
 * Extends ThemedActivity, so the saved theme is applied in super.onCreate before this class sets
 * its layout.
 */
public class MemoryCleanResultActivity extends ThemedActivity implements View.OnClickListener{

    private KgApplication application;

    /**
     * Inflated once in applyTheme with attachToRoot false, then reused for every Facebook ad this
     * activity shows.
     */
    private RelativeLayout fbAdView;

    private View returnLayout;

    private TextView descriptionText;

    private FrameLayout admobContainer;

    /**
     * Created lazily by createAdmobBanner and kept for the activity's lifetime, so later
     * admob_banner entries reload the same view; nulled in onDestroy.
     */
    private AdView admobBannerView;
    private NativeAdLayout nativeAdContainer;

    /**
     * Floor names tried in order by loadFloorAd; built once in onCreate, with the two higher
     * floors only for users accepted by ServerConfigHelper.isAdUser.
     */
    private List<String> floorIds;

    /**
     * Ad source names from AdPriorityManager for the SAVE_RESULT slot; loadPriorityList guarantees
     * the list is not empty.
     */
    private List<String> priorityList;
    private List<com.google.android.gms.ads.formats.NativeAdOptions> unifiedNativeAds = null;

    /**
     * Position in priorityList; reset to 0 on each resume and advanced by the failure callbacks.
     */
    private int priorityIndex = 0;
    private int loadAttempts = 0;
    /**
     * Set to true once a unified native ad has been displayed.
     */
    private boolean unifiedAdShown = false;
    /**
     * Time of the last Facebook request. Starting at 0 means the first Facebook entry always
     * passes the ten-minute check.
     */
    private long lastFbLoadTime = 0;

    private boolean adReady = false;
    /**
     * Time of the last AdMob request of any kind (floor, banner or unified). A value of 0 lets the
     * next AdMob entry load immediately.
     */
    private long lastAdmobLoadTime = 0;

    private NativeAd fbNativeAd;
    /**
     * Position in floorIds. Unlike priorityIndex it is not reset on resume, so a floor that failed
     * stays skipped for the life of this activity.
     */
    private int floorIndex = 0;
    /**
     * AdMob ad unit id used by loadUnifiedNativeAd; assigned by loadFloorAd and otherwise left at
     * its previous value.
     */
    private String resultAdId;


    /**
     * Sets no theme: it hides the Facebook container until a Facebook ad loads and prepares the
     * Facebook layout. It must run after setContentView because it looks views up in that layout.
     */
    private void applyTheme() {
        nativeAdContainer = (NativeAdLayout) findViewById(R.id.nativeAdContainer);
        nativeAdContainer.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        fbAdView = (RelativeLayout) inflater.inflate(R.layout.facebook_result_native_ads, nativeAdContainer, false);
    }

    /**
     * Listener for the shared banner view: a failed load moves on to the next priority entry, and
     * a successful one places the banner in layout_admob.
     */
    class MemoryCleanAdmobListener extends AdListener{
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            if (isFinishing()){
                return;
            }
            // Advances the priority list rather than the floor chain, since the banner has no
            // floors of its own.
            priorityIndex ++;
            loadAdAtIndex(priorityIndex);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (isFinishing()){
                return;
            }
            if (admobBannerView == null) {
                return;
            }
            if (nativeAdContainer != null) {
                nativeAdContainer.setVisibility(View.GONE);
            }
            if (admobContainer != null) {
                admobContainer.setVisibility(View.GONE);

            }
            // Both containers were hidden just above; the banner then replaces whatever
            // admobContainer held, such as an earlier unified ad, and only admobContainer is shown
            // again.
            admobBannerView.setVisibility(View.VISIBLE);
            admobContainer.removeAllViews();
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            fl.gravity = Gravity.CENTER;
            admobContainer.addView(admobBannerView, fl);
            admobContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Zeroing the timestamp lets the next resume request AdMob again at once instead of
            // waiting two minutes: currentTimeMillis() - 0 is far above 120000.
            lastAdmobLoadTime = 0;
        }
    }

    /**
     * Listener for the Facebook native ad: a load shows it in nativeAdContainer, and an error
     * moves on to the next priority entry.
     */
    class MemoryCleanFbAdListener implements NativeAdListener{

        @Override
        public void onAdLoaded(Ad ad) {
            if (ad == null || isFinishing()){
                return;
            }

            if (nativeAdContainer == null){
                return;
            }

            nativeAdContainer.setVisibility(View.VISIBLE);
            if (admobContainer != null){
                admobContainer.setVisibility(View.GONE);
            }
            // Detaches the ad from previously registered views before inflateAd registers the
            // reused fbAdView again. It acts on the fbNativeAd field, not the ad argument.
            fbNativeAd.unregisterView();

            inflateAd(fbNativeAd, fbAdView);
            // Set after inflateAd has set its own listener on the same ad. Both listeners return
            // false, so touches are not consumed.
            fbNativeAd.setOnTouchListener(new View.OnTouchListener(){

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                        switch (view.getId()) {
                            case R.id.nativeAdCallToAction:
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Ad error callback
            try{
                if (isFinishing()){
                    return;
                }
                // Moves on to the next priority entry; any exception from the reload is swallowed,
                // so the callback itself never throws.
                priorityIndex ++;
                loadAdAtIndex(priorityIndex);
            }catch (Exception e){
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
        }

        @Override
        public void onMediaDownloaded(Ad ad) {

        }
    }


    /**
     * Tries the ad source at index. A throttled source returns without advancing, which ends the
     * walk for this resume. An out-of-range index stops the walk, and an unreadable entry falls
     * back to "admob". Example: the list is [facebook, admob] and a Facebook request went out 5
     * minutes ago. Then 300000 is not above 600000, so index 0 returns and admob is not tried.
     */
    private void loadAdAtIndex(final int index){
        try {
            if (index >= priorityList.size()){
                return;
            }
            String key = "admob";
            try{
                key = priorityList.get(index);
            }catch (Exception e){
            }
            // Admob requests are throttled to one every two minutes, Facebook to one every ten
            if ("admob".equalsIgnoreCase(key)) {
                if (System.currentTimeMillis() - lastAdmobLoadTime > 120000L) {
                    loadFloorAd();
                } else {
                    return;
                }
            }else if ("facebook".equalsIgnoreCase(key)){
                // The Facebook branch stamps only lastFbLoadTime and returns early, so it never
                // updates the AdMob timestamp below.
                if (System.currentTimeMillis() - lastFbLoadTime > 600000L)
                {
                    loadFbAd();
                    lastFbLoadTime = System.currentTimeMillis();
                }
                return;
            }else if ("admob_banner".equalsIgnoreCase(key)){
                if (System.currentTimeMillis() - lastAdmobLoadTime > 120000L) {
                    createAdmobBanner();
                    loadAdmobBanner();
                } else {
                    return;
                }
            }else if ("none".equalsIgnoreCase(key)){
                // A "none" entry hides both containers and ends the walk.
                hideAdViews();
                return;
            }else {
                // Any other name is treated as a direct unified native request with whatever
                // resultAdId loadFloorAd last assigned.
                if (System.currentTimeMillis() - lastAdmobLoadTime > 120000L) {
                    loadUnifiedNativeAd();
                } else {
                    return;
                }
            }

            // Reached only after one of the three AdMob branches has issued a request; the
            // throttled paths return before this point.
            lastAdmobLoadTime = System.currentTimeMillis();
        }catch (Exception e){
        }
    }

    /**
     * Re-resolves layout_admob each time and fills the inflated UnifiedNativeAdView through
     * NativeAdBinder. The view is swapped in as the container's only child, and nothing is shown
     * if the layout has no such container.
     */
    private void showUnifiedNativeAd(UnifiedNativeAd ad){
        admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
        UnifiedNativeAdView view = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.admob_result_full_native_ad, null);

        if (admobContainer != null) {
            NativeAdBinder.populateUnifiedNativeAdView(ad, view);
            admobContainer.removeAllViews();
            admobContainer.addView(view);
            admobContainer.setVisibility(View.VISIBLE);
            if (nativeAdContainer != null){
                nativeAdContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Destroys the previous Facebook ad before replacing it, then loads a new one with all media
     * cached. The placement id comes from ServerConfigHelper for MEMORY_RESULT.
     */
    private void loadFbAd(){
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
        }
        fbNativeAd = new NativeAd(this, ServerConfigHelper.getFbAdId("MEMORY_RESULT", "YOUR_FB_PLACEMENT_ID"));
        fbNativeAd.setAdListener(new MemoryCleanFbAdListener());
        fbNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Falls back to a single "admob" entry when the manager throws, returns null or returns an
     * empty list, so loadAdAtIndex always has at least one source.
     */
    private void loadPriorityList() {
        try {
            priorityList = AdPriorityManager.getInstance().getPriorityList("SAVE_RESULT", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<>();
            priorityList.add("admob");
        }
    }

    /**
     * applyTheme looks views up, so this must run after setContentView in onCreate; the lists
     * built here are read by every later load.
     */
    private void initialize() {
        loadPriorityList();
        applyTheme();
        buildFloorList();
    }

    /**
     * Starts the walk from the top of the priority list; called from every onResume.
     */
    private void restartAdLoad() {
        priorityIndex = 0;
        loadAdAtIndex(priorityIndex);
    }

    /**
     * Example: for an ad user the list is [FIRST, SECOND, THIRD]; for anyone else it is just
     * [THIRD].
     */
    private void buildFloorList() {
        floorIds = new ArrayList<>();
        if (ServerConfigHelper.isAdUser()) {
            floorIds.add("RESULT_FIRST_FLOOR");
            floorIds.add("RESULT_SECOND_FLOOR");
        }

        floorIds.add("RESULT_THIRD_FLOOR");
    }


    /**
     * Works through floorIds from floorIndex, skipping floors whose id from BatteryUtils is empty,
     * and requests the first non-empty one. When all floors are used up it advances priorityIndex
     * instead. Example: for an ad user whose first-floor id is empty, floorIndex moves from 0 to 1
     * and the second-floor id is requested. If that fails, floorIndex becomes 2 and the third
     * floor is tried.
     */
    private void loadFloorAd() {
        try {
            if (floorIndex >= floorIds.size()) {
                priorityIndex++;
                loadAdAtIndex(priorityIndex);
                return;
            }
            String id = floorIds.get(floorIndex);
            if ("RESULT_FIRST_FLOOR".equalsIgnoreCase(id)) {
                resultAdId = BatteryUtils.getResultFirstFloorId(this);
             } else if ("RESULT_SECOND_FLOOR".equalsIgnoreCase(id)) {
                resultAdId = BatteryUtils.getResultSecondFloorId(this);
            } else if ("RESULT_THIRD_FLOOR".equalsIgnoreCase(id)) {
                resultAdId = BatteryUtils.getResultId(this);
            }
            if (!TextUtils.isEmpty(resultAdId)){
                loadUnifiedNativeAd();
            }else {
                floorIndex++;
                loadFloorAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the banner only once; later calls keep the existing view, ad unit and listener.
     */
    private void createAdmobBanner(){
        if (admobBannerView == null){
            admobBannerView = new AdView(this);
            admobBannerView.setAdSize(AdSize.O00000oO);
            admobBannerView.setAdUnitId(BatteryUtils.getAdmobBannerRandomAdId("CHARGING_MONITOR"));
            admobBannerView.setAdListener(new MemoryCleanAdmobListener());
        }
    }

    private void hideAdViews(){
        if (nativeAdContainer != null){
            nativeAdContainer.setVisibility(View.GONE);
        }
        if (admobContainer != null){
            admobContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Requests a fresh banner for the shared view; the result arrives in MemoryCleanAdmobListener.
     */
    private void loadAdmobBanner(){

        if (admobBannerView != null){
            AdRequest request = AdRequestFactory.getAdRequestBuilder().build();
            admobBannerView.loadAd(request);
        }
    }

    /**
     * Requests one unified native ad for resultAdId. A load shows it and records the id with
     * BatteryUtils.saveShowedResultAd. A failure advances floorIndex and retries through
     * loadFloorAd, so this chain stays within the floors until they run out.
     */
    private void loadUnifiedNativeAd(){
        AdLoader.Builder builder = new AdLoader.Builder(this, resultAdId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (unifiedNativeAd == null || isFinishing()){
                    return;
                }
                try {
                    unifiedAdShown = true;
                    showUnifiedNativeAd(unifiedNativeAd);
                    BatteryUtils.saveShowedResultAd(MemoryCleanResultActivity.this, resultAdId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.withAdListener(new AdListener() {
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
                if (isFinishing()){
                    return;
                }
                // Moves to the next floor, not the next priority entry; loadFloorAd hands over to
                // the priority list once the floors are exhausted.
                floorIndex ++;
                loadFloorAd();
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


    /**
     * Fills the Facebook layout from the ad metadata and registers it for interaction. The layout
     * is added to nativeAdContainer on the first call and stays attached afterwards.
     */
    public void inflateAd(NativeAd ad, View adView) {
        // Set the on touch listener
        ad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    switch (view.getId()) {
                        case R.id.nativeAdCallToAction:
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // Add the Ad view into the ad container.
        if (adView.getParent() == null) {
            nativeAdContainer.addView(adView);
        }

        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (com.facebook.ads.MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);

        FrameLayout fbImageLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        // The call-to-action is forced visible, the title shows the advertiser name, and the body
        // is hidden when the ad has no body text.
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(ad.getAdvertiserName());

        nativeAdBody.setText(ad.getAdBodyText());
        if (TextUtils.isEmpty(ad.getAdBodyText())){
            nativeAdBody.setVisibility(View.GONE);
        }else {
            nativeAdBody.setVisibility(View.VISIBLE);
        }
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Add adChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        // The AdChoices container is looked up in the activity layout, not inside adView. It is
        // cleared before the new icon is added, so repeated loads do not stack icons.
        AdChoicesView adChoicesView = new AdChoicesView(this, ad, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);
        // Add the clickable elements to a list, as configured on the server.

        List<View> clickableElements = new ArrayList<View>();
        // Which parts respond to clicks is read from the SAVE_RESULT server setting; with every
        // flag false, the list passed on is empty.
        FeatureFlags flags = ServerConfigHelper.getFbClickSetting("SAVE_RESULT");
        if (flags.mediaClickable) {
            clickableElements.add(nativeAdMedia);
        }
        if (flags.iconClickable) {
            clickableElements.add(nativeAdIcon);
        }
        if (flags.callToActionClickable) {
            clickableElements.add(nativeAdCallToAction);
        }
        if (flags.titleClickable) {
            clickableElements.add(nativeAdTitle);
        }
        if (flags.bodyClickable) {
            clickableElements.add(nativeAdBody);
        }

        // Display the ad.
        ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableElements);
    }



    @Override
    public void onBackPressed() {
        // Finishes first, then shows the shared interstitial, then lets the platform handle the
        // back press.
        finish();
        ResultInterstitialUtil.getInstance().showInterstitialAd();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastFbLoadTime = 0;
        application = (KgApplication) getApplication();
        setContentView(R.layout.activity_memory_clean_result);
        // Depends on the layout set just above, since applyTheme looks up nativeAdContainer in it.
        initialize();

        descriptionText = (TextView) findViewById(R.id.description_text);
        // Looked up here as well as in showUnifiedNativeAd, so the banner and Facebook listeners
        // can hide it before any unified ad is shown.
        admobContainer = (FrameLayout) findViewById(R.id.layout_admob);

        returnLayout = findViewById(R.id.return_layout);
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The on-screen return control behaves exactly like the back key.
                onBackPressed();
            }
        });

        // An interstitial is requested on entry as well as on back.
        ResultInterstitialUtil.getInstance().showInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        // Destroying and nulling the ad objects leaves late callbacks nothing to show; for
        // example, the banner listener returns when admobBannerView is null.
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

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume logs the page and restarts the ad walk, subject to the two throttles in
        // loadAdAtIndex.
        FlurryAgent.logEvent("ResultPage");
        restartAdLoad();
    }
}
