/*
 * Shows RecommendDto entries as griditem_share cells, each with a masked phone number and a full
 * date from addTime. It hides the divider on the last cell and restores it on the others, since
 * cells are reused.
 */
package com.talviren.clouddocumentary.main.me.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.clouddocumentary.utils.DateStampUtils;
import com.talviren.httplib.dto.RecommendDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

public class ShareAdapter extends BaseAdapter<RecommendDto, ShareAdapter.ViewHolder> {

    public ShareAdapter(List<RecommendDto> datas) {
        super(datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.griditem_share;
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, Context context, int position) {
        // With 3 items, position 2 is the last one (2 + 1 == 3), so only its divider is hidden.
        if (getCount() == position + 1){
            holder.divider.setVisibility(View.GONE);
        }
        else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        String phone = getItem(position).getPhone();
        // substring(7) needs at least 7 characters. For example "12345678901" becomes
        // "123****8901". A null phone clears the text, as views are recycled.
        if (phone != null){
            // Mask the middle digits of the phone number
            holder.phone.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
        }
        else {
            holder.phone.setText("");
        }
        // Uses the full format of DateStampUtils, where the other adapters here split date and
        // time or show relative time.
        holder.date.setText(DateStampUtils.formatFull(getItem(position).getAddTime()));
    }

    class ViewHolder extends BaseAdapter.ViewHolder {

        @ViewInject(R.id.divider)
        View divider;

        @ViewInject(R.id.textview_phone)
        TextView phone;

        @ViewInject(R.id.textview_date)
        TextView date;

        public ViewHolder(View view) {
            super(view);
            // xUtils binds divider, phone and date from the cell by their ids.
            x.view().inject(this, view);
        }
    }
}
