/*
 * Base callback that holds its UI object only through a WeakReference, so a pending request does
 * not keep it alive. get() throws WeakRefLostException once the object is collected, and the
 * started, failure and finished hooks do nothing by default, leaving request and onApiSuccess to
 * subclasses.
 */
package cn.callalin.android.core.api.callback;

import cn.callalin.android.core.api.exception.WeakRefLostException;

import java.lang.ref.WeakReference;

/**
 * 以弱引用持有Activity或者Fragment
 * <p>
 * UI层需要操作时，调用get()获取当前持有的对象，引用已经释放时抛出WeakRefLostException
 */
public abstract class WeakApiCallback<A, T> implements ApiCallback<T> {

    private WeakReference<A> ref;

    public WeakApiCallback(A a) {
        super();
        ref = new WeakReference<A>(a);
    }

    protected A get() {
        final A a = ref.get();
        if (a == null) {
            throw new WeakRefLostException(" a is null ");
        }
        return a;
    }

    @Override
    public void onApiFailure(Exception e) {
    }

    @Override
    public void onApiStarted() {
    }

    @Override
    public void onApiFinished() {
    }
}
