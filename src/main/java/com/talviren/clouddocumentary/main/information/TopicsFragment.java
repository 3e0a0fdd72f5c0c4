/*
 * Shows one channel's subjects in a pull-to-refresh list. initView reads the channel id, fills the
 * list from a cached response if there is one, then posts a refresh that fetches the first page.
 * The cache path and the network listener both pass their responses to showSubjects, which
 * replaces or extends the shared subjects list. loadedCount is both the offset for the next page
 * and the sign that the next response should replace the list. Tapping a row opens the chosen
 * subject's screen.
 */
package com.talviren.clouddocumentary.main.information;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.clouddocumentary.main.information.adapter.TopicsAdapter;
import com.talviren.clouddocumentary.main.information.topics.TopicsActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.SubjectDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener;
import com.talviren.httplib.http.params.InformationParams;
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

/**
 * 专题界面
 */
@ContentView(R.layout.fragment_topics)
public class TopicsFragment extends BaseFragment {
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.empty)
    TextView emptyView;
    @ViewInject(R.id.list)
    private ListView listView;
    private TopicsAdapter adapter;
    /**
     * Created on the first loadData call and then reused for every request, so one callback drives
     * the refresh spinner and the error text.
     */
    private HttpResultListener listener;
    /**
     * Read from the "ID_CHANNEL" argument in initView; it is part of the cache key and of every
     * list request.
     */
    int channelId;
    /**
     * Number of subjects on screen; zero means the next response replaces the list instead of
     * extending it.
     */
    int loadedCount = 0;
    private int pageSize = 10;

    List<SubjectDto> subjects = new ArrayList<>();

    /**
     * The cache entry is keyed by the list key, the subject type value and channelId; on a miss
     * the list is cleared so no stale rows stay visible.
     */
    private void loadFromCache() {
        CacheDto cache = CacheManager.getInstance(getActivity()).getCacheWithParams(CacheKey.INFORMATION_LIST, TypeInformation.SUBJECT.getValue(), channelId);
        if (cache != null) {
            InformationResponse response = JSONObject.parseObject(cache.getValue(), InformationResponse.class);
            showSubjects(response);
            emptyView.setVisibility(View.GONE);
        } else {
            subjects.clear();
            adapter.notifyDataSetChanged();
        }
    }

    void showSubjects(InformationResponse response) {
        // A refresh sets loadedCount to 0, so 10 fetched items replace the list; a later load-more
        // with loadedCount 10 appends and it becomes 20.
        if (loadedCount == 0) {
            subjects.clear();
        }
        subjects.addAll(response.getSubjectList());
        adapter.notifyDataSetChanged();
        loadedCount = subjects.size();
        // Only an empty list after this response shows the empty text; any rows hide it.
        if (loadedCount == 0) {
            emptyView.setText(getResources().getString(R.string.empty_common));
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    void loadData(boolean refrses) {
        if (listener == null) {
            listener = new SubjectsListener(this, getActivity());
        }
        InformationParams params = HttpHelper.getInformationParams();
        // a refresh starts again from the first item
        int offset;
        if (refrses) {
            offset = 0;
            loadedCount = 0;
        } else {
            // Paging continues after what is shown, e.g. 20 loaded items request offset 20 with
            // pageSize 10.
            offset = loadedCount;
        }
        params.getList(TypeInformation.SUBJECT, channelId, offset, pageSize, listener);
    }

    @Event(value = R.id.list, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view,
                             int position, long id) {
        // position indexes subjects directly, which holds because the adapter was built on this
        // same list.
        getActivity().startActivityForResult(new Intent(getActivity(), TopicsActivity.class).
                putExtra("OBJ_SUBJECT", subjects.get(position)), 0);
    }

    @Override
    public void initView() {
        super.initView();

        swipeRefresh.setOnRefreshListener(new RefreshListener(this));
        // Must run before loadFromCache, which needs channelId for the cache key.
        channelId = getArguments().getInt("ID_CHANNEL");
        // 初始化适配器
        adapter = new TopicsAdapter(subjects);
        listView.setAdapter(adapter);
        // 获取缓存数据
        loadFromCache();

        //实现延迟加载数据
        new Handler().postDelayed(new FirstLoad(this), 1);
    }

    /*
     * Swipe listener for the subject list: a pull from the top reloads from the first item, and a pull
     * from the bottom requests the page after the items already loaded. Any other direction does
     * nothing.
     */
    private static class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final TopicsFragment fragment;

        RefreshListener(TopicsFragment fragment) {

            this.fragment = fragment;
        }

        @Override
        public void onRefresh(SwipeRefreshDirection direction, boolean actuallyTriggered) {
            if(direction == SwipeRefreshDirection.TOP){
                this.fragment.loadData(true);
            } else if(direction == SwipeRefreshDirection.BOTTOM){
                this.fragment.loadData(false);
            }
        }
    }

    /*
     * Runnable posted from initView that starts a full refresh of the subject list when it runs.
     */
    private static class FirstLoad implements Runnable {
        final TopicsFragment fragment;

        FirstLoad(TopicsFragment fragment) {

            this.fragment = fragment;
        }

        @Override
        public void run() {
            this.fragment.loadData(true);
        }
    }

    /*
     * Network callback shared by all subject-list requests of one TopicsFragment. It turns the refresh
     * spinner on at start and off when the request finishes. A successful response goes to
     * showSubjects, and a first page's raw JSON is saved for later loadFromCache calls. On error it
     * either uses the base listener's handling or writes a message for the error status into the
     * empty view.
     */
    private static class SubjectsListener extends HttpResultListener<InformationResponse> {
        final TopicsFragment fragment;

        SubjectsListener(TopicsFragment fragment, Context context) {
            super(context);

            this.fragment = fragment;
        }

        @Override
        public void onStarted() {
            this.fragment.swipeRefresh.setRefreshing(true);
        }

        @Override
        public void onResultSuccess(String jsonObject, InformationResponse results) {
            boolean firstPage = this.fragment.loadedCount == 0;
            this.fragment.showSubjects(results);
            // The JSON of a first page is saved only when the list holds items after it, so neither a
            // later page nor an empty result overwrites the cache.
            if(firstPage && this.fragment.loadedCount != 0) {
                CacheManager.getInstance(this.fragment.getActivity()).putCacheWithParams(jsonObject, CacheKey.INFORMATION_LIST, TypeInformation.SUBJECT.getValue(), Integer.valueOf(this.fragment.channelId));
            }
        }

        @Override
        public void onErrored(Throwable ex, IHttpResultListener.ErrorStatus status) {
            // Resetting to zero makes the next response replace the list.
            this.fragment.loadedCount = 0;
            // With rows already on screen the base listener handles the error and the rows stay; with
            // none, the empty view shows a message for the status.
            if(!this.fragment.subjects.isEmpty()) {
                super.onErrored(ex, status);
            } else {
                this.fragment.emptyView.setVisibility(View.VISIBLE);
                // A status not listed here leaves the empty view's text unchanged.
                switch(status){
                    case HTTP_UNCONNECT:
                        this.fragment.emptyView.setText(this.fragment.getResources().getString(R.string.empty_unconnect));
                        break;
                    case HTTP_EXCEPTION:
                        this.fragment.emptyView.setText(this.fragment.getResources().getString(R.string.empty_http_exception));
                        break;
                    case DATA_EXCEPTION:
                        this.fragment.emptyView.setText(this.fragment.getResources().getString(R.string.empty_data_error));
                        break;
                    case OTHER_EXCEPTION:
                        this.fragment.emptyView.setText(this.fragment.getResources().getString(R.string.empty_error));
                        break;
                }
            }
        }

        @Override
        public void onFinished() {
            super.onFinished();
            this.fragment.swipeRefresh.setRefreshing(false);
            // Runs after the spinner stops, handing over the current subject list.
            this.fragment.swipeRefresh.updateLoadState(this.fragment.subjects);
        }
    }
}
