/*
 * Tests HttpCache's response caching. A response with max-age 60 is served again without a
 * request. A gzip response with max-age 0 and an ETag is revalidated with If-None-Match, and its
 * 304 is answered with the stored decompressed body. The static instance is cleared by reflection
 * first, so getInstance builds a fresh one.
 */
package cn.callalin.android.core.http;

import static org.junit.Assert.*;

import cn.callalin.android.core.config.AppConfig;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.lang.reflect.Field;
import java.util.zip.GZIPOutputStream;

import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpCacheTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void servedFromDiskWithinMaxAge_revalidatedWithETagAfter() throws Exception {
        AppConfig.init(RuntimeEnvironment.getApplication());
        // the singleton keeps the folder of the test that made it: make it in this one
        Field instance = HttpCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        HttpCache cache = HttpCache.getInstance();

        server.enqueue(new MockResponse().setBody("one").setHeader("Cache-Control", "max-age=60"));
        String fresh = server.url("/fresh").toString();
        assertEquals("one", cache.httpGet(fresh));
        assertEquals("one", cache.httpGet(fresh));
        // The second read of the fresh URL came from the disk cache.
        assertEquals(1, server.getRequestCount());

        // The body is gzip-compressed and marked with Content-Encoding, so httpGet must decode it
        // to "two" both from the network and from the cache after the 304.
        Buffer gzipped = new Buffer();
        GZIPOutputStream out = new GZIPOutputStream(gzipped.outputStream());
        out.write("two".getBytes("UTF-8"));
        out.close();
        server.enqueue(new MockResponse().setBody(gzipped).setHeader("Content-Encoding", "gzip")
                .setHeader("Cache-Control", "max-age=0").setHeader("ETag", "\"v1\""));
        server.enqueue(new MockResponse().setResponseCode(304).setHeader("ETag", "\"v1\""));
        String stale = server.url("/stale").toString();
        assertEquals("two", cache.httpGet(stale));
        assertEquals("two", cache.httpGet(stale));
        // Takes the "/fresh" request and the first "/stale" request off the queue; the third is
        // the revalidation.
        server.takeRequest();
        server.takeRequest();
        assertEquals("\"v1\"", server.takeRequest().getHeader("If-None-Match"));
    }
}
