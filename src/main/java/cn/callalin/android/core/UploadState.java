package cn.callalin.android.core;

/**
 * 日志上传状态，与 {@link CorePreferences} 共用同一组数据：
 * pendingSize 即 logCount，lastUploadTime 即 logLimit
 */
public class UploadState {

    public static long getPendingSize() {
        return CorePreferences.getLong(CorePreferences.KEY_LOG_COUNT);
    }

    public static void setPendingSize(long size) {
        CorePreferences.putLong(CorePreferences.KEY_LOG_COUNT, size);
    }

    public static long getLastUploadTime() {
        return CorePreferences.getLong(CorePreferences.KEY_LOG_LIMIT);
    }

    public static void setLastUploadTime(long time) {
        CorePreferences.putLong(CorePreferences.KEY_LOG_LIMIT, time);
    }
}
