/*
 * Setting that captures a volume level, its maximum and the audio stream it belongs to. The nested
 * enum wraps five AudioManager stream constants, so a raw stream code can be turned into a typed
 * value before it is passed to the constructor.
 */
package com.privira.battery.setting.state;

import android.media.AudioManager;

import com.privira.battery.manager.AppContextManager;

public class VolumeSetting extends Setting {
    public enum VolumeType {
        STREAM_MUSIC(AudioManager.STREAM_MUSIC),
        STREAM_ALARM(AudioManager.STREAM_ALARM),
        STREAM_RING(AudioManager.STREAM_RING),
        STREAM_VOICE_CALL(AudioManager.STREAM_VOICE_CALL),
        STREAM_SYSTEM(AudioManager.STREAM_SYSTEM);

        private int code;
        private VolumeType(int code) {
            this.code = code;
        }
        /**
         * Scans the five constants in declaration order, comparing each stored code, and returns
         * the first match.
         */
        public static VolumeType getVolumeType(int type){
            for(VolumeType volumeType: VolumeType.values()){
                if(volumeType.code == type){
                    return volumeType;
                }
            }
            // Unmatched codes fall back to music, so this never returns null; for example, a
            // stream code outside the five yields STREAM_MUSIC.
            return VolumeType.STREAM_MUSIC;
        }
    }

    private int volume;
    private int maxVolume;
    private VolumeType volumeType;

    public VolumeSetting(AppContextManager.SettingFlag type,  int volume, int maxVolume, VolumeType volumeType) {
        super(type);
        this.volume = volume;
        this.maxVolume = maxVolume;
        this.volumeType = volumeType;
    }

    public int getMaxVolume() {
        return maxVolume;
    }
    public int getVolume() {
        return volume;
    }
    public VolumeType getVolumeType() {
        return volumeType;
    }
}
