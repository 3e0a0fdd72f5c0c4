/*
 * Shows the signed-in user's comments as a paged, pull-to-refresh list inside one of MeFragment's
 * pager tabs. initView registers the fragment with the parent MeFragment, builds the adapter,
 * shows any cached first batch and then requests a fresh first batch. A top swipe reloads from the
 * start and a bottom swipe fetches the next batch. The page field ties these steps together:
 * showComments sets it to the number of comments held, loadData sends it with the request, and the
 * shared result listener reads it to decide whether a reply replaces the list and whether it is
 * cached.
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
import com.talviren.clouddocumentary.main.information.news.NewsActivity;
import com.talviren.clouddocumentary.main.me.adapter.CommentAdapter;
import com.talviren.clouddocumentary.main.me.window.LoginDialog;
import com.talviren.clouddocumentary.start.LoginActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.CommentDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener.ErrorStatus;
import com.talviren.httplib.http.response.CommentResponse;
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
 *
 我的评论
 */
@ContentView(R.layout.fragment_me_comment)
public class CommentFragment extends BaseFragment implements MeFragment.OnLoginChangedListener {
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.list_view)
    private ListView listView;
    @ViewInject(R.id.empty_view)
    TextView emptyView;

    private CommentAdapter adapter;
    private HttpResultListener resultListener;
    private LoginDialog loginDialog;

    /**
     * List handed to the adapter; every change made to it here is followed by notifyDataSetChanged
     * so the ListView redraws.
     */
    List<CommentDto> comments = new ArrayList<>();
    /**
     * Number of comments already shown, sent as the paging argument of the next request; 0 means
     * the next result replaces the list instead of being appended. Example: after two full batches
     * page is 20, so a bottom swipe asks for 10 more from 20.
     */
    int page = 0;
    private int pageSize = 10;
    UserManager userManager;

    /*=============================================================================
     *	private method
     *===========================================================================*/
    private void loadCache() {
        // Without a login there is no user id to key the cache, so nothing is shown here and
        // loadData then puts up the not-logged-in message.
        if (userManager.isLoggedIn()) {
            CacheDto dto = CacheManager.getInstance(getActivity()).getCacheWithParams(CacheKey.ME_COMMENT, userManager.getUserWithDefaults().getUserId());
            // On the first call page is still 0, so the cached batch replaces the list;
            // loadData(true) then resets page to 0 so the network reply replaces it in turn.
            if (dto != null)
                showComments(JSONObject.parseObject(dto.getValue(), CommentResponse.class));
            else {
                comments.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showComments(CommentResponse response) {
        // A zero page marks a fresh load (first load, refresh or after an error), so old rows are
        // dropped; otherwise the batch is appended.
        if (page == 0) comments.clear();
        comments.addAll(response.getCommentList());
        adapter.notifyDataSetChanged();
        // Example: 10 rows held and 7 arrive, so page becomes 17 and the next bottom swipe
        // continues from 17; an empty first result leaves page at 0.
        page = comments.size();
        if (page == 0) {
            emptyView.setText(getResources().getString(R.string.empty_common));
            emptyView.setVisibility(View.VISIBLE);
        } else
            emptyView.setVisibility(View.GONE);
    }

    private void loadData(boolean isRefresh) {
        // Built on the first call only and reused by every later request, so its callbacks always
        // read the current page and comments fields.
        if (this.resultListener == null)
            this.resultListener = new HttpResultListener<CommentResponse>(getActivity()) {
                @Override
                public void onStarted() {
                    swipeRefresh.setRefreshing(true);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    swipeRefresh.setRefreshing(false);
                    swipeRefresh.updateLoadState(comments);
                }

                @Override
                public void onResultSuccess(String json, CommentResponse object) {
                    // Must be read before showComments, which overwrites page with the list size.
                    boolean firstPage = page == 0;
                    showComments(object);
                    // This runs after showComments, so page here is the list size. Only a
                    // non-empty first page (offset 0) is stored; a later page or an empty result
                    // leaves the existing cache in place.
                    if (firstPage && page != 0)
                        CacheManager.getInstance(CommentFragment.this.getActivity()).putCacheWithParams(json, CacheKey.ME_COMMENT, userManager.getUserWithDefaults().getUserId());
                }

                @Override
                public void onErrored(Throwable e, ErrorStatus status) {
                    // Any error resets page, so the next request from either swipe direction asks
                    // from 0 and its reply replaces the list.
                    page = 0;
                    // Rows already on screen stay visible and the error goes to the base listener;
                    // the empty view is only used when there is nothing to show.
                    if (!comments.isEmpty()) {
                        super.onErrored(e, status);
                        return;
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    // A status outside these four cases leaves the previous empty-view text in
                    // place.
                    switch (status) {
                        case HTTP_UNCONNECT:
                            emptyView.setText(CommentFragment.this.getResources().getString(R.string.empty_unconnect));
                            break;
                        case HTTP_EXCEPTION:
                            emptyView.setText(CommentFragment.this.getResources().getString(R.string.empty_http_exception));
                            break;
                        case DATA_EXCEPTION:
                            emptyView.setText(CommentFragment.this.getResources().getString(R.string.empty_data_error));
                            break;
                        case OTHER_EXCEPTION:
                            emptyView.setText(CommentFragment.this.getResources().getString(R.string.empty_error));
                            break;
                    }
                }
            };
        if (userManager.isLoggedIn()) {
            // Removes the login click handler that the logged-out branch puts on the empty view.
            emptyView.setOnClickListener(null);
            swipeRefresh.setVisibility(View.VISIBLE);
            // A refresh restarts at 0; a load-more keeps page at the current list size.
            if (isRefresh) page = 0;
            HttpHelper.getMeParams().getCommentList(userManager.getUserWithDefaults().getUserId(),
                    page, pageSize, resultListener);
        } else {
            comments.clear();
            adapter.notifyDataSetChanged();
            page = 0;
            emptyView.setText(getResources().getString(R.string.error_user_not_logged_in));
            emptyView.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
            // With the swipe layout hidden no refresh gesture can reach loadData until a later
            // call finds a user logged in.
            swipeRefresh.setVisibility(View.GONE);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started on the activity, so the login result goes to the activity's
                    // onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                }
            });
        }
    }

    /*=============================================================================
     *	override method
     *===========================================================================*/
    @Override
    public void initView() {
        // The cast in the next line throws ClassCastException unless getParentFragment() returns a MeFragment. The
        // registration is undone in onDestroy().
        super.initView();
        ((MeFragment)getParentFragment()).addLoginListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshDirection direction, boolean activeRefresh) {
                // Any direction other than TOP or BOTTOM is ignored.
                if (direction == SwipeRefreshDirection.TOP)
                    loadData(true);
                else if (direction == SwipeRefreshDirection.BOTTOM)
                    loadData(false);
            }
        });
        // userManager and adapter must exist before loadCache and loadData run, since both use
        // them.
        userManager = UserManager.getInstance(getActivity());
        adapter = new CommentAdapter(comments);
        listView.setAdapter(adapter);

        loadCache();
        loadData(true);
    }
    /*=============================================================================
     *	event
     *===========================================================================*/
    @Event(value = R.id.list_view, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(
            AdapterView<?> parent, View view, int position, long id) {
        // position indexes comments directly; the comment's info id is passed under "ID_INFO".
        startActivityForResult(new Intent(getActivity(), NewsActivity.class)
                .putExtra("ID_INFO", comments.get(position).getInfoId()), 0);
    }
    /*=============================================================================
     *	interface method
     *===========================================================================*/
    @Override
    public void onLoginChanged(int flag) {
        // -1: login state changed, 0: comment list refresh requested
        switch (flag) {
            // Other flags, such as the 1 and 2 MeFragment sends for other tabs, are ignored; both
            // handled cases restart from the first batch.
            case -1:
            case 0:
                loadData(true);
                break;
        }
    }

    /*=============================================================================
     *	super method
     *===========================================================================*/
    @Override
    public void onDestroy() {
        // Uses the same parent cast as initView; unregistering stops MeFragment from calling
        // loadData on this fragment after it is destroyed.
        super.onDestroy();
        ((MeFragment)getParentFragment()).removeLoginListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any loading indicator left on the dialog when the fragment comes back to the
        // foreground.
        if (loginDialog != null) loginDialog.dismissLoading();
    }
}
