/*
 * Robolectric tests that walk the Signal tab's features from MainActivity against the stub server:
 * the tab list and channel management, the expert lists, the expert page, free and VIP signals,
 * payment and the invest forms. open launches MainActivity, taps the Signal tab and stores main
 * and signal, which page, find and tapRow then read, so open must come first. follow takes the
 * next Intent the shadow recorded, checks its target class and builds that activity, so each test
 * moves on one started screen at a time. Results are handed back by hand with receiveResult. setUp
 * and tearDown reset the URL, the cache, the login and Billing.paid.
 */
package com.talviren.clouddocumentary.main.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.TestSupport;
import com.talviren.clouddocumentary.channel.ChannelActivity;
import com.talviren.clouddocumentary.main.MainActivity;
import com.talviren.clouddocumentary.main.signal.expert.CommentFragment;
import com.talviren.clouddocumentary.main.signal.expert.ExpertActivity;
import com.talviren.clouddocumentary.main.signal.invest.InvestActivity;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.CommentDto;
import com.talviren.httplib.dto.SignalTypeDto;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.httplib.manager.UserManager;
import com.talviren.support.floatingbutton.AbsListViewDetectorImpl;

import static com.talviren.clouddocumentary.main.signal.Signals.click;
import static com.talviren.clouddocumentary.main.signal.Signals.newUser;
import static com.talviren.clouddocumentary.main.signal.Signals.pause;
import static com.talviren.clouddocumentary.main.signal.Signals.toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubs.server.Billing;

/**
 * The Signal tab's jobs from MainActivity against the stub server (types 外汇, 黄金, 原油, 指数; 外汇 holds
 * 12 experts, the first of them with two trades today, five this week).
 */
@RunWith(RobolectricTestRunner.class)
public class SignalTest {
    /**
     * System property holding the API base URL; open(false) and the statements test point it
     * elsewhere.
     */
    private static final String API = "clouddocumentary.api.url";
    /**
     * Set by open and used as the source of started activities.
     */
    private MainActivity main;
    /**
     * Set by open; stays null if no SignalFragment was found.
     */
    private SignalFragment signal;

