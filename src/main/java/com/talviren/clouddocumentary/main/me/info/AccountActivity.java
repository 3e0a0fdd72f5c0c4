/*
 * Shows which Weibo, QQ and WeChat accounts are linked to the logged-in user, and links a new one.
 * `initData` sets up the user manager and the authorization helper, then draws the rows with
 * `refreshThirdAccounts`. Tapping an unbound row records the platform in `currentThirdType` and
 * starts authorization. `authCallback` turns the result into an `OtherAccount` and posts it to
 * `handler`. The handler sends the bind request for the recorded platform, stores the returned
 * link list and redraws. `currentThirdType` must be set before authorization starts, because the
 * handler reads it only when the result arrives.
 */
package com.talviren.clouddocumentary.main.me.info;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.dto.UserDto;
import com.talviren.httplib.dto.UserThirdDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.user.UserResponse;
import com.talviren.httplib.http.type.TypeThird;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.LoadingManager;
import com.talviren.httplib.utils.ToastUtils;
import com.talviren.sharesdk.Auth;
import com.talviren.sharesdk.AuthCallback;
import com.talviren.sharesdk.OtherAccount;
import com.talviren.sharesdk.ParseOtherUser;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import cn.sharesdk.framework.Platform;

@ContentView(R.layout.activity_account)
public class AccountActivity extends BaseActivity {
    @ViewInject(R.id.third_accounts_layout)
    View thirdAccountsLayout;
    @ViewInject(R.id.no_third_account_layout)
    View noThirdAccountLayout;
    /**
     * The only target is the back image, which closes the screen.
     */
    @Event(R.id.back_image)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image:
                finish();
                break;
        }
    }

    @ViewInject(R.id.weibo_bound_layout)
    View weiboBoundLayout;
    @ViewInject(R.id.qq_bound_layout)
    View qqBoundLayout;
    @ViewInject(R.id.wechat_bound_layout)
    View wechatBoundLayout;

    /**
     * Clicking a bound row does nothing. An unbound row stores its platform before calling
     * authorize, because the bind request later sends whatever `currentThirdType` holds at that
     * moment.
     */
    @Event({ R.id.weibo_bound_layout, R.id.weibo_unbound_layout, R.id.qq_bound_layout, R.id.qq_unbound_layout, R.id.wechat_bound_layout, R.id.wechat_unbound_layout})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.weibo_bound_layout:
                break;
            case R.id.weibo_unbound_layout:
                currentThirdType = TypeThird.WEIBO;
                auth.authorizeWeibo(authCallback);
                break;
            case R.id.qq_bound_layout:
                break;
            case R.id.qq_unbound_layout:
                currentThirdType = TypeThird.QQ;
                auth.authorizeQQ(authCallback);
                break;
            case R.id.wechat_bound_layout:
                break;
            case R.id.wechat_unbound_layout:
                currentThirdType = TypeThird.WECHAT;
                auth.authorizeWechat(authCallback);
                break;
        }
    }

    @ViewInject(R.id.weibo_name_text)
    TextView weiboNameText;
    @ViewInject(R.id.qq_name_text)
    TextView qqNameText;
    @ViewInject(R.id.wechat_name_text)
    TextView wechatNameText;

    @ViewInject(R.id.weibo_unbound_layout)
    View weiboUnboundLayout;
    @ViewInject(R.id.qq_unbound_layout)
    View qqUnboundLayout;
    @ViewInject(R.id.wechat_unbound_layout)
    View wechatUnboundLayout;
    LoadingManager loadingManager;
    UserManager userManager;
    List<UserThirdDto> userThirds;

    /**
     * Redraws the linked-account section from the cached user. The typed `getUserThirds` list is
     * used first. If it is null or empty, the JSON copy from `getThirds` is parsed instead, so
     * links saved only as a string still appear. A user who is not logged in gets an error toast
     * and the screen is closed.
     */
    final void refreshThirdAccounts() {
        if (!userManager.isLoggedIn()) {
            ToastUtils.showError(this, "帐号异常");
            finish();
        } else {
            userThirds = userManager.getUserWithDefaults().getUserThirds();
            if (userThirds == null || userThirds.isEmpty()) {
                if (userManager.getUserWithDefaults().getThirds() != null) {
                    userThirds = JSON.parseArray(userManager.getUserWithDefaults().getThirds(), UserThirdDto.class);
                }
            }
            if (userThirds != null && !userThirds.isEmpty()) {
                thirdAccountsLayout.setVisibility(View.VISIBLE);
                // `noThirdAccountLayout` is hidden only when there are at least three entries.
                // With one or two entries its visibility stays as it was.
                if (userThirds.size() >= 3) {
                    thirdAccountsLayout.setVisibility(View.VISIBLE);
                    noThirdAccountLayout.setVisibility(View.GONE);
                }
                // Entries are matched by comparing the platform's `getValue()` with the entry's
                // type string. An entry that matches none of the three platforms is skipped.
                for (UserThirdDto dto : userThirds) {
                    if (TypeThird.WEIBO.getValue().equals(dto.getThirdType())) {
                        weiboNameText.setText(dto.getThirdName());
                        weiboBoundLayout.setVisibility(View.VISIBLE);
                        weiboUnboundLayout.setVisibility(View.GONE);
                    } else if (TypeThird.QQ.getValue().equals(dto.getThirdType())) {
                        qqNameText.setText(dto.getThirdName());
                        qqBoundLayout.setVisibility(View.VISIBLE);
                        qqUnboundLayout.setVisibility(View.GONE);
                    } else if (TypeThird.WECHAT.getValue().equals(dto.getThirdType())) {
                        wechatNameText.setText(dto.getThirdName());
                        wechatBoundLayout.setVisibility(View.VISIBLE);
                        wechatUnboundLayout.setVisibility(View.GONE);
                    }
                }
                // A platform with no matching entry still has its unbound row visible, so its
                // bound row is hidden. This leaves only the "link" row for that platform.
                if (weiboUnboundLayout.getVisibility() == View.VISIBLE) {
                    weiboBoundLayout.setVisibility(View.GONE);
                }
                if (qqUnboundLayout.getVisibility() == View.VISIBLE) {
                    qqBoundLayout.setVisibility(View.GONE);
                }
                if (wechatUnboundLayout.getVisibility() == View.VISIBLE) {
                    wechatBoundLayout.setVisibility(View.GONE);
                }
            } else {
                thirdAccountsLayout.setVisibility(View.GONE);
                noThirdAccountLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        userManager = UserManager.getInstance(this);
        auth = Auth.getInstance();
        auth.init(getApplicationContext());
        refreshThirdAccounts();
    }
    /**
     * Created and initialized with the application context in `initData`, before any click can use
     * it.
     */
    private Auth auth;
    TypeThird currentThirdType;
    /**
     * The loading dialog is created lazily in `onStart` and reused. `onFinish` dismisses that same
     * instance.
     */
    private AuthCallback authCallback = new AuthCallback() {
        @Override
        public void onStart() {
            if (null == loadingManager) {
                loadingManager = new LoadingManager(AccountActivity.this);
            }
            loadingManager.show("正在授权中...");
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            ToastUtils.showError(AccountActivity.this, "授权失败");
        }

        @Override
        public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
            try {
                OtherAccount user = ParseOtherUser.parse(platform.getName(), platform.getDb().getUserId(), res);
                Message message = new Message();
                message.obj = user;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showError(AccountActivity.this, "授权失败");
            }
        }

        @Override
        public void onFinish() {
            loadingManager.dismiss();
        }
    };
    /**
     * Built without an explicit Looper, so it uses the looper of the thread that creates the
     * activity.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            OtherAccount oAccount = (OtherAccount) message.obj;
            // A result with a missing or empty user id or name is rejected before any request is
            // made.
            if (oAccount.getUserId() == null || oAccount.getUserId().isEmpty() ||
                    oAccount.getUserName() == null || oAccount.getUserName().isEmpty()) {
                ToastUtils.showError(AccountActivity.this, "授权失败");
                return false;
            }
            // Links the platform id and name to the logged-in user's id, using the platform
            // recorded at click time.
            HttpHelper.getUserParams().bindThirdAccount(userManager.getUserWithDefaults().getUserId(), oAccount.getUserId(),
                    currentThirdType, oAccount.getUserName(), new HttpResultListener<UserResponse>(AccountActivity.this) {
                        @Override
                        public void onResultSuccess(String tag, UserResponse r) {
                            UserDto user = r.getUserInfo();
                            // Only a response with a non-empty link list changes local state. Both
                            // the list and its JSON copy are updated, because
                            // `refreshThirdAccounts` falls back to the JSON. The user is persisted
                            // before the screen is redrawn.
                            if (user.getUserThirds() != null && !user.getUserThirds().isEmpty()) {
                                String json = JSON.toJSONString(user.getUserThirds());
                                userManager.getUserWithDefaults().setUserThirds(user.getUserThirds());
                                userManager.getUserWithDefaults().setThirds(json);
                                userManager.persist();
                                refreshThirdAccounts();
                            }
                        }
                    });
            return false;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        if (loadingManager != null) {
            loadingManager.dismiss();
        }
    }
}
