/*
 * Abstract base of every setting shown here: stores the flag each subclass passes up and returns
 * it from getType.
 */
package com.privira.battery.setting.state;

import com.privira.battery.manager.AppContextManager;

public abstract class Setting {
    private AppContextManager.SettingFlag type;
    public Setting(AppContextManager.SettingFlag type) {
        this.type = type;
    }

    public AppContextManager.SettingFlag getType() {
        return type;
    }
}
