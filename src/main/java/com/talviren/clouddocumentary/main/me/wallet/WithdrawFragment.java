/*
 * Loads the current user's withdrawal records into a pull-to-refresh list, ten per page. A top
 * pull reloads from index 0, and a bottom pull continues from offset, the number of rows already
 * shown. A single listener, made on the first load, replaces or appends each page and keeps offset
 * equal to the list size. When there is nothing to list, it shows the empty view with a no-data or
 * error message.
 */
package com.talviren.clouddocumentary.main.me.wallet;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.clouddocumentary.main.me.adapter.WithdrawAdapter;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.dto.WithdrawDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener;
import com.talviren.httplib.http.response.user.WithdrawResponse;
import com.talviren.httplib.manager.UserManager;
import com.talviren.support.swipe.SwipeRefreshDirection;
import com.talviren.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_wallet_record)
public class WithdrawFragment extends BaseFragment {

    @ViewInject(R.id.rl_refresh)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_list)
    private ListView listView;

    @ViewInject(R.id.tv_empty)
    TextView emptyView;


    WithdrawAdapter adapter;
    /**
     * Shared with WithdrawAdapter; changes appear once notifyDataSetChanged is called.
     */
    List<WithdrawDto> records = new ArrayList<>();

    private UserManager userManager;
    private HttpResultListener listener ;

    /**
     * Index the next bottom pull starts from; it is 0 after a top pull or an error.
     */
    int offset;
    private int pageSize = 10;

    @Override
    public void initView() {
        super.initView();
        userManager = UserManager.getInstance(getActivity());

        adapter = new WithdrawAdapter(records);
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

        // The first load replaces any rows with page one.
        loadData(true);

    }


    private void loadData(final boolean newData) {
        // Created once, and its callbacks read offset when the response arrives. Resetting offset
        // before the request is what makes a success replace the list.
        if (listener == null) {
            listener = new HttpResultListener<WithdrawResponse>(getActivity()) {
                @Override
                public void onErrored(Throwable throwable, IHttpResultListener.ErrorStatus status) {
                    // A failed request empties the list and resets paging before the message is
                    // chosen.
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
                    // Passes the list as it stands after the response, for the layout's load
                    // state.
                    refreshLayout.updateLoadState(records);
                }

                @Override
                public void onResultSuccess(String tag, WithdrawResponse response) {
                    // 0 marks a fresh load, so the old rows are cleared before the page is added.
                    if (offset == 0) {
                        records.clear();
                    }

                    records.addAll(response.getWithdrawList());
                    adapter.notifyDataSetChanged();
                    // For example, 20 rows plus a page of 3 leaves offset 23 for the next bottom
                    // pull.
                    offset = records.size();

                    // The no-data tip shows only when no rows are held at all, not when a later
                    // page comes back empty.
                    if (offset == 0) {
                        emptyView.setText(getResources().getString(R.string.tip_no_data));
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            };
        }

        //提现
        if (newData) {
            // A top pull resets offset so the listener clears the old rows on success.
            offset = 0;
        }
        HttpHelper.getMeParams()
                .getWithdrawRecord(userManager.getUserWithDefaults().getUserId(),
                        newData ? 0 : offset,
                        pageSize, listener);
    }
}
