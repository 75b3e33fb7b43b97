package com.privira.battery.util;

/**
 * Same method as BatteryUtils.getAdmobNativeRandomAdId; BatteryUtils holds it.
 */
public class AdConfigUtils {

    public static String getAdmobNativeRandomAdId(String key) {
        return BatteryUtils.getAdmobNativeRandomAdId(key);
    }
}
