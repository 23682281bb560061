package cn.callalin.android.core.api.cache;

import cn.callalin.android.core.api.ApiResponse;

/**
 * Api的缓存时间生成器
 */
public interface CacheTimeGenerator {
    /**
     * 根据ApiResponse生成缓存时间（秒）。
     *
     * @param apiResponse apiResponse
     * @return cacheTime
     */
    int getCacheTime(ApiResponse apiResponse);
}
