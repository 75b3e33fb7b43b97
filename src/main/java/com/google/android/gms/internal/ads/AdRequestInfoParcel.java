/*
 * Builds a parcelable record from an AdRequestInfo and writes it to an Android Parcel in the
 * SafeParcel format, one numbered entry per field. The public constructor takes an AdRequestInfo
 * plus an expiry time and three strings, passes the two futures through dj.zza, and forwards
 * everything by position to the private constructor. That constructor pins parcelVersion to 24 and
 * hands on to the package-private constructor, which assigns the fields. writeToParcel then emits
 * every field under a fixed id. The CREATOR field is the Parcelable hook for reading an instance
 * back.
 */
package com.google.android.gms.internal.ads;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Every field is public final and is assigned only in the package-private constructor, where the
 * other two constructors both end.
 */
@O0o00
@ParametersAreNonnullByDefault
public final class AdRequestInfoParcel extends AbstractSafeParcelable {

    /**
     * Android's Parcelable contract needs this public static field named CREATOR; the static block
     * at the end of the class assigns it.
     */
    public static final Parcelable.Creator<AdRequestInfoParcel> CREATOR;
    /**
     * Written first, under id 1. It is 24 whenever an instance comes through the private or public
     * constructor; only the package-private constructor accepts another value.
     */
    public final int parcelVersion;
    public final Bundle baseExtras;
    public final aet adRequest;
    public final aex adSize;
    public final String adUnitId;
    public final ApplicationInfo applicationInfo;
    public final PackageInfo packageInfo;
    public final String contentUrl;
    public final String queryInfo;
    /**
     * The public constructor fills this from AdRequestInfo.queryInfo, because its arguments sit
     * one slot later than the names suggest from contentUrl onward.
     */
    public final String deviceHash;
    public final db deviceInfo;
    public final Bundle deviceExtras;
    public final int contentMode;
    /**
     * Stored as passed with no wrapping, unlike testDeviceIds and clickUrls, so it can be null;
     * AdRequestInfo leaves it null whenever contentMode is 0.
     */
    public final List<String> keywords;
    /**
     * Never null. A null argument becomes an empty list, and any other list is wrapped in a
     * read-only view: writes through this field throw UnsupportedOperationException, while changes
     * to the caller's original list still show through.
     */
    public final List<String> testDeviceIds;
    public final Bundle requestExtras;
    public final boolean testMode;
    public final int minWidth;
    public final int minHeight;
    public final float density;
    public final String mediationTag;
    public final long timestamp;
    public final String contentHash;

    /**
     * Gets the same null-to-empty and read-only handling as testDeviceIds.
     */
    public final List<String> clickUrls;
    public final String adSlotId;
    public final aky locationParcel;

    public final long expiryTime;
    public final String userAgent;
    public final float textScale;
    public final boolean muted;
    public final int orientation;
    public final int rotation;
    public final boolean allowCache;
    /**
     * Taken from the constructor parameter named cacheFlag, whereas the cacheFlag field takes
     * cacheFlag_copy; the two are separate values.
     */
    public final boolean verified;
    public final String webViewVersion;
    public final String sessionId;

    public final boolean skipVerify;
    public final int refreshRate;
    public final Bundle sessionBundleExtras;
    public final String cookieValue;
    public final ahe cookieStore;
    public final boolean gdprApplies;
    public final Bundle pendingExtras;
    public final String pendingAppId;
    public final String errorTag;
    public final String retryTag;
    public final boolean cacheEnabled;
    public final List<Integer> errorCodes;
    public final String debugTag;
    public final List<String> blockedUrls;
    public final int retryCount;
    public final boolean cacheFlag;
    public final boolean verifiedFlag;
    public final boolean debugEnabled;
    public final ArrayList<String> extraHosts;

