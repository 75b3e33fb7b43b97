/*
 * Implements PowerCalculator by looking up named average draws in the platform PowerProfile, which
 * is built once per instance. Each method maps one usage snapshot to a figure and gives 0 when the
 * unit is off or idle.
 */
package com.privira.battery.util.stat;

import android.content.Context;

import com.android.internal.os.PowerProfile;

/**
 * Prices each usage with the device's PowerProfile figures, as model.PowerCalculator does.
 */
public class DefaultPowerCalculator implements PowerCalculator {

    private final PowerProfile powerProfile;

    public DefaultPowerCalculator(Context context) {
        powerProfile = new PowerProfile(context);
    }

    @Override
    public double getLcdPower(LcdComponent.LcdUsage usage) {
        if (!usage.screenOn) {
            return 0.0D;
        }
        // Linear between screen.on and screen.full by brightness out of 255.
        double on = powerProfile.getAveragePower("screen.on");
        // E.g. screen.on 100 and screen.full 300 at brightness 128 give 100 + 200 × 128 / 255,
        // about 200.4.
        return on + (powerProfile.getAveragePower("screen.full") - on) * usage.brightness / 255D;
    }

    @Override
    public double getCpuPower(CPU.CpuUsage usage) {
        // Scales the active CPU draw by the frequency share, so a share of 0.5 against a
        // cpu.active of 200 gives 100.
        return powerProfile.getAveragePower("cpu.active") * usage.freqShare;
    }

    // Traffic since the last sample costs wifi.active; an idle but enabled Wifi costs wifi.on.
    @Override
    public double getWifiPower(WifiComponent.WifiUsage usage) {
        if (!usage.on) {
            return 0.0D;
        }
        return powerProfile.getAveragePower(usage.packets > 0 ? "wifi.active" : "wifi.on");
    }

    @Override
    public double getThreeGPower(ThreeGComponent.ThreeGUsage usage) {
        // Only packets since the previous sample count; with none, the radio is treated as costing
        // nothing.
        return usage.packets > 0 ? powerProfile.getAveragePower("radio.active") : 0.0D;
    }

    @Override
    public double getGpsPower(GpsComponent.GpsUsage usage) {
        return usage.on ? powerProfile.getAveragePower("gps.on") : 0.0D;
    }

    @Override
    public double getAudioPower(AudioComponent.AudioUsage usage) {
        return usage.on ? powerProfile.getAveragePower("audio") : 0.0D;
    }

    // The profile has no sensor figure; the sensors' own rated draw is used.
    @Override
    public double getSensorPower(SensorComponent.SensorUsage usage) {
        return usage.current;
    }
}
