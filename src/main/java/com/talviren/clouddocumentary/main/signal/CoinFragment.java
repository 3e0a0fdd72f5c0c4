/*
 * Lists experts for the signal type given in the fragment's arguments, in pages of 10, through a
 * ListView and CoinAdapter. initView registers with the parent SignalFragment, shows the cached
 * first page for this type if one exists, and then requests a fresh first page. A pull from the
 * top reloads from the start; a pull from the bottom asks for more, starting at the number of
 * experts already shown. ExpertsListener feeds each result into the shared experts list and caches
 * only a non-empty first page. When the list is empty on error, it shows an error-specific message
 * in emptyText.
 */
package com.talviren.clouddocumentary.main.signal;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.clouddocumentary.main.signal.adapter.CoinAdapter;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.ExpertDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener;
import com.talviren.httplib.http.response.signal.ExpertResponse;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.support.swipe.SwipeRefreshDirection;
import com.talviren.widget.FloatingButton;
import com.talviren.widget.SwipeRefreshLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_coin_list)
public class CoinFragment extends BaseFragment implements SignalFragment.OnAttachListener {

    @ViewInject(R.id.signal_list_lv)
    private ListView listView;

    @ViewInject(R.id.signal_refresh_layout)
    SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.empty_name_tv)
    TextView emptyText;

    private CoinAdapter adapter;

    /**
     * Read from the ID_SIGNAL_TYPE argument; it selects both the server list and the cache entry.
     */
    int signalType;

    /**
     * Holds the number of experts currently shown and serves as the start value for the next
     * request. A value of 0 means the next result replaces the list instead of appending. After
     * two full pages it is 20, so a bottom pull requests starting at 20.
     */
    int pageCount = 0;
    private int pageSize = 10;
    /**
     * The same list instance is handed to CoinAdapter and is never replaced, so every change
     * reaches the adapter through notifyDataSetChanged.
     */
    List<ExpertDto> experts = new ArrayList<>();

    @Override
    public void initView() {
        super.initView();
        ((SignalFragment) getParentFragment()).addAttachListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        this.signalType = getArguments().getInt("ID_SIGNAL_TYPE");
        this.adapter = new CoinAdapter(experts, getActivity());
        listView.setAdapter(adapter);
        // The cache is shown first so the list is filled while the request runs. With a 10-item
        // cache, pageCount becomes 10, then requestExperts(true) resets it to 0, so the server
        // result replaces the cached items instead of being appended.
        loadCache();
        requestExperts(true);
    }

    private void loadCache() {
        CacheDto cacheDto = CacheManager.getInstance(getActivity()).getCacheWithParams(CacheKey.SIGNAL_LIST, signalType);
        if (cacheDto != null) {
            ExpertResponse response = JSONObject.parseObject(cacheDto.getValue(), ExpertResponse.class);
            showExperts(response);
        } else {
            // With no cache entry the list is just cleared; emptyText is left unchanged until a
            // result or error arrives.
            experts.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list when pageCount is 0, otherwise appends, then sets pageCount to the new
     * list size. With 10 shown and a bottom pull returning 10, the count becomes 20. A first page
     * with no experts leaves it at 0 and shows the empty hint.
     */
    void showExperts(ExpertResponse response) {
        if (pageCount == 0) experts.clear();
        experts.addAll(response.getExpertList());
        adapter.notifyDataSetChanged();
        pageCount = experts.size();
        if (pageCount == 0) {
            emptyText.setText(getResources().getString(R.string.hint_error_empty_coin_list));
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Created on the first request and reused for every later one.
     */
    private HttpResultListener resultListener;

    void requestExperts(boolean isClean) {
        if (null == resultListener) resultListener = new ExpertsListener(this, getActivity());
        if (isClean) pageCount = 0;
        // The start value is the count of experts already shown, 0 for a clean load, not a page
        // index.
        HttpHelper.getSignalParams().getExpertList(signalType, pageCount, pageSize, resultListener);
    }


    @Override
    public void onPageSelected(FloatingButton floatingAct, int position) {
        // Attaches the floating button only when the selected pager position matches this
        // fragment's own position and the list view has been injected.
        if (position == FragmentPagerItem.getPosition(getArguments())) {
            if (floatingAct != null && listView != null) {
                floatingAct.attachToListView(listView);
            }
        }
    }

    private static class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final CoinFragment fragment;

        RefreshListener(CoinFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh(SwipeRefreshDirection direction, boolean isSetBottomFoot) {
            // Other refresh directions send no request.
            if (direction == SwipeRefreshDirection.TOP) {
                fragment.requestExperts(true);
            } else if (direction == SwipeRefreshDirection.BOTTOM) {
                fragment.requestExperts(false);
            }
        }
    }

    private static class ExpertsListener extends HttpResultListener<ExpertResponse> {
        final CoinFragment fragment;

        ExpertsListener(CoinFragment fragment, Context context) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        public void onResultSuccess(String resultJson, ExpertResponse info) {
            // Read before showExperts, which overwrites pageCount with the list size.
            boolean firstPage = fragment.pageCount == 0;
            this.fragment.showExperts(info);
            // 保存到缓存: only a non-empty first page
            if (firstPage && fragment.pageCount != 0) {
                // The raw response JSON is stored under this signal type, which loadCache later
                // parses back into an ExpertResponse.
                CacheManager.getInstance(fragment.getActivity()).putCacheWithParams(resultJson, CacheKey.SIGNAL_LIST, fragment.signalType);
            }
        }

        @Override
        public void onErrored(Throwable throwable, IHttpResultListener.ErrorStatus errorStatus) {
            // Resetting to 0 means the next bottom pull requests from the start, and its result
            // replaces the list rather than appending.
            fragment.pageCount = 0;
            // The message is shown in the list area only when there is nothing to display;
            // otherwise the error goes to the base listener's handling.
            if (fragment.experts.isEmpty()) {
                fragment.emptyText.setVisibility(View.VISIBLE);
                switch (errorStatus) {
                    case HTTP_UNCONNECT:
                        fragment.emptyText.setText(fragment.getResources().getString(R.string.hint_error_no_connected));
                        break;
                    case HTTP_EXCEPTION:
                        fragment.emptyText.setText(fragment.getResources().getString(R.string.hint_error_out_times));
                        break;
                    case DATA_EXCEPTION:
                        fragment.emptyText.setText(fragment.getResources().getString(R.string.hint_data_exception));
                        break;
                    case OTHER_EXCEPTION:
                        fragment.emptyText.setText(fragment.getResources().getString(R.string.hint_other_exception));
                        break;
                }
            } else {
                super.onErrored(throwable, errorStatus);
            }
        }

        @Override
        public void onFinished() {
            super.onFinished();
            // The refresh indicator switched on in onStarted is turned off here, and the current
            // list is passed on to updateLoadState.
            fragment.refreshLayout.setRefreshing(false);
            fragment.refreshLayout.updateLoadState(fragment.experts);
        }

        @Override
        public void onStarted() {
            fragment.refreshLayout.setRefreshing(true);
        }
    }
}
