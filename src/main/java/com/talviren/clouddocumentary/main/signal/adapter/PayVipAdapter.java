/*
 * Binds PriceDto options to price cells and keeps a single selected position. setSelectedPosition
 * stores the index and refreshes the list. bindItem then marks the row, price and name views as
 * selected only for the row at that index, so only one row carries the selected state.
 * getSelectedPosition lets the caller read which option is chosen.
 */
package com.talviren.clouddocumentary.main.signal.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.httplib.dto.PriceDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

public class PayVipAdapter extends BaseAdapter {
    /**
     * Starts at 0, so the first option is selected before any call to setSelectedPosition; an
     * index outside the list selects no row.
     */
    private int selectedPosition;

    public PayVipAdapter(List listData) {
        super(listData);
    }
    @Override
    public int getLayoutId() {
        return R.layout.view_pay_vip_cell;
    }
    @Override
    public BaseAdapter.ViewHolder createViewHolder(View view) {
        return newViewHolder(view);
    }
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
    @Override
    protected void bindViewHolder(BaseAdapter.ViewHolder holder, Context context, int position) {
        bindItem((ViewHolder) holder, context, position);
    }
    protected void bindItem(ViewHolder holder, Context context, int position) {
        // The price is concatenated with a fixed currency suffix.
        holder.priceView.setText(((PriceDto) getItem(position)).getPrice()+"元");
        holder.nameView.setText(((PriceDto) getItem(position)).getName());
        if(selectedPosition==position){
            holder.rowView.setSelected(true);
            holder.priceView.setSelected(true);
            holder.nameView.setSelected(true);
        }else{
            holder.rowView.setSelected(false);
            holder.priceView.setSelected(false);
            holder.nameView.setSelected(false);
        }
    }
    public int getSelectedPosition() {
        return selectedPosition;
    }
    public ViewHolder newViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends BaseAdapter.ViewHolder {
        @ViewInject(R.id.row)
        View rowView;
        @ViewInject(R.id.price)
        TextView priceView;
        @ViewInject(R.id.priceName)
        TextView nameView;

        public ViewHolder(View view) {
            super(view);
            x.view().inject(this,view);
        }
    }
}
