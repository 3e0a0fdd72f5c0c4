/*
 * Drives the calendar tab of a freshly launched MainActivity: CalendarFragment holds the date
 * text, mode buttons and calendar view, and its first child DateFragment loads the rows for the
 * chosen date and mode from the server, caching them. Each test opens the tab with an empty cache
 * and waits for the default mode's ten rows, then switches modes, dates and refreshes, waiting on
 * the list's size. Reminders go from the row's alarm icon to AlarmService, which these tests run
 * by hand, and on to AlarmManager and the notification. Some tests build EventAdapter and
 * AlarmService directly, without the tab.
 */
package com.talviren.clouddocumentary.main.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.TestSupport;
import com.talviren.clouddocumentary.bs.AlarmService;
import com.talviren.clouddocumentary.main.MainActivity;
import com.talviren.clouddocumentary.main.calendar.adapter.DataAdapter;
import com.talviren.clouddocumentary.main.calendar.adapter.EventAdapter;
import com.talviren.clouddocumentary.main.calendar.adapter.HolidayAdapter;
import com.talviren.httplib.dto.CalendarDto;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.support.swipe.SwipeRefreshDirection;
import com.talviren.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private MainActivity activity;
    private CalendarFragment calendar;
    private DateFragment dates;

    @Before
    public void openCalendarTab() {
        TestSupport.server();
        // An empty cache makes every list come from the server rather than from a previous test.
        CacheManager.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        activity = TestSupport.launchMain();
        RadioGroup tabs = activity.findViewById(R.id.main_tab);
        ((RadioButton) tabs.getChildAt(1)).performClick();
        // The fragments appear only after the tab switch, so dateFragment() is retried; ten rows
        // is what the default mode loads for today.
        TestSupport.waitUntil(() -> dateFragment() != null && dates.currentList.size() == 10);
    }

    private DateFragment dateFragment() {
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarFragment) {
                // Stores the fragments in fields as a side effect, so the other helpers can use
                // calendar and dates once this returns non-null.
                calendar = (CalendarFragment) f;
                List<?> children = calendar.getChildFragmentManager().getFragments();
                dates = children.isEmpty() ? null : (DateFragment) children.get(0);
            }
        }
        return dates;
    }

    private ListView listView() {
        return dates.getView().findViewById(R.id.listView);
    }

    private Object shownAdapter() {
        Object adapter = listView().getAdapter();
        // A list with headers or footers wraps its adapter, so the wrapped one is returned to
        // compare adapter types.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private String dateText() {
        return ((TextView) calendar.getView().findViewById(R.id.calendar_date_text)).getText().toString();
    }

    private void mode(int id) {
        ((RadioButton) calendar.getView().findViewById(id)).performClick();
    }

    private static CalendarDay dayFromToday(int offset) {
        Calendar day = CalendarDay.today().getCalendar();
        // Calendar.add carries over month and year ends, so offset 1 on the last day of a month
        // gives the 1st of the next.
        day.add(Calendar.DATE, offset);
        return CalendarDay.from(day);
    }

    /** Clicks the calendar view's cell of the given day, as a finger would. */
    private static boolean clickDay(View view, CalendarDay day) {
        // Walks the view tree depth first and clicks only an enabled cell whose getDate equals the
        // day; false means no such cell exists yet, so callers can retry until the calendar is
        // laid out.
        if (view.getClass().getSimpleName().equals("DayView") && view.isEnabled()) {
            try {
                Method getDate = view.getClass().getMethod("getDate");
                getDate.setAccessible(true);
                return day.equals(getDate.invoke(view)) && view.performClick();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickDay(((ViewGroup) view).getChildAt(i), day)) return true;
            }
        }
        return false;
    }

    private void refresh(SwipeRefreshDirection direction) throws Exception {
        // The refresh listener is private, so it is read by reflection and called as a swipe in
        // the given direction would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(dates.refreshLayout)).onRefresh(direction, true);
    }

    @Test
    public void listsPerModeRefreshAndLoadMore() throws Exception {
        assertTrue(shownAdapter() instanceof DataAdapter);
        assertEquals("美国11月CPI年率", dates.currentList.get(0).getTitle());

        // A bottom refresh loads more: the 10 rows grow to 12, and loadedCount follows.
        refresh(SwipeRefreshDirection.BOTTOM);
        TestSupport.waitUntil(() -> dates.currentList.size() == 12);
        assertEquals(12, dates.loadedCount);

        // A top refresh reloads from the start, back to the first 10 rows.
        refresh(SwipeRefreshDirection.TOP);
        TestSupport.waitUntil(() -> dates.currentList.size() == 10);

        mode(R.id.rbtn_calendar_meet);
        TestSupport.waitUntil(() -> dates.currentList.size() == 4);
        assertTrue(shownAdapter() instanceof EventAdapter);
        assertEquals("美联储主席发表讲话", dates.currentList.get(0).getTitle());

        mode(R.id.rbtn_calendar_holiday);
        TestSupport.waitUntil(() -> dates.currentList.size() == 2);
        assertTrue(shownAdapter() instanceof HolidayAdapter);
        // Two holiday rows, so the empty view stays hidden.
        assertEquals(View.GONE, dates.emptyView.getVisibility());
    }

    @Test
    public void choosingTheDate() throws Exception {
        // The date text is the day of month in two digits, so the 5th shows "05".
        assertEquals(String.format("%02d", CalendarDay.today().getDay()), dateText());

        calendar.getView().findViewById(R.id.calendar_anchor).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window instanceof CalendarWindow && window.isShowing());
        CalendarDay tomorrow = dayFromToday(1);
        // The popup's calendar may not have laid out its cells yet, so the click is retried until
        // it lands.
        TestSupport.waitUntil(() -> clickDay(window.getContentView(), tomorrow));
        TestSupport.waitUntil(() -> !window.isShowing());

        assertEquals(String.format("%02d", tomorrow.getDay()), dateText());
        MaterialCalendarView calendarView = calendar.getView().findViewById(R.id.calendar_view);
        assertEquals(tomorrow, calendarView.getSelectedDate());
        TestSupport.waitUntil(() -> dates.currentList.size() == 3);
        assertEquals("美国11月零售销售月率", dates.currentList.get(0).getTitle());

        mode(R.id.rbtn_calendar_holiday);
        // Tomorrow has no holiday rows, so the empty view shows its message.
        TestSupport.waitUntil(() -> dates.emptyView.getVisibility() == View.VISIBLE);
        assertEquals("当日暂无数据", dates.emptyView.getText().toString());

        // Stepping back one day returns to today, which updates the text, the selected date and
        // the rows, holiday mode keeping its two rows.
        calendar.getView().findViewById(R.id.date_previous).performClick();
        assertEquals(String.format("%02d", CalendarDay.today().getDay()), dateText());
        assertEquals(CalendarDay.today(), calendarView.getSelectedDate());
        TestSupport.waitUntil(() -> dates.currentList.size() == 2 && dates.emptyView.getVisibility() == View.GONE);
    }

    @Test
    public void eventReminderSetFiredAndCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Tomorrow's events are used so the reminder time is in the future and the icon is
        // enabled.
        assertTrue(clickDay(calendar.getView().findViewById(R.id.calendar_view), dayFromToday(1)));
        TestSupport.waitUntil(() -> dates.currentList.size() == 3);
        mode(R.id.rbtn_calendar_meet);
        // Waiting for two child views makes sure the list has laid out rows, not just loaded data.
        TestSupport.waitUntil(() -> dates.currentList.size() == 2 && listView().getChildCount() >= 2);
        CalendarDto event = dates.currentList.get(0);
        View alarmIcon = listView().getChildAt(0).findViewById(R.id.alarm_icon);
        assertTrue(alarmIcon.isEnabled());

        alarmIcon.performClick();
        assertTrue(alarmIcon.isSelected());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the service is built and run here; each
        // run gets its own start id.
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm must fire at the event's own date and time, read in the default time zone.
        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(event.getDate() + " " + event.getTime()).getTime();
        assertEquals(time, alarm.triggerAtTime);

        alarms.fireAlarm(alarm);
        // A fired alarm starts AlarmService again, and that run posts the notification with the
        // event's title.
        Robolectric.buildService(AlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(event.getTitle(), shadowOf(notifications).getAllNotifications().get(0)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        alarmIcon.performClick();
        assertFalse(alarmIcon.isSelected());
        // Deselecting the icon starts the service a third time, and that run cancels the only
        // alarm.
        Robolectric.buildService(AlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 3);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void requestErrorShowsItsTextOnAnEmptyList() throws Exception {
        String url = System.getProperty("clouddocumentary.api.url");
        int port;
        // Opening and at once closing a socket on port 0 yields a free port with nothing
        // listening, so requests there fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("clouddocumentary.api.url", "http://127.0.0.1:" + port);
        try {
            mode(R.id.rbtn_calendar_holiday);
            TestSupport.waitUntil(() -> dates.emptyView.getVisibility() == View.VISIBLE);
            assertEquals("加载出错，下拉重试", dates.emptyView.getText().toString());
        } finally {
            // Restored in finally so later requests, and other tests, use the working server
            // again.
            System.setProperty("clouddocumentary.api.url", url);
        }
        // With the server back, a top refresh replaces the error with the two holiday rows.
        refresh(SwipeRefreshDirection.TOP);
        TestSupport.waitUntil(() -> dates.currentList.size() == 2 && dates.emptyView.getVisibility() == View.GONE);
    }

    @Test
    public void switchingModesShowsEachTypesCachedRowsForTheDate() {
        mode(R.id.rbtn_calendar_meet);
        TestSupport.waitUntil(() -> dates.currentList.size() == 4);
        mode(R.id.rbtn_calendar_date);
        // Idling for only 10 ms leaves no time for a server answer, so the ten rows must come from
        // the cache filled while opening the tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(shownAdapter() instanceof DataAdapter);
        assertEquals(10, dates.currentList.size());
        assertEquals("0", dates.calendarType.getValue());
        // Switching index back to 0 keeps the date mode's adapter.
        dates.onIndexChanged(0);
        assertTrue(shownAdapter() instanceof DataAdapter);
    }

    @Test
    public void pastEventIconDisabledFutureEnabledAfterRecycling() {
        Context context = RuntimeEnvironment.getApplication();
        EventAdapter adapter = new EventAdapter(Arrays.asList(
                event(1, dayFromToday(-1), "09:00"), event(2, dayFromToday(1), "09:00"), event(3, dayFromToday(1), null),
                event(4, dayFromToday(1), "10:00")));
        // Event 4 loses its calendar id after construction to cover a row without one.
        adapter.getItem(3).setCalendarId(null);
        ListView parent = new ListView(context);
        // Each later getView passes the same row back, so icon keeps pointing at the recycled view
        // and shows how rebinding resets it.
        View row = adapter.getView(0, null, parent);
        View icon = row.findViewById(R.id.alarm_icon);
        // Yesterday's event is in the past, so its icon is disabled and hidden.
        assertFalse(icon.isEnabled());
        assertEquals(View.INVISIBLE, icon.getVisibility());

        adapter.getView(1, row, parent);
        assertTrue(icon.isEnabled());
        assertEquals(View.VISIBLE, icon.getVisibility());

        // An event with no time gets a disabled icon even on a future day.
        adapter.getView(2, row, parent);
        assertFalse(icon.isEnabled());

        // a row without a calendar id only flips its icon
        adapter.getView(3, row, parent);
        icon.performClick();
        assertTrue(icon.isSelected());
    }

    private static CalendarDto event(int id, CalendarDay day, String time) {
        CalendarDto dto = new CalendarDto();
        dto.setCalendarId(id);
        dto.setTitle("事件" + id);
        // Star 1 makes the event count as starred; the date uses the same yyyy-MM-dd format the
        // list reads.
        dto.setStar(1);
        dto.setDate(new SimpleDateFormat("yyyy-MM-dd").format(day.getDate()));
        dto.setTime(time);
        return dto;
    }

    @Test
    public void alarmsAreSetAndCancelledPerEvent() {
        Application app = RuntimeEnvironment.getApplication();
        // The first alarm is an hour ahead and the second a minute later, so both are in the
        // future and they differ.
        long time = System.currentTimeMillis() + 3600000L;
        start(app, 1, "甲", time, true);
        start(app, 2, "乙", time + 60000L, true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Running with is_open false for position 1 cancels that alarm alone; position 2's stays
        // scheduled.
        start(app, 1, "甲", time, false);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(time + 60000L, alarms.getScheduledAlarms().get(0).triggerAtTime);
    }

    private static void start(Context context, int position, String message, long time, boolean open) {
        // The extras are the ones AlarmService reads: position, message, TIME and is_open.
        Robolectric.buildService(AlarmService.class, new Intent(context, AlarmService.class)
                .putExtra("position", position).putExtra("message", message)
                .putExtra("TIME", time).putExtra("is_open", open)).create().startCommand(0, 1);
    }
}
