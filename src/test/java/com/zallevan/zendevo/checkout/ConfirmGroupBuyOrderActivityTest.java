/*
 * Runs one group-buy checkout end to end against the test server. It seeds a user, a good, an open
 * group buy and two addresses, then asks the server to prepare an order the way the group-buy
 * screen would. ConfirmGroupBuyOrderActivity is opened on that order id. The test checks the price
 * and address shown, swaps the address through EventBus, and submits a remark with a double tap.
 * It then checks the stored order and that the screen drops its EventBus registration once
 * destroyed.
 */
package com.zallevan.zendevo.checkout;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.ShopTestBase;
import com.zallevan.zendevo.acitity.ConfirmGroupBuyOrderActivity;
import com.zallevan.zendevo.model.ChangeAddress;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import zendevo.zallevan.com.netlib.HttpRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A group-buy order confirmed, addressed and paid on ConfirmGroupBuyOrderActivity. */
public class ConfirmGroupBuyOrderActivityTest extends ShopTestBase {

    /**
     * Reads a TextView's current text; an id that belongs to a view of another kind makes the cast
     * throw.
     */
    static String text(ConfirmGroupBuyOrderActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void groupBuyOrderIsConfirmedCreatedAndStaysUnpaid() throws Exception {
        server.store.table("users").put(new JSONObject("{uid:'9003',telphone:'13900009004',password:'abc123',nickname:'小王',avatar:'',gender:'0',token:''}"));
        server.store.table("goods_details").put(new JSONObject("{goods_id:'9102',name:'拼团绿茶',price:5000,stock_number:'50',"
                + "images:['http://127.0.0.1:8089/uploads/green.jpg']}"));
        // The group buy prices the good at 3000 instead of the good's own 5000, and the total
        // awaited below, ¥30.00, is that 3000 in hundredths.
        server.store.table("group_buys").put(new JSONObject("{id:'9501',good_id:'9102',min:'2',max:'5',price:3000,start_time:'0',"
                + "end_time:'4102444800',status:'1',members:['1']}"));
        server.store.table("addresses").put(new JSONObject("{id:'9203',uid:'9003',province:'330000',city:'330100',district:'330106',"
                + "province_str:'浙江省',city_str:'杭州市',district_str:'西湖区',address:'天目山路3号',is_default:'0',"
                + "telphone:'13900009004',consignee:'小王',status:'1'}"));
        server.store.table("addresses").put(new JSONObject("{id:'9204',uid:'9003',province:'330000',city:'330100',district:'330106',"
                + "province_str:'浙江省',city_str:'杭州市',district_str:'西湖区',address:'古墩路4号',is_default:'0',"
                + "telphone:'13900009005',consignee:'小周',status:'1'}"));
        // The returned token authorises the prepare call, which goes straight through the Retrofit
        // client rather than through any screen.
        String token = signIn("9003").getString("token");
        // as the group-buy screen asks for the order and starts the confirm screen
        String id = new JSONObject(HttpRequest.getRetrofit().groupBuyPrepareOrder(token, "9003", "android", "9501")
                .execute().body().string()).getString("data");
        // The screen takes the order id from order_id, with pre_order true as in the other
        // checkout tests; no qianggou extra is set here.
        Intent intent = new Intent().putExtra("order_id", id).putExtra("pre_order", true);
        ActivityController<ConfirmGroupBuyOrderActivity> screen = Robolectric.buildActivity(ConfirmGroupBuyOrderActivity.class, intent).setup();
        ConfirmGroupBuyOrderActivity activity = screen.get();

        // The total is the field waited on, so the name, freight and address are read only after
        // the order has loaded.
        waitFor(() -> text(activity, R.id.tv_to_pay).equals("实付：¥30.00"));
        assertEquals("拼团绿茶", text(activity, R.id.tv_name));
        assertEquals("免运费", text(activity, R.id.tv_yunfei));
        // Expects address 9203's consignee and phone joined by four spaces, although neither
        // seeded address has is_default 1.
        assertEquals("小王    13900009004", text(activity, R.id.tv_phone));
        // the address screen, opened from the order, sends the tapped address back
        EventBus.getDefault().post(new ChangeAddress("9204"));
        waitFor(() -> text(activity, R.id.tv_phone).equals("小周    13900009005"));
        ((EditText) activity.findViewById(R.id.et_remark)).setText("拼团备注");
        // Baseline so that the checks below count only server calls made by this checkout.
        int calls = server.calls.size();
        activity.findViewById(R.id.tv_buy).performClick();
        // A second tap while the remark and the order are on their way starts nothing.
        waitFor(() -> server.calls.subList(calls, server.calls.size()).contains("GroupBuy/update_remark"));
        activity.findViewById(R.id.tv_buy).performClick();

        waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // Lets queued work run out, so a create_order started by the second tap would also be
        // counted.
        settle();
        // Exactly one create_order since the baseline shows the second tap started nothing.
        assertEquals(1, Collections.frequency(server.calls.subList(calls, server.calls.size()), "GroupBuy/create_order"));
        JSONObject order = server.store.find("orders", "id", id);
        assertEquals("1", order.getString("is_created"));
        assertEquals("1", order.getString("process_status"));
        assertEquals("0", order.getString("is_pay"));
        // pay_type 1 goes with the screen's default payment choice, since no payment row was
        // tapped.
        assertEquals("1", order.getString("pay_type"));
        assertEquals("拼团备注", order.getString("remark"));
        assertEquals("9204", order.getString("ship_address_id"));
        assertTrue(server.calls.contains("Pay/pay_api_call"));

        // Closed, the screen no longer takes addresses.
        screen.pause().stop().destroy();
        // A registration that outlived destroy would let later ChangeAddress posts reach a dead
        // activity.
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }
}
