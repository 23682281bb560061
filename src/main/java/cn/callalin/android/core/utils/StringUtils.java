/*
 * String helpers: null-safe emptiness checks and lookup of string resources through the
 * application context.
 */
package cn.callalin.android.core.utils;

import cn.callalin.android.core.config.AppConfig;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        // Unlike isEmpty, whitespace-only text counts as blank here.
        return s == null || s.trim().length() == 0;
    }

    public static String getString(int resId) {
        return AppConfig.getContext().getString(resId);
    }
}
