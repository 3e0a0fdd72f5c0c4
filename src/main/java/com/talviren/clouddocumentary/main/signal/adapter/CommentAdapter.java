/*
 * Binds CommentDto items to comment cells that show an avatar, a display name, the comment text
 * and a relative time. Each bindItem call reads the item at the given position and fills all four
 * views of the cached ViewHolder.
 */
package com.talviren.clouddocumentary.main.signal.adapter;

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

public class CommentAdapter extends BaseAdapter {
    public CommentAdapter(List listData) {
        super(listData);

    }
    @Override
    public int getLayoutId() {
        return R.layout.view_comment_cell;
    }
    @Override
    public BaseAdapter.ViewHolder createViewHolder(View view) {
        return newViewHolder(view);
    }
    @Override
    protected void bindViewHolder(BaseAdapter.ViewHolder holder, Context context, int position) {
        bindItem((ViewHolder) holder, context, position);
    }

    protected void bindItem(ViewHolder holder, Context context, int position) {
        // Loads the comment's head image into the avatar view, passing avatar_default as the
        // default drawable.
        ImageHelper.getInstance().display(holder.avatarView, R.drawable.avatar_default, ((CommentDto) getItem(position)).getHeadImg());
        // A null or empty nickname is replaced by a fixed placeholder name, so the name view is
        // never left blank.
        holder.nameView.setText(((CommentDto) getItem(position)).getNickName()==null||((CommentDto) getItem(position)).getNickName().isEmpty()?"新用户":((CommentDto) getItem(position)).getNickName());
        holder.contentView.setText(((CommentDto) getItem(position)).getContent());
        // addTime is unboxed to a long, and DateStampUtils turns it into relative wording.
        holder.timeView.setText(DateStampUtils.formatRelative(((CommentDto) getItem(position)).getAddTime().longValue()));

    }
    public ViewHolder newViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends BaseAdapter.ViewHolder {
        @ViewInject(R.id.avatar)
        ImageView avatarView;
        @ViewInject(R.id.name)
        TextView nameView;
        @ViewInject(R.id.time)
        TextView timeView;
        @ViewInject(R.id.content)
        TextView contentView;

        /**
         * Injection runs in the constructor, so the four view fields are set before bindItem first
         * uses them.
         */
        public ViewHolder(View view) {
            super(view);
            x.view().inject(this,view);
        }
    }
}
