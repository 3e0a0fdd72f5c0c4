/*
 * Stacks a top view (child 0) and a content view (child 1); dragging vertically slides the content
 * between collapseOffset and the top view's height. contentTop is the single position state:
 * dragging moves it directly, settle animates it, and onLayout sets it from opened only when
 * neither is active. Touch interception decides whether a gesture drags the layout or reaches the
 * content, asking the child under the finger whether it can still scroll up. Every move reports a
 * collapse ratio to the sliding listener.
 */
package com.talviren.clouddocumentary.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 第一个子控件是顶部视图，第二个是内容。上下拖动内容可以收起顶部视图（内容停在collapseOffset处）或展开；
 * 内容里的列表还能向上滚动时，向下拖动先滚动列表。
 */
public class DragTopLayout extends FrameLayout {
    /**
     * Lowest allowed content top, in pixels; it also sets how much shorter than this layout the
     * content is measured.
     */
    private int collapseOffset;
    /**
     * Current top of the content view, clamped by moveContentTo to between collapseOffset and the
     * top view height.
     */
    private int contentTop;
    /**
     * The state settle last chose. onLayout uses it to place the content when idle.
     */
    private boolean opened = true;
    /**
     * Set once a move passes the slop in an allowed direction. While true, onLayout keeps the
     * current position.
     */
    private boolean dragging;
    private float lastY;
    private int touchSlop;
    private ValueAnimator animator;
    private OnSlidingListener slidingListener;

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCollapseOffset(int collapseOffset) {
        this.collapseOffset = collapseOffset;
        requestLayout();
    }

    public void setOnSlidingListener(OnSlidingListener listener) {
        this.slidingListener = listener;
    }

    public void openTopView() {
        settle(true);
    }

    public void closeTopView() {
        settle(false);
    }

    private int getTopHeight() {
        return getChildAt(0).getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View content = getChildAt(1);
        // The content is measured to the full height minus collapseOffset, so when collapsed it
        // exactly fills the rest. With 1000 px and an offset of 120, it is 880 px high.
        content.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - collapseOffset), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Outside a drag or animation, the content snaps to the open or closed position. During
        // one, the current position is kept so a relayout does not make it jump.
        if (!dragging && (animator == null || !animator.isRunning())) {
            contentTop = opened ? getTopHeight() : collapseOffset;
        }
        moveContentTo(contentTop);
    }

    private void moveContentTo(int top) {
        // Clamps first, so every caller, including the animator, stays in range.
        contentTop = Math.max(collapseOffset, Math.min(getTopHeight(), top));
        View content = getChildAt(1);
        // Offsets by the difference from the current top rather than laying out again.
        content.offsetTopAndBottom(contentTop - content.getTop());
        if (slidingListener != null && getTopHeight() > collapseOffset) {
            // With a top height of 400, an offset of 100 and contentTop at 250, the ratio is
            // 150/300 = 0.5. The guard skips the call when the range is empty, avoiding division
            // by zero.
            slidingListener.onSliding((float) (getTopHeight() - contentTop) / (getTopHeight() - collapseOffset));
        }
    }

    private void settle(boolean open) {
        int target = open ? getTopHeight() : collapseOffset;
        // Does nothing when the layout is already resting at the requested state.
        if (opened == open && contentTop == target) return;
        opened = open;
        // Cancels any running animation so two animators never move the content at once.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(contentTop, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveContentTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // An upward drag is taken while the layout is not fully collapsed. A downward drag
                // is taken only while it is not fully open and the content under the finger cannot
                // scroll up; the y is shifted into content coordinates by subtracting contentTop.
                if (Math.abs(dy) > touchSlop && (dy < 0 && contentTop > collapseOffset
                        || dy > 0 && contentTop < getTopHeight() && !canScrollUp(getChildAt(1), ev.getX(), ev.getY() - contentTop))) {
                    dragging = true;
                    // Resets the reference point so the drag starts here, without a jump equal to
                    // the slop.
                    lastY = ev.getY();
                }
                break;
        }
        // Returning true takes over the gesture from the children, which then receive a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveContentTo((int) (contentTop + ev.getY() - lastY));
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Settles toward the nearer end. With a top of 400 and an offset of 100, the
                    // midpoint is 250: 260 opens and 250 closes.
                    settle(contentTop > (getTopHeight() + collapseOffset) / 2);
                }
                break;
        }
        // Always claims the event so later events of the gesture keep arriving here.
        return true;
    }

    /**
     * Walks down to the visible child under the point, checking the last-drawn children first. At
     * each level the point is translated by the group's scroll and the child's position. It stops
     * at the first view that can scroll up.
     */
    private static boolean canScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft();
                float cy = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                    return canScrollUp(child, cx, cy);
                }
            }
        }
        return false;
    }

    public interface OnSlidingListener {
        /**
         * @param ratio 顶部视图收起的程度：0完全展开，1完全收起
         */
        void onSliding(float ratio);
    }
}
