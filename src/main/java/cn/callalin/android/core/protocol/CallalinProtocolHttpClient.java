/*
 * Runs HTTP GET and form POST requests on behalf of the web page and returns the body as text or
 * Base64 along with the response headers. Request headers and form fields arrive as JSON objects,
 * which parseParams turns into RequestParam lists. Each request is tagged with its httpId, so the
 * page can stop it through getHttpClient().cancel(httpId). This singleton owns its own
 * OkHttpClient, separate from HttpClientBase, with 60 s timeouts.
 */
package cn.callalin.android.core.protocol;

import android.util.Base64;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.callalin.android.core.http.RequestParam;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

/**
 * 网页发起的 HTTP 请求；每个请求以 httpId 为 tag，getHttpClient().cancel(httpId) 可终止它
 */
public class CallalinProtocolHttpClient {

    public enum ProtocolHttpMethod {
        Get, Post
    }

    public static class HttpResult {
        public String content;
        public Map<String, String> headers;
    }

    private static CallalinProtocolHttpClient instance;
    /**
     * Per instance rather than static; getInstance makes sure only one exists.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    {
        httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
        httpClient.setReadTimeout(60, TimeUnit.SECONDS);
    }

    public static synchronized CallalinProtocolHttpClient getInstance() {
        if (instance == null) {
            instance = new CallalinProtocolHttpClient();
        }
        return instance;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * GET；header 为请求头的 JSON 对象，base64 为 true 时内容以 Base64 返回
     */
    public HttpResult request(String httpId, String url, String header, boolean base64) throws IOException {
        return execute(prepareBuilder(httpId, url, header), base64);
    }

    /**
     * POST 表单；params 为参数的 JSON 对象
     */
    public HttpResult request(String httpId, String url, String header, String params, boolean base64) throws IOException {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (RequestParam param : parseParams(params)) {
            form.add(param.getName(), param.getValue());
        }
        return execute(prepareBuilder(httpId, url, header).post(form.build()), base64);
    }

    private Request.Builder prepareBuilder(String httpId, String url, String header) {
        Request.Builder builder = new Request.Builder().url(url).tag(httpId);
        for (RequestParam param : parseParams(header)) {
            // header() replaces earlier values, so a name can carry only one value, taken from the
            // JSON object.
            builder.header(param.getName(), param.getValue());
        }
        return builder;
    }

    private HttpResult execute(Request.Builder builder, boolean base64) throws IOException {
        Response response = httpClient.newCall(builder.build()).execute();
        ResponseBody body = response.body();
        // A non-2xx reply closes the body and throws, so the caller receives no content or headers
        // for it.
        if (!response.isSuccessful()) {
            IOUtils.close(body);
            throw new IOException("HTTP " + response.code());
        }
        byte[] bytes = body.bytes();
        HttpResult result = new HttpResult();
        if (base64) {
            // NO_WRAP keeps the result on one line, with no line breaks that would break a
            // JavaScript string.
            result.content = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } else {
            MediaType type = body.contentType();
            Charset utf8 = Charset.forName("UTF-8");
            // Uses the charset from Content-Type when present, otherwise UTF-8, e.g. text/html;
            // charset=GBK decodes as GBK.
            result.content = new String(bytes, type != null ? type.charset(utf8) : utf8);
        }
        result.headers = new LinkedHashMap<>();
        Headers headers = response.headers();
        for (int i = 0; i < headers.size(); i++) {
            // A repeated header name keeps only its last value, at the position where the name
            // first appeared.
            result.headers.put(headers.name(i), headers.value(i));
        }
        return result;
    }

    /**
     * 把名称到值的 JSON 对象转为参数列表，空或无法解析时为空列表
     */
    public static List<RequestParam> parseParams(String json) {
        List<RequestParam> list = new ArrayList<>();
        if (StringUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONObject jo = new JSONObject(json);
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers and booleans into their text, so {"a":1} gives the value
                // "1".
                list.add(new RequestParam(key, jo.optString(key)));
            }
        } catch (Exception e) {
            // Invalid JSON leaves the list empty, so the request simply goes out without those
            // headers or fields.
            LogUtils.logException("", e);
        }
        return list;
    }
}
