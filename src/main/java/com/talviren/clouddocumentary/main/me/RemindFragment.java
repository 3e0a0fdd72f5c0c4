/*
 * Lists the signed-in user's messages as a paged, pull-to-refresh list on MeFragment's remind tab.
 * initView registers with the parent MeFragment, sets up the adapter, shows the cached first batch
 * and then asks the server for a fresh one. A top swipe reloads from the start, a bottom swipe
 * appends the next batch, and flags -1 and 2 from MeFragment reload. The page field carries the
 * list size between showMessages, loadData and the result listener, which uses it to choose
 * between replacing and appending and to decide what goes into the cache.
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
import com.talviren.clouddocumentary.main.me.adapter.RemindAdapter;
import com.talviren.clouddocumentary.main.me.window.LoginDialog;
import com.talviren.clouddocumentary.start.LoginActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.MessageDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener.ErrorStatus;
import com.talviren.httplib.http.response.user.MessageResponse;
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
 我的提醒
 */
@ContentView(R.layout.fragment_remind)
public class RemindFragment extends BaseFragment implements MeFragment.OnLoginChangedListener {
    @ViewInject(R.id.remind_swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.remind_list_view)
    private ListView listView;
    @ViewInject(R.id.empty_view)
    TextView emptyView;
    private RemindAdapter adapter;
    private HttpResultListener resultListener;
    private LoginDialog loginDialog;
    /**
     * List given to the adapter; each change here is followed by notifyDataSetChanged.
     */
    List<MessageDto> messages = new ArrayList<>();
    /**
     * Messages held so far, sent as the paging argument of the next request; 0 means the next
     * reply replaces the list. Example: 10 shown, so a bottom swipe requests 10 more from 10.
     */
    int page = 0;
    private int pageSize = 10;
    UserManager userManager;

