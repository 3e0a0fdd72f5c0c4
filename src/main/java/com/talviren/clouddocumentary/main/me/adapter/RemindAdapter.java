/*
 * Binds MessageDto reminders to listitem_remind rows, showing each title and its time as relative
 * text. Null fields are written as empty text rather than skipped, so recycled rows never show a
 * previous reminder's values.
 */
package com.talviren.clouddocumentary.main.me.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.clouddocumentary.utils.DateStampUtils;
import com.talviren.httplib.dto.MessageDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

public class RemindAdapter extends BaseAdapter<MessageDto, RemindAdapter.ViewHolder> {

    public RemindAdapter(List<MessageDto> datas) {
        super(datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_remind;
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, Context context, int position) {
        holder.title.setText(getItem(position).getTitle() != null ? getItem(position).getTitle() : "");
        // formatRelative runs only when addTime is non-null, and a missing time leaves the view
        // empty.
        holder.time.setText(getItem(position).getAddTime() != null ? DateStampUtils.formatRelative(getItem(position).getAddTime()) : "");
    }

    /**
     * Its fields are filled once per inflated row and reused for every later bind of that row.
     */
    final class ViewHolder extends BaseAdapter.ViewHolder {

        @ViewInject(R.id.textview_remind_title)
        TextView title;

        @ViewInject(R.id.textview_remind_time)
        TextView time;

        public ViewHolder(View view) {
            super(view);
            // xUtils assigns title and time from the row by their ids.
            x.view().inject(this, view);
        }
    }
}
