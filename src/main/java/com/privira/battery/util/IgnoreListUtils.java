/*
 * Keeps two fixed package-name lists and returns them unchanged; RunningAppUtil merges both into
 * the set of packages it skips when it builds its list of running apps.
 */
package com.privira.battery.util;

import java.util.Arrays;
import java.util.List;

public class IgnoreListUtils {

    // Never stopped: the phone, the system UI, launchers, keyboards and settings.
    private static final List<String> MUST_IGNORE_SYS_PKG = Arrays.asList(
            "android", "com.android.systemui", "com.android.phone", "com.android.server.telecom",
            "com.android.settings", "com.android.launcher", "com.android.launcher3",
            "com.google.android.apps.nexuslauncher", "com.android.inputmethod.latin",
            "com.google.android.inputmethod.latin", "com.android.bluetooth");

    // Never listed: the platform services and stores other apps depend on.
    private static final List<String> IGNORE_NO_SHOW_PKG = Arrays.asList(
            "com.google.android.gms", "com.google.android.gsf", "com.android.vending",
            "com.android.providers.media", "com.android.providers.downloads",
            "com.android.providers.telephony", "com.android.externalstorage");

    /**
     * Both getters return the backing Arrays.asList lists, so a caller that adds or removes
     * entries gets UnsupportedOperationException and must copy the list first.
     */
    public static List<String> getMustIgnoreSysPkg() {
        return MUST_IGNORE_SYS_PKG;
    }

    public static List<String> getIgnore_NoShow_Pkg() {
        return IGNORE_NO_SHOW_PKG;
    }
}
