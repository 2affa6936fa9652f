/*
 * Part of the shop server stand-in (see ShopServer): the goods detail endpoints (Goods/goods_info,
 * Goods/characteristic, Evaluate/get_by_good, Collection/add and delete, Share/info, GroupBuy/info
 * and GroupBuy/perpare_order). The goods rows belong to the home area; the detail of a goods
 * (pictures, stock, attributes and their combinations, parameters, flash-sale activity) is kept
 * in goods_details and goods_skus keyed by goods id, group buys in group_buys, comments in
 * evaluates. Money in fen.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the goods screen, its comments, collections and group buys from the shared Store, with
 * prices as longs in fen. goodsInfo is the core: it resolves a SKU id to its goods, merges the
 * goods_details row over the goods row field by field through first(), and adds images, SKU
 * combinations and any flash sale. GroupBuy/info reuses that result for its goods part, and
 * GroupBuy/perpare_order hands off to CheckoutApi to build the order. Handlers get the Store once
 * at register time and read or change its tables directly.
 */
public class GoodsApi {

    static final int COMMENT_PAGE_SIZE = 10;

    /** The signed-in user the fields name, or null when they name none (the detail is public). */
    static JSONObject viewer(Store store, ShopServer.Request request) {
        JSONObject user = store.userById(request.p("uid"));
        // An empty token is refused before comparing, so a user whose stored token is also empty
        // is not matched.
        if (user == null || request.p("token").isEmpty() || !request.p("token").equals(user.optString("token"))) {
            return null;
        }
        return user;
    }

    /** The user a token belongs to, or null. */
    static JSONObject userByToken(Store store, String token) {
        // The empty token is checked first, so it is never looked up in the users table.
        return token.isEmpty() ? null : store.find("users", "token", token);
    }

    static boolean collected(Store store, JSONObject user, String goodsId) {
        return user != null && HomeApi.isCollected(store, user.optString("uid"), goodsId);
    }

    /** The goods an id names: a SKU id (as the cart holds) names its goods, any other id itself. */
    static String goodsId(Store store, String id) {
        // The goods_skus table is checked first, so an id found there is always taken as a SKU id.
        JSONObject combination = store.find("goods_skus", "id", id);
        return combination != null ? combination.optString("goods_id") : id;
    }

    /** The goods that an id names, as a goods row or a detail row; null if neither exists. */
    static boolean goodsExists(Store store, String id) {
        return store.find("goods", "id", id) != null || store.find("goods_details", "goods_id", id) != null;
    }

    /** A price that is not crossed out comes without a crossed price. */
    static JSONObject priceSystem(long price, long crossedPrice) throws Exception {
        // putOpt with a null value adds no key, so an uncrossed price has no crossed_price at all.
        // For example, 1999 and 2599 give is_crossed "1" with crossed_price 2599, while 1999 and
        // 1999 give "0" and no crossed_price.
        return new JSONObject().put("is_crossed", crossedPrice > price ? "1" : "0")
                .putOpt("crossed_price", crossedPrice > price ? crossedPrice : null).put("price", price);
    }

    static String first(JSONObject detail, JSONObject row, String key, String otherwise) {
        // A key present in the detail wins even when its value is empty; the goods row is asked
        // only when the detail lacks the key.
        if (detail != null && detail.has(key)) {
            return detail.optString(key);
        }
        if (row != null && row.has(key)) {
            return row.optString(key);
        }
        return otherwise;
    }

