/*
 * Shows one subject taken from the intent: a list header with its cover image, title and
 * description, followed by a paged list of news items fetched by subject id. initData reads the
 * subject, builds the header and adapter, shows any cached first page, then requests page one. A
 * swipe at the top reloads from offset zero and a swipe at the bottom fetches the next page.
 * loadedCount is the shared paging offset, read and written by loadInfos and the success callback.
 * Scrolling fades in the title bar background and title text as the header moves away, and tapping
 * an item opens NewsActivity.
 */
package com.talviren.clouddocumentary.main.information.topics;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.clouddocumentary.main.information.adapter.NewsListAdapter;
import com.talviren.clouddocumentary.main.information.news.NewsActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.InfoDto;
import com.talviren.httplib.dto.SubjectDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.calendar.SubjectResponse;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.support.swipe.SwipeRefreshDirection;
import com.talviren.util.ImmerseModeUtils;
import com.talviren.widget.ObservableListView;
import com.talviren.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述：话题活动
 */
@ContentView(R.layout.activity_topics)
public class TopicsActivity extends BaseActivity implements ObservableListView.OnScrollChangedListener {

    @ViewInject(R.id.titlebar_window_view)
    private View titleBar;
    @ViewInject(R.id.titlebar_window_title_txt)
    private TextView titleView;
    @ViewInject(R.id.act_topics_refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.act_topics_lv)
    private ObservableListView listView;

    private View headerView;
    private NewsListAdapter adapter;
    private HttpResultListener resultListener ;
    SubjectDto subject;
    /**
     * Paging offset sent with each request. It equals infoList.size() after every successful load
     * and is reset to 0 for a refresh. It stays 0 after the cache load, so the first network page
     * replaces the cached items.
     */
    int loadedCount = 0;
    private int pageSize = 10;
    List<InfoDto> infoList = new ArrayList<>();
    /**
     * The colour is fully opaque. onScrollChanged changes only this drawable's alpha and sets it
     * again as the title bar background.
     */
    private ColorDrawable overlayDrawable;

    public TopicsActivity() {
        overlayDrawable = new ColorDrawable(0xFFFEC440);
    }

