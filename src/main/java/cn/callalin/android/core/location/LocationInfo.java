/*
 * Immutable result of one location fix: city name and code plus longitude and latitude in degrees.
 */
package cn.callalin.android.core.location;

/**
 * 一次定位的结果
 */
public class LocationInfo {

    private final String cityName;
    private final String cityCode;
    private final double longitude;
    private final double latitude;

    public LocationInfo(String cityName, String cityCode, double longitude, double latitude) {
        this.cityName = cityName;
        this.cityCode = cityCode;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
