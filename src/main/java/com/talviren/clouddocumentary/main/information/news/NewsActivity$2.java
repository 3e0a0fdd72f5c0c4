/*
 * Handles the collect toggle response. On success it flips the button and reports the change to
 * the caller.
 */
package com.talviren.clouddocumentary.main.information.news;

import android.content.Context;

import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.utils.ToastUtils;

class NewsActivity$2 extends HttpResultListener<BaseResponse> {
    NewsActivity$2(NewsActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onResultSuccess(String url, BaseResponse obj) {

        // 3111 is the code set after a collect change succeeds; onActivityResult in parent
        // NewsActivity screens passes it further up.
        this.activity.setResult(3111);

        // The button still shows the old state here. A selected button means the item was
        // un-collected, so the "cancelled" message is shown before the flip below.
        if (this.activity.collectButton.isSelected()) {
            ToastUtils.showSuccess(this.activity, "取消收藏成功");
        } else {
            ToastUtils.showSuccess(this.activity, "收藏成功");
        }

        this.activity.collectButton.setSelected(!this.activity.collectButton.isSelected());
    }

    final NewsActivity activity;
}