    /*=============================================================================
     *	private method
     *===========================================================================*/
    private void loadCache() {
        // The cache is keyed by user id, so nothing is read without a login.
        if (userManager.isLoggedIn()) {
            CacheDto dto = CacheManager.getInstance(getActivity()).getCacheWithParams(CacheKey.ME_MESSAGE, userManager.getUserWithDefaults().getUserId());
            // page is 0 on the first call, so the cached batch replaces the list; the
            // loadData(true) that follows resets page so the server reply replaces it again.
            if (dto != null)
                showMessages(JSONObject.parseObject(dto.getValue(), MessageResponse.class));
            else {
                messages.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showMessages(MessageResponse response) {
        // Refresh, first load and error recovery all arrive with page 0 and drop old rows; a
        // load-more appends.
        if (page == 0) messages.clear();
        messages.addAll(response.getMessageList());
        adapter.notifyDataSetChanged();
        // Example: 10 held and 4 more arrive, so page becomes 14; an empty first reply keeps it at
        // 0 and shows the empty text.
        page = messages.size();
        if (page == 0) {
            emptyView.setText(getResources().getString(R.string.empty_common));
            emptyView.setVisibility(View.VISIBLE);
        } else
            emptyView.setVisibility(View.GONE);
    }

    private void loadData(boolean isRefresh) {
        // Created once and reused, so its callbacks always see the current page and messages.
        if (this.resultListener == null)
            this.resultListener = new HttpResultListener<MessageResponse>(getActivity()) {
                @Override
                public void onStarted() {
                    swipeRefresh.setRefreshing(true);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    swipeRefresh.setRefreshing(false);
                    // Passes the list to the layout after every request, successful or not.
                    swipeRefresh.updateLoadState(messages);
                }

                @Override
                public void onResultSuccess(String json, MessageResponse object) {
                    // Read before showMessages replaces page with the list size.
                    boolean firstPage = page == 0;
                    showMessages(object);
                    // page is already the list size here. Only a non-empty first page (offset 0)
                    // is stored; a later page or an empty list keeps the previous cache.
                    if (firstPage && page != 0)
                        CacheManager.getInstance(RemindFragment.this.getActivity()).putCacheWithParams(json, CacheKey.ME_MESSAGE, userManager.getUserWithDefaults().getUserId());
                }

                @Override
                public void onErrored(Throwable e, ErrorStatus status) {
                    // Resetting page makes the next request of either kind start at 0 and replace
                    // the list.
                    page = 0;
                    // Keeps existing rows on screen and leaves the error to the base listener; the
                    // empty view only appears when nothing is listed.
                    if (!messages.isEmpty()) {
                        super.onErrored(e, status);
                        return;
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    // Other statuses keep whatever text the empty view had.
                    switch (status) {
                        case HTTP_UNCONNECT:
                            emptyView.setText(RemindFragment.this.getResources().getString(R.string.empty_unconnect));
                            break;
                        case HTTP_EXCEPTION:
                            emptyView.setText(RemindFragment.this.getResources().getString(R.string.empty_http_exception));
                            break;
                        case DATA_EXCEPTION:
                            emptyView.setText(RemindFragment.this.getResources().getString(R.string.empty_data_error));
                            break;
                        case OTHER_EXCEPTION:
                            emptyView.setText(RemindFragment.this.getResources().getString(R.string.empty_error));
                            break;
                    }
                }
            };
        if (userManager.isLoggedIn()) {
            // Clears the login click handler set while logged out.
            emptyView.setOnClickListener(null);
            swipeRefresh.setVisibility(View.VISIBLE);
            // Load-more keeps page equal to the list size.
            if (isRefresh) page = 0;
            HttpHelper.getMeParams().getMessageList(userManager.getUserWithDefaults().getUserId(),
                    page, pageSize, resultListener);
        } else {
            // While logged out the list is emptied and the swipe layout hidden; tapping the empty
            // view opens the login screen.
            messages.clear();
            adapter.notifyDataSetChanged();
            page = 0;
            emptyView.setText(getResources().getString(R.string.error_user_not_logged_in));
            emptyView.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setVisibility(View.GONE);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launched on the activity, so the login result goes to the activity rather
                    // than this fragment.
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
        // The cast in the next line throws ClassCastException unless getParentFragment() returns a MeFragment; onDestroy()
        // removes the listener again.
        super.initView();
        ((MeFragment)getParentFragment()).addLoginListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshDirection direction, boolean activeRefresh) {
                // Directions other than TOP and BOTTOM do nothing.
                if (direction == SwipeRefreshDirection.TOP)
                    loadData(true);
                else if (direction == SwipeRefreshDirection.BOTTOM)
                    loadData(false);
            }
        });
        // Set before loadCache and loadData, which both rely on userManager and adapter.
        userManager = UserManager.getInstance(getActivity());
        adapter = new RemindAdapter(messages);
        listView.setAdapter(adapter);

        loadCache();
        loadData(true);
    }

    /*=============================================================================
     *	event
     *===========================================================================*/
    @Event(value = R.id.remind_list_view, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The whole MessageDto goes in the extra "OBJ_MESSAGE", so MessageDto must be Serializable
        // or Parcelable for putExtra to accept it.
        startActivity(new Intent(getActivity(), RemindInfoActivity.class)
                .putExtra("OBJ_MESSAGE", messages.get(position)));
    }

    /*=============================================================================
     *	interface method
     *===========================================================================*/
    @Override
    public void onLoginChanged(int flag) {
        // -1: login state changed, 2: message list refresh requested
        switch (flag) {
            // Flags 0 and 1 go to other tabs and are ignored; both handled cases reload from the
            // first batch.
            case -1:
            case 2:
                loadData(true);
                break;
        }
    }

    /*=============================================================================
     *	super method
     *===========================================================================*/
    @Override
    public void onDestroy() {
        // Unregisters with the same parent cast as initView, so MeFragment stops calling into this
        // fragment once it is destroyed.
        super.onDestroy();
        ((MeFragment)getParentFragment()).removeLoginListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any loading indicator the dialog still shows when the page returns to the
        // foreground.
        if (loginDialog != null) loginDialog.dismissLoading();
    }
}
