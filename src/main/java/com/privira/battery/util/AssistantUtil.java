/*
 * Wraps the native library "galab" in one lazily created instance, exposing a per-package rule
 * lookup and a path-size calculator. The library is loaded once in the static block. A load
 * failure is only printed, so later native calls fail when invoked.
 */
package com.privira.battery.util;

import java.io.File;

public class AssistantUtil {
    String systemsTag = "hiappsystools";
    private static AssistantUtil instance = null;

    private native String getrule(String path);
    private native long getpathsize(String path);

    static {
        try {
            System.loadLibrary("galab");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static AssistantUtil getInstance() {
        if(instance == null){
            instance = new AssistantUtil();
        }
        return instance;
    }

    /**
     * Logs the native result under tag "DBRET" and returns it unchanged.
     */
    public String getlionrule(String packagename) {
        String systemresult = getrule(packagename);
        Logger.i("DBRET", systemresult);
        return systemresult;
    }

    /**
     * A plain file uses its length; any other path, including a missing one, goes to native code,
     * and its result of 3 becomes 3072 bytes; the method is synchronized on the instance.
     */
    public synchronized long mgetpathsize(String path) {

        long size = 0;
        File filejf = new File(path);
        if (filejf.isFile()) {
            size = filejf.length();
        } else {
            try {
                // native size is reported in KB
                size = getpathsize(path) * 1024;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }
}
