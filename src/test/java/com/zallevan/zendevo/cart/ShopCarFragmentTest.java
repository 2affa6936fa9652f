/*
 * Tests the cart tab inside the main screen. It covers listing rows with prices, checking rows to
 * build the total, changing counts, deleting by swipe, the empty state with recommendations, and
 * settling checked rows into an order. Before each test, fillCart rewrites the server's carts
 * table to three known rows for user 1. A test may then change those rows before openCart starts
 * the app on the cart tab and waits for the expected row count. Rows are found by name or
 * attribute text, and totals are read from the bottom bar. Server effects are read back from the
 * store or from its call log.
 */
package com.zallevan.zendevo.cart;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.ShopTestBase;
import com.zallevan.zendevo.acitity.ConfirmOrderActivity;
import com.zallevan.zendevo.acitity.MainActivity;
import com.zallevan.zendevo.acitity.NormalGoodsDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart tab: Cart/cart_info, Cart/edit_cart, Goods/cart_recommend and the settle button. */
public class ShopCarFragmentTest extends ShopTestBase {

    /**
     * Kept so a test can pause, stop and destroy the screen while a reply is still pending.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The user's cart: the T-shirt SKUs white/M (¥59, 2 of them) and white/L (¥62), and the flash-sale nuts (¥99). */
    @Before
    public void fillCart() throws Exception {
        signIn("1");
        JSONArray carts = server.store.table("carts");
        // Removes the first entry until none are left, emptying the table in place.
        while (carts.length() > 0) {
            carts.remove(0);
        }
        // Row 9001 holds 2 of goods 1, row 9002 holds one of 101, and row 9003 holds one of goods
        // 2. Tests refer to the rows by these ids.
        carts.put(cartRow("9001", "1", 2));
        carts.put(cartRow("9002", "101", 1));
        carts.put(cartRow("9003", "2", 1));
    }

    private static JSONObject cartRow(String id, String goodsId, int count) throws Exception {
        return new JSONObject().put("id", id).put("uid", "1").put("goods_id", goodsId).put("count", count);
    }

    /**
     * Returns the server's row itself. Changes made through it before openCart therefore appear in
     * the first cart reply.
     */
    private static JSONObject serverRow(String id) {
        return server.store.find("carts", "id", id);
    }

    /** Starts the app on the cart tab, as a "zendevo://cart" link does, and waits for the cart. */
    private void openCart(int rows) throws Exception {
        Intent intent = new Intent().putExtra("selectTabLive", true);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Advances the main looper clock by three seconds so delayed start-up work runs before the
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Waits for exactly this many rows, so an extra or a missing row keeps the wait from
        // ending.
        waitFor(() -> activity.findViewById(R.id.rv_cart) != null && rows(R.id.rv_cart, R.id.tv_name) == rows);
    }

