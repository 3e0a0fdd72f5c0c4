/*
 * Shows the user's collected news items inside a MeFragment, with paging and a per-user cache of
 * the first page. The empty text also serves as a login prompt. initView registers for login
 * changes, wires the swipes, shows the cached page and requests page one, and a login change
 * reloads from the start. For a logged-in user loadCollections fetches from the current offset;
 * otherwise it clears the list, hides the refresh layout and makes the empty text open
 * LoginActivity. appendResponse is the only place that fills infos, and it keeps loadedCount equal
 * to the list size.
 */
package com.talviren.clouddocumentary.main.me;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.clouddocumentary.main.information.adapter.NewsListAdapter;
import com.talviren.clouddocumentary.main.information.news.NewsActivity;
import com.talviren.clouddocumentary.main.me.window.LoginDialog;
import com.talviren.clouddocumentary.start.LoginActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.InfoDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener;
import com.talviren.httplib.http.response.user.CollectResponse;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.httplib.manager.UserManager;
import com.talviren.support.swipe.SwipeRefreshDirection;
import com.talviren.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述：我的收藏
 */
@ContentView(R.layout.fragment_collection)
public class CollectionFragment extends BaseFragment implements MeFragment.OnLoginChangedListener {

    @ViewInject(R.id.frag_collection_refresh_layout)
    SwipeRefreshLayout refreshLayout ;
    @ViewInject(R.id.act_activities_empty_txt)
    TextView emptyView ;
    @ViewInject(R.id.frag_collection_lv)
    private ListView listView ;

    UserManager userManager ;
    private NewsListAdapter adapter ;
    private HttpResultListener resultListener ;
    List<InfoDto> infos = new ArrayList<>() ;
    /**
     * Paging offset shared by loadCollections, appendResponse and the listener callbacks. It
     * equals infos.size() after each append and returns to 0 on a refresh, an error or logout.
     */
    int loadedCount = 0 ;
    private int pageSize = 10 ;
    private LoginDialog loginDialog ;

