package com.zallevan.zendevo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import server.ShopServer;
import server.UserApi;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the shop server in-process (a fresh store per test class) on the app's port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected static ShopServer server;

    /** The screens opened once already in this run. */
    private static final Set<Class<?>> warm = new HashSet<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ShopServer(ShopServer.DEFAULT_PORT).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Gives the real replies back after a test that made every call fail (ShopServer.answerAll). */
    @After
    public void answerAgain() {
        server.answerAll(0, "");
    }

    /** Signs the seeded user with this uid in, as the login screen stores it. */
    protected static JSONObject signIn(String uid) throws Exception {
        JSONObject user = UserApi.signIn(server.store, server.store.userById(uid));
        new ZendevoPreferences().setUserInfo(user.toString());
        return user;
    }

    /**
     * Starts the screen; the server answers only once it is laid out, as a device lays a screen
     * out long before any reply comes back. The first screen of a kind in a run also loads
     * Robolectric's resources, for longer than the app waits for a reply, so it is opened once before.
     */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        if (warm.add(screen)) {
            Robolectric.buildActivity(screen, intent).setup();
        }
        synchronized (server.store) {
            return Robolectric.buildActivity(screen, intent).setup().get();
        }
    }

    /** Lays the screen out as a phone would, so that lists create their rows. */
    protected static void layout(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2400);
    }

    /** The shown TextView with exactly this text, or null. */
    protected static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows the list's last row and lays the list out, as a scroll to its end does. */
    protected static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Runs the main looper for a second, so that replies already on their way are handled. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in 10 s", condition.call());
    }
}
