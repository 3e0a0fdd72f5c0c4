/*
 * Loads one of three paged record lists for the current user into a pull-to-refresh list. The
 * request is picked from the page position that the tab adapter set in the arguments. Pulling from
 * the top reloads from the start; pulling from the bottom asks for the next page of 10, starting
 * at the count already shown. One listener, made on the first load and reused, merges each page
 * into records, keeps offset equal to the list size and shows or hides the empty view with a
 * no-data or error message.
 */
package com.talviren.clouddocumentary.main.me.wallet;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.clouddocumentary.main.me.adapter.RecordAdapter;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.dto.BalanceDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener;
import com.talviren.httplib.http.response.ExpenseResponse;
import com.talviren.httplib.manager.UserManager;
import com.talviren.support.swipe.SwipeRefreshDirection;
import com.talviren.widget.SwipeRefreshLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_wallet_record)
public class RecordFragment extends BaseFragment {

    @ViewInject(R.id.rl_refresh)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_list)
    private ListView listView;

    @ViewInject(R.id.tv_empty)
    TextView emptyView;


    RecordAdapter adapter;
    /**
     * Shared with the adapter, so changes here show after notifyDataSetChanged.
     */
    List<BalanceDto> records = new ArrayList<>();

    private UserManager userManager;
    private HttpResultListener listener ;

    /**
     * Start index for the next bottom-pull request. It is set to the list size after each success
     * and to 0 on error or a top pull.
     */
    int offset;
    private int pageSize = 10;

    @Override
    public void initView() {
        super.initView();
        userManager = UserManager.getInstance(getActivity());

        adapter = new RecordAdapter(records);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshDirection direction, boolean mainSwipeRefresh) {
                if (direction == SwipeRefreshDirection.TOP) {
                    loadData(true);
                } else if (direction == SwipeRefreshDirection.BOTTOM) {
                    loadData(false);
                }
            }
        });

        // The first load starts at index 0.
        loadData(true);

    }


    private void loadData(final boolean newData) {
        // The listener is built once and reads offset when a response arrives. So whether offset
        // was reset before the request decides whether the list is replaced.
        if (listener == null) {
            listener = new HttpResultListener<ExpenseResponse>(getActivity()) {
                @Override
                public void onErrored(Throwable throwable, IHttpResultListener.ErrorStatus status) {
                    // Any failure drops the shown records and resets paging, so the next bottom
                    // pull also starts from 0.
                    records.clear();
                    adapter.notifyDataSetChanged();
                    offset = 0;
                    emptyView.setVisibility(View.VISIBLE);
                    switch (status) {
                        case HTTP_UNCONNECT:
                            emptyView.setText(getResources().getString(R.string.error_no_network));
                            break;
                        case HTTP_EXCEPTION:
                            emptyView.setText(getResources().getString(R.string.error_server_inner_exception));
                            break;
                        case DATA_EXCEPTION:
                            emptyView.setText(getResources().getString(R.string.error_data_exception));
                            break;
                        case OTHER_EXCEPTION:
                            emptyView.setText(getResources().getString(R.string.error_default));
                            break;
                    }
                }

                @Override
                public void onStarted() {
                    refreshLayout.setRefreshing(true);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    refreshLayout.setRefreshing(false);
                    // Passes the list as it stands after the response was applied.
                    refreshLayout.updateLoadState(records);
                }

                @Override
                public void onResultSuccess(String tag, ExpenseResponse response) {
                    // Offset 0 means a fresh load, so the old rows are replaced; otherwise the
                    // page is appended.
                    if (offset == 0) {
                        records.clear();
                    }

                    records.addAll(response.getBalanceList());
                    adapter.notifyDataSetChanged();
                    // For example, 10 rows followed by a page of 7 makes offset 17, the start of
                    // the next request.
                    offset = records.size();

                    if (offset == 0) {
                        emptyView.setText(getResources().getString(R.string.tip_no_data));
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            };
        }

        // The position comes from the arguments the pager item adapter stores. Position 1 is
        // WithdrawFragment's tab, so it has no case here, and any other position sends no request.
        switch (FragmentPagerItem.getPosition(getArguments())){
            case 0:
                //充值
                if (newData) {
                    offset = 0;
                }
                HttpHelper.getMeParams()
                        .getRechargeList(userManager.getUserWithDefaults().getUserId(),
                                newData ? 0 : offset,
                                pageSize, listener);
                break;
            case 2:
                //余额
                if (newData) {
                    offset = 0;
                }
                HttpHelper.getMeParams()
                        .getBalanceList(userManager.getUserWithDefaults().getUserId(), newData ? 0 : offset,
                                pageSize, listener);
                break;
            case 3:
                //积分
                if (newData) {
                    offset = 0;
                }
                HttpHelper.getMeParams()
                        .getPointsList(userManager.getUserWithDefaults().getUserId(), newData ? 0 : offset,
                                pageSize, listener);
                break;
        }
    }
}
