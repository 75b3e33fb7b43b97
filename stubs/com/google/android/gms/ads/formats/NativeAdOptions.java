// Stand-in for the Google Mobile Ads SDK (not served here): every load fails with no fill.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }
}
