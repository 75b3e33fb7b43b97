/*
 * Samples the screen for pricing: brightness through DeviceStateUtils and whether the device is
 * interactive, both read fresh on each getUsage.
 */
package com.privira.battery.util.stat;

import android.content.Context;
import android.os.PowerManager;

import com.privira.battery.util.DeviceStateUtils;

public class LcdComponent extends Component {

    private final Context context;

    public LcdComponent(Context context) {
        this.context = context;
    }

    @Override
    public ComponentUsage getUsage() {
        LcdUsage usage = new LcdUsage();
        usage.brightness = DeviceStateUtils.GetLightness(context);
        // isInteractive decides screenOn; when it is false, the calculator ignores brightness and
        // prices the screen at 0.
        usage.screenOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
        return usage;
    }

    public static class LcdUsage extends ComponentUsage {
        // 0-255
        public int brightness;
        public boolean screenOn;
    }
}
