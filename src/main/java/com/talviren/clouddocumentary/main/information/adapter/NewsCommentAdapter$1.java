/*
 * Click listener for a comment's praise button: it stores PRAISE as the adapter's current vote
 * type. It then passes that type, with the context and row position captured at bind time, to
 * sendPraise.
 */
package com.talviren.clouddocumentary.main.information.adapter;

import android.content.Context;
import android.view.View;

import com.talviren.httplib.http.type.TypePraise;

class NewsCommentAdapter$1 implements View.OnClickListener {
    final NewsCommentAdapter adapter;
    final Context context;
    final int position;
    
    NewsCommentAdapter$1(NewsCommentAdapter adapter, Context context, int position) {
        
        this.adapter = adapter;
        this.context = context;
        this.position = position;
    }
    
    @Override
    public void onClick(View v) {
        this.adapter.praise = TypePraise.PRAISE;
        this.adapter.sendPraise(context, this.adapter.praise, position);
    }
}
