package cn.callalin.android.core.config;

/**
 * 用于判断持有的对象是否正在结束，Activity 本身即满足
 */
public interface Finishable {
    boolean isFinishing();
}
