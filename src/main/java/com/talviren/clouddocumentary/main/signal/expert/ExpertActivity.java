/*
 * Shows one expert's profile from the ExpertDto passed in the launching intent: the avatar and
 * name fill the header, and a four-page swipeable pager shows the rest, with a tab strip that
 * follows the pages. Each page fragment gets that same ExpertDto through its arguments under the
 * key OBJ_EXPERT and renders its own part of it.
 */
package com.talviren.clouddocumentary.main.signal.expert;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.dto.ExpertDto;
import com.talviren.util.ImmerseModeUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @desc 专家
 */

@ContentView(R.layout.ac_expert)
public class ExpertActivity extends BaseActivity {

    @ViewInject(R.id.view_immerse)
    private View immerseView;
    @ViewInject(R.id.img_avatar)
    ImageView avatarImage;
    @ViewInject(R.id.text_name)
    TextView nameText;
    @ViewInject(R.id.tab_layout)
    SmartTabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    ViewPager viewPager;

    private ExpertDto expert;


    /**
     * Only the back button is bound here, and pressing it closes the activity.
     */
    @Event(R.id.btn_back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }


    @Override
    public void initData() {
        super.initData();
        ImmerseModeUtils.applyInsetPadding(this, true, false, immerseView);

        // The launching intent must carry the expert under OBJ_EXPERT. The same key is reused for
        // the fragment arguments below, and that is the key each page reads back.
        expert = (ExpertDto) getIntent().getSerializableExtra("OBJ_EXPERT");
        ImageHelper.getInstance().display(avatarImage, R.mipmap.ic_default_avatar_small, expert.getHeadImg());
        nameText.setText(expert.getName());

        // all pages share the same arguments bundle
        Bundle bundle = new Bundle();
        bundle.putSerializable("OBJ_EXPERT", expert);
        // Page order follows the add calls, so index 0 is IntroFragment and index 3 is
        // CommentFragment.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(),
                FragmentPagerItems.with(ExpertActivity.this)
                        .add("简介", IntroFragment.class, bundle)
                        .add("交易数据", TradeDataFragment.class, bundle)
                        .add("交易图", TradeMapFragment.class, bundle)
                        .add("评论", CommentFragment.class, bundle)
                        .create());

        viewPager.setAdapter(adapter);
        // The tab strip builds its tabs from the pager's adapter, so the adapter has to be set on
        // the pager first.
        tabLayout.setViewPager(viewPager);
    }


}
