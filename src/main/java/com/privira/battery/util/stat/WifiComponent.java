/*
 * Samples Wifi as an enabled flag plus the packet delta on the interface named by the
 * wifi.interface property. The baseline is taken in the constructor, so each getUsage covers only
 * the time since the previous call.
 */
package com.privira.battery.util.stat;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiComponent extends Component {

    private final WifiManager wifiManager;
    private final String iface;
    private long lastPackets;

    public WifiComponent(Context context, Constants constants) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        iface = SystemPropertyReader.getInstance().getProperty("wifi.interface");
        lastPackets = packets(iface);
    }

    @Override
    public ComponentUsage getUsage() {
        WifiUsage usage = new WifiUsage();
        usage.on = wifiManager.isWifiEnabled();
        long packets = packets(iface);
        // E.g. readings of 1500 and then 1620 give 120; the calculator only checks whether the
        // delta is above 0.
        usage.packets = packets - lastPackets;
        lastPackets = packets;
        return usage;
    }

    public static class WifiUsage extends ComponentUsage {
        public boolean on;
        // packets since the previous sample
        public long packets;
    }
}
