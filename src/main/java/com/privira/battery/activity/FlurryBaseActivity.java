/*
 * Reports page views and sessions to Flurry for every activity that extends it. onStart opens a
 * Flurry session and onStop closes it, so each visible period of an activity is one session.
 * onResume logs two events: one named after the activity's own label, or its simple class name
 * when it has none, and then a generic "PageView" event.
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

public class FlurryBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KgApplication app = (KgApplication) getApplication();
    }

    @Override
    protected void onDestroy() {
        // Swaps in the view_null layout before the superclass teardown, so the previous view
        // hierarchy is detached from the window as the activity is destroyed.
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
        android.support.af.ia.core.ChannelManager.onUserActive();
        // Any failure here, such as getActivityInfo not finding the component, is swallowed. The
        // per-page event is then skipped, but the generic "PageView" event below still fires.
        try {
            final PackageManager pm = getPackageManager();
            final ActivityInfo activityInfo = pm.getActivityInfo(getComponentName(), 0);
            String pageName = activityInfo.loadLabel(pm).toString();
            // An activity without its own label inherits the application label, so matching
            // app_name means "no label".
            String label = getResources().getString(R.string.app_name);
            // fall back to the simple class name when the activity has no own label
            if (pageName == null || "".equals(pageName) || label.equals(pageName)) {
                // For example, "com.privira.battery.activity.QuitGuideActivity" becomes
                // "QuitGuideActivity". A name without a dot is kept whole, because lastIndexOf
                // returns -1.
                String className = activityInfo.name;
                pageName = className.substring(className.lastIndexOf(".") + 1);
            }
            FlurryAgent.logEvent(pageName);
        } catch (Exception e) {
        }
        FlurryAgent.logEvent("PageView"); // Flurry 12 has no onPageView
        IgnoreOptimizationReporter.flurryIgnoreOptimization(this);
    }

    @Override
    protected void onStart() {
        // The session starts before super.onStart and ends in onStop, pairing one start with one
        // end per visible period.
        FlurryAgent.onStartSession(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
}
