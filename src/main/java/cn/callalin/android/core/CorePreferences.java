package cn.callalin.android.core;

import android.content.Context;
import android.content.SharedPreferences;

import cn.callalin.android.core.config.AppConfig;

/**
 * 统计用的持久数据：待上传条数（logCount）、上次上传时间（logLimit）与上次活跃时间；
 * 前两项即 {@link UploadState} 的 pendingSize 与 lastUploadTime
 */
public class CorePreferences {

    static final String KEY_LOG_COUNT = "log_count";
    static final String KEY_LOG_LIMIT = "log_limit";
    private static final String KEY_LAST_ACTIVE_TIME = "last_active_time";

    private static SharedPreferences preferences;

    public static synchronized void init() {
        preferences = AppConfig.getContext().getSharedPreferences("__core_preferences", Context.MODE_PRIVATE);
    }

    private static synchronized SharedPreferences getPreferences() {
        if (preferences == null) {
            init();
        }
        return preferences;
    }

    static long getLong(String key) {
        return getPreferences().getLong(key, 0L);
    }

    static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static long getLogCount() {
        return getLong(KEY_LOG_COUNT);
    }

    public static void setLogCount(long count) {
        putLong(KEY_LOG_COUNT, count);
    }

    public static long getLogLimit() {
        return getLong(KEY_LOG_LIMIT);
    }

    public static long getLastActiveTime() {
        return getLong(KEY_LAST_ACTIVE_TIME);
    }

    public static void setLastActiveTime(long time) {
        putLong(KEY_LAST_ACTIVE_TIME, time);
    }
}
