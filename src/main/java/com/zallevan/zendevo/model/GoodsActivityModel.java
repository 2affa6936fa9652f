/*
 * Parses one promotion activity from JSON; all fields are kept as received strings except price,
 * which becomes a two-decimal amount. A null object leaves every field null.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GoodsActivityModel implements Serializable {

    public String id;
    public String activity_type;
    public String name;
    public String activity_object;
    public String object_id;
    public String url;
    public String use_time_interval;
    public String start_time;
    public String end_time;
    public String status;
    public String use_price;
    public String price;
    public String use_stock;
    public String stock_number;
    public String create_time;
    public String update_time;


    public GoodsActivityModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            id = jsonObject.optString("id");
            activity_type = jsonObject.optString("activity_type");
            name = jsonObject.optString("name");
            activity_object = jsonObject.optString("activity_object");
            object_id = jsonObject.optString("object_id");
            url = jsonObject.optString("url");
            use_time_interval = jsonObject.optString("use_time_interval");
            start_time = jsonObject.optString("start_time");
            end_time = jsonObject.optString("end_time");
            status = jsonObject.optString("status");
            use_price = jsonObject.optString("use_price");
            // The price must be present and numeric, or parseDouble throws and no object is built.
            // The value is divided by 100, so "1990" becomes "19.90". String.format uses the
            // default locale, so the decimal separator may not be a dot.
            price = String.format("%.2f",Double.parseDouble(jsonObject.optString("price"))/100);
            use_stock = jsonObject.optString("use_stock");
            stock_number = jsonObject.optString("stock_number");
            create_time = jsonObject.optString("create_time");
            update_time = jsonObject.optString("update_time");
        }


    }
}
