/*
 * Drives the Information tab of MainActivity under Robolectric against the HTTP server that
 * TestSupport runs, first through whole user tasks (channel tabs, channel management, the
 * per-channel lists, news detail, comments, sharing) and then through the edge rules behind them.
 * setUp points the API property at that server, empties the cache and logs out, so every test
 * starts with no saved login and no cached answer. Most tests then launch MainActivity through
 * open() or openNews() and poll with TestSupport.waitUntil for asynchronous loads. The fields main
 * and info are filled there and read by the helpers page, find and cached, so those helpers need a
 * launch first. Channel order is checked through the static creators InformationFragment keeps,
 * and saved data through CacheManager and the config.xml preferences.
 */
package com.talviren.clouddocumentary.main.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.TestSupport;
import com.talviren.clouddocumentary.channel.ChannelActivity;
import com.talviren.clouddocumentary.main.MainActivity;
import com.talviren.clouddocumentary.main.UrlActivity;
import com.talviren.clouddocumentary.main.information.adapter.NewsCommentAdapter;
import com.talviren.clouddocumentary.main.information.news.CommentActivity;
import com.talviren.clouddocumentary.main.information.news.NewsActivity;
import com.talviren.clouddocumentary.main.information.topics.TopicsActivity;
import com.talviren.clouddocumentary.widget.BannerView;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.ChannelDto;
import com.talviren.httplib.dto.CommentDto;
import com.talviren.httplib.http.response.information.InformationResponse;
import com.talviren.httplib.http.type.TypeInformation;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.httplib.manager.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Information tab's jobs from MainActivity against the stub server (channels 要闻, 外汇, 贵金属, 专题,
 * 活动 and 原油 of type 7), then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {
    /**
     * Name of the system property holding the API base URL; the error tests point it elsewhere,
     * which is why both setUp and tearDown put it back.
     */
    private static final String API = "clouddocumentary.api.url";
    /**
     * Set by open() or by a test's own launch; null in tests that never start MainActivity.
     */
    private MainActivity main;
    private InformationFragment info;

    @Before
    public void setUp() {
        // Reset before each test as well, since an earlier test may have left an unreachable URL
        // behind.
        System.setProperty(API, TestSupport.server().baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        // An empty cache and a logged-out user: cached channels or lists from another test would
        // hide the loads asserted below, and the collect and praise tests expect the logged-out
        // answers first.
        CacheManager.getInstance(app).clearAll();
        UserManager.getInstance(app).logout();
    }

    @After
    public void tearDown() {
        System.setProperty(API, TestSupport.server().baseUrl());
    }

    // ---- jobs ----

    @Test
    public void channelsShowAsTabsFirstFiveShownAndCached() {
        open();
        // With no saved order, the first five channels from the server become shown tabs in
        // firstCreator and the rest go to secondCreator.
        assertEquals(Arrays.asList("要闻", "外汇", "贵金属", "专题", "活动"), titles(InformationFragment.firstCreator));
        assertEquals(Arrays.asList("原油"), titles(InformationFragment.secondCreator));
        ViewPager pager = info.getView().findViewById(R.id.alinfo_vp_tab);
        // The pager holds the shown channels only, so its count is 5 and not 6.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("专题", pager.getAdapter().getPageTitle(3));
        // A successful channel load is cached; the empty-channel test checks that nothing is
        // cached in that case.
        assertNotNull(CacheManager.getInstance(main).getCache(CacheKey.INFORMATION_CHANNEL));
    }

    @Test
    public void channelManagementShowsHidesReordersAndSavesTheOrder() {
        open();
        TestSupport.click(info.getView().findViewById(R.id.alinfo_iv_channel));
        // peek, not get, so that follow() can still take this intent; it is also passed back to
        // receiveResult below.
        Intent request = shadowOf(main).peekNextStartedActivity();
        // The request's action carries the caller's simple class name.
        assertEquals(InformationFragment.class.getSimpleName(), request.getAction());
        ChannelActivity channels = follow(main, ChannelActivity.class);
        ListView shown = channels.findViewById(R.id.shownList);
        ListView hidden = channels.findViewById(R.id.hiddenList);
        // Clicking a hidden row moves it to the end of the shown list, here index 5 after the five
        // defaults.
        itemClick(hidden, 0); // 原油 shown at the end
        // The up arrow on row 5 swaps 原油 with 活动 at index 4.
        TestSupport.click(row(shown, 5).findViewById(R.id.channelUp)); // and moved above 活动
        // Clicking a shown row hides it, leaving 要闻, 贵金属, 专题, 原油, 活动 shown and 外汇 hidden.
        itemClick(shown, 1); // 外汇 hidden
        // 1234 is the result code ChannelActivity has set after these changes;
        // listsWithNothingShownShowTheErrorText passes the same code to rebuild the pages.
        assertEquals(1234, shadowOf(channels).getResultCode());
        // Hands the result back to main as the system would; the tab lists below are checked after
        // this call.
        shadowOf(main).receiveResult(request, 1234, null);

        assertEquals(Arrays.asList("要闻", "贵金属", "专题", "原油", "活动"), titles(InformationFragment.firstCreator));
        assertEquals(Arrays.asList("外汇"), titles(InformationFragment.secondCreator));
        ViewPager pager = info.getView().findViewById(R.id.alinfo_vp_tab);
        assertEquals("原油", pager.getAdapter().getPageTitle(3));
        // The saved order is a JSON array of ChannelDto stored in config.xml under
        // information_channel.
        List<ChannelDto> saved = JSON.parseArray(main.getSharedPreferences("config.xml", Context.MODE_PRIVATE)
                .getString("information_channel", null), ChannelDto.class);
        List<Integer> ids = new ArrayList<>();
        for (ChannelDto dto : saved) ids.add(dto.getChannelId());
        // Ids in shown order: 要闻 1, 贵金属 3, 专题 4, 原油 6, 活动 5; the hidden 外汇 (2) is not saved, which
        // is what the saved-order rule test relies on.
        assertEquals(Arrays.asList(1, 3, 4, 6, 5), ids);
    }

    @Test
    public void homeListShowsBannerOpensNewsAndLoadsMoreAfterTheNewsOnly() {
        open();
        // Channel 1 is the home page, shown by GlobalFragment.
        GlobalFragment home = page(GlobalFragment.class, 1);
        ListView list = home.getView().findViewById(R.id.list);
        // The first page brings 10 news; the refresh must also have ended so the header is in
        // place.
        TestSupport.waitUntil(() -> home.infoList.size() == 10 && !home.refreshLayout.isRefreshing());
        assertEquals(3, home.banners.size());
        // Row 0 is the banner header, so every news row sits one position below its index in
        // infoList.
        View header = row(list, 0);
        BannerView banner = header.findViewById(R.id.banner);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(home.banners.get(0).getTitle(), ((TextView) header.findViewById(R.id.banner_title)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.banner_title).getVisibility());
        ProgressBar progress = header.findViewById(R.id.banner_progress);
        // Progress counts from 1: the first of 3 banners shows 1 of 3.
        assertEquals(1, progress.getProgress());
        assertEquals(3, progress.getMax());
        TestSupport.click(banner.getChildAt(0));
        // A banner tap opens the news whose id is that banner's infoId, passed as ID_INFO.
        assertEquals((int) home.banners.get(0).getInfoId(), shadowOf(main).getNextStartedActivity().getIntExtra("ID_INFO", 0));
        // Four seconds on the main looper let the banner scroll once by itself, so progress
        // becomes 2 and the title follows the second banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // autoscroll
        assertEquals(2, progress.getProgress());
        assertEquals(home.banners.get(1).getTitle(), ((TextView) header.findViewById(R.id.banner_title)).getText().toString());

        // List position 2 is infoList index 1 because of the header.
        itemClick(list, 2);
        assertEquals((int) home.infoList.get(1).getInfoId(), shadowOf(main).getNextStartedActivity().getIntExtra("ID_INFO", 0));

        // load more asks from the 10 news shown (banners don't count): channel 1 holds 14 news
        TestSupport.click(footer(list));
        TestSupport.waitUntil(() -> home.infoList.size() == 14);
        // offset counts news only: 10 from the first page plus 4 more gives 14.
        assertEquals(14, home.offset);
        assertEquals(Integer.valueOf(14), home.infoList.get(13).getInfoId());
        // Only the first page is cached, 10 news, even though 14 are now loaded.
        assertEquals(10, cached(TypeInformation.HOME, 1).getInfoList().size());
    }

    @Test
    public void commonChannelListsItsNewsAndOpensOne() {
        open();
        PushFragment common = page(PushFragment.class, 2);
        // Channel 2 holds 4 news in a single page.
        TestSupport.waitUntil(() -> common.infos.size() == 4);
        ListView list = common.getView().findViewById(R.id.frpush_lv_list);
        itemClick(list, 0);
        // This list has no header, so position 0 is the first news, id 15.
        assertEquals(15, shadowOf(main).getNextStartedActivity().getIntExtra("ID_INFO", 0));
        // Lists are cached under INFORMATION_LIST with the parameters "2" and the channel id.
        assertNotNull(CacheManager.getInstance(main).getCacheWithParams(CacheKey.INFORMATION_LIST, "2", 2));
        loadToEnd(list);
        // Loading to the end leaves the cached first page at its 4 news.
        assertEquals(4, cached(TypeInformation.COMMON, 2).getInfoList().size());
    }

    @Test
    public void topicsOpenASubjectWithItsNews() {
        open();
        TopicsFragment topics = page(TopicsFragment.class, 4);
        // Channel 4 lists 2 subjects.
        TestSupport.waitUntil(() -> topics.subjects.size() == 2);
        // Topics has a footer too; after it says there is no more, the cache still holds the 2
        // subjects.
        loadToEnd((ListView) topics.getView().findViewById(R.id.list));
        assertEquals(2, cached(TypeInformation.SUBJECT, 4).getSubjectList().size());
        itemClick((ListView) topics.getView().findViewById(R.id.list), 0);
        TopicsActivity subject = follow(main, TopicsActivity.class);
        ListView list = subject.findViewById(R.id.act_topics_lv);
        // items() leaves out the header, so 3 is the subject's news count.
        TestSupport.waitUntil(() -> items(list).getCount() == 3);
        // row(list, 0) builds the header from the full adapter, which carries the subject's title.
        assertEquals("年末行情展望", ((TextView) row(list, 0).findViewById(R.id.header_topics_title_txt)).getText().toString());
        // Position 1 is the first news after the header, id 13.
        itemClick(list, 1);
        assertEquals(13, shadowOf(subject).getNextStartedActivity().getIntExtra("ID_INFO", 0));
    }

    @Test
    public void activitiesOpenTheActivityPageAndShareIt() {
        open();
        ActivitiesFragment activities = page(ActivitiesFragment.class, 5);
        // Channel 5 lists 3 activities.
        TestSupport.waitUntil(() -> activities.activities.size() == 3);
        loadToEnd((ListView) activities.getView().findViewById(R.id.activities_list));
        assertEquals(3, cached(TypeInformation.ACTIVITIES, 5).getActivityList().size());
        // Position 1 is the second activity, whose id 2 appears in the page URL below.
        itemClick((ListView) activities.getView().findViewById(R.id.activities_list), 1);
        UrlActivity page = follow(main, UrlActivity.class);
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.activity_url_web));
        // The URL carries userId=0 because setUp logged out, and the activityId of the tapped row.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().endsWith("/files/activity.html?userId=0&activityId=2"));

        // The copy_url button opens the share popup.
        TestSupport.click(page.findViewById(R.id.copy_url));
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        TestSupport.click(share.getContentView().findViewById(R.id.wechatMomentsImage));
        // A share to WeChat Moments ends with the success toast, and the popup is closed after it.
        TestSupport.waitUntil(() -> "分享成功".equals(toast()));
        assertFalse(share.isShowing());
        // the link goes out as the shared URL
        TestSupport.click(page.findViewById(R.id.copy_url));
        // A second share, to QQ, is made only to read what ShareSDK logged.
        TestSupport.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qqImage));
        List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("ShareSDK");
        // The last ShareSDK log entry must carry the page's loaded URL as its url field.
        assertTrue(shared.get(shared.size() - 1).msg.contains(", url=" + web.getLastLoadedUrl() + ","));
    }

    @Test
    public void newsDetailShowsRelatedNewsAndCollectsForALoggedInUser() {
        // openNews finds news 1 in the home list and opens it through a row click.
        NewsActivity news = openNews(1);
        assertEquals("美联储维持利率不变，暗示明年或放缓加息节奏", ((TextView) news.findViewById(R.id.shortTitleText)).getText().toString());
        ListView related = news.findViewById(R.id.relatedListView);
        // Three related news are listed, and the list and the comment count are visible.
        assertEquals(3, related.getAdapter().getCount());
        assertEquals(View.VISIBLE, related.getVisibility());
        assertEquals(View.VISIBLE, news.findViewById(R.id.commentCountText).getVisibility());
        itemClick(related, 0);
        // Tapping related row 0 opens news 2.
        assertEquals(2, shadowOf(news).getNextStartedActivity().getIntExtra("ID_INFO", 0));

        View collect = news.findViewById(R.id.collectButton);
        // Logged out, collecting only shows the login toast and leaves the button unselected.
        TestSupport.click(collect);
        assertEquals("请先登录", toast());
        assertFalse(collect.isSelected());

        TestSupport.login("13800138000", "123456");
        TestSupport.click(collect);
        TestSupport.waitUntil(() -> collect.isSelected());
        assertEquals("收藏成功", toast());
        // After a successful collect NewsActivity sets result code 3111 for its caller.
        assertEquals(3111, shadowOf(news).getResultCode());
        // A second tap removes the collection and unselects the button.
        TestSupport.click(collect);
        TestSupport.waitUntil(() -> !collect.isSelected());
        assertEquals("取消收藏成功", toast());
    }

    @Test
    public void commentsListPraiseAndPostForALoggedInUser() {
        NewsActivity news = openNews(1);
        TestSupport.click(news.findViewById(R.id.commentButton));
        // peek so that follow() below can still take the same intent.
        Intent request = shadowOf(news).peekNextStartedActivity();
        assertEquals(NewsActivity.class.getSimpleName(), request.getAction());
        CommentActivity comments = follow(news, CommentActivity.class);
        ListView list = comments.findViewById(R.id.list);
        // Waits for the first page of comments; its size is kept to compare with the cache.
        TestSupport.waitUntil(() -> items(list).getCount() > 0);
        int firstPage = items(list).getCount();
        TestSupport.click(footer(list));
        // After load-more the footer goes back to either of its two resting texts.
        TestSupport.waitUntil(() -> "上拉加载更多".equals(footerText(list)) || "没有更多了".equals(footerText(list)));
        // The comment cache for news 1 holds only the first page, as many as were shown before
        // load-more.
        assertEquals(firstPage, JSON.parseObject(CacheManager.getInstance(comments).getCacheWithParams(CacheKey.INFORMATION_COMMENT, 1).getValue()).getJSONArray("commentList").size());
        EditText edit = comments.findViewById(R.id.commentEdit);
        // The comment box has focus as soon as the screen opens.
        assertTrue(edit.hasFocus());
        CommentDto first = (CommentDto) items(list).getItem(0);
        int praises = first.getPraiseCount();

        // Logged out, a praise fails with the praise-failed toast.
        TestSupport.click(row(list, 0).findViewById(R.id.radio_praise));
        assertEquals(comments.getString(R.string.toast_praise_failed), toast());
        // With empty text, sending is refused with the empty-content toast even while logged out.
        TestSupport.click(comments.findViewById(R.id.sendButton));
        assertEquals("请输入评论内容", toast());

        TestSupport.login("13800138000", "123456");
        TestSupport.click(row(list, 0).findViewById(R.id.radio_praise));
        // A praise updates the same CommentDto the adapter holds: its count grows by one and
        // isPraise becomes "2".
        TestSupport.waitUntil(() -> first.getPraiseCount() == praises + 1);
        assertEquals("2", first.getIsPraise());

        edit.setText("观点很清楚");
        TestSupport.click(comments.findViewById(R.id.sendButton));
        // The posted comment appears at the top of the list.
        TestSupport.waitUntil(() -> "观点很清楚".equals(((CommentDto) items(list).getItem(0)).getContent()));
        // CommentActivity ends with result 3000; once it is passed back, NewsActivity sets 3000 as
        // its own result.
        assertEquals(3000, shadowOf(comments).getResultCode());
        shadowOf(news).receiveResult(request, 3000, null);
        assertEquals(3000, shadowOf(news).getResultCode());
    }

    @Test
    public void newsItemIsSharedThroughTheShareWindow() {
        // News 2 is opened through the home list as in openNews(1).
        NewsActivity news = openNews(2);
        TestSupport.click(news.findViewById(R.id.shareButton));
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        TestSupport.click(share.getContentView().findViewById(R.id.qqImage));
        TestSupport.waitUntil(() -> "分享成功".equals(toast()));
    }

    // ---- rules ----

    @Test
    public void savedOrderShowsSavedChannelsOnlyAndNewOnesStartHidden() {
        // Saved order 6, 99, 2: known ids are shown in that order, the unknown 99 is dropped, and
        // every channel not saved starts hidden.
        RuntimeEnvironment.getApplication().getSharedPreferences("config.xml", Context.MODE_PRIVATE).edit()
                .putString("information_channel", "[{\"channelId\":6},{\"channelId\":99},{\"channelId\":2}]").commit();
        open();
        assertEquals(Arrays.asList("原油", "外汇"), titles(InformationFragment.firstCreator));
        assertEquals(Arrays.asList("要闻", "贵金属", "专题", "活动"), titles(InformationFragment.secondCreator));
        // an unknown channel type gets the common list page
        assertEquals(PushFragment.class, InformationFragment.firstCreator.create().get(0).instantiate(main, 0).getClass());
    }

    @Test
    public void noSavedChannelOnlineShowsTheEmptyTextWithoutCaching() {
        // Only an unknown id is saved, so nothing is shown even though the server answers.
        RuntimeEnvironment.getApplication().getSharedPreferences("config.xml", Context.MODE_PRIVATE).edit()
                .putString("information_channel", "[{\"channelId\":99}]").commit();
        main = TestSupport.launchMain();
        info = fragment(main);
        TextView empty = info.getView().findViewById(R.id.info_emptyText);
        // idle tells the channel load has finished, so the text is the final one.
        TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE && info.idle);
        assertEquals("暂无频道，点击重试", empty.getText().toString());
        // With no channel to show, nothing is cached.
        assertNull(CacheManager.getInstance(main).getCache(CacheKey.INFORMATION_CHANNEL));
    }

    @Test
    public void channelErrorsShowTheirTextAndTappingRetries() {
        String base = TestSupport.server().baseUrl();
        // root is the server address up to the API path, so other paths on the same server can be
        // reached.
        String root = base.substring(0, base.indexOf("/Finance"));
        // A path that does not exist gives the network-error text.
        System.setProperty(API, root + "/missing?");
        main = TestSupport.launchMain();
        info = fragment(main);
        TextView empty = info.getView().findViewById(R.id.info_emptyText);
        TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE && info.idle);
        assertEquals("网络异常，点击重试", empty.getText().toString());

        // A page that is not the expected answer gives the data-error text after a tap retries.
        System.setProperty(API, root + "/files/activity.html?");
        TestSupport.click(empty);
        TestSupport.waitUntil(() -> "数据异常，请重试".equals(empty.getText().toString()) && info.idle);

        // A closed local port refuses the connection and gives the load-error text.
        System.setProperty(API, "http://127.0.0.1:1/");
        TestSupport.click(empty);
        TestSupport.waitUntil(() -> "加载出错，请重试".equals(empty.getText().toString()) && info.idle);

        // Back at the server, a tap loads the five channels and hides the empty text.
        System.setProperty(API, base);
        TestSupport.click(empty);
        TestSupport.waitUntil(() -> InformationFragment.firstCreator.create().size() == 5);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void listsWithNothingShownShowTheErrorText() {
        open();
        page(GlobalFragment.class, 1);
        // With the cache emptied and the URL unreachable, every rebuilt page has neither a cache
        // nor a server answer.
        CacheManager.getInstance(main).clearAll();
        System.setProperty(API, "http://127.0.0.1:1/");
        // rebuilding the pages gives fresh lists with no cache
        info.onActivityResult(0, 1234, null);
        TestSupport.waitUntil(() -> find(GlobalFragment.class, 1) != null && find(GlobalFragment.class, 1).emptyText.getVisibility() == View.VISIBLE
                && find(PushFragment.class, 2) != null && find(PushFragment.class, 2).emptyText.getVisibility() == View.VISIBLE);
        // The home page shows the empty_error string resource, while the common page shows its own
        // text.
        assertEquals(main.getString(R.string.empty_error), find(GlobalFragment.class, 1).emptyText.getText().toString());
        assertEquals("加载出错，请重试", find(PushFragment.class, 2).emptyText.getText().toString());
    }

    @Test
    public void aRecycledCommentRowShowsTheNextCommentsTitle() {
        // A row first bound to an untitled comment and then reused for a titled one must show the
        // title again.
        CommentDto untitled = new CommentDto(), titled = new CommentDto();
        untitled.setAddTime(0L);
        titled.setAddTime(0L);
        titled.setTitle("回复");
        NewsCommentAdapter adapter = new NewsCommentAdapter(Arrays.asList(untitled, titled));
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        // The second getView passes the same row back as convertView, as a ListView does when it
        // recycles.
        View row = adapter.getView(0, null, parent);
        adapter.getView(1, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_title).getVisibility());
    }

    // ---- helpers ----

    private void open() {
        // Returns once the channels are in: firstCreator stays empty until then.
        main = TestSupport.launchMain();
        info = fragment(main);
        TestSupport.waitUntil(() -> !InformationFragment.firstCreator.create().isEmpty());
    }

    private NewsActivity openNews(int infoId) {
        open();
        GlobalFragment home = page(GlobalFragment.class, 1);
        TestSupport.waitUntil(() -> !home.infoList.isEmpty());
        ListView list = home.getView().findViewById(R.id.list);
        // i + 1 skips the banner header; the row is clicked only when the id is found.
        for (int i = 0; i < home.infoList.size(); i++)
            if (home.infoList.get(i).getInfoId() == infoId) itemClick(list, i + 1);
        NewsActivity news = follow(main, NewsActivity.class);
        TextView title = news.findViewById(R.id.shortTitleText);
        // The detail has loaded once its title is no longer empty.
        TestSupport.waitUntil(() -> title.getText().length() > 0);
        return news;
    }

    private static InformationFragment fragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof InformationFragment) return (InformationFragment) f;
        throw new AssertionError("no InformationFragment");
    }

    private <T extends Fragment> T page(Class<T> type, int channelId) {
        // The pager creates its fragments late, so this waits until the channel's fragment and its
        // view both exist.
        TestSupport.waitUntil(() -> find(type, channelId) != null && find(type, channelId).getView() != null);
        return find(type, channelId);
    }

    private <T extends Fragment> T find(Class<T> type, int channelId) {
        for (Fragment f : info.getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.getArguments().getInt("ID_CHANNEL") == channelId) return type.cast(f);
        return null;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the started intent off the queue and checks its target before building the screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as the system would.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static List<String> titles(FragmentPagerItems.Creator creator) {
        List<String> titles = new ArrayList<>();
        // create() is called on each use, so the titles reflect the creator's current channels.
        for (FragmentPagerItem item : creator.create()) titles.add(item.getTitle().toString());
        return titles;
    }

    /** An item click, past xUtils' 300 ms guard as TestSupport.click does. */
    private static void itemClick(ListView list, int position) {
        TestSupport.click(new View(list.getContext()));
        list.performItemClick(null, position, position);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter rather than using the on-screen child, so it works
        // without layout; positions include any header.
        return list.getAdapter().getView(position, null, list);
    }

    private static ListAdapter items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Strips the header and footer wrapper so counts and items are the data rows only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The first page of a list, as cached for the next start. */
    private InformationResponse cached(TypeInformation type, int channelId) {
        return JSON.parseObject(CacheManager.getInstance(main).getCacheWithParams(CacheKey.INFORMATION_LIST,
                type.getValue(), channelId).getValue(), InformationResponse.class);
    }

    /** Taps the footer once the first page is in, and waits until it tells there is no more. */
    private static void loadToEnd(ListView list) {
        // The footer shows this text once the first page is in and more can be asked for.
        TestSupport.waitUntil(() -> "上拉加载更多".equals(footerText(list)));
        TestSupport.click(footer(list));
        TestSupport.waitUntil(() -> "没有更多了".equals(footerText(list)));
    }

    private static String footerText(ListView list) {
        // Empty when the list has no footer; otherwise the footer's first child holds its status
        // text.
        return list.getFooterViewsCount() == 0 ? "" : ((TextView) ((ViewGroup) footer(list)).getChildAt(0)).getText().toString();
    }

    private static View footer(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The footer is the adapter's last position.
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // App toasts use their own layout, whose text sits in toast_message; null when nothing was
        // toasted.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
    }
}
