/*
 * Carries strings, URL lists, numbers, flags and nested parcelables across a Parcel as
 * SafeParcelable fields numbered from 1 to 54, with OO0o as its reader. The Java-side constructors
 * fill in defaults and chain into one package-private constructor. That constructor stores every
 * value, wraps some lists as unmodifiable views, and may recover the field-3 string from the
 * field-28 parcelable. writeToParcel reverses this: when the attached OO0Oo00 reports 9 or more,
 * it moves the field-3 string into a fresh field-28 wrapper before writing, so the two paths must
 * stay in step.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Collections;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@O0o00
@ParametersAreNonnullByDefault
public final class OO0o0 extends AbstractSafeParcelable {
    /**
     * OO0o reads exactly what writeToParcel writes; any field id added or renumbered must change
     * in both.
     */
    public static final Parcelable.Creator<OO0o0> CREATOR = new OO0o();
    /**
     * Field 1; each Java-side constructor passes 19, while the reader passes whatever field 1
     * held, or 0 if it was absent.
     */
    private final int O000OoO0;
    public final String O000000o;
    /**
     * Not final: writeToParcel clears it when moving its text into O00O0Oo, and the full
     * constructor may fill it from O00O0Oo.
     */
    public String O00000Oo;
    /**
     * Holds an unmodifiable view, so it cannot be changed through this field, though later changes
     * to the caller's own list still show through.
     */
    public final List<String> O00000o0_3;
    public final int O00000o;
    public final List<String> O00000oO;
    public final long O00000oo;
    public final boolean O0000O0o;
    public final long O0000OOo;
    public final List<String> O0000Oo0;
    public final long O0000Oo;
    public final int O0000OoO;
    public final String O0000Ooo;
    public final long O0000o00;
    public final String O0000o0;
    public final boolean O0000o0O;
    public final String O0000o0o;
    public final String O0000o;
    public final boolean O0000oO0;
    public final boolean O0000oO;
    public final boolean O0000oOO;
    public final boolean O0000oOo;
    public final boolean O000OOOo;
    public final boolean O0000oo0;
    /**
     * Field 28; not final because writeToParcel may replace it with a new wrapper around the
     * field-3 string.
     */
    private OOOO00O O00O0Oo;
    public String O0000oo;
    public final String O0000ooO;
    public final boolean O0000ooo;
    public final boolean O00oOooO;
    public final oO0O000o O00oOooo;
    public final List<String> O000O00o;
    public final List<String> O000O0OO;
    public final boolean O000O0Oo;
    public final OOO000o O00oOoOo;
    public final boolean O000O0o0;
    public String O000O0o;
    public final List<String> O000O0oO;
    public final boolean O000O0oo;
    public final String O000OO00;
    public final oOo00o00 O000OO0o;
    public final String O000OO;
    public final boolean O000OOo0;
    /**
     * Field 48, taken from the constructor parameter named isDebug; this class reads it only in
     * writeToParcel.
     */
    private Bundle O000OoO;
    public final boolean O000OOo;
    public final int O000OOoO;
    public final boolean O000OOoo;
    public final List<String> O000Oo00;
    public final boolean O000Oo0;
    public final String O000Oo0O;
    /**
     * Set only by the two OO0Oo00-taking constructors and never written to the parcel, so an
     * instance read back through OO0o has it null. writeToParcel reads its O000000o to decide how
     * field 3 is sent.
     */
    private OO0Oo00 O000Oo0o;

    /**
     * Builds a result from a response code alone. Strings, lists and parcelables are null, fields
     * 7, 9, 11, 12 and 14 are -1, fields 25 and 46 are true, and field 50 is 0.
     */
    public OO0o0(int responseCode) {
        this(19, null, null, null, responseCode, null, -1, false, -1, null, -1, -1, null, -1, null, false, null, null, false, false, false, true, false, null, null, null, false, false, null, null, null, false, null, false, null, null, false, null, null, null, true, false, null, false, 0, false, null, false, null);
    }

    /**
     * Same defaults as the single-argument constructor, except that field 11 takes the given
     * latency instead of -1.
     */
    public OO0o0(int responseCode, long latency) {
        this(19, null, null, null, responseCode, null, -1, false, -1, null, latency, -1, null, -1, null, false, null, null, false, false, false, true, false, null, null, null, false, false, null, null, null, false, null, false, null, null, false, null, null, null, true, false, null, false, 0, false, null, false, null);
    }

    /**
     * Sets field 5 to -2, field 18 to false and fields 19, 28, 29 and 48 to null.
     */
    public OO0o0(OO0Oo00 requestInfoParcel, String fetchId, String content, List<String> impressionUrls, List<String> clickUrls, long loadTimeMillis, boolean autoClose, long refreshInterval, List<String> mediationUrls, long latency, int orientation, String mediationAdapter, long lifespan, String customRenderer, String mimeType, boolean allowsDownload, boolean hasVideo, boolean hasPlatformOverride, boolean isRewarded, boolean isInterstitial, String baseUrlOverride, boolean isCached, boolean isSecure, oO0O000o adSize, List<String> trackingUrls, List<String> fallbackUrls, boolean hasOverlay, OOO000o overlayInfo, boolean isMraid, String contentType, List<String> cookieUrls, boolean isMuted, String language, oOo00o00 appInfo, String country, boolean hasAdvertisingId, boolean isFullscreen, boolean isNativeOverride, int isVertScrollOverride, boolean hasTimeout, List<String> eventUrls, boolean isTest, String errorMessage) {
        this(19, fetchId, content, impressionUrls, -2, clickUrls, loadTimeMillis, autoClose, refreshInterval, mediationUrls, latency, orientation, mediationAdapter, lifespan, customRenderer, false, null, mimeType, allowsDownload, hasVideo, hasPlatformOverride, isRewarded, isInterstitial, null, null, baseUrlOverride, isCached, isSecure, adSize, trackingUrls, fallbackUrls, hasOverlay, overlayInfo, isMraid, contentType, cookieUrls, isMuted, language, appInfo, country, hasAdvertisingId, isFullscreen, null, isNativeOverride, isVertScrollOverride, hasTimeout, eventUrls, isTest, errorMessage);
        // Assigned after the chained call because this(...) must come first in Java, so the full
        // constructor never sees the request object.
        this.O000Oo0o = requestInfoParcel;
    }

    /**
     * Like the previous constructor, but takes fields 18 and 19 from its arguments and passes 0
     * for field 50.
     */
    public OO0o0(OO0Oo00 requestInfoParcel, String fetchId, String content, List<String> impressionUrls, List<String> clickUrls, long loadTimeMillis, boolean autoClose, long refreshInterval, List<String> mediationUrls, long latency, int orientation, String mediationAdapter, long lifespan, String customRenderer, boolean isNative, String htmlUrl, String mimeType, boolean allowsDownload, boolean hasVideo, boolean hasPlatformOverride, boolean isRewarded, boolean isInterstitial, String baseUrlOverride, boolean isCached, boolean isSecure, oO0O000o adSize, List<String> trackingUrls, List<String> fallbackUrls, boolean hasOverlay, OOO000o overlayInfo, boolean isMraid, String contentType, List<String> cookieUrls, boolean isMuted, String language, oOo00o00 appInfo, String country, boolean hasAdvertisingId, boolean isFullscreen, boolean isNativeOverride, int isVertScrollOverride, boolean hasTimeout, List<String> eventUrls, boolean isTest, String errorMessage) {
        this(19, fetchId, content, impressionUrls, -2, clickUrls, loadTimeMillis, autoClose, refreshInterval, mediationUrls, latency, orientation, mediationAdapter, lifespan, customRenderer, isNative, htmlUrl, mimeType, allowsDownload, hasVideo, hasPlatformOverride, isRewarded, isInterstitial, null, null, baseUrlOverride, isCached, isSecure, adSize, trackingUrls, fallbackUrls, hasOverlay, overlayInfo, isMraid, contentType, cookieUrls, isMuted, language, appInfo, country, hasAdvertisingId, isFullscreen, null, isNativeOverride, 0, hasTimeout, eventUrls, isTest, errorMessage);
        this.O000Oo0o = requestInfoParcel;
    }

    /**
     * Stores each argument in the field that writeToParcel sends under the matching id. OO0o calls
     * it directly with parcel values; the other constructors reach it through this(...).
     */
    OO0o0(int versionCode, String requestId, String content, List<String> impressionUrls, int responseCode, List<String> clickUrls, long loadTimeMillis, boolean autoClose, long refreshInterval, List<String> mediationUrls, long latency, int orientation, String mediationAdapter, long lifespan, String customRenderer, boolean isNative, String htmlUrl, String mimeType, boolean allowsDownload, boolean hasVideo, boolean hasPlatformOverride, boolean isRewarded, boolean isInterstitial, OOOO00O extras, String postBody, String baseUrlOverride, boolean isCached, boolean isSecure, oO0O000o adSize, List<String> trackingUrls, List<String> fallbackUrls, boolean hasOverlay, OOO000o overlayInfo, boolean isMraid, String contentType, List<String> cookieUrls, boolean isMuted, String language, oOo00o00 appInfo, String country, boolean hasAdvertisingId, boolean isFullscreen, Bundle isDebug, boolean isNativeOverride, int isVertScrollOverride, boolean hasTimeout, List<String> eventUrls, boolean isTest, String errorMessage) {
        this.O000OoO0 = versionCode;
        this.O000000o = requestId;
        this.O00000Oo = content;
        List<String> list = null;
        // A null list stays null rather than becoming empty, so readers of this field must still
        // check for null.
        this.O00000o0_3 = impressionUrls != null ? Collections.unmodifiableList(impressionUrls) : null;
        this.O00000o = responseCode;
        this.O00000oO = clickUrls != null ? Collections.unmodifiableList(clickUrls) : null;
        this.O00000oo = loadTimeMillis;
        this.O0000O0o = autoClose;
        this.O0000OOo = refreshInterval;
        this.O0000Oo0 = mediationUrls != null ? Collections.unmodifiableList(mediationUrls) : null;
        this.O0000Oo = latency;
        this.O0000OoO = orientation;
        this.O0000Ooo = mediationAdapter;
        this.O0000o00 = lifespan;
        this.O0000o0 = customRenderer;
        this.O0000o0O = isNative;
        this.O0000o0o = htmlUrl;
        this.O0000o = mimeType;
        this.O0000oO0 = allowsDownload;
        this.O0000oO = hasVideo;
        this.O0000oOO = hasPlatformOverride;
        this.O0000oOo = isRewarded;
        this.O000OOOo = hasAdvertisingId;
        this.O0000oo0 = isInterstitial;
        this.O00O0Oo = extras;
        this.O0000oo = postBody;
        this.O0000ooO = baseUrlOverride;
        // Without a plain string, take it from the wrapped parcelable if present
        if (this.O00000Oo == null && this.O00O0Oo != null) {
            // zza is asked for an OOo0000 built with that type's CREATOR. If the result's O000000o
            // is "abc", the content becomes "abc".
            OOo0000 stringParcel = this.O00O0Oo.zza(OOo0000.CREATOR);
            // A null result or an empty string leaves O00000Oo null, so empty text never stands in
            // for a missing field 3.
            if (!(stringParcel == null || TextUtils.isEmpty(stringParcel.O000000o))) {
                this.O00000Oo = stringParcel.O000000o;
            }
        }
        this.O0000ooo = isCached;
        this.O00oOooO = isSecure;
        this.O00oOooo = adSize;
        this.O000O00o = trackingUrls;
        this.O000O0OO = fallbackUrls;
        this.O000O0Oo = hasOverlay;
        this.O00oOoOo = overlayInfo;
        this.O000O0o0 = isMraid;
        this.O000O0o = contentType;
        this.O000O0oO = cookieUrls;
        this.O000O0oo = isMuted;
        this.O000OO00 = language;
        this.O000OO0o = appInfo;
        this.O000OO = country;
        this.O000OOo0 = isFullscreen;
        this.O000OoO = isDebug;
        this.O000OOo = isNativeOverride;
        this.O000OOoO = isVertScrollOverride;
        this.O000OOoo = hasTimeout;
        this.O000Oo00 = eventUrls != null ? Collections.unmodifiableList(eventUrls) : list;
        this.O000Oo0 = isTest;
        this.O000Oo0O = errorMessage;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // From 9 on, the string of field 3 travels wrapped in the parcelable of field 28
        if (this.O000Oo0o != null && this.O000Oo0o.O000000o >= 9 && !TextUtils.isEmpty(this.O00000Oo)) {
            // This changes the object itself. After the first write O00000Oo is null and O00O0Oo
            // holds the wrapper, so a later write skips this block and sends the same wrapper
            // again. Any earlier field-28 value is replaced.
            this.O00O0Oo = new OOOO00O(new OOo0000(this.O00000Oo));
            this.O00000Oo = null;
        }
        // beginObjectHeader reserves the header and returns its position; finishObjectHeader later
        // fills in the length that OO0o's validateObjectHeader uses to find the end.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.O000OoO0);
        // With writeNull false, null strings, lists, parcelables and the Bundle are left out
        // entirely, so OO0o keeps its null default for them.
        SafeParcelWriter.writeString(parcel, 2, this.O000000o, false);
        SafeParcelWriter.writeString(parcel, 3, this.O00000Oo, false);
        SafeParcelWriter.writeStringList(parcel, 4, this.O00000o0_3, false);
        SafeParcelWriter.writeInt(parcel, 5, this.O00000o);
        SafeParcelWriter.writeStringList(parcel, 6, this.O00000oO, false);
        SafeParcelWriter.writeLong(parcel, 7, this.O00000oo);
        SafeParcelWriter.writeBoolean(parcel, 8, this.O0000O0o);
        SafeParcelWriter.writeLong(parcel, 9, this.O0000OOo);
        SafeParcelWriter.writeStringList(parcel, 10, this.O0000Oo0, false);
        SafeParcelWriter.writeLong(parcel, 11, this.O0000Oo);
        SafeParcelWriter.writeInt(parcel, 12, this.O0000OoO);
        SafeParcelWriter.writeString(parcel, 13, this.O0000Ooo, false);
        SafeParcelWriter.writeLong(parcel, 14, this.O0000o00);
        SafeParcelWriter.writeString(parcel, 15, this.O0000o0, false);
        SafeParcelWriter.writeBoolean(parcel, 18, this.O0000o0O);
        SafeParcelWriter.writeString(parcel, 19, this.O0000o0o, false);
        SafeParcelWriter.writeString(parcel, 21, this.O0000o, false);
        SafeParcelWriter.writeBoolean(parcel, 22, this.O0000oO0);
        SafeParcelWriter.writeBoolean(parcel, 23, this.O0000oO);
        SafeParcelWriter.writeBoolean(parcel, 24, this.O0000oOO);
        SafeParcelWriter.writeBoolean(parcel, 25, this.O0000oOo);
        SafeParcelWriter.writeBoolean(parcel, 26, this.O0000oo0);
        // Written after the possible swap above, so it carries the new wrapper whenever field 3
        // was moved.
        SafeParcelWriter.writeParcelable(parcel, 28, this.O00O0Oo, i, false);
        SafeParcelWriter.writeString(parcel, 29, this.O0000oo, false);
        SafeParcelWriter.writeString(parcel, 30, this.O0000ooO, false);
        SafeParcelWriter.writeBoolean(parcel, 31, this.O0000ooo);
        SafeParcelWriter.writeBoolean(parcel, 32, this.O00oOooO);
        SafeParcelWriter.writeParcelable(parcel, 33, this.O00oOooo, i, false);
        SafeParcelWriter.writeStringList(parcel, 34, this.O000O00o, false);
        SafeParcelWriter.writeStringList(parcel, 35, this.O000O0OO, false);
        SafeParcelWriter.writeBoolean(parcel, 36, this.O000O0Oo);
        SafeParcelWriter.writeParcelable(parcel, 37, this.O00oOoOo, i, false);
        SafeParcelWriter.writeBoolean(parcel, 38, this.O000O0o0);
        SafeParcelWriter.writeString(parcel, 39, this.O000O0o, false);
        SafeParcelWriter.writeStringList(parcel, 40, this.O000O0oO, false);
        SafeParcelWriter.writeBoolean(parcel, 42, this.O000O0oo);
        SafeParcelWriter.writeString(parcel, 43, this.O000OO00, false);
        SafeParcelWriter.writeParcelable(parcel, 44, this.O000OO0o, i, false);
        SafeParcelWriter.writeString(parcel, 45, this.O000OO, false);
        SafeParcelWriter.writeBoolean(parcel, 46, this.O000OOOo);
        SafeParcelWriter.writeBoolean(parcel, 47, this.O000OOo0);
        SafeParcelWriter.writeBundle(parcel, 48, this.O000OoO, false);
        SafeParcelWriter.writeBoolean(parcel, 49, this.O000OOo);
        SafeParcelWriter.writeInt(parcel, 50, this.O000OOoO);
        SafeParcelWriter.writeBoolean(parcel, 51, this.O000OOoo);
        SafeParcelWriter.writeStringList(parcel, 52, this.O000Oo00, false);
        SafeParcelWriter.writeBoolean(parcel, 53, this.O000Oo0);
        SafeParcelWriter.writeString(parcel, 54, this.O000Oo0O, false);
        // Must run last, because it records the byte length of everything written since
        // headerStart.
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
