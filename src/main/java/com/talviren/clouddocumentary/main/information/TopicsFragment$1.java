/*
 * Swipe listener for the subject list: a pull from the top reloads from the first item, and a pull
 * from the bottom requests the page after the items already loaded. Any other direction does
 * nothing.
 */
package com.talviren.clouddocumentary.main.information;

import com.talviren.support.swipe.SwipeRefreshDirection;
import com.talviren.widget.SwipeRefreshLayout;

class TopicsFragment$1 implements SwipeRefreshLayout.OnRefreshListener {
    final TopicsFragment fragment;
    
    TopicsFragment$1(TopicsFragment fragment) {
        
        this.fragment = fragment;
    }
    
    @Override
    public void onRefresh(SwipeRefreshDirection direction, boolean actuallyTriggered) {
        if(direction == SwipeRefreshDirection.TOP){
            this.fragment.loadData(true);
        } else if(direction == SwipeRefreshDirection.BOTTOM){
            this.fragment.loadData(false);
        }
    }
}
