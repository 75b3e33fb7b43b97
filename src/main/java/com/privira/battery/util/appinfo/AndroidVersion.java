/*
 * Reads the platform API level and the app's own version code and name from its package info,
 * falling back to 0 or an empty string when the package lookup fails.
 */
package com.privira.battery.util.appinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class AndroidVersion {

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The app's versionCode, 0 when it cannot be read.
     */
    public static int getApkVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The versionName as declared in the package, or an empty string when the package is not
     * found.
     */
    public static String getApkVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
