/*
 * Serves remote configuration values by key from a map held by a shared RemoteConfig. That map is
 * first filled from a local cache and later replaced by throttled background network fetches.
 * Every lookup through getConfigValue starts a refresh attempt but answers from the map as it
 * stands, so new values only show up on later calls. Typed getters parse the raw strings with
 * their own defaults, and the host check combines a remotely supplied regex list with a fixed
 * local pattern.
 */
package cn.callalin.android.core.config;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.callalin.android.core.api.cache.CacheConfig;
import cn.callalin.android.core.api.cache.CacheMode;
import cn.callalin.android.core.api.cache.CachedApi;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.RunnerLimits;
import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 在线参数管理-获取在线参数
 */
public class ConfigManager {
    private static final String TAG = ConfigManager.class.getSimpleName();

    /**
     * Shared by all instances; each constructor replaces it, so every instance reads whichever
     * RemoteConfig was set last.
     */
    private static RemoteConfig configApi;

    @Deprecated
    public ConfigManager() {
        configApi = RemoteConfig.create();
    }

    ConfigManager(RemoteConfig configApi) {
        ConfigManager.configApi = configApi;
    }

    /**
     * The holder class is initialized on the first call, so the RemoteConfig and its cache read
     * are created once and lazily, with the JVM's class-initialization lock covering concurrent
     * first calls.
     */
    public static ConfigManager getInstance() {
        return ConfigHolder.INSTANCE;
    }

    public String getTestValue() {
        return getConfigValue("test.value");
    }

    /**
     * Returns true when the URL's host matches either a remote regex or the built-in pattern; an
     * empty URL or one with no resolvable host gives false. Lowercasing here means regexes only
     * need to handle lower case.
     */
    public boolean isCallalinHostUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = getHost(url);
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase();

