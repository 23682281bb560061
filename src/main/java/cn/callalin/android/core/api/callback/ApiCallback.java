package cn.callalin.android.core.api.callback;

public interface ApiCallback<T> {

    /**
     * 数据请求失败
     *
     * @param exception 造成数据请求失败的原因
     */
    void onApiFailure(Exception exception);

    /**
     * 数据请求结束
     */
    void onApiFinished();

    /**
     * 数据请求开始
     */
    void onApiStarted();

    /**
     * 数据请求成功
     *
     * @param data 请求返回的数据
     */
    void onApiSuccess(T data);

    /**
     * 执行请求
     */
    T request() throws Exception;

}
