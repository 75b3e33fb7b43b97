package com.privira.battery.util;

import com.google.android.gms.ads.AdRequest;

/**
 * One place where every AdMob request of the app is built.
 */
public class AdRequestFactory {

    public static AdRequest.Builder getAdRequestBuilder() {
        return new AdRequest.Builder();
    }
}
