/*
 * Binds comment rows showing the author, relative time, content, optional title and the praise and
 * despise counts. It also sends a praise or despise vote when one of those buttons is clicked. The
 * click listeners store the vote type in praise and call sendPraise, which requires a logged-in
 * user and posts the vote. The result listener updates the item's counts and vote marker, then
 * redraws the list so bindItem locks both buttons.
 */
package com.talviren.clouddocumentary.main.information.adapter;

import android.content.Context;
import android.view.View;

import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.clouddocumentary.utils.DateStampUtils;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.dto.CommentDto;
import com.talviren.httplib.http.type.TypeIsPraise;
import com.talviren.httplib.http.type.TypePraise;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.ToastUtils;

import java.util.List;

public class NewsCommentAdapter extends BaseAdapter<CommentDto, NewsCommentAdapter$ViewHolder> {
    /**
     * Last vote type clicked, written by the click listeners just before they call sendPraise.
     */
    TypePraise praise;

    public NewsCommentAdapter(List<? extends CommentDto> datas) {
        super(datas);
    }

    @Override
    public int getLayoutId() {
        return 2130968678;
    }

    @Override
    public NewsCommentAdapter$ViewHolder createViewHolder(View convertView) {
        return new NewsCommentAdapter$ViewHolder(this, convertView);
    }

    @Override
    protected void bindViewHolder(NewsCommentAdapter$ViewHolder holder, Context context, int position) {
        bindItem(holder, context, position);
    }

    protected void bindItem(final NewsCommentAdapter$ViewHolder holder, final Context context, final int position) {
        // Only the last row hides its divider, e.g. with 5 items the row at position 4.
        if (getCount() == position + 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // New listeners are set on every bind because a recycled row can now show a different
        // position.
        holder.praiseButton.setOnClickListener(new NewsCommentAdapter$1(this, context, position));

        holder.despiseButton.setOnClickListener(new NewsCommentAdapter$2(this, context, position));

        // A comment already voted on shows its chosen button checked and makes both buttons
        // unclickable; a comment with no vote leaves both clickable and unchecked.
        if (TypeIsPraise.PRAISE.getValue().equals(getItem(position).getIsPraise())) {
            holder.praiseButton.setChecked(true);
            holder.despiseButton.setChecked(false);
            holder.praiseButton.setClickable(false);
            holder.despiseButton.setClickable(false);
        } else if (TypeIsPraise.DESPISE.getValue().equals(getItem(position).getIsPraise())) {
            holder.praiseButton.setChecked(false);
            holder.despiseButton.setChecked(true);
            holder.praiseButton.setClickable(false);
            holder.despiseButton.setClickable(false);
        } else {
            holder.praiseButton.setChecked(false);
            holder.despiseButton.setChecked(false);
            holder.praiseButton.setClickable(true);
            holder.despiseButton.setClickable(true);
        }

        ImageHelper.getInstance().display(holder.headImage, 2130903098, getItem(position).getHeadImg());

        // A missing nickname falls back to a fixed default label.
        holder.nicknameText.setText(getItem(position).getNickName() != null ? getItem(position).getNickName() : "新用户");

        holder.timeText.setText(DateStampUtils.formatRelative(getItem(position).getAddTime()));

        holder.praiseButton.setText(String.valueOf(getItem(position).getPraiseCount()));

        holder.despiseButton.setText(String.valueOf(getItem(position).getDespiseCount()));

        holder.contentText.setText(getItem(position).getContent());

        // The title is hidden when it is null or empty.
        if (getItem(position).getTitle() != null && !getItem(position).getTitle().isEmpty()) {
            holder.titleText.setText(getItem(position).getTitle());
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }
    }

    void sendPraise(final Context context, final TypePraise praise, final int position) {
        // Without a login it shows an error toast and redraws, which resets the radio button that
        // the click had checked back to the item's state.
        if (!UserManager.getInstance(context).isLoggedIn()) {
            ToastUtils.showErrorRes(context, 2131165313);
            notifyDataSetChanged();
        } else {
            // Sends the current user id, the comment id and the vote type; the listener keeps
            // praise and position to update that same item later.
            HttpHelper.getInformationParams().praise(UserManager.getInstance(context).getUserWithDefaults().getUserId(), getItem(position).getCommentId(), praise,
                    new NewsCommentAdapter$3(this, context, praise, position));
        }

    }
}
