/*
 * Shows one news item picked by the "ID_INFO" intent extra, with any cached copy drawn first and
 * the network response drawn over it. showInfo is the shared render path: it fills the header,
 * loads the HTML body into a WebView, sets the collect state and the comment badge, and refills
 * the related list. Two response listeners handle the load and the collect toggle and write this
 * activity's package-private fields directly. Scrolling fades the title bar in over the cover.
 * Result codes from child screens are passed back up to the caller.
 */
package com.talviren.clouddocumentary.main.information.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.clouddocumentary.main.information.adapter.NewsRelatedAdapter;
import com.talviren.clouddocumentary.utils.DateStampUtils;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.InfoDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.response.information.InfoResponse;
import com.talviren.httplib.http.type.TypeCollect;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.ToastUtils;
import com.talviren.util.ImmerseModeUtils;
import com.talviren.widget.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_news)
public class NewsActivity extends BaseActivity implements ObservableScrollView.OnScrollChangedListener {

    @ViewInject(R.id.titleText)
    private TextView titleText;

    @ViewInject(R.id.coverImage)
    private ImageView coverImage;

    @ViewInject(R.id.shortTitleText)
    private TextView shortTitleText;

    @ViewInject(R.id.dateText)
    private TextView dateText;

    @ViewInject(R.id.contentWebView)
    private WebView contentWebView;

    @ViewInject(R.id.commentCountText)
    private TextView commentCountText;

    @ViewInject(R.id.collectButton)
    ImageButton collectButton;

    @ViewInject(R.id.scrollView)
    private ObservableScrollView scrollView;

    @ViewInject(R.id.errorText)
    TextView errorText;

    @ViewInject(R.id.titleBar)
    View titleBar;

    @ViewInject(R.id.emptyListView)
    View emptyListView;

    @ViewInject(R.id.relatedListView)
    ListView relatedListView;

    /**
     * Created only when infoId is non-zero, so showInfo runs only on that path.
     */
    private NewsRelatedAdapter adapter;

    private UserManager userManager;

    InfoDto infoDto;

    int infoId;

    /**
     * A single drawable instance whose alpha the scroll handler changes; the error paths put it on
     * the bar at full opacity.
     */
    ColorDrawable titleBackground;

    /**
     * Shared by the adapter, the item click handler and the load listener, so it is refilled in
     * place and never reassigned.
     */
    List<InfoDto> infoList = new ArrayList<InfoDto>();

    /**
     * Created lazily on the first share click and then reused.
     */
    private ShareNewsWindow shareWindow;

    @Override
    public void initData() {
        super.initData();

        emptyListView.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams titleLp = titleBar.getLayoutParams();
            // Grows the title bar by the status bar height on KitKat and later, so the bar's
            // content sits below the status bar.
            titleLp.height = (int) (getResources().getDimension(R.dimen.title_bar_height) + ImmerseModeUtils.getStatusBarHeight(this));
            titleBar.setLayoutParams(titleLp);

        }
        titleBackground = new ColorDrawable(getResources().getColor(R.color.color_title));

        userManager = UserManager.getInstance(this);

        infoId = getIntent().getIntExtra("ID_INFO", 0);

        // A missing extra reads as 0. The screen then shows only the error text and makes no
        // request. The opaque bar keeps the title readable with no cover behind it.
        if (infoId == 0) {
            errorText.setText("数据错误");
            errorText.setVisibility(View.VISIBLE);
            titleBar.setBackgroundDrawable(titleBackground);
        } else {
            adapter = new NewsRelatedAdapter(infoList);
            relatedListView.setAdapter(adapter);

            scrollView.setOnScrollChangedListener(this);
            coverImage.setFocusable(true);
            coverImage.setFocusableInTouchMode(true);
            // Gives the cover image the initial focus at the top of the scroll view. Without this,
            // focus could land on the web view or the list further down.
            coverImage.requestFocus();

            WebSettings settings = contentWebView.getSettings();
            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);

