// Stand-in for the Google Mobile Ads SDK (not served here): every load fails with no fill.
package com.google.android.gms.ads;

public final class AdSize {
    // The app names this constant by its renamed field; the size itself is never drawn.
    public static final AdSize O00000oO = new AdSize();

    private AdSize() {
    }
}
