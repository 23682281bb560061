package cn.callalin.android.core.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;

import java.util.UUID;

/**
 * 设备标识：无权限或无法获取时为空串
 */
public class DeviceIds {

    public static String getAndroidId() {
        try {
            String id = Settings.Secure.getString(AppConfig.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            LogUtils.debug("DeviceIds", e);
            return "";
        }
    }

    public static String getMacAddress() {
        try {
            WifiManager wifiManager = (WifiManager) AppConfig.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            LogUtils.debug("DeviceIds", e);
            return "";
        }
    }

    /**
     * 首次调用时生成并保存，之后一直不变
     */
    public static synchronized String getAppUser() {
        SharedPreferences preferences = AppConfig.getContext().getSharedPreferences("__core_device_ids", Context.MODE_PRIVATE);
        String appUser = preferences.getString("app_user", null);
        if (appUser == null) {
            appUser = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("app_user", appUser).apply();
        }
        return appUser;
    }
}
