/*
 * Appends an MD5 signature over the URL and a secret key as a sign parameter.
 */
package cn.callalin.android.core.utils;

import java.security.MessageDigest;

public class SignUtils {

    /**
     * 在 url 后追加 sign 参数：url 与签名密钥拼接后的 MD5
     */
    public static String sign(String url, String signKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sign = new StringBuilder();
            // Each byte prints as two lowercase hex digits, so the sign is always 32 characters.
            for (byte b : digest.digest((url + signKey).getBytes("UTF-8"))) {
                sign.append(String.format("%02x", b));
            }
            // A URL without ? gets ?sign=…, one that already has a query gets &sign=…; on failure
            // the URL goes back unsigned.
            return url + (url.indexOf('?') == -1 ? "?" : "&") + "sign=" + sign;
        } catch (Exception e) {
            LogUtils.debug("SignUtils", e);
            return url;
        }
    }
}
