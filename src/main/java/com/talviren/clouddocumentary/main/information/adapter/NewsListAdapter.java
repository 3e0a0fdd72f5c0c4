/*
 * Binds news rows in one of two layouts, chosen for each item by whether it has a cover image.
 * With a cover, the row shows a two-line title, a short date and the image. Without one, it shows
 * a one-line title, the description and a relative time. The owner sets showBottomBar through
 * setShowBottomBar to choose whether binding hides each row's bottom bar.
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
import com.talviren.httplib.dto.InfoDto;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewsListAdapter extends BaseAdapter<InfoDto, NewsListAdapter.ViewHolder> {
    /**
     * Starts false, so the bottom bar is hidden on every bind unless setShowBottomBar(true) was
     * called first.
     */
    private boolean showBottomBar;

    public NewsListAdapter(List<? extends InfoDto> datas) {
        super(datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_news;
    }

    @Override
    public ViewHolder createViewHolder(View convertView) {
        return new ViewHolder(this, convertView);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, Context context, int position) {
        bindItem(holder, context, position);
    }

    protected void bindItem(ViewHolder holder, Context context, int position) {
        // Only a false flag touches the bar; with true its visibility is left as it is.
        if (!showBottomBar) {
            holder.bottomBar.setVisibility(View.GONE);
        }
        String coverImg = getItem(position).getCoverImg();
        // A null or empty URL picks the text layout, e.g. coverImg "" shows the description and
        // hides the image.
        if (coverImg != null && !coverImg.isEmpty()) {
            // Each branch sets the max lines and both visibilities, because a recycled row may
            // have been bound in the other layout before.
            holder.titleText.setMaxLines(2);
            holder.descriptionText.setVisibility(View.GONE);
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.titleText.setText(getItem(position).getTitle());
            holder.dateText.setText(DateStampUtils.formatShort(getItem(position).getAddTime()));
            ImageHelper.getInstance().display(holder.coverImage, R.mipmap.image_news_default, getItem(position).getCoverImg());
        } else {
            holder.titleText.setMaxLines(1);
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.coverImage.setVisibility(View.GONE);
            holder.titleText.setText(getItem(position).getTitle());
            holder.descriptionText.setText(getItem(position).getDescription());
            holder.dateText.setText(DateStampUtils.formatRelative(getItem(position).getAddTime()));
        }
    }

    public void setShowBottomBar(boolean showBottomBar) {
        this.showBottomBar = showBottomBar;
    }

    /*
     * Holds the views of one news row that NewsListAdapter switches between its two layouts. The
     * constructor fills each @ViewInject field from the row view with xUtils injection. bottomBar is
     * the view the adapter hides when its flag is off.
     */
    static class ViewHolder extends BaseAdapter.ViewHolder {
        @ViewInject(R.id.item_image_cover)
        ImageView coverImage;
        @ViewInject(R.id.item_text_title)
        TextView titleText;
        @ViewInject(R.id.item_text_description)
        TextView descriptionText;
        @ViewInject(R.id.item_text_date)
        TextView dateText;
        @ViewInject(R.id.item_ll_bottom)
        View bottomBar;

        final NewsListAdapter adapter;

        public ViewHolder(NewsListAdapter adapter, View view) {
            super(adapter, view);
            this.adapter = adapter;
            x.view().inject(this, view);
        }
    }
}
