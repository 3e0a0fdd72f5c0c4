/*
 * Shows a news list for one channel under a banner carousel header, filled first from a cached
 * first page and then from the network. initView builds the header, attaches the adapter to the
 * shared infoList, calls loadCache and then posts a fresh request. A swipe from the top reloads
 * from offset 0, and a swipe from the bottom fetches the next page; each result goes through
 * showResponse, which replaces the banners and merges the news rows. Banner autoscroll is stopped
 * when a swipe starts and when the fragment pauses, and started again when a request finishes and
 * on resume. Tapping a row or a banner opens NewsActivity with that item's info id through the
 * host activity.
 */
package com.talviren.clouddocumentary.main.information;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.clouddocumentary.main.information.adapter.NewsListAdapter;
import com.talviren.clouddocumentary.main.information.news.NewsActivity;
import com.talviren.clouddocumentary.widget.BannerView;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.InfoDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener;
import com.talviren.httplib.http.response.information.InformationResponse;
import com.talviren.httplib.http.type.TypeInformation;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.support.swipe.SwipeRefreshDirection;
import com.talviren.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 资讯-资讯界面
 */
@ContentView(R.layout.information_list)
public class GlobalFragment extends BaseFragment {

    @ViewInject(R.id.empty)
    TextView emptyText;

