/*
 * Static switches that ad and reminder code consults; each getter answers a fixed constant or
 * hands back the caller's default. Getters that return setting objects build a fresh one per call,
 * except the battery saver config, which is a single shared instance.
 */
package com.privira.battery.util.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The server's switches for ads and reminders. No config server is reachable and none of its
 * answers is cached, so every value here is the local default that the callers' comments describe.
 */
public class ServerConfigHelper {

    public static class MagicSetting {
        /**
         * Off by default; a new MagicSetting is built per call, so setting it true affects only
         * that copy.
         */
        public boolean magicEnabled = false;
    }

    public static class SystemSetting {
        /**
         * A mutable copy of the four names, so a caller may edit its list without changing what
         * the next caller gets.
         */
        public List<String> settingNames = new ArrayList<>(Arrays.asList("brightness", "headphone", "volume", "hotspot"));
    }

    /**
     * One shared instance: any change a caller makes through it is seen by every later
     * getAutoBatterySaverSetting call.
     */
    private static final BatterySaverConfig autoBatterySaverSetting = new BatterySaverConfig();

    /**
     * Ad users get the charging monitor and the first ad floors.
     */
    public static boolean isAdUser() {
        return true;
    }

    /**
     * Off: the floors are requested one after another.
     */
    public static boolean isConcurrentRequestOutAd() {
        return false;
    }

    public static boolean isOpenLowBatteryRemind() {
        return true;
    }

    /**
     * Ads on the lock-screen (charging monitor) pages.
     */
    public static boolean isSlShowAd() {
        return true;
    }

    /**
     * Both ad id lookups ignore the placement and return the caller's default id unchanged.
     */
    public static String getFbAdId(String placement, String defaultId) {
        return defaultId;
    }

    public static String getAdmobBannerAdId(String placement, String defaultId) {
        return defaultId;
    }

    public static FeatureFlags getFbClickSetting(String placement) {
        return new FeatureFlags();
    }

    public static BatterySaverConfig getAutoBatterySaverSetting() {
        return autoBatterySaverSetting;
    }

    public static MagicSetting getServerExternalMagicSetting() {
        return new MagicSetting();
    }

    /**
     * The system settings whose changes SettingChangeNotifier turns into tips.
     */
    public static SystemSetting getSystemSetting() {
        return new SystemSetting();
    }
}
