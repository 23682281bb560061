/*
 * Storage contract for HTTP responses keyed by a string; entries keep raw bytes plus the headers
 * and validators needed to revalidate them.
 */
package cn.callalin.android.core.http.cache;

import java.util.List;
import java.util.Map;

/**
 * HTTP 响应缓存
 */
public interface Cache {

    void initialize();

    Entry get(String key);

    void put(String key, Entry entry);

    class Entry {
        /**
         * 未解码的响应内容
         */
        public byte[] data;
        public Map<String, List<String>> responseHeaders;
        public String etag;
        public String lastModified;
        /**
         * 过期时间（毫秒）
         */
        public long ttl;

        public boolean isExpired() {
            return ttl <= System.currentTimeMillis();
        }
    }
}