    @Before
    public void setUp() {
        System.setProperty(API, TestSupport.server().baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        CacheManager.getInstance(app).clearAll();
        UserManager.getInstance(app).logout();
        Billing.paid = false;
    }

    @After
    public void tearDown() {
        System.setProperty(API, TestSupport.server().baseUrl());
        Billing.paid = false;
    }

    // ---- jobs ----

    @Test
    public void signalTypesShowAsTabsCachedAndReorderedThroughChannelManagement() {
        open();
        assertEquals(Arrays.asList("外汇", "黄金", "原油", "指数"), titles());
        // A successful load writes the type list under SIGNAL_CHANNEL.
        assertNotNull(CacheManager.getInstance(main).getCache(CacheKey.SIGNAL_CHANNEL));

        click(signal.getView().findViewById(R.id.tvMore));
        Intent request = shadowOf(main).peekNextStartedActivity();
        // The channel screen is started with an action equal to SignalFragment's simple name.
        assertEquals(SignalFragment.class.getSimpleName(), request.getAction());
        ChannelActivity channels = follow(main, ChannelActivity.class);
        pause();
        ((ListView) channels.findViewById(R.id.shownList)).performItemClick(null, 1, 1);   // 黄金 hidden
        // Hiding a type sets the result code straight away, without closing the screen.
        assertEquals(1234, shadowOf(channels).getResultCode());
        // Robolectric does not pass the result back by itself, so it is delivered to main here
        // with the same request Intent.
        shadowOf(main).receiveResult(request, 1234, null);

        ViewPager pager = signal.getView().findViewById(R.id.viewPager);
        // With 黄金 hidden, four tabs become three and 原油 moves to position 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("原油", pager.getAdapter().getPageTitle(1));
        List<SignalTypeDto> saved = JSON.parseArray(main.getSharedPreferences("config.xml", Context.MODE_PRIVATE)
                .getString("signal_channel", null), SignalTypeDto.class);
        List<Integer> ids = new ArrayList<>();
        for (SignalTypeDto dto : saved) ids.add(dto.getSignalTypeId());
        // The saved order holds the type ids that are still shown: 外汇 1, 原油 3, 指数 4.
        assertEquals(Arrays.asList(1, 3, 4), ids);
    }

    @Test
    public void unreachableServerShowsTheReasonAndATapRetries() {
        open(false);
        TextView empty = signal.getView().findViewById(R.id.emptyText);
        // The error text is read once refreshing is enabled again, that is, after the failed
        // request has ended.
        TestSupport.waitUntil(() -> signal.refreshEnabled && empty.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.request_error_other), empty.getText().toString());

        // Pointing back at the stub server before the tap lets the retry succeed.
        System.setProperty(API, TestSupport.server().baseUrl());
        click(empty);
        TestSupport.waitUntil(() -> !SignalFragment.mainCreator.create().isEmpty());
        // Once types load, the error text is hidden again.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void expertsRefreshLoadMoreAreCachedAndTheInvestButtonFollowsTheSelectedList() {
        open();
        CoinFragment forex = page(0);
        // The first page brings 10 experts; the footer loads the remaining 2 of 外汇's 12.
        TestSupport.waitUntil(() -> forex.experts.size() == 10);
        ListView list = forex.getView().findViewById(R.id.signal_list_lv);
        footer(list).performClick();
        TestSupport.waitUntil(() -> forex.experts.size() == 12);
        assertEquals("均线大师", forex.experts.get(11).getName());
        // Expert lists are cached per signal type, here type 1.
        assertNotNull(CacheManager.getInstance(main).getCacheWithParams(CacheKey.SIGNAL_LIST, 1));

        ViewPager pager = signal.getView().findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        CoinFragment gold = page(1);
        // Showing page 1 gives its list a scroll detector.
        assertTrue(scrollListener(gold.getView().findViewById(R.id.signal_list_lv)) instanceof AbsListViewDetectorImpl);
        pager.setCurrentItem(0);
        assertTrue(scrollListener(list) instanceof AbsListViewDetectorImpl);
        // After returning to page 0 that list's detector holds main's left button, the invest
        // button, so the button follows whichever list is shown.
        assertSame(main.findViewById(R.id.left), ReflectionHelpers.getField(scrollListener(list), "button"));
    }

