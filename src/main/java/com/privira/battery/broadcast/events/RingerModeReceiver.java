package com.privira.battery.broadcast.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.privira.battery.manager.AppContextManager;
import com.privira.battery.setting.state.TimeoutSetting;

public class RingerModeReceiver extends BroadcastReceiver {

    public static int getRingerMode(Context ctx) {
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // If no audio service is available, the mode defaults to RINGER_MODE_NORMAL rather than
        // failing.
        if (audioManager != null) {
            return audioManager.getRingerMode();
        }
        return AudioManager.RINGER_MODE_NORMAL;
    }

    private static final RingerModeReceiver sharedInstance = new RingerModeReceiver();

    public static void register(Context ctx) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        ctx.registerReceiver(sharedInstance, intentFilter);
    }

    // The first broadcast after registering only reports the current state
    private boolean ignoreFirst = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
            if(ignoreFirst)
            {
                ignoreFirst = false;
                return;
            }
            // The mode is read again from the application context's AudioManager instead of from
            // the intent's extras, so the value sent is whatever the audio service reports when
            // this line runs.
            AppContextManager.get().settingChange(new TimeoutSetting(AppContextManager.SettingFlag.RINGER_MODE, getRingerMode(AppContextManager.get().getContext())));
        }
    }
}
