package cn.callalin.android.core.api.exception;

/**
 * 请求过程中的其它错误，如数据无法解析
 */
public class InternalException extends Exception {

    public InternalException(Throwable cause) {
        super(cause);
    }
}
