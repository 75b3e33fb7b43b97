/*
 * Final setting holding a flag plus three integers (mode, value and step), each assigned only in
 * the constructor.
 */
package com.privira.battery.setting.state;

import com.privira.battery.manager.AppContextManager;

public final class ModeSetting extends Setting {

    private int mode;
    private int value;
    private int step;

    public ModeSetting(AppContextManager.SettingFlag type,  int mode, int value, int step) {
        super(type);
        this.mode = mode;
        this.value = value;
        this.step = step;
    }

}
