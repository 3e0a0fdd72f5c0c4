/*
 * Shows three pre-inflated introduction pages in a ViewPager and closes with result 0 when the
 * button on the last page is tapped. All page views are inflated in onCreate, so the adapter just
 * attaches and detaches them, and the last page's button can be wired before any page is shown.
 * The page transformer keeps each incoming page in place while the current page slides away over
 * it.
 */
package com.talviren.clouddocumentary.start;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.clouddocumentary.R;
import com.talviren.util.ActivityCollector;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends AppCompatActivity {

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    private List<View> views = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before viewPager is used, since it sets the content view and fills
        // the @ViewInject field.
        x.view().inject(this);
        ActivityCollector.addActivity(this);

        views.add(getLayoutInflater().inflate(R.layout.item_splash_01, null));
        views.add(getLayoutInflater().inflate(R.layout.item_splash_02, null));
        views.add(getLayoutInflater().inflate(R.layout.item_splash_03, null));

        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages at or left of the centre move normally; a page between 0 and 1 is shifted
                // back by its own offset, for example position 0.5 on a 1080-pixel page gives
                // -540, so it stays fixed.
                if (position <= 0) {
                    page.setTranslationX(0);
                } else if (position <= 1) {
                    page.setTranslationX(-position * page.getWidth());
                }
            }
        });
        // The last page's view already exists because every page was inflated above, so its button
        // can be wired now.
        View finishView = adapter.getPageView(adapter.getCount() - 1);
        finishView.findViewById(R.id.goItView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(0);
                finish();
                overridePendingTransition(R.anim.translate_null, R.anim.translate_close);
            }
        });
    }

    /**
     * Serves the shared list of pre-inflated views; instantiateItem returns the view itself, which
     * is why isViewFromObject compares by identity.
     */
    class ViewPagerAdapter extends PagerAdapter {

        private List<View> views;
        public ViewPagerAdapter(List views) {
            super();
            this.views = views;
        }

        public View getPageView(int position) {
            return views.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(getPageView(position));
            return getPageView(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(getPageView(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return views.size();
        }
    }
}
