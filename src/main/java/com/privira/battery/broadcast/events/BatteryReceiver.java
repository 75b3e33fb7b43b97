package com.privira.battery.broadcast.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.privira.battery.manager.AppContextManager;
import com.privira.battery.setting.state.ModeSetting;

public class BatteryReceiver extends BroadcastReceiver {
    private static final BatteryReceiver sharedInstance = new BatteryReceiver();

    public static void register(Context ctx) {
        ctx.registerReceiver(sharedInstance, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    // The first broadcast after registering only reports the current state
    private boolean ignoreFirst = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            if(ignoreFirst)
            {
                ignoreFirst = false;
                return;
            }
            // Missing extras default to status 1, level 0 and scale 100. Level and scale are
            // passed on unscaled: for example, level 45 with scale 100 is sent as those two
            // numbers, not converted to a percentage here.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 1);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            AppContextManager.get().settingChange(new ModeSetting(AppContextManager.SettingFlag.BATTERY, (status), level, scale));
        }
    }
}
