/*
 * Mutable holder for a single long time value, starting at zero.
 */
package com.privira.battery.event;

public class TimeValue {
    private long time = 0L;

    public TimeValue() {
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
