/*
 * Binds a list of CommentDto objects to rows built from listitem_comment, with one ViewHolder per
 * row. Each bind fills the avatar, relative time, nickname, content and an optional title. It also
 * resets every view it may hide, since a recycled row keeps the state the previous item left.
 */
package com.talviren.clouddocumentary.main.me.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.clouddocumentary.utils.DateStampUtils;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.dto.CommentDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

public class CommentAdapter extends BaseAdapter<CommentDto, CommentAdapter.ViewHolder> {

    public CommentAdapter(List<CommentDto> datas) {
        super(datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_comment;
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, Context context, int position) {
        // The last row has no divider: with 5 items, position 4 gives 4 + 1 == 5 and hides it. The
        // else branch restores the divider on rows reused from that last position.
        if (getCount() == position + 1){
            holder.divider.setVisibility(View.GONE);
        }
        else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        ImageHelper.getInstance().display(holder.headImage, R.drawable.default_head, getItem(position).getHeadImg());
        holder.time.setText(DateStampUtils.formatRelative(getItem(position).getAddTime()));
        // A null nickname shows a fixed label instead of blank text.
        holder.nickName.setText(getItem(position).getNickName() != null ? getItem(position).getNickName() : "新用户");
        holder.content.setText(getItem(position).getContent());
        // A null or empty title hides the view, and the VISIBLE branch undoes that hide when the
        // row is reused.
        if (getItem(position).getTitle() == null || getItem(position).getTitle().isEmpty())
            holder.title.setVisibility(View.GONE);
        else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(getItem(position).getTitle());
        }
    }

    class ViewHolder extends BaseAdapter.ViewHolder {

        @ViewInject(R.id.divider)
        View divider;

        @ViewInject(R.id.imageview_head)
        ImageView headImage;

        @ViewInject(R.id.textview_time)
        TextView time;

        @ViewInject(R.id.textview_name)
        TextView nickName;

        @ViewInject(R.id.textview_content)
        TextView content;

        @ViewInject(R.id.textview_title)
        TextView title;

        public ViewHolder(View view) {
            super(view);
            // xUtils fills each @ViewInject field by finding its id in the inflated row.
            x.view().inject(this, view);
        }
    }
}
