/*
 * Holds the views one comment row needs, including the two vote radio buttons and the divider that
 * bindItem hides on the last row. The constructor fills every @ViewInject field from the row view
 * with xUtils injection, so all fields can be used once it returns.
 */
package com.talviren.clouddocumentary.main.information.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

class NewsCommentAdapter$ViewHolder extends BaseAdapter.ViewHolder {
    @ViewInject(R.id.image_head)
    ImageView headImage;
    @ViewInject(R.id.text_nickname)
    TextView nicknameText;
    @ViewInject(R.id.text_time)
    TextView timeText;
    @ViewInject(R.id.radio_praise)
    RadioButton praiseButton;
    @ViewInject(R.id.radio_despise)
    RadioButton despiseButton;
    @ViewInject(R.id.text_content)
    TextView contentText;
    @ViewInject(R.id.text_title)
    TextView titleText;
    @ViewInject(R.id.item_ll_bottom)
    View divider;
    final NewsCommentAdapter adapter;

    public NewsCommentAdapter$ViewHolder(NewsCommentAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;
        x.view().inject(this, view);
    }
}
