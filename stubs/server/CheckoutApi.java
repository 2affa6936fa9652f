/*
 * Part of the shop server stand-in (see ShopServer): checkout and payment (Order/prepare_order,
 * prepare_order_by_cart, perpare_info, update_ship_address, update_remark, update_pay_method,
 * set_coupon, delete_coupon, create_order; Coupon/get_av_coupons; Pay/pay_list, alipay_for_app,
 * pay_api_call; GroupBuy/order_info, update_ship_address, update_remark, update_pay_method,
 * create_order).
 *
 * A prepared order is a row of the "orders" table with is_created "0" (the order lists leave it
 * out); create_order makes it an unpaid order (is_created "1", process_status "1"), marks its
 * coupon used and takes its items out of the cart. Totals in fen: all_price = the goods' prices
 * times their counts; deliver_price = the highest freight of its goods, nothing once all_price
 * reaches the goods' free-shipping threshold; coupon_price = the coupon's amount when the coupon
 * applies (type "1" always, type "2" from its threshold "conditions" on all_price); price (to
 * pay) = all_price + deliver_price - coupon_price, never below 0.
 *
 * Payment: the two pay calls only hand out the request data for the pay SDKs and keep a record
 * of the attempt in "payments"; an order becomes paid only when the payment provider confirms it,
 * and no provider can reach this stand-in, so nothing here marks an order paid.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the checkout and payment calls on the ShopServer from the shared Store, changing order,
 * coupon, cart and payment rows in place. The prepare calls build each order item with item, which
 * checks existence, sale status, count, stock and purchase limit, then takes the first price that
 * applies: a running flash sale, the SKU, the goods detail, the goods' activity price, the plain
 * goods price. newOrder stores the uncreated order and reprice sets its totals; set_coupon and
 * delete_coupon reprice again. Every later call looks the order up through order or payableOrder,
 * checks the caller owns it, and refuses it through requireUnpaid once it is cancelled or no
 * longer waiting for payment. create checks the address, pay method and coupon once more before it
 * reprices.
 */
public class CheckoutApi {

    /** The pay methods offered: "1" WeChat, "2" Alipay. */
    static final String[] PAY_METHODS = {"1", "2"};
    /** The app's WeChat app id and the merchant's ids (the stand-in's own). */
    static final String WX_APP_ID = "wx0000000000000000";
    static final String WX_MCH_ID = "1000000001";
    static final String ALIPAY_APP_ID = "2020000000000000";

    private static final SecureRandom RANDOM = new SecureRandom();
    /** The key this server signs its pay requests with, new on each start. */
    private static final byte[] SIGN_KEY = new byte[32];

    static {
        RANDOM.nextBytes(SIGN_KEY);
    }

    // ---- goods and prices ----

