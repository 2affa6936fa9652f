package com.zallevan.zendevo.checkout;

import com.zallevan.zendevo.ShopTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import zendevo.zallevan.com.netlib.HttpRequest;
import zendevo.zallevan.com.netlib.interfaces.IHttpService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules checkout rests on: how totals are made, which coupons apply, and that paying never marks an order paid. */
public class CheckoutRulesTest extends ShopTestBase {

    static String uid = "1";
    static String token;

    /** A goods of 40 yuan with 10 yuan freight, free from 100 yuan; the user's address and two coupons. */
    @BeforeClass
    public static void seed() throws Exception {
        server.store.table("goods_details").put(new JSONObject("{goods_id:'9101',name:'测试红茶',price:4000,delivery:1000,"
                + "deliver:[10000],stock_number:'99',images:['http://127.0.0.1:8089/uploads/tea.jpg']}"));
        server.store.table("addresses").put(new JSONObject("{id:'9201',uid:'1',province:'330000',city:'330100',district:'330106',"
                + "province_str:'浙江省',city_str:'杭州市',district_str:'西湖区',address:'文三路1号',is_default:'0',"
                + "telphone:'13800000001',consignee:'小明'}"));
        server.store.table("coupons").put(new JSONObject("{id:'9301',uid:'1',coupon_id:'91',coupon_name:'满百减二十',start_time:'0',"
                + "end_time:'4102444800',is_use:'0',type:'2',conditions:'10000',price:'2000',status:'1',oid:'0'}"));
        server.store.table("coupons").put(new JSONObject("{id:'9302',uid:'1',coupon_id:'92',coupon_name:'立减券',start_time:'0',"
                + "end_time:'4102444800',is_use:'0',type:'1',conditions:'0',price:'500',status:'1',oid:'0'}"));
    }

    static IHttpService api() throws Exception {
        if (token == null) {
            token = signIn(uid).getString("token");
        }
        return HttpRequest.getRetrofit();
    }

    static JSONObject call(retrofit2.Call<okhttp3.ResponseBody> call) throws Exception {
        return new JSONObject(call.execute().body().string());
    }

    static String prepare(int count) throws Exception {
        return call(api().prepareOrder("android", token, uid, "9101", "" + count)).getString("data");
    }

    static JSONObject info(String id) throws Exception {
        return call(api().prepareInfo(token, uid, id)).getJSONObject("data");
    }

    @Test
    public void totalsComeFromPricesCountsFreightAndCoupon() throws Exception {
        String small = prepare(2);
        JSONObject order = info(small);
        assertEquals(8000, order.getLong("all_price"));
        assertEquals(1000, order.getLong("deliver_price"));
        assertEquals("0", order.getString("is_free_shipping"));
        assertEquals(9000, order.getLong("price"));
        assertEquals("0", call(api().setCoupon(token, uid, small, "9302")).getString("errno"));
        order = info(small);
        assertEquals(500, order.getLong("coupon_price"));
        assertEquals(8500, order.getLong("price"));
        assertEquals("立减券", order.getJSONObject("coupon").getString("coupon_name"));

        String big = prepare(3);
        order = info(big);
        assertEquals("1", order.getString("is_free_shipping"));
        assertEquals(12000, order.getLong("price"));
        assertEquals("0", call(api().setCoupon(token, uid, big, "9301")).getString("errno"));
        assertEquals(10000, info(big).getLong("price"));
    }

    @Test
    public void couponBelowItsThresholdIsRefused() throws Exception {
        String id = prepare(2);
        JSONObject reply = call(api().setCoupon(token, uid, id, "9301"));
        assertFalse("0".equals(reply.getString("errno")));
        assertEquals("订单金额未满100元，不能使用该优惠券", reply.getString("errdesc"));
        assertEquals(9000, info(id).getLong("price"));
        assertFalse(info(id).has("coupon"));

        JSONArray offered = call(api().getAvCoupons(uid, token, "80.00")).getJSONArray("data");
        String ids = "";
        for (int i = 0; i < offered.length(); i++) {
            ids += offered.getJSONObject(i).getString("id") + " ";
        }
        assertTrue(ids.contains("9302"));
        assertFalse(ids.contains("9301"));
    }

    @Test
    public void payingNeverMarksTheOrderPaid() throws Exception {
        String id = prepare(1);
        call(api().updateShipAddress(token, uid, id, "9201"));
        call(api().updatePayMethod(token, uid, id, "2"));
        assertEquals("0", call(api().createOrder(token, uid, id)).getString("errno"));

        JSONObject alipay = call(api().alipayForApp(id, uid, token, "1"));
        assertTrue(alipay.getString("data").contains("method=alipay.trade.app.pay"));
        JSONObject wechat = call(api().payApiCall(id, "1", "", token, uid, "1"));
        assertTrue(wechat.getJSONObject("data").getJSONObject("order").getString("prepay_id").startsWith("wx"));

        JSONObject order = server.store.find("orders", "id", id);
        assertEquals("1", order.getString("process_status"));
        assertEquals("0", order.getString("is_pay"));
        assertEquals("1", order.getString("is_created"));
        // a second pay attempt is still offered: the order waits for payment
        assertEquals("0", call(api().alipayForApp(id, uid, token, "1")).getString("errno"));
    }
}
