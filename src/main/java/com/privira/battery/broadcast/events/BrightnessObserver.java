package com.privira.battery.broadcast.events;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.privira.battery.manager.AppContextManager;
import com.privira.battery.setting.state.BrightnessSetting;

public class BrightnessObserver extends ContentObserver {

    private static final BrightnessObserver sharedInstance = new BrightnessObserver(AppContextManager.get().getMainHandler());

    public static int getCurrentBrightness(Context ctx){
        // Returns 10 when the brightness setting is absent.
        return Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
    }

    public static void register(Context ctx) {
        ctx.getContentResolver()
                .registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, sharedInstance);
    }

    public BrightnessObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        AppContextManager.get().settingChange(new BrightnessSetting(AppContextManager.SettingFlag.BRIGHTNESS,getCurrentBrightness(AppContextManager.get().getContext())));
    }
}
