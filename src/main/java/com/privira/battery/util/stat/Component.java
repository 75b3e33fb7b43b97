/*
 * Base of the samplers: each subclass reads one unit's state into a ComponentUsage, and the
 * network samplers use packets to difference the TrafficStats counters between samples.
 */
package com.privira.battery.util.stat;

import android.net.TrafficStats;

/**
 * One power-drawing unit of the device. Its usage is priced by the ComponentPower at the same
 * index (see ComponentGenerator).
 */
public abstract class Component {

    // Reads the unit's current state from the framework.
    public abstract ComponentUsage getUsage();

    // Packets received and sent on the named interface since boot.
    static long packets(String iface) {
        return TrafficStats.getRxPackets(iface) + TrafficStats.getTxPackets(iface);
    }
}
