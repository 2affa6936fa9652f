/*
 * Part of the shop server stand-in (see ShopServer): the cart endpoints over the table
 * carts {id, uid, goods_id (the goods or SKU id the client sends), count}.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartApi {

    static void register(ShopServer server) {
        final Store store = server.store;

        // Adds count of a goods to the signed-in user's cart; the same goods again adds to its row.
        server.on("Cart/add_cart", request -> {
            JSONObject user = request.user();
            // The id is a goods id, or an attribute combination's (goods_skus) id from the goods screen.
            String id = request.p("id");
            JSONObject sku = store.find("goods_skus", "id", id);
            String goodsId = sku != null ? sku.optString("goods_id") : id;
            JSONObject goods = store.find("goods", "id", goodsId);
            if (goods == null && store.find("goods_details", "goods_id", goodsId) == null) {
                throw new ShopServer.ApiError("1", "商品不存在");
            }
            if (goods != null && "0".equals(goods.optString("is_sold"))) {
                throw new ShopServer.ApiError("1", "商品已下架");
            }
            int count = request.intP("count", 0);
            if (count < 1) {
                throw new ShopServer.ApiError("1", "数量不正确");
            }
            String uid = user.optString("uid");
            JSONObject row = null;
            JSONArray rows = store.where("carts", "uid", uid);
            for (int i = 0; i < rows.length(); i++) {
                if (id.equals(rows.optJSONObject(i).optString("goods_id"))) {
                    row = rows.optJSONObject(i);
                }
            }
            if (row == null) {
                row = new JSONObject().put("id", store.newId()).put("uid", uid).put("goods_id", id).put("count", 0);
                store.table("carts").put(row);
            }
            row.put("count", row.optInt("count") + count);
            int total = 0;
            rows = store.where("carts", "uid", uid);
            for (int i = 0; i < rows.length(); i++) {
                total += rows.optJSONObject(i).optInt("count");
            }
            return new JSONObject().put("cart_id", row.optString("id")).put("count", String.valueOf(row.optInt("count")))
                    .put("cart_count", String.valueOf(total));
        });
    }
}
