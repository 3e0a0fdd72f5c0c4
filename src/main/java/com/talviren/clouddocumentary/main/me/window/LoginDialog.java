package com.talviren.clouddocumentary.main.me.window;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAlertDialog;
import com.talviren.clouddocumentary.start.LoginActivity;
import com.talviren.httplib.http.type.TypeThird;
import com.talviren.sharesdk.Auth;
import com.talviren.sharesdk.AuthCallback;

import org.xutils.view.annotation.Event;

/**
 * Dialog offering account login or third-party authorization; a successful authorization logs in
 * through LoginDialog$2.
 */
public class LoginDialog extends BaseAlertDialog {

    private Auth auth;
    private AuthCallback authCallback = new LoginDialog$1(this);

    TypeThird thirdType;

    @Event({R.id.btn_login_ok, R.id.btn_login_cancel})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_login_cancel:
                dismiss();
                break;
            case R.id.btn_login_ok:
                // Started from the host activity with request code 0, so the result is delivered
                // to that activity, not to this dialog.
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
    public void setupDialog() {
        // Dismisses the authorization loading indicator.
        authCallback.onFinish();
    }

    /**
     * Handler(Callback) binds to the Looper of the thread creating the dialog; authorization
     * results are handed over through it.
     */
    Handler handler = new Handler(new LoginDialog$2(this));

    @Event({R.id.login_qq_login_v, R.id.login_wx_login_v, R.id.login_sina_login_v})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_sina_login_v:
                // thirdType must be set before authorizing, because LoginDialog$2 reads it when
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

    protected LoginDialog() {
        super(null);
    }

}
