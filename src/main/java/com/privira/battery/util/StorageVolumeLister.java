/*
 * Lists the device's storage volumes as plain objects for StorageVolumeHelper to read paths from.
 * API 24 and later use the public list, and older releases call the hidden getVolumeList by
 * reflection.
 */
package com.privira.battery.util;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;

public class StorageVolumeLister {

    private StorageManager storageManager;

    public StorageVolumeLister(Context context) {
        storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    public Object[] getVolumeList() {
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                return storageManager.getStorageVolumes().toArray();
            }
            return (Object[]) StorageManager.class.getMethod("getVolumeList").invoke(storageManager);
        } catch (Exception e) {
            // Any failure gives an empty array, so callers can loop over the result without a null
            // check.
            return new Object[0];
        }
    }
}