    /**
     * Assigns each argument to its field; only testDeviceIds and clickUrls are transformed.
     * Parameter order differs from the private constructor's: parcelVersion comes first, and
     * testDeviceIds sits after locationParcel instead of after keywords.
     */
    AdRequestInfoParcel(int parcelVersion, Bundle baseExtras, aet adRequest, aex adSize,
                        String adUnitId, ApplicationInfo applicationInfo, PackageInfo packageInfo,
                        String contentUrl, String queryInfo, String deviceHash, db deviceInfo,
                        Bundle deviceExtras, int contentMode, List<String> keywords, Bundle requestExtras,
                        boolean testMode, int minWidth, int minHeight, float density,
                        String mediationTag, long timestamp, String contentHash, List<String> clickUrls,
                        String adSlotId, aky locationParcel, List<String> testDeviceIds,
                        long expiryTime, String userAgent, float textScale, boolean muted, int orientation,
                        int rotation, boolean allowCache, boolean cacheFlag, String webViewVersion,
                        String sessionId, boolean skipVerify, int refreshRate, Bundle sessionBundleExtras,
                        String cookieValue, ahe cookieStore, boolean gdprApplies, Bundle pendingExtras,
                        String pendingAppId, String errorTag, String retryTag, boolean cacheEnabled,
                        List<Integer> errorCodes, String debugTag, List<String> blockedUrls,
                        int retryCount, boolean cacheFlag_copy, boolean verifiedFlag, boolean debugEnabled,
                        ArrayList<String> arrayList) {
        this.parcelVersion = parcelVersion;
        this.baseExtras = baseExtras;
        this.adRequest = adRequest;
        this.adSize = adSize;
        this.adUnitId = adUnitId;
        this.applicationInfo = applicationInfo;
        this.packageInfo = packageInfo;
        this.contentUrl = contentUrl;
        this.queryInfo = queryInfo;
        this.deviceHash = deviceHash;
        this.deviceInfo = deviceInfo;
        this.deviceExtras = deviceExtras;
        this.contentMode = contentMode;
        this.keywords = keywords;
        // Example: null becomes Collections.emptyList(), so id 30 is still written, as an empty
        // list, instead of being left out.
        this.testDeviceIds = testDeviceIds == null ? Collections.emptyList()
                : Collections.unmodifiableList(testDeviceIds);
        this.requestExtras = requestExtras;
        this.testMode = testMode;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.density = density;
        this.mediationTag = mediationTag;
        this.timestamp = timestamp;
        this.contentHash = contentHash;
        this.clickUrls = clickUrls == null ? Collections.emptyList()
                : Collections.unmodifiableList(clickUrls);
        this.adSlotId = adSlotId;
        this.locationParcel = locationParcel;
        this.expiryTime = expiryTime;
        this.userAgent = userAgent;
        this.textScale = textScale;
        this.muted = muted;
        this.orientation = orientation;
        this.rotation = rotation;
        this.allowCache = allowCache;
        this.verified = cacheFlag;
        this.webViewVersion = webViewVersion;
        this.sessionId = sessionId;
        this.skipVerify = skipVerify;
        this.refreshRate = refreshRate;
        this.sessionBundleExtras = sessionBundleExtras;
        this.cookieValue = cookieValue;
        this.cookieStore = cookieStore;
        this.gdprApplies = gdprApplies;
        this.pendingExtras = pendingExtras;
        this.pendingAppId = pendingAppId;
        this.errorTag = errorTag;
        this.retryTag = retryTag;
        this.cacheEnabled = cacheEnabled;
        this.errorCodes = errorCodes;
        this.debugTag = debugTag;
        this.blockedUrls = blockedUrls;
        this.retryCount = retryCount;
        this.cacheFlag = cacheFlag_copy;
        this.verifiedFlag = verifiedFlag;
        this.debugEnabled = debugEnabled;
        this.extraHosts = arrayList;
    }

    /**
     * Fixes the version at 24 and moves testDeviceIds to the slot after locationParcel when
     * forwarding; every other argument passes through unchanged.
     */
    private AdRequestInfoParcel(Bundle baseExtras, aet adRequest, aex adSize,
                                String adUnitId, ApplicationInfo applicationInfo, PackageInfo packageInfo,
                                String contentUrl, String queryInfo, String deviceHash, db deviceInfo,
                                Bundle deviceExtras, int contentMode, List<String> keywords, List<String> testDeviceIds,
                                Bundle requestExtras, boolean testMode, int minWidth, int minHeight, float density,
                                String mediationTag, long timestamp, String contentHash, List<String> clickUrls,
                                String adSlotId, aky locationParcel, long expiryTime, String userAgent,
                                float textScale, boolean muted, int orientation, int rotation, boolean allowCache,
                                boolean cacheFlag, String webViewVersion, String sessionId, boolean skipVerify,
                                int refreshRate, Bundle sessionBundleExtras, String cookieValue, ahe cookieStore,
                                boolean gdprApplies, Bundle pendingExtras, String pendingAppId, String errorTag,
                                String retryTag, boolean cacheEnabled, List<Integer> errorCodes, String debugTag,
                                List<String> blockedUrls, int retryCount, boolean cacheFlag_copy, boolean verifiedFlag,
                                boolean debugEnabled, ArrayList<String> arrayList) {
        this(24, baseExtras, adRequest, adSize, adUnitId, applicationInfo, packageInfo,
                contentUrl, queryInfo, deviceHash, deviceInfo, deviceExtras, contentMode,
                keywords, requestExtras, testMode, minWidth, minHeight, density,
                mediationTag, timestamp, contentHash, clickUrls, adSlotId, locationParcel,
                testDeviceIds, expiryTime, userAgent, textScale, muted, orientation,
                rotation, allowCache, cacheFlag, webViewVersion, sessionId, skipVerify,
                refreshRate, sessionBundleExtras, cookieValue, cookieStore, gdprApplies,
                pendingExtras, pendingAppId, errorTag, retryTag, cacheEnabled, errorCodes,
                debugTag, blockedUrls, retryCount, cacheFlag_copy, verifiedFlag, debugEnabled,
                arrayList);
    }

