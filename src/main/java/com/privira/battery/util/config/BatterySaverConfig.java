/*
 * Holds battery-saver settings as public fields and answers three checks from them: whether an
 * automatic save may fire, whether mode 3 is selected, and whether an interstitial ad may load.
 * The auto-save check combines a caller's last time with a JSON record in the remote-stat
 * preferences.
 */
package com.privira.battery.util.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PreferencesProvider;

import java.io.Serializable;

import org.json.JSONObject;

public class BatterySaverConfig implements Serializable {
    public boolean enabled = false;
    public int mode = 0;
    public int retryCount = 2;
    public int delay = 4;
    public int dailyLimit = 5; // 每日自动触发的次数
    public int intervalMinutes = 1; // 间隔分钟数
    public int cooldownMinutes = 2 * 60; // 冷却分钟数
    public boolean nativeAdEnabled = false;
    public int adFrequency = 0;
    public boolean interstitialEnabled = false;
    public int minInstallDays = 0;

    /**
     * True only when lastTime is positive, more than the interval has passed, and the stored
     * record allows another trigger.
     */
    public boolean isAutoSaveBattery(Context context, long lastTime) {
        // 首先，检查是否超过最短间隔时间（intervalMinutes）
        long currentTime = System.currentTimeMillis();
        long intervalMillis = intervalMinutes * 60 * 1000; // 将分钟转换为毫秒
        if ((currentTime - lastTime > intervalMillis) && lastTime > 0) {
            try {
                SharedPreferences remoteStatShared = PreferencesProvider.getRemoteStatShared(context);
                String jsonString = remoteStatShared.getString("auto_battery_saver_data", "");

                // 检查是否有存储的数据
                if (!TextUtils.isEmpty(jsonString)) {
                    // Bad JSON or a missing key throws, is caught below, and ends in false.
                    JSONObject jsonObj = new JSONObject(jsonString);
                    int times = jsonObj.getInt("times");
                    long lastSaveTime = jsonObj.getLong("last_save_time");
                    String lastSaveDate = jsonObj.getString("date");

                    // 当天已达每日最大触发次数（dailyLimit）或仍在冷却时间内，则不触发
                    if (BatteryUtils.getTodayDate().equals(lastSaveDate) || System.currentTimeMillis() - lastSaveTime <= cooldownMinutes * 60 * 1000) {
                        // So within the cooldown it always refuses; outside it, it refuses only
                        // when the date is today and times has reached dailyLimit. The default
                        // cooldown is 120 × 60 × 1000 = 7,200,000 ms.
                        if (times >= dailyLimit || System.currentTimeMillis() - lastSaveTime <= cooldownMinutes * 60 * 1000) {
                            return false; // 不触发
                        }
                    }
                    return true;
                } else {
                    // No stored record means no limit applies.
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    public boolean isDefaultOpen() {
        return mode == 3;
    }

    public boolean isLoadInterstitialAd(Context context) {
        // With minInstallDays 0, any non-negative install age passes.
        return interstitialEnabled && BatteryUtils.installDaysBetweenNow(context) >= minInstallDays;
    }
}
