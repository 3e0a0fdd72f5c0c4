/*
 * Static helpers shared by the Me tab's tests: launching MainActivity on its fourth tab, finding
 * the tab's fragments and lists, clicking past xUtils' click guard, building the screens a click
 * started, and preparing server data through HttpHelper. Server calls go through await, which
 * polls with TestSupport.waitUntil until the listener reports success and leaves the raw JSON in
 * lastJson for messageRead. newUser registers a fresh phone number taken from the counter next and
 * logs it in; the balance, withdraw, comment, collect and join helpers act on a user id from it.
 */
package com.talviren.clouddocumentary.main.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.TestSupport;
import com.talviren.clouddocumentary.main.MainActivity;
import com.talviren.clouddocumentary.main.me.wallet.RecordActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.dto.UserDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.response.PayResponse;
import com.talviren.httplib.http.response.user.MessageResponse;
import com.talviren.httplib.http.response.user.UserResponse;
import com.talviren.httplib.http.type.TypeCode;
import com.talviren.httplib.http.type.TypePay;
import com.talviren.httplib.utils.Md5Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.Billing;

/** What the Me tab's tests share: the tab and its lists, opening screens as the app does, server set-up. */
final class Me {
    /**
     * The password is also the one given to every user made by newUser.
     */
    static final String PHONE = "13800138000", PASSWORD = "123456";
    /**
     * Seeded from nanoTime so numbers differ between runs; below 1000000 it fits the 8-digit
     * suffix in newUser, e.g. 42 gives 13700000042.
     */
    private static int next = (int) (System.nanoTime() % 1000000);

    private Me() {
    }

