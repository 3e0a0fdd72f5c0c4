/*
 * Drives each job reachable from the Me tab of MainActivity against the stub server and checks
 * what the user sees and what is started. A test opens the tab through the Me helpers, acts with
 * click, itemClick, type or loadMore, and waits with TestSupport.waitUntil for the asynchronous
 * replies. Screens opened for a result are taken from MainActivity's shadow queue, and their
 * results are fed back by hand with receiveResult. Server data, the logged-in user and the caches
 * are shared process state, so setUp returns to a logged-out user first.
 */
package com.talviren.clouddocumentary.main.me;

import static com.talviren.clouddocumentary.main.me.Me.click;
import static com.talviren.clouddocumentary.main.me.Me.list;
import static com.talviren.clouddocumentary.main.me.Me.started;
import static com.talviren.clouddocumentary.main.me.Me.startedForResult;
import static com.talviren.clouddocumentary.main.me.Me.text;
import static com.talviren.clouddocumentary.main.me.Me.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.TestSupport;
import com.talviren.clouddocumentary.main.MainActivity;
import com.talviren.clouddocumentary.main.UrlActivity;
import com.talviren.clouddocumentary.main.information.news.NewsActivity;
import com.talviren.clouddocumentary.main.me.set.AboutUsActivity;
import com.talviren.clouddocumentary.main.me.set.FeedbackActivity;
import com.talviren.clouddocumentary.main.me.set.SetActivity;
import com.talviren.clouddocumentary.main.me.set.StatementActivity;
import com.talviren.clouddocumentary.main.me.wallet.RechargeActivity;
import com.talviren.clouddocumentary.main.me.wallet.RecordActivity;
import com.talviren.clouddocumentary.main.me.wallet.WalletActivity;
import com.talviren.clouddocumentary.main.me.wallet.WithdrawalsActivity;
import com.talviren.clouddocumentary.start.LoginActivity;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.BalanceDto;
import com.talviren.httplib.dto.UserDto;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.httplib.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/** Each job of the Me tab, from MainActivity's Me tab against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    @Before
    public void setUp() {
        TestSupport.server();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    @Test
    public void loggedOutHeaderTabsAndListsLeadToLogin() {
        MainActivity main = Me.meTab();
        MeFragment me = Me.me(main);
        assertEquals("点击登录", text(me.getView(), R.id.nickname));
        List<Fragment> tabs = Me.tabs(me);
        // Checks all four tab headers for a top compound drawable, index 1 of
        // getCompoundDrawables.
        for (int i = 0; i < 4; i++) {
            TextView tab = (TextView) ((com.talviren.widget.SmartTabLayout) me.getView().findViewById(R.id.tab_layout)).getTabAt(i);
            assertNotNull(tab.getCompoundDrawables()[1]);
        }
        assertEquals("登录后查看，点击登录", text(tabs.get(0).getView(), R.id.empty_view));
        assertEquals("登录后查看收藏，点击登录", text(tabs.get(1).getView(), R.id.act_activities_empty_txt));
        assertEquals("登录后查看，点击登录", text(tabs.get(2).getView(), R.id.empty_view));
        // The share tab shows no empty view, so its login prompt is taken as child 1 of the
        // fragment's root layout.
        View shareTip = ((android.view.ViewGroup) tabs.get(3).getView()).getChildAt(1);
        assertEquals("登录后推荐好友赚积分，点击登录", ((TextView) shareTip).getText().toString());
        int[] empties = {R.id.empty_view, R.id.act_activities_empty_txt, R.id.empty_view};
        // The first three tabs are entered through their empty views and the fourth through the
        // tip; each must start LoginActivity for a result. getNextStartedActivityForResult removes
        // the intent it returns, so each pass checks a new start.
        for (int i = 0; i < 4; i++) {
            if (i < 3) click(tabs.get(i).getView(), empties[i]);
            else click(shareTip, R.id.tip);
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    @Test
    public void headerAndTabsFollowLoginAndLogout() {
        MainActivity main = Me.meTab();
        MeFragment me = Me.me(main);
        click(me.getView(), R.id.avatar);
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        // Logs in directly rather than driving LoginActivity; the returned result then only tells
        // the fragment to refresh from the stored user.
        UserDto user = TestSupport.login(Me.PHONE, Me.PASSWORD);
        shadowOf(main).receiveResult(login, 1111, null);
        assertEquals(user.getNickName(), text(me.getView(), R.id.nickname));
        ListView reminders = Me.tabs(me).get(2).getView().findViewById(R.id.remind_list_view);
        // Reminders load after the header is refreshed, so the test waits for rows before logging
        // out, letting the later size check of 0 show that logout cleared them.
        TestSupport.waitUntil(() -> list(reminders) > 0);

        click(me.getView(), R.id.setting_item);
        // peek leaves the intent queued, so the same intent can be handed back to receiveResult
        // after SetActivity finishes.
        Intent setIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        SetActivity set = startedForResult(main);
        click(set, R.id.logoutButton);
        assertTrue(set.isFinishing());
        // Passes on whatever result code SetActivity set while logging out.
        shadowOf(main).receiveResult(setIntent, shadowOf(set).getResultCode(), null);
        assertEquals("点击登录", text(me.getView(), R.id.nickname));
        assertEquals(0, list(reminders));
        assertEquals("登录后查看，点击登录", text(Me.tabs(me).get(2).getView(), R.id.empty_view));
    }

    @Test
    public void myCommentsOpenTheirNews() {
        UserDto user = Me.newUser();
        // nanoTime keeps the comment text unique across runs against the same server.
        Me.comment(user.getUserId(), 2, "评论一条 " + System.nanoTime());
        MainActivity main = Me.meTab();
        Fragment comments = Me.tabs(Me.me(main)).get(0);
        ListView listView = comments.getView().findViewById(R.id.list_view);
        TestSupport.waitUntil(() -> list(listView) > 0);
        Me.itemClick(listView, 0);
        Intent news = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        // The intent must carry the id of the news item that was commented on, 2, under ID_INFO.
        assertEquals(2, news.getIntExtra("ID_INFO", -1));
    }

    @Test
    public void collectionsOpenTheirNews() {
        UserDto user = Me.newUser();
        Me.collect(user.getUserId(), 3);
        MainActivity main = Me.meTab();
        ListView listView = Me.tabs(Me.me(main)).get(1).getView().findViewById(R.id.frag_collection_lv);
        TestSupport.waitUntil(() -> list(listView) > 0);
        Me.itemClick(listView, 0);
        Intent news = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        // Same rule for collections: the collected item 3 is opened under ID_INFO.
        assertEquals(3, news.getIntExtra("ID_INFO", -1));
    }

    @Test
    public void reminderOpensAndIsMarkedRead() {
        UserDto user = Me.newUser();
        MainActivity main = Me.meTab();
        // A new user is expected to have at least one reminder, since the wait below needs a row.
        ListView listView = Me.tabs(Me.me(main)).get(2).getView().findViewById(R.id.remind_list_view);
        TestSupport.waitUntil(() -> list(listView) > 0);
        Me.itemClick(listView, 0);
        RemindInfoActivity info = started(main);
        String title = text(info.getWindow().getDecorView(), R.id.remind_title);
        assertFalse(title.isEmpty());
        // The content is checked to begin with two U+3000 ideographic spaces added as an indent.
        assertTrue(text(info.getWindow().getDecorView(), R.id.remind_content).startsWith("\u3000\u3000"));
        // Marking a reminder read goes to the server asynchronously after the screen opens, so the
        // test polls instead of asserting once.
        TestSupport.waitUntil(() -> Me.messageRead(user.getUserId(), title));
    }

    @Test
    public void recommendationsShareTheLink() {
        UserDto user = TestSupport.login(Me.PHONE, Me.PASSWORD);
        MainActivity main = Me.meTab();
        ShareFragment share = (ShareFragment) Me.tabs(Me.me(main)).get(3);
        ListView listView = share.getView().findViewById(R.id.share_list);
        // The wait is for more than one child because the phone is then read from child 1.
        TestSupport.waitUntil(() -> list(listView) > 1);
        assertTrue(text(listView, R.id.msgs).startsWith("您已推荐3位好友"));
        assertEquals("139****1234", text(listView.getChildAt(1), R.id.textview_phone));
        Me.loadMore(listView);
        // After loading more, the cached recommendList still holds 3 entries.
        assertEquals(3, Me.cached(CacheKey.ME_SHARE, user.getUserId(), "recommendList"));

        click(listView, R.id.to_share);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        View content = window.getContentView();
        String link = text(content, R.id.share_more_title_v);
        assertTrue(link.endsWith("userId=" + user.getUserId()));
        // A long click on the link copies its exact text to the clipboard.
        content.findViewById(R.id.share_more_title_v).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(content, R.id.weixin);
        // Picking a target closes the popup before the share runs.
        assertFalse(window.isShowing());
        TestSupport.waitUntil(() -> "分享成功".equals(toast()));
        // The popup is reopened for each target and its first content view is reused. Only the
        // newest ShareSDK log line is read, so each pass checks the link it just shared.
        for (int target : new int[]{R.id.qq, R.id.qzone, R.id.weixin, R.id.wx_time, R.id.sina}) {
            click(listView, R.id.to_share);
            click(content, target);
            List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("ShareSDK");
            assertTrue(shared.get(shared.size() - 1).msg.contains(", url=" + link + ","));
        }
    }

    @Test
    public void walletRechargeReachesBillingWhichAnswersUnpaid() {
        TestSupport.login(Me.PHONE, Me.PASSWORD);
        MainActivity main = Me.meTab();
        click(Me.me(main).getView(), R.id.earning_item);
        WalletActivity wallet = startedForResult(main);
        View root = wallet.getWindow().getDecorView();
        // The balance arrives from the server after the screen opens, hence the wait for the
        // currency sign.
        TestSupport.waitUntil(() -> text(root, R.id.tv_balance).startsWith("¥"));
        assertTrue(text(root, R.id.tv_points).endsWith("积分"));

        click(wallet, R.id.rl_recharge);
        RechargeActivity recharge = startedForResult(wallet);
        GridView grid = recharge.findViewById(R.id.gv_list);
        assertEquals(6, grid.getAdapter().getCount());
        // Picking grid item 1 writes its amount, 50.00, into the amount field.
        Me.itemClick(grid, 1);
        assertEquals("50.00", text(recharge.getWindow().getDecorView(), R.id.et_amount));
        click(recharge, R.id.rl_wechat_pay);
        TestSupport.waitUntil(() -> "支付未完成".equals(toast()));
        // An unpaid answer leaves RechargeActivity open so the user can try again.
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void withdrawalReloadsTheWallet() {
        // Worked case: a balance of 200 minus a withdrawal of 30 must show as 170.00 once the
        // wallet reloads.
        UserDto user = Me.newUserWithBalance(200);
        MainActivity main = Me.meTab();
        click(Me.me(main).getView(), R.id.earning_item);
        WalletActivity wallet = startedForResult(main);
        View root = wallet.getWindow().getDecorView();
        TestSupport.waitUntil(() -> "¥ 200.00".equals(text(root, R.id.tv_balance)));

        click(wallet, R.id.rl_withdrawal);
        // Peeked, not taken, so the intent stays available for receiveResult.
        Intent withdrawIntent = shadowOf(wallet).peekNextStartedActivityForResult().intent;
        WithdrawalsActivity withdraw = startedForResult(wallet);
        assertEquals("¥ 200.00", text(withdraw.getWindow().getDecorView(), R.id.tv_balance));
        Me.type(withdraw, R.id.et_amount, "30");
        Me.type(withdraw, R.id.et_account, "user@example.com");
        click(withdraw, R.id.btn_withdraw);
        TestSupport.waitUntil(withdraw::isFinishing);
        // WithdrawalsActivity finishes only after the server answers, and the code it sets, 7777,
        // is what the wallet is told.
        assertEquals(7777, shadowOf(withdraw).getResultCode());
        shadowOf(wallet).receiveResult(withdrawIntent, 7777, null);
        TestSupport.waitUntil(() -> "¥ 170.00".equals(text(root, R.id.tv_balance)));
        // The wallet in turn sets 3222 as its own result for MainActivity.
        assertEquals(3222, shadowOf(wallet).getResultCode());
    }

    @Test
    public void recordsListFourKinds() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Fixes the zone so the formatted time is stable; the old zone is put back at the end.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        UserDto user = Me.newUserWithBalance(100);
        Me.withdraw(user.getUserId(), 10);
        MainActivity main = Me.meTab();
        click(Me.me(main).getView(), R.id.earning_item);
        WalletActivity wallet = startedForResult(main);
        click(wallet, R.id.tv_record);
        RecordActivity records = started(wallet);
        List<Fragment> pages = records.getSupportFragmentManager().getFragments();
        // Expected first-row amounts per pager page; page 3 is only required to be non-empty.
        String[] expected = {"100.00", "-10.00", "-10.00", null};
        android.support.v4.view.ViewPager pager = records.findViewById(R.id.view_pager);
        for (int i = 0; i < 4; i++) {
            // Pages are built lazily, so each is selected and the main looper drained before its
            // list can be found, which is why the wait also allows a null list.
            pager.setCurrentItem(i);
            TestSupport.idle();
            final int page = i;
            TestSupport.waitUntil(() -> Me.recordList(records, page) != null && list(Me.recordList(records, page)) > 0);
            if (expected[i] != null) assertEquals(expected[i], text(Me.recordList(records, i).getChildAt(0), R.id.textview_amount));
        }
        // the time is shown in the device's zone, once
        View row = Me.recordList(records, 2).getChildAt(0);
        // Worked check: the same addTime formatted with the default GMT+08:00 zone must equal the
        // shown date and time joined by a space.
        long added = ((BalanceDto) Me.recordList(records, 2).getItemAtPosition(0)).getAddTime();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(added), text(row, R.id.listitem_textview_date) + " " + text(row, R.id.listitem_textview_time_text));
        TimeZone.setDefault(zone);
    }

    @Test
    public void myActivitiesOpenTheirPage() throws Exception {
        UserDto user = TestSupport.login(Me.PHONE, Me.PASSWORD);
        Me.joinActivity(user.getUserId(), 1);
        MainActivity main = Me.meTab();
        click(Me.me(main).getView(), R.id.activity_item);
        ActivitiesActivity activities = started(main);
        ListView listView = activities.findViewById(R.id.act_activities_lv);
        TestSupport.waitUntil(() -> list(listView) > 0);
        Me.itemClick(listView, 0);
        // A plain start, not one for a result, and it must carry the activity object under
        // OBJ_ACTIVITES.
        Intent page = shadowOf(activities).getNextStartedActivity();
        assertEquals(UrlActivity.class.getName(), page.getComponent().getClassName());
        assertNotNull(page.getSerializableExtra("OBJ_ACTIVITES"));
    }

    @Test
    public void loadingMoreKeepsTheFirstPageCached() throws Exception {
        UserDto user = Me.newUser();
        Me.comment(user.getUserId(), 2, "评论一条 " + System.nanoTime());
        Me.collect(user.getUserId(), 3);
        Me.joinActivity(user.getUserId(), 1);
        MainActivity main = Me.meTab();
        List<Fragment> tabs = Me.tabs(Me.me(main));
        // The three tabs with paged lists line up by index with their cache keys and the cached
        // field names.
        int[] lists = {R.id.list_view, R.id.frag_collection_lv, R.id.remind_list_view};
        CacheKey[] keys = {CacheKey.ME_COMMENT, CacheKey.ME_COLLECTION, CacheKey.ME_MESSAGE};
        String[] fields = {"commentList", "collectList", "messageList"};
        for (int i = 0; i < 3; i++) {
            ListView listView = tabs.get(i).getView().findViewById(lists[i]);
            // listView is newly declared on every pass, so the lambda captures that pass's list.
            TestSupport.waitUntil(() -> list(listView) > 0);
            int firstPage = list(listView);
            Me.loadMore(listView);
            // Loading a second page must not replace the cache: it still holds as many entries as
            // the first page showed.
            assertEquals(firstPage, Me.cached(keys[i], user.getUserId(), fields[i]));
        }
        click(Me.me(main).getView(), R.id.activity_item);
        ListView activities = ((ActivitiesActivity) started(main)).findViewById(R.id.act_activities_lv);
        TestSupport.waitUntil(() -> list(activities) > 0);
        Me.loadMore(activities);
        // Only the one joined activity is cached after loading more.
        assertEquals(1, Me.cached(CacheKey.ME_ACTIVITES, user.getUserId(), "activityList"));
    }

    @Test
    public void settingsSwitchesCacheAndPages() {
        MainActivity main = Me.meTab();
        click(Me.me(main).getView(), R.id.setting_item);
        SetActivity set = startedForResult(main);
        android.content.SharedPreferences config = set.getSharedPreferences("config.xml", Context.MODE_PRIVATE);
        // Each switch is checked against its stored value before the click, so the test holds for
        // any starting value of the shared config.
        boolean wifiOnly = config.getBoolean("isWifiLoad", false);
        click(set, R.id.wifiSwitch);
        assertEquals(!wifiOnly, config.getBoolean("isWifiLoad", false));
        boolean push = config.getBoolean("isPushMessage", false);
        click(set, R.id.pushSwitch);
        assertEquals(!push, PushManager.getInstance().isPushOn());
        assertEquals(!push, config.getBoolean("isPushMessage", false));
        // The second click puts push back to its starting state, so later tests see PushManager
        // unchanged.
        click(set, R.id.pushSwitch);
        assertEquals(push, PushManager.getInstance().isPushOn());

        // Something is written under ME_COMMENT first, so a null afterwards shows the clear
        // removed it.
        CacheManager.getInstance(set).putCache("{}", com.talviren.httplib.cache.CacheKey.ME_COMMENT);
        click(set, R.id.clearCacheView);
        assertEquals(null, CacheManager.getInstance(set).getCache(com.talviren.httplib.cache.CacheKey.ME_COMMENT));
        assertEquals("清除成功", toast());

        click(set, R.id.aboutView);
        assertEquals(AboutUsActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        click(set, R.id.stateView);
        assertEquals(StatementActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionCheckOffersTheServersApk() {
        MainActivity main = Me.meTab();
        click(Me.me(main).getView(), R.id.setting_item);
        SetActivity set = startedForResult(main);
        click(set, R.id.updateView);
        // The version answer is asynchronous, so the test waits for a showing dialog.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本 1.1", shadowOf(dialog).getTitle().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the looper so the positive button's download enqueue has run.
        TestSupport.idle();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) set.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // Worked example: the APK address is the server base URL with "/Finance" replaced by
        // "/files/app.apk".
        assertEquals(TestSupport.server().baseUrl().replace("/Finance", "/files/app.apk"),
                shadowOf(downloads.getRequest(0)).getUri().toString());
        // SetActivity watches the downloads provider, which is how it learns of progress.
        assertEquals(1, shadowOf(set.getContentResolver()).getContentObservers(Uri.parse("content://downloads/my_downloads")).size());
        // a failed download is not installed
        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        // The completion broadcast carries the id of the failed request.
        set.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(downloads.getRequest(0)).getId()));
        TestSupport.idle();
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void feedbackIsValidatedThenSent() {
        MainActivity main = Me.meTab();
        click(Me.me(main).getView(), R.id.setting_item);
        SetActivity set = startedForResult(main);
        click(set, R.id.feedbackView);
        FeedbackActivity feedback = started(set);
        Me.type(feedback, R.id.opinionView, "希望增加更多品种");
        // Ten digits gives the length message; the 11-digit number that follows gives the
        // invalid-number message; only 13800138000 passes.
        Me.type(feedback, R.id.phoneView, "1380013800");
        click(feedback, R.id.commitButton);
        assertEquals("手机号码长度不正确", toast());
        Me.type(feedback, R.id.phoneView, "12800138000");
        click(feedback, R.id.commitButton);
        assertEquals("手机号码无效", toast());
        assertFalse(feedback.isFinishing());
        Me.type(feedback, R.id.phoneView, "13800138000");
        click(feedback, R.id.commitButton);
        assertTrue(feedback.isFinishing());
        TestSupport.waitUntil(() -> "提交成功".equals(toast()));
    }
}
