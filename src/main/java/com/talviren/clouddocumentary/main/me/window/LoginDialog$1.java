package com.talviren.clouddocumentary.main.me.window;

import android.os.Message;

import cn.sharesdk.framework.Platform;

import com.talviren.httplib.utils.LoadingManager;
import com.talviren.httplib.utils.ToastUtils;
import com.talviren.sharesdk.AuthCallback;
import com.talviren.sharesdk.OtherAccount;
import com.talviren.sharesdk.ParseOtherUser;

import java.util.HashMap;

/**
 * Authorization callback: shows a loading indicator, parses the third-party user and posts it to
 * the dialog's handler.
 */
class LoginDialog$1 extends AuthCallback {
    final LoginDialog dialog;

    LoginDialog$1(LoginDialog dialog) {
        this.dialog = dialog;
    }

    private LoadingManager loadingManager;

    /**
     * Created on first use, so dialog.getActivity() is read only once a callback runs.
     */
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
        ToastUtils.showError(dialog.getActivity(), "授权失败");
    }

    @Override
    public void onComplete(final Platform platform, final int i, final HashMap<String, Object> data) {
        try {
            // On a parse or lookup failure no message is posted and no login request is sent;
            // the user is told the authorization failed.
            OtherAccount account = ParseOtherUser.parse(platform.getName(), platform.getDb().getUserId(), data);
            Message message = new Message();
            message.obj = account;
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
