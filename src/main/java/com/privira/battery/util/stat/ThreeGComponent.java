/*
 * Samples mobile data traffic as the packet delta on the configured interface between calls. The
 * constructor takes the first reading, so the first getUsage reports only the packets since
 * construction.
 */
package com.privira.battery.util.stat;

import android.content.Context;

public class ThreeGComponent extends Component {

    private final String iface;
    private long lastPackets;

    public ThreeGComponent(Context context, Constants constants) {
        iface = constants.threegInterface();
        lastPackets = packets(iface);
    }

    @Override
    public ComponentUsage getUsage() {
        ThreeGUsage usage = new ThreeGUsage();
        long packets = packets(iface);
        usage.packets = packets - lastPackets;
        // Storing the new reading makes each sample count only its own interval.
        lastPackets = packets;
        return usage;
    }

    public static class ThreeGUsage extends ComponentUsage {
        // packets since the previous sample
        public long packets;
    }
}
