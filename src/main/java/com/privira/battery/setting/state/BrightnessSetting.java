/*
 * Setting that pairs a flag with a brightness value captured at construction and read back through
 * its getter.
 */
package com.privira.battery.setting.state;

import com.privira.battery.manager.AppContextManager;

public class BrightnessSetting extends Setting{
    private int brightness;
    public BrightnessSetting(AppContextManager.SettingFlag type, int currentBrightness) {
        super(type);
        this.brightness = currentBrightness;
    }

    public int getCurrentBrightness() {
        return brightness;
    }
}
