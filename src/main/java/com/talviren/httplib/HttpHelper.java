/*
 * Keeps one lazily created parameter object per request area and sends prepared xUtils requests. A
 * caller fetches a params object from a getter and fills it in. It then passes the built
 * RequestParams to post2, which logs them and posts them asynchronously, with the result arriving
 * on the given callback.
 */
package com.talviren.httplib;

import android.util.Log;

import com.talviren.httplib.http.params.CalendarParams;
import com.talviren.httplib.http.params.InformationParams;
import com.talviren.httplib.http.params.MeParams;
import com.talviren.httplib.http.params.SignalParams;
import com.talviren.httplib.http.params.UserParams;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpHelper {

    /**
     * Created on the first getUserParams call and then shared by every caller, so fields set by
     * one caller are still there for the next.
     */
    private static UserParams userParams;
    private static InformationParams informationParams;
    private static CalendarParams calendarParams;
    private static SignalParams signalParams;
    private static MeParams meParams;
    private static final String TAG = HttpHelper.class.getSimpleName();

    public static UserParams getUserParams() {
        if (userParams == null) {
            userParams = new UserParams();
        }
        return userParams;
    }

    /**
     * Logs the whole parameter string at debug level, then returns the xUtils Cancelable so the
     * caller can abort the pending request.
     */
    public static Callback.Cancelable post2(RequestParams params, Callback.CommonCallback<String> callback) {
        Log.d(TAG, "RequestParams : " + params.toString());
        return x.http().post(params, callback);
    }

    public static InformationParams getInformationParams() {
        if (informationParams == null) {
            informationParams = new InformationParams();
        }
        return informationParams;
    }

    public static CalendarParams getCalendarParams() {
        if (calendarParams == null) {
            calendarParams = new CalendarParams();
        }
        return calendarParams;
    }

    public static SignalParams getSignalParams() {
        if (signalParams == null) {
            signalParams = new SignalParams();
        }
        return signalParams;
    }

    public static MeParams getMeParams() {
        if (meParams == null) {
            meParams = new MeParams();
        }
        return meParams;
    }
}
