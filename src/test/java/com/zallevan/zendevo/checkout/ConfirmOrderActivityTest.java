/*
 * Tests ConfirmOrderActivity on orders the server prepares, either for a buy-now of one good or
 * from a cart row. A class-wide seed gives user 9001 a priced good, two addresses and two coupons,
 * and gives user 9002 no address. Helpers prepare an order through the Retrofit client and open
 * the screen on its id. Other helpers read views, goods rows and the stored order. The tests cover
 * the totals, address and coupon choice, remark and payment submission, and EventBus
 * unregistration. They check both what the screen shows and what the server's store keeps.
 */
package com.zallevan.zendevo.checkout;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.ShopTestBase;
import com.zallevan.zendevo.acitity.ConfirmOrderActivity;
import com.zallevan.zendevo.acitity.DiscountActivity;
import com.zallevan.zendevo.acitity.MyAddressActivity;
import com.zallevan.zendevo.model.ChangeAddress;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import zendevo.zallevan.com.netlib.HttpRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Confirming and paying an order on ConfirmOrderActivity, started as buy-now and the cart start it. */
public class ConfirmOrderActivityTest extends ShopTestBase {

    /**
     * Shared by every test and helper; signInAs overwrites it, so helper calls use whichever user
     * signed in last.
     */
    static String token;

    /** User 9001 with two addresses, two coupons and a cart row; user 9002 without an address. */
    @BeforeClass
    public static void seed() throws Exception {
        // Seeded once for the class, so later tests see what earlier ones changed, such as a used
        // coupon, new orders or a replaced cart row.
        server.store.table("users").put(new JSONObject("{uid:'9001',telphone:'13900009001',password:'abc123',nickname:'小红',avatar:'',gender:'0',token:''}"));
        server.store.table("users").put(new JSONObject("{uid:'9002',telphone:'13900009002',password:'abc123',nickname:'小李',avatar:'',gender:'0',token:''}"));
        // Price 4000 and delivery 1000 drive the totals: 2 × 4000 = 8000 shows ¥80.00 plus ¥10.00
        // freight, ¥90.00 in all. The cart's 3 × 4000 = 12000 shows ¥120.00 with free freight.
        server.store.table("goods_details").put(new JSONObject("{goods_id:'9101',name:'测试红茶',price:4000,delivery:1000,"
                + "deliver:[10000],stock_number:'99',images:['http://127.0.0.1:8089/uploads/tea.jpg']}"));
        server.store.table("addresses").put(new JSONObject("{id:'9201',uid:'9001',province:'330000',city:'330100',district:'330106',"
                + "province_str:'浙江省',city_str:'杭州市',district_str:'西湖区',address:'文三路1号',is_default:'1',"
                + "telphone:'13900009001',consignee:'小红',status:'1'}"));
        server.store.table("addresses").put(new JSONObject("{id:'9202',uid:'9001',province:'330000',city:'330100',district:'330102',"
                + "province_str:'浙江省',city_str:'杭州市',district_str:'上城区',address:'解放路2号',is_default:'0',"
                + "telphone:'13900009003',consignee:'小张',status:'1'}"));
        // Coupon 9301 needs conditions 10000 and takes 2000 off; 9302 has conditions 0 and takes
        // 500. At a subtotal of 8000 only 9302 is offered; at 12000, 9301 brings the total to
        // 10000.
        server.store.table("coupons").put(new JSONObject("{id:'9301',uid:'9001',coupon_id:'91',coupon_name:'满百减二十',start_time:'0',"
                + "end_time:'4102444800',is_use:'0',type:'2',conditions:'10000',price:'2000',status:'1',oid:'0'}"));
        server.store.table("coupons").put(new JSONObject("{id:'9302',uid:'9001',coupon_id:'92',coupon_name:'立减券',start_time:'0',"
                + "end_time:'4102444800',is_use:'0',type:'1',conditions:'0',price:'500',status:'1',oid:'0'}"));
    }

    /** User 9001's cart holds 3 of the tea, in a row of this id. */
    static void cartRow(String id) throws Exception {
        // Drops user 9001's existing cart row first, so the user holds one row at a time and each
        // cart test prepares from a row with its own id.
        server.store.remove("carts", server.store.find("carts", "uid", "9001"));
        server.store.table("carts").put(new JSONObject("{id:'" + id + "',uid:'9001',goods_id:'9101',count:3}"));
    }

    static String signInAs(String uid) throws Exception {
        // Stores the token in the shared field and returns it.
        return token = signIn(uid).getString("token");
    }

    /** Buy now, as the goods detail screen asks for the order and starts the screen. */
    static ConfirmOrderActivity buyNow(String uid, int count) throws Exception {
        signInAs(uid);
        // The count is sent as a string; the data field of the response is the id of the prepared
        // order.
        String id = new JSONObject(HttpRequest.getRetrofit().prepareOrder("android", token, uid, "9101", "" + count)
                .execute().body().string()).getString("data");
        return open(id, true);
    }

