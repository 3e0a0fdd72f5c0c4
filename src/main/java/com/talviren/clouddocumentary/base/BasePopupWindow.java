/*
 * Popup window tied to an activity. setContentLayout inflates and injects a layout, makes the
 * window full width and as tall as its content, and then calls injectViews for subclasses.
 */
package com.talviren.clouddocumentary.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.xutils.x;

/**
 * 弹出窗口基类：setContentLayout(layout)注入控件和事件，点窗口外关闭
 */
public class BasePopupWindow extends PopupWindow {
    private Activity activity;

    public BasePopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setContentLayout(int layoutId) {
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        x.view().inject(this, view);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, with a background set, lets a touch outside close
        // the window; the transparent drawable keeps the layout's own look.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        injectViews();
    }

    /**
     * 控件注入完成后调用
     */
    public void injectViews() {
    }

    public Activity getActivity() {
        return activity;
    }

    public void showAtGravity(View parent, int gravity) {
        // Both offsets are zero, so placement comes from gravity alone.
        showAtLocation(parent, gravity, 0, 0);
    }
}
