// Stand-in for the Facebook Audience Network SDK (not served here): every load fails with no fill.
package com.facebook.ads;

public class AdSettings {
    /**
     * Records nothing, unlike the SDK, which registers the hash so that the device gets test ads.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
