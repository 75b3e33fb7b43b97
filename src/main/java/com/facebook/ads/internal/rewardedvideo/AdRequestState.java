/*
 * Holds the data for one ad request: context, placement id, type, formats, timing and the ad
 * object. The ad is kept both strongly and weakly, and getAd prefers the strong reference but
 * falls back to the weak one, which points at the ad given to the constructor.
 */
package com.facebook.ads.internal.rewardedvideo;

import android.content.Context;

import com.facebook.ads.O0000Oo;
import com.facebook.ads.O0000o;
import com.facebook.ads.O0000o00;
import com.facebook.ads.internal.O0000oOO.O000OO;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

public class AdRequestState {

    /**
     * Set once in the constructor and never updated by setAd, so after the strong reference is
     * cleared, getAd returns the constructor's ad or null once it is collected.
     */
    private WeakReference<O0000o00> adWeakRef;
    private O0000o00 adView;
    public long elapsedTime;
    public O0000o adType;
    public EnumSet<O0000Oo> adFormats;
    public String adUnitId;
    public final Context context;
    public final String placementId;
    public String placementTitle;

    public AdRequestState(Context context, O0000o00 adView, String placementId) {
        this.context = context;
        this.placementId = placementId;
        this.adView = adView;
        this.adWeakRef = new WeakReference<>(adView);
        elapsedTime = -1;
    }

    O0000o00 getAd() {
        return adView != null ? adView : adWeakRef.get();
    }

    public void setAd(O0000o00 loadRef) {
        // A null ad is ignored unless the context check allows clearing it
        if (loadRef == null && !O000OO.Z(context)) {
            return;
        }
        adView = loadRef;
    }
}
