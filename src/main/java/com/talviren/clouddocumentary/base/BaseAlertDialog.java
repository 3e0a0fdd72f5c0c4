/*
 * Wraps an AlertDialog.Builder for one activity: the title, message and button setters chain on
 * the builder, while createDialog puts in an inflated, injected layout. The dialog is created
 * lazily by build and then cached, so show, setOnDismissListener and dismiss all act on that one
 * instance.
 */
package com.talviren.clouddocumentary.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import org.xutils.x;

/**
 * 对话框基类：createDialog(layout)用自定义布局并注入控件和事件；不用布局时是标题、内容和两个按钮的普通对话框
 */
public class BaseAlertDialog {
    private Activity activity;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    public BaseAlertDialog(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            builder = new AlertDialog.Builder(activity);
        }
    }

    public void createDialog(int layoutId) {
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        // Views and click events are injected into this object before the dialog exists, so
        // subclass fields are ready when injectViews runs.
        x.view().inject(this, view);
        dialog = builder.setView(view).create();
        injectViews();
    }

    /**
     * 控件注入完成后调用
     */
    public void injectViews() {
    }

    public Activity getActivity() {
        return activity;
    }

    public Context resolveContext() {
        return activity;
    }

    public BaseAlertDialog setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public BaseAlertDialog setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public BaseAlertDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public BaseAlertDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        // Once created, the dialog is reused; setters called after this point change only the
        // builder, not the dialog already returned.
        if (dialog == null) {
            dialog = builder.create();
        }
        return dialog;
    }

    public BaseAlertDialog show() {
        build().show();
        return this;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // This forces the dialog to be created, so builder settings must be made before calling
        // it.
        build().setOnDismissListener(listener);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
