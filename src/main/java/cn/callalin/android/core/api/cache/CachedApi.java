/*
 * Adds a response cache to BaseApi GET requests, driven by a CacheConfig chosen per call. httpGet
 * merges that config with the default, validates it, and then either serves a non-expired cached
 * entry under the chosen mode (background refresh, network first, or network first with a
 * deadline) or fetches from the network when no usable entry exists. doFetchRemote is the single
 * network path: it sends the entry's etag, reuses the cached body on a 304, runs handleResponse,
 * and stores a new entry with absolute times. An invalid config or EMPTY_CONFIG sends the request
 * down BaseApi's uncached path.
 */
package cn.callalin.android.core.api.cache;

import android.support.annotation.Nullable;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.BaseApi;
import cn.callalin.android.core.api.fetchmore.FetchMoreParams;
import cn.callalin.android.core.api.fetchmore.FetchMoreResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.http.HttpClientBase;
import cn.callalin.android.core.http.RequestParam;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * BaseApi的子类，内置缓存功能，自定义缓存请重写相应的方法。
 * <p/>
 * 数据缓存流程有以下三种模式：
 * 1、<strong>自动（</strong>{@link CacheMode#AUTO AUTO}<strong>）</strong>
 * 此模式下，根据缓存中的检查时间，来决定是否在后台请求网络数据来更新数据。
 * 2、<strong>先网（</strong>{@link CacheMode#REMOTE_FIRST REMOTE_FIRST}<strong>）</strong>
 * 此模式下，优先请求网络，成功，则使用网络返回的数据，并更新缓存数据（异步）。
 * 请求网络失败，则使用缓存数据。
 * 3、<strong>先网（超时模式）（</strong>{@link CacheMode#REMOTE_FIRST_WITH_TIMEOUT REMOTE_FIRST_WITH_TIMEOUT}<strong>）</strong>
 * 此模式下，先向网络发起请求，若在配置{@link CacheConfig#getRemoteFirstTimeout()}
 * 毫秒时间内请求成功，则使用网络返回的数据，并更新缓存。
 * 若在配置{@link CacheConfig#getRemoteFirstTimeout()}时间内没有请求成功，则使用缓存数据。
 */
public abstract class CachedApi extends BaseApi {

    /**
     * When the response has this status, doFetchRemote reuses the cached body instead of reading
     * the response.
     */
    private static final int HTTP_STATUS_NOT_MODIFIED = 304;

    /**
     * The fallback for calls that pass no config or a partial one. It is either a config that
     * passed checkConfig or EMPTY_CONFIG.
     */
    protected CacheConfig defaultCacheConfig;

    public CachedApi() {
        this(CacheConfig.createDefault());
    }

    /**
     * An invalid default config is logged and replaced with EMPTY_CONFIG, which turns caching off
     * for every call that relies on the default. It is invalid if it lacks a key generator,
     * storage, cache time generator or mode, or if it uses REMOTE_FIRST_WITH_TIMEOUT with a
     * non-positive timeout.
     */
    public CachedApi(CacheConfig defaultCacheConfig) {
        try {
            checkConfig(defaultCacheConfig);
            this.defaultCacheConfig = defaultCacheConfig;
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
            this.defaultCacheConfig = CacheConfig.EMPTY_CONFIG;
        }
    }

    /**
     * This is an identity check, so only the shared EMPTY_CONFIG counts as unavailable. A
     * separately built config with null fields still passes here and must be caught by
     * checkConfig.
     */
    private static boolean isCacheAvailable(CacheConfig cacheConfig) {
        return cacheConfig != CacheConfig.EMPTY_CONFIG;
    }

    @Override
    protected <T> T httpGetData(String url, Class<T> clazz) throws InternalException, ApiException, HttpException {
        return httpGetData(defaultCacheConfig, url, clazz);
    }

    /**
     * A null response, as CACHE_ONLY gives when nothing is cached, yields null instead of being
     * parsed.
     */
    protected <T> T httpGetData(CacheConfig cacheConfig, String url, Class<T> clazz) throws InternalException, ApiException, HttpException {
        ApiResponse apiResponse = httpGet(cacheConfig, url);
        return apiResponse == null ? null : apiResponse.getData(clazz);
    }

    @Override
    protected <T> List<T> httpGetDataList(String url, Class<T> clazz) throws InternalException, ApiException, HttpException {
        return httpGetDataList(defaultCacheConfig, url, clazz);
    }

    protected <T> List<T> httpGetDataList(CacheConfig cacheConfig, String url, Class<T> clazz) throws InternalException, ApiException, HttpException {
        ApiResponse apiResponse = httpGet(cacheConfig, url);
        return apiResponse == null ? null : apiResponse.getDataArray(clazz);
    }

    @Override
    protected ApiResponse httpGet(String url) throws ApiException, HttpException, InternalException {
        return httpGet(defaultCacheConfig, url);
    }

    protected ApiResponse httpGet(CacheConfig cacheConfig, String url) throws ApiException, HttpException, InternalException {
        ApiResponse response = null;
        // Merging also validates, so an incomplete per-call config becomes EMPTY_CONFIG and the
        // request goes through the parent's uncached path.
        CacheConfig mergedConfig = doMergeConfig(cacheConfig);
        if (isCacheAvailable(mergedConfig) && mergedConfig.getCacheMode() != CacheMode.NO_CACHE) {
            ApiCacheEntry cache = mergedConfig.getCache(url);
            // Entry times are absolute epoch milliseconds, so they are compared with the current
            // wall clock.
            long nowTime = System.currentTimeMillis();
            if (isCacheAvailable(url, mergedConfig, cache, nowTime)) {
                String etag = cache.getEtag();
                // The cached response is the default result, and a mode can only replace it with a
                // non-null network response. Modes without a case here, such as CACHE_ONLY, return
                // the cached response unchanged.
                response = cache.getApiResponse();
                switch (mergedConfig.getCacheMode()) {
                    case AUTO:
                        // AUTO returns the cached data at once. Any refresh runs in the background
                        // and only affects later calls.
                        doAuto(url, mergedConfig, cache, nowTime, etag);
                        break;
                    case REMOTE_FIRST:
                        ApiResponse apiResponse = doRemoteFirst(url, mergedConfig, etag);
                        if (apiResponse != null) {
                            response = apiResponse;
                        }
                        break;
                    case REMOTE_FIRST_WITH_TIMEOUT:
                        apiResponse = doRemoteFirstWithTimeout(url, mergedConfig, etag);
                        if (apiResponse != null) {
                            response = apiResponse;
                        }
                        break;
                }
            } else if (mergedConfig.getCacheMode() != CacheMode.CACHE_ONLY) {
                response = doFetchRemote(mergedConfig, url, null, true);
            }
        } else {
            // 此模式下，以父类的方法httpGet执行网络请求
            response = super.httpGet(url);
        }
        return response;
    }

    /**
     * An expired entry is deleted from storage as a side effect and treated as missing. For
     * example, cacheTime 1000 with nowTime 1001 removes it, while equal values still count as
     * valid.
     */
    private static boolean isCacheAvailable(String url, CacheConfig cacheConfig, ApiCacheEntry cache, long nowTime) {
        boolean available = false;
        if (cache != null) {
            if (cache.getCacheTime() < nowTime) {
                cacheConfig.removeCache(url);
            } else {
                available = true;
            }
        }
        return available;
    }

    /**
     * 实现REMOTE_FIRST_WITH_TIMEOUT模式的方法。在配置的毫秒数之内请求成功，则更新缓存，并返回数据。
     * 请求网络失败，或超过了指定的超时时间，则返回null，继续使用缓存数据；ApiException会被抛出。
     *
     * @param url         requestUrl
     * @param cacheConfig config
     * @param etag        Etag
     * @return 网络返回的数据，或者超时、失败的时候返回null。
     */
    @Nullable
    protected ApiResponse doRemoteFirstWithTimeout(final String url, final CacheConfig cacheConfig,
                                                   final String etag) throws ApiException {
        // The latch of one lets the caller wait at most remoteFirstTimeout for the background
        // fetch. The one-element arrays carry the result and any ApiException out of the Runnable,
        // and the countDown before await returns makes those writes visible to this thread.
        final CountDownLatch latch = new CountDownLatch(1);
        final ApiResponse[] apiResponses = new ApiResponse[1];
        final ApiException[] exceptions = new ApiException[1];
        AppConfig.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // syncSave is true here, so the cache write is queued as a separate task and
                    // does not hold up the latch release.
                    apiResponses[0] = doFetchRemote(cacheConfig, url, etag, true);
                } catch (Exception e) {
                    LogUtils.debug("默认替换", e);
                    // Only ApiException is kept to be rethrown. HttpException and
                    // InternalException are just logged, so network failures fall back to cached
                    // data.
                    if (e instanceof ApiException) {
                        exceptions[0] = (ApiException) e;
                    }
                } finally {
                    latch.countDown();
                }
            }
        });
        boolean finished = false;
        try {
            finished = latch.await(cacheConfig.getRemoteFirstTimeout(), TimeUnit.MILLISECONDS);
            if (finished) {
                LogUtils.d("apicache", "先走网络,被唤醒了,此时网络有返回吗?" + (apiResponses[0] != null));
            } else {
                LogUtils.d("apicache", "先走网络,但是网络在规定的时间:" + cacheConfig.getRemoteFirstTimeout() + "毫秒内没有返回");
            }
            // The exception is rethrown only if the fetch finished within the deadline. An
            // ApiException that arrives later is never read, because the cached data has already
            // been chosen.
            if (finished && exceptions[0] != null) {
                throw exceptions[0];
            }
        } catch (InterruptedException e) {
            // On interrupt, a result that is already complete is returned, or null.
            finished = latch.getCount() == 0;
            LogUtils.debug("默认替换", e);
        }
        // On timeout null is returned even if the fetch succeeds later. That late result still
        // reaches the cache through doFetchRemote's own write.
        return finished ? apiResponses[0] : null;
    }

    /**
     * 实现REMOTE_FIRST模式的方法。请求网络成功，则更新缓存，并返回数据，请求网络失败，则继续使用缓存数据。
     *
     * @param url         requestUrl
     * @param cacheConfig config
     * @param etag        Etag
     * @return 网络返回的数据，或者失败的时候返回null。
     */
    @Nullable
    protected ApiResponse doRemoteFirst(String url, CacheConfig cacheConfig,
                                        String etag) {
        ApiResponse apiResponse = null;
        try {
            // Every failure, ApiException included, is swallowed, so the caller keeps the cached
            // response.
            apiResponse = doFetchRemote(cacheConfig, url, etag, true);
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
        return apiResponse;
    }

    /**
     * 默认的自动模式。如果超出了检查时间，则在后台请求网络去更新数据。
     *
     * @param url         requestUrl
     * @param cacheConfig config
     * @param cache       cache
     * @param nowTime     nowTime 该参数是utc时间
     * @param etag        Etag
     */
    protected void doAuto(String url, CacheConfig cacheConfig, ApiCacheEntry cache,
                          long nowTime, String etag) {
        // Once the check time has passed, the refresh runs in the background with syncSave false.
        // That is because this Runnable already runs off the caller's thread, so the write can
        // happen inline. Before the check time, nothing is fetched.
        if (cache.getCheckTime() < nowTime) {
            AppConfig.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        doFetchRemote(cacheConfig, url, etag, false);
                    } catch (Exception e) {
                        LogUtils.debug("默认替换", e);
                    }
                }
            });
        }
    }


    protected <T> FetchMoreResponse<T> httpGetFetchMoreResponse(CacheConfig cacheConfig,
                                                                StringBuilder urlBuilder,
                                                                FetchMoreParams params,
                                                                Class<T> clazz)
            throws InternalException, ApiException, HttpException {
        // The paging parameters are appended to the caller's builder before the URL is used, so
        // they become part of the URL the cache key is derived from.
        buildFetchMoreParams(urlBuilder, params);
        ApiResponse apiResponse = httpGet(cacheConfig, urlBuilder.toString());
        return apiResponse == null ? null : apiResponse.parseFetchMoreResponse(clazz);
    }

    private ApiCacheEntry createCacheEntry(CacheConfig cacheConfig, ApiResponse response) {
        // The generators return lifetimes in seconds, which are turned into absolute epoch
        // milliseconds. For example, cacheTime 300 at nowTime 1,000,000 gives 1,300,000. The long
        // cast keeps large values from overflowing int.
        int cacheTime = cacheConfig.getCacheTimeGenerator().getCacheTime(response);
        int checkTime;
        // Without a check time generator, the response JSON's checkTime field is used. fastjson's
        // getIntValue gives 0 when the field is absent, which puts the check time at now, so any
        // later AUTO read triggers a refresh.
        if (cacheConfig.getCheckTimeGenerator() != null) {
            checkTime = cacheConfig.getCheckTimeGenerator().getCheckTime(response);
        } else {
            checkTime = response.getJsonObject().getIntValue("checkTime");
        }
        long nowTime = System.currentTimeMillis();
        ApiCacheEntry cacheEntry = new ApiCacheEntry();
        cacheEntry.setApiResponse(response);
        cacheEntry.setCacheTime(((long) cacheTime) * 1000L + nowTime);
        cacheEntry.setCheckTime(((long) checkTime) * 1000L + nowTime);
        return cacheEntry;
    }

    protected ApiResponse doFetchRemote(final CacheConfig cacheConfig, final String url, final String etag,
                                        boolean syncSave) throws ApiException, HttpException, InternalException {
        try {
            String requestUrl;
            String jsonString;
            // With an etag, the request is built directly on the OkHttp client so the status code
            // can be checked. The etag travels as an _eTag query parameter, not as a header.
            if (StringUtils.isNotEmpty(etag)) {
                Request.Builder requestBuilder = HttpClientBase.getDefault().prepareBuilder();
                StringBuilder urlBuilder = new StringBuilder(url);
                List<RequestParam> params = new ArrayList<RequestParam>();
                params.add(new RequestParam("_eTag", etag));
                buildUrlWithParams(urlBuilder, params);
                requestUrl = buildFullUrl(urlBuilder.toString());
                requestBuilder.url(requestUrl);
                Response response = HttpClientBase.getDefault().getHttpClient().newCall(requestBuilder.build()).execute();
                if (response.code() == HTTP_STATUS_NOT_MODIFIED) {
                    // On a 304 the body is rebuilt from the entry stored for this URL. A fresh
                    // entry with new times is still written below, even though nothing was
                    // downloaded.
                    jsonString = cacheConfig.getCache(url).getApiResponse().getJsonObject().toJSONString();
                } else {
                    byte[] resBody = HttpClientBase.decodeToBytes(response);
                    jsonString = new String(resBody, "UTF-8");
                }
            } else {
                requestUrl = buildFullUrl(url);
                jsonString = HttpClientBase.getDefault().httpGet(requestUrl);
            }
            JSONObject jsonObject = JSON.parseObject(jsonString);
            ApiResponse apiResponseJson = new ApiResponse(jsonObject);
            // handleResponse runs before the entry is built, so a response it rejects with an
            // exception is never cached.
            handleResponse(requestUrl, apiResponseJson, HttpMethod.Get);
            final ApiCacheEntry cacheEntry = createCacheEntry(cacheConfig, apiResponseJson);
            // When syncSave is true, the write is handed to AppConfig.execute so the caller
            // returns without waiting for storage; otherwise it runs on the current thread. In
            // both cases storage failures are only logged.
            if (syncSave) {
                AppConfig.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cacheConfig.putCache(url, cacheEntry);
                        } catch (Exception e) {
                            LogUtils.debug("默认替换", e);
                        }
                    }
                });
            } else {
                try {
                    cacheConfig.putCache(url, cacheEntry);
                } catch (Exception e) {
                    LogUtils.debug("默认替换", e);
                }
            }
            return apiResponseJson;
        } catch (IOException e) {
            // IOException becomes HttpException and ApiException passes through unchanged.
            // Anything else, parse errors included, is wrapped as InternalException below.
            throw new HttpException("网络不给力");
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalException(e);
        }
    }

    /**
     * A merged config that fails checkConfig becomes EMPTY_CONFIG, so httpGet skips caching for
     * this call instead of throwing.
     */
    protected CacheConfig doMergeConfig(CacheConfig config) {
        CacheConfig mergedConfig = mergeConfig(config, defaultCacheConfig);
        try {
            checkConfig(mergedConfig);
        } catch (Exception e) {
            mergedConfig = CacheConfig.EMPTY_CONFIG;
        }
        return mergedConfig;
    }

    /**
     * The per-call config wins field by field. Only when its autoHandle is true are its null
     * parts, null mode and non-positive timeout filled from the default. With autoHandle false it
     * is used as given, so a config that sets only a mode fails validation and disables caching.
     * Passing null or the default itself returns the default untouched.
     */
    protected static CacheConfig mergeConfig(CacheConfig localCacheConfig, CacheConfig defaultCacheConfig) {
        CacheConfig mergedConfig;
        if (localCacheConfig == defaultCacheConfig || localCacheConfig == null) {
            mergedConfig = defaultCacheConfig;
        } else {
            CacheConfig.Builder builder = new CacheConfig.Builder();
            builder.setKeyGenerator(localCacheConfig.getKeyGenerator())
                    .setCheckTimeGenerator(localCacheConfig.getCheckTimeGenerator())
                    .setAutoHandle(localCacheConfig.isAutoHandle())
                    .setCacheMode(localCacheConfig.getCacheMode())
                    .setCacheTimeGenerator(localCacheConfig.getCacheTimeGenerator())
                    .setRemoteFirstTimeout(localCacheConfig.getRemoteFirstTimeout())
                    .setCacheStorage(localCacheConfig.getCacheStorage());
            if (localCacheConfig.isAutoHandle()) {
                if (localCacheConfig.getCacheMode() == null) {
                    builder.setCacheMode(defaultCacheConfig.getCacheMode());
                }
                if (localCacheConfig.getKeyGenerator() == null) {
                    builder.setKeyGenerator(defaultCacheConfig.getKeyGenerator());
                }
                if (localCacheConfig.getCacheTimeGenerator() == null) {
                    builder.setCacheTimeGenerator(defaultCacheConfig.getCacheTimeGenerator());
                }
                if (localCacheConfig.getCacheStorage() == null) {
                    builder.setCacheStorage(defaultCacheConfig.getCacheStorage());
                }
                if (localCacheConfig.getCheckTimeGenerator() == null) {
                    builder.setCheckTimeGenerator(defaultCacheConfig.getCheckTimeGenerator());
                }
                if (localCacheConfig.getRemoteFirstTimeout() <= 0) {
                    builder.setRemoteFirstTimeout(defaultCacheConfig.getRemoteFirstTimeout());
                }
            }
            mergedConfig = builder.build();
        }
        return mergedConfig;
    }

    /**
     * Throws IllegalArgumentException on the first required part found missing. A missing check
     * time generator only logs a warning, because createCacheEntry can read checkTime from the
     * response instead.
     */
    private void checkConfig(CacheConfig cacheConfig) {
        if (cacheConfig != CacheConfig.EMPTY_CONFIG) {
            if (cacheConfig.getKeyGenerator() == null) {
                throw new IllegalArgumentException("DefaultCacheConfig的CacheKeyGenerator不能为null");
            }
            if (cacheConfig.getCacheStorage() == null) {
                throw new IllegalArgumentException("DefaultCacheConfig的CacheStorage不能为null");
            }
            if (cacheConfig.getCacheTimeGenerator() == null) {
                throw new IllegalArgumentException("DefaultCacheConfig的CacheTimeGenerator不能为null");
            }
            if (cacheConfig.getCacheMode() == null) {
                throw new IllegalArgumentException("DefaultCacheConfig的CacheMode不能为null");
            }
            if (cacheConfig.getCacheMode() == CacheMode.REMOTE_FIRST_WITH_TIMEOUT &&
                    cacheConfig.getRemoteFirstTimeout() <= 0) {
                throw new IllegalArgumentException("当REMOTE_FIRST_WITH_TIMEOUT的时候，remoteFirstTimeout必须大于0");
            }
            if (cacheConfig.getCheckTimeGenerator() == null) {
                LogUtils.w("ApiCache", "DefaultCacheConfig的CheckTimeGenerator为null，将不能使用自动处理");
            }
        }
    }
}
