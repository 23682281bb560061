/*
 * Narrows the weak callback for Destroyable holders: get() throws WeakRefLostException once the
 * holder is destroyed, so ApiRunner stops delivering to it.
 */
package cn.callalin.android.core.api.callback;

import cn.callalin.android.core.api.exception.WeakRefLostException;

public abstract class FragmentApiCallback<A extends Destroyable, T> extends WeakApiCallback<A, T> {

    public FragmentApiCallback(A a) {
        super(a);
    }

    @Override
    protected A get() {
        A a = super.get();
        if (a.isDestroyed()) {
            throw new WeakRefLostException(" a isDestroyed");
        }
        return a;
    }
}
