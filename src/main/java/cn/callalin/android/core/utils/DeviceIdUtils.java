/*
 * Reads the device IMEI and returns an empty string instead of null or an exception.
 */
package cn.callalin.android.core.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.callalin.android.core.config.AppConfig;

public class DeviceIdUtils {

    /**
     * @return 设备 IMEI，无权限或无法获取时为空串
     */
    @SuppressWarnings("deprecation")
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) AppConfig.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            LogUtils.debug("DeviceIdUtils", e);
            return "";
        }
    }
}
