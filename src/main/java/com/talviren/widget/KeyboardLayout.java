/*
 * RelativeLayout that reports the soft keyboard state from changes in its own height: shrinking
 * reports SHOW and growing reports HIDE.
 */
package com.talviren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根据自身高度的变化判断软键盘弹出（-3）或收起（-2）
 */
public class KeyboardLayout extends RelativeLayout {
    public static final int KEYBOARD_STATE_SHOW = -3;
    public static final int KEYBOARD_STATE_HIDE = -2;

    private OnKeyBoardChangeListener listener;

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBoardChangeListener(OnKeyBoardChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, which is skipped; any later change in height counts, so
        // other resizes are reported as well, e.g. 1600 to 900 reports SHOW (-3).
        if (listener != null && oldh != 0 && h != oldh) {
            listener.onKeyBoardStateChange(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
        }
    }

    public interface OnKeyBoardChangeListener {
        void onKeyBoardStateChange(int state);
    }
}
