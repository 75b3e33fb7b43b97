// Stand-in for the Facebook Audience Network SDK (not served here): every load fails with no fill.
package com.facebook.ads;

import android.view.View;

public abstract class NativeAdBase implements Ad {
    private NativeAdListener adListener;

    public enum MediaCacheFlag {
        ALL
    }

    public void setAdListener(NativeAdListener listener) {
        adListener = listener;
    }

    public void loadAd(MediaCacheFlag mediaCacheFlag) {
        AdError.failLater(this, adListener);
    }

    public void unregisterView() {
    }

    public void destroy() {
        adListener = null;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
    }

    // Nothing is ever loaded, so there is no ad text.
    public String getAdCallToAction() {
        return null;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }
}
