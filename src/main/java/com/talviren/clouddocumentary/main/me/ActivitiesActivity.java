/*
 * Shows the user's activities as a paged list with swipe refresh and an empty-state text. initData
 * wires the swipes and sets the adapter, shows the cached first page for a logged-in user, then
 * requests page one by user id. appendResponse is the one place that fills activities, sets
 * loadedCount to the list's size and toggles the empty text. The lazily created listener caches
 * non-empty first pages, and when nothing is on screen it turns errors into an empty-state
 * message. Tapping an item opens UrlActivity with the whole ActivityDto.
 */
package com.talviren.clouddocumentary.main.me;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.clouddocumentary.main.UrlActivity;
import com.talviren.clouddocumentary.main.information.adapter.ActivitiesAdapter;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.ActivityDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener;
import com.talviren.httplib.http.response.user.ActivitiesResponse;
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
 * 描述：我的活动
 */
@ContentView(R.layout.activity_activities)
public class ActivitiesActivity extends BaseActivity {

    @ViewInject(R.id.act_activities_refresh_layout)
    SwipeRefreshLayout refreshLayout ;
    @ViewInject(R.id.act_activities_empty_txt)
    TextView emptyView ;
    @ViewInject(R.id.act_activities_lv)
    private ListView listView ;

    UserManager userManager ;
    private ActivitiesAdapter adapter ;
    private HttpResultListener resultListener ;
    List<ActivityDto> activities = new ArrayList<>() ;
    /**
     * Paging offset. After any append it equals activities.size(); it returns to 0 for a refresh
     * or after an error.
     */
    int loadedCount = 0 ;
    private int pageSize = 10 ;

    @Event(R.id.titlebar_window_back_imgb)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_window_back_imgb:
                finish();
                break;
            default:
                break;
        }
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.act_activities_lv)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This list has no header, so the position indexes activities directly.
        startActivity(new Intent(this, UrlActivity.class)
                .putExtra("OBJ_ACTIVITES", activities.get(position)));
    }

    @Override
    public void initData() {
        super.initData();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshDirection swipeRefreshDirection, boolean isSwipe) {
                if (swipeRefreshDirection == SwipeRefreshDirection.TOP) {
                    loadActivities(true) ;
                }
                else if (swipeRefreshDirection == SwipeRefreshDirection.BOTTOM) {
                    loadActivities(false) ;
                }
            }
        });
        userManager = UserManager.getInstance(this) ;
        adapter = new ActivitiesAdapter(activities) ;
        listView.setAdapter(adapter);
        // The cached page shows first. The refresh that follows resets loadedCount to 0, so its
        // result replaces the cached items.
        loadFromCache() ;
        loadActivities(true) ;
    }

    private void loadActivities(boolean isRefresh) {
        // Created once and reused. Its callbacks act on whatever loadedCount and activities hold
        // when the response arrives.
        if (resultListener == null) {
            resultListener = new HttpResultListener<ActivitiesResponse>(this) {
                @Override
                public void onResultSuccess(String result, ActivitiesResponse response) {
                    boolean firstPage = loadedCount == 0 ;
                    appendResponse(response);
                    // appendResponse has already set loadedCount to the new total, so only a
                    // non-empty first page (offset 0) is cached per user id.
                    if (firstPage && loadedCount != 0) {
                        CacheManager.getInstance(ActivitiesActivity.this).putCacheWithParams(
                                result, CacheKey.ME_ACTIVITES, userManager.getUserWithDefaults().getUserId()) ;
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
                    refreshLayout.updateLoadState(activities);
                }

                @Override
                public void onErrored(Throwable base, IHttpResultListener.ErrorStatus errorStatus) {
                    // After an error the offset is 0, so a later bottom swipe asks for the first
                    // page again. Its result then replaces the list instead of being appended.
                    loadedCount = 0 ;
                    // The status-specific text is set only when nothing is listed; with items on
                    // screen the base listener's handling runs instead. A status not named in the
                    // switch leaves the previous text in place.
                    if (activities.isEmpty()) {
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

        // On a refresh, the conditional sets loadedCount to 0 before the call, and onResultSuccess
        // treats the response as a first page.
        HttpHelper.getMeParams().getActivitiesList(userManager.getUserWithDefaults().getUserId(),
                isRefresh ? loadedCount = 0 : loadedCount, pageSize, resultListener);
    }

    private void loadFromCache() {
        // The cache is read only for a logged-in user, keyed by user id. With no entry the list is
        // emptied; when not logged in nothing changes.
        if (userManager.isLoggedIn()) {
            CacheDto cacheDto = CacheManager.getInstance(ActivitiesActivity.this).getCacheWithParams(
                    CacheKey.ME_ACTIVITES, userManager.getUserWithDefaults().getUserId());
            if (cacheDto != null) {
                appendResponse(JSONObject.parseObject(cacheDto.getValue(), ActivitiesResponse.class));
            }
            else {
                activities.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void appendResponse(ActivitiesResponse response) {
        // The list is cleared only at offset 0, so refreshes and the cache load replace it while
        // bottom loads append.
        if (loadedCount == 0) activities.clear();
        activities.addAll(response.getActivityList());
        adapter.notifyDataSetChanged();

        // Example: 10 items followed by a next page of 4 give loadedCount 14. An empty first page
        // gives 0 and shows the empty message.
        loadedCount = activities.size();
        if (loadedCount == 0) {
            emptyView.setText(getResources().getString(R.string.exception_empty_required));
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }
    }

}
