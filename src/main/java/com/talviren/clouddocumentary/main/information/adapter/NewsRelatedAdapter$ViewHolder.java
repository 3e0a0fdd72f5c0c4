/*
 * Holds the single title view of a related-news row. xUtils injection fills it from the row view
 * in the constructor, so bindItem can set its text.
 */
package com.talviren.clouddocumentary.main.information.adapter;

import android.view.View;
import android.widget.TextView;

import com.talviren.clouddocumentary.base.BaseAdapter;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

class NewsRelatedAdapter$ViewHolder extends BaseAdapter.ViewHolder {
    @ViewInject(2131624441)
    TextView titleText;
    final NewsRelatedAdapter adapter;

    public NewsRelatedAdapter$ViewHolder(NewsRelatedAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;
        x.view().inject(this, view);
    }
}
