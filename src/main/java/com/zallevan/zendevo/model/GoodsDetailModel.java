/*
 * Turns one product-detail JSON object into a tree of public fields: plain values are copied as
 * strings, amounts sent in hundredths become two-decimal strings, and nested objects and arrays
 * become instances of the inner classes and lists of them. All parsing runs in constructors;
 * GoodsDetailModel's constructor builds every inner class while it fills itself, so there is
 * nothing to call afterwards. A null input leaves strings null and lists empty. Missing keys
 * mostly become empty strings through optString, a few amounts fall back to 0, and a price_system
 * object without a price makes construction throw.
 */
package com.zallevan.zendevo.model;

import android.util.Log;

import zendevo.zallevan.com.data.utils.ToolUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class GoodsDetailModel implements Serializable {
    public String id;
    public String base_id;
    public String name;
    public String sec_name;
    public String object_id;
    public String category_id;
    /**
     * Copied as sent, unlike the price inside price_system, which is divided by 100 and formatted.
     */
    public String price;
    public String activity_id;
    public String activity_price;
    public String has_activity;
    public String has_stock;
    public String stock_number;
    public String sales_number;
    public String delivery;
    /**
     * Filled by the constructor with each deliver element divided by 100, e.g. 1200 gives "12.00";
     * stays empty when the array is absent or empty.
     */
    public List<String> deliver = new ArrayList<>();
    public String evaluate_number;
    public String freight_conditions;
    public String freight;
    public String avg_score;
    public String content;
    public String is_sold;
    public String sold_start_time;
    public String status;
    public String create_time;
    public String update_time;
    public String is_hot;
    public String praise;
    public String select_params_img;
    public String is_collection;


    /**
     * Set for any non-null input that gets this far, even with no price_system key, in which case
     * its three strings stay null.
     */
    public price_system price_system;

    /**
     * A non-static inner class, so each instance holds a reference to the GoodsDetailModel that
     * made it, and serializing it writes that model too; the same class serves the product's own
     * price and each group_status entry.
     */
    public class price_system implements Serializable {
        public String is_crossed;
        public String crossed_price;
        public String price;

        /**
         * Both amounts arrive in hundredths and are kept as two-decimal strings, e.g. price 1999
         * gives "19.99" and crossed_price 2500 gives "25.00"; a null object leaves all three
         * fields null.
         */
        public price_system(JSONObject o) {
            if (o != null) {

                // Logged before any conversion, so the raw input still appears when the parse
                // below throws.
                Log.v("zdx3333", "  ooo->  " + o.toString());
                this.is_crossed = o.optString("is_crossed");
                // A price that is not crossed may come without a crossed price, which then counts
                // as 0. A missing price gives "", and Double.parseDouble("") throws
                // NumberFormatException, which escapes this constructor and the enclosing one.
                this.crossed_price = String.format("%.2f", o.optDouble("crossed_price", 0) / 100);
                this.price = String.format("%.2f", Double.parseDouble(o.optString("price")) / 100);

                Log.v("zdx333", "   crossed_price " + crossed_price + "   price-> " + this.price);
            }

        }
    }


    public GoodsActivityModel activity; // 活动
    public class relation_info implements Serializable {
        public String params;
        public String has_good;
        public String good_id;

        public relation_info(JSONObject o) {
            if (o != null) {
                this.params = o.optString("params");
                this.has_good = o.optString("has_good");
                this.good_id = o.optString("good_id");
            }
        }
    }

    public List<relation_info> relation_infos = new ArrayList<>();

    /**
     * One entry of the attrs array, with is_relation kept as the string sent rather than as a
     * boolean.
     */
    public class attr implements Serializable {
        public String attr_name;
        public String e_name;
        public String attr_value;
        public String is_relation;

        public attr(JSONObject o) {
            if (o != null) {
                this.attr_name = o.optString("attr_name");
                this.e_name = o.optString("e_name");
                this.attr_value = o.optString("attr_value");
                this.is_relation = o.optString("is_relation");
            }
        }

    }

    public List<attr> attrs = new ArrayList<>();

    /**
     * Collects the place_of_origin and color arrays; each element goes through toString, so a
     * number 3 is stored as "3", and a key that is missing or not an array leaves its list empty.
     */
    public class all_attr implements Serializable {
        public List<String> place_of_origin = new ArrayList<>();
        public List<String> color = new ArrayList<>();

        public all_attr(JSONObject o) {
            if (o != null) {
                try {
                    JSONArray originArray = o.optJSONArray("place_of_origin");
                    if (originArray != null && originArray.length() > 0) {
                        for (int i = 0; i < originArray.length(); i++) {
                            this.place_of_origin.add(originArray.get(i).toString());
                        }
                    }
                    JSONArray colorArray = o.optJSONArray("color");
                    if (colorArray != null && colorArray.length() > 0) {
                        for (int i = 0; i < colorArray.length(); i++) {
                            this.color.add(colorArray.get(i).toString());
                        }
                    }
                } catch (JSONException e) {
                    // Both arrays share this try, so a failure while reading place_of_origin also
                    // leaves color empty.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Built even when all_attr is absent, giving an object with two empty lists.
     */
    public all_attr all_attr;


    public Map<String, String> attr_info; // 商品参数
    public List<ImagesModel> images = new ArrayList<>();
    public class product_params implements Serializable {
        public String param_name;
        public String param_value;

        public product_params(JSONObject o) {
            if (o != null) {
                this.param_name = o.optString("param_name");
                this.param_value = o.optString("param_value");
            }
        }
    }
    public List<product_params> product_params = new ArrayList<>();

    /**
     * One selectable variant carrying its own price_system, so an entry whose price_system has no
     * price stops construction of the whole model, just as the top-level one does.
     */
    public class group_status implements Serializable {
        public String params;
        public String is_checked;
        public String goods_id;
        public String small_image;
        public price_system price_system;

        public group_status(JSONObject o) {
            if (o != null) {
                this.params = o.optString("params");
                this.is_checked = o.optString("is_checked");
                this.goods_id = o.optString("goods_id");
                this.small_image = o.optString("small_image");
                this.price_system = new price_system(o.optJSONObject("price_system"));
            }
        }
    }
    public List<group_status> group_status = new ArrayList<>();

    /**
     * One group of selectable parameters with its heading; a params_children element that is not
     * an object still adds an entry, with null fields, because optJSONObject yields null for it.
     */
    public class select_params_dialog implements Serializable {
        public String params_father_name;

        public select_params_dialog(JSONObject o) {
            if (o != null) {
                this.params_father_name = o.optString("params_father_name");
                JSONArray jsonArray = o.optJSONArray("params_children");
                if (jsonArray !=  null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        params_children params_children = new params_children(obj);
                        this.params_childrens.add(params_children);
                    }
                }
            }
        }
        /**
         * Declared after the constructor yet ready for it, because Java runs field initializers
         * before the constructor body; without that the add calls would hit null.
         */
        public List<params_children> params_childrens = new ArrayList<>();
    }

    public List<select_params_dialog> select_params_dialogs = new ArrayList<>();

    /**
     * An inner class of GoodsDetailModel, not of select_params_dialog; select_params_dialog
     * creates it through the same enclosing model.
     */
    public class params_children implements Serializable {
        public String params_id;
        public String params_name;

        public params_children(JSONObject o) {
            if (o != null) {
                this.params_id = o.optString("params_id");
                this.params_name = o.optString("params_name");
            }
        }
    }



    /**
     * Steps run in source order. NumberFormatException from the deliver loop is not caught here,
     * while a JSONException inside the try ends the remaining steps and keeps what was already
     * filled.
     */
    public GoodsDetailModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optString("id");
            this.base_id = jsonObject.optString("base_id");
            this.name = jsonObject.optString("name");
            this.sec_name = jsonObject.optString("sec_name");
            this.object_id = jsonObject.optString("object_id");
            this.category_id = jsonObject.optString("category_id");
            this.price = jsonObject.optString("price");
            this.activity_id = jsonObject.optString("activity_id");
            this.activity_price = jsonObject.optString("activity_price");
            this.has_activity = jsonObject.optString("has_activity");
            this.has_stock = jsonObject.optString("has_stock");
            this.stock_number = jsonObject.optString("stock_number");
            this.sales_number = jsonObject.optString("sales_number");
            JSONArray jsonArray = jsonObject.optJSONArray("deliver");
            Log.v("zdx333", "  3333 " + jsonArray);
            if (jsonArray !=  null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is read as a string before parsing, so "1200" and 1200 both
                    // give "12.00"; this loop runs before the try block begins.
                    this.deliver.add(String.format("%.2f", Double.parseDouble(jsonArray.optString(i)) / 100));
                }
            }
            // A missing, null or non-numeric value of these three keys counts as 0.
            this.delivery = String.format("%.2f", jsonObject.optDouble("delivery", 0) / 100);
            this.evaluate_number = jsonObject.optString("evaluate_number");
            this.freight_conditions = String.format("%.2f", jsonObject.optDouble("freight_conditions", 0) / 100);
            this.freight = String.format("%.2f", jsonObject.optDouble("freight", 0) / 100);
            Log.v("zdx2222", "  2222 " + freight_conditions + "   " +freight);
            this.avg_score = jsonObject.optString("avg_score");
            this.content = jsonObject.optString("content");
            this.is_sold = jsonObject.optString("is_sold");
            this.sold_start_time = jsonObject.optString("sold_start_time");
            this.status = jsonObject.optString("status");
            this.create_time = jsonObject.optString("create_time");
            this.update_time = jsonObject.optString("update_time");
            this.is_hot = jsonObject.optString("is_hot");
            this.praise = jsonObject.optString("praise");
            this.select_params_img = jsonObject.optString("select_params_img");
            this.is_collection = jsonObject.optString("is_collection");
            try {
                this.price_system = new price_system(jsonObject.optJSONObject("price_system"));
                this.activity = new GoodsActivityModel(jsonObject.optJSONObject("activity"));
                this.all_attr = new all_attr(jsonObject.optJSONObject("all_attr"));
                // Stores whatever ToolUtils.toHashMap returns for the attr_info object, including
                // the value it gives for a missing key.
                this.attr_info = ToolUtils.toHashMap(jsonObject.optJSONObject("attr_info"));

                JSONArray relationArray = jsonObject.optJSONArray("relation_infos");
                if (relationArray !=  null && relationArray.length() > 0) {
                    for (int i = 0; i < relationArray.length(); i++) {
                        // Elements are fetched with get and cast to JSONObject, so each entry of
                        // this array and of the arrays that follow must be an object; the server's
                        // order is kept.
                        this.relation_infos.add(new relation_info((JSONObject)relationArray.get(i)));
                    }
                }
                JSONArray attrsArray = jsonObject.optJSONArray("attrs");
                if (attrsArray !=  null && attrsArray.length() > 0) {
                    for (int i = 0; i < attrsArray.length(); i++) {
                        this.attrs.add(new attr((JSONObject)attrsArray.get(i)));
                    }
                }

                JSONArray imagesArray = jsonObject.optJSONArray("images");
                if (imagesArray !=  null && imagesArray.length() > 0) {
                    for (int i = 0; i < imagesArray.length(); i++) {
                        images.add(new ImagesModel((JSONObject)imagesArray.get(i)));
                    }
                }
                JSONArray paramsArray = jsonObject.optJSONArray("product_params");
                if (paramsArray !=  null && paramsArray.length() > 0) {
                    for (int i = 0; i < paramsArray.length(); i++) {
                        this.product_params.add(new product_params((JSONObject)paramsArray.get(i)));
                    }
                }
                JSONArray groupStatusArray = jsonObject.optJSONArray("group_status");
                if (groupStatusArray !=  null && groupStatusArray.length() > 0) {
                    for (int i = 0; i < groupStatusArray.length(); i++) {
                        this.group_status.add(new group_status((JSONObject)groupStatusArray.get(i)));
                    }
                }
                JSONArray dialogArray = jsonObject.optJSONArray("select_params_dialog");
                if (dialogArray !=  null && dialogArray.length() > 0) {
                    for (int i = 0; i < dialogArray.length(); i++) {
                        JSONObject obj = (JSONObject)dialogArray.get(i);
                        select_params_dialog select_params_dialog = new select_params_dialog(obj);
                        this.select_params_dialogs.add(select_params_dialog);
                    }
                }

            } catch (JSONException e) {
                // The exception is only printed, so the caller still receives the model, with the
                // fields after the failing step left at their initial values.
                e.printStackTrace();
            }

        }
    }
}
