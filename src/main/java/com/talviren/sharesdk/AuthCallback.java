/*
 * Adapter for IAuthCallback with empty lifecycle hooks, so a subclass only has to implement
 * onComplete, which gets the platform, action and user info.
 */
package com.talviren.sharesdk;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public abstract class AuthCallback implements IAuthCallback {
    public void onStart() {

    }

    public void onCancel(Platform platform, int type) {

    }

    public void onError(Platform platform, int action, Throwable t) {

    }

    public abstract void onComplete(Platform platform, int action, HashMap<String, Object> userInfo);

    public void onFinish() {

    }
}
