/*
 * Mutable holder for one boolean switch, false until setSwitcher sets it.
 */
package com.privira.battery.event;

public class SwitchFlag {
    private boolean switcher;

    public SwitchFlag() {
    }

    public boolean isSwitcher() {
        return this.switcher;
    }

    public void setSwitcher(boolean switcher) {
        this.switcher = switcher;
    }
}
