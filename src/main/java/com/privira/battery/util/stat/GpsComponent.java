/*
 * Samples GPS as an on/off power component, asking DeviceStateUtils.getGpsState on every getUsage;
 * the calculator charges the profile's gps.on draw while it is on.
 */
package com.privira.battery.util.stat;

import android.content.Context;

import com.privira.battery.util.DeviceStateUtils;

public class GpsComponent extends Component {

    private final Context context;

    public GpsComponent(Context context, Constants constants) {
        this.context = context;
    }

    @Override
    public ComponentUsage getUsage() {
        GpsUsage usage = new GpsUsage();
        usage.on = DeviceStateUtils.getGpsState(context);
        return usage;
    }

    public static class GpsUsage extends ComponentUsage {
        public boolean on;
    }
}
