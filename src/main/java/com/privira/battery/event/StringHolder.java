/*
 * Wraps a single public, mutable string supplied at construction.
 */
package com.privira.battery.event;

public class StringHolder {
    public String text = "";

    public StringHolder(String str) {
        this.text = str;
    }
}
