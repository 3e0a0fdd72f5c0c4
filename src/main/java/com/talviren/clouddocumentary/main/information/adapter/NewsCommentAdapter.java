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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.clouddocumentary.utils.DateStampUtils;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.dto.CommentDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.type.TypeIsPraise;
import com.talviren.httplib.http.type.TypePraise;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.ToastUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewsCommentAdapter extends BaseAdapter<CommentDto, NewsCommentAdapter.ViewHolder> {
    /**
     * Last vote type clicked, written by the click listeners just before they call sendPraise.
     */
    TypePraise praise;

    public NewsCommentAdapter(List<? extends CommentDto> datas) {
        super(datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_news_comment;
    }

    @Override
    public ViewHolder createViewHolder(View convertView) {
        return new ViewHolder(this, convertView);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, Context context, int position) {
        bindItem(holder, context, position);
    }

    protected void bindItem(final ViewHolder holder, final Context context, final int position) {
        // Only the last row hides its divider, e.g. with 5 items the row at position 4.
        if (getCount() == position + 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // New listeners are set on every bind because a recycled row can now show a different
        // position.
        holder.praiseButton.setOnClickListener(new PraiseClickListener(this, context, position));

        holder.despiseButton.setOnClickListener(new DespiseClickListener(this, context, position));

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

        ImageHelper.getInstance().display(holder.headImage, R.mipmap.ic_default_avatar, getItem(position).getHeadImg());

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
            ToastUtils.showErrorRes(context, R.string.toast_praise_failed);
            notifyDataSetChanged();
        } else {
            // Sends the current user id, the comment id and the vote type; the listener keeps
            // praise and position to update that same item later.
            HttpHelper.getInformationParams().praise(UserManager.getInstance(context).getUserWithDefaults().getUserId(), getItem(position).getCommentId(), praise,
                    new VoteResultListener(this, context, praise, position));
        }

    }

    /*
     * Holds the views one comment row needs, including the two vote radio buttons and the divider that
     * bindItem hides on the last row. The constructor fills every @ViewInject field from the row view
     * with xUtils injection, so all fields can be used once it returns.
     */
    static class ViewHolder extends BaseAdapter.ViewHolder {
        @ViewInject(R.id.image_head)
        ImageView headImage;
        @ViewInject(R.id.text_nickname)
        TextView nicknameText;
        @ViewInject(R.id.text_time)
        TextView timeText;
        @ViewInject(R.id.radio_praise)
        RadioButton praiseButton;
        @ViewInject(R.id.radio_despise)
        RadioButton despiseButton;
        @ViewInject(R.id.text_content)
        TextView contentText;
        @ViewInject(R.id.text_title)
        TextView titleText;
        @ViewInject(R.id.item_ll_bottom)
        View divider;
        final NewsCommentAdapter adapter;

        public ViewHolder(NewsCommentAdapter adapter, View view) {
            super(adapter, view);
            this.adapter = adapter;
            x.view().inject(this, view);
        }
    }

    /*
     * Click listener for a comment's praise button: it stores PRAISE as the adapter's current vote
     * type. It then passes that type, with the context and row position captured at bind time, to
     * sendPraise.
     */
    private static class PraiseClickListener implements View.OnClickListener {
        final NewsCommentAdapter adapter;
        final Context context;
        final int position;

        PraiseClickListener(NewsCommentAdapter adapter, Context context, int position) {

            this.adapter = adapter;
            this.context = context;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            this.adapter.praise = TypePraise.PRAISE;
            this.adapter.sendPraise(context, this.adapter.praise, position);
        }
    }

    /*
     * Click listener for a comment's despise button: it stores DESPISE as the adapter's current vote
     * type. It then passes that type, with the context and row position captured at bind time, to
     * sendPraise.
     */
    private static class DespiseClickListener implements View.OnClickListener {
        final NewsCommentAdapter adapter;
        final Context context;
        final int position;

        DespiseClickListener(NewsCommentAdapter adapter, Context context, int position) {

            this.adapter = adapter;
            this.context = context;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            this.adapter.praise = TypePraise.DESPISE;
            this.adapter.sendPraise(context, this.adapter.praise, position);
        }
    }

    /*
     * Result listener for one vote request, holding the vote type and row position captured when it
     * was sent. On success it marks the comment as voted and raises the matching count by one.
     * onFinished redraws the list: after a success bindItem locks the buttons, and otherwise they
     * return to the item's unchanged state.
     */
    private static class VoteResultListener extends HttpResultListener<BaseResponse> {
        final NewsCommentAdapter adapter;
        final TypePraise praise;
        final int position;

        VoteResultListener(NewsCommentAdapter adapter, Context context, TypePraise praise, int position) {
            super(context);

            this.adapter = adapter;
            this.praise = praise;
            this.position = position;
        }

        @Override
        public void onFinished() {
            super.onFinished();
            this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onResultSuccess(String jsonObject, BaseResponse results) {
            // isPraise is set to the vote type's numeric value plus one; bindItem later compares that
            // string with the TypeIsPraise values to decide which button stays checked.
            int praiseNum = Integer.valueOf(praise.getValue()).intValue() + 1;
            this.adapter.getItem(position).setIsPraise(String.valueOf(praiseNum));
            // Only the count that matches the vote type changes, e.g. a PRAISE vote on a comment with
            // 3 praises shows 4 after the redraw.
            if(TypePraise.PRAISE.getValue().equals(praise.getValue())) {
                this.adapter.getItem(position).setPraiseCount(this.adapter.getItem(position).getPraiseCount().intValue() + 1);
            } else if(TypePraise.DESPISE.getValue().equals(praise.getValue())) {
                this.adapter.getItem(position).setDespiseCount(this.adapter.getItem(position).getDespiseCount().intValue() + 1);
            }
        }
    }
}