    /** The whole goods detail as Goods/goods_info answers it; a SKU id (as the cart holds) names its goods. */
    static JSONObject goodsInfo(Store store, String id, JSONObject user) throws Exception {
        // All later lookups, counts and the collection check use the resolved goods id, never the
        // SKU id that was passed.
        id = goodsId(store, id);
        JSONObject row = store.find("goods", "id", id);
        JSONObject detail = store.find("goods_details", "goods_id", id);
        if (row == null && detail == null) {
            throw new ShopServer.ApiError("40001", "商品不存在");
        }
        JSONObject data = new JSONObject();
        data.put("id", id);
        data.put("base_id", id);
        data.put("object_id", id);
        for (String key : new String[]{"name", "sec_name", "category_id", "content", "is_hot"}) {
            data.put(key, first(detail, row, key, ""));
        }
        // The stored value must be a whole number in fen, since Long.parseLong throws on anything
        // else, such as a decimal.
        long price = Long.parseLong(first(detail, row, "price", "0"));
        // A goods without a detail row shows the figures of its goods row, as the lists do.
        long crossed = Long.parseLong(first(detail, row, "crossed_price", "" + Math.max(price, row != null ? row.optLong("old_price") : 0)));
        // The top-level price stays the usual price even when a flash sale later replaces
        // price_system.
        data.put("price", price);
        data.put("price_system", priceSystem(price, crossed));
        data.put("stock_number", first(detail, row, "stock_number", "0"));
        // Parses the stock string chosen above, so a goods with no stock_number anywhere gets "0"
        // and has_stock "0".
        data.put("has_stock", Long.parseLong(data.optString("stock_number")) > 0 ? "1" : "0");
        // Falls back from sales_number in detail or row to the goods row's sales, then to "0".
        data.put("sales_number", first(detail, row, "sales_number", row != null ? row.optString("sales", "0") : "0"));
        data.put("praise", first(detail, row, "praise", "100"));
        data.put("avg_score", first(detail, row, "avg_score", "5"));
        data.put("deliver", detail != null && detail.has("deliver") ? detail.getJSONArray("deliver") : new JSONArray());
        // A goods without a delivery fee of its own sends no delivery figures.
        if (detail != null && detail.has("delivery")) {
            data.put("delivery", detail.getLong("delivery"));
            data.put("freight", detail.getLong("delivery"));
            // The free-delivery threshold is taken as the first entry of deliver, or 0 when that
            // list is missing or empty.
            data.put("freight_conditions", detail.optJSONArray("deliver") != null && detail.getJSONArray("deliver").length() > 0
                    ? detail.getJSONArray("deliver").getLong(0) : 0);
        }
        // Both flags are sent as "1" whatever the goods row holds.
        data.put("is_sold", "1");
        data.put("status", "1");
        data.put("is_collection", collected(store, user, id) ? "1" : "0");
        data.put("evaluate_number", store.where("evaluates", "good_id", id).length());

        JSONArray images = new JSONArray();
        JSONArray pictures = detail != null ? detail.optJSONArray("images") : null;
        // With no images in the detail, the goods row's single img_list picture becomes the only
        // image.
        if (pictures == null && row != null && !row.optString("img_list").isEmpty()) {
            pictures = new JSONArray().put(row.optString("img_list"));
        }
        for (int i = 0; pictures != null && i < pictures.length(); i++) {
            // Picture ids are 1-based positions in the list, not stored ids.
            images.put(new JSONObject().put("id", "" + (i + 1)).put("good_id", id).put("resource_name", pictures.getString(i)));
        }
        data.put("images", images);
        // The first picture also serves as the attribute dialog's picture; no pictures gives an
        // empty string.
        data.put("select_params_img", images.length() > 0 ? images.getJSONObject(0).getString("resource_name") : "");

        JSONArray params = new JSONArray();
        JSONArray given = detail != null ? detail.optJSONArray("product_params") : null;
        for (int i = 0; given != null && i < given.length(); i++) {
            params.put(given.getJSONObject(i));
        }
        data.put("product_params", params);

        // Attributes and their combinations: each combination is a goods of its own (the SKU id
        // that the cart receives).
        JSONArray dialogs = detail != null && detail.has("select_params_dialog") ? detail.getJSONArray("select_params_dialog") : new JSONArray();
        data.put("select_params_dialog", dialogs);
        JSONArray groupStatus = new JSONArray();
        JSONArray skus = store.where("goods_skus", "goods_id", id);
        for (int i = 0; i < skus.length(); i++) {
            JSONObject sku = skus.getJSONObject(i);
            long skuPrice = sku.getLong("price");
            // One entry per SKU of the goods: is_checked marks combinations still in stock, and a
            // SKU without crossed_price falls back to its own price, so it shows no crossed price.
            groupStatus.put(new JSONObject().put("params", sku.getString("params"))
                    .put("is_checked", sku.optLong("stock") > 0 ? "1" : "0")
                    .put("goods_id", sku.getString("id"))
                    .put("small_image", sku.optString("small_image"))
                    .put("price_system", priceSystem(skuPrice, sku.optLong("crossed_price", skuPrice))));
        }
        data.put("group_status", groupStatus);
        // These keys are always sent empty.
        data.put("attrs", new JSONArray());
        data.put("relation_infos", new JSONArray());
        data.put("all_attr", new JSONObject());
        data.put("attr_info", new JSONObject());

        JSONObject activity = detail != null ? detail.optJSONObject("activity") : null;
        // Only end_time is compared here, so a sale whose start_time is still ahead also shows as
        // an activity.
        if (activity != null && activity.getLong("end_time") > Store.now()) {
            data.put("has_activity", "1");
            data.put("activity_id", activity.optString("id"));
            data.put("activity_price", activity.getLong("price"));
            data.put("activity", activity);
            // The flash-sale price is the one to pay; the usual price shows struck through.
            data.put("price_system", priceSystem(activity.getLong("price"), price));
        } else {
            data.put("has_activity", "0");
            data.put("activity_id", "");
            data.put("activity_price", 0);
        }
        return data;
    }

