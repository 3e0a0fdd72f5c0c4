/*
 * Shows a string resource as a toast by posting to ToastUtils' main-looper handler, so it can run
 * on any thread. Set resId, duration and context before run.
 */
package com.talviren.httplib.utils;

import android.content.Context;
import android.widget.Toast;

final class ToastResTask implements Runnable {
    int resId;
    int duration;
    Context context;

    @Override
    public void run() {
        ToastUtils.handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (ToastUtils.lock) {
                    // An existing shared toast only gets new text and duration; no second Toast is
                    // made.
                    if (ToastUtils.toast != null) {
                        ToastUtils.toast.setText(resId);
                        ToastUtils.toast.setDuration(duration);
                    } else {
                        ToastUtils.toast = Toast.makeText(context, resId, duration);
                    }
                    ToastUtils.toast.show();
                }
            }
        });
    }
}
