/*
 * Root path for app files, chosen by StorageUtils.
 */
package cn.callalin.android.core.utils;

public class PathUtils {

    public static String getRootPath() {
        return StorageUtils.getStoragePath();
    }
}
