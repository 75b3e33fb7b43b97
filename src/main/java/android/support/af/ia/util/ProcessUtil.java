package android.support.af.ia.util;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessUtil {

    /**
     * True when this process is named as the package (not "pkg:base" or another secondary
     * process). A process missing from the running list counts as not main.
     */
    public static boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
