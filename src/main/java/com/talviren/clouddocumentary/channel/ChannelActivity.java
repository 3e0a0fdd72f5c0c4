/*
 * Keeps two FragmentPagerItems lists taken from the opening page's creators, each bound to a
 * ChannelAdapter. Tapping a row moves its item to the other list, and the up button reorders the
 * shown list. Every change refreshes both adapters and sets the result.
 */
package com.talviren.clouddocumentary.channel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.clouddocumentary.main.information.InformationFragment;
import com.talviren.clouddocumentary.main.signal.SignalFragment;
import com.talviren.httplib.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 频道管理：按打开它的页面（intent的action）编辑该页面显示和隐藏的频道，
 * 有改动时返回1234，由打开的页面保存顺序并刷新
 */
@ContentView(R.layout.activity_channel)
public class ChannelActivity extends BaseActivity {

    @ViewInject(R.id.shownList)
    private ListView shownList;
    @ViewInject(R.id.hiddenList)
    private ListView hiddenList;

    FragmentPagerItems shownItems;
    FragmentPagerItems hiddenItems;
    private ChannelAdapter shownAdapter;
    private ChannelAdapter hiddenAdapter;

    @Event(R.id.titlebar_window_back_imgb)
    private void onClick(View view) {
        finish();
    }

    @Event(value = {R.id.shownList, R.id.hiddenList}, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps from both lists arrive here; the parent id tells which list was tapped.
        if (parent.getId() == R.id.shownList) {
            // 至少保留一个显示的频道
            if (shownItems.size() <= 1) {
                ToastUtils.showError(this, getResources().getString(R.string.channel_keep_one));
                return;
            }
            // A moved item goes to the end of the other list, e.g. hiding the second of three
            // shown channels leaves two shown and appends it after the hidden ones.
            hiddenItems.add(shownItems.remove(position));
        } else {
            shownItems.add(hiddenItems.remove(position));
        }
        onChannelsChanged();
    }

    @Override
    public void initData() {
        super.initData();
        // Any action other than the SignalFragment class name, including none, loads the
        // information page's lists.
        if (SignalFragment.class.getSimpleName().equals(getIntent().getAction())) {
            shownItems = SignalFragment.mainCreator.create();
            hiddenItems = SignalFragment.moreCreator.create();
        } else {
            shownItems = InformationFragment.firstCreator.create();
            hiddenItems = InformationFragment.secondCreator.create();
        }
        shownAdapter = new ChannelAdapter(this, shownItems, true);
        hiddenAdapter = new ChannelAdapter(this, hiddenItems, false);
        shownList.setAdapter(shownAdapter);
        hiddenList.setAdapter(hiddenAdapter);
    }

    void moveUp(int position) {
        if (position > 0) {
            // Swaps the item with the one above it, e.g. position 2 in [A,B,C] gives [A,C,B];
            // position 0 is left alone.
            shownItems.add(position - 1, shownItems.remove(position));
            onChannelsChanged();
        }
    }

    private void onChannelsChanged() {
        shownAdapter.notifyDataSetChanged();
        hiddenAdapter.notifyDataSetChanged();
        // The result is set on every change and stays set even if a later move undoes it.
        setResult(1234);
    }
}
