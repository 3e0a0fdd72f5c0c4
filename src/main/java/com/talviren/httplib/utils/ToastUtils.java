/*
 * Shows toasts from any thread. showMessage goes through showOnUiThread, which posts to a
 * main-looper Handler and reuses one shared Toast under a lock also used by ToastResTask. Success
 * and error messages use a separate cached custom toast, built with an icon layout and centred on
 * screen, without any posting.
 */
package com.talviren.httplib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talviren.httplib.R;

public class ToastUtils {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first plain message and reused afterwards; it is package-visible so
     * ToastResTask updates the same instance.
     */
    static Toast toast = null;
    static Object lock = new Object();

    public static void showMessage(Context context, String message) {
        showOnUiThread(context, message, Toast.LENGTH_SHORT);
    }

    public static void showSuccess(Context context, CharSequence message) {
        showWithIcon(context, message, R.mipmap.icon_correct);
    }

    public static void showError(Context context, CharSequence message) {
        showWithIcon(context, message, R.mipmap.icon_error);
    }

    public static void showErrorRes(Context context, @StringRes int message) {
        showError(context, context.getText(message));
    }

    /**
     * Gravity and duration are set only when this is first created; later calls just replace its
     * view.
     */
    private static Toast customToast = null;
    private static void showWithIcon(Context context, CharSequence message, int resId) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.toast_message);
        ImageView image = (ImageView) view.findViewById(R.id.toast_image);
        tvMessage.setText(message);
        // A resId of zero or less keeps the image given by the layout.
        if (resId > 0) {
            image.setImageResource(resId);
        }
        if (customToast == null) {
            // The context of the first call is the one this cached toast keeps for all later
            // calls.
            customToast = new Toast(context);
            customToast.setGravity(Gravity.CENTER, 0, 0);
            customToast.setDuration(Toast.LENGTH_SHORT);
        }
        customToast.setView(view);
        customToast.show();
    }

    /**
     * 通过主线程的Handler显示Toast，可在任意线程中调用。
     */
    public static void showOnUiThread(final Context appContext, final String message, final int toastDuration) {
        // The extra thread only posts to the handler; the toast itself is still created and shown
        // on the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (lock) {
                            // Reusing the toast means a newer message replaces the text of the one
                            // already shown.
                            if (toast != null) {
                                toast.setText(message);
                                toast.setDuration(toastDuration);
                            } else {
                                toast = Toast.makeText(appContext, message, toastDuration);
                            }
                            toast.show();
                        }
                    }
                });
            }
        });
        thread.start();
    }
}
