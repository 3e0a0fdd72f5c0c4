/*
 * Counts down on a bound TextView through a Handler that reposts a CountDownTicker each second;
 * the ticker reads and changes this object's package-private fields directly. start() needs a
 * bound view and context, sets remaining to the total and runs the first tick at once. reset()
 * restores the idle text and enabled state, and cancel() only stops further ticks.
 */
package com.talviren.clouddocumentary.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

/**
 * 倒计时工具，倒计时期间在TextView上显示剩余的计数
 * <pre><code>
 * countDown = new CountDownUtils()
 *         .bind(getContext(), btnSend)
 *         .setTotalSeconds(30)
 *         .setKeepEnabled(true)
 *         .setIdleText(&quot;点击获取验证码&quot;)
 *         .setListener(listener);
 *
 * // 开始计时
 * countDown.start();
 * // 取消并重置
 * countDown.reset();
 * // 取消时，一定要取消操作，否则Handler会一直循环执行
 * countDown.cancel();
 * </code></pre>
 */
public class CountDownUtils {

    Context context;
    /**
     * 倒数计数
     */
    int remaining;
    /**
     * 总计数
     */
    int totalSeconds = 60;
    TextView textView;
    OnCountDownListener listener;
    /**
     * The no-argument Handler uses the Looper of the thread that builds this object, so ticks and
     * text updates run on that thread.
     */
    Handler handler;
    /**
     * Set by cancel(), which stops the ticks; start() clears it.
     */
    boolean cancelled;
    String idleText = "获取验证码";
    /**
     * 计时的单位
     */
    String unit = "s";
    /**
     * 是否倒计时时，控件是否保持可用状态
     */
    private boolean keepEnabled;
    private boolean running;
    private Runnable ticker;

    public CountDownUtils() {
        handler = new Handler();
        ticker = new CountDownTicker(this);
    }

    public CountDownUtils(Context context, TextView textView) {
        this();
        this.context = context;
        this.textView = textView;
    }

    /**
     * The remaining count is followed by the unit, e.g. 59 and "s" give "59s".
     */
    void setCountText(int remainingSeconds, String unit) {
        String text = remainingSeconds + unit;
        textView.setText(text);
    }

    /**
     * 设置计时的秒数
     */
    public CountDownUtils setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
        // A fresh object has remaining 0, so this reset acts when the view is already bound,
        // showing the idle text and setting remaining to the new total; if bind is called later,
        // nothing happens here.
        reset();
        return this;
    }

    /**
     * 绑定Context和TextView
     */
    public CountDownUtils bind(Context context, TextView view) {
        this.context = context;
        this.textView = view;
        return this;
    }

    public CountDownUtils setListener(OnCountDownListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 设置非计时时，TextView显示的文本
     */
    public CountDownUtils setIdleText(String idleText) {
        this.idleText = idleText;
        return this;
    }

    /**
     * 设置倒计时时，TextView是否可用
     */
    public CountDownUtils setKeepEnabled(boolean keepEnabled) {
        // Applied to the view at once only while counting down with a bound view; otherwise only
        // the flag is kept.
        if (textView != null && running) {
            textView.setEnabled(keepEnabled);
        }
        this.keepEnabled = keepEnabled;
        return this;
    }

    public void start() {
        if (textView != null && context != null) {
            // 开启轮询，一定要删除以前的
            handler.removeCallbacks(ticker);

            if (!keepEnabled) {
                // 将控件设置成不可用状态
                textView.setEnabled(false);
                textView.setPressed(true);
            }

            textView.setText(idleText);

            remaining = totalSeconds;
            running = true;
            cancelled = false;
            if (listener != null) {
                listener.onStart();
            }

            // The idle text set above is replaced right away, unless the total is 1 or less, in
            // which case this tick resets instead.
            ticker.run();
        }
    }

    /**
     * 设置倒计时的单位
     */
    public CountDownUtils setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public void reset() {
        // The remaining < totalSeconds guard makes reset a no-op when nothing has counted yet, so
        // onReset fires once per countdown; the ticker reaches it with remaining at 0.
        if (textView != null && context != null && remaining < totalSeconds) {
            running = false;

            // 关闭轮询
            handler.removeCallbacks(ticker);

            if (!keepEnabled) {
                // 将控件设置成可用状态
                textView.setEnabled(true);
                textView.setPressed(false);
            }

            // 恢复初始的文本
            textView.setText(idleText);

            remaining = totalSeconds;

            if (listener != null) {
                listener.onReset();
            }
        }
    }

    /**
     * Leaves the text, the enabled state and the running flag as they are; reset() is the call
     * that restores the view.
     */
    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(ticker);
    }

    /**
     * 计时接口
     */
    public interface OnCountDownListener {
        /**
         * 计时开始时
         */
        void onStart();

        /**
         * 每秒计时
         *
         * @param seconds 已经过的秒数
         */
        void onTick(int seconds);

        /**
         * 计时结束时，回复原值
         */
        void onReset();
    }
}
