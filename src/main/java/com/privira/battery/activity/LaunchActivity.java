/*
 * Runs the splash screen: a chain of logo and progress animations plays while a priority list of
 * ad sources is tried in turn, and the app then moves to the screen named by the launching
 * intent's "from" extra. onCreate counts launches, builds the ad lists in initAds, then starts the
 * ad chain and the animation together. The ad failure callbacks advance priorityIndex,
 * splashFloorIndex or interstitialIndex and try the next entry. When the progress bar finishes, a
 * loaded interstitial is shown; a native ad that has appeared stays up until skipped or clicked;
 * otherwise openNextScreen runs at once.
 */
package com.privira.battery.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.util.AdRequestFactory;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.NativeAdBinder;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.PriorityListManager;
import com.privira.battery.util.config.FeatureFlags;
import com.privira.battery.util.config.ServerConfigHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends ThemedActivity {
    /**
     * True only when the stored launch counter was 0 in onCreate. It picks the fixed native ad
     * unit over the floor list, the shorter interstitial list, and a 6000 ms progress bar instead
     * of 3000 ms.
     */
    private boolean isFirstLaunch = false;
    /**
     * Ad source names such as "facebook", "admob", "admob_interstitial" or "none", tried in order
     * by loadPriorityAd. After loadPriorityList it always holds at least one entry.
     */
    private List<String> priorityIds;
    /**
     * Ad unit id of the current splash floor. loadSplashFloor sets it, loadSplashFloorNative reads
     * it, and after a successful load it is passed to saveShowedSplashAd.
     */
    private String splashAdId = "";
    /**
     * Position in priorityIds. Each failure callback increments it and calls loadPriorityAd again,
     * so sources are tried one after another rather than all at once.
     */
    private int priorityIndex = 0;
    private boolean splashStarted = false;

    private View logoView;
    private ProgressBar progressBar;
    private View launchContent;
    private View topAdLayout;

    /**
     * Position in interstitialIds. onAdFailedToLoad increments it to try the next unit.
     */
    private int interstitialIndex = 0;
    private List<String> interstitialIds = null;
    /**
     * Set only in admobListener.onAdLoaded, so the progress-end check sees a non-null value only
     * after a load has finished.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * The interstitial currently loading. It becomes interstitialAd only when loading succeeds, so
     * a failed request never replaces the ad that gets shown.
     */
    private InterstitialAd pendingInterstitialAd = null;
    /**
     * Set when the interstitial actually opens. The 1500 ms fallback after show() checks it and
     * leaves the splash if the ad never opened.
     */
    private boolean adOpened = false;
    AdListener admobListener = new AdListener() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Closing the interstitial is the normal way forward once it has been shown at the end
            // of the progress bar.
            openNextScreen();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (!isFinishing()) {
                interstitialIndex ++;
                loadInterstitial(interstitialIndex);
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
            interstitialAd = pendingInterstitialAd;
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            adOpened = true;
        }
    };

    /**
     * Marks that some native ad reached the screen; this changes what happens when the progress
     * bar ends and whether an exhausted interstitial list moves on in priorityIds.
     */
    boolean adDisabled = false;
    //广告是否被点击过了
    private boolean adClicked = false;
    //广告是否被展示过了
    private boolean adShown = false;

    /**
     * Read only by applyTheme, which shows the interstitial when this is set instead of revealing
     * topAdLayout.
     */
    private boolean interstitialReady = false;
    private boolean fbAdLoaded = false;
    private int splashFloorIndex = 0;
    /**
     * Floor location names built by prepareSplashFloors: all three floors for ad users, otherwise
     * only the third. loadSplashFloor walks them using splashFloorIndex.
     */
    private List<String> splashFloorIds;

    private LinearLayout fbAdView;
    private NativeAd fbNativeAd;
    private NativeAdLayout fbAdContainer;
    private FrameLayout admobAdContainer;


    /**
     * Back presses are ignored, so the splash can only be left through openNextScreen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        android.support.af.ia.core.ChannelManager.onAppLaunch();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);

        // The counter lives in local stat preferences under the key "lanuch_times". Only a stored
        // value of 0 counts as a first launch, so every later start takes the non-first path.
        SharedPreferences pref = PreferencesProvider.getLocalStatShared(this);
        int launchTimes = pref.getInt("lanuch_times", 0);
        if (launchTimes == 0) {
            isFirstLaunch = true;
        } else {
            isFirstLaunch = false;
        }
        // commit() writes synchronously. The counter is raised before any ad code runs, so a crash
        // during the splash still counts the launch.
        pref.edit().putInt("lanuch_times", launchTimes + 1).commit();

        topAdLayout = findViewById(R.id.top_ad_layout);
        // The order matters: initAds needs isFirstLaunch to pick the priority list, and it must
        // fill priorityIds and splashFloorIds before restartPriorityLoad reads them.
        adShown = false;
        initAds();
        restartPriorityLoad();
        startSplashAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adClicked is set by any native ad click. When the user comes back from the ad's
        // destination, the splash is skipped and the next screen opens.
        if (adClicked) {
            openNextScreen();
        }
    }

    /**
     * Builds four animations that start one another from their end callbacks: a 2800 ms logo
     * fade-in, a 3200 ms horizontal flip, a 1300 ms slide-up of the content, then the progress
     * fill. Example: on a first launch the total is 2800+3200+1300+6000 = 13300 ms; on later
     * launches it is 10300 ms. Only showAnimator is started directly; the others start from the
     * callbacks, so they are built before it starts.
     */
    private void startSplashAnimation() {
        splashStarted = true;

        logoView = findViewById(R.id.logo);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        launchContent = findViewById(R.id.rl_launch_content);

        ValueAnimator showAnimator = ValueAnimator.ofFloat(0, 1);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                logoView.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                logoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                logoAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        showAnimator.setDuration(2800);
        // Scaling X from 1 to -1 and back mirrors the logo and then restores it, which makes it
        // look like a flip.
        logoAnimator = ObjectAnimator.ofFloat(logoView, "scaleX", 1.0f, -1.0f, 1.0f);

        logoAnimator.setDuration(3200);
        logoAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                launchContent.startAnimation(slideAnimation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The Y delta goes from +1 parent height to 0, so the content slides up from just below
        // the screen into place.
        slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, +1f,
                Animation.RELATIVE_TO_PARENT, 0f);
        slideAnimation.setDuration(1300);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                launchContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        progressAnimator = ValueAnimator.ofInt(0, 100);

        // Linear timing lets the progress value track elapsed time directly. For example, halfway
        // through a 3000 ms run the bar shows 50.
        progressAnimator.setDuration(isFirstLaunch ? 6000 : 3000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    int value = (int) animation.getAnimatedValue();
                    progressBar.setProgress(value);
                } catch (Exception e) {
                }
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The activity may already have left through a skip button or a click, so an ended
                // animation must not open a second screen.
                if (isFinishing()) {
                    return;
                }
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    try {
                        interstitialAd.show();
                        // Backup in case show() returns but the ad never opens: after 1500 ms
                        // without onAdOpened, the app moves on anyway. If the ad does open,
                        // onAdClosed moves on instead.
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!adOpened) {
                                    openNextScreen();
                                }
                            }
                        }, 1500L);
                        // If show() throws, the catch falls through to openNextScreen below.
                        return;
                    } catch (Throwable e) {
                    }
                } else if (fbAdLoaded || adShown) {
                    applyTheme();
                    return;
                }
                openNextScreen();
            }

        });
        showAnimator.start();
    }

    ValueAnimator progressAnimator;
    private ObjectAnimator logoAnimator;
    private TranslateAnimation slideAnimation;

    /**
     * Chooses the target from the "from" extra. The notification values are matched ignoring case,
     * but "toolbar" must match exactly. Inside the toolbar case, toolbar_type 17 opens
     * CPUCoolerActivity, 18 opens OptimizeActivity and anything else opens MainActivity. A missing
     * or unknown value also goes to MainActivity. finish() removes the splash from the back stack.
     * Several paths can call this method: ad close, skip buttons, onResume and the animation end.
     */
    private void openNextScreen() {
        Intent intent = null;
        String strFrom = getIntent().getStringExtra("from");
        if ("low_battery_notification".equalsIgnoreCase(strFrom)) {
            intent = new Intent(LaunchActivity.this, OptimizeActivity.class);
            intent.putExtra("from", "from_notification");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if ("junk_notification".equalsIgnoreCase(strFrom)) {
            intent = new Intent(LaunchActivity.this, ScanJunkActivity.class);
            intent.putExtra("from", "from_notification");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if ("OverHeatNotification".equalsIgnoreCase(strFrom)) {
            intent = new Intent(LaunchActivity.this, ClamDownPhoneActivity.class);
            // The overheating extras are copied as they are so ClamDownPhoneActivity gets the
            // notification's data; a missing overheating_type becomes 0.
            intent.putExtra("unit_of_temperature", getIntent().getStringExtra("unit_of_temperature"));//温度单位
            intent.putExtra("overheating_type", getIntent().getIntExtra("overheating_type", 0));//默认状态为0
            intent.putExtra("overheating.from_where", getIntent().getStringExtra("overheating.from_where"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if ("high_consume_notification".equalsIgnoreCase(strFrom)) {
            intent = new Intent(LaunchActivity.this, ConsumptionAppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (getIntent().hasExtra("high_consumptions")) {
                intent.putExtra("high_consumptions", getIntent().getSerializableExtra("high_consumptions"));
            }
        } else if ("toolbar".equals(strFrom)) {
            if (17 == getIntent().getIntExtra("toolbar_type", 0)) {
                intent = new Intent(LaunchActivity.this, CPUCoolerActivity.class);
                intent.putExtra("click_from", "tool_bar");
                intent.putExtra("from", "toolbar");
            } else if (18 == getIntent().getIntExtra("toolbar_type", 0)) {
                intent = new Intent(LaunchActivity.this, OptimizeActivity.class);
                intent.putExtra("from", "from_notification");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(LaunchActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Starts loading the source at the given position. An index past the end returns without doing
     * anything; the splash then ends through the progress animation alone. An unknown source name
     * also stops the chain, because nothing calls a failure callback. "admob" picks the fixed
     * native unit on a first launch and the floor list otherwise. "admob_interstitial" does the
     * same but also starts the interstitial chain alongside it.
     */
    private void loadPriorityAd(int priorityIndex) {
        try {
            if (priorityIndex >= priorityIds.size()) {
                return;
            }
            String adSource = "admob";
            try {
                adSource = priorityIds.get(priorityIndex);
            } catch (Exception e) {
            }
            if ("facebook".equalsIgnoreCase(adSource)) {
                loadFacebookAd();
            } else if ("none".equalsIgnoreCase(adSource)) {
                // "none" hides the Facebook container and starts nothing else, so the chain stops
                // at this entry.
                hideFbAdView();
            } else if ("admob".equalsIgnoreCase(adSource)) {
                if (isFirstLaunch) {
                    loadAdmobNativeAd();
                } else {
                    loadSplashFloor();
                }
            } else if ("admob_interstitial".equalsIgnoreCase(adSource)) {
                prepareInterstitialIds();
                loadInterstitial(interstitialIndex);

                if (isFirstLaunch) {
                    loadAdmobNativeAd();
                } else {
                    loadSplashFloor();
                }
            }
        } catch (Exception exception) {
            // Ignore.
        }
    }

    private void restartPriorityLoad() {
        priorityIndex = 0;
        loadPriorityAd(priorityIndex);
    }

    /**
     * The view is inflated with attachToRoot false. It is added to the container only in
     * inflateAd, once a Facebook ad has loaded.
     */
    private void initFbAdView() {
        fbAdContainer = findViewById(R.id.nativeAdContainer);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        fbAdView = (LinearLayout) inflater.inflate(R.layout.facebook_splash_native_ads, fbAdContainer, false);
    }

    private void hideFbAdView() {
        if (fbAdContainer != null) {
            fbAdContainer.setVisibility(View.GONE);
        }
    }

    private void initAds() {
        loadPriorityList();
        initFbAdView();
        prepareSplashFloors();
    }

    /**
     * On a first launch the stored list is skipped entirely. That case, a thrown exception, or an
     * empty result all fall back to the single entry "admob_interstitial".
     */
    private void loadPriorityList() {
        if (!isFirstLaunch) {
            try {
                PriorityListManager listManager = PriorityListManager.initInstance(getApplicationContext(), (KgApplication) getApplication());
                priorityIds = listManager.getPriorityList(getApplicationContext(), "SPLASH_PAGE");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (priorityIds == null || priorityIds.size() == 0) {
            priorityIds = new ArrayList<String>();
            priorityIds.add("admob_interstitial");
        }
    }

    /**
     * Loads the fixed splash native unit used on a first launch. Success shows the ad with the
     * "new" layout; failure moves to the next entry in priorityIds.
     */
    private void loadAdmobNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_SPLASH_NATIVE_AD_UNIT_ID");

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                try {
                    // The activity may have finished while the request was in flight, so a late ad
                    // is dropped instead of being added to a dead window.
                    if (unifiedNativeAd != null && !isFinishing()) {
                        showNewAdmobNativeAd(unifiedNativeAd);
                        adShown = true;
                    }
                } catch (Exception e) {
                }
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adClicked = true;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (!isFinishing()) {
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
        }).build().loadAd(new AdRequest.Builder().addTestDevice("2321D38D1889F14E10B381B8F509AC07").build());
    }

    /**
     * Creates a new NativeAd each time it is called. The placement id comes from
     * ServerConfigHelper for "SPLASH_PAGE", with the literal as the default. FbNativeAdListener
     * handles the result.
     */
    private void loadFacebookAd() {
        AdSettings.addTestDevice("c1e5df0a-0e84-4868-afc4-e9a9f7e38cc2");
        fbNativeAd = new NativeAd(this, ServerConfigHelper.getFbAdId("SPLASH_PAGE", "YOUR_FACEBOOK_PLACEMENT_ID"));
        fbNativeAd.setAdListener(new FbNativeAdListener());
        fbNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Fills the Facebook layout from the ad and puts it into fbAdContainer after clearing old
     * content. The body text is hidden when empty, an AdChoices view is added, and skip is wired
     * to openNextScreen. ServerConfigHelper flags choose which of media, icon, call-to-action,
     * title and body count as clicks. registerViewForInteraction must come last, after every view
     * is filled.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int id = v.getId();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (id != R.id.nativeAdCallToAction) {
                    }
                }
                // Returning false leaves the touch unconsumed, so the ad's own click handling
                // still receives it.
                return false;
            }
        });
        fbAdContainer.removeAllViews();
        fbAdContainer.addView(adView);
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        TextView sponsorLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        if (TextUtils.isEmpty(nativeAd.getAdBodyText())) {
            nativeAdBody.setVisibility(View.GONE);
        } else {
            nativeAdBody.setVisibility(View.VISIBLE);
        }
        sponsorLabel.setText(nativeAd.getSponsoredTranslation());
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(LaunchActivity.this, nativeAd, fbAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);
        adView.findViewById(R.id.skip_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextScreen();
            }
        });

        List<View> clickableViews = new ArrayList<View>();
        FeatureFlags flags = ServerConfigHelper.getFbClickSetting("SPLASH_PAGE");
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
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Loads the interstitial unit at the given index, with admobListener handling the outcome.
     * Once every unit has failed, it moves to the next priority entry, but only if no native ad
     * has been shown. Otherwise the native ad that is already on screen stays as the splash ad.
     */
    private void loadInterstitial(int index) {
        if (index < interstitialIds.size()) {
            String adUnitId = interstitialIds.get(index);
            pendingInterstitialAd = new InterstitialAd(this);
            pendingInterstitialAd.setAdUnitId(adUnitId);
            pendingInterstitialAd.setAdListener(admobListener);
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("2321D38D1889F14E10B381B8F509AC07")
                    .addTestDevice("A9E1ECD1D773A86622B206E95D891610")
                    .build();
            pendingInterstitialAd.loadAd(request);
        } else {
            try {
                if (!isFinishing() && !adShown) {
                    priorityIndex++;
                    loadPriorityAd(priorityIndex);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Rebuilds the list on each call: two units on a first launch, three otherwise. Units 2
     * appears in both lists.
     */
    private void prepareInterstitialIds() {
        interstitialIds = new ArrayList<String>();
        if (isFirstLaunch) {
            interstitialIds.add("YOUR_INTERSTITIAL_AD_UNIT_ID_1");
            interstitialIds.add("YOUR_INTERSTITIAL_AD_UNIT_ID_2");
        } else {
            interstitialIds.add("YOUR_INTERSTITIAL_AD_UNIT_ID_2");
            interstitialIds.add("YOUR_INTERSTITIAL_AD_UNIT_ID_3");
            interstitialIds.add("YOUR_INTERSTITIAL_AD_UNIT_ID_4");
        }
    }

    /**
     * Called when the progress bar ends and a native ad is up. If interstitialReady is set, it
     * shows the interstitial and falls back to openNextScreen if show() throws. Otherwise it
     * reveals topAdLayout. Any other exception is swallowed, leaving the screen as it is.
     */
    private void applyTheme() {
        try {
            if (interstitialReady) {
                try {
                    interstitialAd.show();
                } catch (Throwable e) {
                    openNextScreen();
                }
            } else {
                topAdLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Must run before loadSplashFloor. The third floor is always added, so the list is never
     * empty.
     */
    private void prepareSplashFloors() {
        splashFloorIds = new ArrayList<String>();
        if (ServerConfigHelper.isAdUser()) {
            splashFloorIds.add("SPLASH_FIRST_FLOOR");
            splashFloorIds.add("SPLASH_SECOND_FLOOR");
        }
        splashFloorIds.add("SPLASH_THIRD_FLOOR");
    }

    /**
     * Walks the floors in order. A floor whose id comes back empty is skipped at once through
     * recursion. For example, an ad user with an empty first-floor id goes straight to the second
     * floor. When every floor is used up, it moves to the next entry in priorityIds.
     */
    private void loadSplashFloor() {
        try {
            if (splashFloorIndex < splashFloorIds.size()) {
                String location = splashFloorIds.get(splashFloorIndex);
                if ("SPLASH_FIRST_FLOOR".equalsIgnoreCase(location)) {
                    splashAdId = BatteryUtils.getSplashFirstFloorId(this);
                } else if ("SPLASH_SECOND_FLOOR".equalsIgnoreCase(location)) {
                    splashAdId = BatteryUtils.getSplashSecondFloorId(this);
                } else if ("SPLASH_THIRD_FLOOR".equalsIgnoreCase(location)) {
                    splashAdId = BatteryUtils.getSplashId(this);
                }
                // TextUtils.isEmpty also treats null as empty, so a floor with no configured id is
                // skipped in the same way.
                if (!TextUtils.isEmpty(splashAdId)) {
                    loadSplashFloorNative();
                } else {
                    splashFloorIndex++;
                    loadSplashFloor();
                }
            } else {
                try {
                    if (!isFinishing()) {
                        priorityIndex++;
                        loadPriorityAd(priorityIndex);
                    }
                } catch (Exception e) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Requests a native ad for splashAdId. On failure it advances to the next floor instead of the
     * next priority source; the priority list moves only after all floors fail.
     */
    private void loadSplashFloorNative() {
        AdLoader.Builder builder = new AdLoader.Builder(this, splashAdId);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                try {
                    if (unifiedNativeAd != null && !isFinishing()) {
                        showAdmobNativeAd(unifiedNativeAd);
                        adShown = true;
                        // The shown floor id is recorded only after the ad is actually on screen.
                        BatteryUtils.saveShowedSplashAd(LaunchActivity.this, splashAdId);
                    }
                } catch (Exception e) {
                }
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adClicked = true;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (!isFinishing()) {
                    splashFloorIndex++;
                    loadSplashFloor();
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

    /**
     * Inflates a wrapper layout, binds the ad to its inner adUnit view, and hooks up skip. It then
     * replaces anything in layout_admob and hides a visible Facebook container, so only one splash
     * ad shows at a time.
     */
    private void showAdmobNativeAd(UnifiedNativeAd unifiedNativeAd) {
        admobAdContainer = findViewById(R.id.layout_admob);

        LayoutInflater inflater = getLayoutInflater();
        View adContainerView = inflater.inflate(R.layout.admob_splash_native_ad1, null);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) adContainerView.findViewById(R.id.adUnit);
        NativeAdBinder.populateUnifiedNativeAdView(unifiedNativeAd, adView);

        adContainerView.findViewById(R.id.skip_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextScreen();
            }
        });

        admobAdContainer.removeAllViews();
        admobAdContainer.addView(adContainerView);
        admobAdContainer.setVisibility(View.VISIBLE);
        if (fbAdContainer != null && fbAdContainer.getVisibility() == View.VISIBLE) {
            fbAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showAdmobNativeAd, but the inflated root is the UnifiedNativeAdView itself. It is
     * used for the first-launch native unit.
     */
    private void showNewAdmobNativeAd(UnifiedNativeAd unifiedNativeAd) {
        admobAdContainer = findViewById(R.id.layout_admob);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.admob_splash_new_native_ad, null);
        NativeAdBinder.populateUnifiedNativeAdView(unifiedNativeAd, adView);

        adView.findViewById(R.id.skip_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextScreen();
            }
        });

        admobAdContainer.removeAllViews();
        admobAdContainer.addView(adView);
        admobAdContainer.setVisibility(View.VISIBLE);
        if (fbAdContainer != null && fbAdContainer.getVisibility() == View.VISIBLE) {
            fbAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Inner class, so it shares the activity's indices and flags. An error moves on in
     * priorityIds, a load fills the ad view, and a click sets adClicked for onResume.
     */
    class FbNativeAdListener implements NativeAdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                if (!isFinishing()) {
                    priorityIndex++;
                    loadPriorityAd(priorityIndex);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onMediaDownloaded(Ad ad) {

        }

        @Override
        public void onAdLoaded(Ad ad) {
            try {
                if (ad != null && !isFinishing() && fbAdContainer != null) {
                    fbAdContainer.setVisibility(View.VISIBLE);
                    // The ad's previous registration is cleared before inflateAd registers the
                    // views again.
                    fbNativeAd.unregisterView();

                    inflateAd(fbNativeAd, fbAdView);

                    fbNativeAd.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int id = v.getId();
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (id != R.id.nativeAdCallToAction) {
                                }
                            }
                            return false;
                        }
                    });
                    // Tells the progress-end handler to keep the splash on screen for this ad
                    // instead of leaving.
                    fbAdLoaded = true;
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            adClicked = true;
        }
    }
}
