/*
 * Lists BalanceDto entries as rows of listitem_purchase, the same layout WithdrawAdapter uses.
 * Each row shows the amount, the remarks, and a date and a clock time that both come from one
 * addTime.
 */
package com.talviren.clouddocumentary.main.me.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.clouddocumentary.utils.DateStampUtils;
import com.talviren.httplib.dto.BalanceDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.text.DecimalFormat;
import java.util.List;

public class RecordAdapter extends BaseAdapter<BalanceDto, RecordAdapter.ViewHolder> {

    /**
     * "0.00" always prints two decimals and at least one integer digit: 12.5 shows as "12.50" and
     * 0.456 as "0.46".
     */
    private DecimalFormat amountFormat = new DecimalFormat("0.00");

    public RecordAdapter(List<BalanceDto> datas) {
        super(datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_purchase;
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, Context context, int position) {
        holder.amount.setText(amountFormat.format( getItem(position).getAmount()));
        // Null remarks become empty text, so a recycled row does not keep the previous entry's
        // remarks.
        holder.remarks.setText(getItem(position).getRemarks() != null ? getItem(position).getRemarks() : "");
        // The same addTime is split across two views, the date here and the time of day on the
        // next line.
        holder.date.setText(DateStampUtils.formatDateOnly(getItem(position).getAddTime()));
        holder.timeText.setText(DateStampUtils.formatTimeOnly(getItem(position).getAddTime()));
    }

    class ViewHolder extends BaseAdapter.ViewHolder {

        @ViewInject(R.id.textview_amount)
        TextView amount;

        @ViewInject(R.id.textview_remarks)
        TextView remarks;

        @ViewInject(R.id.listitem_textview_date)
        TextView date;

        @ViewInject(R.id.listitem_textview_time_text)
        TextView timeText;


        public ViewHolder(View view) {
            super(view);
            // xUtils assigns the four TextView fields from the row by their ids.
            x.view().inject(this, view);
        }
    }
}
