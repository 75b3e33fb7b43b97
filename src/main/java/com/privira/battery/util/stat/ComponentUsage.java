/*
 * Empty base for the usage snapshots that each Component returns.
 */
package com.privira.battery.util.stat;

public abstract class ComponentUsage {
}
