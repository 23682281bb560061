/*
 * Reports a soft keyboard by watching this layout's height. When the height shrinks, it calls
 * onKeyboardShown, and when it grows, it calls onKeyboardHidden. Width-only changes, equal
 * heights, and a missing listener produce no callback.
 */
package cn.callalin.android.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class InputMethodLinearLayout extends LinearLayout {

    private OnSizeChangeListener sizeChangeListener;

    public InputMethodLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputMethodLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // An old height of 0 marks the first layout pass, which is not treated as a keyboard
        // change.
        if (oldh != 0) {
            if (oldh > h && sizeChangeListener != null) {
                sizeChangeListener.onKeyboardShown();
            } else if (oldh < h && sizeChangeListener != null) {
                sizeChangeListener.onKeyboardHidden();
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    public interface OnSizeChangeListener {
        public void onKeyboardShown();

        public void onKeyboardHidden();
    }
}
