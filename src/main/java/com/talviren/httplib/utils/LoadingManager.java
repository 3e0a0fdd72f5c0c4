package com.talviren.httplib.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talviren.httplib.R;

public class LoadingManager {
    private String message = "正在加载中...";
    private boolean showing = false;
    private Context context;
    private AlertDialog dialog;

    public LoadingManager(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when no dialog exists. Clearing the field lets the next show build a fresh
     * dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            showing = false;
            dialog = null;
        }
    }

    @Deprecated
    public void show(CharSequence message) {
        // Acts as a toggle: calling show while a dialog is up only dismisses it and shows nothing,
        // so a second call never replaces the message. A dialog closed with the back key counts
        // as not showing.
        if (showing && dialog.isShowing()) {
            dismiss();
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_loading, null);
            TextView loadingMessage = (TextView) view.findViewById(R.id.loading_message);
            loadingMessage.setText(message);
            // 创建自定义样式的Dialog
            dialog = new AlertDialog.Builder(context, R.style.LoadingDialog).create();
            dialog.setView(view);
            dialog.setCanceledOnTouchOutside(false);
            // The transparent window background leaves only the inflated layout visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            showing = true;
            dialog.show();
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 显示默认的loading信息
     */
    public void showDefault() {
        show(message);
    }
}
