package cn.callalin.android.core.api.cache;

import android.content.Context;

import java.io.File;

public class CacheDirectories {

    /**
     * @return 应用缓存目录下的 api_cache 目录，没有缓存目录时为 null
     */
    public static File getCacheDirectory(Context context) {
        File cacheDir = context == null ? null : context.getCacheDir();
        return cacheDir == null ? null : new File(cacheDir, "api_cache");
    }
}
