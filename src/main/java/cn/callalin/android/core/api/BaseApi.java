package cn.callalin.android.core.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.fetchmore.FetchMoreParams;
import cn.callalin.android.core.api.params.CommonParams;
import cn.callalin.android.core.http.HttpClientBase;
import cn.callalin.android.core.http.RequestParam;
import cn.callalin.android.core.utils.SignUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.UrlUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * json 接口的基类：请求地址为 host + url + 公共参数 + 签名
 */
public abstract class BaseApi {

    public enum HttpMethod {
        Get, Post
    }

    protected abstract String getApiHost();

    protected abstract String getSignKey();

    protected String buildFullUrl(String url) {
        StringBuilder builder = new StringBuilder(getApiHost()).append(url);
        CommonParams.appendParams(builder, "", null, true, null);
        return SignUtils.sign(builder.toString(), getSignKey());
    }

    protected void buildUrlWithParams(StringBuilder urlBuilder, List<RequestParam> params) {
        for (RequestParam param : params) {
            urlBuilder.append(urlBuilder.indexOf("?") == -1 ? "?" : "&")
                    .append(param.getName()).append("=").append(UrlUtils.encode(param.getValue(), "UTF-8"));
        }
    }

    protected void buildFetchMoreParams(StringBuilder urlBuilder, FetchMoreParams params) {
        if (params != null) {
            List<RequestParam> list = new ArrayList<RequestParam>();
            if (StringUtils.isNotEmpty(params.getCursor())) {
                list.add(new RequestParam("cursor", params.getCursor()));
            }
            if (params.getPageSize() > 0) {
                list.add(new RequestParam("pageSize", String.valueOf(params.getPageSize())));
            }
            buildUrlWithParams(urlBuilder, list);
        }
    }

    /**
     * 结果不成功时抛出 ApiException
     */
    protected void handleResponse(String url, ApiResponse response, HttpMethod method) throws ApiException {
        if (!response.isSuccess()) {
            throw new ApiException(response);
        }
    }

    protected ApiResponse httpGet(String url) throws ApiException, HttpException, InternalException {
        String fullUrl = buildFullUrl(url);
        try {
            return parse(fullUrl, HttpClientBase.getDefault().httpGet(fullUrl), HttpMethod.Get);
        } catch (IOException e) {
            throw new HttpException("网络不给力");
        }
    }

    protected <T> T httpGetData(String url, Class<T> clazz) throws InternalException, ApiException, HttpException {
        return httpGet(url).getData(clazz);
    }

    protected <T> List<T> httpGetDataList(String url, Class<T> clazz) throws InternalException, ApiException, HttpException {
        return httpGet(url).getDataArray(clazz);
    }

    /**
     * @param gzip 为 true 时请求体以 gzip 压缩发送
     */
    protected ApiResponse httpPost(String url, byte[] body, boolean gzip) throws ApiException, HttpException, InternalException {
        String fullUrl = buildFullUrl(url);
        try {
            Request.Builder builder = HttpClientBase.getDefault().prepareBuilder().url(fullUrl);
            if (gzip) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPOutputStream gos = new GZIPOutputStream(bos);
                gos.write(body);
                gos.close();
                body = bos.toByteArray();
                builder.header("Content-Encoding", "gzip");
            }
            builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
            Response response = HttpClientBase.getDefault().getHttpClient().newCall(builder.build()).execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return parse(fullUrl, new String(HttpClientBase.decodeToBytes(response), "UTF-8"), HttpMethod.Post);
        } catch (IOException e) {
            throw new HttpException("网络不给力");
        }
    }

    private ApiResponse parse(String url, String json, HttpMethod method) throws ApiException, InternalException {
        ApiResponse response;
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            if (jsonObject == null) {
                throw new JSONException("empty response");
            }
            response = new ApiResponse(jsonObject);
        } catch (Exception e) {
            throw new InternalException(e);
        }
        handleResponse(url, response, method);
        return response;
    }
}
