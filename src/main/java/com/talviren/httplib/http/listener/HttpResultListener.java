/*
 * Base xUtils callback for text HTTP replies that shows a loading dialog on onStarted and closes
 * it on onFinished. In between, onSuccess parses the body with fastjson into responseClass and
 * sends it to onResultSuccess when reCode equals the SUCCESS value, or to onResultFailure
 * otherwise. Thrown errors are sorted into one ErrorStatus by onError, and onErrored shows that
 * status's message as an error toast. Each constructor sets only one of context and responseClass;
 * setClass can supply the class later, but no setter supplies the context.
 */
package com.talviren.httplib.http.listener;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.type.TypeResponse;
import com.talviren.httplib.utils.LoadingManager;
import com.talviren.httplib.utils.ToastUtils;

import java.net.UnknownHostException;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

public abstract class HttpResultListener<T extends BaseResponse> implements IHttpResultListener<T>, Callback.ProgressCallback<String> {

    private final static String tag = HttpResultListener.class.getSimpleName();

    private Context context;

    private LoadingManager loadingManager;

    /**
     * Read only when the LoadingManager is first created, so calling setLoadMessage after the
     * first showLoading does not change the dialog that already exists.
     */
    private String loadMessage = "正在加载中...";

    /**
     * Passed to parseObject in onSuccess, so it must be set, through the constructor or setClass,
     * before a reply arrives.
     */
    private Class<T> responseClass;

    /**
     * 回调方法：
     * onResultSuccess(String resultValue, T result)
     * onResultFailure(String resultValue, T result)
     * onErrored(Throwable cause, ErrorStatus errorStatus)
     */
    public HttpResultListener(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    /**
     * 回调方法：
     * onResultSuccess(String resultValue, T result)
     * onResultFailure(String resultValue, T result)
     * onErrored(Throwable cause, ErrorStatus errorStatus)
     */
    public HttpResultListener(Context context) {
        this.context = context;
    }

    public void showLoading() {
        // Creates the manager lazily on first use and reuses it for every later show.
        if (loadingManager == null) {
            loadingManager = new LoadingManager(context);
            loadingManager.setMessage(loadMessage);
        }
        this.loadingManager.showDefault();
    }

    public void dismissLoading() {
        // Null check makes dismissLoading a no-op when showLoading never ran.
        if (loadingManager != null) {
            loadingManager.dismiss();
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onError(Throwable cause, boolean isOnCallBack) {
        cause.printStackTrace();

        // Checks run in order and the first match wins; for example, a failed host lookup raises
        // UnknownHostException and maps to HTTP_UNCONNECT, and any type not listed falls through
        // to OTHER_EXCEPTION.
        if (cause instanceof UnknownHostException) {
            //检查到网络异常
            onErrored(cause, ErrorStatus.HTTP_UNCONNECT);
        } else if (cause instanceof HttpException) {
            //检查到服务异常
            onErrored(cause, ErrorStatus.HTTP_EXCEPTION);
        } else if (cause instanceof JSONException) {
            //解析错误
            onErrored(cause, ErrorStatus.DATA_EXCEPTION);
        } else {
            //检查到错误异常
            onErrored(cause, ErrorStatus.OTHER_EXCEPTION);
        }
    }

    /**
     * 根据Http请求异常回调相应字符
     * 将异常分为四类'HTTP_UNCONNECT','HTTP_EXCEPTION','OTHER_EXCEPTION','DATA_EXCEPTION'
     * {@link ErrorStatus}
     *
     * @param cause
     * @param errorStatus
     */
    public void onErrored(Throwable cause, ErrorStatus errorStatus) {
        // Every case currently shows the same kind of toast with its status message; subclasses
        // override this method to react per status.
        switch (errorStatus) {
            case HTTP_UNCONNECT:
                ToastUtils.showError(context, errorStatus.getMessage());
                break;
            case HTTP_EXCEPTION:
                ToastUtils.showError(context, errorStatus.getMessage());
                break;
            case DATA_EXCEPTION:
                ToastUtils.showError(context, errorStatus.getMessage());
                break;
            case OTHER_EXCEPTION:
                ToastUtils.showError(context, errorStatus.getMessage());
                break;
        }
    }

    @Override
    public void onFinished() {
        // Runs after the success, error or cancel callback, so the loading dialog is closed on
        // every path.
        dismissLoading();
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
    }

    /**
     * 请求返回码非成功的情况下进行回调
     * 默认显示错误Toast(并显示错误信息)，可以子类进行复写
     *
     * @param result
     */
    public void onResultFailure(String resultValue, T result) {
        // Shows the server's reMsg from the parsed reply.
        ToastUtils.showError(context, result.getReMsg());
    }

    public void onResultFailure(String resultValue, Object data) {
        // Because of erasure, the cast is checked only against the bound BaseResponse, so passing
        // any other type throws ClassCastException.
        onResultFailure(resultValue, (T) data);
    }

    @Override
    public void onStarted() {
        showLoading();
    }

    @Override
    public void onSuccess(String result) {
        Log.d(tag, "result: " + result);
        // A null or empty body becomes a JSONException and therefore reaches onErrored as
        // DATA_EXCEPTION.
        if (result != null && !TextUtils.isEmpty(result)) {
            //开始解析
            T t = JSONObject.parseObject(result, responseClass);
            // A null parse result takes the same error path as an empty body.
            if (t == null) {
                onError(new JSONException("get nothing from http!"), true);
            } else {
                // Calling equals on the constant means a null reCode is sent to onResultFailure
                // instead of throwing.
                if (TypeResponse.SUCCESS.getValue().equals(t.getReCode())) {
                    Log.d(tag, "onResultSuccess: " + result);
                    onResultSuccess(result, t);
                } else {
                    Log.d(tag, "onResultFailure: " + result);
                    onResultFailure(result, t);
                }
            }
        } else {
            onError(new JSONException("get nothing from http!"), true);
        }
    }

    @Override
    public void onWaiting() {
    }

    /**
     * Needed when the listener was built with the Context constructor, which leaves responseClass
     * null.
     */
    public void setClass(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    public void setLoadMessage(String loadMessage) {
        this.loadMessage = loadMessage;
    }
}
