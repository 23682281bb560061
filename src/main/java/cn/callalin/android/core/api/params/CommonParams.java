/*
 * Builds the common parameters sent with every API request and attaches them, with the caller's
 * business data, to a URL being built. commonParams gathers app, device, screen, network, location
 * and phone values into an insertion-ordered map, then applies values from providers added through
 * register. appendParams picks the format: a GET request gets URL-encoded key=value pairs after
 * '?', any other request gets one _appinfo JSON object after '#'. In both cases an optional config
 * object is appended as URL-encoded _config. The providers map is static and shared by all calls.
 */
package cn.callalin.android.core.api.params;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.callalin.android.core.PhoneStore;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.ConfigValueProvider;
import cn.callalin.android.core.data.CityData;
import cn.callalin.android.core.device.DeviceIds;
import cn.callalin.android.core.location.LocationCache;
import cn.callalin.android.core.location.LocationInfo;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.DeviceIdUtils;
import cn.callalin.android.core.utils.UrlUtils;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.DisplayUtils;
import cn.callalin.android.core.utils.SystemInfo;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.NetworkUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommonParams {
    /**
     * Called on every commonParams run; returning null leaves that parameter out for the call.
     */
    public static interface ValueProvider {
        public String getValue();
    }

    //LinkedHashMap，保持注册顺序
    private static Map<String, CommonParams.ValueProvider> providers = new LinkedHashMap<String, CommonParams.ValueProvider>();

    /**
     * 注册公参
     *
     * @param key      参数名称
     * @param provider 参数值生成器
     */
    public static void register(String key, CommonParams.ValueProvider provider) {
        // Registering an existing key replaces its provider but keeps its first position in the
        // order, and since providers are applied last, a key named like a built-in parameter
        // overrides it.
        providers.put(key, provider);
    }

    /**
     * 注销某个公参
     *
     * @param key 参数名称
     */
    public static void unregister(String key) {
        providers.remove(key);
    }

    /**
     * @param params 业务数据
     * @param args   额外参数
     * @param config 配置信息
     * @return 最终的查询字符串
     */
    private static String buildQueryWithConfig(String params, Map<String, String> args, JSONObject config) {
        StringBuilder builder = new StringBuilder();
        // Common and business values are URL-encoded here, but args values are copied as given, so
        // callers must encode them; an args key equal to a common key replaces that value.
        HashMap<String, String> commonQuery = encodeParams(params);
        //允许传入额外的参数
        if (CollectionUtils.isNotEmpty(args)) {
            for (Map.Entry<String, String> e : args.entrySet()) {
                commonQuery.put(e.getKey(), e.getValue());
            }
        }

        // Only logs; reserved keys are still written, and the real _config is appended after them.
        if (commonQuery.containsKey("_config") || commonQuery.containsKey("_appinfo")) {
            LogUtils.error("devuser", "参数里面不允许带有_config或者_appinfo");
        }
        // The pairs come out in insertion order because commonParams builds a LinkedHashMap.
        for (Map.Entry<String, String> entry : commonQuery.entrySet()) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Drops the trailing '&'; commonParams always adds _platform, so the builder is never
        // empty here.
        builder.deleteCharAt(builder.length() - 1);
        if (config != null) {
            // The config JSON is encoded as a whole here, unlike the pairs above, which were
            // encoded one value at a time.
            builder.append("&_config=").append(UrlUtils.encode(config.toString(), "UTF-8"));
        }
        return builder.toString();
    }

    /**
     * 生成_appinfo查询字符串
     */
    private static String buildAppInfoQuery(String params, JSONObject config) {
        StringBuilder builder = new StringBuilder();
        // The JSON holds the already URL-encoded values, and the JSON text is appended without
        // further encoding.
        JSONObject jsonObject = new JSONObject(encodeParams(params));
        builder.append("_appinfo=").append(jsonObject.toString());
        if (config != null) {
            builder.append("&_config=").append(UrlUtils.encode(config.toString(), "UTF-8"));
        }
        return builder.toString();
    }

    public static void appendParams(StringBuilder builder, String params, Map<String, String> args, boolean isGetMethod, JSONObject config) {
        if (isGetMethod) {
            if (builder.indexOf("?") == -1) {
                builder.append("?");
            } else if (builder.indexOf("?") != builder.length() - 1) {
                builder.append("&");
            }
            builder.append(buildQueryWithConfig(params, args, config));
        } else {
            // Non-GET requests carry the parameters in the fragment after '#', with the same rules
            // for a missing, trailing or existing '#'.
            if (builder.indexOf("#") == -1) {
                builder.append("#");
            } else if (builder.indexOf("#") != builder.length() - 1) {
                builder.append("&");
            }
            builder.append(buildAppInfoQuery(params, config));
        }
    }

    private static HashMap<String, String> encodeParams(String params) {
        HashMap<String, String> commonQuery = paramsWithData(params);
        for (Map.Entry<String, String> entry : commonQuery.entrySet()) {
            // Replacing the value of an existing key does not change the map's structure, so
            // writing during this loop does not throw ConcurrentModificationException.
            commonQuery.put(entry.getKey(), UrlUtils.encode(entry.getValue(), "UTF-8"));
        }
        return commonQuery;
    }

    public static HashMap<String, String> paramsWithData(String params) {
        // The business data is stored raw here; encodeParams encodes it with the other values.
        HashMap<String, String> paramsMap = commonParams();
        paramsMap.put("", params);
        return paramsMap;
    }

    public static HashMap<String, String> commonParams() {
        HashMap<String, String> paramsMap = new LinkedHashMap<>();
        String vendor = SystemInfo.getVendor();
        String renyuan = SystemInfo.getRenyuan();
        String version = SystemInfo.getVersionName();
        String imei = DeviceIdUtils.getImei();
        String system = SystemInfo.getSystem();

        String device = SystemInfo.getDeviceName();
        String operator = SystemInfo.getNetworkName();
        String appName = SystemInfo.getAppNameParam();
        String productCategory = SystemInfo.getProductCategory();
        String product = SystemInfo.getAppName();

        // Screen values are sent as text, for example a density of 2.75 becomes "2.75".
        DisplayMetrics ds = DisplayUtils.getCurrentDisplayMetrics();
        paramsMap.put("_platform", "android");
        paramsMap.put("", "");
        paramsMap.put("_appName", appName);
        paramsMap.put("_product", product);
        paramsMap.put("_vendor", vendor);
        paramsMap.put("_renyuan", renyuan);
        paramsMap.put("_version", version);
        paramsMap.put("_system", system);
        paramsMap.put("_manufacturer", android.os.Build.MANUFACTURER);
        paramsMap.put("_systemVersion", android.os.Build.VERSION.RELEASE);
        paramsMap.put("_device", device);
        paramsMap.put("_imei", imei);
        paramsMap.put("_productCategory", productCategory);
        paramsMap.put("_operator", operator);
        paramsMap.put("_androidId", DeviceIds.getAndroidId());
        paramsMap.put("_mac", DeviceIds.getMacAddress());
        paramsMap.put("_appUser", DeviceIds.getAppUser());
        paramsMap.put("_pkgName", AppConfig.getPackageName());
        paramsMap.put("_screenDpi", String.valueOf(ds.density));
        paramsMap.put("_screenWidth", String.valueOf(ds.widthPixels));
        paramsMap.put("_screenHeight", String.valueOf(ds.heightPixels));
        paramsMap.put("_network", NetworkUtils.getNetworkTypeName());
        paramsMap.put("_launch", String.valueOf(AppConfig.getLaunchTimes()));
        paramsMap.put("_firstTime", AppConfig.getFirstTime());

        // _userCity is sent only when a user-city provider is configured, and its value is mapped
        // through CityData.resolveCity.
        ConfigValueProvider p = AppConfig.getUserCityProvider();
        if (p != null) {
            String city = CityData.resolveCity(p.getValue());
            paramsMap.put("_userCity", city);
        }
        paramsMap.put("", resolvePhone());

        // Location fields come only from the cached location; with none cached, all six are left
        // out, and _gpsCity repeats the city code.
        LocationInfo location = LocationCache.getCachedLocation();
        if (location != null) {
            paramsMap.put("_gpsType", "baidu");
            paramsMap.put("_cityName", location.getCityName());
            paramsMap.put("_cityCode", location.getCityCode());
            paramsMap.put("_gpsCity", location.getCityCode());
            paramsMap.put("_longitude", String.valueOf(location.getLongitude()));
            paramsMap.put("_latitude", String.valueOf(location.getLatitude()));
        }
        String ipCity = LocationCache.getIpCity();
        // _ipCity is added only when the cached IP city is non-empty.
        if (StringUtils.isNotEmpty(ipCity)) {
            paramsMap.put("_ipCity", String.valueOf(ipCity));
        }

        // A provider that returns null skips its key but does not remove a built-in value already
        // put under it.
        for (Map.Entry<String, ValueProvider> entry : providers.entrySet()) {
            String value = entry.getValue().getValue();
            if (value != null) {
                paramsMap.put(entry.getKey(), value);
            }
        }
        return paramsMap;
    }

    /**
     * Uses the stored encoded phone first; only when it is empty is the line number read and
     * encoded. A non-empty result is saved, so later calls reuse it, while an empty result is not
     * saved and the read is tried again next call.
     */
    private static String resolvePhone() {
        String encoded = PhoneStore.getEncodedPhone();
        if (StringUtils.isEmpty(encoded)) {
            String phone = xorEncodeHex(readLine1Number());
            if (!StringUtils.isEmpty(phone)) {
                PhoneStore.setEncodedPhone(phone);
            }
            encoded = phone;
        }
        return encoded;
    }

    private static String readLine1Number() {
        try {
            // Any failure here, such as a SecurityException when the phone-state permission is
            // missing, is caught and gives an empty string.
            TelephonyManager tm = (TelephonyManager) AppConfig.getContext().getSystemService(Context
                    .TELEPHONY_SERVICE);
            String phone = tm.getLine1Number();
            // Values shorter than 11 characters count as unavailable; a 5-character value returns
            // an empty string.
            if (!StringUtils.isEmpty(phone) && phone.length() >= 11) {
                return phone;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * XORs each UTF-8 byte of the source with the key bytes, cycling through the key by index
     * modulo key length, then formats each result byte into the output string. With a 4-byte key,
     * source byte 5 uses key byte 1.
     */
    private static String xorEncodeHex(String source) {
        if (StringUtils.isEmpty(source)) {
            return "";
        }
        try {
            byte[] sourceBytes = source.getBytes("UTF-8");
            byte[] keyBytes = "KEY_PLACEHOLDER".getBytes("UTF-8");
            byte[] resultBytes = new byte[sourceBytes.length];
            for (int i = 0; i < sourceBytes.length; i++) {
                resultBytes[i] = (byte) (sourceBytes[i] ^ keyBytes[i % keyBytes.length]);
            }

            StringBuilder builder = new StringBuilder();
            for (byte resultByte : resultBytes) {
                builder.append(String.format("", resultByte));
            }
            return builder.toString();
        } catch (Exception e) {
            LogUtils.debug("", e);
        }
        return "";
    }
}
