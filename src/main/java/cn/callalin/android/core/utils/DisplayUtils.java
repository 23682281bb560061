/*
 * Gives the display metrics of the application context's resources, which the size helpers rely
 * on.
 */
package cn.callalin.android.core.utils;

import android.util.DisplayMetrics;

import cn.callalin.android.core.config.AppConfig;

public class DisplayUtils {

    public static DisplayMetrics getCurrentDisplayMetrics() {
        return AppConfig.getContext().getResources().getDisplayMetrics();
    }
}
