/*
 * Setting that pairs a flag with a text label and a checked state, both stored at construction.
 */
package com.privira.battery.setting.state;

import com.privira.battery.manager.AppContextManager;

public class StringFlagSetting extends Setting{
    private boolean enabled;
    private String label;

    public StringFlagSetting(AppContextManager.SettingFlag type, String label, boolean checked) {
        super(type);
        this.enabled = checked;
        this.label = label;
    }

}
