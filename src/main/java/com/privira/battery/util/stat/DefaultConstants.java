/*
 * Takes the mobile data interface from a system property; an unset property or a failed lookup
 * both come out as an empty name, which keeps the never-null promise.
 */
package com.privira.battery.util.stat;

import android.content.Context;

public class DefaultConstants implements Constants {

    public DefaultConstants(Context context) {
    }

    // The property lists the interfaces comma-separated; the first one is used.
    @Override
    public String threegInterface() {
        String interfaces = SystemPropertyReader.getInstance().getProperty("mobiledata.interfaces");
        return interfaces == null ? "" : interfaces.split(",")[0].trim();
    }
}
