/*
 * Base Activity that adds analytics and activity tracking to the lifecycle but sets no theme.
 * onStart and onStop open and close a Flurry session. Each onResume reports user activity to
 * ChannelManager, logs a page event named after the screen and a generic "PageView" event, then
 * calls IgnoreOptimizationReporter. onDestroy swaps in the view_null layout before the platform
 * teardown.
 */
package com.privira.battery.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.util.IgnoreOptimizationReporter;
import android.support.af.ia.core.ChannelManager;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KgApplication application = (KgApplication) getApplication();

    }

    @Override
    protected void onDestroy() {

        // Replaces the content view with the view_null layout before super.onDestroy runs.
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
            // A blank label, or one equal to app_name, is replaced by the text after the last dot
            // of the class name. Any exception in this lookup is swallowed, so the "PageView"
            // event below is still logged.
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
        // The session starts before super.onStart and ends before super.onStop, so the two calls
        // bracket each visible period.
        FlurryAgent.onStartSession(BaseActivity.this);
        super.onStart();
        
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(BaseActivity.this);
        super.onStop();
    }
}
