/*
 * Holds one activity record parsed from a JSON object, together with the caller's timestamp and a
 * nested GoodModel built from the "good" object. Every field is read with opt calls, so missing
 * keys give empty strings or 0 instead of exceptions. A null object leaves every field at its Java
 * default, null or 0.
 */
package com.zallevan.zendevo.model.mainpage;

import com.zallevan.zendevo.model.GoodModel;

import java.io.Serializable;

import org.json.JSONObject;

public class ActivityModel implements Serializable {
    public String id;
    public String activity_type;
    public String name;
    public String activity_object;
    public String object_id;
    public String url;
    public String use_time_interval;
    public long start_time;
    public long end_time;
    public String status;
    public String use_price;
    public String price;
    public String use_stock;
    public String stock_number;
    public String send_price_type;
    public long create_time;
    public long update_time;
    public GoodModel goodModel;
    public long timestamp;

    /**
     * The timestamp is only stored, never compared, and only when jsonObject is non-null.
     */
    public ActivityModel(JSONObject jsonObject, long timestamp){
        if (jsonObject != null){
            id = jsonObject.optString("id");
            activity_type = jsonObject.optString("activity_type");
            name = jsonObject.optString("name");
            activity_object = jsonObject.optString("activity_object");
            object_id = jsonObject.optString("object_id");
            url = jsonObject.optString("url");
            use_time_interval = jsonObject.optString("use_time_interval");
            start_time = jsonObject.optLong("start_time");
            end_time = jsonObject.optLong("end_time");
            status = jsonObject.optString("status");
            use_price = jsonObject.optString("use_price");
            price = jsonObject.optString("price");
            use_stock = jsonObject.optString("use_stock");
            stock_number = jsonObject.optString("stock_number");
            send_price_type = jsonObject.optString("send_price_type");
            create_time = jsonObject.optLong("create_time");
            update_time = jsonObject.optLong("update_time");
            this.timestamp = timestamp;

            // optJSONObject gives null when "good" is absent or not an object; goodModel is still
            // created from that null, so it is non-null whenever jsonObject was.
            JSONObject goodOb = jsonObject.optJSONObject("good");
            goodModel = new GoodModel(goodOb);

        }
    }
}
