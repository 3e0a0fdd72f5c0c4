package com.talviren.clouddocumentary.main.signal;

import com.talviren.support.swipe.SwipeRefreshDirection;
import com.talviren.widget.SwipeRefreshLayout;

class CoinFragment$1 implements SwipeRefreshLayout.OnRefreshListener {
    final CoinFragment fragment;

    CoinFragment$1(CoinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(SwipeRefreshDirection direction, boolean isSetBottomFoot) {
        // Pulling from the top reloads from the start; pulling from the bottom appends the next
        // page. Other directions do nothing.
        if (direction == SwipeRefreshDirection.TOP) {
            fragment.requestExperts(true);
        } else if (direction == SwipeRefreshDirection.BOTTOM) {
            fragment.requestExperts(false);
        }
    }
}
