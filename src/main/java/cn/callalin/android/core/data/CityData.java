package cn.callalin.android.core.data;

/**
 * 用户所选城市
 */
public class CityData {

    /**
     * @return 去掉首尾空白的城市，没有时为空串
     */
    public static String resolveCity(String city) {
        return city == null ? "" : city.trim();
    }
}
