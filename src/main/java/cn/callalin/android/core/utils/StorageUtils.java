/*
 * Picks the storage root for app files: the app's external directory when external storage is
 * mounted and reachable, otherwise its internal data directory.
 */
package cn.callalin.android.core.utils;

import android.os.Environment;

import java.io.File;

import cn.callalin.android.core.config.AppConfig;

public class StorageUtils {

    public static boolean isExternalStorageAvailable() {
        // Both checks are needed, since getExternalFilesDir can return null even when storage
        // reports mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && AppConfig.getContext().getExternalFilesDir(null) != null;
    }

    /**
     * @return 应用的外部存储目录，不可用时为 null
     */
    public static String getExternalDir() {
        if (!isExternalStorageAvailable()) {
            return null;
        }
        File dir = AppConfig.getContext().getExternalFilesDir(null);
        // The parent of the files directory, i.e. the app's own package directory on external
        // storage.
        return dir.getParentFile().getAbsolutePath();
    }

    /**
     * @return 应用的内部数据目录
     */
    public static String getInternalDir() {
        // The parent of getFilesDir, the app's private data directory that holds files, databases
        // and the rest.
        return AppConfig.getContext().getFilesDir().getParentFile().getAbsolutePath();
    }

    /**
     * @return 外部存储可用时为外部目录，否则为内部目录
     */
    public static String getStoragePath() {
        String external = getExternalDir();
        return external != null ? external : getInternalDir();
    }
}