    @ViewInject(R.id.swipe)
    SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.list)
    private ListView listView;
    private HttpResultListener resultListener;

    /**
     * Set by createHeaderView, which must run before loadCache because showResponse uses
     * bannerView and bannerTitle.
     */
    private View headerView;
    BannerView bannerView;
    TextView bannerTitle;

    int channelId;
    private NewsListAdapter adapter;
    /**
     * Counts only infoList rows; banners never add to it.
     */
    int offset = 0;//偏移量
    private int pageSize = 10;
    /**
     * Handed to bannerView by setData and changed in place, so the banner callbacks index the
     * current contents.
     */
    List<InfoDto> banners = new ArrayList<>();
    List<InfoDto> infoList = new ArrayList<>();

    /**
     * Reads the same key, HOME type and channel that onResultSuccess writes; it needs the adapter
     * and the header views to exist.
     */
    private void loadCache() {
        CacheDto cacheDto = CacheManager.getInstance(getActivity()).getCacheWithParams(
                CacheKey.INFORMATION_LIST,
                TypeInformation.HOME.getValue(), channelId);
        if (cacheDto != null) {
            showResponse(JSONObject.parseObject(cacheDto.getValue(), InformationResponse.class));
        } else {
            infoList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Banners are replaced on every response, a next-page result included, while news rows are
     * appended unless offset is 0; e.g. offset 10 plus 10 new rows gives 20 rows and offset 20.
     */
    private void showResponse(InformationResponse response) {
        if (offset == 0) {
            infoList.clear();
        }

        banners.clear();
        banners.addAll(response.getBannerList());
        bannerView.notifyDataSetChanged();
        // The title is only ever made visible here; an empty banner list leaves its visibility as
        // it was.
        if (!banners.isEmpty()) {
            bannerTitle.setVisibility(View.VISIBLE);
        }

        infoList.addAll(response.getInfoList());
        adapter.notifyDataSetChanged();
        offset = infoList.size();
        if (offset == 0) {
            emptyText.setText(getResources().getString(R.string.empty_app));
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void requestData(final boolean isFresh) {
        if (resultListener == null) {
            resultListener = new HttpResultListener<InformationResponse>(getActivity()) {

                @Override
                public void onStarted() {
                    refreshLayout.setRefreshing(true);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    refreshLayout.setRefreshing(false);
                    refreshLayout.updateLoadState(infoList);
                    // Restarts the autoscroll that onRefresh stopped when the swipe began.
                    bannerView.startAutoScroll();
                }

                @Override
                public void onErrored(Throwable ex, IHttpResultListener.ErrorStatus errorStatus) {
                    // After any error the next request, even from a bottom swipe, asks for offset
                    // 0, and its result replaces the list.
                    offset = 0;

                    // The error text goes to the empty view only when no news is listed; otherwise
                    // the base listener handles the error and the rows stay.
                    if (infoList.isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                        switch (errorStatus) {
                            case DATA_EXCEPTION:
                                emptyText.setText(getResources().getString(R.string.empty_data_error));
                                break;
                            case HTTP_EXCEPTION:
                                emptyText.setText(getResources().getString(R.string.empty_http_exception));
                                break;
                            case HTTP_UNCONNECT:
                                emptyText.setText(getResources().getString(R.string.empty_unconnect));
                                break;
                            case OTHER_EXCEPTION:
                                emptyText.setText(getResources().getString(R.string.empty_error));
                                break;
                        }
                    } else {
                        super.onErrored(ex, errorStatus);
                    }
                }

                @Override
                public void onResultSuccess(String resultJson, InformationResponse result) {
                    // Taken before showResponse, which rewrites offset.
                    boolean firstPage = offset == 0;
                    showResponse(result);
                    // Only a first page is cached. An empty result leaves offset at 0, so it does
                    // not overwrite the stored cache.
                    if (firstPage && offset != 0) {
                        CacheManager.getInstance(getActivity()).putCacheWithParams(resultJson,
                                CacheKey.INFORMATION_LIST,
                                TypeInformation.HOME.getValue(), channelId);
                    }
                }
            };
        }

        // Reset before the request so the arriving result clears the old rows in showResponse.
        if (isFresh) {
            offset = 0;
        }
        HttpHelper.getInformationParams().getList(TypeInformation.HOME,
                channelId, isFresh ? 0 : offset, pageSize, resultListener);
    }

    @Event(value = R.id.list, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 第 0 项是轮播图头部
        if (position > 0) {
            getActivity().startActivityForResult(
                    new Intent(getActivity(), NewsActivity.class)
                            .putExtra("ID_INFO", infoList.get(position - 1).getInfoId()),
                    0);
        }
    }

    /**
     * Inflates the carousel header without a parent and wires its callbacks; every callback
     * indexes banners by the carousel position, so banners and the carousel must hold the same
     * items.
     */
    public View createHeaderView() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.tab_header, null);
        bannerView = (BannerView) headerView.findViewById(R.id.banner);
        bannerTitle = (TextView) headerView.findViewById(R.id.banner_title);
        final ProgressBar bar = (ProgressBar) headerView.findViewById(R.id.banner_progress);
        bannerView.setOnBannerListener(new BannerView.OnBannerListener() {
            @Override
            public void onBannerClick(int position) {
                getActivity().startActivityForResult(
                        new Intent(getActivity(), NewsActivity.class)
                                .putExtra("ID_INFO", banners.get(position).getInfoId()),
                        0);
            }

            @Override
            public void onBannerSelected(int position) {
                // The bar shows the slide number out of the banner count; selecting position 2 of
                // 5 banners sets 3 of 5.
                bar.setMax(banners.size());
                bar.setProgress(position + 1);
                bannerTitle.setText(banners.get(position).getTitle());
            }

            @Override
            public void onBannerScrolled(int position) {
            }
        }).setData(banners, new BannerView.OnImageLoadListener() {
            @Override
            public void loadImage(ImageView view, int position) {
                ImageHelper.getInstance().display(view,
                        R.drawable.filled_banner, banners.get(position).getCoverImg());
            }
        }).startAutoScroll();
        return headerView;
    }

    @Override
    public void initView() {
        super.initView();

        listView.setDividerHeight(0);

        /**
         * 注册刷新事件
         */
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipeRefreshDirection direction, boolean isAuto) {
                // Stopped during the load and started again in onFinished.
                bannerView.stopAutoScroll();
                if (direction == SwipeRefreshDirection.TOP) {
                    requestData(true);
                } else if (direction == SwipeRefreshDirection.BOTTOM) {
                    requestData(false);
                }
            }
        });

        // Bundle.getInt gives 0 when the key is missing.
        channelId = getArguments().getInt("ID_CHANNEL");
        // The header is added before the adapter is set, and it takes list position 0, which
        // onItemClick skips.
        listView.addHeaderView(createHeaderView());
        adapter = new NewsListAdapter(infoList);
        adapter.setShowBottomBar(true);
        listView.setAdapter(adapter);

        loadCache();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData(true);
            }
        }, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoscroll starts again here; onPause() stops it.
        bannerView.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopped while the fragment is not in the foreground.
        bannerView.stopAutoScroll();
    }
}
