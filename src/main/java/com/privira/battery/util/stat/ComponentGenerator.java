/*
 * Builds the list of power components and, in a parallel list, an estimator for each one.
 * generateComponents creates one Constants and one PowerCalculator. For each component it appends
 * the component and an anonymous ComponentPower that casts the incoming usage to that component's
 * usage type and forwards it to the matching calculator method. Each pair is appended together, so
 * index i in the power list belongs to index i in the component list. The Wifi and 3G pairs are
 * skipped as a whole when their interface is absent.
 */
package com.privira.battery.util.stat;

import android.content.Context;

import java.util.List;

public class ComponentGenerator {

    /**
     * Appends rather than replaces, so callers pass empty lists to get one run's entries. The
     * order is LCD, CPU, optional Wifi, optional 3G, GPS, audio, sensor, which gives five to seven
     * pairs.
     */
    public static void generateComponents(Context context, List<Component> components,
            List<ComponentPower> componentPowers) {
        // Both objects are created once here and shared by every component and closure below.
        final Constants constants = getConstants(context);
        final PowerCalculator calculator = getCalculator(context);

        //Lcd component
        Component lcdComponent = new LcdComponent(context);
        components.add(lcdComponent);
        ComponentPower lcdPower = new ComponentPower() {
            @Override
            public double calculate(ComponentUsage usage) {
                // The cast throws ClassCastException if a usage from another component reaches
                // this estimator, so usages must be matched to estimators by list index.
                return calculator.getLcdPower((LcdComponent.LcdUsage) usage);
            }
        };
        componentPowers.add(lcdPower);

        //CPU component
        Component cpuComponent = new CPU(constants);
        components.add(cpuComponent);
        ComponentPower cpuPower = new ComponentPower() {
            @Override
            public double calculate(ComponentUsage usage) {
                return calculator.getCpuPower((CPU.CpuUsage) usage);
            }
        };
        componentPowers.add(cpuPower);

        //Wifi component
        String wifiInf = SystemPropertyReader.getInstance().getProperty("wifi.interface");
        // Wifi is registered only when the system property "wifi.interface" names an interface; a
        // null or empty value leaves out both the component and its estimator.
        if (wifiInf != null && wifiInf.length() != 0) {
            Component wifiComponent = new WifiComponent(context, constants);
            components.add(wifiComponent);
            ComponentPower wifiPower = new ComponentPower() {
                @Override
                public double calculate(ComponentUsage usage) {
                    return calculator.getWifiPower((WifiComponent.WifiUsage) usage);
                }
            };
            componentPowers.add(wifiPower);
        }

        //3G component
        String interface3g = constants.threegInterface();
        // The same rule applies to 3G, using the interface name from Constants: an empty name
        // drops the pair.
        if (interface3g.length() != 0) {
            Component threeGComponent = new ThreeGComponent(context, constants);
            components.add(threeGComponent);
            ComponentPower threeGPower = new ComponentPower() {
                @Override
                public double calculate(ComponentUsage usage) {
                    return calculator.getThreeGPower((ThreeGComponent.ThreeGUsage) usage);
                }
            };
            componentPowers.add(threeGPower);
        }

        //Gps component
        Component gpsComponent = new GpsComponent(context, constants);
        components.add(gpsComponent);
        ComponentPower gpsPower = new ComponentPower() {
            @Override
            public double calculate(ComponentUsage usage) {
                return calculator.getGpsPower((GpsComponent.GpsUsage) usage);
            }
        };
        componentPowers.add(gpsPower);

        //Audio component
        Component audioComponent = new AudioComponent(context);
        components.add(audioComponent);
        ComponentPower audioPower = new ComponentPower() {

            @Override
            public double calculate(ComponentUsage usage) {
                return calculator.getAudioPower((AudioComponent.AudioUsage) usage);
            }
        };
        componentPowers.add(audioPower);

        //Sensor component
        Component sensorComponent = new SensorComponent(context);
        components.add(sensorComponent);
        ComponentPower sensorPower = new ComponentPower() {
            @Override
            public double calculate(ComponentUsage usage) {
                return calculator.getSensorPower((SensorComponent.SensorUsage) usage);
            }
        };
        componentPowers.add(sensorPower);
    }

    /**
     * Returns a new DefaultPowerCalculator on every call; generateComponents calls it once per
     * run.
     */
    public static PowerCalculator getCalculator(Context context) {
        return new DefaultPowerCalculator(context);
    }

    public static Constants getConstants(Context context) {
        return new DefaultConstants(context);
    }
}
