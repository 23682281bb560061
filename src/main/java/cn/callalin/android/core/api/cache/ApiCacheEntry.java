/*
 * Holds one cached API response with the ETag read from its JSON, the time it was last checked and
 * the time it was cached; only the three-argument constructor sets the ETag, and no setter changes
 * it.
 */
package cn.callalin.android.core.api.cache;

import cn.callalin.android.core.api.ApiResponse;

public class ApiCacheEntry {
    private String etag;
    private long checkTime; // 上次检查时间
    private ApiResponse apiResponse; // json数据
    private long cacheTime;

    public ApiCacheEntry() {
    }

    public ApiCacheEntry(ApiResponse apiResponse, long checkTime, long cacheTime) {
        this.apiResponse = apiResponse;
        this.checkTime = checkTime;
        this.cacheTime = cacheTime;
        // The ETag is read once, here, so a later setApiResponse leaves the old ETag in place; a
        // null response or JSON object fails at this line.
        this.etag = apiResponse.getJsonObject().getString("eTag");
    }

    public String getEtag() {
        return etag;
    }

    public ApiResponse getApiResponse() {
        return apiResponse;
    }

    public void setApiResponse(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }
}
