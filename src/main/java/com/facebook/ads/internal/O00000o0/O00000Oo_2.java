/*
 * Drives one ad request from start to teardown, and is finished by subclasses through startAdapter
 * and onAdapterLoaded. loadAd builds a request from the placement, saves the resulting environment
 * and hands it to the shared or per-instance loader, which reports back through the two a(...)
 * callbacks. A usable response is stored in placementDefinition, and scheduleAdapterLoad resolves
 * an adapter on the main looper and passes it to onAdapterLoaded. startAd, stopAd and destroy then
 * act on the adapter field and the started flag. The listener is used without null checks, so
 * setListener must come before loadAd.
 */
package com.facebook.ads.internal.O00000o0;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.security.NetworkSecurityPolicy;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.ads.internal.O00000Oo.O00000o0_2;
import com.facebook.ads.internal.O0000o0.O00000o0;
import com.facebook.ads.internal.O0000oO0.O0000OOo;
import com.facebook.ads.internal.O0000oO0.O0000Oo;
import com.facebook.ads.internal.O0000oO0.O0000o00;
import com.facebook.ads.internal.O0000oO0.O000O0OO;
import com.facebook.ads.internal.O0000oOO.O000OO;
import com.facebook.ads.internal.O0000oOo.O000OOo;
import com.facebook.ads.internal.O0000oOo.O000Oo0;
import com.facebook.ads.internal.O0000oo.O0000O0o;
import com.facebook.ads.internal.O0000ooo.O00000Oo.O000OO0o;

import java.util.HashMap;
import java.util.Map;

public abstract class O00000Oo_2 implements O0000O0o.O00000Oo_2 {
   private static final String logTag;
   public final O000OOo tokenSender;
   private final O0000O0o loader;
   private final com.facebook.ads.internal.O00000Oo.O0000OOo adapterFactory;
   public final O000000o_2 placement;
   protected final Context context;
   private O00000o0 placementDefinition;
   private com.facebook.ads.internal.O0000oo.O00000o environment;
   protected O00000o0_2 listener;
   public com.facebook.ads.internal.O00000Oo.O000000o_2 adapter;
   com.facebook.ads.internal.O00000Oo.O000000o_2 pendingAdapter;
   /**
    * Volatile because startAd and stopAd read it without a lock; it blocks a second start and
    * makes stopAd(false) do nothing on an ad that was never started.
    */
   volatile boolean started;
   View adView;
   /**
    * Every listener notification and every adapter resolution is posted here, so they run on the
    * main thread in posting order.
    */
   private static final Handler mainHandler;
   @SuppressLint("StaticFieldLeak")
   private static O0000O0o sharedLoader;
   private static com.facebook.ads.internal.O00000Oo.O0000OOo sharedAdapterFactory;

   static {
      O000OO0o.a();
      logTag = O00000Oo_2.class.getSimpleName();
      mainHandler = new Handler(Looper.getMainLooper());
   }

   public O00000Oo_2(Context context, O000000o_2 placement) {
      // The application context is kept, so the long-lived loader and static state never hold an
      // Activity.
      this.context = context.getApplicationContext();
      this.placement = placement;
      this.loader = sharedLoader != null?sharedLoader:new O0000O0o(this.context);
      // Registers this object so the loader reports through a(O0000Oo) and a(result) below.
      this.loader.a(this);
      this.adapterFactory = sharedAdapterFactory != null?sharedAdapterFactory:new com.facebook.ads.internal.O00000Oo.O0000OOo();

      // Below API 21, CookieSyncManager must exist before cookies sync; any failure is only logged
      // and construction continues.
      try {
         CookieManager.getInstance();
         if(Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this.context);
         }
      } catch (Exception e) {
         Log.w(logTag, "Failed to initialize CookieManager.", e);
      }