    @Test
    public void expertPageShowsIntroTradeDataTradeMapAndComments() {
        // Row 0's name opens that expert's page.
        ExpertActivity expert = tapRow(0, R.id.name, ExpertActivity.class);
        assertEquals("稳健交易者", ((TextView) expert.findViewById(R.id.text_name)).getText().toString());
        ViewPager pager = expert.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The expert page has four tabs, the last being 评论.
        assertEquals("评论", pager.getAdapter().getPageTitle(3));
        TestSupport.idle();
        assertTrue(((TextView) expert.findViewById(R.id.text_intro)).getText().toString().startsWith("稳健交易者"));
        assertTrue(((TextView) expert.findViewById(R.id.text_total_trades)).getText().length() > 0);
        pager.setCurrentItem(2);
        TestSupport.idle();
        // The trade-map tab has data for this expert, so its empty text is hidden.
        assertEquals(View.GONE, expert.findViewById(R.id.text_empty).getVisibility());

        pager.setCurrentItem(3);
        TestSupport.idle();
        CommentFragment comments = null;
        for (Fragment f : expert.getSupportFragmentManager().getFragments())
            if (f instanceof CommentFragment) comments = (CommentFragment) f;
        // Copied into a final local so the lambdas below can use it.
        CommentFragment page = comments;
        // The fragment's own list is read by reflection, so its growth can be watched directly.
        List<CommentDto> shown = ReflectionHelpers.getField(page, "comments");
        TestSupport.waitUntil(() -> !shown.isEmpty());
        int before = shown.size();
        View more = footer(page.getView().findViewById(R.id.list_view));
        more.performClick();
        // The footer's first child turns to "没有更多了" once a load-more returns nothing further.
        TestSupport.waitUntil(() -> "没有更多了".equals(((TextView) ((android.view.ViewGroup) more).getChildAt(0)).getText().toString()));
        // The cached first page holds exactly the comments loaded before load-more, so loading
        // more does not change it.
        assertEquals(before, JSON.parseObject(CacheManager.getInstance(main).getCacheWithParams(CacheKey.SIGNAL_COMMENT, 1).getValue()).getJSONArray("commentList").size());
        EditText edit = page.getView().findViewById(R.id.edit_comment);
        edit.setText("信号不错");
        click(page.getView().findViewById(R.id.btn_send));
        // Sending while logged out is refused with a toast before any request.
        assertEquals("请先登录", toast());

        newUser();
        click(page.getView().findViewById(R.id.btn_send));
        // After login the send succeeds and the list grows by one.
        TestSupport.waitUntil(() -> shown.size() == before + 1);
        // The new comment goes to the top of the list.
        assertEquals("信号不错", shown.get(0).getContent());
        ListView list = page.getView().findViewById(R.id.list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("信号用户", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("信号不错", ((TextView) row.findViewById(R.id.content)).getText().toString());
        // The input is cleared after a successful send.
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void freeSignalsFilterByDayWeekMonthAndCustomDatesAndRowsExpand() {
        // Row 0's detail button opens the free-signal screen for the first expert.
        SeeFreeActivity free = tapRow(0, R.id.detail, SeeFreeActivity.class);
        TestSupport.waitUntil(() -> free.idle && free.transactions.size() == 2);
        TextView closed = free.findViewById(R.id.closed_trade_text);
        assertEquals("-49.00", closed.getText().toString());
        assertEquals(free.getResources().getColor(R.color.stock_down), closed.getCurrentTextColor());

        ListView list = free.findViewById(R.id.list);
        pause();
        list.performItemClick(null, 0, 0);
        View row = list.getAdapter().getView(0, null, list);
        // Tapping a row expands it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.expanded).getVisibility());

        free.findViewById(R.id.week_btn).performClick();
        TestSupport.waitUntil(() -> free.idle && free.transactions.size() == 5);
        free.findViewById(R.id.month_btn).performClick();
        TestSupport.waitUntil(() -> free.idle && free.transactions.size() == 10);
        // After the month reload the first row is collapsed again, so expansion does not survive a
        // reload.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.expanded).getVisibility());

        free.findViewById(R.id.custom_btn).performClick();
        // Before any search, the custom filter shows a prompt to pick dates.
        assertEquals(free.getString(R.string.text_custom_datepicker), ((TextView) free.findViewById(R.id.empty_text)).getText().toString());
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -2);
        pickDate(free, R.id.start_btn, from);
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(from.getTime()), ((TextView) free.findViewById(R.id.start_btn)).getText().toString());
        click(free.findViewById(R.id.search_btn));
        // Only the start is moved, to two days ago; with the end left as it is, the range holds 3
        // trades.
        TestSupport.waitUntil(() -> free.idle && free.transactions.size() == 3);
    }

    @Test
    public void vipAsksTheGuideThenPaysAndShowsTheGuideToABuyer() {
        open();
        CoinFragment forex = page(0);
        TestSupport.waitUntil(() -> forex.experts.size() == 10);
        ListView list = forex.getView().findViewById(R.id.signal_list_lv);
        // Row 5's buy button is used both before and after paying.
        View row = list.getAdapter().getView(5, null, list);
        row.findViewById(R.id.buy).performClick();
        // The buy button refuses a logged-out user with a toast.
        assertEquals("请先登录", toast());

        newUser();
        row.findViewById(R.id.buy).performClick();
        // The Intent is awaited instead of read at once, because it appears only after
        // asynchronous work.
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent request = shadowOf(main).peekNextStartedActivity();
        PayVipActivity pay = follow(main, PayVipActivity.class);
        GridView prices = pay.findViewById(R.id.gridview);
        TestSupport.waitUntil(() -> prices.getAdapter().getCount() == 4);
        TextView balance = pay.findViewById(R.id.balance_text);
        TestSupport.waitUntil(() -> balance.getText().length() > 0);
        // Balance text has the form 余额：<amount with two decimals>元.
        assertTrue(balance.getText().toString().matches("余额：\\d+\\.\\d\\d元"));
        assertTrue(((TextView) pay.findViewById(R.id.points_text)).getText().toString().startsWith("积分："));

        click(pay.findViewById(R.id.paypt_btn));               // 一年 = 8990 points
        // The points the new user holds cannot cover 一年, so the 积分不足 toast appears.
        TestSupport.waitUntil(() -> "积分不足".equals(toast()));
        click(pay.findViewById(R.id.wechat_btn));
        TestSupport.waitUntil(() -> "支付未完成".equals(toast()));
        // With Billing.paid false the WeChat payment is reported unfinished and the screen stays
        // open.
        assertTrue(!pay.isFinishing());

        Billing.paid = true;
        click(pay.findViewById(R.id.alipay_btn));
        TestSupport.waitUntil(pay::isFinishing);
        assertEquals(3222, shadowOf(pay).getResultCode());
        // The payment result is fed back to main so the expert counts as bought.
        shadowOf(main).receiveResult(request, 3222, null);

        row.findViewById(R.id.buy).performClick();
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Once bought, the same button opens the VIP screen instead of payment.
        SeeVipActivity vip = follow(main, SeeVipActivity.class);
        assertEquals("量化先锋", ((TextView) vip.findViewById(R.id.title_text)).getText().toString());
        WebView web = vip.findViewById(R.id.webview);
        // The guide text is loaded into the WebView with loadDataWithBaseURL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("量化先锋 VIP指导"));
    }

    @Test
    public void investFormsShowRemarksValidateAndSubmitForALoggedInUser() {
        open();
        click(signal.getView().findViewById(R.id.left));
        InvestActivity invest = follow(main, InvestActivity.class);
        TextView remarks = invest.findViewById(R.id.text_entrust_remarks);
        TestSupport.waitUntil(() -> remarks.getText().toString().startsWith("委托我们"));
        // The entrust statement is cached under STATEMENT with the parameter "1".
        assertNotNull(CacheManager.getInstance(invest).getCacheWithParams(CacheKey.STATEMENT, "1"));
        ((RadioGroup) invest.findViewById(R.id.tab_group)).getChildAt(1).performClick();
        TestSupport.idle();
        TextView becomeRemarks = invest.findViewById(R.id.text_remarks);
        // The second tab loads its own statement, told apart by its opening words.
        TestSupport.waitUntil(() -> becomeRemarks.getText().toString().startsWith("成为专家"));
        ((RadioGroup) invest.findViewById(R.id.tab_group)).getChildAt(0).performClick();
        TestSupport.idle();

        click(invest.findViewById(R.id.btn_entrust_submit));
        // Submitting while logged out is refused before any check of the fields.
        assertEquals("请先登录", toast());

        click(invest.findViewById(R.id.text_call));
        Intent dial = shadowOf(invest).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call link opens the dialer with the number filled in, without placing a call.
        assertEquals("tel:4008001234", dial.getDataString());

        newUser();
        EditText phone = invest.findViewById(R.id.edit_entrust_phone);
        EditText name = invest.findViewById(R.id.edit_entrust_name);
        click(invest.findViewById(R.id.btn_entrust_submit));
        // The phone checks run in order: empty, then length (10 digits here), then validity (a
        // number starting 12 here).
        assertEquals("请输入手机号码", toast());
        phone.setText("1380013800");
        click(invest.findViewById(R.id.btn_entrust_submit));
        assertEquals("手机号码长度不正确", toast());
        phone.setText("12800138000");
        click(invest.findViewById(R.id.btn_entrust_submit));
        assertEquals("手机号码无效", toast());
        phone.setText("13800138000");
        click(invest.findViewById(R.id.btn_entrust_submit));
        // With a valid phone the next check is the name.
        assertEquals("请输入姓名称呼", toast());
        name.setText(" 王先生 ");
        click(invest.findViewById(R.id.btn_entrust_submit));
        // A name padded with spaces passes, the form is sent and the screen closes.
        TestSupport.waitUntil(invest::isFinishing);
        assertEquals("提交成功", toast());
    }

    @Test
    public void statementsFailingAfterTheInvestScreenWasLeft() throws Exception {
        // The socket is bound but never accepts, so requests connect and then get no answer until
        // it is closed.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty(API, "http://127.0.0.1:" + silent.getLocalPort());
            ActivityController<InvestActivity> invest = Robolectric.buildActivity(InvestActivity.class).setup();
            ((RadioGroup) invest.get().findViewById(R.id.tab_group)).getChildAt(1).performClick();
            TestSupport.idle();
            // The screen is destroyed while both statement requests are still pending; they fail
            // once the socket closes.
            invest.pause().stop().destroy();
        }
        // one error toast for each statement; a fault in their callbacks would come back as another
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() >= 2);
        pause();
        TestSupport.idle();
        // After the pause and idle, no more than the two expected toasts have appeared.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    // ---- helpers ----

