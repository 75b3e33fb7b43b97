/*
 * Estimates CPU load as cpu0's current frequency over its rated maximum, with the maximum read
 * from sysfs on every sample.
 */
package com.privira.battery.util.stat;

import com.privira.battery.util.DeviceStateUtils;

public class CPU extends Component {

    public CPU(Constants constants) {
    }

    @Override
    public ComponentUsage getUsage() {
        CpuUsage usage = new CpuUsage();
        try {
            String max = DeviceStateUtils.ReadInfo("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            // A current reading of 1200000 against a maximum of 2400000 gives 0.5; a missing file
            // or an unparsable value lands in the catch.
            usage.freqShare = DeviceStateUtils.getCurrentCPUFreq() / Double.parseDouble(max.trim());
        } catch (Exception e) {
            // unknown frequencies leave the share at 0
        }
        return usage;
    }

    public static class CpuUsage extends ComponentUsage {
        // current frequency of cpu0 as a share of its maximum, 0-1
        public double freqShare;
    }
}
