/*
 * Shows the user's record history as four swipeable tabs, each a fragment page bound to a tab
 * strip. The second tab uses WithdrawFragment. The first, third and fourth tabs all use
 * RecordFragment, which reads its own page position to pick which list it loads.
 */
package com.talviren.clouddocumentary.main.me.wallet;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_record)
public class RecordActivity extends BaseActivity {

    @ViewInject(R.id.tab_layout)
    SmartTabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    ViewPager viewPager;

    @Event(R.id.iv_back)
    private void onClick(View view){
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();

        // Order matters: RecordFragment loads by position and handles 0, 2 and 3, so moving a tab
        // changes what it fetches.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("充值记录", RecordFragment.class)
                .add("提现记录", WithdrawFragment.class)
                .add("余额记录", RecordFragment.class)
                .add("积分记录", RecordFragment.class)
                .create());
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);

    }
}
