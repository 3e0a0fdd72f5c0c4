/*
 * Adapter for related-news rows that shows only each InfoDto's title. It gives the base adapter
 * its layout id and holder factory, and each bind writes the item's title into the holder's single
 * text view.
 */
package com.talviren.clouddocumentary.main.information.adapter;

import android.content.Context;
import android.view.View;

import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.httplib.dto.InfoDto;

import java.util.List;

public class NewsRelatedAdapter extends BaseAdapter<InfoDto, NewsRelatedAdapter$ViewHolder> {
    public NewsRelatedAdapter(List<? extends InfoDto> datas) {
        super(datas);
    }

    @Override
    public int getLayoutId() {
        return 2130968679;
    }

    @Override
    public NewsRelatedAdapter$ViewHolder createViewHolder(View convertView) {
        return new NewsRelatedAdapter$ViewHolder(this, convertView);
    }

    @Override
    protected void bindViewHolder(NewsRelatedAdapter$ViewHolder holder, Context context, int position) {
        bindItem(holder, context, position);
    }

    protected void bindItem(NewsRelatedAdapter$ViewHolder holder, Context context, int position) {
        holder.titleText.setText(getItem(position).getTitle());
    }
}
