/*
 * Passes info-level messages straight to android.util.Log with the given tag.
 */
package com.privira.battery.util;

import android.util.Log;

public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
