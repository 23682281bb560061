/*
 * Holds the app's latest location fix and IP-based city in static volatile fields, so a write on
 * one thread is seen by reads on any other; both stay null until set.
 */
package cn.callalin.android.core.location;

/**
 * 应用保存的最近一次定位与 IP 所在城市，没有时为 null
 */
public class LocationCache {

    private static volatile LocationInfo cachedLocation;
    private static volatile String ipCity;

    public static LocationInfo getCachedLocation() {
        return cachedLocation;
    }

    public static void setCachedLocation(LocationInfo location) {
        cachedLocation = location;
    }

    public static String getIpCity() {
        return ipCity;
    }

    public static void setIpCity(String city) {
        ipCity = city;
    }
}
