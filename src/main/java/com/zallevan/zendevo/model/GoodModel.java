package com.zallevan.zendevo.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class GoodModel implements Serializable {

    public String id;
    public String name;
    public String sec_name;
    public String price;
    public String activity_id;
    public String activity_price;
    public String evaluate_number;
    public String is_sold;
    public String activity_name;
    public String has_activity;
    public String images;
    public String is_collection;
    public String is_hot;
    public String praise;
    public String img_list;
    public String is_limit_buy;
    public String limit_count;
    public price_system price_system;

    public GoodModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            id = jsonObject.optString("id");
            name = jsonObject.optString("name");
            sec_name = jsonObject.optString("sec_name");
            price = jsonObject.optString("price");
            activity_id = jsonObject.optString("activity_id");
            // The server sends prices in cents; for example "1990" becomes "19.90". A missing, empty
            // or non-numeric price counts as 0. String.format uses the default locale, so the
            // decimal separator may not be a dot.
            activity_price = String.format("%.2f", jsonObject.optDouble("activity_price", 0) / 100);
            evaluate_number = jsonObject.optString("evaluate_number");
            is_sold = jsonObject.optString("is_sold");
            activity_name = jsonObject.optString("activity_name");
            has_activity = jsonObject.optString("has_activity");
            images = jsonObject.optString("images");
            is_collection = jsonObject.optString("is_collection");
            is_hot = jsonObject.optString("is_hot");
            praise = jsonObject.optString("praise");
            img_list = jsonObject.optString("img_list");
            is_limit_buy = jsonObject.optString("is_limit_buy");
            limit_count = jsonObject.optString("limit_count");
            this.price_system = new price_system(jsonObject.optJSONObject("price_system"));
        }
    }

    /**
     * Inner class holding prices already converted from cents to two-decimal strings.
     */
    public class price_system implements Serializable {
        public String is_crossed;
        public String crossed_price;
        public String price;

        public price_system(JSONObject jsonObject) {
            if (jsonObject != null) {
                Log.v("zdxdddd", " ---------- " + jsonObject.toString());
                is_crossed = jsonObject.optString("is_crossed");
                // The price must be present and numeric, or parsing throws; for example "500"
                // becomes "5.00". A price that is not crossed may come without a crossed price,
                // which then counts as 0.
                crossed_price = String.format("%.2f", jsonObject.optDouble("crossed_price", 0) / 100);
                price = String.format("%.2f", Double.parseDouble(jsonObject.optString("price")) / 100);

            }
        }

    }


}
