/*
 * Adapter that shows ActivityDto items as cover images only. It gives the base adapter its layout
 * id and holder factory. Each bind loads the item's cover URL into the holder's image view,
 * passing a drawable resource id along with it.
 */
package com.talviren.clouddocumentary.main.information.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.dto.ActivityDto;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ActivitiesAdapter extends BaseAdapter<ActivityDto, ActivitiesAdapter.ViewHolder> {

    public ActivitiesAdapter(List<? extends ActivityDto> datas) {
        super(datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_activities;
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
        // getItem(position) supplies the cover URL; the holder's coverImage is filled by injection
        // when the holder is built.
        ImageHelper.getInstance().display(holder.coverImage, R.mipmap.image_default_cover, getItem(position).getCoverImg());
    }

    /*
     * Holds the cover image view of one activities row. The constructor runs xUtils injection on the
     * row view, so coverImage is set once construction ends.
     */
    static class ViewHolder extends BaseAdapter.ViewHolder {
        @ViewInject(R.id.image_cover)
        ImageView coverImage;
        final ActivitiesAdapter adapter;

        public ViewHolder(ActivitiesAdapter adapter, View view) {
            super(adapter, view);
            this.adapter = adapter;
            x.view().inject(this, view);
        }
    }
}