    static ConfirmOrderActivity open(String id, boolean qianggou) throws Exception {
        Intent intent = new Intent().putExtra("order_id", id).putExtra("pre_order", true);
        // Only the buy-now path adds qianggou; cart orders are opened with false.
        if (qianggou) {
            intent.putExtra("qianggou", true);
        }
        ConfirmOrderActivity activity = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        // Waits for the total's prefix and the visible WeChat row, so callers get a loaded order
        // with payment choices; goods rows are not awaited and may still be filling in.
        waitFor(() -> text(activity, R.id.tv_to_pay).startsWith("实付") && activity.findViewById(R.id.rl_weixin).getVisibility() == View.VISIBLE);
        return activity;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the goods rows' views with this id, the list scrolled down to them. */
    static String rows(ConfirmOrderActivity activity, int id) {
        RecyclerView list = activity.findViewById(R.id.lRecyclerView);
        // RecyclerView creates child views only for laid-out positions, so the list is scrolled to
        // the last item before its children are read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        String texts = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // Children without this view add nothing, and each match adds its text and a
            // semicolon, so a single goods row of count 2 gives x2; as the result.
            texts += view != null ? view.getText() + ";" : "";
        }
        return texts;
    }

    static String orderId(ConfirmOrderActivity activity) {
        // The id comes from the intent the screen was built with, not from any state the screen
        // holds.
        return activity.getIntent().getStringExtra("order_id");
    }

    static JSONObject order(ConfirmOrderActivity activity) {
        // Reads the server's stored copy, so checks see what the server kept rather than what the
        // screen shows.
        return server.store.find("orders", "id", orderId(activity));
    }

    @Test
    public void buyNowAndCartShowGoodsAddressFreightAndTotals() throws Exception {
        ConfirmOrderActivity activity = buyNow("9001", 2);
        assertEquals("¥80.00", text(activity, R.id.tv_price));
        assertEquals("¥10.00", text(activity, R.id.tv_yunfei));
        assertEquals("实付：¥90.00", text(activity, R.id.tv_to_pay));
        assertEquals("小红    13900009001", text(activity, R.id.tv_phone));
        assertEquals("浙江省杭州市西湖区文三路1号", text(activity, R.id.tv_address));
        // Goods rows can arrive after the totals that open waited for, hence a separate wait here.
        waitFor(() -> rows(activity, R.id.tv_name).equals("测试红茶;"));
        assertEquals("x2;", rows(activity, R.id.tv_count));

        cartRow("9401");
        // Prepared from the cart row just written; 3 × 4000 = 12000 should show free freight and
        // ¥120.00.
        String cartOrder = new JSONObject(HttpRequest.getRetrofit().prepareOrderByCart("android", token, "9001", "9101")
                .execute().body().string()).getString("data");
        ConfirmOrderActivity fromCart = open(cartOrder, false);
        assertEquals("免运费", text(fromCart, R.id.tv_yunfei));
        assertEquals("实付：¥120.00", text(fromCart, R.id.tv_to_pay));
        waitFor(() -> rows(fromCart, R.id.tv_count).equals("x3;"));
    }

