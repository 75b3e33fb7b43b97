/*
 * Setting that pairs a flag with an on/off hotspot state, set once in the constructor and read
 * through isOpenHotspot.
 */
package com.privira.battery.setting.state;

import com.privira.battery.manager.AppContextManager;

public class WifiHotspotSetting extends Setting{
    private boolean openHotspot;

    public WifiHotspotSetting(AppContextManager.SettingFlag type, boolean openHotspot) {
        super(type);
        this.openHotspot = openHotspot;
    }

    public boolean isOpenHotspot() {
        return openHotspot;
    }
}
