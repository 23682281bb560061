/*
 * Turns response headers into a Cache.Entry, or null when the response must not be cached.
 * Freshness comes from max-age, or failing that from Expires measured against the server's Date,
 * and the ETag and Last-Modified validators are stored beside it.
 */
package cn.callalin.android.core.http.parser;

import cn.callalin.android.core.http.cache.Cache;

import com.squareup.okhttp.internal.http.HttpDate;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class HttpHeaderParser {

    /**
     * 由 Cache-Control 的 max-age（或 Expires）、ETag 与 Last-Modified 生成缓存条目；
     * no-store、no-cache，或既无有效期又无校验信息时不可缓存，返回 null
     */
    public static Cache.Entry parseCacheHeaders(Map<String, List<String>> headers, byte[] data) {
        long now = System.currentTimeMillis();
        // Starting at now means a response with no freshness information counts as already
        // expired.
        long ttl = now;
        boolean hasMaxAge = false;
        String cacheControl = header(headers, "Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                // Tokens are compared exactly and case-sensitively after trimming.
                if (token.equals("no-store") || token.equals("no-cache")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        // For example, max-age=60 gives ttl = now + 60000.
                        ttl = now + Long.parseLong(token.substring(8)) * 1000L;
                        hasMaxAge = true;
                    } catch (NumberFormatException e) {
                        // 无效的 max-age 视为未给出
                    }
                }
            }
        }
        Date expires = parseDate(header(headers, "Expires"));
        if (!hasMaxAge && expires != null) {
            Date date = parseDate(header(headers, "Date"));
            // The server-relative lifetime is used, so Date 10 minutes before Expires gives ttl =
            // now + 600000 whatever the device clock says; without Date, Expires is used as an
            // absolute time.
            ttl = now + expires.getTime() - (date != null ? date.getTime() : now);
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = data;
        entry.responseHeaders = headers;
        entry.etag = header(headers, "ETag");
        entry.lastModified = header(headers, "Last-Modified");
        entry.ttl = ttl;
        // An expired entry is still kept when it carries a validator, since it can be revalidated.
        if (ttl <= now && entry.etag == null && entry.lastModified == null) {
            return null;
        }
        return entry;
    }

    private static Date parseDate(String value) {
        return value == null ? null : HttpDate.parse(value);
    }

    private static String header(Map<String, List<String>> headers, String name) {
        // Names are matched case-insensitively and only the first value of the first non-empty
        // match is returned.
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                return header.getValue().get(0);
            }
        }
        return null;
    }
}
