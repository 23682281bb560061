package cn.callalin.android.core;

import android.content.Context;
import android.content.SharedPreferences;

import cn.callalin.android.core.config.AppConfig;

/**
 * 保存编码后的本机号码
 */
public class PhoneStore {

    private static SharedPreferences getPreferences() {
        return AppConfig.getContext().getSharedPreferences("__core_phone", Context.MODE_PRIVATE);
    }

    public static String getEncodedPhone() {
        return getPreferences().getString("encoded_phone", null);
    }

    public static void setEncodedPhone(String encodedPhone) {
        getPreferences().edit().putString("encoded_phone", encodedPhone).apply();
    }
}
