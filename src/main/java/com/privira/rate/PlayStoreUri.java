package com.privira.rate;

import android.net.Uri;

final class PlayStoreUri {
    /**
     * Builds the Play Store page URI for the given package, or null if the
     * package name is null.
     */
    static Uri buildStoreUri(final String packageName) {
        if (packageName == null) {
            return null;
        }

        // The package name is appended unescaped as the id query parameter.
        return Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
    }

}
