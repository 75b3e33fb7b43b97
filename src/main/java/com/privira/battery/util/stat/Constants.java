/*
 * Supplies device facts to the components, here the name of the mobile data interface.
 */
package com.privira.battery.util.stat;

public interface Constants {

    // Name of the mobile data interface; "" when there is none, never null.
    String threegInterface();
}
