package cn.callalin.android.core.api.exception;

import cn.callalin.android.core.api.ApiResponse;

/**
 * 服务器返回了不成功的结果
 */
public class ApiException extends Exception {

    private final ApiResponse apiResponse;

    public ApiException(ApiResponse apiResponse) {
        super(apiResponse.getMessage());
        this.apiResponse = apiResponse;
    }

    public ApiResponse getApiResponse() {
        return apiResponse;
    }
}
