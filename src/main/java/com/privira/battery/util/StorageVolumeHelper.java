/*
 * Turns a storage volume object into its mount path, using the public directory accessor from API
 * 30 and a reflective getPath call before that.
 */
package com.privira.battery.util;

import android.os.Build;
import android.os.storage.StorageVolume;

import java.io.File;

public class StorageVolumeHelper {

    /**
     * The volume's mount path, or "" when it has none (e.g. not mounted).
     */
    public static String getStorageVolumePath(Object volume) {
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                File dir = ((StorageVolume) volume).getDirectory();
                return dir == null ? "" : dir.getPath();
            }
            // Older releases expose getPath only on the hidden class, so it is found by name; any
            // failure gives an empty string.
            return (String) volume.getClass().getMethod("getPath").invoke(volume);
        } catch (Exception e) {
            return "";
        }
    }
}
