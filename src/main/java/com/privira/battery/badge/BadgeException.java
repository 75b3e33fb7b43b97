/*
 * Checked exception that carries only a message; badge operations throw it.
 */
package com.privira.battery.badge;

public class BadgeException extends Exception {
    public BadgeException(String desc) {
        super(desc);
    }
}
