// Stand-in for the Google Mobile Ads SDK (not served here): every load fails with no fill.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class UnifiedNativeAdView extends FrameLayout {
    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These setters keep nothing, while the SDK registers each view for the ad.
     */
    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
