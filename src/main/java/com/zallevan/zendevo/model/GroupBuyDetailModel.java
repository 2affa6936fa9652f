/*
 * Parses one group-buy record: its limits, times, status and price, the product it sells through
 * GroupBuyGoodsInfoModel, and the participant entries from user_info. The price arrives in
 * hundredths and is stored as a two-decimal string; every other value is copied as a string. A
 * null object leaves strings null and user_info empty.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupBuyDetailModel implements Serializable {
    public String id;
    public String max;
    public String min;
    public String good_id;
    public String start_time;
    public String end_time;
    public String price;
    public String user_count;
    public String process_status;
    public String status;
    public String create_time;
    public String update_time;


    public GroupBuyGoodsInfoModel good_info;
    public ArrayList<String> user_info = new ArrayList<>();


    /**
     * The constructor never sets this field, so it stays null after parsing.
     */
    public String timestamp;

    public GroupBuyDetailModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optString("id");
            this.max = jsonObject.optString("max");
            this.min = jsonObject.optString("min");
            this.good_id = jsonObject.optString("good_id");
            this.start_time = jsonObject.optString("start_time");
            this.end_time = jsonObject.optString("end_time");
            // For example, 990 gives "9.90"; a missing price yields "", which Double.parseDouble
            // rejects with NumberFormatException, so the key is required.
            this.price = String.format("%.2f", Double.parseDouble(jsonObject.optString("price")) / 100);
            this.user_count = jsonObject.optString("user_count");
            this.process_status = jsonObject.optString("process_status");
            this.status = jsonObject.optString("status");
            this.create_time = jsonObject.optString("create_time");
            this.update_time = jsonObject.optString("update_time");
            // Built even when good_info is absent, by passing null, which leaves its strings null
            // and its images empty.
            this.good_info = new GroupBuyGoodsInfoModel(jsonObject.optJSONObject("good_info"));
            JSONArray jsonArray = jsonObject.optJSONArray("user_info");
            this.user_info.clear();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString turns each element into a string, so an object element is kept as
                    // its JSON text, in array order.
                    this.user_info.add(jsonArray.optString(i));
                }
            }
        }
    }
}
