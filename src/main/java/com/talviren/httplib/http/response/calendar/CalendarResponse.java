/*
 * Response holding a list of CalendarDto entries beside the inherited status fields. The getter
 * returns the stored list itself, which is null until set.
 */
package com.talviren.httplib.http.response.calendar;

import com.talviren.httplib.dto.CalendarDto;
import com.talviren.httplib.http.response.BaseResponse;

import java.util.List;

public class CalendarResponse extends BaseResponse {
    private List<CalendarDto> calendarList;

    public List<CalendarDto> getCalendarList() {
        return calendarList;
    }

    public void setCalendarList(List<CalendarDto> calendarList) {
        this.calendarList = calendarList;
    }
}
