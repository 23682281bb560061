/*
 * Reads the app's display label from the application context through the package manager.
 */
package cn.callalin.android.core.utils;

import android.content.Context;

import cn.callalin.android.core.config.AppConfig;

public class AppUtils {

    public static String getAppName() {
        Context context = AppConfig.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
