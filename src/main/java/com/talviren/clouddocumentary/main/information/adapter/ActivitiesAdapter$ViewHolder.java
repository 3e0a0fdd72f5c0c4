/*
 * Holds the cover image view of one activities row. The constructor runs xUtils injection on the
 * row view, so coverImage is set once construction ends.
 */
package com.talviren.clouddocumentary.main.information.adapter;

import android.view.View;
import android.widget.ImageView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

class ActivitiesAdapter$ViewHolder extends BaseAdapter.ViewHolder {
    @ViewInject(R.id.image_cover)
    ImageView coverImage;
    final ActivitiesAdapter adapter;

    public ActivitiesAdapter$ViewHolder(ActivitiesAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;
        x.view().inject(this, view);
    }
}
