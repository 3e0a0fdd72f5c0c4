package com.talviren.clouddocumentary.main.signal;

import android.content.Context;
import android.view.View;

import com.talviren.clouddocumentary.R;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener;
import com.talviren.httplib.http.response.signal.ExpertResponse;
import com.talviren.httplib.manager.CacheManager;

class CoinFragment$2 extends HttpResultListener<ExpertResponse> {
    final CoinFragment fragment;

    CoinFragment$2(CoinFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onResultSuccess(String resultJson, ExpertResponse info) {
        boolean firstPage = fragment.pageCount == 0;
        this.fragment.showExperts(info);
        // 保存到缓存: only a non-empty first page
        if (firstPage && fragment.pageCount != 0) {
            CacheManager.getInstance(fragment.getActivity()).putCacheWithParams(resultJson, CacheKey.SIGNAL_LIST, fragment.signalType);
        }
    }

    @Override
    public void onErrored(Throwable throwable, IHttpResultListener.ErrorStatus errorStatus) {
        // The next request then starts from 0, and its result replaces the list instead of
        // appending.
        fragment.pageCount = 0;
        // With nothing on screen, the error is shown in the empty text; otherwise the base
        // listener reports it.
        if (fragment.experts.isEmpty()) {
            fragment.emptyText.setVisibility(View.VISIBLE);
            switch (errorStatus) {
                case HTTP_UNCONNECT:
                    fragment.emptyText.setText(fragment.getResources().getString(R.string.hint_error_no_connected));
                    break;
                case HTTP_EXCEPTION:
                    fragment.emptyText.setText(fragment.getResources().getString(R.string.hint_error_out_times));
                    break;
                case DATA_EXCEPTION:
                    fragment.emptyText.setText(fragment.getResources().getString(R.string.hint_data_exception));
                    break;
                case OTHER_EXCEPTION:
                    fragment.emptyText.setText(fragment.getResources().getString(R.string.hint_other_exception));
                    break;
            }
        } else {
            super.onErrored(throwable, errorStatus);
        }
    }

    @Override
    public void onFinished() {
        super.onFinished();
        // Stops the spinner started in onStarted and updates the footer from the current list.
        fragment.refreshLayout.setRefreshing(false);
        fragment.refreshLayout.updateLoadState(fragment.experts);
    }

    @Override
    public void onStarted() {
        fragment.refreshLayout.setRefreshing(true);
    }
}
