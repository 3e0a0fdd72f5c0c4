/*
 * Reports a share's progress back to its window. It opens the window's loading dialog when sharing
 * starts and closes it at the end, logs cancels and errors, and toasts on success.
 */
package com.talviren.clouddocumentary.main.information.news;

import android.util.Log;

import cn.sharesdk.framework.Platform;

import com.talviren.httplib.utils.LoadingManager;
import com.talviren.httplib.utils.ToastUtils;
import com.talviren.sharesdk.ShareCallback;

import java.util.HashMap;

class ShareNewsWindow$1 extends ShareCallback {
    ShareNewsWindow$1(ShareNewsWindow window) {
        super();
        this.window = window;
    }

    @Override
    public void onStart() {
        // The dialog is created lazily, then kept on the window and reused for later shares.
        if (this.window.loadingManager == null) {
            this.window.loadingManager = new LoadingManager(this.window.getActivity());
        }
        this.window.loadingManager.show("启动分享中..");
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Log.w(getClass().getCanonicalName(), "onCancel : " + i);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Log.w(getClass().getCanonicalName(), "onError : " + i + ", Throwable : " + throwable);
        throwable.printStackTrace();
    }

    @Override
    public void onComplete(Platform platform, HashMap<String, Object> hashMap) {
        ToastUtils.showSuccess(this.window.getActivity(), "分享成功");
    }

    @Override
    public void onFinish() {
        // Assumes onStart has already created the dialog.
        this.window.loadingManager.dismiss();
    }

    final ShareNewsWindow window;
}
