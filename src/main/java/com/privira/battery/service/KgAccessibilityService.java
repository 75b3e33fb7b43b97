package com.privira.battery.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * Presses "Force stop" (and its confirmation) on the app-details page that PowerBoostWindow opens,
 * while the boost flow has switched it on with setCando, then tells the registered callback.
 */
public class KgAccessibilityService extends AccessibilityService {

    public static final String ACTION_APP_STOPPED = "com.privira.battery.ACTION_APP_STOPPED";

    private static boolean cando = false;

    public static boolean isEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        ComponentName self = new ComponentName(context, KgAccessibilityService.class);
        return enabled != null && (enabled.contains(self.flattenToString()) || enabled.contains(self.flattenToShortString()));
    }

    /**
     * Opens the system accessibility settings; false when no screen handles them.
     */
    public static boolean showAccessibilitySettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setCando(Activity activity, boolean value) {
        cando = value;
    }

    public static void addCallback(Activity activity, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_APP_STOPPED);
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    /**
     * Safe to call more than once for the same receiver.
     */
    public static void removeCallback(Activity activity, BroadcastReceiver receiver) {
        try {
            activity.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (!cando || root == null || event.getPackageName() == null
                || !event.getPackageName().toString().contains("settings")) {
            return;
        }
        if (click(root, "android:id/button1")) {
            // The confirmation was accepted: the app is stopped, leave its page.
            performGlobalAction(GLOBAL_ACTION_BACK);
            sendBroadcast(new Intent(ACTION_APP_STOPPED).setPackage(getPackageName()));
        } else if (!click(root, "com.android.settings:id/force_stop_button")) {
            List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText("Force stop");
            for (AccessibilityNodeInfo node : nodes) {
                if (node.isEnabled() && node.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                    return;
                }
            }
            // Already stopped (button disabled): nothing to press.
            performGlobalAction(GLOBAL_ACTION_BACK);
            sendBroadcast(new Intent(ACTION_APP_STOPPED).setPackage(getPackageName()));
        }
    }

    private boolean click(AccessibilityNodeInfo root, String viewId) {
        for (AccessibilityNodeInfo node : root.findAccessibilityNodeInfosByViewId(viewId)) {
            if (node.isEnabled() && node.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInterrupt() {
    }
}
