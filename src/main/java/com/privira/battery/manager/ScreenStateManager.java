package com.privira.battery.manager;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.privira.battery.activity.AutoSavingActivity;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.config.ServerConfigHelper;

import org.json.JSONObject;

/**
 * Tracks screen on/off and the lock screen from the system broadcasts. An unlock after the screen
 * was off starts the auto saver when its switch and BatterySaverConfig allow it.
 */
public class ScreenStateManager {

    private static ScreenStateManager instance;

    private BatteryRemoteService service;
    private boolean screenOn;
    private boolean screenLocked;
    /**
     * 0 until the first screen-off, so no auto save runs before one.
     */
    private long screenOffTime = 0;

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
                screenLocked = true;
                screenOffTime = System.currentTimeMillis();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                screenOn = true;
                screenLocked = false;
                startAutoSaving();
            }
        }
    };

    private ScreenStateManager(BatteryRemoteService service) {
        this.service = service;
        screenOn = ((PowerManager) service.getSystemService(Context.POWER_SERVICE)).isInteractive();
        screenLocked = ((KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        service.registerReceiver(screenReceiver, filter);
    }

    public static ScreenStateManager initInstance(BatteryRemoteService service) {
        if (instance != null) return instance;
        instance = new ScreenStateManager(service);
        return instance;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public boolean isScreenLocked() {
        return screenLocked;
    }

    /**
     * Counts the run in "auto_battery_saver_data" (times today, last_save_time, date), which
     * BatterySaverConfig reads for its daily limit and cooldown, then opens AutoSavingActivity.
     */
    private void startAutoSaving() {
        try {
            if (!PreferencesProvider.getRemoteSettingShared(service).getBoolean("auto_saver", false) || !service.needAutoSaveAvailable()
                    || !ServerConfigHelper.getAutoBatterySaverSetting().isAutoSaveBattery(service, screenOffTime)) {
                return;
            }
            SharedPreferences stat = PreferencesProvider.getRemoteStatShared(service);
            JSONObject data = new JSONObject(stat.getString("auto_battery_saver_data", "{}"));
            String today = BatteryUtils.getTodayDate();
            int times = today.equals(data.optString("date")) ? data.optInt("times") + 1 : 1;
            data.put("times", times).put("last_save_time", System.currentTimeMillis()).put("date", today);
            stat.edit().putString("auto_battery_saver_data", data.toString()).commit();
            service.startActivity(new Intent(service, AutoSavingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the singleton first; unregistering a receiver that is not registered throws, which is
     * ignored.
     */
    public void unregister() {
        instance = null;
        try {
            service.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
    }
}
