/*
 * Binds each FragmentPagerItem's title into a reused row. For the shown list, it also wires an up
 * button that calls back into ChannelActivity.moveUp.
 */
package com.talviren.clouddocumentary.channel;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 频道列表：显示频道名，显示中的频道带“上移”按钮
 */
public class ChannelAdapter extends BaseAdapter<FragmentPagerItem, ChannelAdapter.ViewHolder> {
    private final ChannelActivity activity;
    private final boolean shown;

    public ChannelAdapter(ChannelActivity activity, List<FragmentPagerItem> datas, boolean shown) {
        super(datas);
        this.activity = activity;
        this.shown = shown;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_channel;
    }

    @Override
    public ViewHolder createViewHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, Context context, final int position) {
        holder.nameText.setText(getItem(position).getTitle());
        // The top row cannot move up, so the button appears only on shown rows after position 0;
        // hidden rows never show it.
        holder.upButton.setVisibility(shown && position > 0 ? View.VISIBLE : View.GONE);
        // The listener is set again on every bind because rows are recycled, so each click moves
        // the position currently bound to that row.
        holder.upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.moveUp(position);
            }
        });
    }

    static class ViewHolder extends BaseAdapter.ViewHolder {
        @ViewInject(R.id.channelName)
        TextView nameText;
        @ViewInject(R.id.channelUp)
        Button upButton;

        ViewHolder(View view) {
            super(view);
            // The fields are filled by xUtils injection from the row view, since the base
            // constructor ignores the view.
            x.view().inject(this, view);
        }
    }
}