    /**
     * Parameters of the private constructor are matched purely by position, so from contentUrl
     * onward each source field lands in a slot with a different name. Traced: dj.zza(pendingAppId,
     * "") fills contentUrl, contentUrl fills queryInfo, queryInfo fills deviceHash, appVersion
     * fills userAgent, ppi fills textScale, the pendingToken result fills webViewVersion,
     * webViewVersion fills sessionId, and sessionId fills debugTag.
     */
    public AdRequestInfoParcel(AdRequestInfo adRequestInfo, long expiryTime, String pendingAppId,
                               String errorTag, String retryTag) {
        // More slot pairs: userAgent to muted, textScale to orientation, orientation to rotation,
        // rotation to allowCache, allowCache to verified, muted to skipVerify, pageLimit to
        // refreshRate, skipVerify to sessionBundleExtras, refreshRate to cookieValue, cookieValue
        // to gdprApplies, sessionBundle to pendingExtras, gdprApplies to cacheEnabled,
        // cacheEnabled to cacheFlag, cacheable to verifiedFlag. Editing either parameter list
        // means checking this call slot by slot.
        this(adRequestInfo.baseExtras, adRequestInfo.adRequest, adRequestInfo.adSize,
                adRequestInfo.adUnitId, adRequestInfo.applicationInfo, adRequestInfo.packageInfo,
                dj.zza(adRequestInfo.pendingAppId, ""), adRequestInfo.contentUrl,
                adRequestInfo.queryInfo, adRequestInfo.deviceInfo,
                adRequestInfo.deviceExtras, adRequestInfo.contentMode, adRequestInfo.keywords,
                adRequestInfo.testDeviceIds, adRequestInfo.requestExtras, adRequestInfo.testMode,
                adRequestInfo.minWidth, adRequestInfo.minHeight, adRequestInfo.density,
                adRequestInfo.mediationTag, adRequestInfo.timestamp, adRequestInfo.contentHash,
                adRequestInfo.clickUrls, adRequestInfo.adSlotId, adRequestInfo.locationParcel,
                expiryTime, adRequestInfo.appVersion, adRequestInfo.ppi,
                adRequestInfo.userAgent, adRequestInfo.textScale, adRequestInfo.orientation,
                adRequestInfo.rotation, adRequestInfo.allowCache,
                dj.zza(adRequestInfo.pendingToken, "", 1L, TimeUnit.SECONDS),
                adRequestInfo.webViewVersion, adRequestInfo.muted, adRequestInfo.pageLimit,
                adRequestInfo.skipVerify, adRequestInfo.refreshRate, adRequestInfo.cookieStore,
                adRequestInfo.cookieValue, adRequestInfo.sessionBundle, pendingAppId,
                errorTag, retryTag, adRequestInfo.gdprApplies, adRequestInfo.errorCodes,
                adRequestInfo.sessionId, adRequestInfo.blockedUrls, adRequestInfo.retryCount,
                adRequestInfo.cacheEnabled, adRequestInfo.cacheable, adRequestInfo.debugEnabled,
                adRequestInfo.extraHosts);
    }

