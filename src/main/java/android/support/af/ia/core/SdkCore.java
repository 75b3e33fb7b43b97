package android.support.af.ia.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import android.support.af.ia.util.AppInfoUtil;
import android.support.af.ia.util.ProcessUtil;
import android.support.af.ia.e.PrefsHelper;

import com.mopub.test.manager.TestManager;

/**
 * SDK entry point. init must run before any ChannelManager call, because those read context.
 */
public class SdkCore {
    
    protected static Application application;
    protected static Context context;
    
    private static int status;
    
    protected static ChannelCallback channelCallback;
    
    private static void saveSdkVersion() {
        PrefsHelper.getManager(context).put("key_sdk_version", 11);
    }
    
    /**
     * ChannelManager.init runs before initTestManager, which passes getCh/getSubCh. Those fall
     * back to prefs defaults when no channel is stored yet.
     */
    private static void initThirdParty() {
        
        AdsSdk.getInstance();

        // The ads SDK starts only when the manifest declares an application id. A missing class is
        // ignored.
        try {
            String appId = AppInfoUtil.getAppMetaData(context, "com.google.android.gms.ads.APPLICATION_ID");
            if (!TextUtils.isEmpty(appId)) {
                Class.forName("com.google.android.gms.ads.MobileAds");
                com.google.android.gms.ads.MobileAds.initialize(context, appId);
            }
        } catch (ClassNotFoundException cfe) {
            // ads SDK not present
        }

        ChannelManager.init();
        
        AdPriorityManager.getInstance().getAdPriorityData();

        initTestManager(false);

        ConfigManager.getInstance();
        
        SdkCache.init(context);
    }
    
    /**
     * Main process only, and only when TestManager is present. doNotInit is true from
     * updateOtherSDK, which re-sends channel data without calling init again.
     */
    private static void initTestManager(boolean doNotInit) {
        final boolean inMainProcess = ProcessUtil.isMainProcess(context);
        if (inMainProcess) {
            boolean hasTest = true;
            try {
                Class.forName("com.mopub.test.manager.TestManager");
            } catch (Exception e) {
                //not exist
                hasTest = false;
            }

            if (hasTest) {
                if (!doNotInit) {
                    TestManager.getInstance(context).init();
                }
                try {
                    // Version 11 and above gets both endpoints. Older versions, or a thrown
                    // version check, get only the config endpoint.
                    if (TestManager.getTestVersion() >= 11) {
                        TestManager.getInstance(context).updateData(ChannelManager.getClientID(),
                                ChannelManager.getCh(),
                                ChannelManager.getSubCh(),
                                "https://information.backend.example/biz20180703.aspx",
                                "https://config.backend.example/biz20180703.aspx");
                    } else {
                        TestManager.getInstance(context).updateData(ChannelManager.getClientID(),
                                ChannelManager.getCh(),
                                ChannelManager.getSubCh(),
                                null,
                                "https://config.backend.example");
                    }
                } catch (Exception e) {
                    TestManager.getInstance(context).updateData(ChannelManager.getClientID(),
                            ChannelManager.getCh(),
                            ChannelManager.getSubCh(),
                            null,
                            "https://config.backend.example");
                }
            }
        }
    }
    
    /**
     * Called after a channel change so ad priority, test data and config are refreshed with the
     * new channel.
     */
    protected static void updateOtherSDK() {
        
        AdPriorityManager.getInstance().getAdPriorityData(true);

        initTestManager(true);

        ConfigManager.getInstance().tryRefreshData(true);
    }
    
    public static void init(Application app, ChannelCallback channelCb) {

        application = app;
        context = app.getApplicationContext();
        channelCallback = channelCb;

        PrefsHelper.getManager(context);

        // Any other package name (compared case-insensitively) throws before the SDK version is
        // saved or third parties start.
        if (!context.getPackageName().equalsIgnoreCase("com.privira.battery")) {
            throw new IllegalArgumentException("Package name mismatch, did you use the wrong SDK? [com.privira.battery => " + context.getPackageName() + "]");
        }

        saveSdkVersion();
        initThirdParty();
    }
    
    public interface ChannelCallback {
        void onChannelChanged();
        
        void onServerParamRequested(boolean b);
    }
}
