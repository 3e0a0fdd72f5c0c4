/*
 * Extends SmartTabLayout's state pager adapter so that changes to the page list take effect,
 * because ViewPager drops and recreates every page on notifyDataSetChanged.
 */
package com.talviren.support.smarttab;

import android.support.v4.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * 页面列表可以改动的FragmentStatePagerItemAdapter：改动后notifyDataSetChanged()重建全部页面
 */
public class FragmentStatePagerItemAdapter extends com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter {

    public FragmentStatePagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm, pages);
    }

    @Override
    public int getItemPosition(Object object) {
        // Unchanged pages are rebuilt too; without this, pages kept from before a change would
        // stay at their old positions.
        return POSITION_NONE;
    }
}
