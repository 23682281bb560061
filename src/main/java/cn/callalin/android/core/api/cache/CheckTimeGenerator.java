package cn.callalin.android.core.api.cache;

import cn.callalin.android.core.api.ApiResponse;

/**
 * Api的检查时间生成器
 */
public interface CheckTimeGenerator {

    /**
     * 根据ApiResponse生成缓存检查时间（秒）。
     *
     * @param response apiResponse
     * @return checkTime
     */
    int getCheckTime(ApiResponse response);
}
