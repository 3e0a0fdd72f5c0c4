/*
 * Drives app start and the main shell under Robolectric. On a first run StartActivity opens the
 * SplashActivity guide, then a server ad with a skip button and a countdown, and finally
 * MainActivity, whose four tabs swap fragments. Robolectric only records started activities, so
 * nextStarted pops each recorded intent and the tests build or inspect the next screen themselves.
 * The config.xml preferences isSplash and isPushMessage, written before launch, choose which path
 * StartActivity takes.
 */
package com.talviren.clouddocumentary.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.igexin.sdk.PushManager;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.TestSupport;
import com.talviren.clouddocumentary.main.MainActivity;
import com.talviren.clouddocumentary.main.calendar.CalendarFragment;
import com.talviren.clouddocumentary.main.information.InformationFragment;
import com.talviren.clouddocumentary.main.me.MeFragment;
import com.talviren.clouddocumentary.main.signal.SignalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * The intent is consumed, so a second call yields the following one or null. Tests rely on
     * null to show that nothing more was started.
     */
    private static Intent nextStarted(ActivityController<? extends Activity> controller) {
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /**
     * An ad counts as shown once its skip text is visible.
     */
    private static boolean skipShown(Activity start) {
        return start.findViewById(R.id.text_skip).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstRunGoesThroughTheGuideAndTheAdToMainWithItsFourTabs() {
        // the first run loads images on wifi only
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<? extends Activity> start = TestSupport.launch();
        assertTrue(start.get() instanceof StartActivity);
        Intent guide = nextStarted(start);
        assertEquals(SplashActivity.class.getName(), guide.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, guide).setup();
        ViewPager pager = splash.get().findViewById(R.id.viewPager);
        // The guide has three pages; the test moves to the last, index 2, before clicking
        // goItView.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        TestSupport.idle();
        splash.get().findViewById(R.id.goItView).performClick();
        assertTrue(splash.get().isFinishing());
        // Robolectric does not pass a result from one activity to another. The splash's result
        // code is handed to StartActivity by hand, with the guide intent as the request.
        shadowOf(start.get()).receiveResult(guide, shadowOf(splash.get()).getResultCode(), null);

        // the guide is shown once; then the ad from the server, with its skip button
        assertFalse(start.get().getSharedPreferences("config.xml", Context.MODE_PRIVATE).getBoolean("isSplash", true));
        TestSupport.waitUntil(() -> skipShown(start.get()));
        TestSupport.click(start.get().findViewById(R.id.text_skip));
        MainActivity main = (MainActivity) TestSupport.startNext(start);

        RadioGroup tabs = main.findViewById(R.id.main_tab);
        assertEquals(4, tabs.getChildCount());
        Class<?>[] pages = {InformationFragment.class, CalendarFragment.class, SignalFragment.class, MeFragment.class};
        // Tabs are visited from last to first, so the first click moves away from the initial tab
        // and the last click returns to it.
        for (int i = pages.length - 1; i >= 0; i--) {
            ((RadioButton) tabs.getChildAt(i)).performClick();
            TestSupport.idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
            List<Fragment> added = main.getSupportFragmentManager().getFragments();
            // Exactly one fragment may be unhidden, and it must be of the tab's class with its
            // view created.
            int visible = 0;
            for (Fragment fragment : added) {
                if (!fragment.isHidden()) {
                    visible++;
                    assertTrue(pages[i].isInstance(fragment));
                    assertNotNull(fragment.getView());
                }
            }
            assertEquals(1, visible);
            assertNotNull(shown);
        }
    }

    @Test
    public void theStartScreenClosedDuringTheGuideEndsQuietly() {
        ActivityController<? extends Activity> start = TestSupport.launch();
        assertEquals(SplashActivity.class.getName(), nextStarted(start).getComponent().getClassName());
        // The test passes if tearing down while the guide is open throws nothing.
        start.pause().stop().destroy();
    }

    @Test
    public void laterRunsGoStraightToTheAdWhichOpensItsUrlAndEndsAfterItsCountdown() {
        Context context = RuntimeEnvironment.getApplication();
        // isSplash false skips the guide, and isPushMessage true must switch the push service on.
        context.getSharedPreferences("config.xml", Context.MODE_PRIVATE).edit()
                .putBoolean("isSplash", false).putBoolean("isPushMessage", true).apply();
        ActivityController<? extends Activity> start = TestSupport.launch();
        assertNull(nextStarted(start));
        assertTrue(PushManager.getInstance().isPushOn());

        TestSupport.waitUntil(() -> skipShown(start.get()));
        TestSupport.click(start.get().findViewById(R.id.image_ad));
        Intent view = nextStarted(start);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The ad link is derived from the API base: its /Finance path is replaced by
        // /files/activity.html?activityId=1.
        assertEquals(TestSupport.server().baseUrl().replace("/Finance", "/files/activity.html?activityId=1"),
                view.getDataString());

        // 30 s after the ad appeared the count ends and MainActivity follows, once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // After 29 s nothing has started. Two more seconds cross the 30 s count, so MainActivity
        // must follow then.
        assertNull(nextStarted(start));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());
        // A second pop returns null, so MainActivity was started exactly once.
        assertNull(nextStarted(start));
        assertTrue(start.get().isFinishing());
    }

    @Test
    public void withoutAnAdTheStartScreenLeavesAfterFiveSeconds() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("config.xml", Context.MODE_PRIVATE).edit().putBoolean("isSplash", false).apply();
        String url = TestSupport.server().baseUrl();
        // Port 1 on the loopback address makes the ad request fail, so no ad appears. The previous
        // URL is put back in finally so later tests reach the server again.
        System.setProperty("clouddocumentary.api.url", "http://127.0.0.1:1/Finance");
        try {
            ActivityController<? extends Activity> start = TestSupport.launch();
            // Waits for the screen to finish instead of idling a fixed five seconds.
            TestSupport.waitUntil(() -> start.get().isFinishing());
            assertFalse(skipShown(start.get()));
            assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());
            assertNull(nextStarted(start));
        } finally {
            System.setProperty("clouddocumentary.api.url", url);
        }
    }

    @Test
    public void skipGoesToMainAndBackTwiceLeavesIt() {
        MainActivity main = TestSupport.launchMain();
        assertFalse(main.isFinishing());
        // The first back only warns with a toast; the second, after that toast appears, finishes
        // the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        TestSupport.waitUntil(() -> "再按一次退出程序".equals(ShadowToast.getTextOfLatestToast()));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabsKeepTheirFragmentsAndShowOnlyTheChecked() {
        MainActivity main = TestSupport.launchMain();
        RadioGroup tabs = main.findViewById(R.id.main_tab);
        // Before any click, the first tab's InformationFragment fills the fragment container.
        Fragment information = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertTrue(information instanceof InformationFragment);
        View informationView = information.getView();

        ((RadioButton) tabs.getChildAt(1)).performClick();
        TestSupport.idle();
        assertTrue(information.isHidden());
        ((RadioButton) tabs.getChildAt(0)).performClick();
        TestSupport.idle();
        assertFalse(information.isHidden());
        // The same view object shows the fragment was hidden and shown again, not rebuilt.
        assertSame(informationView, information.getView());
        // Only the two tabs opened so far have fragments.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
    }
}
