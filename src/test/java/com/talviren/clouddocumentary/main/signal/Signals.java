/*
 * Test helpers for the signal screens. newUser signs up a fresh phone number through HttpHelper
 * and logs it in. await turns a callback request into a blocking call by waiting for its
 * listener's onFinished. click and pause keep consecutive clicks apart, and toast reads the latest
 * toast's message. The counter next is shared by every caller in the JVM, so each newUser call
 * gets a number no earlier call used.
 */
package com.talviren.clouddocumentary.main.signal;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.TestSupport;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.dto.UserDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.response.user.UserResponse;
import com.talviren.httplib.http.type.TypeCode;
import com.talviren.httplib.utils.Md5Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import stubs.server.ApiServer;

/** What the Signal tests share: a user of their own, waiting for a call, clicks xUtils lets through, the toast. */
final class Signals {
    private static int next;

    private Signals() {
    }

    /** A newly registered user (100 points, no balance), logged in. */
    static UserDto newUser() {
        // Eleven digits: counter 0 gives 13600000000, and counter 42 gives 13600000042.
        String phone = "136" + String.format("%08d", next++);
        await((HttpResultListener<BaseResponse> l) -> HttpHelper.getUserParams().getVerifyCode(phone, TypeCode.REGIST, l));
        // This runs only after the verify-code request has finished, since await blocks. The code
        // passed is the one ApiServer holds for this phone and the REGIST type.
        await((HttpResultListener<UserResponse> l) -> HttpHelper.getUserParams().register("信号用户", phone,
                ApiServer.code(phone, TypeCode.REGIST.getValue()), Md5Utils.md5("123456"), null, l));
        return TestSupport.login(phone, "123456");
    }

    static <T extends BaseResponse> void await(Consumer<HttpResultListener<T>> call) {
        // A one-element array is used because the anonymous listener may only capture an
        // effectively final local, yet it must set the flag.
        final boolean[] done = new boolean[1];
        call.accept(new HttpResultListener<T>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onStarted() {
            }

            @Override
            public void onResultSuccess(String json, T response) {
            }

            @Override
            public void onFinished() {
                // The wait ends only here, so await never looks at the response itself.
                done[0] = true;
            }
        });
        TestSupport.waitUntil(() -> done[0]);
    }

    /** xUtils drops a click or item click that follows another within 300 ms. */
    static void click(View view) {
        pause();
        view.performClick();
    }

    static void pause() {
        try {
            // 300 ms plus a 10 ms margin.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast was shown; otherwise the text of the TextView with id toast_message
        // inside the toast's view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
    }
}
