/*
 * Builds ad loaders from a fixed set of listeners and options and starts ad requests with them.
 * The constructor stores the configuration, derives the list of format type ids and initializes
 * flags through aiv. The public entry points zza and zzd do nothing but validate and post
 * runnables through runOnMainThread. loadAd and loadAdBatch each create a new loader, wire the
 * stored listeners and options into it, record it in currentLoader and hand it the request parcel.
 * The query methods read currentLoader under lock, and both load paths report a failure through
 * adListener instead of loading when flag aiv.O00o00OO is off and a unified native listener is
 * set.
 */
package com.google.android.gms.ads.internal;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.O0o00;
import com.google.android.gms.internal.ads.ac;
import com.google.android.gms.internal.ads.aet;
import com.google.android.gms.internal.ads.aex;
import com.google.android.gms.internal.ads.afk;
import com.google.android.gms.internal.ads.afq;
import com.google.android.gms.internal.ads.afu;
import com.google.android.gms.internal.ads.agq;
import com.google.android.gms.internal.ads.ail;
import com.google.android.gms.internal.ads.aiv;
import com.google.android.gms.internal.ads.aky;
import com.google.android.gms.internal.ads.amk;
import com.google.android.gms.internal.ads.amn;
import com.google.android.gms.internal.ads.amr;
import com.google.android.gms.internal.ads.amu;
import com.google.android.gms.internal.ads.amx;
import com.google.android.gms.internal.ads.ana;
import com.google.android.gms.internal.ads.ate;
import com.google.android.gms.internal.ads.db;
import com.google.android.gms.internal.ads.t;
import com.google.android.gms.ads.formats.O0000Oo;
import android.support.v4.O0000OOo.O000O00o;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Allows the user to set a targeting information to the ad request and loads an ad.
 */
@O0o00
@ParametersAreNonnullByDefault
public final class O0000o00 extends afu {
  /**
   * Used to initialize flags in the constructor and passed to every loader that is built.
   */
  private final Context context;
  private final String adUnitId;
  private final ate adRequestInfo;
  private final db adSettings;
  private final afq adListener;
  private final amn contentAdListener;
  private final amk appInstallAdListener;
  private final ana unifiedNativeAdListener;
  private final O000O00o<String, amu> customTemplateListeners;
  private final O000O00o<String, amr> customClickListeners;
  private final aky nativeAdOptions;
  private final List<String> supportedTypes;
  private final agq adRequestOptions;
  private final O0OO0O adViewFactory;
  private final amx publisherAdViewListener;
  private final aex adSizeHelper;
  private final O0000Oo adOptions;
  /**
   * Guards the reads of currentLoader in the query methods; it is package-visible, not private.
   */
  final Object lock = new Object();
  /**
   * Null until the first load, then replaced by each load; the referent may be collected, so
   * readers must handle both a null reference and a cleared one.
   */
  private WeakReference<O00o000> currentLoader;

  O0000o00(
      Context context,
      String adUnitId,
      ate adRequestInfo,
      db adSettings,
      afq adListener,
      amk appInstallAdListener,
      ana unifiedNativeAdListener,
      amn contentAdListener,
      O000O00o<String, amu> customTemplateListeners,
      O000O00o<String, amr> customClickListeners,
      aky nativeAdOptions,
      agq adRequestOptions,
      O0OO0O adViewFactory,
      amx publisherAdViewListener,
      aex adSizeHelper,
      O0000Oo adOptions) {
    this.context = context;
    this.adUnitId = adUnitId;
    this.adRequestInfo = adRequestInfo;
    this.adSettings = adSettings;
    this.adListener = adListener;
    this.contentAdListener = contentAdListener;
    this.appInstallAdListener = appInstallAdListener;
    this.unifiedNativeAdListener = unifiedNativeAdListener;
    this.customTemplateListeners = customTemplateListeners;
    this.customClickListeners = customClickListeners;
    this.nativeAdOptions = nativeAdOptions;
    // Must run after the four listener fields above are assigned: placed earlier, it would see
    // null listeners and customTemplateListeners.size() would throw.
    this.supportedTypes = buildTemplateTypes();
    this.adRequestOptions = adRequestOptions;
    this.adViewFactory = adViewFactory;
    this.publisherAdViewListener = publisherAdViewListener;
    this.adSizeHelper = adSizeHelper;
    this.adOptions = adOptions;

    // Force it to load the flags.
    aiv.initialize(this.context);
  }

