/*
 * Passes value suppliers, removals and request-parameter building through to CommonParams, so
 * callers depend only on the ValueSupplier interface declared here.
 */
package cn.callalin.android.core.utils;

import java.util.Map;

import org.json.JSONObject;

import cn.callalin.android.core.api.params.CommonParams;

public class StatisticsBridge {

    /**
     * 注册一个通用参数值提供者
     */
    public static void register(String name, final ValueSupplier supplier) {
        // Each provider call delegates to the supplier, so the value is read fresh whenever
        // CommonParams asks; a null supplier registers null.
        CommonParams.register(name, supplier != null ? new CommonParams.ValueProvider() {
            @Override
            public String getValue() {
                return supplier.getValue();
            }
        } : null);
    }

    /**
     * 移出指定通用参数
     */
    public static void removeStatistic(String name) {
        CommonParams.unregister(name);
    }

    /**
     * 添加参数到请求
     */
    public static void appendParams(StringBuilder sb, String apiName, Map<String, String> params, boolean appendCommonParams, JSONObject dataToSign) {
        CommonParams.appendParams(sb, apiName, params, appendCommonParams, dataToSign);
    }

    public interface ValueSupplier {
        String getValue();
    }

}
