/*
 * Wraps one public, mutable string supplied by the constructor.
 */
package com.privira.battery.event;

public class TextHolder {
    public String text = "";

    public TextHolder(String str) {
        this.text = str;
    }
}
