/*
 * Singleton that receives setting changes from the event receivers and forwards each one, tagged
 * with its type, to a single listener. init must run first: it stores the application context and
 * the listener, and it registers only the receivers whose bits are set in the mask. The getters
 * hand out the shared main-thread Handler and the stored context to other code.
 */
package com.privira.battery.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privira.battery.broadcast.events.BatteryReceiver;
import com.privira.battery.broadcast.events.BluetoothReceiver;
import com.privira.battery.broadcast.events.BrightnessObserver;
import com.privira.battery.broadcast.events.HeadsetReceiver;
import com.privira.battery.broadcast.events.HotspotReceiver;
import com.privira.battery.broadcast.events.RingerModeReceiver;
import com.privira.battery.broadcast.events.VolumeReceiver;
import com.privira.battery.broadcast.events.WallpaperReceiver;
import com.privira.battery.setting.state.Setting;

/**
 * Process-wide hub: the watchers in broadcast.events report each system setting change here, and
 * it is passed on to the one listener given to init.
 */
public class AppContextManager {

    /**
     * One bit of the init mask per constant, in declaration order (BATTERY = 1 ... WALLPAPER = 128).
     */
    public enum SettingFlag {
        BATTERY, BLUETOOTH, BRIGHTNESS, HEADPHONE, HOTSPOT, RINGER_MODE, VOLUME, WALLPAPER
    }

    public interface SettingChangeListener {
        void onSettingChange(SettingFlag settingFlag, Setting data);
    }

    private static final AppContextManager instance = new AppContextManager();

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private SettingChangeListener listener;
    public boolean ready;

    public static AppContextManager get() {
        return instance;
    }

    public void init(Context ctx, int mask, SettingChangeListener listener) {
        // The application context outlives any activity, so holding it in this static singleton
        // does not keep a screen alive.
        context = ctx.getApplicationContext();
        // A later init replaces the listener, and only the newest one receives changes.
        this.listener = listener;
        for (SettingFlag flag : SettingFlag.values()) {
            // Example: mask 5 is binary 101, so BATTERY (bit 0) and BRIGHTNESS (bit 2) register
            // and the rest are skipped.
            if ((mask & (1 << flag.ordinal())) == 0) continue;
            switch (flag) {
                case BATTERY: BatteryReceiver.register(context); break;
                case BLUETOOTH: BluetoothReceiver.register(context); break;
                case BRIGHTNESS: BrightnessObserver.register(context); break;
                case HEADPHONE: HeadsetReceiver.register(context); break;
                case HOTSPOT: HotspotReceiver.register(context); break;
                case RINGER_MODE: RingerModeReceiver.register(context); break;
                case VOLUME: VolumeReceiver.register(context); break;
                case WALLPAPER: WallpaperReceiver.register(context); break;
            }
        }
    }

    public void settingChange(Setting setting) {
        // A change that arrives before init, with no listener set, is dropped.
        if (listener != null) {
            listener.onSettingChange(setting.getType(), setting);
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Context getContext() {
        // Null until init has run.
        return context;
    }
}
