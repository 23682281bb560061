package cn.callalin.android.core.api.cache.impl;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.cache.CheckTimeGenerator;

/**
 * 取返回数据中的 checkTime（秒），没有时 10 分钟后检查
 */
public class DefaultCheckTimeGenerator implements CheckTimeGenerator {

    private static final int DEFAULT_CHECK_TIME = 10 * 60;

    @Override
    public int getCheckTime(ApiResponse response) {
        int checkTime = response.getJsonObject().getIntValue("checkTime");
        return checkTime > 0 ? checkTime : DEFAULT_CHECK_TIME;
    }
}
