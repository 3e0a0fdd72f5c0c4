/*
 * Lists WithdrawDto withdrawals in the listitem_purchase layout shared with RecordAdapter, writing
 * the status into its remarks view. Each amount gets a minus sign. The status text and color are
 * chosen by matching the item's status against the TypeWithdraw values, and the reject reason
 * either replaces or extends a fixed label.
 */
package com.talviren.clouddocumentary.main.me.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.clouddocumentary.utils.DateStampUtils;
import com.talviren.httplib.dto.WithdrawDto;
import com.talviren.httplib.http.type.TypeWithdraw;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.text.DecimalFormat;
import java.util.List;

public class WithdrawAdapter extends BaseAdapter<WithdrawDto, WithdrawAdapter.ViewHolder> {

    private DecimalFormat amountFormat = new DecimalFormat("0.00");
    /**
     * Set from the status view's color in each ViewHolder constructor, before any bind recolors
     * it, so it holds the layout's own color.
     */
    int defaultTextColor;

    public WithdrawAdapter(List<WithdrawDto> datas) {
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
        // An amount of 50 shows as "-50.00".
        holder.amount.setText("-" + amountFormat.format(getItem(position).getAmount()));
        holder.date.setText(DateStampUtils.formatDateOnly(getItem(position).getAddTime()));
        holder.timeText.setText(DateStampUtils.formatTimeOnly(getItem(position).getAddTime()));
        // The reject reason is the starting text, and each branch decides whether it stands alone,
        // follows a label or gives way to one.
        String statusValue = getItem(position).getRejectReason();
        if (TypeWithdraw.ING.getValue().equals(getItem(position).getStatus())){
            statusValue = statusValue != null ? statusValue : "申请中";
            holder.status.setTextColor(context.getResources().getColor(R.color.drawing_status_ing));
        }
        else if (TypeWithdraw.SUCCESS.getValue().equals(getItem(position).getStatus())){
            statusValue = statusValue == null ? "提现成功" : statusValue;
            holder.status.setTextColor(context.getResources().getColor(R.color.drawing_status_success));
        }
        else if (TypeWithdraw.ERROR.getValue().equals(getItem(position).getStatus())){
            // A failure with a reason shows the label, a dash and the reason; without one, only
            // the label.
            statusValue = statusValue != null ? "提现失败-" + statusValue : "提现失败";
            holder.status.setTextColor(context.getResources().getColor(R.color.drawing_status_error));
        }
        else{
            // Any other status keeps the raw reject reason as text and resets a color a recycled
            // row may carry from a matched status.
            holder.status.setTextColor(defaultTextColor);
        }
        holder.status.setText(statusValue);
    }

    class ViewHolder extends BaseAdapter.ViewHolder {

        @ViewInject(R.id.textview_amount)
        TextView amount;

        @ViewInject(R.id.textview_remarks)
        TextView status;

        @ViewInject(R.id.listitem_textview_date)
        TextView date;

        @ViewInject(R.id.listitem_textview_time_text)
        TextView timeText;


        public ViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
            defaultTextColor = status.getCurrentTextColor();
        }
    }
}
