package cn.callalin.android.core.api.cache;

/**
 * 缓存Key生成器
 */
public interface CacheKeyGenerator {

    /**
     * 根据请求Url，生成缓存Key
     *
     * @param requestUrl requestUrl
     * @return Key
     */
    String getCacheKey(String requestUrl);
}
