/*
 * Narrows the weak callback so that get() also throws WeakRefLostException once the held
 * Finishable reports it is finishing, and ApiRunner then drops the callback quietly.
 */
package cn.callalin.android.core.api.callback;

import cn.callalin.android.core.api.exception.WeakRefLostException;
import cn.callalin.android.core.config.Finishable;

/**
 * 持有的对象正在结束时抛出WeakRefLostException，不再继续处理回调
 */
public abstract class ActivityApiCallback<A extends Finishable, T> extends WeakApiCallback<A, T> {

    public ActivityApiCallback(A a) {
        super(a);
    }

    @Override
    protected A get() {
        A a = super.get();
        // The parent get() has already thrown if the reference was cleared, so a is non-null here.
        if (a.isFinishing()) {
            throw new WeakRefLostException("a is finishing");
        }
        return a;
    }

}
