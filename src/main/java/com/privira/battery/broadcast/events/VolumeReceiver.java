package com.privira.battery.broadcast.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.CountDownTimer;

import com.privira.battery.manager.AppContextManager;
import com.privira.battery.setting.state.VolumeSetting;

import java.util.concurrent.atomic.AtomicBoolean;

public class VolumeReceiver extends BroadcastReceiver {

    private static final VolumeReceiver sharedInstance = new VolumeReceiver();


    public static int getMaxVolume(Context ctx,int streamType) {
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // -1 is returned when no AudioManager is available; getVolume does the same.
        int result = -1;
        if (audio != null) {
            result = audio.getStreamMaxVolume(streamType);  // get the max volume
        }
        return result;
    }

    public static int getVolume(Context ctx,int streamType) {
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        int result = -1;
        if (audio != null) {
            result = audio.getStreamVolume(streamType);  // get the current volume
        }
        return result;
    }


    public static void register(Context ctx) {
        IntentFilter intentFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        ctx.registerReceiver(sharedInstance, intentFilter);
    }

    private int streamType;

    // Restarted on every broadcast so a burst of volume changes is reported once
    private CountDownTimer volumeTimer = new CountDownTimer(200,500) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            Context ctx = AppContextManager.get().getContext();
            int volumeStreamType = streamType;
            int max = getMaxVolume(ctx,volumeStreamType);
            int cur = getVolume(ctx,volumeStreamType);
            AppContextManager.get().settingChange(new VolumeSetting(AppContextManager.SettingFlag.VOLUME, cur, max, VolumeSetting.VolumeType.getVolumeType(volumeStreamType)));
            updating.set(false);
        }
    };

    private AtomicBoolean updating = new AtomicBoolean(false);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
            // A missing stream-type extra is stored as -1 and passed to the AudioManager lookups
            // unchanged.
            streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);

            // Cancelling before starting resets the countdown: for example, broadcasts at 0, 150
            // and 300 ms give one report at about 500 ms.
            volumeTimer.cancel();
            volumeTimer.start();
        }
    }

}
