/*
 * Finds the current process in ActivityManager's running-process list by pid, to tell whether it
 * is the main process and to get its name. Both results are cached in static fields, and
 * isMainProcess also fills the name cache that getCurrentProcessName reads first.
 */
package cn.callalin.android.core.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {
    private static Boolean mainProcessCache;
    private static String currentProcessName;

    /**
     * 当前进程，是否主进程。
     */
    public static boolean isMainProcess(Context context) {
        // Only a found process is cached; an empty list or a missing pid returns false uncached,
        // so the next call queries again.
        if (mainProcessCache != null) {
            return mainProcessCache;
        }

        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
        if (!CollectionUtils.isEmpty(appProcessInfoList)) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList) {
                if (appProcess.pid == pid) {
                    currentProcessName = appProcess.processName;
                    // The main process is the one whose name equals the package name; a process
                    // named "pkg:remote" under package "pkg" is not.
                    if (context.getPackageName().equals(currentProcessName)) {
                        mainProcessCache = true;
                        return true;
                    }
                    mainProcessCache = false;
                    return false;
                }
            }
        }
        return false;
    }

    public static String getCurrentProcessName(Context context) {
        if (!StringUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
        if (!CollectionUtils.isEmpty(appProcessInfoList)) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList) {
                if (appProcess.pid == pid) {
                    currentProcessName = appProcess.processName;
                    break;
                }
            }
        }
        // Returns null when the pid is not found and no name was cached earlier.
        return currentProcessName;
    }

}
