/*
 * Supplies app and system values for common request parameters, drawn from the package info, named
 * string resources and Build. Resource lookups and failures give an empty string instead of
 * throwing. There are two name getters: getAppNameParam gives the launcher label, while getAppName
 * gives the product string resource.
 */
package cn.callalin.android.core.utils;

import android.os.Build;

import cn.callalin.android.core.config.AppConfig;

/**
 * 公共参数中的应用与系统信息：取自应用的包信息、字符串资源与 Build
 */
public class SystemInfo {

    /**
     * 渠道，取字符串资源 vendor
     */
    public static String getVendor() {
        return getResourceString("vendor");
    }

    /**
     * 取字符串资源 renyuan
     */
    public static String getRenyuan() {
        return getResourceString("renyuan");
    }

    public static String getVersionName() {
        try {
            // A lookup failure returns an empty string, never null.
            return AppConfig.getContext().getPackageManager().getPackageInfo(AppConfig.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtils.debug("SystemInfo", e);
            return "";
        }
    }

    public static String getSystem() {
        // For example "Android 9" when RELEASE is 9.
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getNetworkName() {
        try {
            // Any failure while reading the network state returns an empty string.
            return NetworkUtils.getNetworkName();
        } catch (Exception e) {
            LogUtils.debug("SystemInfo", e);
            return "";
        }
    }

    /**
     * 应用的显示名称
     */
    public static String getAppNameParam() {
        return AppUtils.getAppName();
    }

    /**
     * 取字符串资源 product_category
     */
    public static String getProductCategory() {
        return getResourceString("product_category");
    }

    /**
     * 产品名，取字符串资源 product
     */
    public static String getAppName() {
        return getResourceString("product");
    }

    private static String getResourceString(String name) {
        int resId = ResourceUtils.getStringResId(name);
        // Resource id 0 means no string by that name exists, so a missing resource gives ""
        // instead of an exception.
        return resId == 0 ? "" : StringUtils.getString(resId);
    }
}
