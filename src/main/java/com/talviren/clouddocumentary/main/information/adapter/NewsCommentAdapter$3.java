/*
 * Result listener for one vote request, holding the vote type and row position captured when it
 * was sent. On success it marks the comment as voted and raises the matching count by one.
 * onFinished redraws the list: after a success bindItem locks the buttons, and otherwise they
 * return to the item's unchanged state.
 */
package com.talviren.clouddocumentary.main.information.adapter;

import android.content.Context;

import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.type.TypePraise;

class NewsCommentAdapter$3 extends HttpResultListener<BaseResponse> {
    final NewsCommentAdapter adapter;
    final TypePraise praise;
    final int position;
    
    NewsCommentAdapter$3(NewsCommentAdapter adapter, Context context, TypePraise praise, int position) {
        super(context);
        
        this.adapter = adapter;
        this.praise = praise;
        this.position = position;
    }
    
    @Override
    public void onFinished() {
        super.onFinished();
        this.adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onResultSuccess(String jsonObject, BaseResponse results) {
        // isPraise is set to the vote type's numeric value plus one; bindItem later compares that
        // string with the TypeIsPraise values to decide which button stays checked.
        int praiseNum = Integer.valueOf(praise.getValue()).intValue() + 1;
        this.adapter.getItem(position).setIsPraise(String.valueOf(praiseNum));
        // Only the count that matches the vote type changes, e.g. a PRAISE vote on a comment with
        // 3 praises shows 4 after the redraw.
        if(TypePraise.PRAISE.getValue().equals(praise.getValue())) {
            this.adapter.getItem(position).setPraiseCount(this.adapter.getItem(position).getPraiseCount().intValue() + 1);
        } else if(TypePraise.DESPISE.getValue().equals(praise.getValue())) {
            this.adapter.getItem(position).setDespiseCount(this.adapter.getItem(position).getDespiseCount().intValue() + 1);
        }
    }
}
