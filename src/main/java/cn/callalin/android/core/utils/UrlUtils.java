/*
 * URL-encodes a string, turning null into an empty string and falling back to the input rather
 * than throwing.
 */
package cn.callalin.android.core.utils;

import java.net.URLEncoder;

public class UrlUtils {

    /**
     * URL 编码，null 编码为空串
     */
    public static String encode(String s, String charset) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, charset);
        } catch (Exception e) {
            // An unsupported charset lands here and the text is returned unencoded.
            LogUtils.debug("UrlUtils", e);
            return s;
        }
    }
}
