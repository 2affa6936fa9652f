/*
 * Tests the Me tab hosted in MainActivity. A helper launches the app, lets delayed start-up work
 * run, and selects the tab by sending a new intent. The tests sign in through the login screen and
 * check the order and message badges counted from seeded orders and messages. They tap grid
 * shortcuts and read the intents those taps record. They follow a rename and a log out through the
 * settings screens back to the tab. One test finds the tab's fragment in the fragment tree to
 * check that it leaves EventBus when the activity is destroyed.
 */
package com.zallevan.zendevo.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.ShopTestBase;
import com.zallevan.zendevo.acitity.ChangeUsernameActivity;
import com.zallevan.zendevo.acitity.LoginRegisterActivity;
import com.zallevan.zendevo.acitity.MainActivity;
import com.zallevan.zendevo.acitity.MyAddressActivity;
import com.zallevan.zendevo.acitity.OrderListActivity;
import com.zallevan.zendevo.acitity.SettingsActivity;
import com.zallevan.zendevo.acitity.WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab of the launcher: sign in from it, its counts and shortcuts, settings changes and log out shown on it. */
@Config(qualifiers = "w360dp-h4000dp")
public class MeFragmentTest extends ShopTestBase {

    /**
     * Kept by openMeTab so tests can pause, resume, send intents to or destroy the same
     * MainActivity later.
     */
    private ActivityController<MainActivity> controller;

    /** Starts the app as the launcher does, waits past the splash and selects the Me tab. */
    private MainActivity openMeTab() throws Exception {
        // ACTION_MAIN starts MainActivity as a launcher would, and setup takes it through create,
        // start and resume.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity activity = controller.get();
        // Advances the paused main looper by 2.6 seconds so delayed posts run before the tab host
        // is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        waitFor(() -> activity.findViewById(android.R.id.tabhost) != null);
        // the Me tab, as the app's own links select it
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("selectTabMe", true));
        // Waits for both the nickname view and the last grid entry, so searches of the grid find
        // built rows; the tall window set in @Config lets the grid lay its rows out.
        waitFor(() -> activity.findViewById(R.id.tv_nick) != null && findText(activity.findViewById(R.id.recyclerView), "关于我们") != null);
        return activity;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the shortcut with this name and gives the screen it started. */
    static Intent tapShortcut(MainActivity activity, String name) {
        // Climbs from the matching text to the nearest ancestor with a click listener, because the
        // text itself may not be the clickable item; the name must be present in the grid.
        View view = findText(activity.findViewById(R.id.recyclerView), name);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Gives the intent Robolectric recorded; the target screen is not run.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signInFromMeTab() throws Exception {
        MainActivity activity = openMeTab();
        // Signed out, the login button shows and the nickname is hidden.
        assertEquals(true, shown(activity, R.id.tv_login));
        assertEquals(false, shown(activity, R.id.tv_nick));

        activity.findViewById(R.id.tv_login).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), login.getComponent().getClassName());
        // The Me tab asks for the login screen with login_tag 0.
        assertEquals(0, login.getIntExtra("login_tag", -1));
        // Pausing before the login screen and resuming after it mirrors leaving the tab and coming
        // back, which is when the tab should show the new user.
        controller.pause();
        LoginRegisterActivity screen = Robolectric.buildActivity(LoginRegisterActivity.class, login).setup().get();
        ((TextView) screen.findViewById(R.id.et_phone_with_account)).setText("13800000001");
        ((TextView) screen.findViewById(R.id.et_password_with_account)).setText("abc123");
        screen.findViewById(R.id.tv_login).performClick();
        waitFor(screen::isFinishing);
        controller.resume();

