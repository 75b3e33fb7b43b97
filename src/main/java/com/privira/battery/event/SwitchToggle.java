/*
 * Mutable holder for one boolean switch, false until setSwitcher changes it.
 */
package com.privira.battery.event;

public class SwitchToggle {
    private boolean switcher;

    public SwitchToggle() {
    }

    public boolean isSwitcher() {
        return this.switcher;
    }

    public void setSwitcher(boolean switcher) {
        this.switcher = switcher;
    }
}
