/*
 * Runs GET requests through the shared HTTP client and keeps responses in a disk cache keyed by
 * full URL. A fresh cached entry is decoded and returned with no network call. A stale entry is
 * revalidated with conditional headers, and a 304 reply reuses the cached body with merged
 * headers. Each network result is re-parsed for cache headers, stored when cacheable, and passed
 * through decodeToBytesFromHeader, so callers always receive decoded bytes.
 */
package cn.callalin.android.core.http;

import cn.callalin.android.core.http.cache.Cache;
import cn.callalin.android.core.http.cache.DiskCache;
import cn.callalin.android.core.http.parser.HttpHeaderParser;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.StorageUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class HttpCache extends HttpClientBase {

    private static HttpCache instance;
    private Cache cache;
    private static String requestMethod = "GET";// 目前只能支持 get 的 cache。
    private static int notModifiedCode = 304;

    /**
     * Creates the cache directory under the storage path if needed and initializes the disk cache
     * before first use.
     */
    private HttpCache() {
        File dir = new File(StorageUtils.getStoragePath() + "/http/cache/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cache = new DiskCache(dir);
        cache.initialize();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and one disk cache.
     */
    public static synchronized HttpCache getInstance() {
        if (instance == null) {
            instance = new HttpCache();
        }
        return instance;
    }

    /**
     * @return 返回请求结果字节数组
     * @throws java.io.IOException
     */
    @Override
    protected byte[] toBytes(Request.Builder builder) throws IOException {
        Request request = builder.build();

        // Non-GET requests fail with IllegalArgumentException rather than IOException.
        if (!isCacheable(request)) {
            throw new IllegalArgumentException("目前只支持 get 请求的缓存");
        }

        Cache.Entry cacheEntry = cache.get(request.httpUrl().toString());
        // If decoding a fresh entry fails, the code falls through to the network as if the entry
        // were missing.
        if (cacheEntry != null && !cacheEntry.isExpired()) {
            try {
                return decodeToBytesFromHeader(cacheEntry.data, cacheEntry.responseHeaders);
            } catch (Exception e) {
                // ignore
            }
        }

        // A stale entry is kept for revalidation, and the request is rebuilt so the added headers
        // are sent.
        if (cacheEntry != null) {
            addCacheHeaders(builder, cacheEntry);
            request = builder.build();
        }

        Response response = getHttpClient().newCall(request).execute();
        // isSuccessful covers only 2xx, so a 304 is accepted only when there was an entry to
        // revalidate.
        if (!response.isSuccessful() && !(cacheEntry != null && response.code() == notModifiedCode)) {
            IOUtils.close(response.body());
            throw new IOException("HTTP " + response.code());
        }
        byte[] responseContents = (cacheEntry != null && response.code() == notModifiedCode)
                ? cacheEntry.data
                : response.body().bytes();
        Map<String, List<String>> responseHeaders = response.headers().toMultimap();
        if (cacheEntry != null && response.code() == notModifiedCode) {
            // Headers from the 304 override the stored ones, so values such as expiry are
            // refreshed before re-parsing.
            cacheEntry.responseHeaders.putAll(responseHeaders);
            responseHeaders = cacheEntry.responseHeaders;
        }
        // put the response to cache
        cacheEntry = HttpHeaderParser.parseCacheHeaders(responseHeaders, responseContents);
        // A null result means the headers do not allow caching, so nothing is stored.
        if (cacheEntry != null) {
            cache.put(request.httpUrl().toString(), cacheEntry);
        }
        try {
            return decodeToBytesFromHeader(responseContents, responseHeaders);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }


    private void addCacheHeaders(Request.Builder builder, Cache.Entry entry) {
        if (entry.etag != null) {
            builder.header("If-None-Match", entry.etag);
        }
        if (!StringUtils.isEmpty(entry.lastModified)) {
            builder.header("If-Modified-Since", entry.lastModified);
        }
    }

    private boolean isCacheable(Request request) {
        return requestMethod.equals(request.method());
    }

}
