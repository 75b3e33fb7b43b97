package android.support.af.ia.core;

import android.content.Context;

import android.support.af.ia.e.PrefsHelper;
import android.support.af.ia.model.CacheEntry;

import java.util.HashMap;

public class SdkCache {

    private static HashMap<String, CacheEntry> cache;
    private static PrefsHelper prefsManager;

    /**
     * Each call replaces the cache with an empty map. Prefs are reached through the application
     * context.
     */
    protected static void init(Context ctx) {
        cache = new HashMap<>();
        prefsManager = PrefsHelper.getManager(ctx.getApplicationContext());
    }

}
