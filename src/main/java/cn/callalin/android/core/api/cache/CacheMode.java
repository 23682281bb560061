package cn.callalin.android.core.api.cache;

/**
 * 缓存模式，见 {@link CachedApi}
 */
public enum CacheMode {
    AUTO, REMOTE_FIRST, REMOTE_FIRST_WITH_TIMEOUT, CACHE_ONLY, NO_CACHE
}
