/*
 * Runnable posted from initView that starts a full refresh of the subject list when it runs.
 */
package com.talviren.clouddocumentary.main.information;

class TopicsFragment$2 implements Runnable {
    final TopicsFragment fragment;
    
    TopicsFragment$2(TopicsFragment fragment) {
        
        this.fragment = fragment;
    }
    
    @Override
    public void run() {
        this.fragment.loadData(true);
    }
}