  // Call AdListener#onAdFailedToLoad internal.
  private final void notifyLoadFailed(int errorCode) {
    // With a null adListener the failure is dropped; a RemoteException is passed to t.zzc with a
    // message and never reaches the caller.
    if (adListener != null) {
      try {
        adListener.onAdFailedToLoad(0);
      } catch (RemoteException e) {
        t.zzc("Failed calling onAdFailedToLoad.", e);
      }
    }
  }
  /**
   * Loads a single ad. It is the caller's responsibility to call this method from the main thread.
   */
  private final void loadAd(aet adRequestParcel) {
    // Fails the request when the flag is off and a unified native ad listener is set.
    ail<Boolean> flag = aiv.O00o00OO;
    // When the flag is false and a unified listener is present, failure is reported and the method
    // returns before any loader exists, so currentLoader keeps its previous value.
    if (!afk.zzik().zzd(flag).booleanValue() && unifiedNativeAdListener != null) {
      notifyLoadFailed(0);
      return;
    }
    O0O0OO adView =
        new O0O0OO(
            context,
            adViewFactory,
            adSizeHelper,
            adUnitId,
            adRequestInfo,
            adSettings);
    // Replaced before wiring, so if any later step throws, the query methods already see the new,
    // partly configured loader.
    currentLoader = new WeakReference<>(adView);
    // Each checkMainThread precedes an assignment on adView.O00000oO; off the main thread the
    // first check fails and aborts all remaining wiring.
    Preconditions.checkMainThread("setOnPublisherAdViewLoadedListener must be called on the main UI thread.");
    adView.O00000oO.O00oOooO = publisherAdViewListener;
    // A null adOptions skips both calls; a null zzbg() skips only zza, and manual impressions are
    // still applied.
    if (adOptions != null) {
      if (adOptions.zzbg() != null) {
        adView.zza(adOptions.zzbg());
      }
      adView.setManualImpressionsEnabled(adOptions.getManualImpressionsEnabled());
    }
    Preconditions.checkMainThread("setOnAppInstallAdLoadedListener must be called on the main UI thread.");
    adView.O00000oO.O0000oO0 = appInstallAdListener;
    Preconditions.checkMainThread("setOnUnifiedNativeAdLoadedListener must be called on the main UI thread.");
    adView.O00000oO.O0000oOO = unifiedNativeAdListener;
    Preconditions.checkMainThread("setOnContentAdLoadedListener must be called on the main UI thread.");
    adView.O00000oO.O0000oO = contentAdListener;
    Preconditions.checkMainThread("setOnCustomTemplateAdLoadedListeners must be called on the main UI thread.");
    adView.O00000oO.O0000oo0 = customTemplateListeners;
    Preconditions.checkMainThread("setOnCustomClickListener must be called on the main UI thread.");
    adView.O00000oO.O0000oOo = customClickListeners;
    Preconditions.checkMainThread("setNativeAdOptions must be called on the main UI thread.");
    adView.O00000oO.O0000oo = nativeAdOptions;
    // The list is rebuilt rather than taken from supportedTypes, with the same contents because
    // its inputs are final.
    adView.zzd(buildTemplateTypes());
    adView.zza(adListener);
    adView.zza(adRequestOptions);
    // Type 1 means any native listener, 2 means a publisher listener: only publisherAdViewListener
    // gives [2], both give [1, 2], neither gives an empty list.
    List<Integer> impressionTypes = new ArrayList<>();
    if (hasListeners()) {
      impressionTypes.add(1);
    }
    if (publisherAdViewListener != null) {
      impressionTypes.add(2);
    }
    adView.zze(impressionTypes);
    // Under the same two conditions, the caller's parcel is marked with "ina" and "iba"; the keys
    // stay on the parcel if it is reused.
    if (hasListeners()) {
      adRequestParcel.O00000o0_3.putBoolean("ina", true);
    }
    if (publisherAdViewListener != null) {
      adRequestParcel.O00000o0_3.putBoolean("iba", true);
    }
    // The request is handed over last, after every listener and option has been set.
    adView.zzb(adRequestParcel);
  }

