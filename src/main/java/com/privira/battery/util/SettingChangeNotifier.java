/*
 * Registers one AdapterContextManager listener that turns certain setting changes into a
 * SystemSettingActivity launch, tagged with a setting_type code. Each kind of change is checked
 * against the server-provided list of enabled setting names. Brightness and volume prompts are
 * rate-limited by timestamps kept in the remote-stat preferences. The shared manager.ready flag
 * remembers the last headphone state, and the music-volume check reads it.
 */
package com.privira.battery.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.privira.battery.activity.SystemSettingActivity;
import com.privira.battery.manager.AppContextManager;
import com.privira.battery.setting.state.BrightnessSetting;
import com.privira.battery.setting.state.HotspotSetting;
import com.privira.battery.setting.state.Setting;
import com.privira.battery.setting.state.VolumeSetting;
import com.privira.battery.setting.state.VolumeSetting.VolumeType;
import com.privira.battery.setting.state.WifiHotspotSetting;
import com.privira.battery.util.config.ServerConfigHelper;

import java.util.List;

public class SettingChangeNotifier {

    public static void init(final Context context) {

        final AppContextManager manager = AppContextManager.get();
        manager.init(context
                , 255,
                new AppContextManager.SettingChangeListener() {
                    @Override
                    public void onSettingChange
                            (AppContextManager.SettingFlag settingFlag, Setting data) {

                        // Each branch leaves intent null unless it decides to prompt, and a null
                        // intent at the end means nothing is launched.
                        Intent intent = null;
                        SharedPreferences sharedPreferences = PreferencesProvider.getRemoteStatShared(context);
                        // Holds the setting names enabled by server config; a change whose name is
                        // absent gets no prompt, for example a brightness change when "brightness"
                        // is missing.
                        List<String> mSystemSetting = ServerConfigHelper.getSystemSetting().settingNames;
                        // Missing keys read as 0, so the first brightness or volume change always
                        // passes the 30-minute gap check.
                        long lastBrightnessTime = sharedPreferences.getLong("last_brightness_setting_time", 0);
                        long lastVolumeTime = sharedPreferences.getLong("last_volume_setting_time", 0);

                        if (data != null) {
                            // 1000 * 60 * 30 is 1,800,000 ms, so a brightness prompt appears at
                            // most once every 30 minutes.
                            if (data instanceof BrightnessSetting && mSystemSetting.contains("brightness")
                                    && (System.currentTimeMillis() - lastBrightnessTime) > 1000 * 60 * 30) {
                                BrightnessSetting brightnessSetting = (BrightnessSetting) data;
                                int currentBrightness = brightnessSetting.getCurrentBrightness();
                                // Only a brightness above 200 prompts, and only then is the
                                // timestamp saved, so lower readings don't restart the 30-minute
                                // wait.
                                if (currentBrightness > 200) {
                                    intent = new Intent(context, SystemSettingActivity.class);
                                    intent.putExtra("setting_type", 1);
                                    sharedPreferences.edit().putLong("last_brightness_setting_time", System.currentTimeMillis()).commit();
                                }

                            } else if (data instanceof HotspotSetting && mSystemSetting.contains("headphone")) {
                                HotspotSetting hotspotSetting = (HotspotSetting) data;
                                boolean isAudioConnected = hotspotSetting.isOpenHotspot();
                                // The listener prompts only when the value differs from the last
                                // one seen, using 4 for true and 5 for false, so repeated
                                // identical events do nothing.
                                if (isAudioConnected != manager.ready) {
                                    intent = new Intent(context, SystemSettingActivity.class);
                                    intent.putExtra("setting_type", hotspotSetting.isOpenHotspot() ? 4 : 5);
                                }
                                // The value is stored after the comparison so the next headphone
                                // event compares against this one; the music-volume branch below
                                // also requires it to be true.
                                manager.ready = isAudioConnected;

                            } else if (data instanceof VolumeSetting && mSystemSetting.contains("volume")
                                    && (System.currentTimeMillis() - lastVolumeTime) > 1000 * 60 * 30) {
                                VolumeSetting volumeSetting = (VolumeSetting) data;
                                int maxVolume = volumeSetting.getMaxVolume();
                                int volume = volumeSetting.getVolume();
                                VolumeType volumeType = volumeSetting.getVolumeType();
                                if (volumeType == VolumeType.STREAM_MUSIC) {
                                    // Music volume prompts when it is above 80% of max and ready
                                    // is true; for example, max 15 gives a threshold of 12.0, so
                                    // 13 prompts and 12 doesn't.
                                    if (volume > maxVolume * 0.8 && manager.ready) {
                                        intent = new Intent(context, SystemSettingActivity.class);
                                        intent.putExtra("setting_type", 2);
                                        sharedPreferences.edit().putLong("last_volume_setting_time", System.currentTimeMillis()).commit();
                                    }
                                } else if (volumeType == VolumeType.STREAM_ALARM) {
                                    // Alarm volume prompts when it is below 80% of max; for
                                    // example, max 7 gives 5.6, so 5 prompts. Both volume types
                                    // share one timestamp, so either prompt delays the other for
                                    // 30 minutes.
                                    if (volume < maxVolume * 0.8) {
                                        intent = new Intent(context, SystemSettingActivity.class);
                                        intent.putExtra("setting_type", 3);
                                        sharedPreferences.edit().putLong("last_volume_setting_time", System.currentTimeMillis()).commit();
                                    }
                                }
                            } else if (data instanceof WifiHotspotSetting && mSystemSetting.contains("hotspot")) {
                                WifiHotspotSetting hotspotSetting = (WifiHotspotSetting) data;
                                intent = new Intent(context, SystemSettingActivity.class);
                                // This branch has no rate limit, so every such change prompts
                                // while "hotspot" is enabled, with 6 when on and 7 when off.
                                intent.putExtra("setting_type", hotspotSetting.isOpenHotspot() ? 6 : 7);
                            }
                            if (intent != null) {
                                // NEW_TASK is required when starting an activity from a Context
                                // that may not be an Activity, as the one captured by init may be.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
    }
}
