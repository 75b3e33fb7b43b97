// Stand-in for the Facebook Audience Network SDK (not served here): every load fails with no fill.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
