/*
 * Setting that carries only its flag, with no extra state attached.
 */
package com.privira.battery.setting.state;

import com.privira.battery.manager.AppContextManager;

public class DefaultSetting extends Setting {
    public DefaultSetting(AppContextManager.SettingFlag type) {
        super(type);
    }
}
