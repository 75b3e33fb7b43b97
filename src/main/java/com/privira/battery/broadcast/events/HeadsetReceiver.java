package com.privira.battery.broadcast.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.privira.battery.manager.AppContextManager;
import com.privira.battery.setting.state.HotspotSetting;

public class HeadsetReceiver extends BroadcastReceiver {
    private static final HeadsetReceiver sharedInstance = new HeadsetReceiver();

    /**
     * The same action string builds the filter in register and is checked again in onReceive.
     */
    private static String action = Intent.ACTION_HEADSET_PLUG;

    public static void register(Context ctx) {
        IntentFilter intentFilter = new IntentFilter(action);
        ctx.registerReceiver(sharedInstance,intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(action.equals(intent.getAction()))
        {
            // 0 = unplugged, 1 = plugged
            int state = intent.getIntExtra("state",-1);
            // A missing state extra gives -1. That value, or any value other than 0 or 1, sends
            // nothing.
            if(state == 0)
            {
                AppContextManager.get().settingChange(new HotspotSetting(AppContextManager.SettingFlag.HEADPHONE,(false)));
            }
            else if(state == 1)
            {
                AppContextManager.get().settingChange(new HotspotSetting(AppContextManager.SettingFlag.HEADPHONE,(true)));
            }
        }
    }
}
