/*
 * Adapter for related-news rows that shows only each InfoDto's title. It gives the base adapter
 * its layout id and holder factory, and each bind writes the item's title into the holder's single
 * text view.
 */
package com.talviren.clouddocumentary.main.information.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.httplib.dto.InfoDto;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewsRelatedAdapter extends BaseAdapter<InfoDto, NewsRelatedAdapter.ViewHolder> {
    public NewsRelatedAdapter(List<? extends InfoDto> datas) {
        super(datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_news_related;
    }

    @Override
    public ViewHolder createViewHolder(View convertView) {
        return new ViewHolder(this, convertView);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, Context context, int position) {
        bindItem(holder, context, position);
    }

    protected void bindItem(ViewHolder holder, Context context, int position) {
        holder.titleText.setText(getItem(position).getTitle());
    }

    /*
     * Holds the single title view of a related-news row. xUtils injection fills it from the row view
     * in the constructor, so bindItem can set its text.
     */
    static class ViewHolder extends BaseAdapter.ViewHolder {
        @ViewInject(R.id.relatedTitleText)
        TextView titleText;
        final NewsRelatedAdapter adapter;

        public ViewHolder(NewsRelatedAdapter adapter, View view) {
            super(adapter, view);
            this.adapter = adapter;
            x.view().inject(this, view);
        }
    }
}
