/*
 * Small helpers for dip-to-pixel conversion, lenient integer parsing and sleeping.
 */
package cn.callalin.android.core.utils;

public class MiscUtils {

    public static int getPxByDip(int dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dip at density 1.5 gives
        // 15, and 3 dip at 2.75 gives 8.
        return (int) (dip * DisplayUtils.getCurrentDisplayMetrics().density + 0.5f);
    }

    public static int parseInt(String s, int defaultValue) {
        try {
            // Null or non-numeric text returns defaultValue; surrounding spaces are trimmed first,
            // so " 42 " gives 42.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            LogUtils.debug("MiscUtils", e);
        }
    }
}
