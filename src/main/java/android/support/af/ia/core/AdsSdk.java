package android.support.af.ia.core;

/**
 * Ads bootstrap handle. SdkCore starts the ads SDK itself, so this holds no state yet.
 */
public class AdsSdk {

    private static AdsSdk instance;

    public static synchronized AdsSdk getInstance() {
        if (instance == null) {
            instance = new AdsSdk();
        }
        return instance;
    }
}
