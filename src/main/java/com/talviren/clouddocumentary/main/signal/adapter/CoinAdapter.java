/*
 * Binds a list of ExpertDto items to cells that each offer three tap actions. Tapping the name
 * opens ExpertActivity and the detail button opens SeeFreeActivity, both with the item under the
 * "OBJ_EXPERT" extra. The buy button first requires a logged-in user. It then asks the signal API
 * for the VIP guide of that expert and user. A successful reply opens SeeVipActivity with the
 * returned content, while an ERROR result code opens PayVipActivity for a result through the
 * Activity held by the adapter.
 */
package com.talviren.clouddocumentary.main.signal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.clouddocumentary.main.signal.PayVipActivity;
import com.talviren.clouddocumentary.main.signal.SeeFreeActivity;
import com.talviren.clouddocumentary.main.signal.SeeVipActivity;
import com.talviren.clouddocumentary.main.signal.expert.ExpertActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.dto.ExpertDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.signal.VipGuideResponse;
import com.talviren.httplib.http.type.TypeResponse;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.ToastUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.Serializable;
import java.util.List;

public class CoinAdapter extends BaseAdapter  {
    /**
     * Kept in addition to the bind-time Context because startActivityForResult is an Activity
     * method; the PayVipActivity result goes to this activity with request code 0.
     */
    Activity activity;

    public CoinAdapter(List<ExpertDto> listData, Activity activity) {
        super(listData);
        this.activity=activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_coin_cell;
    }

    @Override
    public BaseAdapter.ViewHolder createViewHolder(View view) {
        return newViewHolder(view);
    }

    @Override
    protected void bindViewHolder(BaseAdapter.ViewHolder holder, Context context, int position) {
        bindItem((ViewHolder) holder, context, position);
    }

    /**
     * Each listener calls getItem(position) again when tapped, using the position captured at bind
     * time, so it gets whatever the list holds at that index at tap time.
     */
    protected void bindItem(ViewHolder holder, final Context context, final int position) {

        holder.nameView.setText((((ExpertDto) getItem(position)).getName()));
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ExpertActivity.class)
                        .putExtra("OBJ_EXPERT", (Serializable) getItem(position)));

            }
        });
        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, SeeFreeActivity.class)
                        .putExtra("OBJ_EXPERT", (Serializable) getItem(position)));
            }
        });
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the tap ends with the login toast and no request is sent.
                if (!UserManager.getInstance(context).isLoggedIn()) {
                    ToastUtils.showError(context, context.getResources().getString(R.string.toast_login));
                    return;
                }
                HttpHelper.getSignalParams().getVipGuide(((ExpertDto) getItem(position)).getExpertId().intValue(), UserManager.getInstance(context).getUserWithDefaults().getUserId().intValue(), new HttpResultListener<VipGuideResponse>(context) {

                    @Override
                    public void onResultFailure(String value, VipGuideResponse response) {
                        // Only the ERROR result code leads to PayVipActivity; any other failure
                        // code is passed on to the default failure handling of HttpResultListener.
                        if (response.getReCode().equals(TypeResponse.ERROR.getValue())) {
                            activity.startActivityForResult(new Intent(activity, PayVipActivity.class)

                                    .putExtra("OBJ_EXPERT", (Serializable) getItem(position)),0);
                        } else {
                            super.onResultFailure(value, response);
                        }
                    }

                    @Override
                    public void onResultSuccess(String value, VipGuideResponse response) {

                        // The response content is passed as the "STRING" extra next to the expert
                        // item.
                        context.startActivity(new Intent(context, SeeVipActivity.class)
                                .putExtra("OBJ_EXPERT", (Serializable) getItem(position))
                                .putExtra("STRING", response.getContent()));

                    }
                });
            }
        });


    }

    public ViewHolder newViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends BaseAdapter.ViewHolder {
        @ViewInject(R.id.name)
        TextView nameView;

        @ViewInject(R.id.detail)
        TextView detailButton;
        @ViewInject(R.id.buy)
        TextView buyButton;

        public ViewHolder(View view) {
            super(view);
            x.view().inject(this,view);
        }


    }
}
