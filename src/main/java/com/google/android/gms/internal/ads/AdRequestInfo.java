/*
 * Holds the inputs of one ad request as public final fields that are set once by a single
 * constructor and never changed afterwards. The constructor copies each argument straight into the
 * field of the same name. The one exception is the keyword branch, which also derives contentMode,
 * the only field that has no parameter of its own. Bundles, lists and the two futures are stored
 * by reference with no copy, so later changes a caller makes to a passed list or bundle show
 * through here. AdRequestInfoParcel reads these fields positionally to build its parcelable form.
 */
package com.google.android.gms.internal.ads;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

@O0o00
public final class AdRequestInfo {

    public final ApplicationInfo applicationInfo;
    public final Bundle baseExtras;
    public final aet adRequest;
    public final aex adSize;
    public final String adUnitId;
    public final PackageInfo packageInfo;
    public final String contentUrl;
    public final ahe cookieStore;
    public final String queryInfo;
    public final db deviceInfo;

    public final Bundle deviceExtras;
    public final boolean testMode;
    public final ArrayList<String> extraHosts;
    /**
     * Null whenever keywords was null or empty, even if a non-null list was passed in.
     */
    public final List<String> testDeviceIds;
    public final Bundle requestExtras;
    public final int minWidth;
    public final int minHeight;
    public final float density;
    public final String mediationTag;
    public final long timestamp;
    public final String contentHash;
    public final String refreshRate;

    public final List<String> clickUrls;
    public final String adSlotId;
    public final aky locationParcel;
    public final String webViewVersion;
    public final boolean allowCache;
    public final boolean cacheEnabled;
    public final int textScale;
    public final int orientation;
    public final boolean rotation;

    public final String sessionId;
    public final Bundle sessionBundle;
    public final boolean cookieValue;
    public final Bundle skipVerify;
    /**
     * Only ever 3 or 0, so readers can use it to tell whether keywords is present.
     */
    public final int contentMode;
    public final List<String> keywords;
    public final float ppi;
    public final String appVersion;
    /**
     * Kept unresolved here. AdRequestInfoParcel passes it to dj.zza with an empty string, 1L and
     * TimeUnit.SECONDS, and the result fills that parcel's webViewVersion slot.
     */
    public final Future<String> pendingToken;
    public final boolean userAgent;

    public final boolean gdprApplies;
    /**
     * Also kept unresolved. AdRequestInfoParcel passes it to dj.zza with an empty string, and the
     * result fills the parcel's contentUrl slot, not its pendingAppId field.
     */
    public final Future<String> pendingAppId;
    public final List<Integer> errorCodes;
    public final List<String> blockedUrls;
    public final int retryCount;
    public final boolean cacheable;
    public final boolean debugEnabled;
    public final boolean muted;
    public final int pageLimit;

    /**
     * Parameter order differs from field order, and every value is positional. Neighbouring ints,
     * booleans or strings can therefore be swapped by a caller without any compile error.
     */
    public AdRequestInfo(Bundle baseExtras, aet adRequest, aex adSize,
                   String adUnitId, ApplicationInfo applicationInfo, PackageInfo packageInfo,
                   String contentUrl, String queryInfo, db deviceInfo, Bundle deviceExtras,
                   List<String> keywords, List<String> testDeviceIds, Bundle requestExtras,
                   boolean testMode, int minWidth, int minHeight, float density,
                   String mediationTag, long timestamp, String contentHash, List<String> clickUrls,
                   String adSlotId, aky locationParcel, String appVersion, float ppi,
                   boolean userAgent, int textScale, int orientation, boolean rotation,
                   boolean allowCache, Future<String> pendingToken, String webViewVersion, boolean muted,
                   int pageLimit, Bundle skipVerify, String refreshRate, ahe cookieStore,
                   boolean cookieValue, Bundle sessionBundle, boolean gdprApplies,
                   Future<String> pendingAppId, List<Integer> errorCodes, String sessionId,
                   List<String> blockedUrls, int retryCount, boolean cacheEnabled, boolean cacheable,
                   boolean debugEnabled, ArrayList<String> extraHosts) {
        this.baseExtras = baseExtras;
        this.adRequest = adRequest;
        this.adSize = adSize;
        this.adUnitId = adUnitId;
        this.applicationInfo = applicationInfo;
        this.packageInfo = packageInfo;
        this.contentUrl = contentUrl;
        this.queryInfo = queryInfo;
        this.deviceInfo = deviceInfo;
        this.deviceExtras = deviceExtras;
        // Without a non-empty keyword list both lists are dropped.
        if (keywords != null && keywords.size() > 0) {
            // Example: keywords ["a"] with testDeviceIds null keeps ["a"], sets contentMode to 3
            // and still stores the null testDeviceIds. So this branch does not guarantee a
            // non-null testDeviceIds.
            this.contentMode = 3;
            this.keywords = keywords;
            this.testDeviceIds = testDeviceIds;
        }
        else {
            // Example: keywords [] with testDeviceIds ["x"] ends with contentMode 0 and both
            // fields null, so readers must null-check rather than expect empty lists.
            this.contentMode = 0;
            this.testDeviceIds = null;
            this.keywords = null;
        }
        this.requestExtras = requestExtras;
        this.testMode = testMode;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.density = density;
        this.mediationTag = mediationTag;
        this.timestamp = timestamp;
        this.contentHash = contentHash;
        this.clickUrls = clickUrls;
        this.adSlotId = adSlotId;
        this.locationParcel = locationParcel;
        this.appVersion = appVersion;
        this.ppi = ppi;
        this.userAgent = userAgent;
        this.textScale = textScale;
        this.orientation = orientation;
        this.rotation = rotation;
        this.allowCache = allowCache;
        this.pendingToken = pendingToken;
        this.webViewVersion = webViewVersion;
        this.muted = muted;
        this.pageLimit = pageLimit;
        this.skipVerify = skipVerify;
        this.refreshRate = refreshRate;
        this.cookieStore = cookieStore;
        this.cookieValue = cookieValue;
        this.sessionBundle = sessionBundle;
        this.gdprApplies = gdprApplies;
        this.pendingAppId = pendingAppId;
        this.errorCodes = errorCodes;
        this.sessionId = sessionId;
        this.blockedUrls = blockedUrls;
        this.retryCount = retryCount;
        this.cacheEnabled = cacheEnabled;
        this.cacheable = cacheable;
        this.debugEnabled = debugEnabled;
        this.extraHosts = extraHosts;
    }
}
