/*
 * Sends a paged POST for calendar entries of a given type and date. It starts from the common
 * BaseParams fields and gives the listener CalendarResponse as the class to expect.
 */
package com.talviren.httplib.http.params;

import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.calendar.CalendarResponse;
import com.talviren.httplib.http.type.TypeCalendar;
import com.talviren.httplib.http.url.HttpURL;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 功能：财经日历参数
 */

public class CalendarParams extends BaseParams {
	public Callback.Cancelable getMonthList(TypeCalendar type, String date, int start, int limit,
                                            HttpResultListener<CalendarResponse> listener) {
		RequestParams params = createParams(HttpURL.CALENDAR_LIST_MONTH);
		params.addBodyParameter("type", type.getValue());
		params.addBodyParameter("date", date);
		// start and limit page the results and are sent as decimal strings; start 20 with limit 10
		// sends "20" and "10".
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("limit", String.valueOf(limit));
		listener.setClass(CalendarResponse.class);
		return HttpHelper.post2(params, listener);
	}
}
