/*
 * Checks that ConfigManager loads remote config, turns its string values into typed settings,
 * matches host URLs, and limits how often it fetches again. An interceptor on the shared default
 * HTTP client sends every request to the mock server while keeping the path and query, so the real
 * config path can be checked. It is removed after each test because the client is shared.
 * IntervalRunner's static instance map is cleared by reflection so limits left by earlier tests do
 * not block the first fetch.
 */
package cn.callalin.android.core.config;

import static org.junit.Assert.*;

import cn.callalin.android.core.http.HttpClientBase;
import cn.callalin.android.core.utils.RunnerLimits;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    /**
     * Rewrites only scheme, host and port; the path and query of the original request stay as they
     * are.
     */
    private final Interceptor toServer = chain -> chain.proceed(chain.request().newBuilder().url(chain.request().httpUrl()
            .newBuilder().scheme("http").host(server.getHostName()).port(server.getPort()).build()).build());

    @Before
    public void setUp() throws Exception {
        AppConfig.init(RuntimeEnvironment.getApplication());
        HttpClientBase.getDefault().getHttpClient().interceptors().add(toServer);
        // the throttle runners are process-wide: start from a fresh one
        Field instances = RunnerLimits.IntervalRunner.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    @After
    public void tearDown() {
        HttpClientBase.getDefault().getHttpClient().interceptors().remove(toServer);
    }

    @Test
    public void readsRemoteConfig_throttlesRefresh() throws Exception {
        // All values are strings. The hosts entry is JSON inside a JSON string, so each regex
        // backslash is escaped twice over; after both parses the pattern is m\.foo\.com.
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"oort_protect_value\":\"true\","
                + "\"min_leave_time\":\"10\",\"advert_startup_interval\":\"0\","
                + "\"callalin_hosts\":\"{\\\"hostsRegexList\\\":[\\\"m\\\\\\\\.foo\\\\\\\\.com\\\"]}\"}}"));
        // This second response would set min_leave_time to 99 if another fetch happened; the last
        // assertions show it is never requested.
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"min_leave_time\":\"99\"}}"));
        ConfigManager.RemoteConfig remote = ConfigManager.RemoteConfig.create();
        ConfigManager manager = new ConfigManager(remote);
        long deadline = System.currentTimeMillis() + 30000;
        // Polls up to 30 s until the fetched map is in place.
        while (remote.getConfigMap() == null) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        assertTrue(server.takeRequest().getPath().startsWith("/api/open/v4/config/get.htm?_platform=android&"));
        assertTrue(manager.getOORTProtectSwitch());
        // The string "10" becomes 10000, read as seconds and returned in milliseconds.
        assertEquals(10000, manager.getMinLeaveTime());
        // A remote value of "0" still yields 5 * 60 * 1000.
        assertEquals(5 * 60 * 1000, manager.getAdvertStartupInterval());
        // Host matching ignores case.
        assertTrue(manager.isCallalinHostUrl("https://M.foo.com/a"));
        // A host missing from the remote list is accepted too, even without a scheme.
        assertTrue(manager.isCallalinHostUrl("www.sampleapps.example/b"));
        // The host must match as a whole; a longer domain that only starts with an allowed host is
        // rejected.
        assertFalse(manager.isCallalinHostUrl("https://m.foo.com.evil.org/"));
        assertFalse(manager.isCallalinHostUrl("https://www.sampleapps.example.evil.org/"));
        // Waits so that a refresh, if the limit allowed one, would have reached the server.
        Thread.sleep(300);
        assertEquals(1, server.getRequestCount());
        assertEquals(10000, manager.getMinLeaveTime());
    }
}