    static MainActivity meTab() {
        beforeClick();
        MainActivity main = TestSupport.launchMain();
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.main_tab)).getChildAt(3)).performClick();
        TestSupport.idle();
        return main;
    }

    static MeFragment me(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MeFragment) return (MeFragment) f;
        throw new AssertionError("no MeFragment");
    }

    /** The four tabs' fragments in pager order: comments, collections, reminders, recommendations. */
    static List<Fragment> tabs(MeFragment me) {
        // Waits until all four pager fragments exist, then sorts them by type instead of relying
        // on the manager's order.
        TestSupport.waitUntil(() -> me.getChildFragmentManager().getFragments().size() == 4);
        List<Fragment> tabs = new java.util.ArrayList<>(me.getChildFragmentManager().getFragments());
        // Rank 3 takes any fragment that is none of the first three, which is the recommendations
        // tab.
        tabs.sort(java.util.Comparator.comparingInt(f -> f instanceof CommentFragment ? 0 : f instanceof CollectionFragment ? 1 : f instanceof RemindFragment ? 2 : 3));
        return tabs;
    }

    /** The record list on RecordActivity's page, or null while it is not created. */
    static ListView recordList(RecordActivity records, int page) {
        for (Fragment f : records.getSupportFragmentManager().getFragments())
            if (f.getView() != null && com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.getPosition(f.getArguments()) == page)
                return f.getView().findViewById(R.id.lv_list);
        return null;
    }

    static View root(Object in) {
        // Activities are searched from their decor view; anything else must already be a View.
        return in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
    }

    /** xUtils drops a click that comes within 300 ms of the last one; the screens it starts are consumed first. */
    private static void beforeClick() {
        try {
            // 310 ms is just past the 300 ms guard.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Each loop pops until null, so started() and startedForResult() afterwards return what
        // this click started and not an older intent.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        while (shadowOf(any).getNextStartedActivity() != null) ;
        while (shadowOf(any).getNextStartedActivityForResult() != null) ;
    }

    static void click(Object in, int id) {
        beforeClick();
        root(in).findViewById(id).performClick();
        // Runs the work the click posted before the test goes on.
        TestSupport.idle();
    }

    static void itemClick(android.widget.AdapterView<?> listView, int position) {
        beforeClick();
        // The view argument is the on-screen child at that index, null when the list has not been
        // laid out.
        listView.performItemClick(listView.getChildAt(position), position, position);
        TestSupport.idle();
    }

    static void type(Object in, int id, String text) {
        ((EditText) root(in).findViewById(id)).setText(text);
    }

    static String text(Object in, int id) {
        return ((TextView) root(in).findViewById(id)).getText().toString();
    }

    /** Rows of a list without its header and footer. */
    static int list(ListView listView) {
        // Lays the list out at 480 by 2000 pixels so its children exist for itemClick's
        // getChildAt; the count itself comes from the adapter.
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 2000);
        // Example: 3 rows with one header and one footer give a count of 5 and a result of 3.
        return listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    /** Taps the list's load-more footer and waits until that load has brought nothing more. */
    static void loadMore(ListView listView) {
        // The footer is the adapter's last position; its first child holds the status text.
        android.view.ViewGroup footer = (android.view.ViewGroup) listView.getAdapter().getView(listView.getCount() - 1, null, listView);
        footer.performClick();
        TestSupport.waitUntil(() -> "没有更多了".equals(((TextView) footer.getChildAt(0)).getText().toString()));
    }

    /** The size of the list named field in the cached answer under key for the user. */
    static int cached(com.talviren.httplib.cache.CacheKey key, int userId, String field) {
        // Reads the cached answer under the key and user id and counts the JSON array in field.
        String json = com.talviren.httplib.manager.CacheManager.getInstance(RuntimeEnvironment.getApplication()).getCacheWithParams(key, userId).getValue();
        return JSON.parseObject(json).getJSONArray(field).size();
    }

    /** Builds the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from) {
        // The type is unchecked: the caller's T must match the started component's class.
        return build(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T startedForResult(Activity from) {
        // The for-result queue wraps the intent, hence .intent.
        return build(shadowOf(from).getNextStartedActivityForResult().intent);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T build(Intent intent) {
        try {
            // The class comes from the intent's component name, so a wrong T only fails with a
            // ClassCastException at the caller.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the app's last toast (ToastUtils shows its own view). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // A toast without a custom view falls back to the shadow's plain text.
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        return text(toast.getView(), R.id.toast_message);
    }

    /**
     * call hands the listener to one HttpHelper method; only onResultSuccess fills answer, so a
     * call that never succeeds keeps waitUntil polling.
     */
    private static <T extends BaseResponse> T await(java.util.function.Consumer<HttpResultListener<T>> call) {
        AtomicReference<T> answer = new AtomicReference<>();
        AtomicReference<String> raw = new AtomicReference<>();
        call.accept(new HttpResultListener<T>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onStarted() {
            }

            @Override
            public void onResultSuccess(String json, T result) {
                raw.set(json);
                answer.set(result);
            }
        });
        TestSupport.waitUntil(() -> answer.get() != null);
        // lastJson is shared and overwritten by each await, so it must be read right after the
        // call that filled it.
        lastJson = raw.get();
        return answer.get();
    }

    private static String lastJson;

    /** A newly registered user, logged in. */
    static UserDto newUser() {
        // "137" plus the zero-padded counter gives an 11-digit number; next is then one higher.
        String phone = "137" + String.format("%08d", next++);
        // The registration code is asked for first, and register then sends the code the server
        // issued for that phone, read back through ApiServer.code.
        await((HttpResultListener<BaseResponse> l) -> HttpHelper.getUserParams().getVerifyCode(phone, TypeCode.REGIST, l));
        // The name uses next after the increment, so phone suffix 42 gives a name ending in 43.
        await((HttpResultListener<UserResponse> l) -> HttpHelper.getUserParams().register("新用户" + next, phone,
                stubs.server.ApiServer.code(phone, TypeCode.REGIST.getValue()), Md5Utils.md5(PASSWORD), null, l));
        return TestSupport.login(phone, PASSWORD);
    }

    /** A newly registered user, logged in, who recharged amount (the billing stand-in set paid for it). */
    static UserDto newUserWithBalance(double amount) {
        UserDto user = newUser();
        // paid is set only around the recharge and reset in finally, so a failing recharge does
        // not leave it set for later tests.
        Billing.paid = true;
        try {
            await((HttpResultListener<PayResponse> l) -> HttpHelper.getMeParams().recharge(user.getUserId(), amount, TypePay.WECAHT, l));
        } finally {
            Billing.paid = false;
        }
        return user;
    }

    static void withdraw(int userId, double amount) {
        // Withdraws with type 1 to a fixed account string.
        await((HttpResultListener<BaseResponse> l) -> HttpHelper.getMeParams().withdraw(userId, amount, 1, "user@example.com", l));
    }

    static void comment(int userId, int infoId, String content) {
        await((HttpResultListener<BaseResponse> l) -> HttpHelper.getInformationParams().comment(userId, infoId, content, l));
    }

    static void collect(int userId, int infoId) {
        await((HttpResultListener<BaseResponse> l) -> HttpHelper.getInformationParams().collect(userId, infoId, true, l));
    }

    /** Signs the user up for an activity as its page's join link does. */
    static void joinActivity(int userId, int activityId) throws java.io.IOException {
        // The files path lives outside /Finance, so that part is removed from the base URL.
        String base = TestSupport.server().baseUrl().replace("/Finance", "");
        // Opening and closing the stream is enough to send the GET that carries join=1.
        new URL(base + "/files/activity.html?activityId=" + activityId + "&userId=" + userId + "&join=1").openStream().close();
    }

    /** Whether the server has the user's message with this title marked read. */
    static boolean messageRead(int userId, String title) {
        // Asks for up to 100 messages from offset 0, so any further message is not seen.
        await((HttpResultListener<MessageResponse> l) -> HttpHelper.getMeParams().getMessageList(userId, 0, 100, l));
        for (Object m : JSON.parseObject(lastJson).getJSONArray("messageList"))
            if (title.equals(((JSONObject) m).getString("title")) && "1".equals(((JSONObject) m).getString("isRead"))) return true;
        return false;
    }
}
