/*
 * Plain holder of per-view click switches. ServerConfigHelper.getFbClickSetting returns a new
 * instance on each call, so every flag stays true.
 */
package com.privira.battery.util.config;

/**
 * Which views of a Facebook native ad take clicks. All do unless the server says otherwise.
 */
public class FeatureFlags {
    public boolean titleClickable = true;
    public boolean bodyClickable = true;
    public boolean iconClickable = true;
    public boolean mediaClickable = true;
    public boolean callToActionClickable = true;
}
