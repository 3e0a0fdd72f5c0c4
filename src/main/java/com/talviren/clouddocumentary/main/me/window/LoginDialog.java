/*
 * Shows a login dialog that either opens LoginActivity or starts a third-party authorization with
 * Weibo, WeChat or QQ through the Auth singleton. AuthListener shows a loading indicator when
 * authorization starts. On completion it parses the platform's user data into an OtherAccount and
 * posts it to the dialog's handler. ThirdLoginCallback then sends a third-party login request
 * tagged with the platform kept in thirdType. LoginListener stores the returned user, notifies
 * MainActivity and dismisses the dialog. injectViews must run before any authorization click,
 * because it creates and initializes auth.
 */
package com.talviren.clouddocumentary.main.me.window;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.sharesdk.framework.Platform;
import com.alibaba.fastjson.JSON;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAlertDialog;
import com.talviren.clouddocumentary.main.MainActivity;
import com.talviren.clouddocumentary.start.LoginActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.dto.UserDto;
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

import org.xutils.view.annotation.Event;

/**
 * Dialog offering account login or third-party authorization; a successful authorization logs in
 * through ThirdLoginCallback.
 */
public class LoginDialog extends BaseAlertDialog {

    /**
     * Null until injectViews assigns the Auth singleton and initializes it with the application
     * context; the three authorization cases call it without a null check.
     */
    private Auth auth;
    /**
     * One callback instance serves all three platforms and keeps a reference to this dialog, so it
     * can reach the activity for toasts and the loading indicator.
     */
    private AuthCallback authCallback = new AuthListener(this);

    /**
     * Package-private so ThirdLoginCallback can read it when the login message is handled. Each
     * click overwrites it, so the type sent is whichever platform was clicked last.
     */
    TypeThird thirdType;

    @Event({R.id.btn_login_ok, R.id.btn_login_cancel})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_login_cancel:
                dismiss();
                break;
            case R.id.btn_login_ok:
                // The request is started from the host activity with request code 0, so the result
                // is delivered to that activity rather than to the dialog, which is dismissed
                // right away.
                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                dismiss();
                break;
        }
    }

    @Override
    public void injectViews() {
        super.injectViews();
        this.auth = Auth.getInstance();
        auth.init(getActivity().getApplicationContext());

    }

    // 结束授权回调，关闭加载框
    public void dismissLoading() {
        // Reuses the shared AuthListener's onFinish, which dismisses the same LoadingManager that
        // onStart showed.
        authCallback.onFinish();
    }

    /**
     * The Handler(Callback) constructor binds to the Looper of the thread creating the dialog, so
     * handleMessage, and with it the login request, runs on that thread whatever thread delivers
     * onComplete.
     */
    Handler handler = new Handler(new ThirdLoginCallback(this));

    @Event({R.id.login_qq_login_v, R.id.login_wx_login_v, R.id.login_sina_login_v})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_sina_login_v:
                // thirdType must be set before authorizing, because ThirdLoginCallback reads it when
                // the result arrives.
                thirdType = TypeThird.WEIBO;
                auth.authorizeWeibo(authCallback);
                break;
            case R.id.login_wx_login_v:
                thirdType = TypeThird.WECHAT;
                auth.authorizeWechat(authCallback);
                break;
            case R.id.login_qq_login_v:
                thirdType = TypeThird.QQ;
                auth.authorizeQQ(authCallback);
                break;
        }
    }

    /**
     * Protected, so instances can only be created from this package or a subclass; BaseAlertDialog
     * receives null.
     */
    protected LoginDialog() {
        super(null);
    }

    /**
     * Static nested class with an explicit dialog reference, so it holds the dialog only through
     * that field.
     */
    private static class AuthListener extends AuthCallback {
        final LoginDialog dialog;

        AuthListener(LoginDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Created lazily on first use from the dialog's current activity and then reused, so
         * onFinish dismisses the very indicator that onStart showed.
         */
        private LoadingManager loadingManager;

        public LoadingManager getLoadingManager() {
            if (loadingManager == null) {
                loadingManager = new LoadingManager(dialog.getActivity());
            }
            return loadingManager;
        }

        @Override
        public void onStart() {
            getLoadingManager().show("正在授权中...");
        }

        @Override
        public void onError(final Platform platform, int i, Throwable throwable) {
            // Only a toast is shown here; the loading indicator is dismissed in onFinish, not in
            // this method.
            ToastUtils.showError(dialog.getActivity(), "授权失败");
        }

        @Override
        public void onComplete(final Platform platform, final int i, final HashMap<String, Object> data) {
            try {
                // On a parse or lookup failure no message is posted and no login request is sent;
                // the user is told the authorization failed.
                OtherAccount account = ParseOtherUser.parse(platform.getName(), platform.getDb().getUserId(), data);
                // Only obj is set, and what stays 0; handleMessage does not check what.
                Message message = new Message();
                message.obj = account;
                // Posting through the handler moves the login request onto the handler's Looper
                // thread.
                dialog.handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showError(dialog.getActivity(), "授权失败");
            }
        }

        @Override
        public void onFinish() {
            getLoadingManager().dismiss();
        }
    }

    private static class ThirdLoginCallback implements Handler.Callback {
        final LoginDialog dialog;

        ThirdLoginCallback(LoginDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj is expected to be the OtherAccount posted by AuthListener.onComplete.
            OtherAccount account = (OtherAccount) msg.obj;
            HttpHelper.getUserParams().loginWithThirdAccount(account.getUserId(), dialog.thirdType, account.getUserName(), account.getHeadImg(), new LoginListener(this, dialog.getActivity()));
            // Returning false lets Handler.dispatchMessage go on to call the Handler's own
            // handleMessage, which does nothing for a plain Handler.
            return false;
        }

        /**
         * Receives the server's UserResponse for the third-party login and completes the flow in
         * the dialog's activity.
         */
        private static class LoginListener extends HttpResultListener<UserResponse> {
            final ThirdLoginCallback outer;

            LoginListener(ThirdLoginCallback outer, Context context) {
                super(context);
                this.outer = outer;
            }

            @Override
            public void onResultSuccess(String resultJson, UserResponse info) {
                UserDto user = info.getUserInfo();
                // Only a non-empty list of third accounts is serialized to JSON into thirds; when
                // it is null or empty, setThirds is not called.
                if (user.getUserThirds() != null && !user.getUserThirds().isEmpty()) {
                    user.setThirds(JSON.toJSONString(user.getUserThirds()));
                }
                // The user is saved before MainActivity is told with code 1111, so the saved user
                // is already stored when that call is made.
                UserManager.getInstance(outer.dialog.getActivity()).setUser(user);
                ((MainActivity) outer.dialog.getActivity()).dispatchResultToMe(1111);
                outer.dialog.dismiss();
            }
        }
    }
}
