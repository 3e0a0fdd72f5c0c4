/*
 * ListView that forwards each change of its own scroll offset to one optional listener, after the
 * base class has handled it.
 */
package com.talviren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 滚动时通知监听器的ListView
 */
public class ObservableListView extends ListView {
    private OnScrollChangedListener listener;

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, the change is only handled by the base class.
        if (listener != null) {
            // Passes itself along with the new offsets (l, t, as x and y) and the old ones in
            // pixels.
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(ListView view, int x, int y, int oldX, int oldY);
    }
}
