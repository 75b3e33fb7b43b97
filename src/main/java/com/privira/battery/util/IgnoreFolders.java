/*
 * Holds a fixed list of top-level shared folder paths, each the platform's standard directory name
 * with "/" in front, and hands that list out to callers.
 */
package com.privira.battery.util;

import android.os.Environment;

import java.util.Arrays;
import java.util.List;

public class IgnoreFolders {

    // The shared media folders: the system and other apps expect them even when empty.
    private static final List<String> IGNORE_FOLDERS = Arrays.asList(
            "/" + Environment.DIRECTORY_MUSIC, "/" + Environment.DIRECTORY_PODCASTS,
            "/" + Environment.DIRECTORY_RINGTONES, "/" + Environment.DIRECTORY_ALARMS,
            "/" + Environment.DIRECTORY_NOTIFICATIONS, "/" + Environment.DIRECTORY_PICTURES,
            "/" + Environment.DIRECTORY_MOVIES, "/" + Environment.DIRECTORY_DOWNLOADS,
            "/" + Environment.DIRECTORY_DCIM, "/" + Environment.DIRECTORY_DOCUMENTS);

    /**
     * Returns the list itself, not a copy; it is backed by Arrays.asList, so add or remove throws
     * UnsupportedOperationException.
     */
    public static List<String> getIgnoreFolderList() {
        return IGNORE_FOLDERS;
    }
}
