/*
 * Part of the shop server stand-in (see ShopServer): the order list, detail and after-sale
 * endpoints (Order/lists, info, cancel_order, is_get, express, refund, refund_good,
 * update_refund_info), Func/express and Evaluate/create_to_order.
 *
 * An order row of the "orders" table: {id, uid, process_status "1".."16", price (to pay, fen),
 * all_price (goods, fen), deliver_price, coupon_id, coupon_price, is_free_shipping, pay_type,
 * remark, is_pay, is_deliver, is_get, is_cancel, is_evaluate, create_time, ship_address_id or
 * ship_address {...}, express {no, company, list:[{datetime, remark, zone}]},
 * goods:[{id, good_id, name, images, price (fen), count, relationInfo:[...], is_evaluate}]}.
 * Each action is allowed only from the states that allow it; anything else is refused.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OrderApi {

    static final int PAGE_SIZE = 10;

    /** Whether the order shows in the lists at all: created and not cancelled. */
    public static boolean listed(JSONObject order) {
        return !"1".equals(order.optString("is_cancel")) && !"0".equals(order.optString("is_created", "1"));
    }

    /**
     * Whether a listed order belongs to a list type: "0" all, "1" unpaid, "2" to ship, "3" to
     * receive, "4" to review, "5" return under way (asked, approved, sent back, in progress).
     * The Me tab's counts are those of types 1..5.
     */
    public static boolean ofType(JSONObject order, String type) {
        String state = order.optString("process_status");
        switch (type) {
            case "1":
                return state.equals("1");
            case "2":
                return state.equals("2");
            case "3":
                return state.equals("3");
            case "4":
                return (state.equals("7") || state.equals("11")) && "0".equals(order.optString("is_evaluate"));
            case "5":
                return state.equals("8") || state.equals("9") || state.equals("10") || state.equals("12");
            default:
                return true;
        }
    }

    /** The signed-in user's order with the id; refused when there is none. */
    static JSONObject userOrder(Store store, ShopServer.Request request) throws Exception {
        JSONObject user = request.user();
        JSONObject order = store.find("orders", "id", request.p("id"));
        if (order == null || !order.optString("uid").equals(user.optString("uid"))) {
            throw new ShopServer.ApiError("20000", "订单不存在");
        }
        return order;
    }

    /** Refuses the action unless the order is in one of the states. */
    static void requireState(JSONObject order, String message, String... states) throws ShopServer.ApiError {
        for (String state : states) {
            if (state.equals(order.optString("process_status"))) {
                return;
            }
        }
        throw new ShopServer.ApiError("20001", message);
    }

    static void moveTo(JSONObject order, String state) throws Exception {
        order.put("process_status", state).put("update_time", "" + Store.now());
    }

    static long fen(JSONObject row, String key) {
        return row.optLong(key, 0);
    }

    /** The order as Order/lists sends it. */
    static JSONObject listRow(JSONObject order) throws Exception {
        JSONObject row = common(order);
        JSONArray goods = new JSONArray();
        JSONArray items = order.optJSONArray("goods");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            goods.put(new JSONObject().put("id", item.optString("id")).put("price", fen(item, "price"))
                    .put("count", item.optString("count", "1")).put("good_id", item.optString("good_id"))
                    .put("info", new JSONObject().put("id", item.optString("good_id")).put("name", item.optString("name"))
                            .put("img_list", item.optString("images"))));
        }
        return row.put("goods", goods);
    }

    /** The fields Order/lists and Order/info both send. */
    static JSONObject common(JSONObject order) throws Exception {
        JSONObject row = new JSONObject();
        for (String key : new String[]{"id", "uid", "use_coupon", "coupon_id", "express_id", "ship_address_id", "is_pay",
                "is_deliver", "is_cancel", "is_free_shipping", "is_evaluate", "order_refund_id", "remark", "transaction_id",
                "pay_type", "status", "clear_stock", "create_time", "update_time", "expired_time", "refund_status",
                "process_status", "not_to_pay"}) {
            row.put(key, order.optString(key));
        }
        long allPrice = fen(order, "all_price");
        return row.put("price", fen(order, "price")).put("all_price", allPrice)
                .put("total_price", order.has("total_price") ? fen(order, "total_price") : allPrice)
                .put("coupon_price", fen(order, "coupon_price")).put("deliver_price", fen(order, "deliver_price"));
    }

    static void register(ShopServer server) {
        final Store store = server.store;

        server.on("Order/lists", request -> {
            JSONObject user = request.user();
            String type = request.p("type").isEmpty() ? "0" : request.p("type");
            List<JSONObject> found = new ArrayList<>();
            JSONArray orders = store.where("orders", "uid", user.optString("uid"));
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (listed(order) && ofType(order, type)) {
                    found.add(order);
                }
            }
            // Newest first.
            found.sort((a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
            int page = Math.max(1, request.intP("page", 1));
            JSONArray rows = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < found.size() && i < page * PAGE_SIZE; i++) {
                rows.put(listRow(found.get(i)));
            }
            return new JSONObject().put("all_page", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE).put("order", rows);
        });

        server.on("Order/info", request -> {
            JSONObject order = userOrder(store, request);
            JSONObject info = common(order);
            JSONObject address = order.optJSONObject("ship_address");
            if (address == null) {
                address = store.find("addresses", "id", order.optString("ship_address_id"));
            }
            info.put("ship_address", address != null ? address : new JSONObject());
            info.put("deliver", order.optJSONArray("deliver") != null ? order.getJSONArray("deliver") : new JSONArray());
            JSONObject coupon = order.optJSONObject("coupon");
            if (coupon != null) {
                info.put("coupon", coupon);
            }
            JSONArray goods = new JSONArray();
            JSONArray items = order.optJSONArray("goods");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                goods.put(new JSONObject().put("id", item.optString("id")).put("good_id", item.optString("good_id"))
                        .put("price", fen(item, "price")).put("count", item.optString("count", "1"))
                        .put("is_evaluate", item.optString("is_evaluate", "0")).put("evaluate_id", item.optString("evaluate_id"))
                        .put("order_id", order.optString("id")).put("create_time", order.optString("create_time"))
                        .put("update_time", order.optString("update_time")).put("name", item.optString("name"))
                        .put("images", item.optString("images"))
                        .put("relationInfo", item.optJSONArray("relationInfo") != null ? item.getJSONArray("relationInfo") : new JSONArray()));
            }
            return info.put("goods", goods);
        });

        server.on("Order/cancel_order", request -> {
            JSONObject order = userOrder(store, request);
            requireState(order, "只有未支付的订单可以取消", "1");
            // A cancelled order is closed like an expired one and leaves the lists.
            order.put("is_cancel", "1");
            moveTo(order, "16");
            return "";
        });

        server.on("Order/is_get", request -> {
            JSONObject order = userOrder(store, request);
            requireState(order, "订单未发货，不能确认收货", "3");
            order.put("is_get", "1");
            moveTo(order, "7");
            return "";
        });

        server.on("Order/express", request -> {
            JSONObject order = userOrder(store, request);
            JSONObject express = order.optJSONObject("express");
            if (express == null) {
                throw new ShopServer.ApiError("20002", "暂无物流信息");
            }
            return express;
        });

        server.on("Order/refund", request -> {
            JSONObject order = userOrder(store, request);
            requireState(order, "该订单当前不能申请退款", "2", "6");
            order.put("refund_remark", request.p("remark")).put("refund_status", "1");
            moveTo(order, "4");
            return "";
        });

        server.on("Order/refund_good", request -> {
            JSONObject order = userOrder(store, request);
            requireState(order, "该订单当前不能申请退货", "7", "11");
            order.put("refund_remark", request.p("remark")).put("refund_status", "1");
            moveTo(order, "8");
            return "";
        });

        server.on("Order/update_refund_info", request -> {
            JSONObject order = userOrder(store, request);
            requireState(order, "退货申请尚未通过，不能填写退货单", "9");
            JSONObject company = store.find("express_companies", "id", request.p("express_id"));
            if (company == null) {
                throw new ShopServer.ApiError("20003", "请选择物流公司");
            }
            if (request.p("express_code").isEmpty()) {
                throw new ShopServer.ApiError("20003", "您还未填写快递单号");
            }
            order.put("refund_express", new JSONObject().put("express_id", company.optString("id"))
                    .put("company", company.optString("com")).put("express_code", request.p("express_code"))
                    .put("remark", request.p("remark")));
            moveTo(order, "10");
            return "";
        });

        server.on("Func/express", request -> store.table("express_companies"));

        server.on("Evaluate/create_to_order", request -> {
            JSONObject user = request.user();
            JSONObject order = store.find("orders", "id", request.p("order_id"));
            if (order == null || !order.optString("uid").equals(user.optString("uid"))) {
                throw new ShopServer.ApiError("20000", "订单不存在");
            }
            requireState(order, "确认收货后才能评论", "7", "11");
            JSONArray items = order.optJSONArray("goods");
            JSONObject item = null;
            boolean allDone = true;
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject goods = items.getJSONObject(i);
                if (item == null && goods.optString("good_id").equals(request.p("object_id"))) {
                    item = goods;
                } else if (!"1".equals(goods.optString("is_evaluate"))) {
                    allDone = false;
                }
            }
            if (item == null) {
                throw new ShopServer.ApiError("20004", "订单中没有该商品");
            }
            if ("1".equals(item.optString("is_evaluate"))) {
                throw new ShopServer.ApiError("20005", "该商品已评论");
            }
            if (request.p("content").trim().isEmpty()) {
                throw new ShopServer.ApiError("20006", "请填写评论内容");
            }
            int score = Math.max(1, Math.min(5, request.intP("score", 5)));
            JSONArray images = new JSONArray();
            for (byte[] file : request.files.values()) {
                images.put(server.saveUpload(file, ".jpg"));
            }
            String id = store.newId();
            store.table("evaluates").put(new JSONObject().put("id", id).put("uid", user.optString("uid"))
                    .put("good_id", item.optString("good_id")).put("order_id", order.optString("id"))
                    .put("content", request.p("content").trim()).put("score", "" + score).put("images", images)
                    .put("create_time", "" + Store.now()));
            item.put("is_evaluate", "1").put("evaluate_id", id);
            if (allDone) {
                order.put("is_evaluate", "1").put("update_time", "" + Store.now());
            }
            return id;
        });
    }
}