    /** An order item for a goods id or an attribute combination (SKU) id and a count. */
    static JSONObject item(Store store, String id, int count) throws Exception {
        JSONObject sku = store.find("goods_skus", "id", id);
        String goodsId = sku != null ? sku.optString("goods_id") : id;
        JSONObject row = store.find("goods", "id", goodsId);
        JSONObject detail = store.find("goods_details", "goods_id", goodsId);
        if (row == null && detail == null) {
            throw new ShopServer.ApiError("30001", "商品不存在");
        }
        if (row != null && "0".equals(row.optString("is_sold"))) {
            throw new ShopServer.ApiError("30002", "商品已下架");
        }
        if (count < 1) {
            throw new ShopServer.ApiError("30003", "数量不正确");
        }
        long stock = sku != null ? sku.optLong("stock", Long.MAX_VALUE)
                : detail != null && detail.has("stock_number") ? detail.optLong("stock_number")
                : row.optLong("stock_number", Long.MAX_VALUE);
        if (count > stock) {
            throw new ShopServer.ApiError("30004", "库存不足");
        }
        if (row != null && "1".equals(row.optString("is_limit_buy")) && count > row.optInt("limit_count")) {
            throw new ShopServer.ApiError("30005", "每人限购" + row.optInt("limit_count") + "件");
        }
        long price;
        JSONObject activity = detail != null ? detail.optJSONObject("activity") : null;
        // Whether the goods is bought at a running flash sale's price.
        boolean flashSale = activity != null && activity.optLong("end_time") > Store.now() && activity.optLong("start_time") <= Store.now();
        if (flashSale) {
            price = activity.getLong("price");
        } else if (sku != null) {
            price = sku.getLong("price");
        } else if (detail != null && detail.has("price")) {
            price = detail.getLong("price");
        } else if ("1".equals(row.optString("has_activity")) && row.optLong("activity_price") > 0) {
            price = row.getLong("activity_price");
            flashSale = true;
        } else {
            price = row.getLong("price");
        }
        String name = detail != null && detail.has("name") ? detail.optString("name") : row.optString("name");
        String image = sku != null && !sku.optString("small_image").isEmpty() ? sku.optString("small_image")
                : detail != null && detail.optJSONArray("images") != null && detail.getJSONArray("images").length() > 0
                ? detail.getJSONArray("images").getString(0) : row != null ? row.optString("img_list") : "";
        return new JSONObject().put("id", store.newId()).put("good_id", goodsId).put("sku_id", id)
                .put("name", name).put("images", image).put("price", price).put("count", String.valueOf(count)).put("has_activity", flashSale ? "1" : "0")
                .put("relationInfo", relationInfo(detail, sku)).put("is_evaluate", "0").put("evaluate_id", "")
                .put("create_time", "" + Store.now()).put("update_time", "" + Store.now());
    }

    /** "颜色:白色"-style texts of a SKU's attribute values ("11-21"). */
    static JSONArray relationInfo(JSONObject detail, JSONObject sku) throws Exception {
        JSONArray info = new JSONArray();
        JSONArray dialogs = detail != null ? detail.optJSONArray("select_params_dialog") : null;
        if (sku == null || dialogs == null) {
            return info;
        }
        for (String valueId : sku.optString("params").split("-")) {
            for (int i = 0; i < dialogs.length(); i++) {
                JSONArray children = dialogs.getJSONObject(i).optJSONArray("params_children");
                for (int j = 0; children != null && j < children.length(); j++) {
                    if (valueId.equals(children.getJSONObject(j).optString("params_id"))) {
                        info.put(dialogs.getJSONObject(i).optString("params_father_name") + ":"
                                + children.getJSONObject(j).optString("params_name"));
                    }
                }
            }
        }
        return info;
    }

    /** Whether a coupon of the user can be used on an order whose goods cost allPrice (fen). */
    static String couponRefusal(JSONObject coupon, long allPrice) {
        long now = Store.now();
        if ("1".equals(coupon.optString("is_use"))) {
            return "优惠券已使用";
        }
        if (now < coupon.optLong("start_time") || now > coupon.optLong("end_time")) {
            return "优惠券不在有效期内";
        }
        if (!"1".equals(coupon.optString("type")) && allPrice < coupon.optLong("conditions")) {
            return "订单金额未满" + yuan(coupon.optLong("conditions")) + "元，不能使用该优惠券";
        }
        return null;
    }

    static String yuan(long fen) {
        return fen % 100 == 0 ? String.valueOf(fen / 100) : String.format("%.2f", fen / 100.0);
    }

