/*
 * Part of the shop server stand-in (see ShopServer): the cart endpoints over the table
 * carts {id, uid, goods_id (the goods or SKU id the client sends), count}, and the goods
 * recommended under the cart.
 *
 * Cart/add_cart adds to the user's row of that goods, within its stock. Cart/cart_info lists the
 * user's rows; each row's id is the goods or SKU id it holds, by which Cart/edit_cart and
 * Order/prepare_order_by_cart find the user's row and the app opens the goods. Prices in fen, by the same rules as
 * checkout (CheckoutApi.item): a running flash sale's price, else the SKU's, else the goods'.
 * Cart/edit_cart sets a row's count, kept within the stock (and the per-person limit of a
 * limited goods); a count of 0 deletes the row. It answers the whole cart, as cart_info does.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class CartApi {

    static void register(ShopServer server) {
        final Store store = server.store;

        // Adds count of a goods to the signed-in user's cart; the same goods again adds to its row.
        server.on("Cart/add_cart", request -> {
            JSONObject user = request.user();
            // The id is a goods id, or an attribute combination's (goods_skus) id from the goods screen.
            String id = request.p("id");
            Goods goods = goods(store, id);
            if (goods == null) {
                throw new ShopServer.ApiError("1", "商品不存在");
            }
            if ("0".equals(goods.row.optString("is_sold"))) {
                throw new ShopServer.ApiError("1", "商品已下架");
            }
            int count = request.intP("count", 0);
            if (count < 1) {
                throw new ShopServer.ApiError("1", "数量不正确");
            }
            String uid = user.optString("uid");
            JSONObject row = row(store, uid, id);
            if ((row == null ? 0 : row.optInt("count")) + count > goods.stock) {
                throw new ShopServer.ApiError("1", "库存不足");
            }
            if (row == null) {
                row = new JSONObject().put("id", store.newId()).put("uid", uid).put("goods_id", id).put("count", 0);
                store.table("carts").put(row);
            }
            row.put("count", row.optInt("count") + count);
            int total = 0;
            JSONArray rows = store.where("carts", "uid", uid);
            for (int i = 0; i < rows.length(); i++) {
                total += rows.optJSONObject(i).optInt("count");
            }
            return new JSONObject().put("cart_id", id).put("count", String.valueOf(row.optInt("count")))
                    .put("cart_count", String.valueOf(total));
        });

        server.on("Cart/cart_info", request -> cart(store, request.user().optString("uid")));

        server.on("Cart/edit_cart", request -> {
            String uid = request.user().optString("uid");
            JSONObject row = row(store, uid, request.p("id"));
            if (row == null) {
                throw new ShopServer.ApiError("1", "购物车中没有该商品");
            }
            int count = request.intP("count", -1);
            if (count < 0) {
                throw new ShopServer.ApiError("1", "数量不正确");
            }
            if (count == 0) {
                store.remove("carts", row);
            } else {
                Goods goods = goods(store, row.optString("goods_id"));
                int most = goods == null ? count : (int) Math.min(count, goods.stock);
                if (goods != null && "1".equals(goods.row.optString("is_limit_buy")) && goods.row.optInt("limit_count") > 0) {
                    most = Math.min(most, goods.row.optInt("limit_count"));
                }
                if (most < 1) {
                    throw new ShopServer.ApiError("1", "库存不足");
                }
                row.put("count", most);
            }
            return cart(store, uid);
        });

        // Goods recommended for the user: the recommended goods on sale that are not in the cart.
        server.on("Goods/cart_recommend", request -> {
            String uid = request.p("uid");
            Set<String> inCart = new HashSet<>();
            JSONArray rows = store.where("carts", "uid", uid);
            for (int i = 0; i < rows.length(); i++) {
                Goods goods = goods(store, rows.getJSONObject(i).optString("goods_id"));
                if (goods != null) {
                    inCart.add(goods.id);
                }
            }
            JSONArray list = new JSONArray();
            for (JSONObject goods : HomeApi.onSale(store)) {
                if ("1".equals(goods.optString("is_recommend")) && !inCart.contains(goods.optString("id"))) {
                    list.put(HomeApi.listItem(store, goods, uid));
                }
            }
            return list;
        });
    }

    /** The user's cart row that holds this goods or SKU id, or null. */
    static JSONObject row(Store store, String uid, String goodsId) {
        JSONArray rows = store.where("carts", "uid", uid);
        for (int i = 0; i < rows.length(); i++) {
            if (goodsId.equals(rows.optJSONObject(i).optString("goods_id"))) {
                return rows.optJSONObject(i);
            }
        }
        return null;
    }

    /** A goods or SKU id resolved to its goods row, detail, SKU and stock. */
    static class Goods {
        String id;
        JSONObject row;
        JSONObject detail;
        JSONObject sku;
        long stock;
    }

    static Goods goods(Store store, String id) {
        Goods goods = new Goods();
        goods.sku = store.find("goods_skus", "id", id);
        goods.id = goods.sku != null ? goods.sku.optString("goods_id") : id;
        goods.row = store.find("goods", "id", goods.id);
        goods.detail = store.find("goods_details", "goods_id", goods.id);
        if (goods.row == null && goods.detail == null) {
            return null;
        }
        if (goods.row == null) {
            goods.row = new JSONObject();
        }
        goods.stock = goods.sku != null ? goods.sku.optLong("stock", Long.MAX_VALUE)
                : goods.detail != null && goods.detail.has("stock_number") ? goods.detail.optLong("stock_number")
                : goods.row.optLong("stock_number", Long.MAX_VALUE);
        return goods;
    }

    /** The user's cart as Cart/cart_info answers it (CartModel rows). */
    static JSONArray cart(Store store, String uid) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray rows = store.where("carts", "uid", uid);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            Goods goods = goods(store, row.optString("goods_id"));
            if (goods != null) {
                list.put(item(store, uid, row, goods));
            }
        }
        return list;
    }

    static JSONObject item(Store store, String uid, JSONObject cartRow, Goods goods) throws Exception {
        JSONObject row = goods.row;
        JSONObject detail = goods.detail;
        JSONObject sku = goods.sku;
        JSONObject activity = detail != null ? detail.optJSONObject("activity") : null;
        boolean onActivity = activity != null && activity.optLong("start_time") <= Store.now()
                && activity.optLong("end_time") > Store.now();
        long normal = sku != null ? sku.getLong("price")
                : detail != null && detail.has("price") ? detail.getLong("price") : row.optLong("price");
        long price;
        if (onActivity) {
            price = activity.getLong("price");
        } else if (sku == null && (detail == null || !detail.has("price"))
                && "1".equals(row.optString("has_activity")) && row.optLong("activity_price") > 0) {
            price = row.getLong("activity_price");
        } else {
            price = normal;
        }
        long crossed = onActivity || price < normal ? normal
                : sku != null ? sku.optLong("crossed_price", price)
                : detail != null && detail.has("crossed_price") ? detail.optLong("crossed_price")
                : row.optLong("old_price", price);
        String name = detail != null && detail.has("name") ? detail.optString("name") : row.optString("name");
        String image = sku != null && !sku.optString("small_image").isEmpty() ? sku.optString("small_image")
                : detail != null && detail.optJSONArray("images") != null && detail.getJSONArray("images").length() > 0
                ? detail.getJSONArray("images").getString(0) : row.optString("img_list");
        boolean hasActivity = onActivity || "1".equals(row.optString("has_activity"));
        boolean canBuy = !"0".equals(row.optString("is_sold")) && goods.stock > 0;

        JSONArray attrs = new JSONArray();
        JSONArray dialogs = detail != null ? detail.optJSONArray("select_params_dialog") : null;
        if (sku != null && dialogs != null) {
            for (String valueId : sku.optString("params").split("-")) {
                for (int i = 0; i < dialogs.length(); i++) {
                    JSONArray children = dialogs.getJSONObject(i).optJSONArray("params_children");
                    for (int j = 0; children != null && j < children.length(); j++) {
                        if (valueId.equals(children.getJSONObject(j).optString("params_id"))) {
                            attrs.put(new JSONObject().put("name", dialogs.getJSONObject(i).optString("params_father_name"))
                                    .put("attr_value", valueId).put("value", children.getJSONObject(j).optString("params_name")));
                        }
                    }
                }
            }
        }

        boolean collected = HomeApi.isCollected(store, uid, goods.id);
        return new JSONObject()
                .put("id", cartRow.optString("goods_id"))
                .put("image", image)
                .put("name", name)
                .put("count", String.valueOf(cartRow.optInt("count")))
                .put("activity_name", onActivity ? activity.optString("name") : row.optString("activity_name"))
                .put("has_activity", hasActivity ? "1" : "0")
                .put("collection", collected ? "1" : "0")
                .put("can_buy", canBuy ? "1" : "0")
                .put("is_limit_buy", "1".equals(row.optString("is_limit_buy")) ? "1" : "0")
                .put("limit_count", row.optString("limit_count", "0"))
                .put("price_system", new JSONObject()
                        .put("price", String.valueOf(price))
                        .putOpt("crossed_price", crossed > price ? String.valueOf(crossed) : null)
                        .put("is_crossed", crossed > price ? "1" : "0"))
                .put("is_relation_attr", attrs);
    }
}
