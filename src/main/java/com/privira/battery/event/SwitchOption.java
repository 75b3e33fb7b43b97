/*
 * Holds one boolean flag, false until setSwitcher stores true.
 */
package com.privira.battery.event;

public class SwitchOption {
    private boolean switcher;

    public boolean isSwitcher() {
        return this.switcher;
    }

    public void setSwitcher(boolean switcher) {
        this.switcher = switcher;
    }
}
