package com.talviren.clouddocumentary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talviren.clouddocumentary.main.MainActivity;
import com.talviren.clouddocumentary.start.SplashActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.dto.UserDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.user.UserResponse;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.Md5Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/** Shared by every area's tests: the stub server, the start of the app as a user sees it, waiting. */
public final class TestSupport {
    private static ApiServer server;

    private TestSupport() {
    }

    /** Starts the stub server once per JVM and points the app at it. */
    public static synchronized ApiServer server() {
        if (server == null) {
            server = ApiServer.start();
            System.setProperty("clouddocumentary.api.url", server.baseUrl());
        }
        return server;
    }

    /** The activity the manifest's launcher intent names, created, started and resumed. */
    public static ActivityController<? extends Activity> launch() {
        server();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(activityClass(intent), intent).setup();
    }

    /**
     * From the launcher intent to MainActivity: on a first run through the three guide pages (swiped
     * to the last, whose button returns), then past the start ad with its skip button.
     */
    public static MainActivity launchMain() {
        ActivityController<? extends Activity> start = launch();
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        if (next != null && SplashActivity.class.getName().equals(next.getComponent().getClassName())) {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, next).setup();
            ViewPager pager = splash.get().findViewById(R.id.viewPager);
            pager.setCurrentItem(2);
            idle();
            splash.get().findViewById(R.id.goItView).performClick();
            shadowOf(start.get()).receiveResult(next, shadowOf(splash.get()).getResultCode(),
                    shadowOf(splash.get()).getResultIntent());
            splash.pause().stop().destroy();
            idle();
        }
        click(start.get().findViewById(R.id.text_skip));
        return (MainActivity) startNext(start);
    }

    /**
     * Clicks a view. xUtils drops an @Event onClick or onItemClick that comes within 300 ms (wall
     * clock, across activities) of the one before; a test's clicks come faster than a user's, so
     * that time is cleared first.
     */
    public static void click(View view) {
        try {
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /** Builds the activity that {@code from} started last, as the system would, finishing {@code from} if it finished. */
    public static Activity startNext(ActivityController<? extends Activity> from) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        Activity next = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        if (from.get().isFinishing()) {
            from.pause().stop().destroy();
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper run, its clock keeping pace with real time, until the condition holds:
     * xUtils and the image loader answer on their own threads and post to the main looper.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 15 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs a user in as LoginActivity does: the password's MD5 to UserParams.login, the answer into UserManager. */
    public static UserDto login(String phone, String password) {
        server();
        final Context context = RuntimeEnvironment.getApplication();
        final String passwordHash = Md5Utils.md5(password);
        final boolean[] finished = new boolean[1];
        HttpHelper.getUserParams().login(phone, passwordHash, new HttpResultListener<UserResponse>(context) {
            @Override
            public void onStarted() {
            }

            @Override
            public void onResultSuccess(String json, UserResponse response) {
                UserDto user = response.getUserInfo();
                user.setLoginPwd(passwordHash);
                UserManager.getInstance(context).setUser(user);
            }

            @Override
            public void onFinished() {
                finished[0] = true;
            }
        });
        waitUntil(() -> finished[0]);
        return UserManager.getInstance(context).isLoggedIn() ? UserManager.getInstance(context).getUserWithDefaults() : null;
    }
}
