/*
 * FragmentActivity version of ThemedActivity. In onCreate it selects the same theme styles from
 * the saved "theme" setting. It also runs the same Flurry session, ChannelManager report and
 * resume events. The theme mapping is written inline in onCreate, so any change to the style list
 * must be made both here and in ThemedActivity.
 */
package com.privira.battery.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.util.IgnoreOptimizationReporter;
import com.privira.battery.util.PreferencesProvider;
import android.support.af.ia.core.ChannelManager;

public class ThemedCompatActivity extends FragmentActivity {
    /**
     * Theme number read in onCreate; -1 before that.
     */
    private int themeIndex = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KgApplication application = (KgApplication) getApplication();

        SharedPreferences settingShared = PreferencesProvider.getLocalSettingShared(this);
        // Same rule as ThemedActivity: a missing value counts as "1", a non-numeric one throws
        // from parseInt, and numbers outside 0 to 9 leave the theme unchanged.
        themeIndex = Integer.parseInt(settingShared.getString("theme", "1"));

        switch (themeIndex) {
            case 0:
                setTheme(R.style.AppTheme_black);
                break;
            case 1:
                setTheme(R.style.AppTheme_Navy_blue);
                break;
            case 2:
                setTheme(R.style.AppTheme_purple);
                break;
            case 3:
                setTheme(R.style.AppTheme_red);
                break;
            case 4:
                setTheme(R.style.AppTheme_Orange);
                break;
            case 5:
                setTheme(R.style.AppTheme_Light_blue);
                break;
            case 6:
                setTheme(R.style.AppTheme_Blue_and_gray);
                break;
            case 7:
                setTheme(R.style.AppTheme_Pink);
                break;
            case 8:
                setTheme(R.style.AppTheme_brown);
                break;
            case 9:
                setTheme(R.style.AppTheme_DarkSlateBlue);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Content is replaced with view_null before super.onDestroy.
        setContentView(R.layout.view_null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports activity to ChannelManager, then logs the screen label. When the label is blank
        // or equals app_name, the class name after its last dot is logged instead. Errors in that
        // lookup are swallowed, so the PageView event is always logged.
        ChannelManager.onUserActive();
        try {
            PackageManager pm = this.getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(this.getComponentName(), 0);
            String activityName = activityInfo.loadLabel(pm).toString();
            String appName = this.getResources().getString(
                    R.string.app_name);
            if (activityName == null
                    || ("").equals(activityName)
                    || appName.equals(activityName)) {
                activityName = activityInfo.name;
                activityName = activityName.substring(activityName.lastIndexOf(".") + 1);
            }
            FlurryAgent.logEvent(activityName);
        } catch (Exception e) {
        }
        FlurryAgent.logEvent("PageView"); // Flurry 12 has no onPageView
        IgnoreOptimizationReporter.flurryIgnoreOptimization(this);
    }

    @Override
    protected void onStart() {
        // The Flurry session opens before super.onStart and closes in onStop before super.onStop.
        FlurryAgent.onStartSession(ThemedCompatActivity.this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(ThemedCompatActivity.this);
        super.onStop();
    }
}
