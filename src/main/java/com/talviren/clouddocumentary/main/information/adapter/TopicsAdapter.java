/*
 * Binds each SubjectDto in the adapter's list to one item row. The row shows the cover image, the
 * title and a short date, and the base adapter drives it through getLayoutId, createViewHolder and
 * bindViewHolder.
 */
package com.talviren.clouddocumentary.main.information.adapter;

import android.content.Context;
import android.view.View;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.clouddocumentary.utils.DateStampUtils;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.dto.SubjectDto;

import java.util.List;

public class TopicsAdapter extends BaseAdapter {

    public TopicsAdapter(List listDta) {
        super(listDta);
    }

    @Override
    protected void bindViewHolder(BaseAdapter.ViewHolder holder, Context context, int position) {
        // The base hands over its own holder type. The cast holds because createViewHolder always
        // builds a TopicsAdapter$ViewHolder.
        bindItem((TopicsAdapter$ViewHolder) holder, context, position);
    }

    protected void bindItem(TopicsAdapter$ViewHolder holder, Context context, final int position) {

        // Each getItem call is cast to SubjectDto, so the list given to the constructor must
        // contain only SubjectDto objects. The second argument to display is a drawable resource
        // id used while the cover loads or when it has none.
        ImageHelper.getInstance().display(holder.coverImage, 2130903155, ((SubjectDto) getItem(position)).getCoverImg());
        holder.titleText.setText(((SubjectDto) getItem(position)).getTitle());
        // The add time is formatted with the short pattern; NewsActivity uses formatFull for its
        // date instead.
        holder.timeText.setText(DateStampUtils.formatShort(((SubjectDto) getItem(position)).getAddTime()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_topics;
    }

    @Override
    public BaseAdapter.ViewHolder createViewHolder(View contentView) {
        return createViewHolder9(contentView);
    }

    /**
     * Returns the concrete holder type so callers get typed view fields without casting.
     */
    public TopicsAdapter$ViewHolder createViewHolder9(View contentView) {
        return new TopicsAdapter$ViewHolder(this, contentView);
    }

}