    /** Computes the order's totals from its goods, their freight and its coupon. */
    static void reprice(Store store, JSONObject order) throws Exception {
        long allPrice = 0;
        long freight = 0;
        long threshold = 0;
        JSONArray goods = order.getJSONArray("goods");
        for (int i = 0; i < goods.length(); i++) {
            JSONObject item = goods.getJSONObject(i);
            allPrice += item.getLong("price") * Long.parseLong(item.optString("count", "1"));
            JSONObject detail = store.find("goods_details", "goods_id", item.optString("good_id"));
            if (detail != null) {
                freight = Math.max(freight, detail.optLong("delivery"));
                JSONArray deliver = detail.optJSONArray("deliver");
                if (deliver != null && deliver.length() > 0) {
                    threshold = Math.max(threshold, deliver.optLong(0));
                }
            }
        }
        if ("group_buy".equals(order.optString("type"))) {
            freight = order.optLong("deliver_price");
        } else if (threshold > 0 && allPrice >= threshold) {
            freight = 0;
        }
        long couponPrice = 0;
        JSONObject coupon = order.optJSONObject("coupon");
        if (coupon != null && couponRefusal(coupon, allPrice) == null) {
            couponPrice = coupon.optLong("price");
        }
        order.put("all_price", allPrice).put("total_price", allPrice + freight).put("deliver_price", freight)
                .put("is_free_shipping", freight == 0 ? "1" : "0").put("coupon_price", couponPrice)
                .put("use_coupon", coupon != null ? "1" : "0")
                .put("price", Math.max(0, allPrice + freight - couponPrice)).put("update_time", "" + Store.now());
    }

    // ---- orders ----

    /** The user's default address (or the first one), or null. */
    static JSONObject defaultAddress(Store store, String uid) {
        JSONObject found = null;
        JSONArray addresses = store.where("addresses", "uid", uid);
        for (int i = 0; i < addresses.length(); i++) {
            if (found == null || "1".equals(addresses.optJSONObject(i).optString("is_default"))) {
                found = addresses.optJSONObject(i);
            }
        }
        return found;
    }

    static JSONObject newOrder(Store store, JSONObject user, String from, JSONArray goods) throws Exception {
        String id = store.newId();
        long now = Store.now();
        JSONObject address = defaultAddress(store, user.optString("uid"));
        JSONObject order = new JSONObject().put("id", id).put("uid", user.optString("uid")).put("order_sn", "S" + now + id)
                .put("from", from).put("type", "normal").put("coupon_id", "").put("express_id", "")
                .put("ship_address_id", address != null ? address.optString("id") : "")
                .put("remark", "").put("pay_type", "").put("transaction_id", "")
                .put("is_pay", "0").put("is_deliver", "0").put("is_cancel", "0").put("is_get", "0").put("is_evaluate", "0")
                .put("order_refund_id", "").put("refund_status", "").put("status", "0").put("clear_stock", "0")
                .put("is_created", "0").put("not_to_pay", "0").put("process_status", "1").put("deliver", new JSONArray())
                .put("create_time", "" + now).put("update_time", "" + now).put("expired_time", "" + (now + 1800))
                .put("goods", goods);
        for (int i = 0; i < goods.length(); i++) {
            goods.getJSONObject(i).put("order_id", id);
        }
        reprice(store, order);
        store.table("orders").put(order);
        return order;
    }

    /** The user's order named by the field, of the kind ("normal" or "group_buy"). */
    static JSONObject order(Store store, ShopServer.Request request, String field, boolean groupBuy) throws Exception {
        JSONObject user = request.user();
        JSONObject order = store.find("orders", "id", request.p(field));
        if (order == null || !order.optString("uid").equals(user.optString("uid"))
                || groupBuy != "group_buy".equals(order.optString("type"))) {
            throw new ShopServer.ApiError("20000", "订单不存在");
        }
        return order;
    }

    /** Refuses changes to an order that is no longer waiting for payment. */
    static void requireUnpaid(JSONObject order) throws ShopServer.ApiError {
        if ("1".equals(order.optString("is_cancel"))) {
            throw new ShopServer.ApiError("20002", "订单已取消");
        }
        if (!"1".equals(order.optString("process_status")) || "1".equals(order.optString("is_pay"))) {
            throw new ShopServer.ApiError("20003", "订单已支付");
        }
    }

    /** The address the order ships to: the one it names, as it is now. */
    static JSONObject shipAddress(Store store, JSONObject order) {
        JSONObject address = store.find("addresses", "id", order.optString("ship_address_id"));
        if (address != null && address.optString("uid").equals(order.optString("uid"))) {
            return address;
        }
        return order.optJSONObject("ship_address") != null ? order.optJSONObject("ship_address") : new JSONObject();
    }

