/*
 * Robolectric tests that pin down the rules behind the Signal tab, the free-signal screen and the
 * VIP payment screen, run against the stub server named by the clouddocumentary.api.url system
 * property. setUp points that property at TestSupport's server and empties the cache, the
 * logged-in user and the config.xml preferences, so no test sees another test's saved tab order or
 * cached answers. tearDown restores the URL and Billing.paid, because tests redirect the URL to
 * UNREACHABLE and flip the payment flag. The helpers at the bottom open screens, pick dates
 * through the real DatePickerDialog and read view text.
 */
package com.talviren.clouddocumentary.main.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.TestSupport;
import com.talviren.clouddocumentary.main.MainActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.ExpertDto;
import com.talviren.httplib.dto.SignalTypeDto;
import com.talviren.httplib.dto.UserDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.PayResponse;
import com.talviren.httplib.http.type.TypePay;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.httplib.manager.UserManager;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import static com.talviren.clouddocumentary.main.signal.Signals.await;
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
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubs.server.Billing;

/** The rules the Signal tab's jobs rest on: the tab order, the transaction filters' dates, the colours, the price order. */
@RunWith(RobolectricTestRunner.class)
public class SignalRulesTest {
    /**
     * Key of the system property holding the API base URL; tests switch it between the stub server
     * and UNREACHABLE.
     */
    private static final String API = "clouddocumentary.api.url";
    /**
     * Loopback port 1, where nothing is expected to listen, so requests made after the switch
     * cannot reach a server.
     */
    private static final String UNREACHABLE = "http://127.0.0.1:1";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        System.setProperty(API, TestSupport.server().baseUrl());
        CacheManager.getInstance(app).clearAll();
        UserManager.getInstance(app).logout();
        // The saved tab order lives under "signal_channel" in these preferences, so clearing them
        // makes the tab fall back to the server or cache order.
        app.getSharedPreferences("config.xml", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @After
    public void tearDown() {
        // Needed because openSignal(UNREACHABLE) and the offline cases leave the property pointing
        // at the dead address.
        System.setProperty(API, TestSupport.server().baseUrl());
        // The price test sets this flag so the stub's billing completes a recharge.
        Billing.paid = false;
    }

    @Test
    public void savedOrderWinsAndOtherwiseTheFirstFiveTypesAreTabs() {
        // Type 9 is not among the stub server's types, so it checks how a saved order handles a
        // type that no longer exists.
        List<SignalTypeDto> saved = Arrays.asList(type(3, "原油"), type(9, "已下线"), type(1, "外汇"));
        app.getSharedPreferences("config.xml", Context.MODE_PRIVATE).edit().putString("signal_channel", JSON.toJSONString(saved)).commit();
        openSignal();
        // mainCreator is static on SignalFragment, so the wait reads it directly until the tab has
        // built its pages.
        TestSupport.waitUntil(() -> !SignalFragment.mainCreator.create().isEmpty());
        // The saved order 3, 9, 1 yields 原油 then 外汇: the unknown id 9 is dropped, and the server
        // types missing from the saved list go to the "more" creator.
        assertEquals(Arrays.asList("原油", "外汇"), titles(SignalFragment.mainCreator));
        assertEquals(Arrays.asList("黄金", "指数"), titles(SignalFragment.moreCreator));

        // offline with no saved order: the cached answer's first five types become tabs
        app.getSharedPreferences("config.xml", Context.MODE_PRIVATE).edit().clear().commit();
        List<SignalTypeDto> seven = new ArrayList<>();
        for (int i = 1; i <= 7; i++) seven.add(type(i, "类型" + i));
        // The cached value is the raw JSON of a server answer, reCode "0" plus the list, stored
        // under the same key a live load uses.
        CacheManager.getInstance(app).putCache("{\"reCode\":\"0\",\"signalTypeList\":" + JSON.toJSONString(seven) + "}", CacheKey.SIGNAL_CHANNEL);
        // The URL is switched after MainActivity launches, so the tab's own request fails and the
        // cache must supply the types.
        SignalFragment signal = openSignal(UNREACHABLE);
        // Waiting on refreshEnabled as well lets the failed request finish before the titles are
        // read.
        TestSupport.waitUntil(() -> signal.refreshEnabled && !SignalFragment.mainCreator.create().isEmpty());
        // With seven cached types and no saved order, ids 1 to 5 become tabs and 6 and 7 go to the
        // "more" list.
        assertEquals(Arrays.asList("类型1", "类型2", "类型3", "类型4", "类型5"), titles(SignalFragment.mainCreator));
        assertEquals(Arrays.asList("类型6", "类型7"), titles(SignalFragment.moreCreator));
        // Cached types count as content, so the error text stays hidden even though the request
        // failed.
        assertEquals(View.GONE, signal.getView().findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void customDatesStayInOrderAndTheFiltersTellNoDealFromNoSignal() {
        // Expert 1 has two trades today on the stub server; expert 15, used further down, has none
        // at all.
        SeeFreeActivity free = seeFree(1);
        TestSupport.waitUntil(() -> free.idle && !free.transactions.isEmpty());
        free.findViewById(R.id.custom_btn).performClick();
        Calendar threeDaysAgo = daysAgo(3);
        Calendar fiveDaysAgo = daysAgo(5);
        DatePickerDialog start = pickDate(free, R.id.start_btn, threeDaysAgo);
        // The start picker's upper limit falls on the end date's day: at least endDate and less
        // than one day after it.
        assertTrue(start.getDatePicker().getMaxDate() >= free.endDate.getTimeInMillis());
        assertTrue(start.getDatePicker().getMaxDate() < free.endDate.getTimeInMillis() + 24 * 3600 * 1000L);
        assertEquals(label(threeDaysAgo), text(free, R.id.start_btn));

        // an end before the start pulls the start to the same day
        DatePickerDialog end = pickDate(free, R.id.end_btn, fiveDaysAgo);
        assertTrue(end.getDatePicker().getMaxDate() >= System.currentTimeMillis());
        assertEquals(label(fiveDaysAgo), text(free, R.id.end_btn));
        assertEquals(label(fiveDaysAgo), text(free, R.id.start_btn));
        click(free.findViewById(R.id.search_btn));
        // The range five days ago to five days ago holds one trade, a loss of -54.00.
        TestSupport.waitUntil(() -> free.idle && free.transactions.size() == 1);
        assertEquals("-54.00", free.transactions.get(0).getProfit());

        // a custom range without trades, and a fixed filter without trades
        pickDate(free, R.id.start_btn, daysAgo(11));
        pickDate(free, R.id.end_btn, daysAgo(9));
        click(free.findViewById(R.id.search_btn));
        TestSupport.waitUntil(() -> free.idle && free.transactions.isEmpty());
        assertEquals(free.getString(R.string.text_no_deal), text(free, R.id.empty_text));
        assertEquals(View.GONE, free.findViewById(R.id.list_container).getVisibility());

        // An expert with no signals at all gets a different message from an empty date range.
        SeeFreeActivity none = seeFree(15);
        TestSupport.waitUntil(() -> none.idle && none.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.text_no_signal), text(none, R.id.empty_text));
    }

    @Test
    public void summaryAndRowsAreColouredBySign() {
        SeeFreeActivity free = seeFree(1);
        TestSupport.waitUntil(() -> free.idle && free.transactions.size() == 2);
        int up = free.getResources().getColor(R.color.stock_up);
        int down = free.getResources().getColor(R.color.stock_down);
        // Today's two trades total -49.00, shown in the down colour, while the balance is positive
        // and shows in the up colour.
        assertEquals("-49.00", text(free, R.id.closed_trade_text));
        assertEquals(down, ((TextView) free.findViewById(R.id.closed_trade_text)).getCurrentTextColor());
        assertEquals(up, ((TextView) free.findViewById(R.id.balance_text)).getCurrentTextColor());

        ListView list = free.findViewById(R.id.list);
        View sell = list.getAdapter().getView(0, null, list);
        // Row 0 is the sell. Its type text is 17 characters, so a span range of 0 to 20 covers all
        // of it.
        assertEquals("gbpusd,sell 0.20手", text(sell, R.id.type));
        ForegroundColorSpan[] spans = ((Spanned) ((TextView) sell.findViewById(R.id.type)).getText()).getSpans(0, 20, ForegroundColorSpan.class);
        assertEquals(free.getResources().getColor(R.color.color_chart_down), spans[0].getForegroundColor());
        // The colour span starts at index 7, right after "gbpusd,", so it colours the direction
        // and size but not the symbol.
        assertEquals("gbpusd,".length(), ((Spanned) ((TextView) sell.findViewById(R.id.type)).getText()).getSpanStart(spans[0]));
        assertEquals(free.getResources().getColor(R.color.color_chart_down), ((TextView) sell.findViewById(R.id.profit)).getCurrentTextColor());
        View buy = list.getAdapter().getView(1, null, list);
        assertEquals(free.getResources().getColor(R.color.color_chart_up), ((TextView) buy.findViewById(R.id.profit)).getCurrentTextColor());
        // An untapped row's details show color_home_bg.
        assertEquals(free.getResources().getColor(R.color.color_home_bg), ((ColorDrawable) buy.findViewById(R.id.details).getBackground()).getColor());
        pause();
        // Tapping row 1 changes its details background; getView is called again because the first
        // view was built before the tap.
        list.performItemClick(null, 1, 1);
        buy = list.getAdapter().getView(1, null, list);
        assertEquals(free.getResources().getColor(R.color.color_chart_down), ((ColorDrawable) buy.findViewById(R.id.details).getBackground()).getColor());

        // the month holds more gains than losses, and its balance row shows no details
        free.findViewById(R.id.month_btn).performClick();
        // The month's 10 trades sum to a gain, so the same summary turns to the up colour.
        TestSupport.waitUntil(() -> free.idle && free.transactions.size() == 10);
        assertEquals(up, ((TextView) free.findViewById(R.id.closed_trade_text)).getCurrentTextColor());

        // offline, the cached day shows; missing totals read 0.00 in the up colour, a negative balance down
        CacheManager.getInstance(app).putCacheWithParams("{\"reCode\":\"0\",\"balance\":\"-12.00\",\"transactionList\":[{\"type\":\"balance\",\"size\":\"100.00\",\"profit\":\"-12.00\",\"ticket\":\"1\",\"openTime\":\"2026.01.01\"}]}",
                CacheKey.SIGNAL_SEE_FREE, "1");
        System.setProperty(API, UNREACHABLE);
        SeeFreeActivity offline = seeFree(1);
        // The cached row is present straight after setup, before the failing request has finished.
        assertEquals(1, offline.transactions.size());
        assertEquals("0.00", text(offline, R.id.closed_trade_text));
        assertEquals(up, ((TextView) offline.findViewById(R.id.closed_trade_text)).getCurrentTextColor());
        assertEquals(down, ((TextView) offline.findViewById(R.id.balance_text)).getCurrentTextColor());
        ListView offlineList = offline.findViewById(R.id.list);
        View balance = offlineList.getAdapter().getView(0, null, offlineList);
        assertEquals("balance", text(balance, R.id.type));
        // A balance row keeps its details view invisible, not gone, so the row layout keeps its
        // space.
        assertEquals(View.INVISIBLE, balance.findViewById(R.id.details).getVisibility());
        TestSupport.waitUntil(() -> offline.idle);
        // After the request fails, the cached row is still the one shown.
        assertEquals(1, offline.transactions.size());
    }

    @Test
    public void pricesShowInReverseAndThePaymentTakesTheHighlightedOne() {
        UserDto user = newUser();
        Billing.paid = true;
        // With Billing.paid true the stub completes this 100 recharge, so the new user's balance
        // reads 100.00; the flag is reset so later payments through the billing stub would not
        // complete.
        await((HttpResultListener<PayResponse> l) -> HttpHelper.getMeParams().recharge(user.getUserId(), 100, TypePay.WECAHT, l));
        Billing.paid = false;

        ExpertDto expert = expert(3, "波段高手");
        PayVipActivity pay = Robolectric.buildActivity(PayVipActivity.class,
                new Intent(app, PayVipActivity.class).putExtra("OBJ_EXPERT", expert)).setup().get();
        GridView grid = pay.findViewById(R.id.gridview);
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 4);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) shown.add(text(grid.getAdapter().getView(i, null, grid), R.id.priceName));
        // Prices appear longest first, and the first item, 一年 at 899.0元, starts out highlighted.
        assertEquals(Arrays.asList("一年", "半年", "三个月", "一个月"), shown);
        assertEquals("899.0元", text(grid.getAdapter().getView(0, null, grid), R.id.price));
        assertTrue(grid.getAdapter().getView(0, null, grid).findViewById(R.id.row).isSelected());
        TestSupport.waitUntil(() -> "余额：100.00元".equals(text(pay, R.id.balance_text)));

        click(pay.findViewById(R.id.balance_btn));
        // 100.00 cannot cover 899.0, so paying from the balance gives the "余额不足" toast and the
        // screen stays open.
        TestSupport.waitUntil(() -> "余额不足".equals(toast()));

        pause();
        // Tapping position 3 moves the highlight from the first item to 一个月, which the balance can
        // cover, so the second balance payment finishes the activity.
        grid.performItemClick(null, 3, 3);
        assertFalse(grid.getAdapter().getView(0, null, grid).findViewById(R.id.row).isSelected());
        assertTrue(grid.getAdapter().getView(3, null, grid).findViewById(R.id.price).isSelected());
        click(pay.findViewById(R.id.balance_btn));
        TestSupport.waitUntil(pay::isFinishing);
        assertEquals(3222, shadowOf(pay).getResultCode());
    }

