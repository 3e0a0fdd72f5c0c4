/*
 * Network callback shared by all subject-list requests of one TopicsFragment. It turns the refresh
 * spinner on at start and off when the request finishes. A successful response goes to
 * showSubjects, and a first page's raw JSON is saved for later loadFromCache calls. On error it
 * either uses the base listener's handling or writes a message for the error status into the
 * empty view.
 */
package com.talviren.clouddocumentary.main.information;

import android.content.Context;
import android.view.View;

import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener;
import com.talviren.httplib.http.response.information.InformationResponse;
import com.talviren.httplib.http.type.TypeInformation;
import com.talviren.httplib.manager.CacheManager;

class TopicsFragment$3 extends HttpResultListener<InformationResponse> {
    final TopicsFragment fragment;
    
    TopicsFragment$3(TopicsFragment fragment, Context context) {
        super(context);
        
        this.fragment = fragment;
    }
    
    @Override
    public void onStarted() {
        this.fragment.swipeRefresh.setRefreshing(true);
    }
    
    @Override
    public void onResultSuccess(String jsonObject, InformationResponse results) {
        boolean firstPage = this.fragment.loadedCount == 0;
        this.fragment.showSubjects(results);
        // The JSON of a first page is saved only when the list holds items after it, so neither a
        // later page nor an empty result overwrites the cache.
        if(firstPage && this.fragment.loadedCount != 0) {
            CacheManager.getInstance(this.fragment.getActivity()).putCacheWithParams(jsonObject, CacheKey.INFORMATION_LIST, TypeInformation.SUBJECT.getValue(), Integer.valueOf(this.fragment.channelId));
        }
    }
    
    @Override
    public void onErrored(Throwable ex, IHttpResultListener.ErrorStatus status) {
        // Resetting to zero makes the next response replace the list.
        this.fragment.loadedCount = 0;
        // With rows already on screen the base listener handles the error and the rows stay; with
        // none, the empty view shows a message for the status.
        if(!this.fragment.subjects.isEmpty()) {
            super.onErrored(ex, status);
        } else {
            this.fragment.emptyView.setVisibility(View.VISIBLE);
            // A status not listed here leaves the empty view's text unchanged.
            switch(status){
                case HTTP_UNCONNECT:
                    this.fragment.emptyView.setText(this.fragment.getResources().getString(2131165255));
                    break;
                case HTTP_EXCEPTION:
                    this.fragment.emptyView.setText(this.fragment.getResources().getString(2131165264));
                    break;
                case DATA_EXCEPTION:
                    this.fragment.emptyView.setText(this.fragment.getResources().getString(2131165252));
                    break;
                case OTHER_EXCEPTION:
                    this.fragment.emptyView.setText(this.fragment.getResources().getString(2131165253));
                    break;
            }
        }
    }
    
    @Override
    public void onFinished() {
        super.onFinished();
        this.fragment.swipeRefresh.setRefreshing(false);
        // Runs after the spinner stops, handing over the current subject list.
        this.fragment.swipeRefresh.updateLoadState(this.fragment.subjects);
    }
}
