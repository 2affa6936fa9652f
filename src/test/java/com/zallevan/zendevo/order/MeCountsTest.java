/*
 * Checks that the Me tab's three order counters follow actions taken on the order screens. It
 * hosts MeFragment in a bare activity as user 1 and reads the starting counts. It then cancels
 * unpaid order 101 from the list that the wait-for-pay entry starts, and confirms receipt of 103
 * from the type "3" list. Finally it pauses and resumes the host and expects one fewer to pay, one
 * fewer to receive and one more in the pinglun counter.
 */
package com.zallevan.zendevo.order;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.OrderListActivity;
import com.zallevan.zendevo.fragment.MeFragment;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The Me tab's order counts follow what the order screens do. */
public class MeCountsTest extends OrderTestBase {

    @Test
    public void countsFollowCancelAndConfirmReceipt() throws Exception {
        signIn("1");
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        FrameLayout frame = new FrameLayout(host);
        // add(containerId, ...) needs a container that has an id; R.id.lRecyclerView + 1 is used
        // so the id differs from the lRecyclerView id.
        frame.setId(R.id.lRecyclerView + 1);
        host.setContentView(frame);
        MeFragment me = new MeFragment();
        host.getSupportFragmentManager().beginTransaction().add(frame.getId(), me).commitNow();
        View tab = me.getView();
        // The counts arrive asynchronously, so the test waits for the first one before reading the
        // other two; for user 1 they start at 2, 2 and 1.
        waitFor(() -> "2".equals(text(tab, R.id.tv_wait_for_pay_count)));
        assertEquals("2", text(tab, R.id.tv_wait_for_receive_count));
        assertEquals("1", text(tab, R.id.tv_wait_for_pinglun_count));

        tab.findViewById(R.id.rl_wait_for_pay).performClick();
        // The entry's click only records the intent; it is opened through open so that it is
        // destroyed after the test.
        Intent unpaid = nextStarted(host);
        assertEquals("1", unpaid.getStringExtra("type"));
        OrderListActivity list = open(OrderListActivity.class, unpaid);
        LRecyclerView rows = list.findViewById(R.id.lRecyclerView);
        waitFor(() -> row(rows, "101") != null);
        row(rows, "101").findViewById(R.id.tv_cancel_order).performClick();
        waitFor(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));

        LRecyclerView toReceive = openList("3").findViewById(R.id.lRecyclerView);
        row(toReceive, "103").findViewById(R.id.tv_go_pay).performClick();
        waitFor(() -> "确认成功".equals(ShadowToast.getTextOfLatestToast()));

        // The test relies on pause then resume to make the tab ask for the counts again, and then
        // expects 1, 1 and 2.
        controller.pause().resume();
        waitFor(() -> "1".equals(text(tab, R.id.tv_wait_for_pay_count)));
        assertEquals("1", text(tab, R.id.tv_wait_for_receive_count));
        assertEquals("2", text(tab, R.id.tv_wait_for_pinglun_count));
        // The host controller was not made through open, so destroyOpened never reaches it and the
        // fragment is removed here.
        host.getSupportFragmentManager().beginTransaction().remove(me).commitNow();
    }
}