        // The remote check runs first and, through getConfigValue, also starts a throttled
        // refresh.
        return isCallalinHostCheckByRemote(host)
                || isCallalinHostCheckByLocal(host);
    }

    @Nullable
    static String getHost(String url) {
        String host;
        try {
            host = Uri.parse(url).getHost();
            if (TextUtils.isEmpty(host)) {
                host = getHost("http://" + url);
            }
        } catch (Exception e) {
            // Any parse failure is reported as null rather than thrown.
            host = null;
        }

        return host;
    }

    static boolean isCallalinHostCheckByLocal(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase();

        // String.matches must cover the whole host: an optional run of subdomain labels, one of
        // the two listed names, then exactly one lowercase label. So a.b.name.com matches, but
        // name.co.uk does not.
        return host.matches("(.+\\.)?(sampleapps|samplecorp)\\.[a-z]+");
    }

    /**
     * Expects callalin_hosts to be a JSON object whose hostsRegexList array holds regexes, each
     * matched against the whole host, and returns on the first match. A missing value, an empty
     * list, or any JSON or regex error gives false.
     */
    boolean isCallalinHostCheckByRemote(String host) {
        try {
            String configValue = getConfigValue("callalin_hosts");
            if (TextUtils.isEmpty(configValue)) {
                return false;
            }

            JSONObject jsonObject = JSON.parseObject(configValue);
            JSONArray jsonArray = jsonObject.getJSONArray("hostsRegexList");

            if (jsonArray != null && jsonArray.size() != 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    String regex = jsonArray.getString(i);
                    // Empty entries are skipped so they never reach matches.
                    if (!TextUtils.isEmpty(regex) && host.matches(regex)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }

        return false;
    }

    public JSONArray getDisableCloseButtonList() {
        String configValue = getConfigValue("disable_close_button");
        // Parsed afresh on every call and null when the value is absent or empty; a parse error is
        // not caught here.
        return TextUtils.isEmpty(configValue) ? null : JSON.parseArray(configValue);
    }

    public String getRemainConfig() {
        return getConfigValue("remain_config");
    }

    public String getWebviewFormInjectWhiteList() {
        return getConfigValue("webview_forminject_whitelist");
    }

    public boolean getOORTProtectSwitch() {
        String configValue = getConfigValue("oort_protect_value");

        // Boolean.valueOf is true only for "true" in any letter case, so any other text, or no
        // value, gives false.
        return StringUtils.isEmpty(configValue) ? false : Boolean.valueOf(configValue);
    }

    /**
     * @return 最小离开时间（毫秒）
     */
    public long getMinLeaveTime() {
        // The key holds seconds, so "30" gives 30000 ms and zero stays 0 ms. Negatives, or text
        // for which parseInt returns its -1 fallback, use 300000 ms.
        long defaultValue = 5 * 60 * 1000;
        String minLeaveTimeInString = getConfigValue("min_leave_time");
        long minLeaveTime = MiscUtils.parseInt(minLeaveTimeInString, -1);
        if (minLeaveTime <= -1) {
            minLeaveTime = defaultValue;
        } else {
            minLeaveTime = minLeaveTime * 1000L;
        }
        return minLeaveTime;
    }

    /**
     * 获取广告启动时间间隔
     *
     * @return 单位：毫秒
     */
    public long getAdvertStartupInterval() {
        // 默认5分钟
        long defaultValue = 5 * 60 * 1000;
        String advertStartupInterval = getConfigValue("advert_startup_interval");
        long startupInterval = MiscUtils.parseInt(advertStartupInterval, -1);
        // Unlike getMinLeaveTime, zero also falls back to the default, so the result is never 0;
        // "120" yields 120000.
        if (startupInterval <= 0) {
            return defaultValue;
        }
        return startupInterval * 1000L;
    }

    /**
     * 表单注入是否使用在线js
     */
    public boolean isFormInjectUseOnlineJs() {
        String configValue = getConfigValue("form_inject_use_online");
        // Exact, case-sensitive comparison, so "TRUE" counts as false, unlike in
        // getOORTProtectSwitch.
        return "true".equals(configValue);
    }

    /**
     * Returns null when the map is null or empty, when the key is absent, or when anything throws.
     */
    public String getConfigValue(String key) {
        try {
            // Fires before the read, but the fetch is asynchronous and throttled, so this call
            // still sees the current map.
            configApi.refreshAsync();

            Map<String, String> map = configApi.getConfigMap();
            if (!CollectionUtils.isEmpty(map)) {
                return map.get(key);
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
        }
        return null;
    }


    /**
     * 获取在线参数详细
     */
    static class RemoteConfig extends CachedApi {

        /**
         * Null until the cache or a fetch supplies it; it is replaced as a whole, never edited in
         * place.
         */
        private Map<String, String> configMap;
        /**
         * Built with a 60000 ms interval under the _remote_config_ name; runIfAllowed decides
         * whether a network refresh may run now.
         */
        private RunnerLimits.IntervalRunner refresher = RunnerLimits.IntervalRunner.getInstance(AppConfig.getContext(), "_remote_config_", 60 * 1000L);

        private RemoteConfig() {
        }

        /**
         * Reads only the cached copy of the config endpoint, so this does no network I/O; if there
         * is no cached copy, it asks for a background fetch.
         */
        private void init() {
            CacheConfig cacheConfig = new CacheConfig.Builder()
                    .setCacheMode(CacheMode.CACHE_ONLY)
                    .setAutoHandle(true)
                    .build();

            try {
                configMap = httpGetData(cacheConfig, "/api/open/v4/config/get.htm", Map.class);
                LogUtils.info("remoteConfig", "remoteConfig=" + configMap);
                if (configMap == null) {
                    refreshAsync();
                }
            } catch (Exception e) {
                LogUtils.debug(ConfigManager.TAG, e);
            }
        }

        /**
         * init must run before use, which is why the constructor is private and callers build
         * instances here.
         */
        public static RemoteConfig create() {
            RemoteConfig remoteConfig = new RemoteConfig();
            remoteConfig.init();
            return remoteConfig;
        }

        public Map<String, String> getConfigMap() {
            return configMap;
        }

        /**
         * Does nothing until AppConfig reports ready, then hands the work to AppConfig's executor.
         */
        public void refreshAsync() {
            if (AppConfig.isReady()) {
                AppConfig.execute(new Runnable() {
                    @Override
                    public void run() {
                        refresher.runIfAllowed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Map map = httpGetData("/api/open/v4/config/get.htm", Map.class);
                                    LogUtils.info("remoteConfig", "httpGetData.map=" + map);
                                    // A null or empty response keeps the previous map, so a bad
                                    // fetch never clears known values.
                                    if (CollectionUtils.isNotEmpty(map)) {
                                        configMap = map;
                                    }
                                } catch (Exception e) {
                                    LogUtils.debug(ConfigManager.TAG, e);
                                }
                            }
                        });
                    }
                });
            }
        }

        @Override
        protected String getApiHost() {
            return "https://config.sampleapps.example";
        }

        @Override
        protected String getSignKey() {
            return "YOUR_SIGN_KEY";
        }
    }

    private static class ConfigHolder {
        static final ConfigManager INSTANCE = new ConfigManager(RemoteConfig.create());
    }
}
