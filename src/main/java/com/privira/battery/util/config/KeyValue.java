/*
 * Mutable pair with public fields; neither part is checked, so either may be null.
 */
package com.privira.battery.util.config;

/**
 * An (ad network, ad id) pair of an interstitial waterfall.
 */
public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
