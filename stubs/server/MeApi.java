/*
 * Part of the shop server stand-in (see ShopServer): the Me area's endpoints: addresses and the
 * region tree, the collection list, coupons and their exchange codes, and messages.
 * Tables: addresses, regions, coupons, coupon_codes, messages (read here), collections {id, uid,
 * goods_id} (written by GoodsApi; its goods shown as GoodsApi shows them).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeApi {

    /** The region with this code among the rows, or null. */
    static JSONObject region(JSONArray rows, String code) {
        if (rows == null) {
            return null;
        }
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString("id").equals(code)) {
                return rows.optJSONObject(i);
            }
        }
        return null;
    }

    /** Checks the region codes and writes them with their names into the address. */
    static void putRegion(Store store, JSONObject address, String province, String city, String district) throws Exception {
        JSONObject p = region(store.table("regions"), province);
        JSONObject c = p == null ? null : region(p.optJSONArray("children"), city);
        JSONObject d = c == null ? null : region(c.optJSONArray("children"), district);
        if (d == null) {
            throw new ShopServer.ApiError("1", "请选择所在地区");
        }
        address.put("province", province).put("city", city).put("district", district)
                .put("province_str", p.optString("name")).put("city_str", c.optString("name"))
                .put("district_str", d.optString("name"));
    }

    /** The user's own row of a table, or refused. */
    static JSONObject own(Store store, String table, String id, JSONObject user, String missing) throws ShopServer.ApiError {
        JSONObject row = store.find(table, "id", id);
        if (row == null || !row.optString("uid").equals(user.optString("uid"))) {
            throw new ShopServer.ApiError("1", missing);
        }
        return row;
    }

    /** Makes this address the user's only default one. */
    static void makeDefault(Store store, JSONObject user, JSONObject address) throws Exception {
        JSONArray mine = store.where("addresses", "uid", user.optString("uid"));
        for (int i = 0; i < mine.length(); i++) {
            mine.optJSONObject(i).put("is_default", mine.optJSONObject(i) == address ? "1" : "0");
        }
    }

    /** Writes the form's address fields, refusing what the shop would not take. */
    static void fillAddress(Store store, JSONObject address, ShopServer.Request request) throws Exception {
        if (request.p("user").trim().isEmpty()) {
            throw new ShopServer.ApiError("1", "请输入收件人");
        }
        if (!request.p("telphone").matches("1[3-9]\\d{9}")) {
            throw new ShopServer.ApiError("1", "请输入正确的手机号");
        }
        if (request.p("street").trim().isEmpty()) {
            throw new ShopServer.ApiError("1", "请输入详细地址");
        }
        putRegion(store, address, request.p("province"), request.p("city"), request.p("area"));
        address.put("address", request.p("street")).put("telphone", request.p("telphone"))
                .put("consignee", request.p("user")).put("update_time", String.valueOf(Store.now()));
    }

    /** The ids sent as ids[] (ShopServer joins repeated fields with commas). */
    static String[] ids(ShopServer.Request request) {
        return request.p("ids[]").isEmpty() ? new String[0] : request.p("ids[]").split(",");
    }

    /** A coupon's state for Coupon/lists: "av", "used" or "expire". */
    static String couponState(JSONObject coupon) {
        if ("1".equals(coupon.optString("is_use"))) {
            return "used";
        }
        return Long.parseLong(coupon.optString("end_time")) < Store.now() ? "expire" : "av";
    }

    static void register(ShopServer server) {
        final Store store = server.store;

        // ---- addresses ----
        server.on("Address/lists", request -> {
            JSONObject user = request.user();
            return store.where("addresses", "uid", user.optString("uid"));
        });

        server.on("Address/add", request -> {
            JSONObject user = request.user();
            JSONObject address = new JSONObject().put("id", store.newId()).put("uid", user.optString("uid"))
                    .put("status", "1").put("create_time", String.valueOf(Store.now())).put("is_default", "0");
            fillAddress(store, address, request);
            boolean first = store.where("addresses", "uid", user.optString("uid")).length() == 0;
            store.table("addresses").put(address);
            if (first || "1".equals(request.p("is_default"))) {
                makeDefault(store, user, address);
            }
            return address.optString("id");
        });

        server.on("Address/modify", request -> {
            JSONObject user = request.user();
            JSONObject address = own(store, "addresses", request.p("id"), user, "地址不存在");
            fillAddress(store, address, request);
            if ("1".equals(request.p("is_default"))) {
                makeDefault(store, user, address);
            } else if ("0".equals(request.p("is_default"))) {
                address.put("is_default", "0");
            }
            return new ShopServer.Reply(ShopServer.envelope("0", "修改地址成功", address.optString("id")));
        });

        server.on("Address/del", request -> {
            JSONObject user = request.user();
            JSONObject address = own(store, "addresses", request.p("id"), user, "地址不存在");
            store.remove("addresses", address);
            JSONArray rest = store.where("addresses", "uid", user.optString("uid"));
            if ("1".equals(address.optString("is_default")) && rest.length() > 0) {
                makeDefault(store, user, rest.optJSONObject(0));
            }
            return "1";
        });

        server.on("Address/set_default", request -> {
            JSONObject user = request.user();
            makeDefault(store, user, own(store, "addresses", request.p("id"), user, "地址不存在"));
            return "1";
        });

        // The region tree: [{id, name, children: [{id, name, children: [{id, name}]}]}] (id = code),
        // province > city > district.
        server.on("Address/get_map", request -> store.table("regions"));

        // ---- collections ----
        // data: {data: [{id (goods id), name, price, price_system, images (first picture), ...}], page,
        // all_page}: all of the user's collections in one page, as the app asks for no page. Goods as GoodsApi shows them.
        // No collections: data is an empty array.
        server.on("Collection/lists", request -> {
            JSONObject user = request.user();
            JSONArray mine = store.where("collections", "uid", user.optString("uid"));
            JSONArray rows = new JSONArray();
            for (int i = mine.length() - 1; i >= 0; i--) {
                String goodsId = mine.optJSONObject(i).optString("goods_id");
                if (!GoodsApi.goodsExists(store, goodsId)) {
                    continue;
                }
                JSONObject goods = GoodsApi.goodsInfo(store, goodsId, user);
                JSONObject row = new JSONObject();
                for (String key : new String[]{"id", "name", "price", "price_system", "is_sold"}) {
                    row.put(key, goods.get(key));
                }
                JSONArray images = goods.optJSONArray("images");
                row.put("images", images != null && images.length() > 0 ? images.optJSONObject(0).optString("resource_name") : "");
                row.put("has_activity", "0").put("type", "1");
                rows.put(row);
            }
            if (rows.length() == 0) {
                return new JSONArray();
            }
            return new JSONObject().put("data", rows).put("page", 1).put("all_page", 1);
        });

        // ---- coupons ----
        // Each coupon: {id, uid, coupon_id, coupon_name, start_time, end_time (unix s), is_use,
        // type "1" (立减) / "2" (满减), conditions (threshold, fen), price (amount, fen), status, oid}.
        server.on("Coupon/lists", request -> {
            JSONObject user = request.user();
            JSONArray mine = store.where("coupons", "uid", user.optString("uid"));
            JSONArray rows = new JSONArray();
            for (int i = 0; i < mine.length(); i++) {
                if (couponState(mine.optJSONObject(i)).equals(request.p("type"))) {
                    rows.put(mine.optJSONObject(i));
                }
            }
            return new ShopServer.Reply(ShopServer.envelope("0", "成功", rows).put("timestamp", String.valueOf(Store.now())));
        });

        // coupon_codes: {code, coupon_id, coupon_name, type, conditions, price, days, used_by}.
        server.on("Coupon/exchange", request -> {
            JSONObject user = request.user();
            JSONObject code = store.find("coupon_codes", "code", request.p("coupon_code").trim());
            if (code == null) {
                throw new ShopServer.ApiError("1", "兑换码不存在");
            }
            if (!code.optString("used_by").isEmpty()) {
                throw new ShopServer.ApiError("1", "兑换码已被使用");
            }
            long now = Store.now();
            JSONObject coupon = new JSONObject().put("id", store.newId()).put("uid", user.optString("uid"))
                    .put("coupon_id", code.optString("coupon_id")).put("coupon_name", code.optString("coupon_name"))
                    .put("start_time", String.valueOf(now)).put("end_time", String.valueOf(now + code.optLong("days") * 86400))
                    .put("is_use", "0").put("type", code.optString("type")).put("conditions", code.optString("conditions"))
                    .put("price", code.optString("price")).put("status", "1").put("oid", "0")
                    .put("create_time", String.valueOf(now)).put("update_time", String.valueOf(now));
            store.table("coupons").put(coupon);
            code.put("used_by", user.optString("uid"));
            return coupon.optString("id");
        });

        // ---- messages ----
        // Each message: {id, message_id, uid, from_uid, is_read "0"/"1", can_see, status,
        // create_time, message_info: {id, title, content, image, url, ...}}.
        server.on("Message/lists", request -> {
            JSONObject user = request.user();
            JSONArray mine = store.where("messages", "uid", user.optString("uid"));
            JSONArray rows = new JSONArray();
            for (int i = mine.length() - 1; i >= 0; i--) {
                rows.put(mine.opt(i));
            }
            return new JSONObject().put("lists", rows);
        });

        server.on("Message/set_read", request -> {
            JSONObject user = request.user();
            own(store, "messages", request.p("id"), user, "消息不存在").put("is_read", "1");
            return "1";
        });

        server.on("Message/set_reads", request -> {
            JSONObject user = request.user();
            for (String id : ids(request)) {
                own(store, "messages", id, user, "消息不存在").put("is_read", "1");
            }
            return "1";
        });

        server.on("Message/deletes", request -> {
            JSONObject user = request.user();
            String[] ids = ids(request);
            if (ids.length == 0) {
                throw new ShopServer.ApiError("1", "请选中需要删除的消息");
            }
            for (String id : ids) {
                store.remove("messages", own(store, "messages", id, user, "消息不存在"));
            }
            return "1";
        });
    }
}
