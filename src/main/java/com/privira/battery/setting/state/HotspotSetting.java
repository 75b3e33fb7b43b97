/*
 * Setting that pairs a flag with an on/off hotspot state, fixed at construction and exposed
 * through isOpenHotspot.
 */
package com.privira.battery.setting.state;

import com.privira.battery.manager.AppContextManager;

public class HotspotSetting extends Setting {
    private boolean openHotspot;

    public HotspotSetting(AppContextManager.SettingFlag type, boolean openHotspot) {
        super(type);
        this.openHotspot = openHotspot;
    }

    public boolean isOpenHotspot() {
        return openHotspot;
    }
}
