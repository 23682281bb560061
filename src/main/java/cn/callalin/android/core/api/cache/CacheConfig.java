/*
 * Holds the parts that drive API response caching: a key generator turns a request URL into a
 * storage key, the storage reads, writes and removes entries under that key, and two generators
 * supply cache and check lifetimes. createDefault builds a file-backed config and falls back to
 * the shared EMPTY_CONFIG when there is no cache directory or the storage cannot be created. The
 * Builder assembles custom configs field by field. CachedApi recognises EMPTY_CONFIG by identity,
 * so it must stay the single instance used to mean no cache.
 */
package cn.callalin.android.core.api.cache;

import cn.callalin.android.core.api.cache.impl.DefaultCacheTimeGenerator;
import cn.callalin.android.core.api.cache.impl.DefaultCheckTimeGenerator;
import cn.callalin.android.core.api.cache.impl.DefaultKeyGenerator;
import cn.callalin.android.core.api.cache.impl.FileCacheStorage;
import cn.callalin.android.core.config.AppConfig;

import java.io.File;
import java.io.IOException;

/**
 * HttpApi的数据缓存配置类
 */
public class CacheConfig {
    /**
     * 默认实例，但是内部不具备任何配置。
     */
    static final CacheConfig EMPTY_CONFIG = new CacheConfig();

    /**
     * 缓存key生成器
     */
    private CacheKeyGenerator keyGenerator;
    /**
     * 缓存检查时间生成器
     */
    private CheckTimeGenerator checkTimeGenerator;
    /**
     * 缓存时间生成器
     */
    private CacheTimeGenerator cacheTimeGenerator;
    /**
     * 缓存存储器
     */
    private CacheStorage cacheStorage;
    /**
     * 缓存模式
     */
    private CacheMode cacheMode;
    // 是否自动处理缓存
    private boolean autoHandle;
    // 当REMOTE_FIRST_WITH_TIMEOUT的时候，毫秒数
    private long remoteFirstTimeout;

    /**
     * Package-private, so outside code gets instances only through createDefault or the Builder. A
     * bare instance has null collaborators, autoHandle false and a zero timeout.
     */
    CacheConfig() {
    }

    /**
     * 默认的缓存配置。
     * 默认使用的是DefaultKeyGenerator，DefaultCheckTimeGenerator，DefaultCacheTimeGenerator，
     * 缓存路径为{@link CacheDirectories#getCacheDirectory}返回的目录。
     * 缓存模式为{@link CacheMode#AUTO} 自动模式
     *
     * @return 默认CacheConfig，无法获得缓存目录或创建缓存存储时返回空配置
     */
    public static CacheConfig createDefault() {
        // A null directory leaves nowhere to write files, so the shared empty config is returned
        // instead of a half-built one.
        File cacheDirectory = CacheDirectories.getCacheDirectory(AppConfig.getContext());
        if (cacheDirectory == null) {
            return EMPTY_CONFIG;
        }
        CacheConfig cacheConfig = new CacheConfig();
        try {
            // An IOException while building the file storage also falls back to EMPTY_CONFIG
            // rather than reaching the caller.
            cacheConfig.cacheStorage = new FileCacheStorage.Builder()
                    .setDirectory(cacheDirectory.getAbsolutePath()).build();
        } catch (IOException e) {
            return EMPTY_CONFIG;
        }
        cacheConfig.keyGenerator = new DefaultKeyGenerator();
        cacheConfig.cacheMode = CacheMode.AUTO;
        cacheConfig.cacheTimeGenerator = new DefaultCacheTimeGenerator();
        cacheConfig.checkTimeGenerator = new DefaultCheckTimeGenerator();
        // 5000 ms is how long REMOTE_FIRST_WITH_TIMEOUT waits for the network before it keeps
        // cached data. autoHandle true lets per-call configs borrow these defaults when they are
        // merged.
        cacheConfig.remoteFirstTimeout = 5000;
        cacheConfig.autoHandle = true;
        return cacheConfig;
    }


    /**
     * These three helpers pass the URL through keyGenerator and hand the key to cacheStorage, so
     * both must be non-null. EMPTY_CONFIG has neither set, which is why CachedApi tests for it
     * before calling them.
     */
    public void removeCache(String url) {
        String cacheKey = keyGenerator.getCacheKey(url);
        cacheStorage.remove(cacheKey);
    }

    public ApiCacheEntry getCache(String url) {
        String cacheKey = keyGenerator.getCacheKey(url);
        return cacheStorage.get(cacheKey);
    }

    public void putCache(String url, ApiCacheEntry cacheEntry) {
        String cacheKey = keyGenerator.getCacheKey(url);
        cacheStorage.put(cacheKey, cacheEntry);
    }

    public CacheKeyGenerator getKeyGenerator() {
        return keyGenerator;
    }

    public CheckTimeGenerator getCheckTimeGenerator() {
        return checkTimeGenerator;
    }

    public CacheTimeGenerator getCacheTimeGenerator() {
        return cacheTimeGenerator;
    }

    public CacheStorage getCacheStorage() {
        return cacheStorage;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public boolean isAutoHandle() {
        return autoHandle;
    }

    public long getRemoteFirstTimeout() {
        return remoteFirstTimeout;
    }

    /**
     * CacheConfig的builder
     */
    public static class Builder {
        /**
         * The builder fills one instance directly and build returns that same object, so setters
         * called after build still change the config already handed out.
         */
        private CacheConfig cacheConfig = new CacheConfig();

        public Builder setKeyGenerator(CacheKeyGenerator keyGenerator) {
            cacheConfig.keyGenerator = keyGenerator;
            return this;
        }

        public Builder setCheckTimeGenerator(CheckTimeGenerator checkTimeGenerator) {
            cacheConfig.checkTimeGenerator = checkTimeGenerator;
            return this;
        }

        public Builder setCacheTimeGenerator(CacheTimeGenerator cacheTimeGenerator) {
            cacheConfig.cacheTimeGenerator = cacheTimeGenerator;
            return this;
        }

        public Builder setCacheStorage(CacheStorage cacheStorage) {
            cacheConfig.cacheStorage = cacheStorage;
            return this;
        }

        public Builder setCacheMode(CacheMode cacheMode) {
            cacheConfig.cacheMode = cacheMode;
            return this;
        }

        public Builder setAutoHandle(boolean autoHandle) {
            cacheConfig.autoHandle = autoHandle;
            return this;
        }

        public Builder setRemoteFirstTimeout(long remoteFirstTimeout) {
            cacheConfig.remoteFirstTimeout = remoteFirstTimeout;
            return this;
        }

        public CacheConfig build() {
            return cacheConfig;
        }
    }
}
