/*
 * Shows or hides the floating button from RecyclerView scroll events: a dy larger than
 * scrollThreshold in size hides the button when positive and shows it when negative.
 */
package com.talviren.support.floatingbutton;

import android.support.v7.widget.RecyclerView;

import com.talviren.widget.FloatingButton;

public class RecyclerViewDetectorImpl extends RecyclerView.OnScrollListener
        implements ScrollDirectionListener {
    private FloatingButton button;

    /**
     * Never assigned in this class, so it stays 0 and any nonzero dy acts; deltas are not
     * accumulated between calls.
     */
    private int scrollThreshold;

    public RecyclerViewDetectorImpl(FloatingButton button) {
        this.button = button;
    }

    public void showButton() {
        if (!button.isFloatingVisible()) {
            button.show();
        }
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            boolean isSignificantDelta = Math.abs(dy) > scrollThreshold;
            if (isSignificantDelta) {
                if (dy > 0) {
                    hideButton();
                } else {
                    showButton();
                }
            }
    }

    public void hideButton() {
        if (button.isFloatingVisible()) {
            button.hide();
        }
    }

}
