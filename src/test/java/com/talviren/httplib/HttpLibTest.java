/*
 * Exercises the httplib classes on a plain Application, with xUtils set up by hand in setUp. The
 * tests cover how HttpResultListener sorts replies and errors, how CacheManager keys its entries,
 * when UserManager counts a user as logged in and keeps it, and that LoadingManager's dialog comes
 * back after being cancelled. listener() builds a listener that writes each callback as one string
 * into calls, so a test checks the whole sequence with one assertEquals.
 */
package com.talviren.httplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Parcel;

import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.UserDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener.ErrorStatus;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.LoadingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.ex.HttpException;
import org.xutils.x;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpLibTest {

    private Application app;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // xUtils needs its context before any request or storage call, and a plain Application
        // does not provide it.
        x.Ext.init(app);
    }

    private HttpResultListener<BaseResponse> listener() {
        HttpResultListener<BaseResponse> listener = new HttpResultListener<BaseResponse>(app) {
            @Override
            public void onResultSuccess(String resultValue, BaseResponse result) {
                calls.add("success");
            }

            @Override
            public void onResultFailure(String resultValue, BaseResponse result) {
                calls.add("failure " + result.getReMsg());
            }

            @Override
            public void onErrored(Throwable cause, ErrorStatus errorStatus) {
                calls.add(errorStatus.name());
            }
        };
        // Sets the class into which the listener parses a reply, here the plain BaseResponse.
        listener.setClass(BaseResponse.class);
        return listener;
    }

    @Test
    public void resultsAreRoutedByCodeAndErrorsIntoFourGroups() {
        // Traced: reCode "0" goes to success, and reCode "1" or none goes to failure with reMsg.
        // An empty body is DATA_EXCEPTION, an unknown host is HTTP_UNCONNECT and an xUtils
        // HttpException is HTTP_EXCEPTION. Any other throwable is OTHER_EXCEPTION.
        HttpResultListener<BaseResponse> listener = listener();
        listener.onSuccess("{\"reCode\":\"0\"}");
        listener.onSuccess("{\"reCode\":\"1\",\"reMsg\":\"密码错误\"}");
        listener.onSuccess("{\"reMsg\":\"no code\"}");
        listener.onSuccess("");
        listener.onError(new UnknownHostException("host"), false);
        listener.onError(new HttpException(500, "server"), false);
        listener.onError(new IllegalStateException(), false);
        assertEquals(List.of("success", "failure 密码错误", "failure no code", "DATA_EXCEPTION",
                "HTTP_UNCONNECT", "HTTP_EXCEPTION", "OTHER_EXCEPTION"), calls);
    }

    @Test
    public void cacheIsKeyedByItsParameters() {
        CacheManager cache = CacheManager.getInstance(app);
        cache.putCacheWithParams("first", CacheKey.INFORMATION_LIST, 1, 2);
        // The same key and parameters replace the earlier value.
        cache.putCacheWithParams("second", CacheKey.INFORMATION_LIST, 1, 2);
        // Parameter order counts: 2, 1 is a different entry from 1, 2.
        cache.putCacheWithParams("other", CacheKey.INFORMATION_LIST, 2, 1);
        // An entry without parameters stands apart from those with them.
        cache.putCache("plain", CacheKey.INFORMATION_LIST);
        assertEquals("second", cache.getCacheWithParams(CacheKey.INFORMATION_LIST, 1, 2).getValue());
        assertEquals("other", cache.getCacheWithParams(CacheKey.INFORMATION_LIST, 2, 1).getValue());
        assertEquals("plain", cache.getCache(CacheKey.INFORMATION_LIST).getValue());
        assertNull(cache.getCacheWithParams(CacheKey.SIGNAL_LIST, 1, 2));
        // clearAll also drops the plain entry.
        cache.clearAll();
        assertNull(cache.getCache(CacheKey.INFORMATION_LIST));
    }

    @Test
    public void userLoginRulesAndPersistence() {
        UserManager users = UserManager.getInstance(app);
        UserDto user = new UserDto();
        user.setUserId(7);
        users.setUser(user);
        assertFalse("no password, no third account", users.isLoggedIn());

        // Any password now makes the id-only user count as logged in.
        user.setLoginPwd("e10adc3949ba59abbe56e057f20f883e");
        users.setUser(user);
        assertTrue(users.isLoggedIn());
        // A missing nickname reads as 新用户 through getUserWithDefaults.
        assertEquals("新用户", users.getUserWithDefaults().getNickName());
        assertTrue("read back from the user table", users.loadUser());
        assertEquals(Integer.valueOf(7), users.getUserWithDefaults().getUserId());
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        // Rewind before reading, or createFromParcel would start after the written data.
        parcel.setDataPosition(0);
        assertEquals("the id passes through a parcel", Integer.valueOf(7), UserDto.CREATOR.createFromParcel(parcel).getUserId());

        UserDto third = new UserDto();
        third.setUserId(8);
        third.setThirdId("qq-1");
        third.setThirdType("1");
        // No password is set, but a third-party id and type are enough.
        users.setUser(third);
        assertTrue(users.isLoggedIn());

        users.logout();
        // logout also removes the stored user, so nothing is read back.
        assertFalse(users.loadUser());
    }

    @Test
    public void loadingShowsAgainAfterItWasClosedWithBack() {
        LoadingManager loading = new LoadingManager(Robolectric.buildActivity(Activity.class).setup().get());
        loading.show("正在授权中...");
        // Cancelling stands for closing the dialog with back.
        ShadowDialog.getLatestDialog().cancel();
        loading.show("正在授权中...");
        // The second show must put a dialog up again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
