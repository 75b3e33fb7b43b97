/*
 * Process-wide singleton whose init hands the application context and the application to
 * PriorityListManager. getInstance creates it lazily under the class lock, so concurrent first
 * calls still share one instance.
 */
package com.privira.battery.util.ads;

import com.privira.battery.KgApplication;
import com.privira.battery.util.PriorityListManager;

/**
 * Ad start of the ":base" process. SdkCore has already started the AdMob SDK in every process, so
 * what is left here is the priority list manager that the ad loaders read.
 */
public class AdController {

    private static AdController instance;

    public static synchronized AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    public void init(KgApplication application) {
        PriorityListManager.initInstance(application.getApplicationContext(), application);
    }
}