    @Override
    public void onScrollChanged(ListView view, int x, int y, int oldX, int oldY) {
        /**
         * 但看不见header时，alpha为1<br>
         * 看见header时，alpha为0<br>
         * 部分看见时，计算出alpha<br>
         * 当可见view为空时（view.isShown() == false），设置alpha为1。
         */
        float alpha = 1.0f;
        // The absolute value of getTop() is how far the header has moved above the list's top.
        // Example: height 400 and top -100 give alpha 0.25, so the drawable alpha is (int) 63.75 =
        // 63 and the title stays hidden. Once the header is hidden or has moved past its height,
        // alpha stays 1 and the bar is opaque.
        int top = Math.abs(headerView.getTop());
        int height = headerView.getHeight();
        if (top <= height && headerView.isShown()) {
            alpha = (float) top / height;
        }
        if (alpha <= 1) {
            overlayDrawable.setAlpha((int) (255 * alpha));
            titleBar.setBackgroundDrawable(overlayDrawable);
        }
        /** 渐变文本 */
        if (alpha > 0.5 && alpha <= 1) {
            // The title fades in over the upper half of the range only. Example: alpha 0.75 gives
            // text alpha 0.5. Below 0.5 the text is hidden.
            titleView.setAlpha((float) ((alpha - 0.5) * 2));
        } else if (alpha <= 0.5) {
            titleView.setAlpha(0);
        }
    }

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

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.act_topics_lv)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header added in initData, so list positions sit one ahead of infoList
        // indexes. Starting for a result is what lets onActivityResult receive NewsActivity's
        // result code.
        if (position > 0) {
            startActivityForResult(
                    new Intent(this, NewsActivity.class).putExtra("ID_INFO", infoList.get(position - 1).getInfoId()), 0);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // From KitKat on, the title bar's height is its dimension plus the status bar height.
        // Example: 144 px plus a 72 px status bar gives 216 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams() ;
            layoutParams.height = (int)(getResources().getDimension(R.dimen.titlebar_height) + ImmerseModeUtils.getStatusBarHeight(this)) ;
            titleBar.setLayoutParams(layoutParams);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshDirection swipeRefreshDirection, boolean isSwipe) {
                // TOP restarts from offset 0; BOTTOM asks for the page starting at the current
                // loadedCount.
                if (swipeRefreshDirection == SwipeRefreshDirection.TOP) {
                    loadInfos(true);
                } else if (swipeRefreshDirection == SwipeRefreshDirection.BOTTOM) {
                    loadInfos(false);
                }
            }
        });
        // The intent must carry the subject under this key. The title, createHeaderView and every
        // request read it, so it is read before any of them.
        subject = (SubjectDto) getIntent().getSerializableExtra("OBJ_SUBJECT");
        titleView.setText(subject.getTitle() != null ? subject.getTitle() : "");
        listView.setOnScrollChangedListener(this);
        // The header is added before setAdapter, which ListView requires on older Android
        // versions. createHeaderView also stores headerView, which onScrollChanged reads.
        listView.addHeaderView(createHeaderView());
        adapter = new NewsListAdapter(infoList) ;
        listView.setAdapter(adapter);
        // Cached items show while the request runs. loadedCount is still 0 when the fresh first
        // page arrives, so appendResponse clears them instead of appending.
        loadFromCache();

        loadInfos(true);
    }

    private void loadInfos(boolean isRefresh) {
        // One listener is created on first use and reused for every request. Its callbacks read
        // loadedCount when they run, not when the request was sent.
        if (resultListener == null) {
            resultListener = new HttpResultListener<SubjectResponse>(TopicsActivity.this) {
                @Override
                public void onResultSuccess(String result, SubjectResponse response) {
                    // This is captured before loadedCount is overwritten below, because it records
                    // whether this response started at offset 0.
                    boolean firstPage = loadedCount == 0;
                    appendResponse(response);
                    // appendResponse does not update the offset here, so it is set here. Example:
                    // a first page of 10 and a second page of 7 leave loadedCount at 17 for the
                    // next bottom swipe.
                    loadedCount = infoList.size();
                    // Only a non-empty first page is cached, keyed by subject id, as its raw body.
                    if (firstPage && loadedCount != 0) { // 第一页有数据的时候都要缓存
                        CacheManager.getInstance(TopicsActivity.this).putCacheWithParams(
                                result, CacheKey.INFORMATION_SUBJECT, subject.getSubjectId()) ;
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
                    refreshLayout.updateLoadState(infoList);
                }
            };
        }
        // On a refresh, the conditional assigns 0 to loadedCount before the call. The success
        // callback then sees a first page, and appendResponse clears the list.
        HttpHelper.getInformationParams().getSubjectList(subject.getSubjectId(),
                isRefresh ? loadedCount = 0 : loadedCount,
                pageSize, resultListener);
    }

    private void loadFromCache() {
        // The entry is the raw response body that onResultSuccess stored under this subject id. It
        // is parsed back with fastjson into a SubjectResponse.
        CacheDto cacheDto = CacheManager.getInstance(this).getCacheWithParams(
                CacheKey.INFORMATION_SUBJECT, subject.getSubjectId()) ;
        if (cacheDto != null) {
            appendResponse(JSONObject.parseObject(cacheDto.getValue(), SubjectResponse.class));
        }
    }

    private void appendResponse(SubjectResponse response) {
        // The list is cleared only at offset 0, which happens for a refresh or the cache load;
        // later pages are appended. notifyDataSetChanged must follow so the list redraws.
        if (loadedCount == 0) infoList.clear();
        infoList.addAll(response.getInfoList());
        adapter.notifyDataSetChanged() ;
    }

    public View createHeaderView() {
        // Inflated without a parent and kept in headerView for the alpha calculation in
        // onScrollChanged.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_topics, null);
        ImageView imageView = (ImageView) headerView.findViewById(R.id.header_topics_imgv);
        // This local titleView shadows the field of the same name. It is the header's own title,
        // not the title bar's.
        TextView titleView = (TextView) headerView.findViewById(R.id.header_topics_title_txt) ;
        TextView textView = (TextView) headerView.findViewById(R.id.header_topics_txt);

        ImageHelper.getInstance().display(imageView, R.mipmap.home_icon_zwf, subject.getCoverImg());

        titleView.setText(subject.getTitle());
        // The description is shown with two full-width spaces in front of it.
        textView.setText("　　" + subject.getDescription());

        return headerView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 3000 and 3111 from the activity started in onItemClick become this activity's own
        // result, so its caller receives them too. Other codes are dropped.
        switch (resultCode) {
            case 3000:
                setResult(resultCode);
                break;
            case 3111:
                setResult(resultCode);
                break;
        }
    }
}
