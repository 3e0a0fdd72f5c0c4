/*
 * Binds calendar data rows to the item_data_txt layout: image, title, earlier and expected values,
 * time and a star rating, with titles of more than two stars drawn in light red.
 */
package com.talviren.clouddocumentary.main.calendar.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.clouddocumentary.utils.ChangeRatingColorUtil;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.dto.CalendarDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

public class DataAdapter extends BaseAdapter<CalendarDto, DataAdapter.ViewHolder> {

    /**
     * Title color read from the layout when a holder is built; it is one field for the whole
     * adapter, so each new holder overwrites it, and it is used to undo the red.
     */
    int defaultTextColor;

    public DataAdapter(List<CalendarDto> dataList) {
        super(dataList);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_data_txt;
    }

    @Override
    public ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, Context context, int position) {
        ImageHelper.getInstance().display(holder.image, R.drawable.image_default, getItem(position).getImg());
        holder.titleText.setText(getItem(position).getTitle());
        holder.preText.setText("前期：" + getItem(position).getPre());
        holder.expectText.setText("预期：" + getItem(position).getExpect());
        // A null time is shown as "00:00".
        holder.timeText.setText(getItem(position).getTime() != null ? getItem(position).getTime() : "00:00");

        ChangeRatingColorUtil.applyRatingStyle(getItem(position).getStar(), context, holder.ratingBar);
        // Three stars and up get red; lower ratings set the default color on every bind, so a
        // title never keeps red from an earlier binding.
        if (getItem(position).getStar() > 2) {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.light_red));
        } else {
            holder.titleText.setTextColor(defaultTextColor);
        }
    }

    class ViewHolder extends BaseAdapter.ViewHolder {
        @ViewInject(R.id.image)
        ImageView image;
        @ViewInject(R.id.text_title)
        TextView titleText;
        @ViewInject(R.id.text_pre)
        TextView preText;
        @ViewInject(R.id.text_expect)
        TextView expectText;
        @ViewInject(R.id.star_rating)
        RatingBar ratingBar;
        @ViewInject(R.id.text_time)
        TextView timeText;

        public ViewHolder(View itemView) {
            super(itemView);
            // Injection must run before titleText is read on the next line.
            x.view().inject(this, itemView);
            defaultTextColor = titleText.getCurrentTextColor();
        }
    }
}