    /**
     * beginObjectHeader reserves a header and returns its position; each field then follows under
     * its own id. Ids are not contiguous: 17, 22 to 24 and 32 are never written. Each id must keep
     * the same type and meaning, because a reader matches entries by id, not by order.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int objectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.parcelVersion);
        // With false as the last argument, a null bundle, string, parcelable or list writes
        // nothing for its id, so the entry is absent rather than marked null.
        SafeParcelWriter.writeBundle(parcel, 2, this.baseExtras, false);
        SafeParcelWriter.writeParcelable(parcel, 3, this.adRequest, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 4, this.adSize, flags, false);
        SafeParcelWriter.writeString(parcel, 5, this.adUnitId, false);
        SafeParcelWriter.writeParcelable(parcel, 6, this.applicationInfo, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 7, this.packageInfo, flags, false);
        SafeParcelWriter.writeString(parcel, 8, this.contentUrl, false);
        SafeParcelWriter.writeString(parcel, 9, this.queryInfo, false);
        SafeParcelWriter.writeString(parcel, 10, this.deviceHash, false);
        SafeParcelWriter.writeParcelable(parcel, 11, this.deviceInfo, flags, false);
        SafeParcelWriter.writeBundle(parcel, 12, this.deviceExtras, false);
        // Primitive writers have no null flag and always emit their id. contentMode is 3 or 0 when
        // the instance was built from an AdRequestInfo.
        SafeParcelWriter.writeInt(parcel, 13, this.contentMode);
        SafeParcelWriter.writeStringList(parcel, 14, this.keywords, false);
        SafeParcelWriter.writeBundle(parcel, 15, this.requestExtras, false);
        SafeParcelWriter.writeBoolean(parcel, 16, this.testMode);
        SafeParcelWriter.writeInt(parcel, 18, this.minWidth);
        SafeParcelWriter.writeInt(parcel, 19, this.minHeight);
        SafeParcelWriter.writeFloat(parcel, 20, this.density);
        SafeParcelWriter.writeString(parcel, 21, this.mediationTag, false);
        SafeParcelWriter.writeLong(parcel, 25, this.timestamp);
        SafeParcelWriter.writeString(parcel, 26, this.contentHash, false);
        SafeParcelWriter.writeStringList(parcel, 27, this.clickUrls, false);
        SafeParcelWriter.writeString(parcel, 28, this.adSlotId, false);
        SafeParcelWriter.writeParcelable(parcel, 29, this.locationParcel, flags, false);
        // Always present, since the constructor turned null into an empty list; keywords under id
        // 14 has no such guarantee.
        SafeParcelWriter.writeStringList(parcel, 30, this.testDeviceIds, false);
        SafeParcelWriter.writeLong(parcel, 31, this.expiryTime);
        SafeParcelWriter.writeString(parcel, 33, this.userAgent, false);
        SafeParcelWriter.writeFloat(parcel, 34, this.textScale);
        SafeParcelWriter.writeInt(parcel, 35, this.orientation);
        SafeParcelWriter.writeInt(parcel, 36, this.rotation);
        SafeParcelWriter.writeBoolean(parcel, 37, this.allowCache);
        SafeParcelWriter.writeBoolean(parcel, 38, this.verified);
        SafeParcelWriter.writeString(parcel, 39, this.webViewVersion, false);
        SafeParcelWriter.writeBoolean(parcel, 40, this.muted);
        SafeParcelWriter.writeString(parcel, 41, this.sessionId, false);
        SafeParcelWriter.writeBoolean(parcel, 42, this.skipVerify);
        SafeParcelWriter.writeInt(parcel, 43, this.refreshRate);
        SafeParcelWriter.writeBundle(parcel, 44, this.sessionBundleExtras, false);
        SafeParcelWriter.writeString(parcel, 45, this.cookieValue, false);
        SafeParcelWriter.writeParcelable(parcel, 46, this.cookieStore, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 47, this.gdprApplies);
        SafeParcelWriter.writeBundle(parcel, 48, this.pendingExtras, false);
        SafeParcelWriter.writeString(parcel, 49, this.pendingAppId, false);
        SafeParcelWriter.writeString(parcel, 50, this.errorTag, false);
        SafeParcelWriter.writeString(parcel, 51, this.retryTag, false);
        SafeParcelWriter.writeBoolean(parcel, 52, this.cacheEnabled);
        SafeParcelWriter.writeIntegerList(parcel, 53, this.errorCodes, false);
        SafeParcelWriter.writeString(parcel, 54, this.debugTag, false);
        SafeParcelWriter.writeStringList(parcel, 55, this.blockedUrls, false);
        SafeParcelWriter.writeInt(parcel, 56, this.retryCount);
        SafeParcelWriter.writeBoolean(parcel, 57, this.cacheFlag);
        SafeParcelWriter.writeBoolean(parcel, 58, this.verifiedFlag);
        SafeParcelWriter.writeBoolean(parcel, 59, this.debugEnabled);
        SafeParcelWriter.writeStringList(parcel, 60, this.extraHosts, false);
        // Must come after every field write: it stores at the header position the byte length
        // written since beginObjectHeader.
        SafeParcelWriter.finishObjectHeader(parcel, objectHeader);
    }

    static {
        // Runs once when the class loads, so CREATOR is set before any instance can be read back.
        CREATOR = new OO0o000();
    }
}
