/*
 * Support SwipeRefreshLayout that adds bottom loading to the top pull, with both routes reaching
 * one OnRefreshListener together with a direction. A bottom load starts from an upward drag past
 * touch slop once the inner list can scroll no further. It also starts from a tap on a footer row
 * appended to the first ListView found inside. canLoadMore, loadingMore and loadedCount are shared
 * between loadMore and updateLoadState. The caller therefore calls updateLoadState after each
 * load, or loadingMore stays set and no further bottom load starts.
 */
package com.talviren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talviren.support.swipe.SwipeRefreshDirection;

import java.util.List;

/**
 * 下拉刷新（TOP），列表到底后上拉或点底部的“加载更多”加载下一页（BOTTOM）。
 * 每次加载结束后用updateLoadState(当前列表)更新底部状态：列表为空时不显示；
 * 上拉加载后列表没有变长，说明没有更多了；其余情况可以继续加载。
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
    private OnRefreshListener listener;
    private TextView footer;
    private int touchSlop;
    private float downY;
    private boolean canLoadMore;
    private boolean loadingMore;
    private int loadedCount;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The base listener is set once here and routed to the custom one; the public
        // setOnRefreshListener takes the custom type, so callers never replace it.
        super.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh(SwipeRefreshDirection.TOP, true);
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * 一次加载结束后调用，loaded是列表当前的全部数据
     */
    public void updateLoadState(List<?> loaded) {
        int count = loaded == null ? 0 : loaded.size();
        // A load counts as adding nothing only when it was a bottom load, e.g. 20 rows after a
        // pull gives true, and a bottom load that still has 20 gives false; an empty or null list
        // always gives false.
        canLoadMore = count > 0 && !(loadingMore && count <= loadedCount);
        loadingMore = false;
        loadedCount = count;
        // The footer is created on the first update, and only if a ListView is inside; until then
        // loadMore leaves the footer text alone.
        TextView footer = getFooter();
        if (footer != null) {
            footer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            footer.setText(canLoadMore ? "上拉加载更多" : "没有更多了");
        }
    }

    private void loadMore(boolean isSwipe) {
        // Blocks a second request while one is running or a top refresh is showing, and also
        // before the first updateLoadState, while canLoadMore is still false.
        if (listener != null && canLoadMore && !loadingMore && !isRefreshing()) {
            loadingMore = true;
            if (footer != null) footer.setText("正在加载…");
            listener.onRefresh(SwipeRefreshDirection.BOTTOM, isSwipe);
        }
    }

    private TextView getFooter() {
        if (footer == null) {
            ListView listView = findListView(this);
            if (listView != null) {
                footer = new TextView(getContext());
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                footer.setPadding(padding, padding, padding, padding);
                footer.setGravity(Gravity.CENTER);
                // wrapped, so that the row takes no room while the footer is hidden
                FrameLayout row = new FrameLayout(getContext());
                // The row wraps the footer so that it takes no room while the footer is hidden.
                row.addView(footer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMore(false);
                    }
                });
                // Added as not selectable, so the list's item clicks never see it; the row's own
                // click listener does the loading.
                listView.addFooterView(row, null, false);
            }
        }
        return footer;
    }

    /**
     * Depth-first, returning the first ListView in child order, whether it is a direct child or
     * nested deeper.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // downY minus the current y is positive when the finger moves up, e.g. with a 16
                // px slop a move from 800 to 780 counts; each further move repeats the call, and
                // loadMore's guards turn those repeats into no-ops.
                if (downY - ev.getY() > touchSlop && !canChildScrollDown()) {
                    loadMore(true);
                }
                break;
        }
        // Every event still reaches the base class, so the top pull and child scrolling work
        // unchanged.
        return super.dispatchTouchEvent(ev);
    }

    private boolean canChildScrollDown() {
        View target = findListView(this);
        // Without a ListView, the last child is asked whether it can scroll further down.
        if (target == null) target = getChildAt(getChildCount() - 1);
        return target.canScrollVertically(1);
    }

    public interface OnRefreshListener {
        /**
         * @param isSwipe 由手势触发时为true，点底部加载时为false
         */
        void onRefresh(SwipeRefreshDirection direction, boolean isSwipe);
    }
}
