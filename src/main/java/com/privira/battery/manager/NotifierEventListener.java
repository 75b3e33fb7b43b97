/*
 * Handles floating-window events for the low-battery notifier: showing the window marks the
 * battery-low prompt as done in the stored settings, and a touch opens the app's launch activity
 * marked as coming from the toolbar.
 */
package com.privira.battery.manager;

import android.content.Intent;
import android.content.SharedPreferences;

import com.privira.battery.view.FloatingWindow;

class NotifierEventListener implements FloatingWindow.OnEventListener {
    /**
     * Must be assigned before events arrive; onShow and onTouch dereference it.
     */
    LowBatteryNotifier notifier;

    @Override
    public void onShow() {
        notifier.lowPromptShown10 = false;

        SharedPreferences.Editor pe = notifier.prefs.edit();
        pe.putBoolean("misCloseOrOpen10", notifier.lowPromptShown10);
        // apply writes the flag in the background, unlike the notifier's own synchronous commits.
        pe.apply();
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onTouch() {
        Intent startmain = notifier.service.getPackageManager()
                .getLaunchIntentForPackage(notifier.service.getPackageName());
        // Returns without acting when the package has no launch activity.
        if (startmain == null) {
            return;
        }
        startmain.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startmain.putExtra("from", "toolbar");
        startmain.putExtra("toolbar_type", 2);
        notifier.service.startActivity(startmain);
    }
}
