/*
 * Declares one pricing method per usage type, so callers pick the method that matches the
 * component instead of casting; DefaultPowerCalculator backs each one with PowerProfile figures.
 */
package com.privira.battery.util.stat;

public interface PowerCalculator {

    double getLcdPower(LcdComponent.LcdUsage usage);

    double getCpuPower(CPU.CpuUsage usage);

    double getWifiPower(WifiComponent.WifiUsage usage);

    double getThreeGPower(ThreeGComponent.ThreeGUsage usage);

    double getGpsPower(GpsComponent.GpsUsage usage);

    double getAudioPower(AudioComponent.AudioUsage usage);

    double getSensorPower(SensorComponent.SensorUsage usage);
}
