/*
 * Keeps one lazily created PriorityListManager and forwards priority-list lookups for an ad id to
 * the shared AdPriorityManager. The constructor stores nothing, so initInstance only controls when
 * the single object is created.
 */
package com.privira.battery.util;

import android.content.Context;

import com.privira.battery.KgApplication;

import android.support.af.ia.core.AdPriorityManager;

import java.util.List;

public class PriorityListManager {
    /**
     * 初始化用的
     */
    private static PriorityListManager instance;

    private PriorityListManager(Context context, KgApplication application) {

    }

    public static PriorityListManager initInstance(Context context,
                                                   KgApplication application) {
        // Later calls return the first instance and ignore the context and application they are
        // given.
        if (instance != null)
            return instance;

        instance = new PriorityListManager(context, application);
        return instance;
    }

    /**
     * context is not used here; the list always comes from the shared AdPriorityManager instance with
     * false passed.
     */
    public List<String> getPriorityList(Context context, String keyAdId) {
        AdPriorityManager priorityManager = AdPriorityManager.getInstance();
        return  priorityManager.getPriorityList(keyAdId, false);
    }
}
