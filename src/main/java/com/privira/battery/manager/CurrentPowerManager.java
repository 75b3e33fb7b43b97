/*
 * Keeps a running mean of battery power for the current plug state, fed by ACTION_BATTERY_CHANGED.
 * A change of plug state hands the finished mean to the service and starts a new one. The receiver
 * is registered in the constructor, which initInstance runs only once until unregister clears the
 * instance.
 */
package com.privira.battery.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.privira.battery.service.BatteryRemoteService;

/**
 * Samples the battery current and voltage on every ACTION_BATTERY_CHANGED and keeps the average
 * power in mW since the plug state last changed. Each sample is announced with
 * ACTION_BATTERY_POWER_CHANGED, which LocalService answers by reading getAverMilliPower.
 */
public class CurrentPowerManager {

    private static CurrentPowerManager instance;

    private BatteryRemoteService service;
    private BatteryManager batteryManager;
    /**
     * -1 matches no real plug value, so the first broadcast always counts as a change and starts
     * the first period.
     */
    private int lastPlugged = -1;
    private double totalMilliPower = 0;
    private int sampleCount = 0;

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            if (plugged != lastPlugged) {
                // The finished period's average goes to battery_aver_power, in W.
                if (sampleCount > 0) {
                    // Read before the totals are reset, because getCurrentMilliPower works from
                    // them.
                    service.updateAveragePower(getCurrentMilliPower() / 1000);
                }
                lastPlugged = plugged;
                totalMilliPower = 0;
                sampleCount = 0;
            }
            // CURRENT_NOW is in microamperes (its sign differs between devices), EXTRA_VOLTAGE in
            // millivolts: 500000 uA at 3800 mV gives 1900 mW.
            double milliAmp = Math.abs(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)) / 1000.0;
            totalMilliPower += milliAmp * intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000.0;
            sampleCount++;
            // setPackage limits the broadcast to this app's own receivers.
            service.sendBroadcast(new Intent("com.privira.battery.ACTION_BATTERY_POWER_CHANGED").setPackage(service.getPackageName()));
        }
    };

    private CurrentPowerManager(BatteryRemoteService service) {
        this.service = service;
        batteryManager = (BatteryManager) service.getSystemService(Context.BATTERY_SERVICE);
        service.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static CurrentPowerManager initInstance(BatteryRemoteService service) {
        // A second call returns the first instance and ignores its argument.
        if (instance != null) return instance;
        instance = new CurrentPowerManager(service);
        return instance;
    }

    /**
     * 0 until the first battery broadcast.
     */
    public double getCurrentMilliPower() {
        // Mean over the samples since the last plug change: 1900 and 2100 mW average to 2000.
        return sampleCount == 0 ? 0 : totalMilliPower / sampleCount;
    }

    public void unregister() {
        // The instance is cleared first, so initInstance can build a new manager even if
        // unregistering fails.
        instance = null;
        try {
            // unregisterReceiver throws for a receiver that is not registered, so a repeated call
            // is swallowed here.
            service.unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
        }
    }
}
