/*
 * Shows the comments for one article, whose id comes from the ID_INFO extra, and lets a logged-in
 * user post one. On start it shows any cached first page and then requests page one. A pull at the
 * top reloads the list, and a pull at the bottom fetches the next page. loadedCount is both the
 * size of the comment list and the offset of the next request, and one shared listener handles
 * every list response. A successful post refreshes the list and sets the result 3000.
 */
package com.talviren.clouddocumentary.main.information.news;

import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.clouddocumentary.main.information.adapter.NewsCommentAdapter;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.CommentDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.response.CommentResponse;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.ToastUtils;
import com.talviren.support.swipe.SwipeRefreshDirection;
import com.talviren.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 资讯评论：评论列表（点赞、踩）和发表评论
 */
@ContentView(R.layout.activity_comment)
public class CommentActivity extends BaseActivity {

    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.list)
    private ListView listView;
    @ViewInject(R.id.empty)
    TextView emptyText;
    @ViewInject(R.id.commentEdit)
    EditText commentEdit;

    private UserManager userManager;
    private NewsCommentAdapter adapter;
    private HttpResultListener resultListener;
    List<CommentDto> comments = new ArrayList<>();
    /**
     * Article id, which is 0 when the extra is missing.
     */
    int infoId;
    /**
     * Number of comments held in the list and the offset for the next page; a refresh or an error
     * resets it to 0.
     */
    int loadedCount = 0;
    /**
     * Number of rows asked for per page.
     */
    private int pageSize = 10;

    @Event({R.id.titlebar_window_back_imgb, R.id.sendButton})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_window_back_imgb:
                finish();
                break;
            case R.id.sendButton:
                sendComment();
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        userManager = UserManager.getInstance(this);
        infoId = getIntent().getIntExtra("ID_INFO", 0);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshDirection direction, boolean isSwipe) {
                // A top pull reloads from offset 0; a bottom pull asks for the page after the rows
                // already held.
                if (direction == SwipeRefreshDirection.TOP) {
                    loadComments(true);
                } else if (direction == SwipeRefreshDirection.BOTTOM) {
                    loadComments(false);
                }
            }
        });
        adapter = new NewsCommentAdapter(comments);
        listView.setAdapter(adapter);
        // 从资讯页的评论按钮进入时直接定位到输入框
        if (NewsActivity.class.getSimpleName().equals(getIntent().getAction())) {
            commentEdit.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // Cached rows appear first and set loadedCount to their count, but the refresh right after
        // resets it to 0, so the network answer replaces those rows instead of adding to them.
        loadFromCache();
        loadComments(true);
    }

    private void loadFromCache() {
        // The cache is keyed by the article id, the same key onResultSuccess writes.
        CacheDto cacheDto = CacheManager.getInstance(this).getCacheWithParams(CacheKey.INFORMATION_COMMENT, infoId);
        if (cacheDto != null) {
            showComments(JSONObject.parseObject(cacheDto.getValue(), CommentResponse.class));
        }
    }

    private void showComments(CommentResponse response) {
        // An offset of 0 marks a first page, so old rows are dropped; later pages are appended,
        // e.g. 10 and then 20 rows after two full pages.
        if (loadedCount == 0) comments.clear();
        comments.addAll(response.getCommentList());
        adapter.notifyDataSetChanged();
        loadedCount = comments.size();
        // An empty first page shows the no-comment text.
        if (loadedCount == 0) {
            emptyText.setText(getResources().getString(R.string.empty_comment));
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void loadComments(boolean isRefresh) {
        // The listener is built once and kept, so its callbacks read the fields as they are when
        // each response arrives.
        if (resultListener == null) {
            resultListener = new HttpResultListener<CommentResponse>(this) {
                @Override
                public void onStarted() {
                    refreshLayout.setRefreshing(true);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    refreshLayout.setRefreshing(false);
                    // The layout receives the current list after every request, whether it
                    // succeeded or failed.
                    refreshLayout.updateLoadState(comments);
                }

                @Override
                public void onErrored(Throwable ex, IHttpResultListener.ErrorStatus errorStatus) {
                    // With the offset back at 0, whatever arrives next replaces the list instead
                    // of being appended to it.
                    loadedCount = 0;
                    // When no rows are on screen, the empty text names the kind of error;
                    // otherwise the rows stay and the superclass reports the error.
                    if (comments.isEmpty()) {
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
                public void onResultSuccess(String result, CommentResponse response) {
                    // Read before showComments, which changes loadedCount.
                    boolean firstPage = loadedCount == 0;
                    showComments(response);
                    // Only a first page that had rows is cached, keyed by article id; empty
                    // answers and later pages are not cached.
                    if (firstPage && loadedCount != 0) {
                        CacheManager.getInstance(CommentActivity.this).putCacheWithParams(result, CacheKey.INFORMATION_COMMENT, infoId);
                    }
                }
            };
        }
        // On refresh, the assignment inside the argument resets loadedCount to 0 before the call,
        // so the request starts at offset 0.
        HttpHelper.getInformationParams().getCommentList(infoId, isRefresh ? loadedCount = 0 : loadedCount, pageSize, resultListener);
    }

    private void sendComment() {
        String content = commentEdit.getText().toString().trim();
        // Empty or whitespace-only text is rejected before the login check.
        if (content.isEmpty()) {
            ToastUtils.showError(this, getResources().getString(R.string.error_comment_empty));
        } else if (!userManager.isLoggedIn()) {
            ToastUtils.showErrorRes(this, R.string.error_not_login);
        } else {
            HttpHelper.getInformationParams().comment(userManager.getUserWithDefaults().getUserId(), infoId, content,
                    new HttpResultListener<BaseResponse>(this) {
                        @Override
                        public void onResultSuccess(String result, BaseResponse response) {
                            ToastUtils.showSuccess(CommentActivity.this, getResources().getString(R.string.comment_success));
                            commentEdit.setText("");
                            // 我的评论据此刷新
                            setResult(3000);
                            // After a successful post, the list reloads from offset 0.
                            loadComments(true);
                        }
                    });
        }
    }
}