    // ---- helpers ----

    private SignalFragment openSignal() {
        // Keeps the server reachable for every request.
        return openSignal(null);
    }

    /** Opens the Signal tab, the server unreachable from then on when url is given. */
    private SignalFragment openSignal(String url) {
        // The URL is changed only after MainActivity has launched, so only requests made from the
        // Signal tab onwards fail.
        MainActivity main = TestSupport.launchMain();
        if (url != null) System.setProperty(API, url);
        ((RadioGroup) main.findViewById(R.id.main_tab)).getChildAt(2).performClick();
        TestSupport.idle();
        // Returns the first SignalFragment the manager holds and fails the test if there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof SignalFragment) return (SignalFragment) f;
        throw new AssertionError("no SignalFragment");
    }

    private SeeFreeActivity seeFree(int expertId) {
        // setup() drives the activity through create, start and resume, so its first request has
        // been sent on return.
        return Robolectric.buildActivity(SeeFreeActivity.class,
                new Intent(app, SeeFreeActivity.class).putExtra("OBJ_EXPERT", expert(expertId, "专家"))).setup().get();
    }

    private static ExpertDto expert(int id, String name) {
        ExpertDto expert = new ExpertDto();
        expert.setExpertId(id);
        expert.setName(name);
        return expert;
    }

    private static SignalTypeDto type(int id, String name) {
        SignalTypeDto type = new SignalTypeDto();
        type.setSignalTypeId(id);
        type.setName(name);
        return type;
    }

    private static List<String> titles(FragmentPagerItems.Creator creator) {
        List<String> titles = new ArrayList<>();
        for (FragmentPagerItem item : creator.create()) titles.add(item.getTitle().toString());
        return titles;
    }

    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    private static String label(Calendar day) {
        // Same pattern as the date buttons' text, so labels can be compared as strings.
        return new SimpleDateFormat("yyyy.MM.dd").format(day.getTime());
    }

    private static DatePickerDialog pickDate(SeeFreeActivity activity, int buttonId, Calendar date) {
        // Clicking the button opens its DatePickerDialog; the latest shown dialog is taken as that
        // picker.
        click(activity.findViewById(buttonId));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // Confirming with the positive button applies the date, and the idle call lets the
        // listener update the buttons.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The dialog is returned so callers can check its picker's max date.
        return dialog;
    }

    private static String text(Activity activity, int id) {
        // Fails with ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