            // The cache read runs before the request, so stored content shows at once and the live
            // response replaces it.
            loadCachedInfo();
            HttpHelper.getInformationParams().getInfo(infoId, new InfoListener(this, this));
        }

    }

    /**
     * 显示信息
     */
    private void showInfo(InfoResponse obj) {
        infoDto = obj.getInfoInfo();
        if (infoDto != null) {
            errorText.setVisibility(View.GONE);

            // The button is selected only when isCollect equals the COLLECT value; any other
            // value, null included, leaves it unselected.
            if (TypeCollect.COLLECT.getValue().equals(infoDto.getIsCollect())) {
                collectButton.setSelected(true);
            } else {
                collectButton.setSelected(false);
            }

            ImageHelper.getInstance().display(coverImage, R.mipmap.image_default_cover, infoDto.getCoverImg());

            titleText.setText(infoDto.getTitle());
            shortTitleText.setText(infoDto.getTitle());

            dateText.setText(DateStampUtils.formatFull(infoDto.getAddTime()));

            // The prepended style caps every element at the screen width and keeps images in
            // proportion, so wide content does not scroll sideways.
            contentWebView.loadDataWithBaseURL("about:blank",
                    "<style type=\"text/css\">* {max-width:100% !important;} img {height:auto;}</style>"
                            + infoDto.getContent(), "text/html", "utf-8", null
            );

            Long commentCount = infoDto.getCommentCount();
            // Examples: 150 comments shows "99+", 5 shows "5", and 0 hides the badge.
            if (commentCount > 99) {
                commentCountText.setText("99+");
                commentCountText.setVisibility(View.VISIBLE);
            } else if (commentCount > 0) {
                commentCountText.setText(String.valueOf(commentCount));
                commentCountText.setVisibility(View.VISIBLE);
            } else {
                commentCountText.setVisibility(View.GONE);
            }
        }

        // The related list is replaced even when the response has no main item.
        infoList.clear();
        infoList.addAll(obj.getInfoList());
        adapter.notifyDataSetChanged();
        if (infoList.isEmpty()) {
            relatedListView.setVisibility(View.GONE);

            emptyListView.setVisibility(View.GONE);
        } else {
            relatedListView.setVisibility(View.VISIBLE);

            emptyListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载缓存数据
     */
    private void loadCachedInfo() {
        // The cache is keyed by INFORMATION_NEWSINFO plus infoId, the same key the load listener
        // writes after a successful response.
        CacheDto cacheDto = CacheManager.getInstance(this).getCacheWithParams(CacheKey.INFORMATION_NEWSINFO, infoId);
        if (cacheDto != null) {
            InfoResponse obj = JSONObject.parseObject(cacheDto.getValue(), InfoResponse.class);
            showInfo(obj);
        }
    }

    /**
     * xUtils binds these view ids to this method, so every tap on them comes here and is handled
     * by view id.
     */
    @Event({R.id.titleBack, R.id.talkText, R.id.commentButton, R.id.collectButton, R.id.shareButton})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.titleBack:
                finish();
                break;


            case R.id.shareButton:
                // While the error text is visible there is nothing to share, so its message is
                // shown as a toast.
                if (errorText.getVisibility() == View.VISIBLE) {
                    ToastUtils.showError(this, errorText.getText().toString());
                } else {
                    if (shareWindow == null) {
                        shareWindow = new ShareNewsWindow(this);
                    }
                    // Passed on every click so the window always shares the item currently on
                    // screen. setInfoDto also reloads its title and icon.
                    shareWindow.setInfoDto(infoDto);
                    shareWindow.showAtGravity(collectButton, Gravity.BOTTOM);
                }
                break;

            case R.id.talkText:
                startActivityForResult(new Intent(this, CommentActivity.class).putExtra("ID_INFO", infoId), 0);
                break;

            case R.id.commentButton:
                // Same as the comment screen opened above, but it also sets the action to this
                // class's simple name.
                startActivityForResult(new Intent(this, CommentActivity.class).putExtra("ID_INFO", infoId).setAction
                        (NewsActivity.class.getSimpleName()), 0);
                break;

            case R.id.collectButton:
                if (!userManager.isLoggedIn()) {
                    ToastUtils.showErrorRes(this, R.string.error_not_login);
                } else {
                    // Sends the opposite of the current selection as the new state. The button
                    // itself flips only in the listener, after the server reports success.
                    HttpHelper.getInformationParams().collect(userManager.getUserWithDefaults().getUserId(), infoId, !collectButton.isSelected(),
                            new CollectListener(this, this));

                }
                break;
        }
    }

    @Event(value = R.id.relatedListView, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the related item in a new instance of this activity for a result, so its result
        // codes come back through onActivityResult here.
        startActivityForResult(new Intent(this, NewsActivity.class).putExtra("ID_INFO", infoList.get(position).getInfoId
                ()), 0);
    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
        int coverHeight = coverImage.getHeight();

        float progress;

        // Progress is the fraction of the cover scrolled past, capped at 1. With a 400 px cover
        // and y = 100, progress is 0.25 and the background alpha is 63.
        if (y > coverHeight) {
            progress = 1.0F;
        } else {
            progress = (float) y / coverHeight;
        }

        if (progress <= 1.0F) {
            titleText.setAlpha(progress);
            titleBackground.setAlpha((int) (255 * progress));
            titleBar.setBackgroundDrawable(titleBackground);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the codes 3000 and 3111 are passed up as this activity's own result; any other code
        // is dropped.
        switch (resultCode) {
            case 3000:
                setResult(3000);
                break;
            case 3111:
                setResult(3111);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the web view before the activity is torn down.
        contentWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        contentWebView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The share callback shows a loading dialog when sharing starts. It is closed here when
        // the user comes back to this screen.
        if (shareWindow != null)
            shareWindow.dismissLoading();

        contentWebView.onResume();
        super.onResume();
    }

    /*
     * Handles the response to the news detail request. On success it renders the data through
     * NewsActivity.showInfo and stores it in the cache. On error it shows an in-page message, but only
     * when nothing has been shown yet.
     */
    private static class InfoListener extends HttpResultListener<InfoResponse> {
        InfoListener(NewsActivity activity, Context context) {
            super(context);
            this.activity = activity;
        }

        @Override
        public void onErrored(Throwable throwable, IHttpResultListener.ErrorStatus errorStatus) {
            // If content is already on screen, from the cache or an earlier response, the base
            // listener handles the error and the page is left as it is.
            if (this.activity.infoDto != null) {
                super.onErrored(throwable, errorStatus);
            } else {
                this.activity.errorText.setVisibility(View.VISIBLE);
                // The title bar goes opaque because no cover is behind it to fade over.
                this.activity.titleBar.setBackgroundDrawable(this.activity.titleBackground);

                switch (errorStatus) {
                    case HTTP_UNCONNECT:
                        this.activity.errorText.setText(this.activity.getResources().getString(R.string.error_connect_server));
                        break;

                    case HTTP_EXCEPTION:
                        this.activity.errorText.setText(this.activity.getResources().getString(R.string.error_net_work));
                        break;

                    case DATA_EXCEPTION:
                        this.activity.errorText.setText(this.activity.getResources().getString(R.string.error_txt_right));
                        break;

                    case OTHER_EXCEPTION:
                        this.activity.errorText.setText(this.activity.getResources().getString(R.string.error_http_other));
                        break;

                    // Other statuses keep the error view visible without changing its text.
                    default:
                        break;
                }
            }
        }

        @Override
        public void onFinished() {
            super.onFinished();
            // Runs after success and after error, so the related list's visibility matches infoList
            // whatever the outcome.
            if (this.activity.infoList.isEmpty()) {
                this.activity.relatedListView.setVisibility(View.GONE);

                this.activity.emptyListView.setVisibility(View.GONE);
            } else {
                this.activity.relatedListView.setVisibility(View.VISIBLE);

                this.activity.emptyListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onResultSuccess(String resultJson, InfoResponse response) {
            this.activity.showInfo(response);

            // The response JSON is stored under the same key and infoId that loadCachedInfo reads on the
            // next open.
            CacheManager.getInstance(this.activity).putCacheWithParams(resultJson, CacheKey.INFORMATION_NEWSINFO, this.activity.infoId);

        }

        final NewsActivity activity;
    }

    /*
     * Handles the collect toggle response. On success it flips the button and reports the change to
     * the caller.
     */
    private static class CollectListener extends HttpResultListener<BaseResponse> {
        CollectListener(NewsActivity activity, Context context) {
            super(context);
            this.activity = activity;
        }

        @Override
        public void onResultSuccess(String url, BaseResponse obj) {

            // 3111 is the code set after a collect change succeeds; onActivityResult in parent
            // NewsActivity screens passes it further up.
            this.activity.setResult(3111);

            // The button still shows the old state here. A selected button means the item was
            // un-collected, so the "cancelled" message is shown before the flip below.
            if (this.activity.collectButton.isSelected()) {
                ToastUtils.showSuccess(this.activity, "取消收藏成功");
            } else {
                ToastUtils.showSuccess(this.activity, "收藏成功");
            }

            this.activity.collectButton.setSelected(!this.activity.collectButton.isSelected());
        }

        final NewsActivity activity;
    }
}