    /** A group buy's state: 1 not started, 2 running, 3 formed, 4 failed. */
    static String processStatus(JSONObject groupBuy) {
        long now = Store.now();
        int members = groupBuy.optJSONArray("members") == null ? 0 : groupBuy.optJSONArray("members").length();
        // Example with start 100, end 200, max 5, min 3: at time 150 with 2 members it is "2"; at
        // 250 with 2 members it is "4", with 3 it is "3". Reaching max members before the end also
        // ends the running state. A missing max reads as 0 through optInt, so such a group is
        // never "2".
        if (now < groupBuy.optLong("start_time")) {
            return "1";
        }
        if (now < groupBuy.optLong("end_time") && members < groupBuy.optInt("max")) {
            return "2";
        }
        return members >= groupBuy.optInt("min") ? "3" : "4";
    }

    static void register(ShopServer server) {
        final Store store = server.store;

        // viewer gives null for an unsigned request, so the detail still answers, with
        // is_collection "0".
        server.on("Goods/goods_info", request -> goodsInfo(store, request.p("id"), viewer(store, request)));

        // Answers the whole characteristics table, whatever the request holds.
        server.on("Goods/characteristic", request -> store.table("characteristics"));

        server.on("Evaluate/get_by_good", request -> {
            JSONArray all = store.where("evaluates", "good_id", request.p("object_id"));
            // Pages below 1 are treated as page 1.
            int page = Math.max(1, request.intP("page", 1));
            JSONArray rows = new JSONArray();
            // Newest first.
            for (int i = all.length() - 1 - (page - 1) * COMMENT_PAGE_SIZE; i >= 0 && rows.length() < COMMENT_PAGE_SIZE; i--) {
                JSONObject evaluate = all.getJSONObject(i);
                JSONObject author = store.userById(evaluate.optString("uid"));
                // A comment whose author no longer exists still shows, with empty nickname and
                // avatar.
                JSONObject user = new JSONObject().put("uid", evaluate.optString("uid"))
                        .put("nickname", author != null ? author.optString("nickname") : "")
                        .put("avatar", author != null ? author.optString("avatar") : "");
                rows.put(new JSONObject().put("id", evaluate.optString("id")).put("uid", evaluate.optString("uid"))
                        .put("content", evaluate.optString("content")).put("score", evaluate.optString("score"))
                        .put("create_time", evaluate.optString("create_time"))
                        .put("images", evaluate.optJSONArray("images") != null ? evaluate.getJSONArray("images") : new JSONArray())
                        .put("user", user));
            }
            // Rounds up: 25 comments give (25 + 9) / 10 = 3 pages, and no comments give 0.
            return new JSONObject().put("all_page", (all.length() + COMMENT_PAGE_SIZE - 1) / COMMENT_PAGE_SIZE).put("data", rows);
        });

        server.on("Collection/add", request -> {
            JSONObject user = request.user();
            // Collections are kept under the goods id, so collecting from a SKU and from its goods
            // counts as the same goods.
            String id = goodsId(store, request.p("id"));
            if (!goodsExists(store, id)) {
                throw new ShopServer.ApiError("40001", "商品不存在");
            }
            if (collected(store, user, id)) {
                throw new ShopServer.ApiError("40002", "已收藏该商品");
            }
            store.table("collections").put(new JSONObject().put("id", store.newId()).put("uid", user.optString("uid"))
                    .put("goods_id", id).put("create_time", "" + Store.now()));
            return "1";
        });

        server.on("Collection/delete", request -> {
            JSONObject user = request.user();
            String id = goodsId(store, request.p("id"));
            JSONArray rows = store.where("collections", "uid", user.optString("uid"));
            for (int i = 0; i < rows.length(); i++) {
                if (id.equals(rows.getJSONObject(i).optString("goods_id"))) {
                    // Returns straight after the removal, so the loop never carries on over the
                    // changed table; only one matching row is removed.
                    store.remove("collections", rows.getJSONObject(i));
                    return "1";
                }
            }
            throw new ShopServer.ApiError("40003", "未收藏该商品");
        });

        // The share_info object comes as stored in the database; getJSONObject throws when it is
        // missing.
        server.on("Share/info", request -> store.db.getJSONObject("share_info"));

        server.on("GroupBuy/info", request -> {
            JSONObject groupBuy = store.find("group_buys", "id", request.p("id"));
            if (groupBuy == null) {
                throw new ShopServer.ApiError("40004", "拼团不存在");
            }
            // Unlike Goods/goods_info, the viewer here is found by token alone.
            JSONObject goods = goodsInfo(store, groupBuy.getString("good_id"), userByToken(store, request.p("token")));
            JSONObject goodInfo = new JSONObject();
            for (String key : new String[]{"id", "name", "sec_name", "content", "avg_score", "praise", "evaluate_number", "is_collection", "images"}) {
                goodInfo.put(key, goods.get(key));
            }
            // This is the price_system price, so a running flash sale's price is shown in place of
            // the usual one.
            goodInfo.put("price", goods.getJSONObject("price_system").getLong("price"));
            goodInfo.put("img_list", goods.optString("select_params_img"));
            JSONArray members = groupBuy.optJSONArray("members") != null ? groupBuy.getJSONArray("members") : new JSONArray();
            JSONArray avatars = new JSONArray();
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = store.userById(members.getString(i));
                avatars.put(member != null ? member.optString("avatar") : "");
            }
            JSONObject data = new JSONObject();
            for (String key : new String[]{"id", "max", "min", "good_id", "start_time", "end_time", "price", "status", "create_time", "update_time"}) {
                // Keys the group buy lacks are sent as empty strings.
                data.put(key, groupBuy.opt(key) == null ? "" : groupBuy.get(key));
            }
            data.put("user_count", "" + members.length());
            data.put("process_status", processStatus(groupBuy));
            data.put("good_info", goodInfo);
            data.put("user_info", avatars);
            // The envelope is built here so that a timestamp can be added to it; the handler
            // returns it as a ShopServer.Reply instead of returning the data.
            return new ShopServer.Reply(ShopServer.envelope("0", "成功", data).put("timestamp", "" + Store.now()));
        });

