/*
 * Runs BaseApi against a MockWebServer and checks the requests it sends and the errors it raises.
 * Responses are queued in order and each call takes the next one, while takeRequest shows what was
 * sent. The first test checks the common query parameters, the MD5 sign and a gzip POST body. The
 * second maps an error body, an HTTP 500 and a non-JSON body to ApiException, HttpException and
 * InternalException.
 */
package cn.callalin.android.core.api;

import static org.junit.Assert.*;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okio.Okio;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApiTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    private final BaseApi api = new BaseApi() {
        protected String getApiHost() {
            // The trailing slash is stripped so host plus a path starting with / has only one
            // slash, matching what the sign is computed over.
            return server.url("").toString().replaceAll("/$", "");
        }

        protected String getSignKey() {
            return "key";
        }
    };

    @Before
    public void setUp() {
        AppConfig.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void getWithCommonParamsAndSign_andPostGzip() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"a\":1}}"));
        assertEquals(1, api.httpGetData("/get.htm?x=1", Map.class).get("a"));
        RecordedRequest get = server.takeRequest();
        String path = get.getPath();
        assertTrue(path, path.startsWith("/get.htm?x=1&") && path.contains("&_platform=android&")
                && path.contains("&_pkgName=" + RuntimeEnvironment.getApplication().getPackageName()));
        // The sign must be the last parameter: everything before &sign= is what was signed.
        int i = path.lastIndexOf("&sign=");
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest((api.getApiHost() + path.substring(0, i) + "key").getBytes("UTF-8"));
        // %032x on a positive BigInteger keeps leading zeros, so the result matches SignUtils' two
        // hex digits per byte.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), path.substring(i + 6));

        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":\"ok\"}"));
        assertEquals("ok", api.httpPost("/post.htm", "{\"b\":2}".getBytes("UTF-8"), true).getData(String.class));
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("gzip", post.getHeader("Content-Encoding"));
        // Unpacking the recorded body proves the true flag made httpPost gzip the payload.
        assertEquals("{\"b\":2}", Okio.buffer(Okio.source(new GZIPInputStream(post.getBody().inputStream()))).readUtf8());
    }

    @Test
    public void errors() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"errorCode\":7,\"message\":\"bad\"}"));
        // The three responses are used in order by the /a, /b and /c calls below.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("<html>"));
        try {
            api.httpGet("/a");
            fail();
        } catch (ApiException e) {
            assertEquals("bad", e.getMessage());
            // The message and errorCode come straight from the JSON error body.
            assertEquals(7, e.getApiResponse().getErrorCode());
        }
        try {
            api.httpGet("/b");
            fail();
        } catch (HttpException expected) {
        }
        try {
            api.httpGet("/c");
            fail();
        } catch (InternalException expected) {
        }
    }
}
