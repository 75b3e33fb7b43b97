/*
 * Gathers small device helpers: a manufacturer check, the display metrics, the lock-screen state,
 * storage totals for the external storage root, and opening the overlay permission screen; the uid
 * and overlay-check methods only delegate to BatteryUtils.
 */
package com.privira.battery.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

public class PermissionUtils {

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static DisplayMetrics getScreenMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getUidByPkg(Context context, String packageName) {
        return BatteryUtils.getUidByPackageName(context, packageName);
    }

    public static boolean isInLockScreen(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.isKeyguardLocked();
    }

    public static boolean allowAlertWindowPermission(Context context) {
        return BatteryUtils.canDrawOverlays(context);
    }

    /**
     * Opens the overlay permission screen of this app (its details screen where there is none);
     * the callers check the permission again in onResume.
     */
    public static void openAppPremissionActivity(Context context) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // The same intent, with its flags and package uri, is reused with its action switched
            // to the app details screen; if that start also fails, the exception reaches the
            // caller.
            context.startActivity(intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        }
    }

    public static long getTotalExternalSize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    /**
     * Available bytes leave out the blocks reserved for the system, so subtracting them from the
     * total counts those reserved blocks as used.
     */
    public static long getTotalUsedStorageSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getTotalBytes() - statFs.getAvailableBytes();
    }
}
