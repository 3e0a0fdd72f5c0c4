package com.talviren.clouddocumentary.main.calendar;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BasePopupWindow;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import org.xutils.view.annotation.ViewInject;

/**
 * A popup that shows a calendar and reports a picked day to one OnCalendarChangedListener before
 * closing itself. The constructor sets the layout and animation, and injectViews wires the
 * injected calendar to this class and starts it with no selection. The owner calls
 * setChangedListener and selectDay, then shows the popup; a tap forwards the day and dismisses the
 * window 300 ms later.
 */
public class CalendarWindow extends BasePopupWindow implements OnDateSelectedListener {
    @ViewInject(R.id.today_calendar_view)
    private MaterialCalendarView calendarView;
    private OnCalendarChangedListener changedListener;

    public CalendarWindow(Activity activity) {
        super(activity);
        setContentLayout(R.layout.window_calendar);
        setAnimationStyle(R.style.BindPopupAnimText);
    }

    public interface OnCalendarChangedListener {
        void onCalendarChanged(MaterialCalendarView widget, CalendarDay date,
                               boolean selected);
    }

    /**
     * Only one listener is held; a later call replaces it, and null turns forwarding off.
     */
    public void setChangedListener(OnCalendarChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    public void selectDay(CalendarDay day) {
        // This relies on calendarView having been filled by view injection.
        calendarView.setSelectedDate(day);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget,
                               @NonNull CalendarDay date, boolean selected) {
        // The listener is told first, so the owner updates while the popup is still on screen.
        if (changedListener != null) {
            changedListener.onCalendarChanged(widget, date, selected);
        }
        // The short delay keeps the new selection visible before the window closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 300);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        // Clearing the selection and invalidating decorators resets the calendar's look before any
        // selectDay call.
        calendarView.setOnDateChangedListener(this);
        calendarView.clearSelection();
        calendarView.invalidateDecorators();
    }
}
