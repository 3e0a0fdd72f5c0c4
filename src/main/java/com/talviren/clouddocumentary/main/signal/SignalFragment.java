/*
 * Shows a swipeable set of CoinFragment tabs, one per signal type from the server, plus a second
 * list of types held back from the tab strip. initView builds fresh static creators and the
 * adapter, then requests the types. Each response goes through applyResponse, which orders the
 * tabs by a list saved in SharedPreferences or, without one, puts the first five types in the
 * tabs. When a request ends with no tabs, the last cached response is applied instead, and the
 * empty text shows an error and retries when tapped. On result code 1234 the current tab order is
 * saved and the previous tab is selected again.
 */
package com.talviren.clouddocumentary.main.signal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.clouddocumentary.channel.ChannelActivity;
import com.talviren.clouddocumentary.main.signal.invest.InvestActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.SignalTypeDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener.ErrorStatus;
import com.talviren.httplib.http.response.signal.SignalTypeResponse;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.support.smarttab.FragmentStatePagerItemAdapter;
import com.talviren.util.ImmerseModeUtils;
import com.talviren.widget.FloatingButton;
import com.talviren.widget.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.Creator;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_signal)
public class SignalFragment extends BaseFragment {
    /**
     * Each listener gets investButton and the selected index on every page selection; nulls are
     * rejected when added, so only non-null listeners are stored.
     */
    private final List<OnAttachListener> attachListeners = new ArrayList<OnAttachListener>();
    /**
     * Static and replaced on every initView, so it always refers to the newest instance's lists;
     * holds the types that are not shown as tabs.
     */
    public static Creator moreCreator;
    /**
     * Its create() list is the one the pager adapter was built with, so adding to or clearing it
     * changes the visible tabs once the adapter is notified.
     */
    public static Creator mainCreator;

    @ViewInject(R.id.left)
    FloatingButton investButton;
    @ViewInject(R.id.emptyText)
    TextView emptyText;
    @ViewInject(R.id.tabLayout)
    private SmartTabLayout tabLayout;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    private SharedPreferences preferences;
    private HttpResultListener resultListener;
    private FragmentStatePagerItemAdapter pagerAdapter;
    /**
     * Null until applyResponse first runs; saveChannelOrder reads it to map tab titles back to
     * type objects, so that must happen first.
     */
    private SignalTypeResponse signalResponse;

    /***********
     * utils
     ***********/

    public void addAttachListener(final OnAttachListener listener) {
        if (listener != null) {
            attachListeners.add(listener);
        }
    }

    private void notifyPageSelected(FloatingButton floatingButton, int position) {
        for (OnAttachListener listener : attachListeners) {
            if (listener != null) {
                listener.onPageSelected(floatingButton, position);
            }
        }
    }

    /**
     * The tab title is the type name, and the CoinFragment gets the type id under
     * "ID_SIGNAL_TYPE".
     */
    private void addTypeTab(Creator creator, final SignalTypeDto e) {
        Bundle arg = new Bundle();
        arg.putInt("ID_SIGNAL_TYPE", e.getSignalTypeId());
        creator.add(e.getName(), CoinFragment.class, arg);
    }

    /**
     * Walks the tabs in order and keeps the first type whose name equals each title; titles with
     * no match are skipped. Example: tabs [B, A] and types [A, B, C] save [B, A].
     */
    private void saveChannelOrder(FragmentPagerItems items) {
        List<SignalTypeDto> typeList = new ArrayList<>();
        for (FragmentPagerItem item : items) {
            for (SignalTypeDto signalType : signalResponse.getSignalTypeList()) {
                if (item.getTitle().equals(signalType.getName())) {
                    typeList.add(signalType);
                    break;
                }
            }
        }
        // An empty match leaves the previously saved order untouched instead of storing an empty
        // list.
        if (!typeList.isEmpty()) {
            preferences.edit().putString("signal_channel", JSON.toJSONString(typeList)).apply();
        }
    }

    @Nullable
    private List<SignalTypeDto> readSavedChannels() {
        // Returns null when nothing was ever saved, which applyResponse treats the same as an
        // empty list.
        String json = preferences.getString("signal_channel", null);
        List<SignalTypeDto> result = null;
        if (json != null) {
            result = JSON.parseArray(json, SignalTypeDto.class);
        }
        return result;
    }

