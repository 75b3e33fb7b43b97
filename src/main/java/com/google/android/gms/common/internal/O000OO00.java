package com.google.android.gms.common.internal;

import android.content.Context;
import android.util.SparseIntArray;

/**
 * Caches Google Play services availability results per minimum APK version.
 */
public class O000OO00 {
    /**
     * Maps a minimum APK version to the last status code returned for it; -1 means not cached.
     */
    private final SparseIntArray availabilityCache;
    private com.google.android.gms.common.O0000Oo availability;

    /**
     * Creates a new cache using the default availability checker.
     */
    public O000OO00() {
        this(com.google.android.gms.common.O0000Oo0.getInstance());
    }

    public O000OO00(com.google.android.gms.common.O0000Oo availability) {
        this.availabilityCache = new SparseIntArray();
        O000o0.checkNotNull(availability);
        this.availability = availability;
    }

    /**
     * Flushes the availability cache.
     */
    public void flush() {
        this.availabilityCache.clear();
    }

    /**
     * Checks whether the client requires Play services and returns the
     * corresponding availability status code.
     *
     * @param context   passed down to the availability check
     * @param apiClient the client to check
     * @return play services available response code
     */
    public int getClientAvailability(Context context, com.google.android.gms.common.api.O000000o_2.O0000OOo apiClient) {
        O000o0.checkNotNull(context);
        O000o0.checkNotNull(apiClient);
        // A client that does not need Play services always gets 0, and nothing is cached for it.
        if (!apiClient.requiresGooglePlayServices()) {
            return 0;
        }
        int minApkVersion = apiClient.getMinApkVersion();

        int reason = this.availabilityCache.get(minApkVersion, -1);
        if (reason != -1) {
            return reason;
        }

        // A success cached for a higher minimum version also satisfies this one
        for (int i = 0; i < this.availabilityCache.size(); i++) {
            int key = this.availabilityCache.keyAt(i);
            if (key > minApkVersion && this.availabilityCache.get(key) == 0) {
                reason = 0;
                break;
            }
        }
        if (reason == -1) {
            reason = this.availability.isGooglePlayServicesAvailable(context, minApkVersion);
        }
        // Every result, failures included, stays cached until flush is called.
        this.availabilityCache.put(minApkVersion, reason);
        return reason;
    }
}
