/*
 * Holds one public string field, null until a caller assigns it.
 */
package com.privira.battery.event;

public class TextValue {
    public String text;
}
