/*
 * Starts single-file APK downloads, each as a DownloadTask run through AppConfig.execute. It keeps
 * tasks by url so that a repeat request or the notification's stop action can stop the earlier
 * one. Files are named by the current time with an .apk extension. They go under the external apk
 * directory, or under the internal cache/apk directory when getExternalDir returns null.
 */
package cn.callalin.android.core.download;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {

    private static DownloadManager instance = new DownloadManager();

    public static synchronized DownloadManager getInstance() {
        return instance;
    }

    private Map<String, DownloadTask> tasks;

    public DownloadManager() {
        tasks = new HashMap<>();
    }

    public void startDownload(String url) {

        if (tasks.containsKey(url)) {
            stopDownload(url);
        }

        File dir = new File(getDownloadDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(getDownloadDir(), System.currentTimeMillis() + ".apk");
        try {
            file.createNewFile();
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }

        DownloadTask task = new DownloadTask(url, file);
        tasks.put(url, task);

        AppConfig.execute(task);
    }

    public void stopDownload(String url) {
        // Only sets the task's stop flag and forgets the task; the task notices the flag after its
        // next read.
        if (tasks.containsKey(url) && tasks.get(url) != null) {
            tasks.get(url).stopThread();
            tasks.remove(url);
        }
    }

    public static String getDownloadDir() {
        return StorageUtils.getExternalDir() != null ?  StorageUtils.getExternalDir() + "/apk" : StorageUtils.getInternalDir() + "/cache/apk";
    }

}
