/*
 * Holds the helpers the account tests share, all static. Screens are reached the way the app
 * reaches them: clicks on real views followed by started(), which builds whichever activity was
 * last started. Clicks wait out the click throttle and then run the main looper, so handlers
 * posted by the click have run before the caller continues. register and smsCode use the app's own
 * request layer and the server's record of sent codes, and chooseHead answers the camera, gallery
 * and crop intents by writing PNG to the files the app asked for.
 */
package com.talviren.clouddocumentary.accounts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.TestSupport;
import com.talviren.clouddocumentary.main.MainActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.response.user.UserResponse;
import com.talviren.httplib.http.type.TypeCode;
import com.talviren.httplib.utils.Md5Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;

/** What the account tests share: opening screens as the app does, typing, the SMS code, fresh users. */
final class Accounts {
    /** A 1x1 PNG, the picture the camera, gallery and crop stand-ins hand back. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    /**
     * Seeds the phone counter from the clock so phones differ between runs; it stays below
     * 10000000, within the eight digits newPhone formats.
     */
    private static int next = (int) (System.nanoTime() % 10000000);

    private Accounts() {
    }

    /** The Me tab of a freshly launched MainActivity. */
    static MainActivity meTab() {
        MainActivity main = TestSupport.launchMain();
        RadioGroup tabs = main.findViewById(R.id.main_tab);
        ((RadioButton) tabs.getChildAt(3)).performClick();
        // Runs everything the tab switch posted, so the Me tab is showing when the caller uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Builds the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each start can be
        // consumed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume, with the same intent so
            // its extras reach it.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static View root(Object in) {
        // Lets every helper take either an activity, searched from its decor view, or a view such
        // as a dialog or popup content.
        return in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
    }

    static void type(Object in, int id, String text) {
        ((EditText) root(in).findViewById(id)).setText(text);
    }

    /** Clicks as a user would: xUtils drops a click that follows any other within 300 ms. */
    static void click(Object in, int id) {
        try {
            // 310 ms clears the 300 ms window with a margin.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        root(in).findViewById(id).performClick();
        // Runs the click's posted work before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Object in, int id) {
        return ((TextView) root(in).findViewById(id)).getText().toString();
    }

    /** The text of the app's last toast (ToastUtils shows its own view). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // A toast without a custom view falls back to Robolectric's recorded text.
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        return text(toast.getView(), R.id.toast_message);
    }

    static String newPhone() {
        // "139" plus eight digits makes an 11-digit phone: with next at 1234567, the result is
        // "13901234567"; the modulo keeps the counter within eight digits.
        return "139" + String.format("%08d", next++ % 100000000);
    }

    /** The code the stub server sent to phone for this purpose. */
    static String smsCode(String phone, TypeCode type) {
        // Reads what the server recorded for this phone and purpose, keyed by the TypeCode's
        // value.
        String code = stubs.server.ApiServer.code(phone, type.getValue());
        if (code == null) throw new AssertionError("no code sent to " + phone);
        return code;
    }

    /** Registers a user on the server through the app's UserParams. */
    static void register(String phone, String password, String nickName) {
        AtomicBoolean sent = new AtomicBoolean(), registered = new AtomicBoolean();
        // The code must exist on the server before register reads it, hence the wait between the
        // two requests.
        HttpHelper.getUserParams().getVerifyCode(phone, TypeCode.REGIST, Accounts.<BaseResponse>setting(sent));
        TestSupport.waitUntil(sent::get);
        // The password goes through MD5 as the app does, so later sign-ins through the login
        // screen match.
        HttpHelper.getUserParams().register(nickName, phone, smsCode(phone, TypeCode.REGIST), Md5Utils.md5(password), null,
                Accounts.<UserResponse>setting(registered));
        TestSupport.waitUntil(registered::get);
    }

    private static <T extends BaseResponse> HttpResultListener<T> setting(final AtomicBoolean done) {
        return new HttpResultListener<T>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onStarted() {
            }

            @Override
            public void onResultSuccess(String value, T result) {
                // Only success sets the flag; onStarted and any other callback leave it false.
                done.set(true);
            }
        };
    }

    /** Picks "take photo" or "pick from gallery" in UploadHead's popup, then plays camera or gallery, and crop. */
    static void chooseHead(Activity activity, int item) throws IOException {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView(), item);
        Intent source = shadowOf(activity).getNextStartedActivity();
        Intent data = null;
        // The camera writes to the file named in EXTRA_OUTPUT and returns no data, while the
        // gallery returns the picked file's URI as data.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(source.getAction())) {
            write((Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        } else {
            Uri picked = Uri.fromFile(new File(activity.getCacheDir(), "picked.png"));
            write(picked);
            data = new Intent().setData(picked);
        }
        shadowOf(activity).receiveResult(source, Activity.RESULT_OK, data);
        // Answering the source starts the crop activity, which writes its output to its own
        // EXTRA_OUTPUT file.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        write((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
    }

    private static void write(Uri uri) throws IOException {
        File file = new File(uri.getPath());
        // Creates the folders the app's URI points into, since they may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
    }
}
