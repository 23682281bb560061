package cn.callalin.android.core.api.exception;

/**
 * 弱引用持有的对象已释放或不可用
 */
public class WeakRefLostException extends RuntimeException {

    public WeakRefLostException(String message) {
        super(message);
    }
}
