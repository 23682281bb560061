package cn.callalin.android.core.api.cache.impl;

import cn.callalin.android.core.api.cache.CacheKeyGenerator;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 以 url 的 MD5 生成的 UUID 作为 key，同一 url 得到同一 key，可作文件名
 */
public class DefaultKeyGenerator implements CacheKeyGenerator {

    @Override
    public String getCacheKey(String requestUrl) {
        return UUID.nameUUIDFromBytes(requestUrl.getBytes(Charset.forName("UTF-8"))).toString();
    }
}
