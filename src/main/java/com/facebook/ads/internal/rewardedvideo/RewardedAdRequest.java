/*
 * Holds the state of one rewarded video request: context, placement id, user id, listener, session
 * index, load time and title. The ad object is kept strongly and weakly, and getAd falls back to
 * the weak reference after setAd has cleared the strong one.
 */
package com.facebook.ads.internal.rewardedvideo;

import android.content.Context;

import com.facebook.ads.O000O0o;
import com.facebook.ads.O000O0o0;
import com.facebook.ads.O000OO0o;
import com.facebook.ads.internal.O0000oOO.O000OO;

import java.lang.ref.WeakReference;

public class RewardedAdRequest {

    private WeakReference<O000O0o> adWeakRef;
    private O000O0o ad;

    public O000O0o0 rewardedListener;
    public O000OO0o videoInfo;
    public final String placementId;
    public String userId;
    public boolean enabled;
    /**
     * Stays -1 until the loader's load callback stores the adapter's value here.
     */
    public int sessionIndex = -1;
    public long loadTime;
    public String adTitle;
    public final Context context;

    public RewardedAdRequest(Context context, String placementId, O000O0o reference) {
        this.context = context;
        this.placementId = placementId;
        this.ad = reference;
        this.adWeakRef = new WeakReference<>(reference);
        loadTime = -1;
    }

    O000O0o getAd() {
        return ad != null ? ad : adWeakRef.get();
    }

    public void setAd(O000O0o loadRef) {
        // A null ad is ignored unless the context check allows clearing it
        if (loadRef == null && !O000OO.Z(context)) {
            return;
        }
        ad = loadRef;
    }
}
