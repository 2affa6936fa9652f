/*
 * Tests the after-sale flows for orders listed in OrderListActivity: asking a refund, asking to
 * return goods, and filling in the courier form of an approved return. Each test taps a row's
 * action button, or builds the form directly from an intent. It then submits through the form and
 * checks the toast, the order's stored status and fields, and, where a list is open, the refreshed
 * state text of the row. Order lookup, list opening and row helpers come from OrderTestBase.
 */
package com.zallevan.zendevo.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.ApplyReGoodsActivity;
import com.zallevan.zendevo.acitity.ApplyRefundActivity;
import com.zallevan.zendevo.acitity.ComListActivity;
import com.zallevan.zendevo.acitity.OrderListActivity;
import com.zallevan.zendevo.acitity.SetRecieverInfoActivity;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7: ask a refund, return goods, and fill the return form of an approved return. */
public class AfterSaleTest extends OrderTestBase {

    @Test
    public void refundWithReasonShowsTheRefundStateOnTheRow() throws Exception {
        signIn("1");
        OrderListActivity list = openList("0");
        LRecyclerView rows = list.findViewById(R.id.lRecyclerView);
        // On order 102's row this button leads to the refund form.
        row(rows, "102").findViewById(R.id.tv_cancel_order).performClick();
        Intent intent = nextStarted(list);
        assertEquals(ApplyRefundActivity.class.getName(), intent.getComponent().getClassName());

        Activity refund = submitReason(ApplyRefundActivity.class, intent, "拍错了");
        waitFor(refund::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The refund is stored as process_status 4 together with the typed reason.
        assertEquals("4", order("102").optString("process_status"));
        assertEquals("拍错了", order("102").optString("refund_remark"));
        // The row refreshes to the refund state and no longer offers a refund.
        waitFor(() -> "已申请退款".equals(text(row(rows, "102"), R.id.tv_order_state)));
        assertFalse(texts(row(rows, "102")).contains("申请退款"));
    }

    @Test
    public void returnGoodsOfAReceivedOrder() throws Exception {
        signIn("1");
        OrderListActivity list = openList("0");
        // On received order 107, the same button opens the return-goods form instead.
        row(list.findViewById(R.id.lRecyclerView), "107").findViewById(R.id.tv_cancel_order).performClick();
        Intent intent = nextStarted(list);
        assertEquals(ApplyReGoodsActivity.class.getName(), intent.getComponent().getClassName());

        Activity back = submitReason(ApplyReGoodsActivity.class, intent, "有划痕");
        waitFor(back::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // A return request is stored as process_status 8.
        assertEquals("8", order("107").optString("process_status"));
        waitFor(() -> "已申请退货".equals(text(row(list.findViewById(R.id.lRecyclerView), "107"), R.id.tv_order_state)));
    }

    @Test
    public void returnFormOfAnApprovedReturnSendsTheCourierPicked() throws Exception {
        signIn("1");
        // List type 5 holds order 106, whose button opens the courier form of the approved return.
        OrderListActivity list = openList("5");
        row(list.findViewById(R.id.lRecyclerView), "106").findViewById(R.id.tv_cancel_order).performClick();
        Intent intent = nextStarted(list);
        assertEquals(SetRecieverInfoActivity.class.getName(), intent.getComponent().getClassName());
        SetRecieverInfoActivity form = open(SetRecieverInfoActivity.class, intent);

        form.findViewById(R.id.rl_com).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ComListActivity.class.getName(), pick.intent.getComponent().getClassName());
        ComListActivity companies = open(ComListActivity.class, pick.intent);
        LinearLayout rows = companies.findViewById(R.id.ll_com);
        // The courier list loads its rows asynchronously; the test expects four and picks the one
        // at index 1.
        waitFor(() -> rows.getChildCount() == 4);
        assertEquals("中通快递", texts(rows.getChildAt(1)).get(0));
        rows.getChildAt(1).performClick();
        assertTrue(companies.isFinishing());
        // Passes the picker's result code and intent back to the form, which Robolectric does not
        // do by itself.
        shadowOf(form).receiveResult(pick.intent, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());

        assertEquals("中通快递", text(form.findViewById(android.R.id.content), R.id.tv_com));
        ((EditText) form.findViewById(R.id.et_express_code)).setText("ZTO1234567");
        form.findViewById(R.id.tv_commit).performClick();
        waitFor(form::isFinishing);
        assertEquals("信息提交成功", ShadowToast.getTextOfLatestToast());
        // The picked courier and the typed tracking number are stored under refund_express, and
        // the status moves to 10.
        JSONObject sent = order("106").getJSONObject("refund_express");
        assertEquals("10", order("106").optString("process_status"));
        assertEquals("中通快递", sent.optString("company"));
        assertEquals("ZTO1234567", sent.optString("express_code"));
        waitFor(() -> "用户已提交物流信息".equals(text(row(list.findViewById(R.id.lRecyclerView), "106"), R.id.tv_order_state)));
    }

    @Test
    public void refusedRefundShowsTheServersReason() throws Exception {
        signIn("1");
        // Built straight from an intent with id 105 and no list; the server refuses the request
        // and the form still finishes.
        Activity refund = submitReason(ApplyRefundActivity.class, new Intent().putExtra("id", "105"), "再退一次");
        waitFor(refund::isFinishing);
        assertEquals("该订单当前不能申请退款", ShadowToast.getTextOfLatestToast());
        assertEquals("4", order("105").optString("process_status"));
        // Status and remark keep their stored values; the new reason is not saved.
        assertEquals("不想要了", order("105").optString("refund_remark"));
    }

    /**
     * Returns right after the tap without waiting, so callers wait for isFinishing themselves.
     */
    private static Activity submitReason(Class<? extends Activity> screen, Intent intent, String reason) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_reason)).setText(reason);
        activity.findViewById(R.id.tv_commit).performClick();
        return activity;
    }
}
