/*
 * Fetches URLs through one process-wide OkHttpClient and returns the body as bytes, as UTF-8 text
 * or as a raw stream. Every call builds its request from prepareBuilder and runs it through
 * execute, which closes the body and throws IOException on any non-2xx reply. The bytes path then
 * unpacks gzip bodies with decodeToBytesFromHeader, while httpGetResponse asks for an uncompressed
 * body and passes its stream on. Subclasses and the getDefault singleton all share the same client
 * and timeouts.
 */
package cn.callalin.android.core.http;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import cn.callalin.android.core.utils.IOUtils;

/**
 * 共享一个 OkHttpClient 的 HTTP 客户端
 */
public class HttpClientBase {

    /**
     * Static, so every instance and subclass shares this client's connection pool and the 15 s
     * connect / 30 s read timeouts set below.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    private static HttpClientBase defaultInstance;

    static {
        httpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        httpClient.setReadTimeout(30, TimeUnit.SECONDS);
    }

    protected HttpClientBase() {
    }

    public static synchronized HttpClientBase getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new HttpClientBase();
        }
        return defaultInstance;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * 带默认请求头的 Request.Builder；gzip 由本类自行解压
     */
    public Request.Builder prepareBuilder() {
        // The caller sets Accept-Encoding itself, so the body arrives still compressed and
        // decodeToBytes has to unpack it.
        return new Request.Builder().header("Accept-Encoding", "gzip");
    }

    public String httpGet(String url) throws IOException {
        return new String(toBytes(prepareBuilder().url(url)), "UTF-8");
    }

    public ContentStream httpGetResponse(String url) throws IOException {
        // header() replaces the gzip value from prepareBuilder, so contentLength matches the bytes
        // actually read; the body stays open and must be closed by whoever holds the returned
        // stream.
        Response response = execute(prepareBuilder().url(url).header("Accept-Encoding", "identity"));
        return new ContentStream(response.body().contentLength(), response.body().byteStream());
    }

    protected byte[] toBytes(Request.Builder builder) throws IOException {
        return decodeToBytes(execute(builder));
    }

    private Response execute(Request.Builder builder) throws IOException {
        Response response = getHttpClient().newCall(builder.build()).execute();
        if (!response.isSuccessful()) {
            IOUtils.close(response.body());
            throw new IOException("HTTP " + response.code());
        }
        return response;
    }

    public static byte[] decodeToBytes(Response response) throws IOException {
        return decodeToBytesFromHeader(response.body().bytes(), response.headers().toMultimap());
    }

    /**
     * 按 Content-Encoding 解压 gzip 内容，其它编码原样返回
     */
    public static byte[] decodeToBytesFromHeader(byte[] bytes, Map<String, List<String>> headers) throws IOException {
        if (headers != null) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                // Only a header whose value list holds exactly "gzip" triggers unpacking: ["gzip"]
                // is decompressed, ["deflate"] or a null map returns the input bytes unchanged.
                if ("Content-Encoding".equalsIgnoreCase(header.getKey()) && header.getValue().contains("gzip")) {
                    GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        IOUtils.copy(in, out);
                    } finally {
                        IOUtils.close(in);
                    }
                    return out.toByteArray();
                }
            }
        }
        return bytes;
    }
}