  /**
   * Loads the specified number of ads. It is the caller's responsibility to call this method from
   * the main thread.
   *
   * @param adRequestParcel targeting information in the ad request. This information is used to
   *     determine which ad should be returned.
   * @param numAdAttempts the number of ads to load.
   */
  final void loadAdBatch(aet adRequestParcel, int numAdAttempts) {
    // Fails the request when the flag is off and a unified native ad listener is set.
    ail<Boolean> flag = aiv.O00o00OO;
    if (!afk.zzik().zzd(flag).booleanValue() && unifiedNativeAdListener != null) {
      notifyLoadFailed(0);
      return;
    }

    // The batch loader takes aex.zzf(context) instead of adSizeHelper, and it never receives
    // publisherAdViewListener, adOptions, impression types or the "ina"/"iba" marks.
    O00O00Oo loader =
        new O00O00Oo(
            context,
            adViewFactory,
            aex.zzf(context),
            adUnitId,
            adRequestInfo,
            adSettings);
    currentLoader = new WeakReference<>(loader);
    Preconditions.checkMainThread("setOnAppInstallAdLoadedListener must be called on the main UI thread.");
    loader.O00000oO.O0000oO0 = appInstallAdListener;
    Preconditions.checkMainThread("setOnUnifiedNativeAdLoadedListener must be called on the main UI thread.");
    loader.O00000oO.O0000oOO = unifiedNativeAdListener;
    Preconditions.checkMainThread("setOnContentAdLoadedListener must be called on the main UI thread.");
    loader.O00000oO.O0000oO = contentAdListener;
    Preconditions.checkMainThread("setOnCustomTemplateAdLoadedListeners must be called on the main UI thread.");
    loader.O00000oO.O0000oo0 = customTemplateListeners;
    loader.zza(adListener);
    Preconditions.checkMainThread("setOnCustomClickListener must be called on the main UI thread.");
    loader.O00000oO.O0000oOo = customClickListeners;
    loader.zzd(buildTemplateTypes());
    Preconditions.checkMainThread("setNativeAdOptions must be called on the main UI thread.");
    loader.O00000oO.O0000oo = nativeAdOptions;
    loader.zza(adRequestOptions);
    // The count is set before zzb starts the request; zza has already rejected values of 0 or
    // less.
    loader.zzj(numAdAttempts);
    loader.zzb(adRequestParcel);
  }

  /**
   * Posts to ac.O000000o and returns without waiting, so zza and zzd return before any loading
   * starts.
   */
  private static void runOnMainThread(Runnable runnable) {
    ac.O000000o.post(runnable);
  }

  final boolean isPublisherAdViewEnabled() {
    ail<Boolean> flag = aiv.O000ooo0;
    // True only when flag aiv.O000ooo0 is on and a publisher listener is set.
    return afk.zzik().zzd(flag).booleanValue() && publisherAdViewListener != null;
  }

  /**
   * The custom template map counts only when it is non-null and has at least one entry.
   */
  private final boolean hasListeners() {
    return appInstallAdListener != null
        || contentAdListener != null
        || unifiedNativeAdListener != null
        || (customTemplateListeners != null && customTemplateListeners.size() > 0);
  }

  // Ad type ids of the formats that have a listener set.
  private final List<String> buildTemplateTypes() {
    // Ids follow the order of the checks: content "1", app install "2", unified "6", custom "3";
    // for example, content plus unified plus one template gives ["1", "6", "3"].
    List<String> supportedTypes = new ArrayList<>();
    if (contentAdListener != null) {
      supportedTypes.add("1");
    }
    if (appInstallAdListener != null) {
      supportedTypes.add("2");
    }
    if (unifiedNativeAdListener != null) {
      supportedTypes.add("6");
    }
    if (customTemplateListeners.size() > 0) {
      supportedTypes.add("3");
    }
    return supportedTypes;
  }

  @Override
  public final String getMediationAdapterClassName() {
    // Returns null both before the first load and after the loader has been collected.
    synchronized (lock) {
      if (currentLoader == null) {
        return null;
      }
      O00o000 loader = currentLoader.get();
      return loader == null ? null : loader.getMediationAdapterClassName();
    }
  }

  @Override
  public final boolean isLoading() {
    // Returns false in the same two cases.
    synchronized (lock) {
      if (currentLoader == null) {
        return false;
      }
      O00o000 loader = currentLoader.get();
      return loader == null ? false : loader.isLoading();
    }
  }

  @Override
  public final void zza(aet adRequestParcel, int numAdAttempts) {
    // A count of 0 or less throws on the caller's thread, and nothing is posted.
    if (numAdAttempts <= 0) {
      throw new IllegalArgumentException("Number of ads has to be more than 0");
    }
    // The runnable captures this, the parcel and the count; any loading happens only when it runs.
    runOnMainThread(new O0000o(this, adRequestParcel, numAdAttempts));
  }

  @Override
  public final String zzck() {
    synchronized (lock) {
      if (currentLoader == null) {
        return null;
      }
      O00o000 loader = currentLoader.get();
      return loader == null ? null : loader.zzck();
    }
  }

  @Override
  public final void zzd(aet adRequestParcel) {
    // Unlike zza, nothing is checked here before posting.
    runOnMainThread(new O0000o0(this, adRequestParcel));
  }
}
