/*
 * Shows one paged list of calendar entries for the date and tab picked in the parent
 * CalendarFragment, which reports changes through onIndexChanged and onDateChanged. Each change
 * goes through switchTab. It points the shared adapter, list and type fields at one of three
 * lists, cancels the running request, shows any cached first page, then asks the server for a
 * fresh first page 100 ms later. A pull from the top reloads page one, and a pull from the bottom
 * asks for the next page with loadedCount as the offset. One reused listener appends each answer,
 * caches non-empty first pages and puts a message in the empty view when there is no data or an
 * error.
 */
package com.talviren.clouddocumentary.main.calendar;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAdapter;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.clouddocumentary.main.calendar.adapter.DataAdapter;
import com.talviren.clouddocumentary.main.calendar.adapter.EventAdapter;
import com.talviren.clouddocumentary.main.calendar.adapter.HolidayAdapter;
import com.talviren.clouddocumentary.utils.DateStampUtils;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.CalendarDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener.ErrorStatus;
import com.talviren.httplib.http.response.calendar.CalendarResponse;
import com.talviren.httplib.http.type.TypeCalendar;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.support.swipe.SwipeRefreshDirection;
import com.talviren.widget.SwipeRefreshLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_date)
public class DateFragment extends BaseFragment implements CalendarFragment.OnDataChangedListener {

    @ViewInject(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.emptyView)
    TextView emptyView;

    private DataAdapter dataAdapter;
    private EventAdapter eventAdapter;
    private HolidayAdapter holidayAdapter;
    private CalendarFragment calendarFragment;
    /**
     * Last nonzero index from the parent, matched in switchTab against the three radio button ids;
     * while it is still 0 no case matches and nothing loads.
     */
    private int calendarTab;

    /**
     * Adapter of the active tab; switchTab reassigns it together with currentList, and
     * appendResponse and loadFromCache work only through these two.
     */
    private BaseAdapter currentAdapter;

    /**
     * Points at dayList, eventList or holidayList, whichever tab is active, so clearing or filling
     * it changes that tab's list.
     */
    List<CalendarDto> currentList = new ArrayList<>();
    private List<CalendarDto> dayList = new ArrayList<>();
    private List<CalendarDto> eventList = new ArrayList<>();
    private List<CalendarDto> holidayList = new ArrayList<>();

    /**
     * Starts at today and is sent with every request; its millis value also forms part of the
     * cache key.
     */
    Date selectedDate = CalendarDay.today().getDate();

    /**
     * Rows already in currentList: it is sent as the offset of a bottom request, and 0 marks the
     * next answer as a first page that replaces the list. After two pages of 10 it is 20, so the
     * next bottom pull asks from offset 20.
     */
    int loadedCount = 0;
    private int pageSize = 10;
    /**
     * Built once in requestData and reused; its callbacks read the fields when the answer arrives,
     * so they act on whichever tab and date are current then.
     */
    private HttpResultListener resultListener;
    TypeCalendar calendarType;
    /**
     * Handle of the latest request, cancelled before a refresh or a tab switch.
     */
    private Callback.Cancelable request;

