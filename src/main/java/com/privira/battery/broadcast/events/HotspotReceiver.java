package com.privira.battery.broadcast.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.privira.battery.manager.AppContextManager;
import com.privira.battery.setting.state.WifiHotspotSetting;

public class HotspotReceiver extends BroadcastReceiver {

    private static final HotspotReceiver sharedInstance = new HotspotReceiver();

    private static String action = "android.net.wifi.WIFI_AP_STATE_CHANGED";

    // The first broadcast after registering only reports the current state
    private boolean ignoreFirst = true;

    public static final void register(Context ctx) {
        IntentFilter intentFilter = new IntentFilter(action);
        ctx.registerReceiver(sharedInstance, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (action.equals(intent.getAction())) {
            if(ignoreFirst)
            {
                // The flag is cleared before returning, so from the second broadcast on, every
                // matching intent reaches the state check.
                ignoreFirst = false;
                return;
            }
            // 11 = access point disabled, 13 = access point enabled
            int state = intent.getIntExtra("wifi_state", 0);
            // A missing state extra reads as 0, which, like any state other than 11 or 13,
            // produces no setting.
            if (state == 11) {
                AppContextManager.get().settingChange(new WifiHotspotSetting(AppContextManager.SettingFlag.HOTSPOT, (false)));
            } else if (state == 13) {
                AppContextManager.get().settingChange(new WifiHotspotSetting(AppContextManager.SettingFlag.HOTSPOT, (true)));
            }
        }

    }
}
