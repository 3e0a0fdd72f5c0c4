/*
 * Shows a paged list of activity entries for one channel, filled first from a cached first page
 * and then from the network. initView attaches the adapter to the shared activities list, reads
 * the channel id, calls loadCache and then posts a fresh request. A swipe from the top reloads
 * from offset 0, and a swipe from the bottom asks for the page after the rows already shown. Every
 * result, cached or live, goes through showResponse, which merges rows, recomputes offset and
 * toggles the empty message. One result listener is built on the first request and reused by all
 * later ones.
 */
package com.talviren.clouddocumentary.main.information;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.clouddocumentary.main.UrlActivity;
import com.talviren.clouddocumentary.main.information.adapter.ActivitiesAdapter;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.ActivityDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener;
import com.talviren.httplib.http.response.information.InformationResponse;
import com.talviren.httplib.http.type.TypeInformation;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.support.swipe.SwipeRefreshDirection;
import com.talviren.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.tab)
public class ActivitiesFragment extends BaseFragment {

    @ViewInject(R.id.empty)
    TextView emptyText;

    @ViewInject(R.id.activities_swipe)
    SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.activities_list)
    private ListView listView;
    /**
     * Built lazily by requestData and reused, so its callbacks always act on this fragment's
     * current fields.
     */
    private HttpResultListener resultListener;

    int channelId;
    private ActivitiesAdapter adapter;
    /**
     * Equals activities.size() after every showResponse and is sent as the start of the next page;
     * 0 means the next result replaces the list instead of extending it.
     */
    int offset = 0;//偏移量
    private int pageSize = 10;
    /**
     * Backing list of the adapter, changed in place so notifyDataSetChanged makes the adapter pick
     * up the changes.
     */
    List<ActivityDto> activities = new ArrayList<>();

    /**
     * Reads the same key, type and channel that onResultSuccess writes, so it shows the last
     * stored first page; both branches touch the adapter, so it must run after the adapter is
     * created.
     */
    private void loadCache() {
        CacheDto cacheDto = CacheManager.getInstance(getActivity()).getCacheWithParams(
                CacheKey.INFORMATION_LIST,
                TypeInformation.ACTIVITIES.getValue(), channelId);
        if (cacheDto != null) {
            showResponse(JSONObject.parseObject(cacheDto.getValue(), InformationResponse.class));
        } else {
            activities.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With offset 10 and 10 rows shown, a response of 10 more leaves 20 rows and offset 20; with
     * offset 0 the list is cleared first, and an empty list shows the empty text.
     */
    private void showResponse(InformationResponse response) {
        if (offset == 0) {
            activities.clear();
        }
        activities.addAll(response.getActivityList());
        adapter.notifyDataSetChanged();
        offset = activities.size();
        if (offset == 0) {
            emptyText.setText(getResources().getString(R.string.empty_app));
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void requestData(final boolean isFresh) {
        if (resultListener == null) {
            resultListener = new HttpResultListener<InformationResponse>(getActivity()) {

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
                public void onErrored(Throwable ex, IHttpResultListener.ErrorStatus errorStatus) {
                    // After any error the next request, even from a bottom swipe, asks for offset
                    // 0, and its result replaces the list.
                    offset = 0;

                    // The empty view only carries the error text when nothing is listed; otherwise
                    // the base listener handles the error and the rows stay visible.
                    if (activities.isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                        switch (errorStatus) {
                            case DATA_EXCEPTION:
                                emptyText.setText(getResources().getString(R.string.empty_data_error));
                                break;
                            case HTTP_EXCEPTION:
                                emptyText.setText(getResources().getString(R.string.empty_http_exception));
                                break;
                            case HTTP_UNCONNECT:
                                emptyText.setText(getResources().getString(R.string.empty_unconnect));
                                break;
                            case OTHER_EXCEPTION:
                                emptyText.setText(getResources().getString(R.string.empty_error));
                                break;
                        }
                    } else {
                        super.onErrored(ex, errorStatus);
                    }
                }

                @Override
                public void onResultSuccess(String resultJson, InformationResponse result) {
                    // Taken before showResponse, which rewrites offset.
                    boolean firstPage = offset == 0;
                    showResponse(result);
                    // Only a first page is cached. An empty result leaves offset at 0, so it never
                    // overwrites the stored cache.
                    if (firstPage && offset != 0) {
                        CacheManager.getInstance(getActivity()).putCacheWithParams(resultJson,
                                CacheKey.INFORMATION_LIST,
                                TypeInformation.ACTIVITIES.getValue(), channelId);
                    }
                }
            };
        }

        // Reset before the request so that showResponse clears the old rows when this result
        // arrives.
        if (isFresh) {
            offset = 0;
        }
        HttpHelper.getInformationParams().getList(TypeInformation.ACTIVITIES,
                channelId, isFresh ? 0 : offset, pageSize, resultListener);
    }

    @Event(value = R.id.activities_list, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header, so the position indexes activities directly.
        startActivity(new Intent(getActivity(), UrlActivity.class).putExtra("OBJ_ACTIVITES", activities.get(position)));
    }

    @Override
    public void initView() {
        super.initView();

        /**
         * 注册刷新事件
         */
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipeRefreshDirection direction, boolean isAuto) {
                if (direction == SwipeRefreshDirection.TOP) {
                    requestData(true);
                } else if (direction == SwipeRefreshDirection.BOTTOM) {
                    requestData(false);
                }
            }
        });

        if (getArguments() != null) {
            // Channel 7 is used when the argument or the whole arguments bundle is missing.
            channelId = getArguments().getInt("ID_CHANNEL", 7);
        } else {
            channelId = 7;
        }

        adapter = new ActivitiesAdapter(activities);
        listView.setAdapter(adapter);

        // Cached rows appear at once, before the network request.
        loadCache();

        // Posted to the current thread's looper, so the first request starts after initView has
        // returned rather than inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData(true);
            }
        }, 1);
    }
}
