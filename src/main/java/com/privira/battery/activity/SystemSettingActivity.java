/*
 * Shows a notice for a device-setting event chosen by the "setting_type" intent extra, with a
 * banner ad below it. onCreate binds the views and sets the title, text and icon for the type. It
 * then calls initAd to build the priority list of ad names, and getPriorityAd to start at the
 * list's first entry. showAd loads a banner for any entry except "none". The AdStateListener
 * either adds the loaded banner to ad_layout or, on failure, advances adIndex and retries with the
 * next entry until the list runs out.
 */
package com.privira.battery.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PriorityListManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SystemSettingActivity extends ThemedActivity {

    private TextView titleView;
    private TextView contentView;
    private ImageView iconView;
    private AdView adView;
    private List<String> priorityList;
    private int adIndex;
    private LinearLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);

        // Values 1 to 7 select a notice; 0 (the default when the extra is absent) or any other
        // value leaves title, text and icon as the layout defines them.
        int type = getIntent().getIntExtra("setting_type", 0);

        titleView = (TextView) findViewById(R.id.setting_title);
        contentView = (TextView) findViewById(R.id.setting_content);
        iconView = (ImageView) findViewById(R.id.setting_icon);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);

        if (1 == type) {
            titleView.setText(getString(R.string.setting_brightness_too_high_title));
            contentView.setText(getString(R.string.setting_brightness_too_high_content));
            iconView.setImageResource(R.drawable.setting_brightness);
        } else if (2 == type) {
            titleView.setText(getString(R.string.setting_volume_too_high_title));
            contentView.setText(getString(R.string.setting_volume_too_high_content));
            iconView.setImageResource(R.drawable.setting_voice);
        } else if (3 == type) {
            titleView.setText(getString(R.string.setting_volume_too_low_title));
            contentView.setText(getString(R.string.setting_volume_too_low_content));
            iconView.setImageResource(R.drawable.setting_voice);
        } else if (4 == type) {
            // Types 4 to 7 are one-line notices, so the content text is set to GONE, which also
            // frees its space.
            titleView.setText(getString(R.string.setting_headset_connect));
            contentView.setVisibility(View.GONE);
            iconView.setImageResource(R.drawable.setting_heandset_on);
        } else if (5 == type) {
            titleView.setText(getString(R.string.setting_headset_disconnect));
            iconView.setImageResource(R.drawable.setting_heandset_off);
            contentView.setVisibility(View.GONE);
        } else if (6 == type) {
            titleView.setText(getString(R.string.setting_hotspot_on));
            iconView.setImageResource(R.drawable.setting_hotspot_on);
            contentView.setVisibility(View.GONE);
        } else if (7 == type) {
            titleView.setText(getString(R.string.setting_hotspot_off));
            iconView.setImageResource(R.drawable.setting_hotspot_off);
            contentView.setVisibility(View.GONE);
        }
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // initAd must run first, because showAd reads priorityList and a null list would throw
        // inside showAd's catch and show no ad.
        initAd();
        getPriorityAd();
    }

    public void getPriorityAd() {
        adIndex = 0;
        showAd(adIndex);
    }

    public void initAd() {
        try {
            PriorityListManager priorityListManager = PriorityListManager.initInstance(this,
                    (KgApplication) getApplication());
            // "O_S" selects which list the manager returns; an exception is printed and leaves
            // priorityList unset, so the default below takes over.
            priorityList = priorityListManager.getPriorityList(this, "O_S");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Guarantees a non-empty list; with this one-entry default a failed load moves adIndex to
        // 1 and the chain ends.
        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<String>();
            priorityList.add("admob_banner");
        }
    }

    /**
     * The parameter shadows the adIndex field, and callers pass the field; an index past the end
     * stops the chain, and every exception is swallowed.
     */
    private void showAd(int adIndex) {
        try {
            if (adIndex >= this.priorityList.size()) {
                return;
            }
            String adName = "admob_banner";
            try {
                adName = this.priorityList.get(adIndex);
            } catch (Exception e) {

            }

            // Any name other than "none" builds a fresh banner and loads it; "none" loads nothing,
            // so no listener fires and the chain stops at that entry.
            if ("admob_banner".equalsIgnoreCase(adName)) {
                applyTheme();
                loadAd();
            } else if ("none".equals(adName)) {
                // Do nothing
            } else {
                applyTheme();
                loadAd();
            }
        } catch (Exception e) {
        }
    }

    // Creates the banner ad view and attaches its listener.
    private void applyTheme() {
        // Each call replaces adView with a new view, so a retry after a failure loads into a
        // different instance.
        adView = new AdView(this);
        adView.setAdSize(AdSize.O00000oO);
        adView.setAdUnitId(BatteryUtils.getAdmobBannerRandomAdId("O_A"));
        adView.setAdListener(new AdStateListener());
    }

    private void loadAd() {
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Leaving out super.onBackPressed means the back key does not finish this screen; the close
     * button is the exit.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    class AdStateListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            // No retry once the activity is finishing; otherwise failures walk the list from the
            // current index to its end.
            if (isFinishing()) return;
            adIndex++;
            showAd(adIndex);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            if (isFinishing()) {
                return;
            }

            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
                // Removing first keeps addView from throwing if the view already has ad_layout as
                // its parent; the banner is centred with an 8 dp bottom margin.
                adLayout.removeView(adView);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.bottomMargin = BatteryUtils.dpToPx(SystemSettingActivity.this, 8);
                adLayout.addView(adView, params);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    }
}
