/*
 * Adapter for IShareCallback with empty lifecycle hooks, so a subclass only implements onComplete,
 * which receives the platform and its result map.
 */
package com.talviren.sharesdk;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public abstract class ShareCallback implements IShareCallback {
    public void onStart() {

    }

    public void onCancel(Platform platform, int type) {

    }

    public void onError(Platform platform, int action, Throwable t) {

    }

    public abstract void onComplete(Platform platform, HashMap<String, Object> result);

    public void onFinish() {

    }
}