    @Test
    public void chosenAddressGoesToTheOrder() throws Exception {
        ConfirmOrderActivity activity = buyNow("9001", 1);
        // The tap only records the started intent; Robolectric does not run MyAddressActivity.
        activity.findViewById(R.id.rl_address).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyAddressActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_order", false));
        // the address screen, opened from the order, sends the tapped address back
        EventBus.getDefault().post(new ChangeAddress("9202"));
        waitFor(() -> text(activity, R.id.tv_phone).equals("小张    13900009003"));
        assertEquals("浙江省杭州市上城区解放路2号", text(activity, R.id.tv_address));
        // The chosen address is saved on the server's order as well as shown.
        assertEquals("9202", order(activity).getString("ship_address_id"));

        // User 9002 has no address, so the empty-address view shows and buying is refused with a
        // toast.
        ConfirmOrderActivity noAddress = buyNow("9002", 1);
        assertEquals(View.VISIBLE, noAddress.findViewById(R.id.tv_no_address).getVisibility());
        noAddress.findViewById(R.id.rl_address).performClick();
        next = shadowOf(noAddress).getNextStartedActivity();
        assertEquals(MyAddressActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_order", false));
        noAddress.findViewById(R.id.tv_buy).performClick();
        waitFor(() -> "您还没有选择收货地址".equals(ShadowToast.getTextOfLatestToast()));
        // is_created stays 0, so the prepared order was never created.
        assertEquals("0", order(noAddress).getString("is_created"));
    }

    @Test
    public void aClosedScreenNoLongerTakesAddresses() throws Exception {
        signInAs("9001");
        String id = new JSONObject(HttpRequest.getRetrofit().prepareOrder("android", token, "9001", "9101", "1")
                .execute().body().string()).getString("data");
        ActivityController<ConfirmOrderActivity> screen = Robolectric.buildActivity(ConfirmOrderActivity.class,
                new Intent().putExtra("order_id", id).putExtra("pre_order", true)).setup();
        waitFor(() -> text(screen.get(), R.id.tv_to_pay).startsWith("实付"));
        // Registered by the time the order is shown; the controller keeps the instance, so
        // screen.get() still works after destroy.
        assertTrue(EventBus.getDefault().isRegistered(screen.get()));
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen.get()));
    }

    @Test
    public void chosenCouponChangesTheTotals() throws Exception {
        ConfirmOrderActivity activity = buyNow("9001", 2);
        activity.findViewById(R.id.rl_coupon).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiscountActivity.class.getName(), next.getComponent().getClassName());
        // The coupon screen gets the goods subtotal without freight, 8000 as 80.00.
        assertEquals("80.00", next.getStringExtra("price"));
        // Asks the server which coupons apply at that price: 9302 with conditions 0 applies, while
        // 9301 needs 10000 and is left out.
        String offered = HttpRequest.getRetrofit().getAvCoupons("9001", token, next.getStringExtra("price")).execute().body().string();
        assertTrue(offered.contains("\"9302\""));
        assertFalse(offered.contains("\"9301\""));

        // Hands result code 667 and the coupon_id back to the screen as the reply to the intent it
        // started.
        shadowOf(activity).receiveResult(next, 667, new Intent().putExtra("coupon_id", "9302"));
        // 9000 − 500 = 8500, shown as ¥85.00.
        waitFor(() -> text(activity, R.id.tv_to_pay).equals("实付：¥85.00"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("立减5元", text(activity, R.id.tv_coupon));
        // The stored coupon_price is in the same units as the seeded coupon's price of 500.
        assertEquals(500, order(activity).getLong("coupon_price"));
    }

    @Test
    public void remarkAndWeChatPayGoToTheServerAndTheOrderStaysUnpaid() throws Exception {
        ConfirmOrderActivity activity = buyNow("9001", 1);
        // With WeChat checked by default and no payment row tapped, the order below should get
        // pay_type 1.
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_weixin)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_zhifubao).getVisibility());
        ((EditText) activity.findViewById(R.id.et_remark)).setText("请尽快发货");
        int calls = server.calls.size();
        activity.findViewById(R.id.tv_buy).performClick();
        // A second tap while the remark and the order are on their way starts nothing.
        waitFor(() -> server.calls.subList(calls, server.calls.size()).contains("Order/update_remark"));
        activity.findViewById(R.id.tv_buy).performClick();

        waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // Lets pending work finish so the create_order count below is final.
        settle();
        assertEquals(1, Collections.frequency(server.calls.subList(calls, server.calls.size()), "Order/create_order"));
        assertTrue(server.calls.contains("Pay/pay_api_call"));
        JSONObject order = order(activity);
        assertEquals("1", order.getString("pay_type"));
        assertEquals("请尽快发货", order.getString("remark"));
        assertEquals("1", order.getString("process_status"));
        assertEquals("0", order.getString("is_pay"));
        // Unlike the Alipay path in the next test, this outcome leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cartOrderIsCreatedUnpaidWithAllChoicesAndLeavesTheCart() throws Exception {
        signInAs("9001");
        // A fresh row id keeps this cart order separate from the one the first test prepared.
        cartRow("9402");
        String id = new JSONObject(HttpRequest.getRetrofit().prepareOrderByCart("android", token, "9001", "9101")
                .execute().body().string()).getString("data");
        ConfirmOrderActivity activity = open(id, false);
        activity.findViewById(R.id.rl_coupon).performClick();
        // 9301 applies because 12000 meets its conditions of 10000, and 12000 − 2000 = 10000 shows
        // as ¥100.00.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 667, new Intent().putExtra("coupon_id", "9301"));
        waitFor(() -> text(activity, R.id.tv_to_pay).equals("实付：¥100.00"));
        // Switches the payment choice, which is why pay_type reads 2 below.
        activity.findViewById(R.id.rl_zhifubao).performClick();
        ((EditText) activity.findViewById(R.id.et_remark)).setText("周末送货");
        activity.findViewById(R.id.tv_buy).performClick();

        // Alipay's stand-in answers unpaid: the failure message, then the order tab
        waitFor(activity::isFinishing);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("selectTabOrder", false));
        JSONObject order = server.store.find("orders", "id", id);
        assertEquals("1", order.getString("is_created"));
        assertEquals("1", order.getString("process_status"));
        assertEquals("0", order.getString("is_pay"));
        assertEquals("2", order.getString("pay_type"));
        assertEquals("周末送货", order.getString("remark"));
        assertEquals("9201", order.getString("ship_address_id"));
        // The stored price is the discounted 10000, not the 12000 before the coupon.
        assertEquals(10000, order.getLong("price"));
        // Creating the order marks the coupon used and removes the cart row it came from.
        assertEquals("1", server.store.find("coupons", "id", "9301").getString("is_use"));
        assertNull(server.store.find("carts", "id", "9402"));
        // still waiting for payment: the list of unpaid orders offers it again
        assertTrue(HttpRequest.getRetrofit().getOrderList("9001", token, "1", "1").execute().body().string().contains("\"" + id + "\""));
    }
}
