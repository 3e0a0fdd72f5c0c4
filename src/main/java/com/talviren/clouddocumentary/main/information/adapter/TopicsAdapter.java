/*
 * Binds each SubjectDto in the adapter's list to one item row. The row shows the cover image, the
 * title and a short date, and the base adapter drives it through getLayoutId, createViewHolder and
 * bindViewHolder.
 */
package com.talviren.clouddocumentary.main.information.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.clouddocumentary.utils.DateStampUtils;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.dto.SubjectDto;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TopicsAdapter extends BaseAdapter {

    public TopicsAdapter(List listDta) {
        super(listDta);
    }

    @Override
    protected void bindViewHolder(BaseAdapter.ViewHolder holder, Context context, int position) {
        // The base hands over its own holder type. The cast holds because createViewHolder always
        // builds a ViewHolder.
        bindItem((ViewHolder) holder, context, position);
    }

    protected void bindItem(ViewHolder holder, Context context, final int position) {

        // Each getItem call is cast to SubjectDto, so the list given to the constructor must
        // contain only SubjectDto objects. The second argument to display is a drawable resource
        // id used while the cover loads or when it has none.
        ImageHelper.getInstance().display(holder.coverImage, R.mipmap.image_default_cover, ((SubjectDto) getItem(position)).getCoverImg());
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
        return newViewHolder(contentView);
    }

    /**
     * Returns the concrete holder type so callers get typed view fields without casting.
     */
    public ViewHolder newViewHolder(View contentView) {
        return new ViewHolder(this, contentView);
    }

    /*
     * Holds one topic row's cover, title and time views, which xUtils fills by annotation in the
     * constructor.
     */
    public static class ViewHolder extends BaseAdapter.ViewHolder {
        @ViewInject(R.id.coverImage)
        ImageView coverImage;
        @ViewInject(R.id.titleText)
        TextView titleText;
        @ViewInject(R.id.timeText)
        TextView timeText;

        public ViewHolder(TopicsAdapter adapter, View contentView) {
            super(adapter, contentView);
            // Injection must run after super so the fields are set before the adapter binds any data.
            // It fills each annotated field from contentView by its resource id.
            x.view().inject(this, contentView);
        }

    }
}
