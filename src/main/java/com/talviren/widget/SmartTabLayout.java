/*
 * Remembers the ViewPager given to setViewPager, so that reattachViewPager can pass it to the base
 * class again and rebuild the tabs from the adapter's current pages.
 */
package com.talviren.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * SmartTabLayout，页面增减后用reattachViewPager()按适配器重建标签
 */
public class SmartTabLayout extends com.ogaclejapan.smarttablayout.SmartTabLayout {
    private ViewPager viewPager;

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        super.setViewPager(viewPager);
    }

    /**
     * Must follow setViewPager; before that call the stored pager is null.
     */
    public void reattachViewPager() {
        super.setViewPager(viewPager);
    }
}
