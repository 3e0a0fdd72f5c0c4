/*
 * Binds TransactionDto records to trade history cells that can be expanded one at a time. Rows of
 * type "balance" show only type, size, profit, open time and ticket; their details area is
 * invisible and their expanded part is gone. Other rows get a coloured trade line, a price pair,
 * the close time and the sl, tp, swap, taxes and commission values. They show their expanded part
 * when their position is marked in expandedStates. toggleExpanded and clearExpanded change that
 * state and refresh the list.
 */
package com.talviren.clouddocumentary.main.signal.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.httplib.dto.TransactionDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

public class TransactionAdapter extends BaseAdapter {
    /**
     * States are keyed by list position rather than by item, and a missing key reads as false, so
     * every row starts collapsed. The states stay with the index when the data changes, until
     * clearExpanded runs.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();  // 保存每个位置的展开状态

    public TransactionAdapter(List listData) {
        super(listData);

    }

    /**
     * Builds the line from trade_transaction_open_details, using symbol, action and value as
     * format arguments. action must not be null, since equals is called on it.
     */
    private void setTradeText(Context context, TextView textView, String symbol, String action, String value) {
        String text = context.getResources().getString(R.string.trade_transaction_open_details, symbol, action, value);

        if (action.equals("buy")) {
            setColoredText(textView, text, context.getResources().getColor(R.color.color_chart_up));
        }else if(action.equals("sell")){
            setColoredText(textView, text, context.getResources().getColor(R.color.color_chart_down));
        }else{
            textView.setText(text);
        }
    }

    /**
     * Colours the text from just after the first comma to the end. For "A,B" indexOf gives 1, so
     * the span starts at index 2. With no comma indexOf gives -1, the span starts at 0 and the
     * whole text is coloured.
     */
    private void setColoredText(TextView textView, String fullText, int color) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(fullText);

        // 找到逗号后的起始位置
        int startIndex = fullText.indexOf(",") + 1;

        // 设置逗号后文本的颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(colorSpan, startIndex, fullText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // 设置富文本
        textView.setText(spannableString);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_transaction_cell;
    }

    @Override
    public BaseAdapter.ViewHolder createViewHolder(View view) {
        return newViewHolder(view);
    }
    // 切换展开/收缩状态
    public void toggleExpanded(int position) {
        // SparseBooleanArray.get returns false for an unset key, so the first toggle of a row sets
        // it to true.
        expandedStates.put(position, !expandedStates.get(position));  // 切换当前位置的展开状态
        notifyDataSetChanged();  // 刷新列表
    }
    @Override
    protected void bindViewHolder(BaseAdapter.ViewHolder holder, Context context, int position) {
        bindItem((ViewHolder) holder, context, position);
    }

    protected void bindItem(ViewHolder holder, Context context, int position) {
        String type = ((TransactionDto) getItem(position)).getType();
        if (type.equals("balance")) {
            holder.typeView.setText(type);
            holder.sizeView.setText(((TransactionDto) getItem(position)).getSize());
            holder.expandedView.setVisibility(View.GONE);
            // INVISIBLE keeps the details view's space in the layout, unlike the GONE used for the
            // expanded part.
            holder.detailsView.setVisibility(View.INVISIBLE);
        } else {
            // Visibility and background are set in both branches because cells are recycled, and a
            // previous balance row may have left the details view hidden.
            holder.detailsView.setVisibility(View.VISIBLE);
            // 根据状态展开或收缩每个项目
            if (expandedStates.get(position)) {
                holder.expandedView.setVisibility(View.VISIBLE);
                // An expanded row's details area takes color_chart_down as its background; a
                // collapsed row goes back to color_home_bg.
                holder.detailsView.setBackgroundColor(context.getResources().getColor(R.color.color_chart_down));
            } else {
                holder.expandedView.setVisibility(View.GONE);
                holder.detailsView.setBackgroundColor(context.getResources().getColor(R.color.color_home_bg));
            }

            // The type string is also passed as the action, so only "buy" and "sell" trades get
            // coloured.
            setTradeText(context, holder.typeView, ((TransactionDto) getItem(position)).getItem(), type, ((TransactionDto) getItem(position)).getSize());
            holder.sizeView.setText(context.getResources().getString(R.string.trade_transaction_price, ((TransactionDto) getItem(position)).getPriceBefore(), ((TransactionDto) getItem(position)).getPriceAfter()));
            holder.closeTimeView.setText(context.getResources().getString(R.string.trade_transaction_close_time, ((TransactionDto) getItem(position)).getCloseTime()));
            holder.slView.setText(((TransactionDto) getItem(position)).getSl());
            holder.tpView.setText(((TransactionDto) getItem(position)).getTp());
            holder.swapView.setText(((TransactionDto) getItem(position)).getSwap());
            holder.taxesView.setText(((TransactionDto) getItem(position)).getTaxes());
            holder.commissionView.setText(((TransactionDto) getItem(position)).getCommission());
        }

        holder.profitView.setText(((TransactionDto) getItem(position)).getProfit());
        // Any "-" in the profit string, such as "-12.5", colours it with color_chart_down;
        // otherwise color_chart_up is used. getProfit must not be null.
        if (((TransactionDto) getItem(position)).getProfit().contains("-")) {
            holder.profitView.setTextColor(context.getResources().getColor(R.color.color_chart_down));
        } else {
            holder.profitView.setTextColor(context.getResources().getColor(R.color.color_chart_up));
        }
        holder.openTimeView.setText(((TransactionDto) getItem(position)).getOpenTime());
        holder.ticketView.setText(((TransactionDto) getItem(position)).getTicket());

    }

    public ViewHolder newViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends BaseAdapter.ViewHolder {
        @ViewInject(R.id.details)
        View detailsView;
        @ViewInject(R.id.type)
        TextView typeView;
        @ViewInject(R.id.openTime)
        TextView openTimeView;
        @ViewInject(R.id.size)
        TextView sizeView;
        @ViewInject(R.id.profit)
        TextView profitView;
        @ViewInject(R.id.expanded)
        View expandedView;  // 展开部分的布局

        @ViewInject(R.id.closeTime)
        TextView closeTimeView;
        @ViewInject(R.id.sl)
        TextView slView;
        @ViewInject(R.id.tp)
        TextView tpView;
        @ViewInject(R.id.ticket)
        TextView ticketView;
        @ViewInject(R.id.swap)
        TextView swapView;
        @ViewInject(R.id.taxes)
        TextView taxesView;
        @ViewInject(R.id.commission)
        TextView commissionView;

        public ViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }

    }

    public void clearExpanded() {
        expandedStates.clear();  // 清空所有展开状态
        notifyDataSetChanged();
    }
}
