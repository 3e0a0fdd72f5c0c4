/*
 * Binds holiday rows to the item_holiday layout, showing each entry's image, title and
 * description, with no time, rating or alarm handling.
 */
package com.talviren.clouddocumentary.main.calendar.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.dto.CalendarDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

public class HolidayAdapter extends BaseAdapter<CalendarDto, HolidayAdapter.ViewHolder> {

    public HolidayAdapter(List<CalendarDto> dataList) {
        super(dataList);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_holiday;
    }

    @Override
    public ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, Context context, int position) {
        // Each bind sets all three views from the row at position, passing image_default to the
        // image helper along with the value from getImg().
        ImageHelper.getInstance().display(holder.image, R.drawable.image_default, getItem(position).getImg());
        holder.titleText.setText(getItem(position).getTitle());
        holder.descriptionText.setText(getItem(position).getDescription());
    }

    class ViewHolder extends BaseAdapter.ViewHolder {
        @ViewInject(R.id.image)
        ImageView image;
        @ViewInject(R.id.text_title)
        TextView titleText;
        @ViewInject(R.id.text_description)
        TextView descriptionText;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView; they stay null until this call runs.
            x.view().inject(this, itemView);
        }
    }

}
