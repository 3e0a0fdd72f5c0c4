/*
 * A ViewPager that shows one ImageView per data item and hands image loading to a caller-supplied
 * listener. setData swaps the list and rebuilds the pages. Selection, scroll and click events are
 * forwarded to an optional listener. startAutoScroll posts a self-repeating task that advances one
 * page every INTERVAL and wraps to the first; stopAutoScroll removes it.
 */
package com.talviren.clouddocumentary.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：按数据显示图片，定时自动翻页，点击回调所在位置
 */
public class BannerView extends ViewPager {

    public interface OnBannerListener {
        void onBannerClick(int position);

        void onBannerSelected(int position);

        void onBannerScrolled(int position);
    }

    public interface OnImageLoadListener {
        void loadImage(ImageView view, int position);
    }

    /**
     * Delay between automatic page turns, in milliseconds.
     */
    private static final long INTERVAL = 4000;

    /**
     * Only its size is read here; the items themselves reach the caller through the position
     * passed to loadImage.
     */
    private List<?> data = new ArrayList<>();
    private OnBannerListener bannerListener;
    private OnImageLoadListener imageLoadListener;

    /**
     * Moves forward one page and wraps, so with 3 items page 2 goes to 0. It reposts itself on
     * every run, even with one item, until stopAutoScroll removes it.
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (data.size() > 1)
                setCurrentItem((getCurrentItem() + 1) % data.size());
            postDelayed(this, INTERVAL);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter is set in the constructor, so getAdapter() is non-null for
        // notifyDataSetChanged.
        setAdapter(new BannerAdapter());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (bannerListener != null)
                    bannerListener.onBannerSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (bannerListener != null)
                    bannerListener.onBannerScrolled(position);
            }
        });
    }

    public BannerView setOnBannerListener(OnBannerListener listener) {
        bannerListener = listener;
        return this;
    }

    /**
     * Keeps the caller's list itself, so later edits to it show after notifyDataSetChanged.
     */
    public BannerView setData(List<?> data, OnImageLoadListener listener) {
        this.data = data;
        imageLoadListener = listener;
        notifyDataSetChanged();
        return this;
    }

    /**
     * Reports the current page clamped to the new size; with current item 4 and 3 items, it
     * reports 2. Nothing is reported for an empty list.
     */
    public void notifyDataSetChanged() {
        getAdapter().notifyDataSetChanged();
        if (!data.isEmpty() && bannerListener != null)
            bannerListener.onBannerSelected(Math.min(getCurrentItem(), data.size() - 1));
    }

    public void startAutoScroll() {
        // Removing first means repeated starts never queue two tasks, and the delay restarts from
        // now.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, INTERVAL);
    }

    public void stopAutoScroll() {
        removeCallbacks(scrollTask);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on each notify, so new
            // data replaces old images.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets a new ImageView. Its click handler keeps the position it was created
            // for.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerListener != null)
                        bannerListener.onBannerClick(position);
                }
            });
            if (imageLoadListener != null)
                imageLoadListener.loadImage(imageView, position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