    /**
     * @return true if should be displayed
     */
    private boolean applyResponse(final SignalTypeResponse response) {
        signalResponse = response;

        // Both lists are cleared first, so applying a second response, or the cache after a
        // response, rebuilds the tabs instead of adding duplicates.
        mainCreator.create().clear();
        moreCreator.create().clear();

        List<SignalTypeDto> typeList = response.getSignalTypeList();
        List<SignalTypeDto> savedTypes = readSavedChannels();
        // Saved order wins: the tabs are the saved types the server still returns, in saved order,
        // and the extra list is every server type not in the saved list. Saved ids the server no
        // longer returns are dropped. Example: saved [3, 1] and server [1, 2, 3] give tabs [3, 1]
        // and extra [2].
        if (savedTypes != null && !savedTypes.isEmpty()) {
            // use saved channels order
            // match saved channels with type list
            for (int i = 0; i < savedTypes.size(); i++) {
                SignalTypeDto savedType = savedTypes.get(i);
                for (int j = 0; j < typeList.size(); j++) {
                    SignalTypeDto e = typeList.get(j);
                    if (savedType.getSignalTypeId().equals(e.getSignalTypeId())) {
                        addTypeTab(mainCreator, e);
                        break;
                    }
                }
            }
            // add typeList elements that don't exist in saved channels
            for (int i = 0; i < typeList.size(); i++) {
                SignalTypeDto e = typeList.get(i);
                // Stays true when e's id is absent from the saved list; only then does e go to the
                // extra list.
                boolean found = true;
                for (int j = 0; j < savedTypes.size(); j++) {
                    SignalTypeDto savedType = savedTypes.get(j);
                    if (e.getSignalTypeId().equals(savedType.getSignalTypeId())) {
                        found = false;
                        break;
                    }
                }
                if (found) {
                    addTypeTab(moreCreator, e);
                }
            }
        } else {
            // use type list
            for (int i = 0; i < typeList.size(); i++) {
                // Indices 0 to 4 become tabs. Example: seven types give five tabs and two extra.
                if (i <= 4) {
                    addTypeTab(mainCreator, typeList.get(i));
                } else {
                    addTypeTab(moreCreator, typeList.get(i));
                }
            }
        }

        // Notifying the adapter and then reattaching rebuilds the tab strip from the changed list;
        // without the reattach the tab strip can stay out of step with the pages.
        pagerAdapter.notifyDataSetChanged();
        tabLayout.reattachViewPager();

        // False when no tabs resulted; the success handler then skips caching, and the no-cache
        // text is shown.
        boolean shouldDisplay = true;
        if (mainCreator.create().isEmpty()) {
            emptyText.setText(getResources().getString(R.string.request_error_no_cache));
            emptyText.setVisibility(View.VISIBLE);
            shouldDisplay = false;
        } else {
            emptyText.setVisibility(View.GONE);
        }

        return shouldDisplay;
    }

    /**
     * False from onStarted to onFinished, so taps on the empty text cannot start a second request
     * while one is running.
     */
    boolean refreshEnabled = true;
    /**
     * The last selected index and its title, used to select the same tab again after the order
     * changes.
     */
    int currentPosition;
    CharSequence currentTitle;

