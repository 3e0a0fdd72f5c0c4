/*
 * Wraps a plain ListView in com.talviren.widget.SwipeRefreshLayout inside a bare Activity and
 * checks when its OnRefreshListener fires. Each call is recorded in calls as its direction and
 * swipe flag, so a footer click reads "BOTTOM false" and an upward drag reads "BOTTOM true". After
 * each change to items the tests call updateLoadState, and the footer text follows from the lists
 * the layout has been given.
 */
package com.talviren.clouddocumentary.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talviren.clouddocumentary.TestSupport;
import com.talviren.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The paging rules every list of the app rests on: refresh from the top, load more from the bottom. */
@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutTest {
    private SwipeRefreshLayout layout;
    private ListView list;
    private ArrayAdapter<String> adapter;
    private final List<String> items = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new SwipeRefreshLayout(activity);
        list = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
        list.setAdapter(adapter);
        layout.addView(list);
        activity.setContentView(layout);
        layout.setOnRefreshListener((direction, isSwipe) -> calls.add(direction + " " + isSwipe));
        TestSupport.idle();
    }

    /**
     * The last position of the list's adapter is taken as the footer. Its view is built afresh on
     * each call.
     */
    private View footer() {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private String footerText() {
        TextView text = (TextView) ((ViewGroup) footer()).getChildAt(0);
        // A hidden prompt reads as an empty string, so "" means no prompt, not blank text.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    private void load(int count) {
        items.clear();
        items.addAll(Collections.nCopies(count, "item"));
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends DOWN, then five MOVE events 10 ms apart, each covering a fifth of the way, then UP at
     * 60 ms. A drag from 100 to 400 moves through 160, 220, 280, 340 and 400.
     */
    private void drag(float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, toY, 0));
        TestSupport.idle();
    }

    @Test
    public void loadsMoreUntilALoadFromTheBottomBringsNothingNew() {
        // With no items there is no prompt, and a footer click starts nothing.
        layout.updateLoadState(items);
        assertEquals("", footerText());
        footer().performClick();
        assertTrue(calls.isEmpty());

        load(10);
        layout.updateLoadState(items);
        assertEquals("上拉加载更多", footerText());
        footer().performClick();
        // The second click comes while the first load is still open, so it is ignored.
        footer().performClick();
        assertEquals(List.of("BOTTOM false"), calls);

        load(20);
        layout.updateLoadState(items);
        footer().performClick();
        assertEquals(List.of("BOTTOM false", "BOTTOM false"), calls);

        // the second page brought nothing: no more to load
        layout.updateLoadState(items);
        // The same 20 items given again after that load mean it added nothing, so the footer says
        // there is no more.
        assertEquals("没有更多了", footerText());
        footer().performClick();
        assertEquals(2, calls.size());

        // a refresh from the top with as many items allows loading more again, but not while it runs
        layout.updateLoadState(items);
        assertEquals("上拉加载更多", footerText());
        // While a refresh runs, a footer click starts no load.
        layout.setRefreshing(true);
        footer().performClick();
        assertEquals(2, calls.size());
    }

    @Test
    public void pullingDownStartsARefreshAndPullingUpAtTheEndLoadsMore() {
        load(3);
        layout.updateLoadState(items);
        TestSupport.idle();
        // the spinner's own animation, which Robolectric does not draw, then reports TOP
        drag(100, 400);
        assertTrue(layout.isRefreshing());
        layout.setRefreshing(false);

        // An upward drag at the end reports BOTTOM as a swipe. The earlier downward drag added no
        // call here.
        drag(400, 100);
        assertEquals(List.of("BOTTOM true"), calls);
    }
}
