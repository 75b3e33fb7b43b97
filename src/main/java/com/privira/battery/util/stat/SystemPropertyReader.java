/*
 * Lazily created shared reader of Android system properties, reached through reflection on the
 * hidden SystemProperties class. Callers must tell an unset key, which gives an empty string,
 * apart from a failed lookup, which gives null.
 */
package com.privira.battery.util.stat;

public class SystemPropertyReader {

    private static SystemPropertyReader instance = null;

    public static SystemPropertyReader getInstance() {
        if (instance == null) {
            instance = new SystemPropertyReader();
        }
        return instance;
    }

    // Reads android.os.SystemProperties by reflection: "" for an unset key, null if the lookup fails.
    public String getProperty(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
