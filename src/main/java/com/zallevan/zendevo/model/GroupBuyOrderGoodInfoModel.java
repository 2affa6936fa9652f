/*
 * Parses the product attached to a group-buy order: values are copied as strings and the
 * is_relation_attr array is collected as a list of strings. Unlike GroupBuyGoodsInfoModel, the
 * price stays unconverted and there is no image list; a null object leaves the strings null and
 * the list empty.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupBuyOrderGoodInfoModel implements Serializable {
    public String id;
    public String name;
    public String img_list;
    public String sec_name;
    public String price;
    public String content;
    public String avg_score;
    public String praise;
    public String evaluate_number;
    public ArrayList<String> is_relation_attr = new ArrayList<>();

    public GroupBuyOrderGoodInfoModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optString("id");
            this.name = jsonObject.optString("name");
            this.img_list = jsonObject.optString("img_list");
            this.sec_name = jsonObject.optString("sec_name");
            // No division by 100 happens here, unlike the price in GroupBuyOrderInfoModel.
            this.price = jsonObject.optString("price");
            this.content = jsonObject.optString("content");
            this.avg_score = jsonObject.optString("avg_score");
            this.praise = jsonObject.optString("praise");
            this.evaluate_number = jsonObject.optString("evaluate_number");
            JSONArray jsonArray = jsonObject.optJSONArray("is_relation_attr");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is stored through optString, so a number such as 12 becomes
                    // "12", and the order is kept.
                    this.is_relation_attr.add(jsonArray.optString(i));
                }
            }
        }
    }
}
