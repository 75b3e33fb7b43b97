package com.privira.battery.broadcast.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.privira.battery.manager.AppContextManager;
import com.privira.battery.setting.state.DefaultSetting;

public class WallpaperReceiver extends BroadcastReceiver {

    private static final WallpaperReceiver sharedInstance = new WallpaperReceiver();

    public static void register(Context ctx) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        ctx.registerReceiver(sharedInstance,intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // No first-broadcast skip is applied here, so every matching broadcast is forwarded.
        if(Intent.ACTION_WALLPAPER_CHANGED.equals(intent.getAction()))
        {
            AppContextManager.get().settingChange(new DefaultSetting(AppContextManager.SettingFlag.WALLPAPER));
        }
    }
}
