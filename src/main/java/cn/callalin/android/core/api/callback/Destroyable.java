package cn.callalin.android.core.api.callback;

/**
 * 用于判断持有的对象是否已经销毁
 */
public interface Destroyable {
    /**
     * 是否已经销毁
     */
    boolean isDestroyed();
}
