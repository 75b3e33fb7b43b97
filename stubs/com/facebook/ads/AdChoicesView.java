// Stand-in for the Facebook Audience Network SDK (not served here): every load fails with no fill.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
    /**
     * Ignores both ad arguments and adds no icon, unlike the SDK's view, which shows the AdChoices
     * icon.
     */
    public AdChoicesView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
