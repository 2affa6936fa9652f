/*
 * Tests the launcher activity against the stub server: the splash, the five tabs, the home tab's
 * sections and links, quick add to cart, and the categories tab. start builds MainActivity from a
 * MAIN intent, runs the main looper 2.6 seconds past the splash and waits until home content
 * appears. The controller it keeps lets later steps deliver a new intent or tear the activity
 * down. find searches the whole window for a text view, click climbs to the nearest clickable
 * ancestor, and clickTab clicks a tab and runs pending main-thread work. The screen is configured
 * 4000dp tall, giving lists room for far more rows than a phone screen.
 */
package com.zallevan.zendevo.acitity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.ShopTestBase;
import com.zallevan.zendevo.model.ProductTypeModel;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: splash, the five tabs, the home tab and its links, quick add to cart, the categories tab. */
@Config(qualifiers = "w360dp-h4000dp")
public class MainActivityTest extends ShopTestBase {

    /**
     * Set by start and used by tests that send a new intent or destroy the activity.
     */
    private ActivityController<MainActivity> controller;

    /** Starts the app as the launcher does and waits past the splash until the home tab is filled. */
    private MainActivity start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        final MainActivity activity = controller.get();
        // Main-looper time advances only when it is idled, so 2600 ms are run here to get past the
        // splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // "品牌墙" comes from the home sections and "纯棉圆领T恤" from the recommended goods, so both
        // replies have been shown.
        waitFor(() -> find(activity, "品牌墙") != null && find(activity, "纯棉圆领T恤") != null);
        return activity;
    }

    static TextView find(MainActivity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the view, or the nearest ancestor that takes clicks. */
    static void click(View view) {
        // Precondition: some ancestor has a click listener; the loop has no other stop.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static TabHost tabHost(MainActivity activity) {
        return (TabHost) activity.findViewById(android.R.id.tabhost);
    }

    private static void clickTab(MainActivity activity, int index) {
        ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
        // Idling runs the work queued by the tab click before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTabsAndHomeFromServerAndCartAsksToSignIn() throws Exception {
        MainActivity activity = start();
        TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
        // Expected tab titles in tab order.
        String[] titles = {"首页", "分类", "购物车", "订单", "我"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.main_tab_tv)).getText().toString());
        }
        // sections from Home/app_index, the flash sale's goods, recommended goods from Goods/recommend
        for (String text : new String[]{"正品保障", "海鲜水产", "限时抢购", "进口坚果礼盒", "限时价¥99.00", "品牌墙", "特色馆",
                "商城资讯", "大闸蟹怎么挑", "好货专区", "阳澄湖大闸蟹 公4两 母3两", "纯棉圆领T恤", "¥59.00", "¥79.00", "不锈钢保温杯", "¥89.00"}) {
            assertNotNull(text, find(activity, text));
        }
        // server.calls records the paths requested, so this proves the banner request was made.
        assertTrue(server.calls.contains("Home/get_banner"));

        // The cart tab is index 2; signed out, it opens login with the intercept flag and leaves
        // tab 0 selected.
        clickTab(activity, 2);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("intercept", false));
        assertEquals(0, tabHost(activity).getCurrentTab());
    }

    @Test
    public void bannerEmptiesWhenTheReplyHasNone() throws Exception {
        start();
        // The first start caches the banners in preferences; the test waits until that cache is
        // filled.
        waitFor(() -> !new ZendevoPreferences().getMainTopBanner().isEmpty());
        String cached = new ZendevoPreferences().getMainTopBanner();
        JSONArray banners = server.store.table("banners");
        // Empties the banners table so the next reply has none; the original array is put back at
        // the end.
        server.store.db.put("banners", new JSONArray());
        MainActivity activity;
        // The new activity starts and lays out while this block holds the store's monitor, so the
        // pages come from the cache of the previous start.
        synchronized (server.store) {
            // The banners of the last start show until the reply comes.
            activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
            layout(activity);
        }
        ViewGroup pages = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.id_banner)).getChildAt(0);
        // First the cached pages are shown.
        assertTrue(pages.getChildCount() > 0);
        // Then the empty reply clears them.
        waitFor(() -> pages.getChildCount() == 0);
        // The empty reply does not overwrite the cached banners.
        assertEquals(cached, new ZendevoPreferences().getMainTopBanner());
        server.store.db.put("banners", banners);
    }

    @Test
    public void homeLinksOpenTheirScreens() throws Exception {
        signIn("1");
        MainActivity activity = start();
        ((View) find(activity, "海鲜水产").getParent()).findViewById(R.id.iv_icon).performClick();
        Intent category = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryProductActvity.class.getName(), category.getComponent().getClassName());
        // Here the category extra is the string "11", while the categories tab passes a
        // ProductTypeModel under the same key.
        assertEquals("11", category.getSerializableExtra("category"));

        ((View) find(activity, "搜大闸蟹").getParent()).findViewById(R.id.iv_icon).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchProductActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("大闸蟹", search.getStringExtra("key_word"));

        ((View) find(activity, "帮助中心").getParent()).findViewById(R.id.iv_icon).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://mall.example/wx.php/Help/index", web.getStringExtra("url"));

        click(find(activity, "进口坚果礼盒"));
        Intent goods = shadowOf(activity).getNextStartedActivity();
        assertEquals(NormalGoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("2", goods.getStringExtra("goods"));

        // zendevo://cart comes back to this activity and selects the cart tab
        ((View) find(activity, "购物车").getParent()).findViewById(R.id.iv_icon).performClick();
        Intent cart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
        // Delivers the cart link back to the same activity through the controller, as the system
        // would for a running instance.
        controller.newIntent(cart);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, tabHost(activity).getCurrentTab());
    }

    @Test
    public void quickAddPutsGoodsInCart() throws Exception {
        signIn("1");
        MainActivity activity = start();
        View row = (View) find(activity, "纯棉圆领T恤").getParent();
        row.findViewById(R.id.iv_add_to_cart).performClick();
        waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        // A single cart row with count 1 for goods 1 shows one quick add made exactly one entry.
        JSONArray carts = server.store.where("carts", "uid", "1");
        assertEquals(1, carts.length());
        assertEquals("1", carts.getJSONObject(0).optString("goods_id"));
        assertEquals(1, carts.getJSONObject(0).optInt("count"));
    }

    @Test
    public void addToCartRefusedWhenSignedOut() throws Exception {
        MainActivity activity = start();
        // Calls are counted from here so only requests caused by the click are checked.
        int before = server.calls.size();
        ((View) find(activity, "纯棉圆领T恤").getParent()).findViewById(R.id.iv_add_to_cart).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), login.getComponent().getClassName());
        // The login screen gets login_tag 0.
        assertEquals(0, login.getIntExtra("login_tag", -1));
        // Waits so that an add_cart request, had one been sent, would be recorded before the
        // check.
        Thread.sleep(200);
        assertFalse(server.calls.subList(before, server.calls.size()).contains("Cart/add_cart"));
    }

    @Test
    public void categoriesTabOpensCategoryGoods() throws Exception {
        final MainActivity activity = start();
        clickTab(activity, 1);
        waitFor(() -> find(activity, "粮油副食") != null);
        assertNotNull(find(activity, "生鲜水产"));
        assertNotNull(find(activity, "海鲜水产"));
        click(find(activity, "粮油副食"));
        waitFor(() -> find(activity, "大米面粉") != null);
        TextView rice = find(activity, "大米面粉");
        // In the category grid each cell contains the label, and the grid contains the cell.
        GridView grid = (GridView) rice.getParent().getParent();
        View cell = (View) rice.getParent();
        // performItemClick is called with the cell's adapter position, as a real tap would.
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryProductActvity.class.getName(), next.getComponent().getClassName());
        ProductTypeModel model = (ProductTypeModel) next.getSerializableExtra("category");
        // Id "21" and name "大米面粉" both travel in the model.
        assertEquals("21", model.id);
        assertEquals("大米面粉", model.name);
    }

    @Test
    public void categoriesTabOffersRetryWhenTheRequestFails() throws Exception {
        final MainActivity activity = start();
        server.answerAll(-1, ""); // the network drops
        clickTab(activity, 1);
        waitFor(() -> activity.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        // After answerAll(0, "") the retry gets the real categories, as the wait below shows.
        server.answerAll(0, "");
        activity.findViewById(R.id.ll_empty).performClick();
        waitFor(() -> find(activity, "粮油副食") != null);
        // A successful retry hides the empty view again.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void leavingBeforeTheCategoriesArriveIsSafe() throws Exception {
        final MainActivity activity = start();
        synchronized (server.store) { // the reply comes once the user has left
            clickTab(activity, 1);
            // Waits until the category request has reached the server, so the activity is
            // destroyed while that request is still open.
            waitFor(() -> server.calls.contains("Goods/get_all_classify"));
            // The activity goes through pause, stop and destroy while the reply is still pending.
            controller.pause().stop().destroy();
        }
        // After the block the held reply arrives; settle gives it time to reach the destroyed
        // activity, which must not crash.
        settle();
        assertTrue(activity.isDestroyed());
    }
}
