/*
 * Drives one rewarded video request through an internal loader and forwards its events to a
 * listener wrapper built in the constructor. loadAd discards any previous loader, builds a request
 * config from the RewardedAdRequest, creates a new loader, and registers a callback that maps each
 * loader event onto the wrapper. The adLoaded flag is shared state: the load callback sets it, and
 * showAd and loadAd clear it. release detaches and drops the loader; it runs before every new
 * load, on load errors and from the interface hook a().
 */
package com.facebook.ads.internal.rewardedvideo;

import android.util.Log;

import com.facebook.ads.AdError;
import com.facebook.ads.O000O0o0;
import com.facebook.ads.O000OO;
import com.facebook.ads.internal.O00000Oo.O00000o0_2;
import com.facebook.ads.internal.O00000Oo.O000OOo0;
import com.facebook.ads.internal.O00000o.O00000o0;
import com.facebook.ads.internal.O00000o0.O0000OOo;
import com.facebook.ads.internal.O0000oO0.O0000Oo;
import com.facebook.ads.internal.O0000oO0.O0000Oo0;
import com.facebook.ads.internal.O0000oO0.O0000o;
import com.facebook.ads.internal.O0000oO0.O00oOooO;

public class RewardedVideoAdLoader implements O00000o0 {

    private static final String TAG = "O0000O0o";
    private O0000OOo adLoader;
    final RewardedAdRequest adRequest;
    /**
     * True only between a successful load callback and the next showAd or loadAd, so each loaded
     * ad can be shown once.
     */
    boolean adLoaded = false;
    final O000OO adListener;

    public RewardedVideoAdLoader(RewardedAdRequest adRequest, com.facebook.ads.internal.O00000o.O000000o.O00000o0 listener, String placementId) {
        this.adRequest = adRequest;
        // Every event the loader reports reaches the caller through this wrapper, which also
        // receives this loader and the request.
        adListener = new com.facebook.ads.internal.O00000o.O000000o.O00000o(placementId, listener, this, adRequest);
    }

    @Override
    public void a() {
        release(true);
    }

    /**
     * Stored on the request so the next load callback hands it to the adapter; when an ad is
     * already loaded it is passed straight to the current loader instead.
     */
    public void setAdListener(O000O0o0 adListener) {
        adRequest.rewardedListener = adListener;
        if (adLoaded && adLoader != null) {
            adLoader.a(adListener);
        }
    }

    public void loadAd(String userId, boolean enabled) {
        try {
            // Only a warning: the pending load is still released and replaced below.
            if (!adLoaded && adLoader != null) {
                Log.w(TAG, "An ad load is already in progress. You should wait for adLoaded() to be called");
            }

            // Drops the previous loader with false before a new one is created, so only one loader
            // is active at a time.
            release(false);
            adLoaded = false;
            com.facebook.ads.internal.O00000o0.O000000o_2 requestConfig = new com.facebook.ads.internal.O00000o0.O000000o_2(adRequest.placementId,
                    O00oOooO.REWARDED_VIDEO, O0000Oo0.REWARDED_VIDEO, O0000o.INTERSTITIAL, 1);
            requestConfig.a(enabled);
            requestConfig.a(adRequest.adTitle);
            adLoader = new O0000OOo(adRequest.context, requestConfig);

            adLoader.a(new O00000o0_2() {
                @Override
                public void a(com.facebook.ads.internal.O00000Oo.O000000o_2 adapter) {
                    // The callback assumes the loader always delivers this adapter type.
                    O000OOo0 rewardedVideoAdapter = (O000OOo0) adapter;
                    if (adRequest.rewardedListener != null) {
                        rewardedVideoAdapter.a(adRequest.rewardedListener);
                    }
                    adRequest.sessionIndex = rewardedVideoAdapter.a();

                    // Set before notifying so that a listener calling showAd from inside
                    // onAdLoaded finds the ad ready.
                    adLoaded = true;
                    adListener.onAdLoaded(adRequest.getAd());
                }

                @Override
                public void g() {
                    adListener.onRewardedVideoCompleted();
                }

                @Override
                public void b() {
                    adListener.onLoggingImpression(adRequest.getAd());
                }

                @Override
                public void a() {
                    adListener.onAdClicked(adRequest.getAd());
                }

                @Override
                public void a(O0000Oo adErrorWrapper) {
                    // Releases with true before reporting, so the failed loader sends no further
                    // events.
                    release(true);
                    adListener.onError(adRequest.getAd(), AdError.getAdErrorFromWrapper(adErrorWrapper));
                }

                @Override
                public void h() {
                    adListener.onRewardedVideoClosed();
                }

                @Override
                public void i() {
                    adListener.onRewardServerFailed();
                }

                @Override
                public void j() {
                    adListener.onRewardServerSuccess();
                }

                @Override
                public void k() {
                    adListener.onRewardedVideoActivityDestroyed();
                }
            });

            adLoader.b(userId);
        } catch (Exception e) {
            Log.e(TAG, "Error loading rewarded video ad", e);
            com.facebook.ads.internal.O0000ooo.O0000OOo.O000000o_2.b(adRequest.context, "api",
                    com.facebook.ads.internal.O0000ooo.O0000OOo.O00000Oo_2.O0000Oo0, e);
            adListener.onError(adRequest.getAd(), AdError.internalError(2004));
        }
    }

    public boolean showAd(int adRotationMode) {
        // Showing without a completed load reports an error and returns false.
        if (!adLoaded) {
            adListener.onError(adRequest.getAd(), AdError.O0000OoO);
            return false;
        }

        if (adLoader != null) {
            adLoader.O0000OOo_3.a(adRotationMode);
            adLoader.e();
            // Cleared after showing, so a second showAd fails until another load completes.
            adLoaded = false;
            return true;
        }

        // Loaded flag without a loader: the flag is reset and false returned without an error
        // callback.
        adLoaded = false;
        return false;
    }

    public long getDuration() {
        // Returns -1 when no loader exists, for example before loading or after release.
        return adLoader != null ? adLoader.h() : -1;
    }

    final void release(boolean dataModelChanged) {
        if (adLoader != null) {
            // An empty callback replaces the active one so that late events from the discarded
            // loader no longer reach the listener; the field is then nulled so later calls see no
            // loader.
            adLoader.a(new O00000o0_2() {});
            adLoader.a(dataModelChanged);
            adLoader = null;
        }
    }
}
