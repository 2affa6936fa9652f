/*
 * Drives the per-row buttons of OrderListActivity and the ExpressActivity screen against the test
 * server, and checks both the screen and the stored order afterwards. Each test signs in as user 1
 * and opens a list by type through openList. It then clicks a button on a row found with row,
 * waits for the toast or list change, and reads the order back with order. The logistics tests
 * read the courier name, the tracking code and the step rows that ExpressActivity builds into
 * ll_express.
 */
package com.zallevan.zendevo.order;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.ExpressActivity;
import com.zallevan.zendevo.acitity.OrderListActivity;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 3 to 5: cancel or pay an unpaid order, confirm receipt, follow the courier. */
public class OrderActionsTest extends OrderTestBase {

    @Test
    public void cancelTakesTheUnpaidOrderOffTheList() throws Exception {
        signIn("1");
        OrderListActivity activity = openList("1");
        LRecyclerView list = activity.findViewById(R.id.lRecyclerView);
        // Order 101 is in the type "1" list, where tv_cancel_order cancels the order.
        row(list, "101").findViewById(R.id.tv_cancel_order).performClick();

        waitFor(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()) && row(list, "101") == null);
        // Order 109 in the same list must remain, so only the cancelled row left.
        assertNotNull(row(list, "109"));
        // The store records the cancel as is_cancel "1" together with process_status "16".
        assertEquals("1", order("101").optString("is_cancel"));
        assertEquals("16", order("101").optString("process_status"));
    }

    @Test
    public void payingAgainFromTheListLeavesTheOrderUnpaid() throws Exception {
        signIn("1");
        OrderListActivity activity = openList("1");
        LRecyclerView list = activity.findViewById(R.id.lRecyclerView);
        // Calls recorded before the click are skipped, so only a pay call caused by this click can
        // match.
        int before = server.calls.size();
        // On an unpaid row tv_go_pay pays; on a type "3" row the same id confirms receipt, as the
        // next test shows.
        row(list, "109").findViewById(R.id.tv_go_pay).performClick();

        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.calls.subList(before, server.calls.size()).contains("Pay/alipay_for_app"));
        // The row is looked up again after the toast, because the failed pay must leave 109 listed
        // and still shown as unpaid.
        waitFor(() -> row(list, "109") != null);
        assertEquals("未支付", text(row(list, "109"), R.id.tv_order_state));
        assertEquals("1", order("109").optString("process_status"));
    }

    @Test
    public void confirmingReceiptMovesTheOrderToReceived() throws Exception {
        signIn("1");
        OrderListActivity activity = openList("3");
        LRecyclerView list = activity.findViewById(R.id.lRecyclerView);
        row(list, "103").findViewById(R.id.tv_go_pay).performClick();

        // Confirming takes 103 out of the type "3" list and sets its stored process_status to "7";
        // in the type "0" list the row then shows the received label and the review button.
        waitFor(() -> "确认成功".equals(ShadowToast.getTextOfLatestToast()) && row(list, "103") == null);
        assertEquals("7", order("103").optString("process_status"));
        LRecyclerView all = openList("0").findViewById(R.id.lRecyclerView);
        assertTrue(texts(row(all, "103")).containsAll(List.of("已确认收货", "撰写评论")));
    }

    @Test
    public void logisticsShowTheCourierAndItsSteps() throws Exception {
        signIn("1");
        OrderListActivity activity = openList("3");
        // On a type "3" row, tv_cancel_order opens the logistics screen rather than cancelling;
        // order 110 has courier data stored.
        row(activity.findViewById(R.id.lRecyclerView), "110").findViewById(R.id.tv_cancel_order).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(ExpressActivity.class.getName(), intent.getComponent().getClassName());

        ExpressActivity express = open(ExpressActivity.class, intent);
        LinearLayout steps = express.findViewById(R.id.ll_express);
        // The two step rows are built only once the express data arrives, so the test waits on
        // their count before reading any text.
        waitFor(() -> steps.getChildCount() == 2);
        View screen = express.findViewById(android.R.id.content);
        assertEquals("韵达快递", text(screen, R.id.tv_name));
        assertEquals("YD3344556677", text(screen, R.id.tv_code));
        // Each step row gives its text first and its time second, and the rows come newest first.
        assertEquals(List.of("快件已发出", "2026-12-08 11:00:00"), texts(steps.getChildAt(0)));
        assertEquals(List.of("杭州市", "2026-12-07 18:20:00"), texts(steps.getChildAt(1)));
    }

    @Test
    public void anOrderWithoutCourierShowsTheServersMessage() throws Exception {
        signIn("1");
        // ExpressActivity is opened directly with id "102", an order with no express field in the
        // store; the server's message shows as a toast and no step rows are added.
        ExpressActivity express = open(ExpressActivity.class, new Intent().putExtra("id", "102"));
        waitFor(() -> "暂无物流信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((LinearLayout) express.findViewById(R.id.ll_express)).getChildCount());
        assertNull(order("102").opt("express"));
    }
}
