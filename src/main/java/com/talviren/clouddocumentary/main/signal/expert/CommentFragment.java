/*
 * Shows the comment list for the expert passed in the fragment arguments and lets a logged-in user
 * post a new comment. On start it shows the cached first page, then asks the server for a fresh
 * first page. Pulling down reloads from the start and pulling up appends more. The page field is
 * shared by both listeners and the refresh handler; it holds the running count of shown comments
 * and is sent as the request offset. Only a non-empty first page is written to the cache.
 */
package com.talviren.clouddocumentary.main.signal.expert;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.clouddocumentary.main.signal.adapter.CommentAdapter;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.CommentDto;
import com.talviren.httplib.dto.ExpertDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener.ErrorStatus;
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
 * @desc 评论
 */

@ContentView(R.layout.fm_comment)
public class CommentFragment extends BaseFragment {

    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.list_view)
    private ListView listView;
    @ViewInject(R.id.empty_view)
    TextView emptyView;
    @ViewInject(R.id.edit_comment)
    EditText commentEdit;

    /**
     * Read from the arguments in initView. Every load, cache lookup and send uses its expert id.
     */
    private ExpertDto expert;
    private CommentAdapter adapter;
    /**
     * Created lazily on the first loadData call and reused for every later request.
     */
    private HttpResultListener resultListener;
    private HttpResultListener sendListener;

    /**
     * The adapter is given this list, so changes to it show after notifyDataSetChanged.
     */
    List<CommentDto> comments = new ArrayList<>();
    /**
     * Holds the count of comments shown, reset to 0 by refresh or error. When it is 0, the next
     * response replaces the list instead of appending.
     */
    int page = 0;
    private int pageSize = 10;

    /**
     * Shows the cached first page for this expert, if one exists. It runs while page is 0, so it
     * fills an empty list.
     */
    private void loadCache() {
        CacheDto dto = CacheManager.getInstance(getActivity()).getCacheWithParams(CacheKey.SIGNAL_COMMENT, expert.getExpertId());
        if (dto != null)
            showComments(JSONObject.parseObject(dto.getValue(), CommentResponse.class));
    }

    /**
     * Appends the response to the list, or replaces the list when page is 0. It then sets page to
     * the new total and toggles the empty view.
     */
    private void showComments(CommentResponse response) {
        if (page == 0) comments.clear();
        comments.addAll(response.getCommentList());
        adapter.notifyDataSetChanged();
        // For example, 10 shown plus 10 loaded gives 20, which becomes the offset for the next
        // load-more request.
        page = comments.size();
        if (page == 0) {
            emptyView.setText(getResources().getString(R.string.text_no_comment));
            emptyView.setVisibility(View.VISIBLE);
        } else
            emptyView.setVisibility(View.GONE);
    }

    void loadData(boolean isRefresh) {
        // Built once and reused, so its callbacks read page and comments as they are when each
        // response arrives.
        if (resultListener == null)
            resultListener = new HttpResultListener<CommentResponse>(getActivity()) {
                @Override
                public void onStarted() {
                    swipeRefresh.setRefreshing(true);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    swipeRefresh.setRefreshing(false);
                    // Passes the whole list so the refresh layout can update its load-more state.
                    swipeRefresh.updateLoadState(comments);
                }

                @Override
                public void onResultSuccess(String json, CommentResponse object) {
                    // firstPage is read before showComments changes page. The cache is written
                    // only when a first page came back non-empty, so an empty reply leaves the
                    // cached page in place.
                    boolean firstPage = page == 0;
                    showComments(object);
                    if (firstPage && page != 0)
                        CacheManager.getInstance(getActivity()).putCacheWithParams(json, CacheKey.SIGNAL_COMMENT, expert.getExpertId());
                }

                @Override
                public void onErrored(Throwable e, ErrorStatus status) {
                    // Resets the offset so the next request starts over. When comments are already
                    // on screen they stay, and only the default error handling runs.
                    page = 0;
                    if (!comments.isEmpty()) {
                        super.onErrored(e, status);
                        return;
                    }
                    // The empty view doubles as the error message when the list is empty, with the
                    // text chosen by error status.
                    emptyView.setVisibility(View.VISIBLE);
                    switch (status) {
                        case HTTP_UNCONNECT:
                            emptyView.setText(getResources().getString(R.string.hint_error_no_connected));
                            break;
                        case HTTP_EXCEPTION:
                            emptyView.setText(getResources().getString(R.string.hint_error_out_times));
                            break;
                        case DATA_EXCEPTION:
                            emptyView.setText(getResources().getString(R.string.hint_data_exception));
                            break;
                        case OTHER_EXCEPTION:
                            emptyView.setText(getResources().getString(R.string.hint_other_exception));
                            break;
                    }
                }
            };
        // A refresh asks for offset 0. A load-more keeps the current count as the offset.
        if (isRefresh) page = 0;
        HttpHelper.getSignalParams().getExpertCommentList(expert.getExpertId(), page, pageSize, resultListener);
    }

    @Override
    public void initView() {
        super.initView();
        // Must be set before the listener and the first load below, since both use the expert id.
        expert = (ExpertDto) getArguments().getSerializable("OBJ_EXPERT");
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshDirection direction, boolean isSwipe) {
                // A pull at the top reloads from the start. A pull at the bottom loads the next
                // block of pageSize comments.
                if (direction == SwipeRefreshDirection.TOP)
                    loadData(true);
                else if (direction == SwipeRefreshDirection.BOTTOM)
                    loadData(false);
            }
        });
        adapter = new CommentAdapter(comments);
        listView.setAdapter(adapter);

        // The cache goes first so something is shown at once. The network first page then replaces
        // it because loadData(true) resets page.
        loadCache();
        loadData(true);
    }

    @Event(R.id.btn_send)
    private void onClick(View view) {
        UserManager userManager = UserManager.getInstance(getActivity());
        // Login is checked before the content so a logged-out user gets the login message first.
        if (!userManager.isLoggedIn()) {
            ToastUtils.showError(getActivity(), getResources().getString(R.string.login_require));
            return;
        }
        String content = commentEdit.getText().toString().trim();
        if (content.isEmpty()) {
            ToastUtils.showError(getActivity(), getResources().getString(R.string.toast_comment_empty));
            return;
        }
        // Built once. Its success handler clears the input and reloads from offset 0, so the new
        // comment shows in a fresh list.
        if (sendListener == null)
            sendListener = new HttpResultListener<BaseResponse>(getActivity()) {
                @Override
                public void onResultSuccess(String json, BaseResponse response) {
                    ToastUtils.showSuccess(getActivity(), "评论成功");
                    commentEdit.setText("");
                    loadData(true);
                }
            };
        HttpHelper.getSignalParams().commentExpert(userManager.getUserWithDefaults().getUserId(), expert.getExpertId(), content, sendListener);
    }
}
