/*
 * Binds event rows to the item_event layout and lets the user toggle an alarm for each event. The
 * toggle state lives in selectedStates keyed by calendar id, so it is kept across rebinding. The
 * icon is active only while the event's date and time parse and lie in the future. Each toggle of
 * a row with an id and a title starts AlarmService with the id, title, event time in millis and
 * the new on/off state.
 */
package com.talviren.clouddocumentary.main.calendar.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.clouddocumentary.bs.AlarmService;
import com.talviren.clouddocumentary.utils.ChangeRatingColorUtil;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.dto.CalendarDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventAdapter extends BaseAdapter<CalendarDto, EventAdapter.ViewHolder> {
    /**
     * Title color captured by each new holder and restored for rows of two stars or fewer.
     */
    int defaultTextColor;
    /**
     * Parses getDate() and getTime() joined by one space, so the date must be in year-month-day
     * form and the time in 24-hour hour:minute form.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Alarm on/off for each calendar id; an id never toggled reads false.
     */
    SparseBooleanArray selectedStates = new SparseBooleanArray();
    public EventAdapter(List<CalendarDto> dataList) {
        super(dataList);

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_event;
    }

    @Override
    public ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    protected void bindViewHolder(final ViewHolder holder, final Context context, final int position) {
        ImageHelper.getInstance().display(holder.image, R.drawable.image_default, getItem(position).getImg());
        holder.titleText.setText(getItem(position).getTitle());
        holder.timeText.setText(getItem(position).getTime() != null ? getItem(position).getTime() : "未知时间");

        ChangeRatingColorUtil.applyRatingStyle(getItem(position).getStar(), context, holder.ratingBar);
        if (getItem(position).getStar() > 2) {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.light_red));
        } else {
            holder.titleText.setTextColor(defaultTextColor);
        }

        // A row with a null id has no stored state, so its icon is unselected on every bind.
        if (getItem(position).getCalendarId() != null && selectedStates.get(getItem(position).getCalendarId())) {
            holder.alarmIcon.setSelected(true);
        } else {
            holder.alarmIcon.setSelected(false);
        }

        //只有当前时间比预告事件还没过才显示可点
        Date targetDate;
        try {
            // A null time joins as the text "null", which fails to parse, so such rows end up with
            // a disabled icon.
            targetDate = dateFormat.parse(getItem(position).getDate() + " " + getItem(position).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            targetDate = null;
        }
        // Unparseable: disabled, with visibility unchanged; past: disabled and hidden; future:
        // enabled and shown.
        if (targetDate == null) {
            holder.alarmIcon.setEnabled(false);
        } else if (targetDate.getTime() < Calendar.getInstance().getTimeInMillis()) {
            holder.alarmIcon.setEnabled(false);
            holder.alarmIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.alarmIcon.setEnabled(true);
            holder.alarmIcon.setVisibility(View.VISIBLE);
        }
        holder.alarmIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row without a calendar id has no stored state: only its icon is flipped.
                if (getItem(position).getCalendarId() == null) {
                    holder.alarmIcon.setSelected(!holder.alarmIcon.isSelected());
                    return;
                }
                int pos = getItem(position).getCalendarId();

                // Flips the stored state first, then mirrors it on the icon; the service gets this
                // new value as is_open.
                selectedStates.put(pos, !selectedStates.get(pos));
                holder.alarmIcon.setSelected(selectedStates.get(pos));

                // Without a title no alarm is sent, though the state above has already been
                // flipped.
                if (getItem(position).getCalendarId() == null || getItem(position).getTitle() == null) {
                    return;
                }
                //从adapter里获取到你想要放到闹钟里面的东西
                //并且把他放到你的service里面
                Date targetDate;
                try {
                    // A parse failure here skips the service call, while the flipped state stays.
                    targetDate = dateFormat.parse(getItem(position).getDate() + " " + getItem(position).getTime());
                    context.startService(new Intent(context, AlarmService.class)
                            .putExtra("position", getItem(position).getCalendarId())
                            .putExtra("message", getItem(position).getTitle())
                            .putExtra("TIME", targetDate.getTime())
                            .putExtra("is_open", selectedStates.get(pos)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    class ViewHolder extends BaseAdapter.ViewHolder {
        @ViewInject(R.id.image)
        ImageView image;
        @ViewInject(R.id.text_title)
        TextView titleText;
        @ViewInject(R.id.star_rating)
        RatingBar ratingBar;
        @ViewInject(R.id.text_time)
        TextView timeText;
        @ViewInject(R.id.alarm_icon)
        ImageView alarmIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            // Injection must run before titleText is read on the next line.
            x.view().inject(this, itemView);
            defaultTextColor = titleText.getCurrentTextColor();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
