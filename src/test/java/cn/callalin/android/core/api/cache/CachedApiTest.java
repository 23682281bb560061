/*
 * Tests CachedApi's cache modes against a local mock HTTP server. A small subclass sends every
 * request to that server and reads the response's "data" field as a String. Each test first fills
 * the cache with an ordinary get, then polls the CacheConfig until the stored entry shows up.
 * Later calls enqueue responses that would change the result. So an unchanged return value shows
 * the cache answered, and the server's request count shows whether the network was reached.
 */
package cn.callalin.android.core.api.cache;

import static org.junit.Assert.*;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.cache.impl.DefaultKeyGenerator;
import cn.callalin.android.core.api.cache.impl.FileCacheStorage;
import cn.callalin.android.core.config.AppConfig;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CachedApiTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    class Api extends CachedApi {
        Api(CacheConfig config) {
            super(config);
        }

        protected String getApiHost() {
            // The mock server's root URL ends in a slash; removing it keeps the appended "/x" path
            // from forming a double slash.
            return server.url("").toString().replaceAll("/$", "");
        }

        protected String getSignKey() {
            return "key";
        }

        /**
         * The tests pass null to use the Api's own config, or a mode-only config to change the
         * cache mode for that one call.
         */
        String get(CacheConfig config) throws Exception {
            ApiResponse response = httpGet(config, "/x");
            // A null response, as in CACHE_ONLY with no stored entry, comes back as null rather
            // than throwing.
            return response == null ? null : response.getData(String.class);
        }
    }

    @Before
    public void setUp() {
        AppConfig.init(RuntimeEnvironment.getApplication());
    }

    private static void body(MockWebServer server, String data) {
        // Every body built here carries eTag "e1", which the AUTO test later expects back as the
        // _eTag query parameter.
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"eTag\":\"e1\",\"data\":\"" + data + "\"}"));
    }

    /**
     * Polls every 20 ms for up to 30 s and fails once the deadline passes; the tests use it
     * because the cache entry appears only after get has returned.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /**
     * File-backed config under the temporary folder with a 300 ms remote-first timeout; every
     * response gets cacheSeconds as its cache time, and the check-time generator always returns
     * -1.
     */
    private CacheConfig config(CacheMode mode, final int cacheSeconds) throws Exception {
        return new CacheConfig.Builder().setCacheMode(mode).setRemoteFirstTimeout(300)
                .setKeyGenerator(new DefaultKeyGenerator())
                .setCacheStorage(new FileCacheStorage.Builder().setDirectory(tmp.getRoot() + "/c").build())
                .setCacheTimeGenerator(r -> cacheSeconds).setCheckTimeGenerator(r -> -1).build();
    }

    /**
     * Per-call config that only picks a mode and turns auto handling on; the tests use it for
     * CACHE_ONLY and REMOTE_FIRST_WITH_TIMEOUT calls.
     */
    private static CacheConfig mode(CacheMode mode) {
        return new CacheConfig.Builder().setCacheMode(mode).setAutoHandle(true).build();
    }

    @Test
    public void defaultConfigMissFetchesAndStores_thenAutoServesCache() throws Exception {
        final CacheConfig config = CacheConfig.createDefault();
        Api api = new Api(config);
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":\"a\"}"));
        assertEquals("a", api.get(null));
        await(() -> config.getCache("/x") != null);
        // This second call must be answered from the stored entry, since no second response was
        // enqueued.
        assertEquals("a", api.get(null));
        // The pause gives any background refresh time to reach the server before the count is
        // checked.
        Thread.sleep(200);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void autoRefreshesInBackground_withETag304RenewingTimes() throws Exception {
        final CacheConfig config = config(CacheMode.AUTO, 600);
        Api api = new Api(config);
        body(server, "a");
        assertEquals("a", api.get(null));
        await(() -> config.getCache("/x") != null);
        final long cacheTime = config.getCache("/x").getCacheTime();

        server.enqueue(new MockResponse().setResponseCode(304));
        // Returns the cached "a" at once while a refresh goes out in the background carrying the
        // stored eTag.
        assertEquals("a", api.get(null));
        // Takes the first fetch off the recorded queue, so the next take is the background
        // revalidation.
        server.takeRequest();
        assertTrue(server.takeRequest().getPath().startsWith("/x?_eTag=e1&"));
        // A 304 only renews the entry's cache time; the data below stays "a".
        await(() -> config.getCache("/x").getCacheTime() > cacheTime);
        assertEquals("a", config.getCache("/x").getApiResponse().getData(String.class));

        body(server, "b");
        // The stale value "a" is still returned now, and the background fetch stores "b", which
        // the next call gets.
        assertEquals("a", api.get(null));
        await(() -> "b".equals(config.getCache("/x").getApiResponse().getData(String.class)));
        assertEquals("b", api.get(null));
    }

    @Test
    public void remoteFirstFallsBackToCache_onFailureAndTimeout() throws Exception {
        final CacheConfig config = config(CacheMode.REMOTE_FIRST, 600);
        Api api = new Api(config);
        body(server, "a");
        assertEquals("a", api.get(null));
        await(() -> config.getCache("/x") != null);
        server.enqueue(new MockResponse().setResponseCode(500));
        // A 500 from the server falls back to the cached "a".
        assertEquals("a", api.get(null));
        // The one-second body delay makes the timed remote-first call return the cached "a"
        // instead of "d".
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":\"d\"}").setBodyDelay(1, TimeUnit.SECONDS));
        assertEquals("a", api.get(mode(CacheMode.REMOTE_FIRST_WITH_TIMEOUT)));
    }

    @Test
    public void cacheOnlyWithoutEntryIsNull_expiredEntryRemoved() throws Exception {
        // A cache time of 0 seconds makes each stored entry expired almost at once.
        final CacheConfig config = config(CacheMode.AUTO, 0);
        Api api = new Api(config);
        // CACHE_ONLY with an empty cache returns null.
        assertNull(api.get(mode(CacheMode.CACHE_ONLY)));
        body(server, "a");
        assertEquals("a", api.get(null));
        await(() -> config.getCache("/x") != null);
        // The 5 ms pause makes sure the clock has moved past the entry's zero-second lifetime.
        Thread.sleep(5);
        assertNull(api.get(mode(CacheMode.CACHE_ONLY)));
        // Reading the expired entry also deleted it from storage.
        assertNull(config.getCache("/x"));
        // A single request shows neither CACHE_ONLY call reached the network.
        assertEquals(1, server.getRequestCount());
    }
}
