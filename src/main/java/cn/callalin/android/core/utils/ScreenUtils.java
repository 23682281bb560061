/*
 * Screen height in pixels from the current display metrics.
 */
package cn.callalin.android.core.utils;

public class ScreenUtils {

    public static int getScreenHeight() {
        return DisplayUtils.getCurrentDisplayMetrics().heightPixels;
    }
}
