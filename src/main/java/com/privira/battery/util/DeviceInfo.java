/*
 * Gathers three plain strings about the device: the model from Build, total memory formatted by
 * the platform file-size formatter, and the screen resolution as width "x" height in pixels.
 */
package com.privira.battery.util;

import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

/**
 * Device lines of the feedback e-mail.
 */
public class DeviceInfo {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getTotalMemory(Context context) {
        return Formatter.formatFileSize(context, SystemInfo.getTotalMemory(context));
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = PermissionUtils.getScreenMetrics(context);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