    private void requestSignalTypes() {
        // The listener is built once and reused by every later request.
        if (resultListener == null) {
            resultListener = new HttpResultListener<SignalTypeResponse>(getActivity()) {

                @Override
                public void onStarted() {
                    refreshEnabled = false;
                    super.onStarted();
                }

                @Override
                public void onErrored(Throwable e, ErrorStatus errorStatus) {
                    // Errors change the empty text only when there are no tabs; existing tabs stay
                    // on screen.
                    if (mainCreator.create().isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                        switch (errorStatus) {
                            case HTTP_UNCONNECT:
                                emptyText.setText(SignalFragment.this.getResources().getString(R.string.request_error_unconnect));
                                break;
                            case HTTP_EXCEPTION:
                                emptyText.setText(SignalFragment.this.getResources().getString(R.string.request_error_http_status));
                                break;
                            case DATA_EXCEPTION:
                                emptyText.setText(SignalFragment.this.getResources().getString(R.string.request_error_data));
                                break;
                            case OTHER_EXCEPTION:
                                emptyText.setText(SignalFragment.this.getResources().getString(R.string.request_error_other));
                                break;
                        }
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    refreshEnabled = true;
                    // Runs after success as well as failure, so an empty or failed result falls
                    // back to the cache.
                    if (mainCreator.create().isEmpty()) {
                        loadCachedTypes();
                    }
                }

                @Override
                public void onResultSuccess(String resultJson, SignalTypeResponse resultObject) {
                    if (applyResponse(resultObject)) {
                        // Only a response that produced tabs replaces the cached JSON, so a good
                        // cache is not overwritten by an empty list.
                        CacheManager.getInstance(SignalFragment.this.getActivity()).putCache(resultJson, CacheKey.SIGNAL_CHANNEL);
                    }
                }
            };
        }
        HttpHelper.getSignalParams().getCategory(resultListener);
    }

    final void loadCachedTypes() {
        // The cache stores the raw response JSON, which is parsed back into the response type and
        // applied like a fresh result.
        CacheDto cache = CacheManager.getInstance(getActivity()).getCache(CacheKey.SIGNAL_CHANNEL);
        if (cache != null) {
            applyResponse(JSONObject.parseObject(cache.getValue(), SignalTypeResponse.class));
        } else {
            // clear type data and adapt ui
            mainCreator.create().clear();
            moreCreator.create().clear();
            pagerAdapter.notifyDataSetChanged();
            // show placeholder if not exists
            if (emptyText.getVisibility() == View.GONE) {
                emptyText.setText(getResources().getString(R.string.request_error_no_cache));
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /***********
     * methods
     ***********/

    @Override
    public void initView() {
        super.initView();
        if (preferences == null) {
            // Created once per instance; the "signal_channel" key holding the saved order lives
            // here.
            preferences = getActivity().getSharedPreferences("config.xml", Context.MODE_PRIVATE);
        }
        //状态栏
        ImmerseModeUtils.applyInsetPadding(getActivity(), true, false, getView());
        // Fresh creators on each initView. Later changes go through mainCreator.create(), then
        // pagerAdapter.notifyDataSetChanged() and reattaching the tab layout.
        mainCreator = FragmentPagerItems.with(getActivity().getApplicationContext());
        moreCreator = FragmentPagerItems.with(getActivity().getApplicationContext());
        // The adapter holds mainCreator's list itself, so applyResponse and loadCachedTypes change
        // the pages by changing that list.
        pagerAdapter = new FragmentStatePagerItemAdapter(getChildFragmentManager(), mainCreator.create());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // Keeps up to ten pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(10);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                notifyPageSelected(investButton, position);
                currentPosition = position;
                // The title is read from the same list the adapter shows, so it matches the
                // selected page.
                currentTitle = mainCreator.create().get(position).getTitle();
            }
        });

        // ViewPager does not report its first page through onPageSelected, so listeners are told
        // about index 0 once, 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyPageSelected(investButton, 0);
            }
        }, 100);

        //获得信号类型
        requestSignalTypes();
    }

    @Event({R.id.emptyText, R.id.tvMore, R.id.left})
    private void onClick(View view) {
        switch (view.getId()) {

            case R.id.emptyText:
                // Retry only when no request is running.
                if (refreshEnabled) {
                    requestSignalTypes();
                }
                break;
            case R.id.tvMore:
                // Request code 0, and the action is this class's simple name.
                startActivityForResult(new Intent(getActivity(), ChannelActivity.class).setAction(SignalFragment.class.getSimpleName()), 0);
                break;
            case R.id.left:
                startActivity(new Intent(getActivity(), InvestActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1234:
                // Only result code 1234 is handled, and only when there are tabs; any other code
                // changes nothing.
                if (!SignalFragment.mainCreator.create().isEmpty()) {
                    saveChannelOrder(SignalFragment.mainCreator.create());
                    // refresh adapter data
                    pagerAdapter.notifyDataSetChanged();
                    tabLayout.reattachViewPager();
                    // switch to selected position
                    if (SignalFragment.mainCreator.create().size() > currentPosition && SignalFragment.mainCreator.create().get(currentPosition).getTitle().equals(currentTitle)) {
                        viewPager.setCurrentItem(currentPosition);
                    } else {
                        boolean found = false;
                        for (int i = 0; i < SignalFragment.mainCreator.create().size(); i++) {
                            if (SignalFragment.mainCreator.create().get(i).getTitle().equals(currentTitle)) {
                                viewPager.setCurrentItem(i);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            viewPager.setCurrentItem(0);
                        }
                    }
                }
                break;
        }
    }


    /**
     * Notified when the selected signal page changes
     */
    public interface OnAttachListener {
        /**
         * @param position zero based index
         */
        void onPageSelected(FloatingButton floatingButton, int position);
    }
}
