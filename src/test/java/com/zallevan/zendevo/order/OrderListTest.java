/*
 * Tests the order lists shown by OrderListActivity and by the OrderFragment tab. It covers the
 * labels and buttons for each order state, filtering by the type extra, and paging on scroll. It
 * also covers reloading from the first page after an UpdateOrderListEvent or an activity result,
 * and keeping the loaded rows when a further page cannot load. addTwelve copies a stored order so
 * that a second page exists, and count tallies server calls to a path so that a reload can be told
 * apart from a stale list.
 */
package com.zallevan.zendevo.order;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.OrderDetailActivity;
import com.zallevan.zendevo.acitity.OrderListActivity;
import com.zallevan.zendevo.fragment.OrderFragment;
import com.zallevan.zendevo.model.UpdateOrderListEvent;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the order tab and OrderListActivity list the orders by state, paged, with each state's buttons. */
public class OrderListTest extends OrderTestBase {

    @Test
    public void allOrdersShowEachStatesLabelAndButtons() throws Exception {
        signIn("1");
        OrderListActivity activity = openList("0");
        assertEquals("全部订单", text(activity.findViewById(android.R.id.content), R.id.tv_title));
        LRecyclerView list = activity.findViewById(R.id.lRecyclerView);

        // Rows are found by their order-number label; which labels and buttons a row shows follows
        // that order's state.
        View unpaid = row(list, "101");
        assertEquals("未支付", text(unpaid, R.id.tv_order_state));
        assertEquals("需付 126.00元", text(unpaid, R.id.tv_all_price));
        assertEquals("共2件商品", text(unpaid, R.id.tv_name));
        assertTrue(texts(unpaid).containsAll(List.of("取消订单", "立即支付")));

        assertTrue(texts(row(list, "102")).containsAll(List.of("已支付", "实付 95.00元", "申请退款")));
        assertTrue(texts(row(list, "103")).containsAll(List.of("配送中", "物流信息", "确认收货")));
        assertTrue(texts(row(list, "104")).containsAll(List.of("已确认收货", "申请退货", "撰写评论")));
        // Order 107 offers a return but no review button, unlike 104, so the review button goes
        // once a review exists.
        List<String> reviewed = texts(row(list, "107"));
        assertTrue(reviewed.contains("申请退货"));
        assertFalse(reviewed.contains("撰写评论"));
        // After a refund was asked for (105), the refund button is replaced by a label saying so.
        List<String> refundAsked = texts(row(list, "105"));
        assertTrue(refundAsked.contains("已申请退款"));
        assertFalse(refundAsked.contains("申请退款"));
        assertTrue(texts(row(list, "106")).containsAll(List.of("已同意退货", "填写退货单")));
        assertEquals("已完成退货", text(row(list, "108"), R.id.tv_order_state));

        // Clicking the row itself, not a button, starts the detail screen with the order id as the
        // "id" extra.
        row(list, "103").performClick();
        Intent detail = nextStarted(activity);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("id"));
    }

    @Test
    public void aStateListShowsOnlyThatStateAndItsEmptyTip() throws Exception {
        signIn("1");
        OrderListActivity unpaid = openList("1");
        LRecyclerView list = unpaid.findViewById(R.id.lRecyclerView);
        assertEquals("待付款订单", text(unpaid.findViewById(android.R.id.content), R.id.tv_title));
        assertNotNull(row(list, "101"));
        assertNotNull(row(list, "109"));
        // 102 is absent from the type "1" list but shows in type "2", so each type filters the
        // orders.
        assertNull(row(list, "102"));

        OrderListActivity toShip = openList("2");
        assertNotNull(row(toShip.findViewById(R.id.lRecyclerView), "102"));
    }

    @Test
    public void pagesOnScrollAndReloadsFromPageOneOnUpdateEvent() throws Exception {
        signIn("1");
        // Copies of 110, a type "3" order, with ids "90" to "911", give user 1 more orders than
        // the first page shows.
        addTwelve("110", "9", "1");
        OrderListActivity activity = openList("3");
        LRecyclerView list = activity.findViewById(R.id.lRecyclerView);
        assertNull(row(list, "90"));
        scrollToEnd(list);
        waitFor(() -> row(list, "90") != null);

        // Counting Order/lists calls before the post lets the wait require a new load; row "90"
        // vanishing while 103 stays shows that the reload restarted at page one.
        int pagesAsked = count("Order/lists");
        EventBus.getDefault().post(new UpdateOrderListEvent());
        waitFor(() -> count("Order/lists") > pagesAsked && row(list, "90") == null);
        assertNotNull(row(list, "103"));
    }

    @Test
    public void loadMoreOfflineOrFailingKeepsTheOrdersAndARefreshStartsAtPageOne() throws Exception {
        signIn("1");
        // Copies of 102 with ids "80" to "811" go into the type "2" list that 102 belongs to.
        addTwelve("102", "8", "1");
        OrderListActivity activity = openList("2");
        LRecyclerView list = activity.findViewById(R.id.lRecyclerView);
        assertNull(row(list, "80"));

        loadMoreOfflineThenFailing(activity.findViewById(android.R.id.content), list, "80");

        // The test delivers an activity result with code 99 and expects a reload: "80" is gone and
        // 102 is back, so the reload started at page one.
        activity.onActivityResult(0, 99, null);
        waitFor(() -> row(list, "80") == null);
        assertNotNull(row(list, "102"));
    }

    @Test
    public void orderTabKeepsItsOrdersOfflineAndAsksAFailedPageAgain() throws Exception {
        // User 31 is created and given twelve copies of 103, ids "70" to "711". The test expects
        // "711", the copy with the largest create_time, on the first page, and "70" only after
        // paging.
        server.store.table("users").put(new JSONObject().put("uid", "31").put("telphone", "13800000031"));
        addTwelve("103", "7", "31");
        signIn("31");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        OrderFragment tab = new OrderFragment();
        // The tab goes straight into android.R.id.content of a bare host, which was not made
        // through open, so the tab is removed at the end by hand.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab, "订单").commitNow();
        RecyclerView list = tab.getView().findViewById(R.id.lRecyclerView);
        waitFor(() -> row(list, "711") != null);
        assertNull(row(list, "70"));

        loadMoreOfflineThenFailing(tab.getView(), list, "70");
        host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
    }

    /**
     * Scrolls to the end offline, then while the server drops the call: the orders stay and the
     * footer ends each time. Back online, the next page (with the order) loads.
     */
    private static void loadMoreOfflineThenFailing(View screen, RecyclerView list, String nextPageOrder) throws Exception {
        ConnectivityManager manager = (ConnectivityManager) list.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be put back after the offline scroll.
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        // With a null active network, getActiveNetworkInfo returns null to the code under test.
        network.setActiveNetworkInfo(null);
        scrollToEnd(list);
        // Offline, the list must stay visible and the empty view hidden, so a failed load-more
        // keeps the rows already shown.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_empty).getVisibility());
        network.setActiveNetworkInfo(online);

        server.answerAll(-1, "");
        scrollToEnd(list);
        // The loading footer is found by its text; once its parent is hidden, the failed load has
        // ended.
        View loading = (View) findText(list, "拼命加载中").getParent();
        waitFor(() -> loading.getVisibility() == View.GONE);
        // After answerAll(0, "") the next scroll is expected to load the page that holds
        // nextPageOrder.
        server.answerAll(0, "");
        scrollToEnd(list);
        waitFor(() -> row(list, nextPageOrder) != null);
    }

    @Test
    public void orderTabListsAllOrders() throws Exception {
        signIn("1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        FrameLayout frame = new FrameLayout(host);
        // Same container id as in MeCountsTest, so that the fragment can be added by id.
        frame.setId(R.id.lRecyclerView + 1);
        host.setContentView(frame);
        OrderFragment tab = new OrderFragment();
        host.getSupportFragmentManager().beginTransaction().add(frame.getId(), tab, "订单").commitNow();
        RecyclerView list = tab.getView().findViewById(R.id.lRecyclerView);
        waitFor(() -> row(list, "101") != null);
        assertEquals("订单", text(tab.getView(), R.id.tv_title));
        // Hosted as a tab, the screen shows no back arrow.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.iv_back).getVisibility());
        assertTrue(texts(row(list, "103")).contains("确认收货"));

        row(list, "104").performClick();
        // The detail is started from the host activity, so the host's shadow holds the intent.
        assertEquals("104", nextStarted(host).getStringExtra("id"));
        host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
    }

    /** Twelve newer copies of the order for the user, ids idPrefix + 0 to 11: a second page of orders. */
    private static void addTwelve(String like, String idPrefix, String uid) throws Exception {
        for (int i = 0; i < 12; i++) {
            // The stored order is copied by reparsing its JSON, so the original row is left as it
            // is. Then id, uid and create_time are replaced; create_time is 1700000000 + i, so for
            // example copy 3 gets 1700000003 and each copy has a distinct, rising time.
            server.store.table("orders").put(new JSONObject(order(like).toString()).put("id", idPrefix + i).put("uid", uid)
                    .put("create_time", "" + (1700000000 + i)));
        }
    }

    /**
     * Counts the exact matches of path among all calls the server has recorded so far in the test.
     */
    private static int count(String path) {
        int n = 0;
        for (String call : server.calls) {
            if (call.equals(path)) {
                n++;
            }
        }
        return n;
    }
}
