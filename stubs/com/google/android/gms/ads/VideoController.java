// Stand-in for the Google Mobile Ads SDK (not served here): every load fails with no fill.
package com.google.android.gms.ads;

public final class VideoController {
    /**
     * Callbacks are dropped, while the SDK keeps them.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
