/*
 * Prices sensors by their rated draw, not by their activity: each sample sums Sensor.getPower over
 * every sensor the device lists, so the figure stays the same from one sample to the next.
 */
package com.privira.battery.util.stat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class SensorComponent extends Component {

    private final SensorManager sensorManager;

    public SensorComponent(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public ComponentUsage getUsage() {
        SensorUsage usage = new SensorUsage();
        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            // E.g. sensors rated 0.5, 0.25 and 6.0 mA give 6.75.
            usage.current += sensor.getPower();
        }
        return usage;
    }

    public static class SensorUsage extends ComponentUsage {
        // summed rated draw of the device's sensors (Sensor.getPower, mA)
        public double current;
    }
}
