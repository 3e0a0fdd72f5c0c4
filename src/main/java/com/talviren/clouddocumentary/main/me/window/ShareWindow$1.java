package com.talviren.clouddocumentary.main.me.window;

import android.util.Log;

import cn.sharesdk.framework.Platform;

import com.talviren.httplib.utils.LoadingManager;
import com.talviren.httplib.utils.ToastUtils;
import com.talviren.sharesdk.ShareCallback;

import java.util.HashMap;

/**
 * Share callback: shows a loading indicator while sharing starts and shows a toast on success.
 */
class ShareWindow$1 extends ShareCallback {
    final ShareWindow window;

    ShareWindow$1(ShareWindow window) {
        this.window = window;
    }

    private LoadingManager loadingManager;

    /**
     * Created on first use, so window.getActivity() is read only when a callback runs.
     */
    public LoadingManager getLoadingManager() {
        if (loadingManager == null) {
            loadingManager = new LoadingManager(window.getActivity());
        }
        return loadingManager;
    }

    @Override
    public void onStart() {
        getLoadingManager().show("启动分享中..");
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Cancel and error are only logged; the user sees no message.
        Log.w(getClass().getCanonicalName(), "onCancel : " + i);
    }

    @Override
    public void onError(final Platform platform, int i, Throwable throwable) {
        Log.w(getClass().getCanonicalName(), "onError : " + i + ", Throwable : " + throwable);
        throwable.printStackTrace();
    }

    @Override
    public void onComplete(final Platform platform, final HashMap<String, Object> data) {
        ToastUtils.showSuccess(window.getActivity(), "分享成功");
    }

    @Override
    public void onFinish() {
        // Dismisses the indicator shown in onStart; ShareWindow.initPopup also calls this.
        getLoadingManager().dismiss();
    }
}
