/*
 * Handles the response to the news detail request. On success it renders the data through
 * NewsActivity.showInfo and stores it in the cache. On error it shows an in-page message, but only
 * when nothing has been shown yet.
 */
package com.talviren.clouddocumentary.main.information.news;

import android.content.Context;
import android.view.View;

import com.talviren.clouddocumentary.R;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener;
import com.talviren.httplib.http.response.information.InfoResponse;
import com.talviren.httplib.manager.CacheManager;

class NewsActivity$1 extends HttpResultListener<InfoResponse> {
    NewsActivity$1(NewsActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onErrored(Throwable throwable, IHttpResultListener.ErrorStatus errorStatus) {
        // If content is already on screen, from the cache or an earlier response, the base
        // listener handles the error and the page is left as it is.
        if (this.activity.infoDto != null) {
            super.onErrored(throwable, errorStatus);
        } else {
            this.activity.errorText.setVisibility(View.VISIBLE);
            // The title bar goes opaque because no cover is behind it to fade over.
            this.activity.titleBar.setBackgroundDrawable(this.activity.titleBackground);

            switch (errorStatus) {
                case HTTP_UNCONNECT:
                    this.activity.errorText.setText(this.activity.getResources().getString(R.string.error_connect_server));
                    break;

                case HTTP_EXCEPTION:
                    this.activity.errorText.setText(this.activity.getResources().getString(R.string.error_net_work));
                    break;

                case DATA_EXCEPTION:
                    this.activity.errorText.setText(this.activity.getResources().getString(R.string.error_txt_right));
                    break;

                case OTHER_EXCEPTION:
                    this.activity.errorText.setText(this.activity.getResources().getString(R.string.error_http_other));
                    break;

                // Other statuses keep the error view visible without changing its text.
                default:
                    break;
            }
        }
    }

    @Override
    public void onFinished() {
        super.onFinished();
        // Runs after success and after error, so the related list's visibility matches infoList
        // whatever the outcome.
        if (this.activity.infoList.isEmpty()) {
            this.activity.relatedListView.setVisibility(View.GONE);

            this.activity.emptyListView.setVisibility(View.GONE);
        } else {
            this.activity.relatedListView.setVisibility(View.VISIBLE);

            this.activity.emptyListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResultSuccess(String url, InfoResponse response) {
        NewsActivity.showInfo(this.activity, response);

        // The request URL is stored under the same key and infoId that loadCachedInfo reads on the
        // next open.
        CacheManager.getInstance(this.activity).putCacheWithParams(url, CacheKey.INFORMATION_NEWSINFO, this.activity.infoId);

    }

    final NewsActivity activity;
}
