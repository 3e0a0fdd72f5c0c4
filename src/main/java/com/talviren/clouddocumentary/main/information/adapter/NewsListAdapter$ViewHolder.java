/*
 * Holds the views of one news row that NewsListAdapter switches between its two layouts. The
 * constructor fills each @ViewInject field from the row view with xUtils injection. bottomBar is
 * the view the adapter hides when its flag is off.
 */
package com.talviren.clouddocumentary.main.information.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

class NewsListAdapter$ViewHolder extends BaseAdapter.ViewHolder {
    @ViewInject(R.id.item_image_cover)
    ImageView coverImage;
    @ViewInject(R.id.item_text_title)
    TextView titleText;
    @ViewInject(R.id.item_text_description)
    TextView descriptionText;
    @ViewInject(R.id.item_text_date)
    TextView dateText;
    @ViewInject(R.id.item_ll_bottom)
    View bottomBar;

    final NewsListAdapter adapter;

    public NewsListAdapter$ViewHolder(NewsListAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;
        x.view().inject(this, view);
    }
}
