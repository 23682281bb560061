/*
 * Checks that values registered through CommonParams and StatisticsBridge appear in the common
 * parameter map and in URLs built by appendParams. It also checks that unregistering removes them.
 * Both registries are process-wide, so the finally block always takes the test's entries out
 * again.
 */
package cn.callalin.android.core.api.params;

import static org.junit.Assert.*;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.StatisticsBridge;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonParamsTest {

    @Test
    public void providersAppearInParamsUntilRemoved() throws Exception {
        AppConfig.init(RuntimeEnvironment.getApplication());
        CommonParams.register("_a", () -> "1 2");
        StatisticsBridge.register("_b", () -> "3");
        try {
            assertEquals("android", CommonParams.commonParams().get("_platform"));
            // paramsWithData stores the data under the empty-string key.
            assertEquals("data", CommonParams.paramsWithData("data").get(""));
            StringBuilder get = new StringBuilder("http://h/p?");
            // With true, parameters go into the query: common ones first, then provider values
            // form-encoded ("1 2" becomes "1+2"), then the extra map, and last the JSON config
            // URL-encoded as _config.
            CommonParams.appendParams(get, "", Collections.singletonMap("x", "y"), true, new JSONObject("{\"c\":1}"));
            String url = get.toString();
            assertTrue(url, url.startsWith("http://h/p?_platform=android&") && url.contains("&_a=1+2&_b=3&")
                    && url.contains("&x=y") && url.endsWith("&_config=%7B%22c%22%3A1%7D"));
            StringBuilder post = new StringBuilder("http://h/p");
            // With false and no extras, app info is appended as JSON after "#_appinfo="; the
            // substring skips those 10 characters to parse it.
            CommonParams.appendParams(post, "", null, false, null);
            JSONObject appInfo = new JSONObject(post.substring(post.indexOf("#_appinfo=") + 10));
            assertEquals("3", appInfo.getString("_b"));
        } finally {
            CommonParams.unregister("_a");
            StatisticsBridge.removeStatistic("_b");
        }
        // After unregistering, neither key is left in the common map.
        assertFalse(CommonParams.commonParams().containsKey("_a") || CommonParams.commonParams().containsKey("_b"));
    }
}