    /**
     * This registers for login changes on the parent fragment. onDestroy() removes the same registration.
     */
    @Override
    public void initView() {
        // The parent fragment must be a MeFragment, or the cast below throws a ClassCastException.
        super.initView();

        ((MeFragment) getParentFragment()).addLoginListener(this) ;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshDirection swipeRefreshDirection, boolean isSwipe) {
                if (swipeRefreshDirection == SwipeRefreshDirection.TOP) {
                    loadCollections(true) ;
                }
                else if (swipeRefreshDirection == SwipeRefreshDirection.BOTTOM) {
                    loadCollections(false) ;
                }
            }
        });

        userManager = UserManager.getInstance(getActivity()) ;
        adapter = new NewsListAdapter(infos) ;
        listView.setAdapter(adapter);
        // Cached items show while the first request runs. The refresh resets the offset, so its
        // result replaces them.
        loadFromCache() ;
        loadCollections(true) ;
    }

    @Override
    public void onLoginChanged(int state) {
        // States -1 and 1 reload from offset 0, which also runs the logged-in check in
        // loadCollections again. Any other state is ignored.
        switch (state) {
            case -1:
            case 1:
                loadCollections(true) ;
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginDialog != null)
            loginDialog.dismissLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MeFragment) getParentFragment()).removeLoginListener(this) ;
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.frag_collection_lv)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This list has no header, so the position indexes infos directly.
        startActivityForResult(new Intent(
                getActivity(), NewsActivity.class).putExtra("ID_INFO", infos.get(position).getInfoId()), 0);
    }

    private void loadCollections(boolean isRefresh) {
        // Built once and reused for every page. Callbacks read loadedCount and infos as they are
        // when the response arrives.
        if (resultListener == null) {
            resultListener = new HttpResultListener<CollectResponse>(getActivity()) {
                @Override
                public void onResultSuccess(String result, CollectResponse response) {
                    boolean firstPage = loadedCount == 0 ;
                    appendResponse(response);
                    // appendResponse has already set loadedCount to the new total, so only a
                    // non-empty first page (offset 0) is cached per user id.
                    if (firstPage && loadedCount != 0) {
                        CacheManager.getInstance(getActivity()).putCacheWithParams(
                                result, CacheKey.ME_COLLECTION, userManager.getUserWithDefaults().getUserId()) ;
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
                    refreshLayout.updateLoadState(infos);
                }

                @Override
                public void onErrored(Throwable base, IHttpResultListener.ErrorStatus errorStatus) {
                    // Resetting the offset means the next bottom swipe requests the first page,
                    // and its result replaces the list.
                    loadedCount = 0 ;
                    // The error text goes into the empty view only when no items are shown;
                    // otherwise the base listener handles the error. A status missing from the
                    // switch keeps the earlier text.
                    if (infos.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        switch (errorStatus) {
                            case HTTP_UNCONNECT:
                                emptyView.setText(getResources().getString(R.string.exception_http_unconnect_required));
                                break;
                            case HTTP_EXCEPTION:
                                emptyView.setText(getResources().getString(R.string.exception_network_required));
                                break;
                            case DATA_EXCEPTION:
                                emptyView.setText(getResources().getString(R.string.exception_data_required));
                                break;
                            case OTHER_EXCEPTION:
                                emptyView.setText(getResources().getString(R.string.exception_other_required));
                                break;
                        }
                    }
                    else {
                        super.onErrored(base, errorStatus);
                    }
                }
            } ;
        }

        // The empty text may still be in its login-prompt state, so it is made inert again and the
        // list is shown again before the request.
        if (userManager.isLoggedIn()) {
            emptyView.setEnabled(false);
            emptyView.setOnClickListener(null);
            refreshLayout.setVisibility(View.VISIBLE);

            // On a refresh the conditional assigns 0 to loadedCount before the call, so the
            // response counts as a first page.
            HttpHelper.getMeParams().getCollectList(userManager.getUserWithDefaults().getUserId(),
                    isRefresh ? loadedCount = 0 : loadedCount, pageSize, resultListener);
        }
        else {
            // When logged out, the list and offset are cleared without any request. Refreshing is
            // stopped here because no request runs, so onFinished will not stop it.
            infos.clear() ;
            adapter.notifyDataSetChanged();
            loadedCount = 0 ;

            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getResources().getString(R.string.exception_user_no_exist));

            refreshLayout.setRefreshing(false);
            refreshLayout.setVisibility(View.GONE);
            emptyView.setEnabled(true);
            // Calling startActivityForResult on the host activity delivers the login result to
            // that activity's onActivityResult, not to this fragment.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                }
            });
        }
    }

    private void loadFromCache() {
        // The cache is read only for a logged-in user, keyed by user id. With no entry the list is
        // emptied.
        if (userManager.isLoggedIn()) {
            CacheDto cacheDto = CacheManager.getInstance(getActivity()).getCacheWithParams(
                    CacheKey.ME_COLLECTION, userManager.getUserWithDefaults().getUserId());
            if (cacheDto != null) {
                appendResponse(JSONObject.parseObject(cacheDto.getValue(), CollectResponse.class));
            }
            else {
                infos.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void appendResponse(CollectResponse response) {
        // The list is cleared only at offset 0, so refreshes and the cache load replace it and
        // bottom loads append.
        if (loadedCount == 0) infos.clear();
        infos.addAll(response.getCollectList());
        adapter.notifyDataSetChanged();

        // Example: 10 items then a page of 3 give 13 for the next bottom swipe. An empty first
        // page leaves 0, and the empty message is shown.
        loadedCount = infos.size();
        if (loadedCount == 0) {
            emptyView.setText(getResources().getString(R.string.exception_empty_required));
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }
    }

}
