/*
 * Parses one collected item from JSON into string fields and a PriceSystem built from the nested
 * price_system object. Prices stay as received strings with no conversion. A null object leaves
 * everything null, including priceSystem; otherwise priceSystem is always built, receiving null
 * when price_system is absent.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CollectModel implements Serializable {

    public String id;
    public String name;
    public String activity_id;
    public String activity_price;
    public String price;
    public String is_sold;
    public String activity_name;
    public String has_activity;
    public String images;
    public String type;
    public PriceSystem priceSystem;

    public CollectModel(JSONObject jsonObject) {

        if (jsonObject != null) {
            id = jsonObject.optString("id");
            name = jsonObject.optString("name");
            activity_id = jsonObject.optString("activity_id");
            activity_price = jsonObject.optString("activity_price");
            price = jsonObject.optString("price");
            is_sold = jsonObject.optString("is_sold");
            activity_name = jsonObject.optString("activity_name");
            has_activity = jsonObject.optString("has_activity");
            images = jsonObject.optString("images");
            type = jsonObject.optString("type");
             priceSystem = new PriceSystem(jsonObject.optJSONObject("price_system"));
        }
    }


}
