/*
 * Parses the product shown inside a group-buy record: text values are copied as strings, the price
 * is converted from hundredths to a two-decimal string, and images become ImagesModel objects. A
 * null object leaves every string null and images empty.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupBuyGoodsInfoModel implements Serializable {
    public String id;
    public String name;
    /**
     * Kept as the single string sent; nothing here splits it into a list.
     */
    public String img_list;
    public String sec_name;
    public String price;
    public String content;
    public String avg_score;
    public String praise;
    public String evaluate_number;
    public String is_collection;

    public List<ImagesModel> images = new ArrayList<>();

    public GroupBuyGoodsInfoModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optString("id");
            this.name = jsonObject.optString("name");
            this.img_list = jsonObject.optString("img_list");
            this.sec_name = jsonObject.optString("sec_name");
            // The price is required: 1500 becomes "15.00", while a missing key gives "" and
            // Double.parseDouble throws NumberFormatException.
            this.price = String.format("%.2f", Double.parseDouble(jsonObject.optString("price")) / 100);
            this.content = jsonObject.optString("content");
            this.avg_score = jsonObject.optString("avg_score");
            this.praise = jsonObject.optString("praise");
            this.evaluate_number = jsonObject.optString("evaluate_number");
            this.is_collection = jsonObject.optString("is_collection");
            JSONArray jsonArray = jsonObject.optJSONArray("images");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject gives null for a non-object element, which still adds an
                    // ImagesModel with null fields.
                    this.images.add(new ImagesModel(jsonArray.optJSONObject(i)));
                }
            }
        }
    }
}
