/*
 * Shows a grid of Integer recharge amounts, each formatted through the recharge_value string, and
 * tracks one selected cell by its position. Each setter changes that position and calls
 * notifyDataSetChanged, so every visible cell rebinds and updates its selected state.
 */
package com.talviren.clouddocumentary.main.me.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

public class RechargeAdapter extends BaseAdapter<Integer, RechargeAdapter.ViewHolder> {

    /**
     * Starts at 0, so the first amount is selected until a caller picks another or clears it. The
     * value -1 means no selection.
     */
    private int selectedPosition;

    public RechargeAdapter(List<Integer> datas) {
        super(datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.griditem_recharge;
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void clearSelection(){
        // -1 never equals a valid position, so after the rebind every cell is unselected.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, Context context, int position) {
        holder.label.setText(context.getString(R.string.recharge_value, datas.get(position)));
        // Both the container and the label get the state, so each can restyle itself. The false
        // branch clears selection left on a recycled cell.
        if (selectedPosition == position) {
            holder.container.setSelected(true);
            holder.label.setSelected(true);
        } else {
            holder.container.setSelected(false);
            holder.label.setSelected(false);
        }
    }

    class ViewHolder extends BaseAdapter.ViewHolder {

        @ViewInject(R.id.view_container)
        View container;

        @ViewInject(R.id.textview_label)
        TextView label;


        public ViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }
}
