/*
 * Custom-drawn on/off switch: a click toggles it and notifies the listener, while setOn only
 * redraws, so code can set the state without triggering the listener.
 */
package com.talviren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点击切换开/关并通知监听器；setOn只改显示，不通知
 */
public class SwitchView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean on;
    private OnSwitchStateChangeListener listener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOn(boolean on) {
        this.on = on;
        invalidate();
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so the listener receives the new value.
        setOn(!on);
        if (listener != null) {
            listener.onSwitchStateChanged(this, on);
        }
        // The base performClick still runs, so any OnClickListener and the click's accessibility
        // event fire as well.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default size is 52 by 30 dp, e.g. 104 by 60 px at density 2, which resolveSize then fits
        // to the parent's constraints.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height, so the track's ends are semicircles and the knob's centre sits r
        // in from the left when off, or from the right when on.
        float h = getHeight(), w = getWidth(), r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(on ? 0xFF4CD964 : 0xFFCCCCCC);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob radius is r less 2 dp, which leaves a 2 dp ring of track colour around it.
        canvas.drawCircle(on ? w - r : r, r, r - 2 * getResources().getDisplayMetrics().density, paint);
    }

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChanged(SwitchView view, boolean state);
    }
}