    private int rows(int listId, int textId) {
        layout(activity);
        RecyclerView list = activity.findViewById(listId);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children holding the given text view count, so rows of other kinds in the same
            // list are left out.
            rows += list.getChildAt(i).findViewById(textId) != null ? 1 : 0;
        }
        return rows;
    }

    /** The cart row whose attribute or name text is the given one. */
    private View row(String text) {
        layout(activity);
        RecyclerView list = activity.findViewById(R.id.rv_cart);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_name);
            TextView attrs = row.findViewById(R.id.tv_attrs);
            // Attribute texts end with a space, so callers pass them with it, as in "颜色:白色 尺码:M ".
            if (name != null && (text.equals(name.getText().toString()) || text.equals(attrs.getText().toString()))) {
                return row;
            }
        }
        // The error names the missing row's text in the test report.
        throw new AssertionError("no cart row " + text);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String total() {
        return ((TextView) activity.findViewById(R.id.tv_all_price)).getText().toString();
    }

    @Test
    public void listsItemsWithPrices() throws Exception {
        // Added before opening, so the first cart reply already has four rows.
        server.store.table("carts").put(cartRow("9004", "3", 1)); // the cup, whose price is not crossed out
        openCart(4);
        View whiteM = row("颜色:白色 尺码:M ");
        assertEquals("纯棉圆领T恤", text(whiteM, R.id.tv_name));
        assertEquals("¥59.00", text(whiteM, R.id.tv_new_price));
        assertEquals("¥79.00", text(whiteM, R.id.tv_old_price));
        assertEquals("2", ((EditText) whiteM.findViewById(R.id.etAmount)).getText().toString());
        assertEquals("¥62.00", text(row("颜色:白色 尺码:L "), R.id.tv_new_price));
        View nuts = row("进口坚果礼盒");
        assertEquals("¥99.00", text(nuts, R.id.tv_new_price));
        assertEquals("¥128.00", text(nuts, R.id.tv_old_price));
        View cup = row("不锈钢保温杯");
        assertEquals("¥89.00", text(cup, R.id.tv_new_price));
        assertEquals(View.GONE, cup.findViewById(R.id.tv_old_price).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom).getVisibility());
        // No row starts checked, so the total is zero.
        assertEquals("合计 ¥0.00", total());
    }

    @Test
    public void checkBoxesAndCheckAllChangeTheTotal() throws Exception {
        serverRow("9002").put("goods_id", "12").put("count", 3); // 3 apples at ¥39.90 instead of white L
        openCart(3);
        row("颜色:白色 尺码:M ").findViewById(R.id.ll_check).performClick();
        // White M: 2 × ¥59 = ¥118.00.
        assertEquals("合计 ¥118.00", total());
        row("颜色:白色 尺码:M ").findViewById(R.id.ll_check).performClick();
        row("烟台红富士苹果").findViewById(R.id.ll_check).performClick();
        // With white M unchecked, three apples at ¥39.90 give ¥119.70.
        assertEquals("合计 ¥119.70", total());
        row("烟台红富士苹果").findViewById(R.id.ll_check).performClick();
        assertEquals("合计 ¥0.00", total());

        CheckBox checkAll = activity.findViewById(R.id.cb_check_all);
        checkAll.performClick();
        // Check-all takes every row: 118.00 + 119.70 + 99.00 = 336.70.
        assertEquals("合计 ¥336.70", total());

        ((CheckBox) row("进口坚果礼盒").findViewById(R.id.cb_default_address)).performClick();
        // Unchecking the nuts takes off ¥99.00, leaving ¥237.70. Check-all clears because not
        // every row is checked any more.
        assertEquals("合计 ¥237.70", total());
        assertFalse(checkAll.isChecked());
    }

    @Test
    public void rowOpensItsGoods() throws Exception {
        openCart(3);
        // The row's swipe content area opens its goods.
        row("颜色:白色 尺码:L ").findViewById(R.id.swipe_content).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NormalGoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        NormalGoodsDetailActivity goods;
        synchronized (server.store) { // the goods arrives once the screen is laid out, as on a device
            goods = Robolectric.buildActivity(NormalGoodsDetailActivity.class, next).setup().get();
        }
        waitFor(() -> "纯棉圆领T恤".equals(((TextView) goods.findViewById(R.id.tv_goods_title)).getText().toString()));

        // Collecting from here collects the row's goods, not its SKU id.
        goods.findViewById(R.id.rl_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Row 9002 points at 101, yet the collection records goods "1".
        assertEquals("1", server.store.where("collections", "uid", "1").getJSONObject(0).optString("goods_id"));
    }

    @Test
    public void stepperEditsTheCountAndTheTotalFollows() throws Exception {
        openCart(3);
        row("颜色:白色 尺码:L ").findViewById(R.id.ll_check).performClick();
        assertEquals("合计 ¥62.00", total());

        row("颜色:白色 尺码:L ").findViewById(R.id.btnIncrease).performClick();
        waitFor(() -> "合计 ¥124.00".equals(total()));
        // One step up gives 2 × ¥62 = ¥124.00, and the server row follows.
        assertEquals(2, serverRow("9002").getInt("count"));
        assertEquals("2", ((EditText) row("颜色:白色 尺码:L ").findViewById(R.id.etAmount)).getText().toString());
    }

    private static int edits() {
        int edits = 0;
        for (String call : server.calls) {
            // Counts the calls named Cart/edit_cart in the server's call log.
            edits += "Cart/edit_cart".equals(call) ? 1 : 0;
        }
        return edits;
    }

    @Test
    public void quantityCannotPassStock() throws Exception {
        serverRow("9002").put("count", 30);
        openCart(3);
        View whiteL = row("颜色:白色 尺码:L ");
        whiteL.findViewById(R.id.ll_check).performClick();
        int edits = edits();
        whiteL.findViewById(R.id.btnIncrease).performClick();
        // The field shows 31 straight after the click, before the server has answered.
        assertEquals("31", ((EditText) whiteL.findViewById(R.id.etAmount)).getText().toString());

        // The edit count taken before the click proves an edit was sent. The field then falls back
        // to 30.
        waitFor(() -> edits() > edits
                && "30".equals(((EditText) row("颜色:白色 尺码:L ").findViewById(R.id.etAmount)).getText().toString()));
        assertEquals(30, serverRow("9002").getInt("count"));
        // The row stays checked: 30 × ¥62 = ¥1860.00.
        assertEquals("合计 ¥1860.00", total());
    }

    @Test
    public void swipedRowDeletes() throws Exception {
        openCart(3);
        View nuts = row("进口坚果礼盒");
        long now = SystemClock.uptimeMillis();
        // Down at x 300, then move and up at x 100, drags the row 200 pixels left, which scrolls
        // it open.
        nuts.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 20, 0));
        nuts.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 20, 0));
        nuts.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 20, 0));
        assertTrue(nuts.getScrollX() > 0);

        nuts.findViewById(R.id.btnDelete).performClick();
        waitFor(() -> rows(R.id.rv_cart, R.id.tv_name) == 2);
        // The deleted row is gone from the server, and user 1 keeps the other two.
        assertNull(serverRow("9003"));
        assertEquals(2, server.store.where("carts", "uid", "1").length());
    }

    @Test
    public void emptyCartShowsEmptyHeaderAndRecommendations() throws Exception {
        JSONArray carts = server.store.table("carts");
        while (carts.length() > 0) {
            carts.remove(0);
        }
        openCart(0);
        // Recommendation rows are recognised by their description text.
        waitFor(() -> rows(R.id.rv_recommend, R.id.tv_desc) > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_cart_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_cart).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_bottom).getVisibility());
    }

    @Test
    public void settleSendsCheckedItemsAndOpensConfirmOrder() throws Exception {
        openCart(3);
        int calls = server.calls.size();
        activity.findViewById(R.id.tv_buy).performClick();
        assertEquals("您还未选中任何商品哟", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        // No call is added after a short wait, so nothing was sent.
        assertEquals(calls, server.calls.size());

        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops what the start-up opened
        }
        row("颜色:白色 尺码:M ").findViewById(R.id.ll_check).performClick();
        activity.findViewById(R.id.tv_buy).performClick();
        // Peek leaves the intent queued, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("pre_order", false));
        JSONObject order = server.store.find("orders", "id", next.getStringExtra("order_id"));
        // The order built from white M carries SKU 1 with count 2, the values of the checked row.
        assertEquals("1", order.getJSONArray("goods").getJSONObject(0).getString("sku_id"));
        assertEquals("2", order.getJSONArray("goods").getJSONObject(0).getString("count"));
    }

    @Test
    public void settleReplyAfterLeavingOpensNothing() throws Exception {
        openCart(3);
        row("颜色:白色 尺码:M ").findViewById(R.id.ll_check).performClick();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops what the start-up opened
        }
        synchronized (server.store) { // the reply comes once the user has left
            activity.findViewById(R.id.tv_buy).performClick();
            waitFor(() -> server.calls.contains("Order/prepare_order_by_cart"));
            controller.pause().stop().destroy();
        }
        settle();
        // The screen was destroyed before the reply arrived, so it starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
