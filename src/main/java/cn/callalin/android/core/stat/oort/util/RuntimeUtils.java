/*
 * Android runtime helpers: a single-thread executor for background work, and a lookup of the
 * current process name that keeps per-process log files apart.
 */
package cn.callalin.android.core.stat.oort.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RuntimeUtils {

    public static Executor newExecutor() {
        // Core and maximum size are both 1, so the 10-second keep-alive never retires the thread,
        // and the unbounded queue never rejects a task.
        return new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static String getProcessName(Context context) {
        // The package name is the fallback when the service, the process list or a matching pid is
        // unavailable.
        String processName = context.getPackageName();
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
            if (processInfos != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                    if (processInfo != null && processInfo.pid == pid) {
                        processName = processInfo.processName;
                        break;
                    }
                }
            }
        }
        return processName;
    }

}
