package cn.callalin.android.core.api.exception;

/**
 * 网络请求失败
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
