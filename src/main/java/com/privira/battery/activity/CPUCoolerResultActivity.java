/*
 * Shows the result screen after a CPU cooling run: a message chosen from the temperature change,
 * plus one ad slot filled by walking a priority list of ad sources. onCreate reads the intent,
 * builds the ad priority and floor lists, sets the message and shows an interstitial. Each
 * onResume restarts the ad walk from index 0. Each failure callback (AdMob native, Facebook, AdMob
 * banner) moves to the next floor or priority entry by calling loadFloorAd or loadAdAt again. The
 * shared fields adRequestIndex, floorIndex, currentAdId and the last-load timestamps carry that
 * position and throttle state between calls.
 */
package com.privira.battery.activity;

import android.os.Bundle;
import android.support.af.ia.core.AdPriorityManager;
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

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.Ad;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.privira.battery.R;
import com.privira.battery.util.AdConfig;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.AdRequestFactory;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.NativeAdBinder;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.ResultInterstitialUtil;
import com.privira.battery.util.config.FeatureFlags;
import com.privira.battery.util.config.ServerConfigHelper;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CPUCoolerResultActivity extends ThemedActivity {

    /**
     * Set from the "from" extra in onCreate; nothing else in this class reads it.
     */
    private String fromSource = "";
    /**
     * Read from the "type" extra before initDesc runs; only the value 1 makes initDesc compute and
     * store a temperature drop.
     */
    private int cpuCoolerType = 0;

    private FrameLayout admobContainer;
    private NativeAdLayout nativeAdContainer;
    private TextView descriptionText;
    private View returnLayout;
    private RelativeLayout facebookAdView;
    private NativeAd facebookNativeAd;
    private AdView admobBannerView;
    /**
     * Set when an AdMob native ad is displayed; nothing else in this class reads it.
     */
    private boolean adShown = false;
    /**
     * Position in adPriorityList. onResume resets it to 0, and each Facebook or banner failure
     * increments it before calling loadAdAt again.
     */
    private int adRequestIndex = 0;
    /**
     * Time of the last AdMob request, used for the two-minute throttle in loadAdAt. It starts at
     * 0, so the first request is never throttled, and opening a banner resets it to 0.
     */
    private long lastAdmobLoadTime = 0;
    /**
     * Facebook throttle timestamp, with a ten-minute window; onCreate also zeroes it.
     */
    private long lastFacebookLoadTime = 0;

    private List<String> adPriorityList;
    private List<String> floorList;

    /**
     * Position in floorList for the AdMob native waterfall; advanced when an ad unit id is empty
     * or a load fails.
     */
    private int floorIndex = 0;
    /**
     * AdMob native ad unit id picked by loadFloorAd; loadAdmobNativeAd and saveShowedResultAd both
     * read it.
     */
    private String currentAdId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cpucooler_result);

        fromSource = getIntent().getStringExtra("from");

        lastFacebookLoadTime = 0;

        descriptionText = (TextView) findViewById(R.id.description_text);

        initAds();

        cpuCoolerType = getIntent().getIntExtra("type", 0);
        // Must run after cpuCoolerType is read above, since initDesc branches on it.
        initDesc();
        admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
        returnLayout = findViewById(R.id.return_layout);
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // An interstitial is requested on entry here and again on back press.
        ResultInterstitialUtil.getInstance().showInterstitialAd();
    }

    /**
     * Returns a fake drop between 3 and 5: nextInt(5) gives 0..4, so num % 3 gives 0,1,2,0,1. For
     * example, num = 4 gives 4 % 3 + 3 = 4.
     */
    private int randomTempDrop() {
        Random random = new Random();
        int num = random.nextInt(5);
        int drop = num % 3 + 3;
        return drop;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting here means each return to the screen walks the priority list again from its
        // first entry, subject to the load throttles.
        restartAdLoading();
    }

    /**
     * Dispatches on the ad type at adIndex. "admob" starts the floor waterfall, "facebook" loads a
     * Facebook native ad, "admob_banner" loads a banner, "none" hides both slots, and any other
     * value loads an AdMob native ad with the current currentAdId. An index past the end of the
     * list stops the walk, and any exception is swallowed.
     */
    private void loadAdAt(int adIndex){
        try {
            if(adIndex >= adPriorityList.size()){
                return;
            }
            String adType = "admob";
            try {
                adType = adPriorityList.get(adIndex);
            } catch (Exception ex){
            }

            if ("admob".equalsIgnoreCase(adType)) {
                // AdMob-based types are skipped if an AdMob request went out less than 2 minutes
                // (120000 ms) ago. A throttled entry returns without moving on to the next
                // priority entry.
                if((System.currentTimeMillis() - lastAdmobLoadTime) > 2*60*1000) {
                    loadFloorAd();
                }else{
                    return;
                }
            } else if ("facebook".equalsIgnoreCase(adType)) {
                // Facebook uses its own 10-minute (600000 ms) window. This branch always returns,
                // so it never touches lastAdmobLoadTime.
                if((System.currentTimeMillis() - lastFacebookLoadTime) > 10*60*1000) {
                    loadFacebookAd();
                    lastFacebookLoadTime = System.currentTimeMillis();
                }
                return;
            } else if("admob_banner".equalsIgnoreCase(adType)) {
                if((System.currentTimeMillis() - lastAdmobLoadTime) > 2*60*1000) {
                    createAdmobBanner();
                    loadAdmobBannerAd();
                }else{
                    return;
                }
            } else if("none".equalsIgnoreCase(adType)) {
                hideAds();
                return;
            } else{
                if((System.currentTimeMillis() - lastAdmobLoadTime) > 2*60*1000) {
                    loadAdmobNativeAd();
                }else{
                    return;
                }
            }
            // Reached only by the AdMob, banner and fallback branches after a request was started,
            // so all three share one throttle timestamp.
            lastAdmobLoadTime = System.currentTimeMillis();
        } catch (Exception ex){
        }
    }

    private void showUnifiedNativeAd(final UnifiedNativeAd nativeAd) {
        // Looked up again because a banner may also have been placed in this container; its
        // previous children are replaced below.
        admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
        // Inflate a layout and add it to the parent ViewGroup.
        UnifiedNativeAdView adView = (UnifiedNativeAdView)getLayoutInflater()
                .inflate(R.layout.admob_result_full_native_ad, null);

        if (admobContainer != null) {
            NativeAdBinder.populateUnifiedNativeAdView(nativeAd, adView);

            admobContainer.removeAllViews();
            admobContainer.addView(adView);
            admobContainer.setVisibility(View.VISIBLE);
            if (nativeAdContainer != null) {
                // Only one ad source stays visible: showing the AdMob ad hides the Facebook
                // container.
                nativeAdContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Order matters: the priority and floor lists must exist before onResume calls loadAdAt.
     */
    private void initAds(){
        loadPriorityList();
        initFacebookAd();
        initFloorList();
    }

    private void initFacebookAd(){
        nativeAdContainer = (NativeAdLayout)findViewById(R.id.nativeAdContainer);
        nativeAdContainer.setVisibility(View.GONE);
        // Inflated once and reused for every Facebook load; inflateAd adds it to the container
        // only while it has no parent.
        facebookAdView = (RelativeLayout)((LayoutInflater)
                getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.facebook_result_native_ads, nativeAdContainer, false);
    }

    private void loadPriorityList(){
        try {
            // Priority list for the "SAVE_RESULT" placement. It falls back to a single "admob"
            // entry if the lookup throws, returns null or returns an empty list.
            adPriorityList = AdPriorityManager.getInstance().getPriorityList("SAVE_RESULT", false);
        } catch (Exception ex){
            ex.printStackTrace();
        }
        if(adPriorityList == null || adPriorityList.size() == 0){
            adPriorityList = new ArrayList<String>();
            adPriorityList.add("admob");
        }
    }

    @Override
    public void onBackPressed() {
        ResultInterstitialUtil.getInstance().showInterstitialAd();
        finish();
    }

    private void restartAdLoading(){
            adRequestIndex = 0;
            loadAdAt(adRequestIndex);
    }

    /**
     * Users for whom isAdUser() is true get three floors (first, second, third). Everyone else
     * gets only the third, which uses the plain result ad id.
     */
    private void initFloorList(){
        floorList = new ArrayList<String>();
        if(ServerConfigHelper.isAdUser()){
            floorList.add("RESULT_FIRST_FLOOR");
            floorList.add("RESULT_SECOND_FLOOR");
        }
        floorList.add("RESULT_THIRD_FLOOR");
    }

    /**
     * Walks floorList from floorIndex. A floor whose id resolves empty is skipped by recursing
     * with floorIndex + 1. Once all floors are used up, control passes to the next priority entry.
     * For an ad user with an empty first-floor id and a failing second floor, it tries the second,
     * then the third, then adRequestIndex + 1.
     */
    private void loadFloorAd() {
        try {
            if (floorIndex >= floorList.size()) {
                adRequestIndex ++;
                loadAdAt(adRequestIndex);
                return;
            }

            String floor = floorList.get(floorIndex);
            if("RESULT_FIRST_FLOOR".equalsIgnoreCase(floor)){
                currentAdId = BatteryUtils.getResultFirstFloorId(this);
            } else if("RESULT_SECOND_FLOOR".equalsIgnoreCase(floor)){
                currentAdId = BatteryUtils.getResultSecondFloorId(this);
            } else if("RESULT_THIRD_FLOOR".equalsIgnoreCase(floor)){
                currentAdId = BatteryUtils.getResultId(this);
            }

            if (!TextUtils.isEmpty(currentAdId)) {
                loadAdmobNativeAd();
            } else {
                floorIndex ++;
                loadFloorAd();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadFacebookAd(){

        if (facebookNativeAd != null) {
            // The previous Facebook ad is destroyed, so only one instance is held at a time.
            facebookNativeAd.destroy();
        }
        // The placement id comes from server config under "CPU_COOLER_RESULT", with the second
        // argument passed as the default.
        facebookNativeAd = new NativeAd(this, ServerConfigHelper.getFbAdId("CPU_COOLER_RESULT","YOUR_FB_PLACEMENT_ID"));
        facebookNativeAd.setAdListener(new FacebookNativeAdListener());
        facebookNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);

    }

    private void loadAdmobBannerAd(){
        if(admobBannerView != null){
            // Does nothing until createAdmobBanner has built the view; loadAdAt always calls that
            // first.
            AdRequest adRequest = AdRequestFactory.getAdRequestBuilder().build();
            admobBannerView.loadAd(adRequest);
        }
    }

    private void createAdmobBanner(){
        // The banner view is built once and reused on later loads. Its unit id is picked by
        // getAdmobBannerRandomAdId under the "CHARGING_MONITOR" key.
        if(admobBannerView == null){
            admobBannerView = new AdView(this);
            admobBannerView.setAdSize(AdSize.O00000oO);
            admobBannerView.setAdUnitId(BatteryUtils.getAdmobBannerRandomAdId("CHARGING_MONITOR"));
            admobBannerView.setAdListener(new AdmobBannerListener());
        }
    }
    private void hideAds(){
        if(nativeAdContainer != null) {
            nativeAdContainer.setVisibility(View.GONE);
        }

        if(admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Requests a native ad for currentAdId. Success displays it and records the id as shown.
     * Failure advances floorIndex and re-enters loadFloorAd, which continues the waterfall or
     * moves to the next priority entry.
     */
    private void loadAdmobNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, currentAdId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(final UnifiedNativeAd nativeAd) {
                // Callbacks that arrive after the activity starts finishing are dropped so no
                // views are touched.
                if (nativeAd == null || isFinishing()) {
                    return;
                }
                try {
                    adShown = true;
                    showUnifiedNativeAd(nativeAd);
                    BatteryUtils.saveShowedResultAd(CPUCoolerResultActivity.this, currentAdId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.withAdListener(new AdListener(){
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
                // Once finishing, the waterfall stops instead of issuing further requests.
                if (isFinishing()) {
                    return;
                }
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
     * Binds a loaded Facebook native ad into adView: its text fields, the AdChoices icon and the
     * click targets. Which subviews are clickable depends on the server click setting for
     * "SAVE_RESULT".
     */
    public void inflateAd(NativeAd nativeAd, View adView) {
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (v.getId() != R.id.nativeAdCallToAction) {
                        }
                        break;
                }
                return false;
            }
        });
        // adView is reused across loads, so it is attached only the first time, when it has no
        // parent yet.
        if (adView.getParent() == null) {
            nativeAdContainer.addView(adView);
        }

        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView)adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView)adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView)adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView)adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button)adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout fbImageLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);
        TextView nativeAdSponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);

        // Set the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        // An empty body text hides the body view rather than leaving a blank line.
        if(TextUtils.isEmpty(nativeAd.getAdBodyText())){
            nativeAdBody.setVisibility(View.GONE);
        } else{
            nativeAdBody.setVisibility(View.VISIBLE);
        }
        nativeAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Register the views enabled by the click setting to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        FeatureFlags flags = ServerConfigHelper.getFbClickSetting("SAVE_RESULT");
        if(flags.mediaClickable){
            clickableViews.add(nativeAdMedia);
        }

        if(flags.iconClickable){
            clickableViews.add(nativeAdIcon);
        }

        if(flags.callToActionClickable){
            clickableViews.add(nativeAdCallToAction);
        }

        if(flags.titleClickable){
            clickableViews.add(nativeAdTitle);

        }

        if(flags.bodyClickable){
            clickableViews.add(nativeAdBody);
        }

        // Media and icon views are always passed to the SDK. Only the views enabled in the flags
        // are passed as clickable.
        nativeAd.registerViewForInteraction(adView,nativeAdMedia,nativeAdIcon,clickableViews);

    }

    /**
     * Facebook callbacks: an error moves to the next priority entry, and a load shows the Facebook
     * container in place of the AdMob one.
     */
    class FacebookNativeAdListener implements NativeAdListener{

        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                if (!isFinishing()) {
                    adRequestIndex ++;
                    loadAdAt(adRequestIndex);
                }
            } catch (Exception ex){

            }
        }

        @Override
        public void onAdLoaded(Ad ad) {

            if (ad == null || isFinishing() || nativeAdContainer == null) {
                return;
            }

            nativeAdContainer.setVisibility(View.VISIBLE);
            if(admobContainer != null){
                admobContainer.setVisibility(View.GONE);
            }
            // Unregistering first lets the same ad view be registered again by inflateAd on a
            // repeat load.
            facebookNativeAd.unregisterView();
            inflateAd(facebookNativeAd, facebookAdView);
            facebookNativeAd.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (v.getId() != R.id.nativeAdCallToAction) {
                            }
                            break;
                    }
                    return false;
                }
            });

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
     * Banner callbacks: a failure moves to the next priority entry, and a load swaps the banner
     * into admobContainer.
     */
    class AdmobBannerListener extends AdListener{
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
            adRequestIndex ++;
            loadAdAt(adRequestIndex);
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
            if(nativeAdContainer != null){
                nativeAdContainer.setVisibility(View.GONE);
            }

            if(admobContainer != null){
                // Both slots are hidden first. The AdMob container is then cleared and shown again
                // holding only the centered banner.
                admobContainer.setVisibility(View.GONE);
            }
            admobBannerView.setVisibility(View.VISIBLE);
            admobContainer.removeAllViews();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            admobContainer.addView(admobBannerView, layoutParams);
            admobContainer.setVisibility(View.VISIBLE);

        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Zeroing the throttle timestamp after the user opens the banner lets the next
            // onResume request a fresh AdMob ad right away.
            lastAdmobLoadTime = 0;
        }


    }

    /**
     * Picks the result message. For type 1 the drop is startTemp minus the current local CPU
     * temperature, and any drop below 3 is replaced by randomTempDrop. For example, start 45 and
     * now 44 gives 1, which is replaced by 3..5, say 4, so 41 is stored. For other types the drop
     * stays 0 and the not-cooled message is shown.
     */
    public void initDesc(){

        int startTemp = getIntent().getIntExtra("startTemp", 0);
        int endTemp = DeviceStateUtils.getCpuTemp(this, AdConfig.DataSource.LOCAL);
        int tempDrop = 0;
        if(cpuCoolerType == 1){
            tempDrop = startTemp - endTemp;
            if(tempDrop < 3) {
                tempDrop = randomTempDrop();
            }
            // Saves when the cooling ran and the resulting temperature (startTemp - tempDrop) in
            // the local stats preferences.
            PreferencesProvider.getLocalStatShared(this).edit().putLong("last_cpu_cooler_time", System.currentTimeMillis()).commit();
            PreferencesProvider.getLocalStatShared(this).edit().putInt("last_cpu_cooler_temp", startTemp - tempDrop).commit();

        }

        descriptionText.setText(tempDrop == 0 ? getString(R.string.not_cool_down) : getString(R.string.cpu_cooler_success));

    }

    @Override
    protected void onDestroy() {
        // Both ad objects are destroyed and cleared so late callbacks find null or a finishing
        // activity.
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