    @Override
    public void initView() {
        super.initView();
        setHasOptionsMenu(false);

        // The parent must be a CalendarFragment; it calls this listener on tab and date changes
        // until onDestroyView removes it.
        calendarFragment = (CalendarFragment) getParentFragment();
        calendarFragment.addDataListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshDirection direction, boolean isAuto) {
                // Top reloads from offset 0, bottom fetches the page after the rows already shown.
                if (SwipeRefreshDirection.TOP == direction) {
                    requestData(true, calendarType);
                } else if (SwipeRefreshDirection.BOTTOM == direction) {
                    requestData(false, calendarType);
                }
            }

        });
    }

    @Override
    public void onIndexChanged(int index) {
        // Index 0 is ignored, so calendarTab keeps the last real tab.
        if (index != 0) {
            calendarTab = index;
            switchTab(calendarTab);
        }
    }

    @Override
    public void onDateChanged(Date date) {
        if (selectedDate != date) {
            selectedDate = date;
            // A new date reloads the current tab, cache first and then the server.
            switchTab(calendarTab);
        }
    }

    /**
     * Adds one page to the active list, clearing the old rows first when loadedCount is 0 so the
     * page replaces them. loadedCount then becomes the list size, and a list still empty after the
     * page shows the no-data text.
     */
    private void appendResponse(CalendarResponse param) {
        if (loadedCount == 0) {
            currentList.clear();
        }
        currentList.addAll(param.getCalendarList());
        currentAdapter.notifyDataSetChanged();
        loadedCount = currentList.size();

        if (loadedCount == 0) {
            emptyView.setText(getResources().getString(R.string.server_data_no));
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }

    private void requestData(boolean refresh, TypeCalendar calendar) {
        if (resultListener == null) {
            resultListener = new HttpResultListener<CalendarResponse>(getActivity()) {
                @Override
                public void onResultSuccess(String tag, CalendarResponse param) {
                    // Read before appendResponse, which overwrites loadedCount with the new list
                    // size.
                    boolean firstPage = loadedCount == 0;
                    appendResponse(param);

                    // Only non-empty first pages are cached. The key is the calendar type value
                    // plus the selected date in millis, the same key loadFromCache reads.
                    if (firstPage && loadedCount != 0) {
                        CacheManager.getInstance(DateFragment.this.getActivity()).putCacheWithParams(tag, CacheKey.CALENDAR_DATA, calendarType.getValue(), selectedDate.getTime());
                    }
                }

                @Override
                public void onStarted() {
                    refreshLayout.setRefreshing(true);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    refreshLayout.setRefreshing(false);

                    refreshLayout.updateLoadState(currentList);
                }

                @Override
                public void onErrored(Throwable ex, ErrorStatus errorStatus) {
                    // Resetting to 0 makes the next answer replace the list as a first page.
                    // Messages go to the empty view only while the list has no rows; with rows on
                    // screen the superclass handles the error.
                    loadedCount = 0;
                    if (currentList.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        switch (errorStatus) {
                            case HTTP_UNCONNECT:
                                emptyView.setText(DateFragment.this.getResources().getString(R.string.server_exception));
                                break;
                            case HTTP_EXCEPTION:
                                emptyView.setText(DateFragment.this.getResources().getString(R.string.server_exception_loading));
                                break;
                            case DATA_EXCEPTION:
                                emptyView.setText(DateFragment.this.getResources().getString(R.string.server_data_overtime));
                                break;
                            case OTHER_EXCEPTION:
                                emptyView.setText(DateFragment.this.getResources().getString(R.string.server_data_exception));
                                break;
                        }
                    } else {
                        super.onErrored(ex, errorStatus);
                    }

                }
            };
        }

        // A refresh replaces a request still running, so two answers never both fill the list.
        if (refresh && request != null) {
            request.cancel();
        }
        // A refresh sets loadedCount to 0 inside the argument, so the offset is 0 and
        // appendResponse clears the list when the answer comes; otherwise the current count is the
        // offset.
        request = HttpHelper.getCalendarParams()
                .getMonthList(calendar, DateStampUtils.formatDate(selectedDate), refresh ? (loadedCount =0) : loadedCount, pageSize, resultListener);
    }

    /**
     * The three cases differ only in adapter, list and type. The list is cleared and the old
     * request cancelled so nothing from the previous tab lands in it. The cache then fills it at
     * once, and the delayed refresh resets loadedCount so the server's page replaces the cached
     * rows. An id outside the three does nothing.
     */
    private void switchTab(int i) {
        switch (i) {
            case R.id.rbtn_calendar_date:
                if (dataAdapter == null) {
                    dataAdapter = new DataAdapter(dayList);
                }
                listView.setAdapter(dataAdapter);
                currentAdapter = dataAdapter;
                currentList = dayList;
                currentList.clear();
                calendarType = TypeCalendar.DATA;
                if (request != null) {
                    request.cancel();
                }

                loadFromCache();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestData(true, calendarType);
                    }
                }, 100);

                break;

            case R.id.rbtn_calendar_meet:
                if (eventAdapter == null) {
                    eventAdapter = new EventAdapter(eventList);
                }
                listView.setAdapter(eventAdapter);
                currentAdapter = eventAdapter;
                currentList = eventList;
                currentList.clear();
                calendarType = TypeCalendar.EVET;
                if (request != null) {
                    request.cancel();
                }

                loadFromCache();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestData(true, calendarType);
                    }
                }, 100);
                break;

            case R.id.rbtn_calendar_holiday:
                if (holidayAdapter == null) {
                    holidayAdapter = new HolidayAdapter(holidayList);
                }
                listView.setAdapter(holidayAdapter);
                currentAdapter = holidayAdapter;
                currentList = holidayList;
                currentList.clear();
                calendarType = TypeCalendar.HOLIDAY;
                if (request != null) {
                    request.cancel();
                }

                loadFromCache();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestData(true, calendarType);
                    }
                }, 100);
                break;

        }
    }

    /**
     * Reads the first page cached under the type value and the selected date's millis, the key
     * onResultSuccess writes. A hit is parsed from JSON and appended; a miss leaves the list empty
     * and redraws it.
     */
    private void loadFromCache() {
        CacheDto dto = CacheManager.getInstance(getActivity()).getCacheWithParams(CacheKey.CALENDAR_DATA, calendarType.getValue(), selectedDate.getTime());
        if (dto != null) {
            appendResponse(JSONObject.parseObject(dto.getValue(), CalendarResponse.class));
        } else {
            currentList.clear();
            currentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the parent so it stops calling this fragment once its views are gone.
        super.onDestroyView();
        ((CalendarFragment) getParentFragment()).removeDataListener(this);
    }

}