    private void open() {
        open(true);
    }

    /** With serverUp false the Signal tab opens while the server can't be reached. */
    private void open(boolean serverUp) {
        main = TestSupport.launchMain();
        // Loopback port 1, where nothing is expected to listen.
        if (!serverUp) System.setProperty(API, "http://127.0.0.1:1");
        ((RadioGroup) main.findViewById(R.id.main_tab)).getChildAt(2).performClick();
        TestSupport.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof SignalFragment) signal = (SignalFragment) f;
        // Waiting for the types is skipped when the server is down, since they would not arrive.
        if (serverUp) TestSupport.waitUntil(() -> !SignalFragment.mainCreator.create().isEmpty());
    }

    private CoinFragment page(int position) {
        // Waits until the pager has created the page and its view, as the pager builds pages
        // lazily.
        TestSupport.waitUntil(() -> find(position) != null && find(position).getView() != null);
        return find(position);
    }

    private CoinFragment find(int position) {
        for (Fragment f : signal.getChildFragmentManager().getFragments())
            if (f instanceof CoinFragment && FragmentPagerItem.getPosition(f.getArguments()) == position)
                return (CoinFragment) f;
        return null;
    }

    private <T extends Activity> T tapRow(int position, int viewId, Class<T> type) {
        open();
        CoinFragment forex = page(0);
        // Waits only for the first expert page, enough for the row at position 0.
        TestSupport.waitUntil(() -> !forex.experts.isEmpty());
        ListView list = forex.getView().findViewById(R.id.signal_list_lv);
        // The row view is built through the adapter, and the tap goes to the given child view.
        list.getAdapter().getView(position, null, list).findViewById(viewId).performClick();
        return follow(main, type);
    }

    private static void pickDate(Activity activity, int buttonId, Calendar date) {
        click(activity.findViewById(buttonId));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (FragmentPagerItem item : SignalFragment.mainCreator.create()) titles.add(item.getTitle().toString());
        return titles;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the Intent from the queue, unlike
        // peekNextStartedActivity, so each call moves on to the next started screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The activity is built with the very Intent that was started, so its extras carry over.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static AbsListView.OnScrollListener scrollListener(AbsListView list) {
        // The framework keeps the listener in a private field, read here by reflection.
        return ReflectionHelpers.getField(list, "mOnScrollListener");
    }

    private static View footer(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The last adapter position is the list's load-more footer.
        return adapter.getView(adapter.getCount() - 1, null, list);
    }
}
