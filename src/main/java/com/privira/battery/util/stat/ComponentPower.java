/*
 * Abstract pricer that turns one sampled ComponentUsage into a power figure.
 */
package com.privira.battery.util.stat;

public abstract class ComponentPower {

    public abstract double calculate(ComponentUsage usage);
}
