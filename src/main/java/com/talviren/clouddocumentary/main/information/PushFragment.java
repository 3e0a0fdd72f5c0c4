/*
 * Shows a paged news list for the one channel whose id arrives in the "ID_CHANNEL" argument.
 * initView first shows the cached first page, then posts a top load. Pull-down reloads from offset
 * 0, and pull-up asks for the next page at offset itemCount. itemCount is the shared offset: when
 * it is 0 the next response replaces the list, otherwise the response is appended. Tapping an item
 * opens NewsActivity with that item's info id.
 */
package com.talviren.clouddocumentary.main.information;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.clouddocumentary.main.information.adapter.NewsListAdapter;
import com.talviren.clouddocumentary.main.information.news.NewsActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.InfoDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener.ErrorStatus;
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
 * 咨询频道-推荐频道
 */
@ContentView(R.layout.fragment_push)
public class PushFragment extends BaseFragment
{
	@Event(value = R.id.frpush_lv_list, type = AdapterView.OnItemClickListener.class)
	private void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
	{
		// Launched through the activity, so the result is delivered to the activity and not to
		// this fragment.
		getActivity().startActivityForResult(new Intent(getActivity(), NewsActivity.class).putExtra("ID_INFO", infos.get(position)
				.getInfoId()), 0);
	}
	
	@ViewInject(R.id.frpush_lv_list)
	private ListView listView;
	@ViewInject(R.id.info_emptyText)
	TextView emptyText;
	@ViewInject(R.id.frpush_srl_refresh)
	SwipeRefreshLayout refreshLayout;
	
	//表单内容
	int itemCount = 0;
	/**
	 * Number of items requested per page.
	 */
	private int pageSize = 10;
	int channelId;
	/**
	 * Shared with NewsListAdapter and changed only in place, followed by notifyDataSetChanged.
	 */
	List<InfoDto> infos = new ArrayList<InfoDto>();
	//表单相关
	private HttpResultListener httpListener;
	private NewsListAdapter adapter;
	
	/**
	 * 读取缓存并且提交给原来显示列表
	 */
	private void loadCachedList()
	{
		// The cache key includes the list type and channelId, so each channel keeps its own cached
		// first page.
		CacheDto cacheDto = CacheManager.getInstance(getActivity()).getCacheWithParams(CacheKey.INFORMATION_LIST,
																				TypeInformation.COMMON.getValue(), channelId);
		if (cacheDto != null)
			appendInfoList(JSONObject.parseObject(cacheDto.getValue(), InformationResponse.class));
		else
		{
			infos.clear();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 将得到的数据显示在列表中
	 */
	private void appendInfoList(InformationResponse response)
	{
		// An offset of 0 means a fresh load, so the old items are replaced. Example: itemCount 10
		// plus 10 new items gives 20, which becomes the next offset.
		if (itemCount == 0)
			infos.clear();
		infos.addAll(response.getInfoList());
		adapter.notifyDataSetChanged();
		// The list size becomes the offset for the next load-more request.
		itemCount = infos.size();
		if (itemCount == 0)
		{
			emptyText.setText(getResources().getString(R.string.empty_common));
			emptyText.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 刷新列表
	 * 
	 * @param fromTop true 从头加载，false 加载更多
	 */
	private void requestInfoList(final boolean fromTop)
	{
		if (httpListener == null)
			httpListener = new HttpResultListener<InformationResponse>(getActivity())
			{
				@Override
				public void onStarted()
				{
					refreshLayout.setRefreshing(true);
				}
				
				@Override
				public void onFinished()
				{
					super.onFinished();
					refreshLayout.setRefreshing(false);
					// Passes the current list to the refresh layout so it can update its load
					// state.
					refreshLayout.updateLoadState(infos);
				}
				
				@Override
				public void onErrored(Throwable exception, ErrorStatus status)
				{
					// After any error the next load-more request asks from offset 0, and its
					// response replaces the list.
					itemCount = 0;
					// A specific message is shown only for an empty list; otherwise the base
					// onErrored handles the error.
					if (infos.isEmpty())
					{
						emptyText.setVisibility(View.VISIBLE);
						switch (status)
						{
							case HTTP_UNCONNECT:
								emptyText.setText(getResources().getString(R.string.http_unConnect_list));
								break;
							case HTTP_EXCEPTION:
								emptyText.setText(getResources().getString(R.string.http_exception_list));
								break;
							case DATA_EXCEPTION:
								emptyText.setText(getResources().getString(R.string.data_exception));
								break;
							case OTHER_EXCEPTION:
								emptyText.setText(getResources().getString(R.string.other_exception));
								break;
							default:
								break;
						}
					}
					else
						super.onErrored(exception, status);
				}
				
				@Override
				public void onResultSuccess(String json, InformationResponse response)
				{
					// Only a non-empty first page is cached.
					boolean firstPage = itemCount == 0;
					appendInfoList(response);
					if (firstPage && itemCount != 0)
						CacheManager.getInstance(getActivity()).putCacheWithParams(	json, CacheKey.INFORMATION_LIST,
																			TypeInformation.COMMON.getValue(), channelId);
				}
			};
		// For a top load the assignment inside the argument resets itemCount to 0 before sending,
		// which also makes appendInfoList replace the list.
		HttpHelper.getInformationParams().getList(TypeInformation.COMMON, channelId, fromTop ? (itemCount = 0) : itemCount, pageSize,
												httpListener);
	}
	
	@Override
	public void initView()
	{
		super.initView();
		//上拉、下拉刷新的监听器
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipeRefreshDirection direction, boolean isProgrammatic)
			{
				if (direction == SwipeRefreshDirection.TOP)
					requestInfoList(true);
				else if (direction == SwipeRefreshDirection.BOTTOM)
					requestInfoList(false);
			}
		});
		// Set by InformationFragment.addChannelPage.
		channelId = getArguments().getInt("ID_CHANNEL");
		adapter = new NewsListAdapter(infos);
		listView.setAdapter(adapter);
		// Runs after the adapter is set, because the no-cache branch calls
		// adapter.notifyDataSetChanged.
		loadCachedList();
		// The first network load is posted to this thread's message queue instead of running
		// inline in initView.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run()
			{
				requestInfoList(true);
			}
		}, 1);
	}
	
}
