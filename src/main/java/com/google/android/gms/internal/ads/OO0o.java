/*
 * Rebuilds an OO0o0 from a Parcel in the SafeParcelable layout that OO0o0.writeToParcel produces.
 * createFromParcel reads the object header to learn where the object ends, then loops over tagged
 * fields. For each field id it calls the matching SafeParcelReader method and keeps the value in a
 * local. Once the end is reached it checks the position and passes all locals, in ascending
 * field-id order, to OO0o0's package-private full constructor.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.SafeParcelReader;

import java.util.ArrayList;

/**
 * Installed as OO0o0.CREATOR; it keeps no state, so one instance can serve every read.
 */
public final class OO0o implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Each local starts at the value the object gets when its field is missing from the
        // parcel: null for strings, lists, parcelables and the Bundle, 0 for numbers and false for
        // flags. For example, a parcel lacking field 5 yields responseCode 0, not the -2 that
        // OO0o0's request-based constructors set, and a missing field 7 gives 0 rather than the -1
        // of the response-code constructors.
        String content = null;
        // validateObjectHeader reads the header written by beginObjectHeader and returns the
        // absolute position where this object's data ends. The loop must stop there so that
        // anything after this object in the same parcel is left for the caller.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        long latency = 0;
        String requestId = null;
        long loadTimeMillis = 0;
        long refreshInterval = 0;
        int versionCode = 0;
        String mediationAdapter = null;
        ArrayList<String> impressionUrls = null;
        String customRenderer = null;
        String htmlUrl = null;
        String mimeType = null;
        long lifespan = 0;
        ArrayList<String> clickUrls = null;
        ArrayList<String> mediationUrls = null;
        boolean isNative = false;
        boolean autoClose = false;
        boolean allowsDownload = false;
        boolean hasVideo = false;
        boolean hasPlatformOverride = false;
        boolean isRewarded = false;
        boolean isInterstitial = false;
        OOOO00O extras = null;
        String postBody = null;
        String baseUrlOverride = null;
        boolean isCached = false;
        boolean isSecure = false;
        oO0O000o adSize = null;
        ArrayList<String> trackingUrls = null;
        ArrayList<String> fallbackUrls = null;
        boolean hasOverlay = false;
        OOO000o overlayInfo = null;
        boolean isMraid = false;
        String contentType = null;
        ArrayList<String> cookieUrls = null;
        boolean isMuted = false;
        String language = null;
        oOo00o00 appInfo = null;
        String country = null;
        boolean hasAdvertisingId = false;
        boolean isFullscreen = false;
        Bundle bundle = null;
        boolean isNativeOverride = false;
        int responseCode = 0;
        int orientation = 0;
        int isVertScrollOverride = 0;
        boolean hasTimeout = false;
        ArrayList<String> eventUrls = null;
        boolean isTest = false;
        String errorMessage = null;
        // Fields are taken in whatever order they appear; if an id occurs twice, the later value
        // overwrites the earlier local.
        while (parcel.dataPosition() < validateObjectHeader) {
            // The header packs the field id and the payload size; each typed read below uses it to
            // check the size and step past the payload.
            int readHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                // Ids must match the numbers used in OO0o0.writeToParcel; 16, 17, 20, 27 and 41
                // have no case and fall through to the default branch.
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 2:
                    requestId = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 3:
                    content = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 4:
                    impressionUrls = SafeParcelReader.createStringList(parcel, readHeader);
                    break;
                case 5:
                    responseCode = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 6:
                    clickUrls = SafeParcelReader.createStringList(parcel, readHeader);
                    break;
                case 7:
                    loadTimeMillis = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 8:
                    autoClose = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 9:
                    refreshInterval = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 10:
                    mediationUrls = SafeParcelReader.createStringList(parcel, readHeader);
                    break;
                case 11:
                    latency = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 12:
                    orientation = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 13:
                    mediationAdapter = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 14:
                    lifespan = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                case 15:
                    customRenderer = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 18:
                    isNative = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 19:
                    htmlUrl = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 21:
                    mimeType = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 22:
                    allowsDownload = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 23:
                    hasVideo = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 24:
                    hasPlatformOverride = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 25:
                    isRewarded = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 26:
                    isInterstitial = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 28:
                    // The writer omits a null parcelable entirely (writeNull false), so in that
                    // case no field 28 arrives and extras stays null.
                    extras = SafeParcelReader.createParcelable(parcel, readHeader, OOOO00O.CREATOR);
                    break;
                case 29:
                    postBody = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 30:
                    baseUrlOverride = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 31:
                    isCached = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 32:
                    isSecure = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 33:
                    adSize = SafeParcelReader.createParcelable(parcel, readHeader, oO0O000o.CREATOR);
                    break;
                case 34:
                    trackingUrls = SafeParcelReader.createStringList(parcel, readHeader);
                    break;
                case 35:
                    fallbackUrls = SafeParcelReader.createStringList(parcel, readHeader);
                    break;
                case 36:
                    hasOverlay = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 37:
                    overlayInfo = SafeParcelReader.createParcelable(parcel, readHeader, OOO000o.CREATOR);
                    break;
                case 38:
                    isMraid = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 39:
                    contentType = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 40:
                    cookieUrls = SafeParcelReader.createStringList(parcel, readHeader);
                    break;
                case 42:
                    isMuted = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 43:
                    language = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 44:
                    appInfo = SafeParcelReader.createParcelable(parcel, readHeader, oOo00o00.CREATOR);
                    break;
                case 45:
                    country = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 46:
                    hasAdvertisingId = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 47:
                    isFullscreen = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 48:
                    // This Bundle is handed to the constructor parameter named isDebug, which
                    // stores it in O000OoO.
                    bundle = SafeParcelReader.createBundle(parcel, readHeader);
                    break;
                case 49:
                    isNativeOverride = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 50:
                    isVertScrollOverride = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 51:
                    hasTimeout = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 52:
                    eventUrls = SafeParcelReader.createStringList(parcel, readHeader);
                    break;
                case 53:
                    isTest = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 54:
                    errorMessage = SafeParcelReader.createString(parcel, readHeader);
                    break;
                // Ids this reader does not know are skipped by their recorded size instead of
                // failing the whole read.
                default:
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Throws a parse exception if the read position is not exactly at the end, which means a
        // field size disagreed with the object header.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // content (field 3) may be null here and still be filled by the constructor from extras
        // (field 28); that is how text wrapped by writeToParcel is restored.
        return new OO0o0(versionCode, requestId, content, impressionUrls, responseCode, clickUrls, loadTimeMillis, autoClose, refreshInterval, mediationUrls, latency, orientation, mediationAdapter, lifespan, customRenderer, isNative, htmlUrl, mimeType, allowsDownload, hasVideo, hasPlatformOverride, isRewarded, isInterstitial, extras, postBody, baseUrlOverride, isCached, isSecure, adSize, trackingUrls, fallbackUrls, hasOverlay, overlayInfo, isMraid, contentType, cookieUrls, isMuted, language, appInfo, country, hasAdvertisingId, isFullscreen, bundle, isNativeOverride, isVertScrollOverride, hasTimeout, eventUrls, isTest, errorMessage);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of i null slots, as the Parcelable.Creator contract requires for typed
        // array unparceling.
        return new OO0o0[i];
    }
}
