package cn.callalin.android.core.api.cache;

/**
 * 缓存存储接口
 */
public interface CacheStorage {
    /**
     * 写缓存
     *
     * @param cacheKey   cacheKey
     * @param cacheEntry cacheEntry
     */
    void put(String cacheKey, ApiCacheEntry cacheEntry);

    /**
     * 读缓存
     *
     * @param cacheKey cacheKey
     * @return ApiCacheEntry
     */
    ApiCacheEntry get(String cacheKey);

    /**
     * 删除缓存
     *
     * @param cacheKey cacheKey
     */
    void remove(String cacheKey);
}
