/*
 * Stand-in for the Getui push SDK's PushManager (the real SDK is not on Maven Central). It only
 * keeps whether push is turned on, so the app's push switch runs; nothing is pushed.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private boolean pushOn;

    public static PushManager getInstance() {
        return instance;
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }

    public boolean isPushOn() {
        return pushOn;
    }
}
