package cn.callalin.android.core.api;

import cn.callalin.android.core.api.fetchmore.FetchMoreResponse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 接口返回的 json：success, errorCode, message, data
 */
public class ApiResponse {

    private final JSONObject jsonObject;

    public ApiResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public boolean isSuccess() {
        return jsonObject.getBooleanValue("success");
    }

    public int getErrorCode() {
        return jsonObject.getIntValue("errorCode");
    }

    public String getMessage() {
        return jsonObject.getString("message");
    }

    public <T> T getData(Class<T> clazz) {
        return jsonObject.getObject("data", clazz);
    }

    public <T> List<T> getDataArray(Class<T> clazz) {
        JSONArray array = jsonObject.getJSONArray("data");
        return array == null ? null : array.toJavaList(clazz);
    }

    /**
     * data 为 {itemList, cursor, hasMore}
     */
    public <T> FetchMoreResponse<T> parseFetchMoreResponse(Class<T> clazz) {
        JSONObject data = jsonObject.getJSONObject("data");
        if (data == null) {
            return null;
        }
        JSONArray itemList = data.getJSONArray("itemList");
        FetchMoreResponse<T> response = new FetchMoreResponse<T>();
        response.setItemList(itemList == null ? null : itemList.toJavaList(clazz));
        response.setCursor(data.getString("cursor"));
        response.setHasMore(data.getBooleanValue("hasMore"));
        return response;
    }
}
