/*
 * Shows the logged-in user's share records in a paged ListView, under a header with the shared
 * count and points and a button that opens the share window. initView registers with the parent
 * MeFragment for login changes, shows any cached first page, then requests the list from offset 0.
 * Pulling down reloads from 0, and pulling up asks for the next pageSize rows starting at
 * loadedCount. That field is shared state: zero means the next result replaces the list, and after
 * each result it equals the list size. When logged out, the list is cleared and a tip offers login
 * instead.
 */
package com.talviren.clouddocumentary.main.me;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.clouddocumentary.main.me.adapter.ShareAdapter;
import com.talviren.clouddocumentary.main.me.window.LoginDialog;
import com.talviren.clouddocumentary.main.me.window.ShareWindow;
import com.talviren.clouddocumentary.start.LoginActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.RecommendDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener;
import com.talviren.httplib.http.response.user.RecommendResponse;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.httplib.manager.UserManager;
import com.talviren.support.swipe.SwipeRefreshDirection;
import com.talviren.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 分享
 */
@ContentView(R.layout.fragment_share)
public class ShareFragment extends BaseFragment implements MeFragment.OnLoginChangedListener {

    //region [变量与参数 - 界面显示]

    @ViewInject(R.id.tip)
    TextView tipView;

    /**
     * A top swipe triggers a refresh and a bottom swipe triggers loading the next page.
     */
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.share_list)
    ListView listView;

    /**
     * These live in the list header and are found in createHeaderView, so they are null until it
     * runs.
     */
    private TextView emptyView, pointsView, countView;

    /**
     * Created on the first tap of the share button and reused after that.
     */
    ShareWindow shareWindow;
    private LoginDialog loginDialog;

    //endregion

    //region [变量与参数 - 数据处理]

    UserManager userManager;
    /**
     * Built on the first loadRecommend call and reused for every later request.
     */
    private HttpResultListener listener;

    private ShareAdapter adapter;
    List<RecommendDto> recommendList = new ArrayList<>();
    /**
     * Number of rows held in recommendList; it is the offset for the next page and, when zero,
     * tells showRecommend to replace rather than append.
     */
    int loadedCount = 0;
    /**
     * Rows requested per page, e.g. with 20 rows loaded, a bottom swipe asks for offset 20, size
     * 10.
     */
    private int pageSize = 10;

    //endregion

    //region [方法 - 初始化]

    @Override
    public void initView() {
        super.initView();
        ((MeFragment) getParentFragment()).addLoginListener(this);
        // TOP resets to offset 0; BOTTOM continues from loadedCount.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshDirection swipeRefreshDirection, boolean changed) {
                if (swipeRefreshDirection == SwipeRefreshDirection.TOP) {
                    loadRecommend(true);
                } else if (swipeRefreshDirection == SwipeRefreshDirection.BOTTOM) {
                    loadRecommend(false);
                }
            }
        });

        userManager = UserManager.getInstance(getActivity());

        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(createHeaderView());
        adapter = new ShareAdapter(recommendList);
        listView.setAdapter(adapter);

        // Cached rows appear first; loadRecommend(true) then resets loadedCount to 0, so the
        // network result replaces them.
        loadFromCache();
        loadRecommend(true);
    }

    private void loadFromCache() {
        // 如果用户登录成功，先从缓存中读取数据
        if (userManager.isLoggedIn()) {
            // The cache entry is keyed by ME_SHARE plus the user id, so each user reads only their
            // own saved page.
            CacheDto cacheDto = CacheManager.getInstance(getActivity()).getCacheWithParams(
                    CacheKey.ME_SHARE, userManager.getUserWithDefaults().getUserId());

            if (cacheDto != null) {
                // The cache holds the raw response text, parsed back with fastjson; loadedCount is
                // still 0 here, so the cached rows replace the list.
                showRecommend(com.alibaba.fastjson.JSONObject.parseObject(cacheDto.getValue(), RecommendResponse.class));
                tipView.setVisibility(View.GONE);
            } else {
                // With no cache, the list starts empty until the request returns.
                recommendList.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }


    private View createHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_share, null);
        emptyView = (TextView) view.findViewById(R.id.tip);
        pointsView = (TextView) view.findViewById(R.id.msgs);
        countView = (TextView) view.findViewById(R.id.recommend_count);
        // Fills the header with zeros before any data arrives; pointsView must already be found
        // above, or this call fails.
        updateHeader(0, 0);
        view.findViewById(R.id.to_share).setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    if (shareWindow == null) {
                                                                        shareWindow = new ShareWindow(getActivity());
                                                                    }
                                                                    // Anchored to the list and shown from the bottom of
                                                                    // the screen.
                                                                    shareWindow.showAtGravity(listView, Gravity.BOTTOM);
                                                                }
                                                            }
        );
        return view;
    }


    /**
     * Formats both header texts, then colours the text between "获得" and the next "积分", once from
     * the first match and once from the last. For example, in a text "A获得12积分", indexOf("获得") is
     * 1, so the span starts at 3 and ends at indexOf("积分") = 5, colouring "12". The formatted
     * string must contain both markers, or the span range is invalid.
     */
    private void updateHeader(int sharedCount, int points) {
        pointsView.setText(getResources().getString(R.string.msg_1, sharedCount, points));
        countView.setText(getResources().getString(R.string.shared_count, sharedCount));
        String s = pointsView.getText().toString();
        SpannableStringBuilder b = new SpannableStringBuilder(s);
        b.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.clouddocumentary_main)), s.indexOf("获得") + 2, s.indexOf("积分"),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        b.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.clouddocumentary_main)), s.lastIndexOf("获得") + 2, s.lastIndexOf("积分"),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        pointsView.setText(b);
    }

    @Override
    public void onLoginChanged(int loginSource) {
        // Only sources -1 and 3 reload the list from offset 0; any other value is ignored.
        switch (loginSource) {
            case -1:
            case 3:
                loadRecommend(true);
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Pairs with addLoginListener in initView, so the parent stops calling a destroyed
        // fragment.
        super.onDestroy();
        ((MeFragment) getParentFragment()).removeLoginListener(this);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Closes the loading indicator of the dialog or window when the user comes back to this
        // screen.
        if (loginDialog != null) {
            loginDialog.dismissLoading();
        }
        if (shareWindow != null) {
            shareWindow.dismissLoading();
        }
    }

    //endregion

    //region [方法 - 网络请求]

    private void showRecommend(RecommendResponse data) {
        // A zero count marks this response as a first page, so old rows are dropped instead of
        // being appended to.
        if (loadedCount == 0) {
            recommendList.clear();
        }
        recommendList.addAll(data.getRecommendList());
        adapter.notifyDataSetChanged();
        updateHeader(data.getCount(), data.getPoints());
        // The new size becomes the next page offset, e.g. 10 after the first page and 20 after the
        // second.
        loadedCount = recommendList.size();

        // The empty message shows only when the whole list, not just this page, is empty.
        if (loadedCount == 0) {
            emptyView.setText(getResources().getString(R.string.no_recommend_record));
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void loadRecommend(final boolean isRefresh) {
        if (listener == null) {
            listener = new HttpResultListener<RecommendResponse>(getActivity()) {
                @Override
                public void onStarted() {
                    refreshLayout.setRefreshing(true);
                }

                @Override
                public void onErrored(Throwable ex, IHttpResultListener.ErrorStatus errorStatus) {
                    // Resetting here makes the next successful response replace the list.
                    loadedCount = 0;
                    // With rows already shown, the base class handles the error; otherwise the tip
                    // explains it by error status.
                    if (!recommendList.isEmpty()) {
                        super.onErrored(ex, errorStatus);
                    } else {
                        tipView.setVisibility(View.VISIBLE);
                        switch (errorStatus) {
                            case HTTP_UNCONNECT:
                                tipView.setText(getResources().getString(R.string.network_is_not_connected));
                                break;
                            case HTTP_EXCEPTION:
                                tipView.setText(getResources().getString(R.string.network_is_not_stable));
                                break;
                            case DATA_EXCEPTION:
                                tipView.setText(getResources().getString(R.string.data_is_not_completed));
                                break;
                            case OTHER_EXCEPTION:
                                tipView.setText(getResources().getString(R.string.load_data_error));
                                break;
                        }
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Runs after success or failure, so the spinner always stops.
                    refreshLayout.setRefreshing(false);
                    refreshLayout.updateLoadState(recommendList);
                }

                @Override
                public void onResultSuccess(String result, RecommendResponse data) {
                    // Read before showRecommend, which overwrites loadedCount with the list size.
                    boolean firstPage = loadedCount == 0;
                    showRecommend(data);
                    // Only a non-empty first page (offset 0) is cached, so a later page or an
                    // empty result never overwrites it.
                    if (firstPage && loadedCount != 0) {
                        // Stores the raw response string that loadFromCache later parses.
                        CacheManager.getInstance(getActivity()).putCacheWithParams(result,
                                CacheKey.ME_SHARE, userManager.getUserWithDefaults().getUserId());
                    }
                }
            };
        }

        if (userManager.isLoggedIn()) {
            // Removes the login click handler that the logged-out branch sets.
            tipView.setOnClickListener(null);
            tipView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);

            // Refreshing resets the count before the request, so cached or earlier rows are
            // replaced when the result arrives.
            if (isRefresh) {
                loadedCount = 0;
            }
            HttpHelper.getMeParams().getRecommendList(
                    userManager.getUserWithDefaults().getUserId(),
                    isRefresh ? 0 : loadedCount,
                    pageSize, listener
            );
        } else {
            // Logged out: the rows and the offset are cleared, and the list is hidden behind a
            // tip.
            recommendList.clear();
            adapter.notifyDataSetChanged();
            loadedCount = 0;
            tipView.setText(getResources().getString(R.string.share_reward_is_not_open));
            tipView.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            refreshLayout.setVisibility(View.GONE);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the tip opens LoginActivity for a result with request code 0 on the
                    // host activity.
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                }
            });
        }
    }

    //endregion
}