        server.on("GroupBuy/perpare_order", request -> {
            JSONObject user = request.user();
            JSONObject groupBuy = store.find("group_buys", "id", request.p("id"));
            if (groupBuy == null) {
                throw new ShopServer.ApiError("40004", "拼团不存在");
            }
            String state = processStatus(groupBuy);
            // Only a running group ("2") may be joined; "1" gives its own error, while "3" and "4"
            // both count as ended.
            if ("1".equals(state)) {
                throw new ShopServer.ApiError("40005", "拼团还未开始");
            }
            if (!"2".equals(state)) {
                throw new ShopServer.ApiError("40006", "拼团已结束");
            }
            JSONArray members = groupBuy.optJSONArray("members");
            // A user already in members cannot prepare a second order for the same group.
            for (int i = 0; members != null && i < members.length(); i++) {
                if (user.optString("uid").equals(members.getString(i))) {
                    throw new ShopServer.ApiError("40007", "您已参加该拼团");
                }
            }
            // A prepared group-buy order, made as the checkout makes its orders (CheckoutApi): the
            // checkout (GroupBuy/order_info and the rest) fills the address and pay method and
            // creates it; the member joins once it is paid.
            JSONObject item = CheckoutApi.item(store, groupBuy.getString("good_id"), 1).put("price", groupBuy.getLong("price"));
            JSONObject order = CheckoutApi.newOrder(store, user, request.p("from"), new JSONArray().put(item));
            // The group buy's price replaces the item price, and the order number's first
            // character becomes "G". Delivery is set to 0 before reprice recomputes the totals.
            order.put("type", "group_buy").put("group_id", groupBuy.getString("id"))
                    .put("order_sn", "G" + order.optString("order_sn").substring(1)).put("deliver_price", 0);
            CheckoutApi.reprice(store, order);
            return order.getString("id");
        });
    }
}
