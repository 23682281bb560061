/*
 * URL-decodes a string and falls back to the input rather than throwing.
 */
package cn.callalin.android.core.utils;

import java.net.URLDecoder;

public class CodecUtils {

    /**
     * URL 解码，null 原样返回，无法解码时返回原文
     */
    public static String decode(String s, String charset) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, charset);
        } catch (Exception e) {
            LogUtils.debug("CodecUtils", e);
            return s;
        }
    }
}