    /** The order as Order/perpare_info sends it. */
    static JSONObject info(Store store, JSONObject order) throws Exception {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"id", "uid", "use_coupon", "coupon_id", "express_id", "ship_address_id", "is_pay",
                "is_deliver", "is_cancel", "is_free_shipping", "is_evaluate", "order_refund_id", "remark", "transaction_id",
                "pay_type", "status", "create_time", "update_time", "process_status"}) {
            data.put(key, order.optString(key));
        }
        for (String key : new String[]{"coupon_price", "price", "all_price", "deliver_price", "total_price"}) {
            data.put(key, order.optLong(key));
        }
        data.put("deliver", order.optJSONArray("deliver"));
        data.put("goods", order.getJSONArray("goods"));
        data.put("ship_address", shipAddress(store, order));
        if (order.optJSONObject("coupon") != null) {
            data.put("coupon", order.getJSONObject("coupon"));
        }
        return data;
    }

    static void setAddress(Store store, JSONObject user, JSONObject order, String addressId) throws Exception {
        requireUnpaid(order);
        JSONObject address = store.find("addresses", "id", addressId);
        if (address == null || !address.optString("uid").equals(user.optString("uid"))) {
            throw new ShopServer.ApiError("20004", "收货地址不存在");
        }
        order.put("ship_address_id", addressId).put("ship_address", new JSONObject(address.toString()))
                .put("update_time", "" + Store.now());
    }

    static void setPayMethod(JSONObject order, String type) throws Exception {
        requireUnpaid(order);
        for (String method : PAY_METHODS) {
            if (method.equals(type)) {
                order.put("pay_type", type).put("update_time", "" + Store.now());
                return;
            }
        }
        throw new ShopServer.ApiError("20005", "不支持的支付方式");
    }

    /**
     * Makes the prepared order an unpaid order: its address is kept as it is now, its coupon is
     * used up, the cart rows it came from are gone. An order already created stays as it is.
     */
    static ShopServer.Reply create(Store store, JSONObject order) throws Exception {
        requireUnpaid(order);
        if (!"1".equals(order.optString("is_created"))) {
            JSONObject address = store.find("addresses", "id", order.optString("ship_address_id"));
            if (address == null || !address.optString("uid").equals(order.optString("uid"))) {
                throw new ShopServer.ApiError("20006", "请选择收货地址");
            }
            if (order.optString("pay_type").isEmpty()) {
                throw new ShopServer.ApiError("20007", "请选择支付方式");
            }
            JSONObject coupon = null;
            if (order.optJSONObject("coupon") != null) {
                coupon = store.find("coupons", "id", order.getJSONObject("coupon").optString("id"));
                String refusal = coupon == null ? "优惠券不存在" : couponRefusal(coupon, order.optLong("all_price"));
                if (refusal != null) {
                    throw new ShopServer.ApiError("20008", refusal);
                }
            }
            reprice(store, order);
            if (coupon != null) {
                coupon.put("is_use", "1").put("oid", order.optString("id")).put("update_time", "" + Store.now());
                order.put("coupon", new JSONObject(coupon.toString()));
            }
            JSONArray cartIds = order.optJSONArray("cart_ids");
            for (int i = 0; cartIds != null && i < cartIds.length(); i++) {
                JSONObject row = store.find("carts", "id", cartIds.getString(i));
                if (row != null && row.optString("uid").equals(order.optString("uid"))) {
                    store.remove("carts", row);
                }
            }
            long now = Store.now();
            order.put("ship_address", new JSONObject(address.toString())).put("is_created", "1").put("status", "1")
                    .put("process_status", "1").put("is_pay", "0").put("not_to_pay", order.optLong("price") == 0 ? "1" : "0")
                    .put("create_time", "" + now).put("update_time", "" + now).put("expired_time", "" + (now + 1800));
        }
        return new ShopServer.Reply(ShopServer.envelope("0", "生成订单成功", order.optString("id"))
                .put("not_to_pay", order.optString("not_to_pay")));
    }

    // ---- payment ----

    /**
     * The created, unpaid order of the user that a pay call names. The call's type ("1" normal,
     * "2" group buy) is not checked: the order list pays every order with "1".
     */
    static JSONObject payableOrder(Store store, ShopServer.Request request) throws Exception {
        JSONObject user = request.user();
        JSONObject order = store.find("orders", "id", request.p("order_id"));
        if (order == null || !order.optString("uid").equals(user.optString("uid"))) {
            throw new ShopServer.ApiError("20000", "订单不存在");
        }
        requireUnpaid(order);
        if (!"1".equals(order.optString("is_created"))) {
            throw new ShopServer.ApiError("20009", "订单还未生成");
        }
        return order;
    }

    /** Keeps a record of a pay request; it stays waiting until a provider confirms it. */
    static void recordPayment(Store store, JSONObject order, String channel, String tradeNo) throws Exception {
        store.table("payments").put(new JSONObject().put("id", store.newId()).put("order_id", order.optString("id"))
                .put("uid", order.optString("uid")).put("channel", channel).put("trade_no", tradeNo)
                .put("amount", order.optLong("price")).put("state", "WAIT_BUYER_PAY").put("create_time", "" + Store.now()));
    }

    static String nonce() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    static byte[] hmac(String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SIGN_KEY, "HmacSHA256"));
        return mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
    }

    /** WeChat's MD5 signature form: the sorted key=value pairs, then key=, upper-case hex. */
    static String wxSign(JSONObject fields) throws Exception {
        java.util.TreeMap<String, String> sorted = new java.util.TreeMap<>();
        for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sorted.put(key, fields.optString(key));
        }
        StringBuilder content = new StringBuilder();
        for (java.util.Map.Entry<String, String> entry : sorted.entrySet()) {
            content.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        // WeChat's MD5 form appends the merchant's API key, which WeChat Pay also holds. Here the
        // key is the Base64 text of SIGN_KEY, drawn at random on each start, so WeChat would not
        // verify these signs and they change after a restart.
        content.append("key=").append(Base64.getEncoder().encodeToString(SIGN_KEY));
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    static String subject(JSONObject order) {
        JSONArray goods = order.optJSONArray("goods");
        String first = goods != null && goods.length() > 0 ? goods.optJSONObject(0).optString("name") : "";
        return goods != null && goods.length() > 1 ? first + "等" + goods.length() + "件商品" : first;
    }

    // ---- group buy ----

    /** The group's progress as the confirm screen draws it: 1 started, 2 opened, 3 joined, 4 formed. */
    static String groupProgress(JSONObject groupBuy, String uid) throws Exception {
        JSONArray members = groupBuy != null && groupBuy.optJSONArray("members") != null ? groupBuy.getJSONArray("members") : new JSONArray();
        boolean joined = false;
        for (int i = 0; i < members.length(); i++) {
            joined |= uid.equals(members.getString(i));
        }
        if (joined) {
            return members.length() >= groupBuy.optInt("min") ? "4" : "3";
        }
        return members.length() > 0 ? "2" : "1";
    }

    static void register(ShopServer server) {
        final Store store = server.store;

        server.on("Order/prepare_order", request -> {
            JSONObject user = request.user();
            JSONArray goods = new JSONArray().put(item(store, request.p("id"), request.intP("count", 0)));
            return newOrder(store, user, request.p("from"), goods).optString("id");
        });

        server.on("Order/prepare_order_by_cart", request -> {
            JSONObject user = request.user();
            JSONArray goods = new JSONArray();
            JSONArray cartIds = new JSONArray();
            for (String cartId : request.p("data[]").split(",")) {
                JSONObject row = CartApi.row(store, user.optString("uid"), cartId.trim());
                if (row == null) {
                    throw new ShopServer.ApiError("30006", "购物车中没有该商品");
                }
                goods.put(item(store, row.optString("goods_id"), row.optInt("count")));
                cartIds.put(row.optString("id"));
            }
            return newOrder(store, user, request.p("from"), goods).put("cart_ids", cartIds).optString("id");
        });

        server.on("Order/perpare_info", request -> {
            JSONObject order = order(store, request, "id", false);
            return info(store, order);
        });

        // The order and group-buy confirm screens change their order the same way.
        for (final boolean group : new boolean[]{false, true}) {
            String area = group ? "GroupBuy/" : "Order/";
            server.on(area + "update_ship_address", request -> {
                JSONObject order = order(store, request, "id", group);
                setAddress(store, request.user(), order, request.p("ship_address_id"));
                return "1";
            });

            server.on(area + "update_remark", request -> {
                JSONObject order = order(store, request, "id", group);
                requireUnpaid(order);
                order.put("remark", request.p("remark")).put("update_time", "" + Store.now());
                return "1";
            });

            server.on(area + "update_pay_method", request -> {
                setPayMethod(order(store, request, "id", group), request.p("type"));
                return "1";
            });
        }

        server.on("Order/set_coupon", request -> {
            JSONObject user = request.user();
            JSONObject order = order(store, request, "id", false);
            requireUnpaid(order);
            if ("1".equals(order.optString("is_created"))) {
                throw new ShopServer.ApiError("20010", "订单已生成，不能再使用优惠券");
            }
            JSONObject coupon = store.find("coupons", "id", request.p("coupon_id"));
            if (coupon == null || !coupon.optString("uid").equals(user.optString("uid"))) {
                throw new ShopServer.ApiError("20011", "优惠券不存在");
            }
            String refusal = couponRefusal(coupon, order.optLong("all_price"));
            if (refusal != null) {
                throw new ShopServer.ApiError("20012", refusal);
            }
            order.put("coupon_id", coupon.optString("id")).put("coupon", new JSONObject(coupon.toString()));
            reprice(store, order);
            return "1";
        });

        server.on("Order/delete_coupon", request -> {
            JSONObject order = order(store, request, "id", false);
            requireUnpaid(order);
            if ("1".equals(order.optString("is_created"))) {
                throw new ShopServer.ApiError("20010", "订单已生成，不能再更改优惠券");
            }
            order.put("coupon_id", "").remove("coupon");
            reprice(store, order);
            return "1";
        });

        // price: the order's goods total as the confirm screen passes it on, in yuan ("118.00",
        // OrderModel's text of all_price).
        server.on("Coupon/get_av_coupons", request -> {
            JSONObject user = request.user();
            long price;
            try {
                price = Math.round(Double.parseDouble(request.p("price")) * 100);
            } catch (NumberFormatException e) {
                throw new ShopServer.ApiError("20013", "金额不正确");
            }
            JSONArray mine = store.where("coupons", "uid", user.optString("uid"));
            JSONArray usable = new JSONArray();
            for (int i = 0; i < mine.length(); i++) {
                if (couponRefusal(mine.getJSONObject(i), price) == null) {
                    usable.put(mine.getJSONObject(i));
                }
            }
            return new ShopServer.Reply(ShopServer.envelope("0", "成功", usable).put("timestamp", "" + Store.now()));
        });

        server.on("Pay/pay_list", request -> new JSONArray(PAY_METHODS));

        server.on("Order/create_order", request -> create(store, order(store, request, "id", false)));

        // The signed order string that Alipay's app SDK takes; the payment itself happens between
        // the SDK and Alipay, which would tell the shop through its notification.
        server.on("Pay/alipay_for_app", request -> {
            JSONObject order = payableOrder(store, request);
            JSONObject biz = new JSONObject().put("out_trade_no", order.optString("order_sn"))
                    .put("total_amount", String.format("%.2f", order.optLong("price") / 100.0))
                    .put("subject", subject(order)).put("product_code", "QUICK_MSECURITY_PAY").put("timeout_express", "30m");
            String content = "app_id=" + ALIPAY_APP_ID + "&biz_content=" + biz + "&charset=utf-8&format=json"
                    + "&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + Store.now() + "&version=1.0";
            // The content declares sign_type RSA2, which for Alipay means SHA256withRSA under the
            // app's private key, checked against its public key. This stub instead signs with
            // HMAC-SHA256 under the random SIGN_KEY, so Alipay would not accept this order string.
            String sign = Base64.getEncoder().encodeToString(hmac(content));
            recordPayment(store, order, "alipay", order.optString("order_sn"));
            return content + "&sign=" + java.net.URLEncoder.encode(sign, "UTF-8");
        });

        // WeChat's unified order for an app payment: the prepay id and the signed fields the SDK
        // sends on.
        server.on("Pay/pay_api_call", request -> {
            JSONObject order = payableOrder(store, request);
            // A real prepay id comes back from WeChat's unified order API for the merchant. This
            // stub makes one up locally from the time and 16 random hex characters, so WeChat has
            // no such prepay order.
            String prepayId = "wx" + Store.now() + nonce().substring(0, 16);
            String nonce = nonce();
            JSONObject unified = new JSONObject().put("appid", WX_APP_ID).put("mch_id", WX_MCH_ID).put("nonce_str", nonce)
                    .put("prepay_id", prepayId).put("result_code", "SUCCESS").put("return_code", "SUCCESS")
                    .put("return_msg", "OK").put("trade_type", "APP");
            unified.put("sign", wxSign(unified));
            // These are the field names of WeChat's in-page (JSAPI) payment, with package
            // "prepay_id=…". WeChat's app SDK instead takes appid, partnerid, prepayid, package
            // "Sign=WXPay", noncestr and timestamp, so the app SDK could not use this object as it
            // stands.
            JSONObject js = new JSONObject().put("appId", WX_APP_ID).put("nonceStr", nonce)
                    .put("package", "prepay_id=" + prepayId).put("signType", "MD5").put("timeStamp", "" + Store.now());
            js.put("paySign", wxSign(js));
            recordPayment(store, order, "wechat", prepayId);
            return new JSONObject().put("order", unified).put("js", js).put("address", new JSONObject());
        });

        // ---- group buy (the order itself is prepared by GroupBuy/perpare_order) ----
        server.on("GroupBuy/order_info", request -> {
            JSONObject user = request.user();
            JSONObject order = order(store, request, "id", true);
            JSONObject groupBuy = store.find("group_buys", "id", order.optString("group_id"));
            JSONObject data = new JSONObject();
            for (String key : new String[]{"id", "uid", "order_sn", "group_id", "express_id", "ship_address_id", "is_pay",
                    "is_deliver", "is_cancel", "is_get", "is_free_shipping", "order_refund_id", "remark", "transaction_id",
                    "pay_type", "status", "clear_stock", "is_evaluate", "create_time", "update_time", "expired_time"}) {
                data.put(key, order.optString(key));
            }
            data.put("price", order.optLong("price")).put("deliver_price", order.optLong("deliver_price"))
                    .put("load_data", "").put("is_cart", "0").put("evaluate_id", "").put("source", order.optString("from"))
                    .put("process_status", groupProgress(groupBuy, user.optString("uid")))
                    .put("ship_address", shipAddress(store, order));
            JSONObject item = order.getJSONArray("goods").getJSONObject(0);
            JSONObject detail = store.find("goods_details", "goods_id", item.optString("good_id"));
            JSONObject row = store.find("goods", "id", item.optString("good_id"));
            JSONObject goodInfo = new JSONObject().put("id", item.optString("good_id")).put("name", item.optString("name"))
                    .put("img_list", item.optString("images")).put("price", item.getLong("price"))
                    .put("is_relation_attr", item.optJSONArray("relationInfo"));
            for (String key : new String[]{"sec_name", "content", "avg_score", "praise", "evaluate_number"}) {
                goodInfo.put(key, detail != null && detail.has(key) ? detail.optString(key) : row != null ? row.optString(key) : "");
            }
            return data.put("good_info", goodInfo);
        });

        server.on("GroupBuy/create_order", request -> create(store, order(store, request, "id", true)));
    }
}
