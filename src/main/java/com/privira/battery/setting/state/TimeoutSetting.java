/*
 * Setting that pairs a flag with a timeout value stored at construction.
 */
package com.privira.battery.setting.state;

import com.privira.battery.manager.AppContextManager;

public class TimeoutSetting extends Setting{
    private int timeout;
    public TimeoutSetting(AppContextManager.SettingFlag type, int timeout) {
        super(type);
        this.timeout = timeout;
    }

}
