package com.zallevan.zendevo.order;

import com.zallevan.zendevo.ShopTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import zendevo.zallevan.com.netlib.HttpRequest;
import zendevo.zallevan.com.netlib.interfaces.IHttpService;

import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;

/** Which actions each order state allows on the server; the rest are refused with the reason. */
public class OrderRulesTest extends ShopTestBase {

    private interface Action {
        Call<ResponseBody> call(IHttpService api, String uid, String token, String id);
    }

    @Test
    public void eachActionIsAllowedOnlyFromItsStates() throws Exception {
        JSONObject user = signIn("1");
        assertEquals("[1]", allowedStates(user, (api, uid, token, id) -> api.cancelOrder(token, uid, id)));
        assertEquals("[3]", allowedStates(user, (api, uid, token, id) -> api.isGet(uid, token, id)));
        assertEquals("[2, 6]", allowedStates(user, (api, uid, token, id) -> api.refund(uid, token, id, "原因")));
        assertEquals("[7, 11]", allowedStates(user, (api, uid, token, id) -> api.refundGood(uid, token, id, "原因")));
        assertEquals("[9]", allowedStates(user, (api, uid, token, id) -> api.updateRefundInfo(uid, token, id, "", "1", "SF1")));
        assertEquals("[7, 11]", allowedStates(user, (api, uid, token, id) -> {
            List<MultipartBody.Part> parts = new ArrayList<>();
            parts.add(MultipartBody.Part.createFormData("token", token));
            parts.add(MultipartBody.Part.createFormData("uid", uid));
            parts.add(MultipartBody.Part.createFormData("order_id", id));
            parts.add(MultipartBody.Part.createFormData("object_id", "1"));
            parts.add(MultipartBody.Part.createFormData("content", "好"));
            return api.setEvaluate(parts);
        }));
    }

    @Test
    public void anotherUsersOrderOrAStaleTokenIsRefused() throws Exception {
        JSONObject user = signIn("1");
        server.store.table("orders").put(copyOf("102", "x1").put("uid", "2"));
        JSONObject reply = reply(HttpRequest.getRetrofit().getOrderInfo("1", user.getString("token"), "x1"));
        assertEquals("订单不存在", reply.getString("errdesc"));
        reply = reply(HttpRequest.getRetrofit().refund("1", "stale", "102", "原因"));
        assertEquals("10002", reply.getString("errno"));
        assertEquals("2", order("102").optString("process_status"));
        assertEquals("2", order("x1").optString("process_status"));
    }

    /** Runs the action on a fresh order in each state 1..13 and lists the states where it passed. */
    private static String allowedStates(JSONObject user, Action action) throws Exception {
        List<Integer> allowed = new ArrayList<>();
        for (int state = 1; state <= 13; state++) {
            String id = "r" + System.nanoTime();
            server.store.table("orders").put(copyOf("104", id).put("process_status", "" + state));
            JSONObject reply = reply(action.call(HttpRequest.getRetrofit(), "1", user.getString("token"), id));
            if (reply.getString("errno").equals("0")) {
                allowed.add(state);
            } else {
                assertEquals("" + state, order(id).getString("process_status"));
                assertEquals(reply.toString(), "20001", reply.getString("errno"));
            }
        }
        return allowed.toString();
    }

    private static JSONObject copyOf(String id, String newId) throws Exception {
        JSONObject copy = new JSONObject(order(id).toString()).put("id", newId);
        JSONArray goods = copy.getJSONArray("goods");
        for (int i = 0; i < goods.length(); i++) {
            goods.getJSONObject(i).put("is_evaluate", "0");
        }
        return copy;
    }

    private static JSONObject order(String id) {
        return server.store.find("orders", "id", id);
    }

    private static JSONObject reply(Call<ResponseBody> call) throws Exception {
        return new JSONObject(call.execute().body().string());
    }
}
