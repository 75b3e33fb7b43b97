/*
 * Holds a type as a string, which is "0" until setType replaces it.
 */
package com.privira.battery.event;

public class TypeValue {
    String type;

    public TypeValue() {
        this.type = "0";
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
