/*
 * Fills a UnifiedNativeAdView from a loaded UnifiedNativeAd. It finds each asset view by a fixed
 * layout id, sets the ad's text or image on it, and registers it with the ad view. setNativeAd is
 * called last so the SDK sees every registered asset view.
 */
package com.privira.battery.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.battery.R;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class NativeAdBinder {

    public static void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The callback only calls super, so video end has no extra effect.
        nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        // Any ImageView the MediaView adds is stretched to fill its bounds with FIT_XY, ignoring
        // aspect ratio.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ImageView mainImage = (ImageView) child;
                    mainImage.setAdjustViewBounds(true);
                    mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        adView.setMediaView(mediaView);

        TextView textView = (TextView) adView.findViewById(R.id.nativeAdTitle);
        textView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(textView);

        textView = (TextView) adView.findViewById(R.id.nativeAdBody);
        textView.setText(nativeAd.getBody());
        adView.setBodyView(textView);

        // The icon view is optional in the layout; when the ad has no icon the view is hidden but
        // still registered.
        ImageView adIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        if (adIcon != null) {
            int state = View.VISIBLE;
            if (nativeAd.getIcon() == null) {
                state = View.GONE;
            } else {
                adIcon.setImageDrawable(nativeAd.getIcon().getDrawable());
            }
            adIcon.setVisibility(state);
            adView.setIconView(adIcon);
        }

        // Unlike the icon, the call-to-action button is assumed present in the layout.
        Button adCta = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        adCta.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(adCta);

        // Must follow all the set...View calls so the ad binds to the views registered above.
        adView.setNativeAd(nativeAd);
    }
}
