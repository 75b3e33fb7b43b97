/*
 * Activity base that applies the user's saved colour theme and adds the same analytics lifecycle
 * as BaseActivity. That lifecycle is a Flurry session from onStart to onStop plus, on each resume,
 * a ChannelManager activity report and per-screen and "PageView" events. The theme is chosen in
 * onCreate from the "theme" setting. Subclasses that call setContentView after super.onCreate
 * therefore get their views inflated with that theme.
 */
package com.privira.battery.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.util.IgnoreOptimizationReporter;
import com.privira.battery.util.PreferencesProvider;
import android.support.af.ia.core.ChannelManager;

public class ThemedActivity extends Activity {
    /**
     * Theme number last read from settings; -1 until onCreate has run.
     */
    private int themeIndex = -1;

    /**
     * Parses the stored "theme" string, using "1" (Navy blue) when the setting is unset. A
     * non-numeric value makes Integer.parseInt throw out of onCreate. Numbers 0 to 9 each select a
     * style, and any other value leaves the activity's current theme in place.
     */
    private void applyTheme() {
        SharedPreferences settingShared = PreferencesProvider.getLocalSettingShared(this);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KgApplication application = (KgApplication) getApplication();
        // Runs after super.onCreate but before any subclass layout is set, the point at which
        // setTheme still affects inflated views.
        applyTheme();
    }

    @Override
    protected void onDestroy() {
        // Swaps in the view_null layout before the platform teardown.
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
        ChannelManager.onUserActive();
        try {
            PackageManager pm = this.getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(this.getComponentName(), 0);
            String activityName = activityInfo.loadLabel(pm).toString();
            String appName = this.getResources().getString(
                    R.string.app_name);
            // If the label is empty or just the app name, the simple class name is logged instead:
            // "com.privira.battery.activity.BaseActivity" gives "BaseActivity". Failures are
            // ignored so analytics never block resuming.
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
        // Session start precedes super.onStart, and session end precedes super.onStop.
        FlurryAgent.onStartSession(ThemedActivity.this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(ThemedActivity.this);
        super.onStop();
    }
}
