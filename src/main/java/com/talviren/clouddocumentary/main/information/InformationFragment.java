/*
 * Builds the channel tabs of a pager. initView attaches the adapter to the static firstCreator
 * list and starts requestChannels. applyChannels splits the server's channels into shown pages
 * (firstCreator) and hidden ones (secondCreator), ordered by a saved preference, and the raw JSON
 * is cached when there is at least one shown page. If a request ends with nothing shown,
 * loadCachedChannels replays the cache through the same applyChannels. When ChannelActivity
 * returns result 1234, the current firstCreator order is saved and the previously viewed page is
 * reselected by title; saveChannelOrder relies on channelResponse having been set by an earlier
 * applyChannels.
 */
package com.talviren.clouddocumentary.main.information;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.clouddocumentary.channel.ChannelActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.ChannelDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener.ErrorStatus;
import com.talviren.httplib.http.response.ChannelResponse;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.httplib.manager.UserManager;
import com.talviren.support.smarttab.FragmentStatePagerItemAdapter;
import com.talviren.util.ImmerseModeUtils;
import com.talviren.widget.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 咨询频道页面
 */
@ContentView(R.layout.fragment_information)
public class InformationFragment extends BaseFragment
{
	@Event({R.id.info_emptyText, R.id.alinfo_iv_channel})
	private void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.info_emptyText:	//重新获取频道
				// Retries only while no channel request is running: idle is cleared in
				// onStarted and set again in onFinished.
				if (idle)
					requestChannels();
				break;
			// The request code is 0, but onActivityResult switches only on resultCode, so the
			// request code is never checked.
			case R.id.alinfo_iv_channel:	//点击+号，打开频道管理页面
				startActivityForResult(new Intent(getActivity(), ChannelActivity.class)
						.setAction(InformationFragment.class.getSimpleName()), 0);
				break;
		}
	}
	
	@ViewInject(R.id.info_emptyText)
	TextView emptyText;
	@ViewInject(R.id.alinfo_stl_tab)
	private SmartTabLayout tabLayout;
	@ViewInject(R.id.alinfo_vp_tab)
	private ViewPager viewPager;
	
	private UserManager userManager;
	/**
	 * Holds the "information_channel" key: a JSON array of ChannelDto in shown-tab order, written
	 * by saveChannelOrder and read by readSavedChannels.
	 */
	private SharedPreferences preferences;
	
	//按频道类型对应的页面
	private List<Class<? extends Fragment>> fragmentClasses;
	//显示的
	public static FragmentPagerItems.Creator firstCreator;
	//隐藏的
	public static FragmentPagerItems.Creator secondCreator;
	
	/**
	 * Created on the first requestChannels call and reused by every retry from the empty text.
	 */
	private HttpResultListener httpListener;
	private FragmentStatePagerItemAdapter pagerAdapter;
	/**
	 * The last response given to applyChannels; saveChannelOrder maps tab titles back to its
	 * ChannelDto entries.
	 */
	private ChannelResponse channelResponse;
	
	boolean idle = true;
	
	@Override
	public void initView()
	{
		super.initView();
		// The preferences are opened only once, even if initView runs again.
		if (preferences == null)
			preferences = getActivity().getSharedPreferences("config.xml", Context.MODE_PRIVATE);
		ImmerseModeUtils.applyInsetPadding(getActivity(), true, false, getView());
		userManager = UserManager.getInstance(getActivity());
		
		// Index is channel type minus 1: type 1 → GlobalFragment, 2 → PushFragment, 3 →
		// TopicsFragment, 4 → ActivitiesFragment (see addChannelPage).
		fragmentClasses = new ArrayList<Class<? extends Fragment>>();
		fragmentClasses.add(GlobalFragment.class);
		fragmentClasses.add(PushFragment.class);
		fragmentClasses.add(TopicsFragment.class);
		fragmentClasses.add(ActivitiesFragment.class);
		
		// Both static creators are replaced on every initView, so earlier page lists are dropped.
		firstCreator = FragmentPagerItems.with(getActivity().getApplicationContext()); //displayable channels fragments
		secondCreator = FragmentPagerItems.with(getActivity().getApplicationContext());		//hidden channels fragments
		
		// The adapter is built on firstCreator's list; later code edits that list in place and
		// calls pagerAdapter.notifyDataSetChanged() rather than building a new adapter.
		pagerAdapter = new FragmentStatePagerItemAdapter(getChildFragmentManager(), firstCreator.create());
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setViewPager(viewPager);
		// Keeps up to 10 pages on each side of the current one alive instead of recreating them on
		// swipe.
		viewPager.setOffscreenPageLimit(10);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}
			
			@Override
			public void onPageSelected(int position)
			{
				currentPosition = position;
				// The title is stored so onActivityResult can find the same channel after the tabs
				// are reordered.
				currentTitle = firstCreator.create().get(position).getTitle();
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		
		// The request is sent only after the adapter is attached, because applyChannels calls
		// notifyDataSetChanged on it.
		requestChannels();
	}
	
	/**
	 * 当前选中页面的位置和标题
	 */
	int currentPosition;
	/**
	 * Both start unset (0 and null) until the user selects a page, because onPageSelected does not
	 * fire for the initial page. With a null title, onActivityResult finds no match and falls back
	 * to page 0.
	 */
	CharSequence currentTitle;
	
	/**
	 * 从频道页面返回时在这里收到结果并更新
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode)
		{
		/*
		 * 保存新的频道顺序并刷新，尽量保持用户当前选中的页面
		 */
			case 1234:
				// With an empty shown list nothing is saved or refreshed, so the existing saved
				// order is kept.
				if (!firstCreator.create().isEmpty())
				{
					saveChannelOrder(firstCreator.create());
					pagerAdapter.notifyDataSetChanged();
					tabLayout.reattachViewPager();
					// Example: the user was on position 2, titled "B". If position 2 is still "B"
					// after the reorder it stays selected; otherwise the loop below searches for
					// "B".
					if (firstCreator.create().size() > currentPosition && firstCreator.create().get(currentPosition).getTitle().equals(currentTitle))
					{
						viewPager.setCurrentItem(currentPosition);
					}
					else
					{
						//找不到原来的页面则回到第一页
						for (int i = 0; i < firstCreator.create().size(); i++)
						{
							// Scans by title. On the last index, if it does not match, page 0 is
							// selected. Example with 3 pages and no match: i=0 and i=1 miss, then
							// at i=2 the check i >= 2 sets page 0.
							if (firstCreator.create().get(i).getTitle().equals(currentTitle))
							{
								viewPager.setCurrentItem(i);
								break;
							}
							if (i >= firstCreator.create().size() - 1)
							{
								viewPager.setCurrentItem(0);
								break;
							}
						}
					}
				}
				break;
		}
	}
	
	/**
	 * 请求频道
	 */
	private void requestChannels()
	{
		if (httpListener == null)
			httpListener = new HttpResultListener<ChannelResponse>(getActivity())
			{
				@Override
				public void onStarted()
				{
					idle = false;
					super.onStarted();
				}
				
				@Override
				public void onFinished()
				{
					super.onFinished();
					// idle is reset before the cache fallback, so the empty text accepts a
					// retry tap again.
					idle = true;
					//请求结束后仍无频道则读取缓存
					if (firstCreator.create().isEmpty())
						loadCachedChannels();
				}
				
				@Override
				public void onErrored(Throwable exception, ErrorStatus status)
				{
					// The message is shown only when no channel page exists. This override never
					// calls the base onErrored.
					if (firstCreator.create().isEmpty())
					{
						emptyText.setVisibility(View.VISIBLE);
						switch (status)
						{
							case HTTP_UNCONNECT:
								emptyText.setText(getResources().getString(R.string.http_unConnect));
								break;
							case HTTP_EXCEPTION:
								emptyText.setText(getResources().getString(R.string.http_exception));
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
				}
				
				@Override
				public void onResultSuccess(String json, ChannelResponse response)
				{
					// The cache is written only when applyChannels produced at least one shown
					// page, so an empty list never replaces a good cache.
					if (applyChannels(response))
						CacheManager.getInstance(getActivity()).putCache(json, CacheKey.INFORMATION_CHANNEL);
				}
			};
		HttpHelper.getInformationParams().getCategory(httpListener);
	}
	
	/**
	 * 读取缓存频道列表，没有则清空并显示空提示
	 */
	final void loadCachedChannels()
	{
		CacheDto cacheDto = CacheManager.getInstance(getActivity()).getCache(CacheKey.INFORMATION_CHANNEL);
		if (cacheDto != null)
			applyChannels(JSONObject.parseObject(cacheDto.getValue(), ChannelResponse.class));
		else
		{
			// With no cache, both lists are emptied in place so the pager shows no pages.
			firstCreator.create().clear();
			secondCreator.create().clear();
			pagerAdapter.notifyDataSetChanged();
			// A message that is already visible, such as one set by onErrored, is kept rather than
			// replaced.
			if (emptyText.getVisibility() == View.GONE)
			{
				emptyText.setText(getResources().getString(R.string.empty_recent));
				emptyText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 读取本地的频道顺序
	 */
	private List<ChannelDto> readSavedChannels()
	{
		List<ChannelDto> channelDtos = null;
		// Returns null when no order has ever been saved.
		String channelChain = preferences.getString("information_channel", null);
		if (channelChain != null)
			channelDtos = JSON.parseArray(channelChain, ChannelDto.class);
		return channelDtos;
	}
	
	private void addChannelPage(FragmentPagerItems.Creator creator, ChannelDto channelDto)
	{
		Bundle bundle = new Bundle();
		// PushFragment.initView reads this id back from its arguments.
		bundle.putInt("ID_CHANNEL", channelDto.getChannelId());
		// Example: type "3" gives index 2, TopicsFragment. Type "7" gives 6, which is not below
		// size 4, so PushFragment (index 1) is used.
		int position = Integer.valueOf(channelDto.getType()) - 1;
		if (position < fragmentClasses.size())	//未知的频道类型使用第二种页面
			creator.add(channelDto.getName(), fragmentClasses.get(position), bundle);
		else
			creator.add(channelDto.getName(), fragmentClasses.get(1), bundle);
	}
	
	/**
	 * Each page is matched to a ChannelDto by name, and the first match wins. A title with no
	 * matching channel is left out of the saved list.
	 */
	private void saveChannelOrder(FragmentPagerItems pagerItems)
	{
		//使用name和实际的ChannelDto绑定，
		List<ChannelDto> channelDtos = new ArrayList<ChannelDto>();
		for (FragmentPagerItem pagerItem : pagerItems)
		{
			for (ChannelDto channelDto : channelResponse.getChannelList())
			{
				if (pagerItem.getTitle().equals(channelDto.getName()))
				{
					channelDtos.add(channelDto);
					break;
				}
			}
		}
		// An empty result leaves the saved order unchanged.
		if (!channelDtos.isEmpty())
			preferences.edit().putString("information_channel", JSON.toJSONString(channelDtos)).apply();
	}
	
	/**
	 * 应用频道列表
	 * 按本地保存的顺序排列显示的频道，其余的放入隐藏列表；没有本地顺序时显示前5个
	 * 
	 * @param response
	 * @return true，有频道数据，false，频道数据为空
	 */
	private boolean applyChannels(ChannelResponse response)
	{
		boolean hasChannels = false;
		channelResponse = response;
		// Both lists are cleared in place because pagerAdapter holds firstCreator's list; creating
		// a new list would detach it.
		firstCreator.create().clear();
		secondCreator.create().clear();
		List<ChannelDto> channelDtos = response.getChannelList();
		List<ChannelDto> savedDtos = readSavedChannels();
		// Example with no saved order and 8 channels: indices 0–4 are shown and 5–7 go to the
		// hidden list.
		if (savedDtos == null || savedDtos.isEmpty())
		{
			for (int i = 0; i < channelDtos.size(); i++)		//没有保存的顺序时默认显示前5个频道
				if (i <= 4)
					addChannelPage(firstCreator, channelDtos.get(i));
				else
					addChannelPage(secondCreator, channelDtos.get(i));
		}
		else
		{
			// Shown pages follow the saved order. Saved ids that are no longer online are dropped,
			// and the online DTO is used so names and types stay current.
			for (int i = 0; i < savedDtos.size(); i++)
			{
				ChannelDto savedDto = savedDtos.get(i);
				for (int j = 0; j < channelDtos.size(); j++)
				{
					ChannelDto onlineDto = channelDtos.get(j);
					if (savedDto.getChannelId().equals(onlineDto.getChannelId()))
					{
						addChannelPage(firstCreator, onlineDto);
						break;
					}
				}
			}
			// Online channels missing from the saved list go to the hidden list in server order.
			// Example: saved [3,1], online [1,2,3] → shown 3,1 and hidden 2.
			for (int i = 0; i < channelDtos.size(); i++)
			{
				ChannelDto onlineDto = channelDtos.get(i);
				boolean added = true;
				for (int j = 0; j < savedDtos.size(); j++)
				{
					ChannelDto savedDto = savedDtos.get(j);
					if (onlineDto.getChannelId().equals(savedDto.getChannelId()))
					{
						added = false;
						break;
					}
				}
				if (added)
					addChannelPage(secondCreator, onlineDto);
			}
		}
		pagerAdapter.notifyDataSetChanged();
		// The tab strip is reattached after notifying the adapter so the tabs are rebuilt from the
		// new pages.
		tabLayout.reattachViewPager();
		if (firstCreator.create().isEmpty())
		{
			emptyText.setText(getResources().getString(R.string.empty_recent));
			emptyText.setVisibility(View.VISIBLE);
		}
		else
		{
			//有数据，隐藏空数据提示
			emptyText.setVisibility(View.GONE);
			hasChannels = true;
		}
		return hasChannels;
	}
}
