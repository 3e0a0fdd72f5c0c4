/*
 * Shows a web page described by an ActivityDto passed in the intent extra "OBJ_ACTIVITES".
 * initData sizes the title bar and builds the page address from the DTO's url plus the user id and
 * activity id. It then enables JavaScript with a bridge registered as "type" and loads the page.
 * Scrolling the page fades in the title bar background and then the title text, and the copy_url
 * button opens a share window bound to the same DTO. The lifecycle callbacks pass pause, resume
 * and destroy on to the WebView.
 */
package com.talviren.clouddocumentary.main;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.clouddocumentary.main.information.news.ShareNewsWindow;
import com.talviren.clouddocumentary.main.me.wallet.WalletActivity;
import com.talviren.httplib.dto.ActivityDto;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.ToastUtils;
import com.talviren.util.ImmerseModeUtils;
import com.talviren.widget.ObservableWebView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_url)
public class UrlActivity extends BaseActivity implements ObservableWebView.OnScrollChangedListener {
    private static final String TAG =
        UrlActivity.class.getSimpleName();
    @ViewInject(R.id.activity_url_web)
    private ObservableWebView webView;
    //返回键,跳转,动态变化颜色
    @ViewInject(R.id.title_parent)
    private View titleBar;
    @ViewInject(R.id.title_name)
    private TextView titleView;
    private ColorDrawable backgroundDrawable;
    private ActivityDto activityDto;
    private UserManager userManager;
    private ShareNewsWindow shareWindow;

    /**
     * The share window is created once and reused; it is re-bound to activityDto on every show.
     */
    @Event({R.id.goBack, R.id.copy_url})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.copy_url:
                if (shareWindow == null) {
                    shareWindow = new ShareNewsWindow(this);
                }
                shareWindow.setActivityDto(activityDto);
                shareWindow.showAtGravity(webView, Gravity.BOTTOM);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollChanged(WebView webView, int l, int t, int oldL, int oldT) {
        // 标题栏背景随滚动渐显，过半后标题文字渐显
        int target = titleBar.getHeight() * 2;
        // alpha grows linearly from 0 to 1 over twice the title bar height and is capped at 1. For
        // example, a bar height of 100 gives a target of 200: t=100 yields alpha 0.5 (background
        // 127, title hidden), t=150 yields 0.75 (background 191, title 0.5), and t=250 yields 1
        // (fully opaque).
        float alpha = t > target ? 1 : (((float) t) / target);
        if (alpha <= 1) {
            // ColorDrawable takes alpha from 0 to 255, so the fraction is scaled by 255 and
            // truncated.
            backgroundDrawable.setAlpha((int) (alpha * 255));
            titleBar.setBackgroundDrawable(backgroundDrawable);
        }
        if (alpha > 0.5f && alpha <= 1) {
            // The upper half of the range, 0.5 to 1, is mapped onto 0 to 1 for the text, so the
            // title shows only once the background is at least half opaque.
            titleView.setAlpha((float) ((alpha - 0.5) * 2));
        } else if (alpha <= 0.5f) {
            titleView.setAlpha(0);
        }
    }
    //本地回调
    public class JsInterface {
        /**
         * Methods with this annotation can be called from page script through the object name
         * "type" registered in initData; this one opens WalletActivity.
         */
        @JavascriptInterface
        public void showInfoFromJs() {
          UrlActivity.this.startActivity(new Intent(UrlActivity.this, WalletActivity.class));
        }
    }

    @Override
    public void initData() {
        super.initData();
        // On KitKat and later the bar is made taller by the status bar height, so it also covers
        // the status bar area while keeping titlebar_height for its own content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams params = titleBar.getLayoutParams();
            params.height = (int)
                (getResources().getDimension(R.dimen.titlebar_height) +
                    ImmerseModeUtils.getStatusBarHeight(this));
            titleBar.setLayoutParams(params);
        }
        // A yellow fill whose alpha onScrollChanged rewrites on every scroll before setting it as
        // the bar background.
        backgroundDrawable = new ColorDrawable(getResources().getColor(R.color.colorYellow));
        userManager = UserManager.getInstance(this);
        activityDto = (ActivityDto) getIntent().getSerializableExtra("OBJ_ACTIVITES");
        // Without the DTO nothing else is set up: no title, no scroll listener and no page load.
        if (activityDto == null) {
            ToastUtils.showError(this, "数据异常");
            return;
        }
        titleView.setText(
            activityDto.getName() != null ? activityDto.getName() : "");
        // For example, base url "<base>", user 42 and activity 7 give
        // "<base>?userId=42&activityId=7"; with no user, userId is "0".
        String url = activityDto.getUrl() + "?userId=" +
            (userManager.getUserWithDefaults() != null ?
                userManager.getUserWithDefaults().getUserId() : "0") +
            "&activityId=" + activityDto.getActivityId();
        Log.d(TAG,"Activities URL: " + url);
        webView.setOnScrollChangedListener(this);
        WebSettings websetting = webView.getSettings();
        //关闭Webview加载时的显示超出屏幕
        websetting.setUseWideViewPort(false);
        // Overview mode zooms the loaded page out so that it fits the screen width.
        websetting.setLoadWithOverviewMode(true);
        websetting.setJavaScriptEnabled(true);
        // Page script reaches the bridge under the name "type", and only works because JavaScript
        // was enabled just above.
        webView.addJavascriptInterface(new JsInterface(), "type");
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Clears any loading indicator the share window left showing when this screen comes back
        // to the front.
        if(shareWindow != null) {
            shareWindow.dismissLoading();
        }
        webView.onResume();
        super.onResume();
    }
}
