/*
 * Part of the shop server stand-in (see ShopServer): the home page, the catalogue and search.
 * Tables (seed.json): goods, categories (pid "0" = top level), banners, home_sections, hot_words.
 * Money is in fen.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class HomeApi {

    /** Goods per page in the paged lists. */
    public static final int PAGE_SIZE = 6;

    /** A goods row as the goods lists read it (GoodModel), with is_collection for the user. */
    public static JSONObject listItem(Store store, JSONObject goods, String uid) throws Exception {
        JSONObject item = new JSONObject();
        for (String key : new String[]{"id", "name", "sec_name", "activity_id", "evaluate_number", "is_sold",
                "activity_name", "has_activity", "images", "is_hot", "praise", "img_list", "is_limit_buy", "limit_count"}) {
            item.put(key, goods.optString(key));
        }
        long price = goods.optLong("price");
        long oldPrice = goods.optLong("old_price");
        item.put("price", String.valueOf(price));
        // No activity price or crossed price where the goods has none.
        item.putOpt("activity_price", goods.has("activity_price") ? String.valueOf(goods.optLong("activity_price")) : null);
        item.put("price_system", new JSONObject()
                .put("is_crossed", oldPrice > price ? "1" : "0")
                .putOpt("crossed_price", oldPrice > price ? String.valueOf(oldPrice) : null)
                .put("price", String.valueOf(price)));
        item.put("is_collection", isCollected(store, uid, goods.optString("id")) ? "1" : "0");
        return item;
    }

    static boolean isCollected(Store store, String uid, String goodsId) {
        if (uid == null || uid.isEmpty()) {
            return false;
        }
        JSONArray rows = store.where("collections", "uid", uid);
        for (int i = 0; i < rows.length(); i++) {
            if (goodsId.equals(rows.optJSONObject(i).optString("goods_id"))) {
                return true;
            }
        }
        return false;
    }

    /** The goods on sale, in table order. */
    static List<JSONObject> onSale(Store store) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray rows = store.table("goods");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (!"0".equals(row.optString("is_sold"))) {
                list.add(row);
            }
        }
        return list;
    }

    /** Sorts by the client's order code: 2 sales, 3 price up, 4 price down, 5 evaluation; else as listed. */
    static void sort(List<JSONObject> list, String order) {
        Comparator<JSONObject> by;
        switch (order) {
            case "2":
                by = Comparator.comparingLong((JSONObject g) -> g.optLong("sales")).reversed();
                break;
            case "3":
                by = Comparator.comparingLong((JSONObject g) -> g.optLong("price"));
                break;
            case "4":
                by = Comparator.comparingLong((JSONObject g) -> g.optLong("price")).reversed();
                break;
            case "5":
                by = Comparator.comparingLong((JSONObject g) -> g.optLong("praise"))
                        .thenComparingLong(g -> g.optLong("evaluate_number")).reversed();
                break;
            default:
                return;
        }
        list.sort(by);
    }

    /** One page (from 1) of the list: {"all_page": "n", "good": [...]}. */
    static JSONObject page(Store store, List<JSONObject> list, int page, String uid) throws Exception {
        int allPage = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        JSONArray good = new JSONArray();
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        for (int i = from; i < list.size() && i < from + PAGE_SIZE; i++) {
            good.put(listItem(store, list.get(i), uid));
        }
        return new JSONObject().put("all_page", String.valueOf(allPage)).put("good", good);
    }

    /** Whether a row with start_time/end_time (0 and 0 = always) is shown now. */
    static boolean inWindow(JSONObject row, long now) {
        long start = row.optLong("start_time");
        long end = row.optLong("end_time");
        return (start == 0 && end == 0) || (start <= now && now <= end);
    }

    /** The ids of a category and of its children. */
    static List<String> categoryIds(Store store, String id) {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        JSONArray children = store.where("categories", "pid", id);
        for (int i = 0; i < children.length(); i++) {
            ids.add(children.optJSONObject(i).optString("id"));
        }
        return ids;
    }

    static JSONArray sortedTable(Store store, String table) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = store.table(table);
        for (int i = 0; i < all.length(); i++) {
            rows.add(all.optJSONObject(i));
        }
        rows.sort(Comparator.comparingLong(r -> r.optLong("sort")));
        return new JSONArray(rows);
    }

    /** A home section as the app reads it, with the goods it names filled from the goods table. */
    static JSONObject section(Store store, JSONObject row, long now, String uid) throws Exception {
        JSONObject data = new JSONObject(row.getJSONObject("data").toString());
        switch (row.optString("name")) {
            case "qianggou": {
                // The goods' own activity (goods_details) when it has one, so the home block and
                // the detail screen count down to the same end; else today's sale, midnight to midnight.
                JSONObject activity = data.getJSONObject("activity");
                JSONObject detail = store.find("goods_details", "goods_id", activity.optString("good_id"));
                if (detail != null && detail.optJSONObject("activity") != null) {
                    JSONObject own = detail.getJSONObject("activity");
                    for (java.util.Iterator<String> keys = own.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        activity.put(key, own.get(key));
                    }
                } else {
                    long start = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
                    activity.put("start_time", start).put("end_time", start + 86400);
                }
                JSONObject goods = store.find("goods", "id", activity.optString("good_id"));
                if (goods != null) {
                    JSONObject good = listItem(store, goods, uid);
                    good.put("activity_price", String.valueOf(activity.optLong("price")));
                    activity.put("good", good);
                }
                activity.remove("good_id");
                break;
            }
            case "goodspecial": {
                JSONArray list = data.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject area = list.getJSONObject(i);
                    JSONArray ids = area.optJSONArray("goods_ids");
                    JSONArray goods = new JSONArray();
                    for (int j = 0; ids != null && j < ids.length(); j++) {
                        JSONObject row2 = store.find("goods", "id", ids.optString(j));
                        if (row2 != null && !"0".equals(row2.optString("is_sold"))) {
                            goods.put(new JSONObject().put("id", row2.optString("id")).put("name", row2.optString("name"))
                                    .put("img_list", row2.optString("img_list")).put("price", String.valueOf(row2.optLong("price"))));
                        }
                    }
                    area.remove("goods_ids");
                    area.put("goods", goods);
                }
                break;
            }
            default:
                break;
        }
        return new JSONObject().put("name", row.optString("name")).put("data", data);
    }

    static void register(ShopServer server) {
        final Store store = server.store;

        server.on("Home/get_banner", request -> {
            long now = Store.now();
            JSONArray banners = new JSONArray();
            JSONArray rows = sortedByPlace(store);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                String platform = row.optString("platform");
                if ("1".equals(row.optString("status")) && inWindow(row, now)
                        && (platform.isEmpty() || platform.equals("all") || platform.equals(request.p("from")))) {
                    banners.put(new JSONObject(row.toString()));
                }
            }
            // No banner to show: no data.
            return banners.length() > 0 ? banners : null;
        });

        server.on("Home/app_index", request -> {
            long now = Store.now();
            JSONArray sections = new JSONArray();
            JSONArray rows = sortedTable(store, "home_sections");
            for (int i = 0; i < rows.length(); i++) {
                sections.put(section(store, rows.getJSONObject(i), now, request.p("uid")));
            }
            return new ShopServer.Reply(ShopServer.envelope("0", "成功", sections).put("timestamp", now));
        });

        server.on("Goods/recommend", request -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject goods : onSale(store)) {
                if ("1".equals(goods.optString("is_recommend"))) {
                    list.add(goods);
                }
            }
            return page(store, list, request.intP("page", 1), request.p("uid"));
        });

        server.on("Goods/get_all_classify", request -> {
            JSONArray tops = new JSONArray();
            JSONArray rows = sortedTable(store, "categories");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject top = rows.getJSONObject(i);
                if (!"0".equals(top.optString("pid"))) {
                    continue;
                }
                JSONArray child = new JSONArray();
                for (int j = 0; j < rows.length(); j++) {
                    JSONObject c = rows.getJSONObject(j);
                    if (top.optString("id").equals(c.optString("pid"))) {
                        child.put(new JSONObject(c.toString()));
                    }
                }
                tops.put(new JSONObject().put("id", top.optString("id")).put("name", top.optString("name"))
                        .put("image", top.optString("image")).put("child", child));
            }
            return tops;
        });

        server.on("Goods/get_by_classify", request -> {
            if (store.find("categories", "id", request.p("pid")) == null) {
                throw new ShopServer.ApiError("1", "分类不存在");
            }
            List<String> ids = categoryIds(store, request.p("pid"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject goods : onSale(store)) {
                if (ids.contains(goods.optString("classify_id"))) {
                    list.add(goods);
                }
            }
            sort(list, request.p("order"));
            return page(store, list, request.intP("page", 1), request.p("uid"));
        });

        server.on("Goods/good_search", request -> {
            String word = request.p("word").trim();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject goods : onSale(store)) {
                if (!word.isEmpty() && goods.optString("name").contains(word)) {
                    list.add(goods);
                }
            }
            sort(list, request.p("order"));
            return page(store, list, request.intP("page", 1), request.p("uid"));
        });

        server.on("Goods/hot_word", request -> {
            JSONArray words = new JSONArray();
            JSONArray rows = sortedTable(store, "hot_words");
            for (int i = 0; i < rows.length(); i++) {
                words.put(new JSONObject().put("id", rows.getJSONObject(i).optString("id"))
                        .put("hotwords", rows.getJSONObject(i).optString("hotwords")));
            }
            return words;
        });
    }

    static JSONArray sortedByPlace(Store store) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = store.table("banners");
        for (int i = 0; i < all.length(); i++) {
            rows.add(all.optJSONObject(i));
        }
        rows.sort(Comparator.comparingLong(r -> r.optLong("place")));
        return new JSONArray(rows);
    }
}
