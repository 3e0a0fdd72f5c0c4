/*
 * Hides the floating button as an AbsListView scrolls toward later items and shows it when
 * scrolling back. onScroll compares the first visible item with the last one seen. If it is
 * unchanged, the pixel top of the first child decides, subject to scrollThreshold; otherwise the
 * index change alone decides. setListView must be called, or every offset reads 0.
 */
package com.talviren.support.floatingbutton;

import android.support.annotation.NonNull;
import android.widget.AbsListView;

import com.talviren.widget.FloatingButton;

public class AbsListViewDetectorImpl implements AbsListView.OnScrollListener,
        ScrollDirectionListener {
    private FloatingButton button;
    private AbsListView listView;

    /**
     * Pixel change needed before a move within the same first item counts; it defaults to 0, so
     * any change acts.
     */
    private int scrollThreshold;

    /**
     * last firstVisibleItem index
     */
    private int lastFirstVisible;

    /**
     * last offset of listview
     */
    private int lastOffset;

    public AbsListViewDetectorImpl(FloatingButton button) {
        this.button = button;
    }

    private boolean isSameFirstItem(int firstVisibleItem) {
        return firstVisibleItem == lastFirstVisible;
    }

    /**
     * The top of the first visible child, which grows more negative as the list scrolls down; 0
     * when there is no list or child.
     */
    private int getTopOffset() {
        return listView != null && listView.getChildAt(0) != null ? listView
                .getChildAt(0).getTop() : 0;
    }

    public void showButton() {
        if (!button.isFloatingVisible()) {
            button.show();
        }
    }

    public void setScrollThreshold(int scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    public void setListView(@NonNull AbsListView listView) {
        this.listView = listView;
    }

    public void hideButton() {
        if (button.isFloatingVisible()) {
            button.hide();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // An empty list is ignored and leaves the saved state unchanged.
        if (totalItemCount == 0) {
            return;
        }

        if (isSameFirstItem(firstVisibleItem)) {
            int newOffset = getTopOffset();

            boolean isSignificantDelta = Math.abs(lastOffset - newOffset) > scrollThreshold;
            if (isSignificantDelta) {
                // E.g. the offset goes from -10 to -40 with threshold 20: the delta 30 is over 20
                // and last > new, so the content moved up and the button hides.
                if (lastOffset > newOffset) {
                    hideButton();
                } else {
                    showButton();
                }
            }
            lastOffset = newOffset;
        } else {
            // A new first item needs no threshold; the offset is reset from the new first child so
            // the next same-item comparison starts there.
            if (firstVisibleItem > lastFirstVisible) {
                hideButton();
            } else {
                showButton();
            }
            lastOffset = getTopOffset();
            lastFirstVisible = firstVisibleItem;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
