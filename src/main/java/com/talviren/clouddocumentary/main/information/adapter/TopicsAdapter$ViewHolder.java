/*
 * Holds one topic row's cover, title and time views, which xUtils fills by annotation in the
 * constructor.
 */
package com.talviren.clouddocumentary.main.information.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TopicsAdapter$ViewHolder extends BaseAdapter.ViewHolder {
    @ViewInject(2131624417)
    ImageView coverImage;
    @ViewInject(2131624192)
    TextView titleText;
    @ViewInject(R.id.timeText)
    TextView timeText;

    public TopicsAdapter$ViewHolder(TopicsAdapter adapter, View contentView) {
        super(adapter, contentView);
        // Injection must run after super so the fields are set before the adapter binds any data.
        // It fills each annotated field from contentView by its resource id.
        x.view().inject(this, contentView);
    }

}