      com.facebook.ads.internal.O0000o0O.O00000o.b(this.context);
      this.tokenSender = O000Oo0.a(this.context);
   }

   O0000Oo getClearTextError() {
      // Gives an error only when the placement's O00000o set is non-null, lacks NONE and cleartext
      // is blocked; a set holding NONE, or a null set, always yields null.
      return this.placement.O00000o != null && !this.placement.O00000o.contains(com.facebook.ads.O0000Oo.NONE) && !this.isCleartextAllowed()?new O0000Oo(O0000OOo.CLEAR_TEXT_SUPPORT_NOT_ALLOWED, ""):null;
   }

   void destroyAdapter(com.facebook.ads.internal.O00000Oo.O000000o_2 adapter) {
      if(adapter != null) {
         adapter.onDestroy();
      }

   }

   /**
    * The host-specific policy check needs API 24, so older devices always report cleartext as
    * allowed.
    */
   boolean isCleartextAllowed() {
      byte allowed;
      // Cleartext counts as blocked only when neither general nor localhost traffic is permitted
      if(Build.VERSION.SDK_INT >= 24 && !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted() && !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted("127.0.0.1")) {
         allowed = 0;
      } else {
         allowed = 1;
      }

      // Each blocked check is also reported under "cache", so every call to getClearTextError on
      // such a device reports once.
      if(allowed == 0) {
         com.facebook.ads.internal.O0000ooo.O0000OOo.O000000o_2.b(this.context, "cache", com.facebook.ads.internal.O0000ooo.O0000OOo.O00000Oo_2.O00O0Oo, new Exception("Cleartext http is not allowed."));
      }

      return allowed != 0;
   }

   Handler getMainHandler() {
      return mainHandler;
   }

   /**
    * The lock only covers posting; the Runnable runs later on the main thread, outside it.
    */
   synchronized void scheduleAdapterLoad() {
      mainHandler.post(new Runnable() {
         public void run() {
            try {
               // Cleared first, so a failed attempt never leaves an older adapter marked pending.
               O00000Oo_2.this.pendingAdapter = null;
               O00000o0 response = O00000Oo_2.this.placementDefinition;
               com.facebook.ads.internal.O0000o0.O000000o_2 data = response.e();
               Object error;
               if(data == null) {
                  error = O0000Oo.a(O0000OOo.NO_FILL, "");
                  O00000Oo_2.this.listener.a((O0000Oo)error);
                  return;
               }

               String adapterName = data.a();
               // The adapter is chosen from the definition's value; adapterName is only used in
               // the log line.
               com.facebook.ads.internal.O00000Oo.O000000o_2 adapter = O00000Oo_2.this.adapterFactory.a(response.a().b());
               if(adapter == null) {
                  Log.e(O00000Oo_2.logTag, "Adapter does not exist: " + adapterName);
                  // Posts the same resolution again, which calls response.e() afresh instead of
                  // sending an error.
                  O00000Oo_2.this.scheduleAdapterLoad();
                  return;
               }

               // A type mismatch gives INTERNAL_ERROR, and the adapter is not kept as pending.
               if(O00000Oo_2.this.placement.O000000o() != adapter.getPlacementType()) {
                  error = O0000Oo.a(O0000OOo.INTERNAL_ERROR, "");
                  O00000Oo_2.this.listener.a((O0000Oo)error);
                  return;
               }

               O00000Oo_2.this.pendingAdapter = adapter;
               com.facebook.ads.internal.O0000o0.O00000o definition = response.a();
               Map<String, Object> params = new HashMap<>();
               params.put("data", data.c());
               params.put("definition", definition);
               params.put("placementId", O00000Oo_2.this.placement.O000000o);
               params.put("requestTime", definition.a());
               params.put("data_model_type", data.b());
               // environment is set only by requestAd; without it the resolution ends with
               // UNKNOWN_ERROR instead of calling the subclass.
               if(O00000Oo_2.this.environment != null) {
                  O00000Oo_2.this.onAdapterLoaded(adapter, response, data, params);
                  return;
               }

               error = O0000Oo.a(O0000OOo.UNKNOWN_ERROR, "environment is empty");
               O00000Oo_2.this.listener.a((O0000Oo)error);
            } catch (Exception e) {
               // Exceptions are reported here, and the listener receives an INTERNAL_ERROR.
               com.facebook.ads.internal.O0000ooo.O0000OOo.O000000o_2.b(O00000Oo_2.this.context, "api", com.facebook.ads.internal.O0000ooo.O0000OOo.O00000Oo_2.O0000o, e);
               O00000Oo_2.this.listener.a(O0000Oo.a(O0000OOo.INTERNAL_ERROR, ""));
            }

         }
      });
   }

   protected abstract void startAdapter();

   protected abstract void onAdapterLoaded(com.facebook.ads.internal.O00000Oo.O000000o_2 adapter, O00000o0 response, com.facebook.ads.internal.O0000o0.O000000o_2 data, Map<String, Object> params);

   public void setListener(O00000o0_2 listener) {
      this.listener = listener;
   }

   @Override
   public synchronized void a(final O0000Oo error) {
      this.getMainHandler().post(new Runnable() {
         public void run() {
            O00000Oo_2.this.listener.a(error);
         }
      });
   }

   @Override
   public synchronized void a(final com.facebook.ads.internal.O0000oo.O0000Oo result) {
      // The cleartext check runs only when O000OO.U(context) is true; if it finds an error, the
      // response is dropped and the error goes through a(error).
      if(O000OO.U(this.context)) {
         O0000Oo error = this.getClearTextError();
         if(error != null) {
            Log.e("FBAudienceNetwork", error.b());
            this.a(error);
            return;
         }
      }

      this.getMainHandler().post(new Runnable() {
         public void run() {
            O00000o0 response = result.a();
            // The response is stored only when it and its definition are both non-null, because
            // scheduleAdapterLoad reads both.
            if(response != null && response.a() != null) {
               O00000Oo_2.this.placementDefinition = response;
               O00000Oo_2.this.scheduleAdapterLoad();
            } else {
               // This runs on the main looper, so the failure is passed to the listener instead.
               O00000Oo_2.this.listener.a(O0000Oo.a(O0000OOo.INTERNAL_ERROR, "invalid placement in response"));
            }
         }
      });
   }

   /**
    * If building the request throws, the error reaches the listener through a(error); environment
    * stays unchanged and the loader is not called.
    */
   protected void requestAd(String adRequestData) {
      O000O0OO adRequest;
      try {
         adRequest = new O000O0OO(this.context, adRequestData, this.placement.O000000o, this.placement.O00000Oo);
      } catch (O0000o00 e) {
         this.a(O0000Oo.a(e));
         return;
      }

      // Saved before the loader runs, so the later resolution can find it.
      this.environment = this.placement.O000000o(this.context, adRequest);
      this.loader.a(this.environment);
   }

   public void stopAd(boolean isServerCall) {
      // A server call forces teardown even for an ad that was never started. Only the current
      // adapter is destroyed, not pendingAdapter.
      if(isServerCall || this.started) {
         this.destroyAdapter(this.adapter);
         this.loader.a();
         this.adView = null;
         this.started = false;
      }

   }

   public com.facebook.ads.internal.O0000o0.O00000o getDefinition() {
      return this.placementDefinition == null?null:this.placementDefinition.a();
   }

   public void loadAd(String adRequestData) {
      this.requestAd(adRequestData);
   }

   public void startAd() {
      // Nothing in this class assigns adapter, so until it is set elsewhere this branch reports
      // INTERNAL_ERROR.
      if(this.adapter == null) {
         com.facebook.ads.internal.O0000ooo.O0000OOo.O000000o_2.b(this.context, "api", com.facebook.ads.internal.O0000ooo.O0000OOo.O00000Oo_2.O00000oO, new O0000o00(O0000OOo.NO_ADAPTER_ON_START, "Adapter is null on startAd"));
         this.listener.a(O0000Oo.a(O0000OOo.INTERNAL_ERROR, O0000OOo.INTERNAL_ERROR.getDefaultErrorMessage()));
      } else if(this.started) {
         com.facebook.ads.internal.O0000ooo.O0000OOo.O000000o_2.b(this.context, "api", com.facebook.ads.internal.O0000ooo.O0000OOo.O00000Oo_2.O00000o0, new O0000o00(O0000OOo.AD_ALREADY_STARTED, "ad already started"));
         this.listener.a(O0000Oo.a(O0000OOo.AD_ALREADY_STARTED, O0000OOo.AD_ALREADY_STARTED.getDefaultErrorMessage()));
      } else {
         // The client token is sent only when it is non-empty, each time an ad starts.
         if(!TextUtils.isEmpty(this.adapter.getClientToken())) {
            this.tokenSender.b(this.adapter.getClientToken());
         }

         // The flag is set before the subclass runs, so a startAd call re-entering from
         // startAdapter gets AD_ALREADY_STARTED.
         this.started = true;
         this.startAdapter();
      }
   }

   public void destroy() {
      // Passing false makes destroy a no-op unless the ad was started.
      this.stopAd(false);
   }

   public long getRequestTime() {
      // Returns -1 until a usable response has been stored.
      return this.placementDefinition != null?this.placementDefinition.h():-1L;
   }
}