        // The expected nickname is read from user 1 in the server's store rather than written into
        // the test.
        String nickname = server.store.userById("1").optString("nickname");
        waitFor(() -> shown(activity, R.id.tv_nick) && nickname.equals(text(activity, R.id.tv_nick)));
        assertEquals(false, shown(activity, R.id.tv_login));
    }

    @Test
    public void countsAndShortcuts() throws Exception {
        // User 41 has an empty nickname, and the tab is expected to show the phone number in its
        // place.
        server.store.table("users").put(new JSONObject().put("uid", "41").put("telphone", "13800000041").put("password", "abc123")
                .put("nickname", "").put("avatar", "").put("gender", "1").put("token", ""));
        // Each pair is a process_status and an is_evaluate. Two orders at status 1 give a pay
        // badge of 2 and the one at status 2 gives a send badge of 1; the receive badge stays
        // hidden.
        String[][] orders = {{"1", "0"}, {"1", "0"}, {"2", "0"}, {"7", "0"}, {"7", "1"}, {"8", "0"}, {"13", "0"}};
        for (String[] order : orders) {
            server.store.table("orders").put(new JSONObject().put("id", server.store.newId()).put("uid", "41")
                    .put("process_status", order[0]).put("is_evaluate", order[1]));
        }
        // Three of the four messages have is_read 0, so the message badge reads 3.
        for (String read : new String[]{"0", "0", "0", "1"}) {
            server.store.table("messages").put(new JSONObject().put("id", server.store.newId()).put("uid", "41").put("is_read", read));
        }
        signIn("41");
        MainActivity activity = openMeTab();

        waitFor(() -> "2".equals(text(activity, R.id.tv_wait_for_pay_count)) && "3".equals(text(activity, R.id.tv_message_count)));
        assertEquals("13800000041", text(activity, R.id.tv_nick));
        assertEquals("1", text(activity, R.id.tv_wait_for_send_count));
        assertEquals(false, shown(activity, R.id.tv_wait_for_receive_count));
        assertEquals("1", text(activity, R.id.tv_wait_for_pinglun_count));
        assertEquals("1", text(activity, R.id.tv_wait_for_tuihuo_count));

        activity.findViewById(R.id.rl_wait_for_pay).performClick();
        Intent orderList = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), orderList.getComponent().getClassName());
        // The pay badge's row opens the order list with type 1.
        assertEquals("1", orderList.getStringExtra("type"));

        // the grid: the server's shortcuts first, then the four local ones
        View grid = activity.findViewById(R.id.recyclerView);
        for (String name : new String[]{"我的拼团", "已开始拼团", "搜索商品", "收藏夹", "收货地址", "联系客服", "关于我们"}) {
            // The message argument names whichever shortcut is missing.
            assertEquals(name, true, findText(grid, name) != null);
        }
        Intent groupBuys = tapShortcut(activity, "我的拼团");
        assertEquals(WebViewActivity.class.getName(), groupBuys.getComponent().getClassName());
        assertEquals("https://mall.example/wx.php/GroupBuy/my_list", groupBuys.getStringExtra("url"));
        // 收货地址 opens a native screen, while 关于我们, like the server's shortcuts, opens the web
        // screen with a url and also a title.
        assertEquals(MyAddressActivity.class.getName(), tapShortcut(activity, "收货地址").getComponent().getClassName());
        Intent about = tapShortcut(activity, "关于我们");
        assertEquals("https://mall.example/wx.php/About/index", about.getStringExtra("url"));
        assertEquals("关于我们", about.getStringExtra("title"));
    }

    @Test
    public void settingsChangesAndLogOutShowOnMeTab() throws Exception {
        signIn("1");
        MainActivity activity = openMeTab();
        // Waits for the nickname and the pay badge, so the signed-in state has loaded before
        // settings change it.
        waitFor(() -> "小明".equals(text(activity, R.id.tv_nick)) && shown(activity, R.id.tv_wait_for_pay_count));

        activity.findViewById(R.id.iv_settings).performClick();
        Intent toSettings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), toSettings.getComponent().getClassName());
        // Each following screen is built by hand from the recorded intent, since Robolectric does
        // not start it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        settings.findViewById(R.id.rl_name).performClick();
        Intent toName = shadowOf(settings).getNextStartedActivity();
        ChangeUsernameActivity name = Robolectric.buildActivity(ChangeUsernameActivity.class, toName).setup().get();
        ((TextView) name.findViewById(R.id.et_username)).setText("明明");
        name.findViewById(R.id.tv_sure).performClick();
        waitFor(name::isFinishing);
        // Leaving settings is what the Me tab must notice; the new name reaches it without
        // MainActivity being rebuilt.
        settings.findViewById(R.id.iv_back).performClick();
        waitFor(() -> "明明".equals(text(activity, R.id.tv_nick)));

        activity.findViewById(R.id.iv_settings).performClick();
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // A second settings screen logs out, after which the tab returns to the signed-out view.
        settings.findViewById(R.id.tv_quit).performClick();
        waitFor(settings::isFinishing);
        waitFor(() -> shown(activity, R.id.tv_login));
        assertEquals(false, shown(activity, R.id.tv_nick));
        assertEquals(false, shown(activity, R.id.iv_settings));
        // After log out, tv_token shows whatever token the preferences now hold.
        assertEquals(new ZendevoPreferences().getToken(), text(activity, R.id.tv_token));
        controller.pause().resume(); // back from settings: the guest has no order badges
        waitFor(() -> !shown(activity, R.id.tv_wait_for_pay_count));
    }

    /** The Me tab's fragment among these fragments and theirs. */
    private static MeFragment meTab(FragmentManager fragments) {
        // Depth-first: a fragment that is not a MeFragment has its children searched before its
        // next sibling. The first match is returned, and null means there is none anywhere below.
        for (Fragment fragment : fragments.getFragments()) {
            MeFragment me = fragment instanceof MeFragment ? (MeFragment) fragment : meTab(fragment.getChildFragmentManager());
            if (me != null) {
                return me;
            }
        }
        return null;
    }

    @Test
    public void meTabStopsListeningOnceDestroyed() throws Exception {
        MainActivity activity = openMeTab();
        // The tab's fragment may sit below other fragments, hence the recursive search.
        MeFragment me = meTab(activity.getSupportFragmentManager());
        assertTrue(EventBus.getDefault().isRegistered(me));
        // Destroying the host activity must also end the fragment's EventBus registration.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(me));
    }
}
