/*
 * Shows a month calendar above a pager holding one DateFragment page, and sends the chosen date
 * and mode to registered OnDataChangedListener objects. A date can come from tapping the inline
 * calendar, from the CalendarWindow popup opened by the anchor, or from the date_previous button,
 * which resets to today. Each of these paths ends in showDay, which selects the day, shows its
 * two-digit day number and notifies listeners. Checking a mode radio button sends that button's
 * view id to listeners after a short post. initView selects today and the first mode.
 */
package com.talviren.clouddocumentary.main.calendar;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.util.ImmerseModeUtils;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_calendar)
public class CalendarFragment extends BaseFragment
    implements CalendarWindow.OnCalendarChangedListener,
    OnDateSelectedListener{
    @ViewInject(R.id.calendar_mode)
    private RadioGroup modeGroup;
    private FragmentPagerItemAdapter pagerAdapter;
    @ViewInject(R.id.calendar_view)
    private MaterialCalendarView calendarView;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    @ViewInject(R.id.calendar_anchor)
    private RelativeLayout anchorLayout;
    @ViewInject(R.id.calendar_date_text)
    private TextView dateText;
    private CalendarWindow calendarWindow;

    /**
     * The loop is posted with a 1 ms delay, so onIndexChanged runs on a later main-loop pass,
     * after the check-change handling returns; the value passed is the checked view id, not a
     * position.
     */
    private void notifyListenersDelayed(final int index) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (OnDataChangedListener listener : dataListeners) {
                    if (listener != null) {
                        listener.onIndexChanged(index);
                    }
                }
            }
        }, 1);
    }

    private void showDay(CalendarDay day) {
        calendarView.setSelectedDate(day);
        // Single digits are padded: day 5 shows "05", day 17 shows "17".
        dateText.setText(day.getDay() < 10 ? "0" + day.getDay() : String.valueOf(day.getDay()));
        notifyListeners(day.getDate());
    }

    private void notifyListeners(java.util.Date date) {
        // Listeners must not add or remove themselves from inside a callback, because the for-each
        // iterator over the ArrayList would then throw.
        for (OnDataChangedListener listener : dataListeners) {
            if (listener != null) {
                listener.onDateChanged(date);
            }
        }
    }

    @Event(type = RadioGroup.OnCheckedChangeListener.class,
        value = R.id.calendar_mode)
    private void onCheckedChanged(RadioGroup group, int checkedId) {
       notifyListenersDelayed(checkedId);
    }

    @Event({R.id.date_previous, R.id.calendar_anchor})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.date_previous:
                // date_previous always returns to today, whatever is currently selected.
                showDay(CalendarDay.today());
                break;
            case R.id.calendar_anchor:
                // The popup is built once and kept; before each show it is synced to the inline
                // calendar's selection so the two agree.
                if (calendarWindow == null) {
                    calendarWindow = new CalendarWindow(getActivity());
                    calendarWindow.setChangedListener(this);
                }
                calendarWindow.selectDay(calendarView.getSelectedDate());
                calendarWindow.showAsDropDown(anchorLayout);
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        super.initView();
        ImmerseModeUtils.applyInsetPadding(getActivity(), true, false, getView());
        calendarView.setOnDateChangedListener(this);
        // Clearing first leaves showDay below to make today the only selection.
        calendarView.clearSelection();
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(getActivity());
        // A single untitled page; the adapter creates DateFragment through the child fragment
        // manager.
        creator.add(null, DateFragment.class);
        pagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), creator.create());
        viewPager.setAdapter(pagerAdapter);
        showDay(CalendarDay.today());
        // Checking child 0, when this changes the checked button, fires the mode handler, so
        // listeners get an initial index as well as today's date.
        RadioButton button = (RadioButton) modeGroup.getChildAt(0);
        button.setChecked(true);
    }

    /**
     * This list is shared by both notify paths. Duplicates are allowed, so a listener added twice
     * is called twice, and each removeDataListener call drops one occurrence.
     */
    final List<OnDataChangedListener> dataListeners =
        new ArrayList<>();

    public interface OnDataChangedListener {
        void onDateChanged(java.util.Date date);
        void onIndexChanged(int id);
    }

    public void addDataListener(OnDataChangedListener dataListener) {
        if (dataListener != null) {
            dataListeners.add(dataListener);
        }
    }

    public void removeDataListener(OnDataChangedListener dataListener) {
        if (dataListener != null) {
            dataListeners.remove(dataListener);
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget,
                               @NonNull CalendarDay date, boolean selected) {
        showDay(date);
    }

    @Override
    public void onCalendarChanged(MaterialCalendarView view, CalendarDay calendarDay, boolean changed) {
        showDay(calendarDay);
    }
}
