/*
 * ImageButton that slides down out of its place and back using translation animations, with
 * floatingVisible recording the last requested state. attachToListView hands list scroll tracking
 * to AbsListViewDetectorImpl.
 */
package com.talviren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.talviren.support.floatingbutton.AbsListViewDetectorImpl;

/**
 * 悬浮按钮：列表向后滚动时滑出屏幕底部，向前滚动时滑回
 */
public class FloatingButton extends ImageButton {
    private boolean floatingVisible = true;

    public FloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isFloatingVisible() {
        return floatingVisible;
    }

    public void show() {
        floatingVisible = true;
        animate().translationY(0);
    }

    public void hide() {
        floatingVisible = false;
        // The bottom margin is added to the height so the button moves fully past the parent's
        // edge, e.g. a 56 px button with a 16 px margin moves 72 px down.
        int margin = getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                ? ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin : 0;
        animate().translationY(getHeight() + margin);
    }

    public void attachToListView(AbsListView listView) {
        AbsListViewDetectorImpl detector = new AbsListViewDetectorImpl(this);
        detector.setListView(listView);
        // A 4 dp threshold in pixels, e.g. 8 px at density 2.
        detector.setScrollThreshold((int) (4 * getResources().getDisplayMetrics().density));
        // This replaces any scroll listener already set on the list.
        listView.setOnScrollListener(detector);
    }
}
