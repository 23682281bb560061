package cn.callalin.android.core.api.cache.impl;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.cache.CacheTimeGenerator;

/**
 * 取返回数据中的 cacheTime（秒），没有时缓存 7 天
 */
public class DefaultCacheTimeGenerator implements CacheTimeGenerator {

    private static final int DEFAULT_CACHE_TIME = 7 * 24 * 3600;

    @Override
    public int getCacheTime(ApiResponse apiResponse) {
        int cacheTime = apiResponse.getJsonObject().getIntValue("cacheTime");
        return cacheTime > 0 ? cacheTime : DEFAULT_CACHE_TIME;
    }
}
