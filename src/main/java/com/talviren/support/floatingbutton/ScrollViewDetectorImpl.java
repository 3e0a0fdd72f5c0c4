/*
 * Shows or hides the floating button from ObservableScrollView scroll changes, comparing each new
 * y with the last y it recorded rather than with oldY.
 */
package com.talviren.support.floatingbutton;

import android.widget.ScrollView;

import com.talviren.widget.FloatingButton;
import com.talviren.widget.ObservableScrollView;

public class ScrollViewDetectorImpl implements ScrollDirectionListener, ObservableScrollView.OnScrollChangedListener {
    private FloatingButton button;

    private int scrollThreshold;

    /**
     * Starts at 0 and is overwritten on every callback, even when the change is too small to act.
     */
    private int lastScrollY;

    public ScrollViewDetectorImpl(FloatingButton button) {
        this.button = button;
    }

    public void showButton() {
        if (!button.isFloatingVisible()) {
            button.show();
        }
    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
        // E.g. y goes from 100 to 130 with threshold 20: the delta 30 is larger and y grew, so the
        // button hides. scrollThreshold is never assigned here and stays 0.
        boolean isSignificantDelta = Math.abs(y - lastScrollY) > scrollThreshold;
        if (isSignificantDelta) {
            if (y > lastScrollY) {
                hideButton();
            } else {
                showButton();
            }
        }
        lastScrollY = y;
    }

    public void hideButton() {
        if (button.isFloatingVisible()) {
            button.hide();
        }
    }


}
