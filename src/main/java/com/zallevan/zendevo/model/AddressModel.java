package com.zallevan.zendevo.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One of the user's saved addresses as Address/lists gives it: region codes with their names
 * (_str), street, consignee and phone; is_default "1" marks the default one.
 */
public class AddressModel implements Serializable {

    public String id;
    public String uid;
    public String province;
    public String city;
    public String district;
    public String address;
    public String is_default;
    public String telphone;
    public String consignee;
    public String status;
    public String create_time;
    public String update_time;
    public String province_str;
    public String city_str;
    public String district_str;

    public AddressModel(JSONObject o){
        if (o != null){
            id = o.optString("id");
            uid = o.optString("uid");
            province = o.optString("province");
            city = o.optString("city");
            district = o.optString("district");
            address = o.optString("address");
            is_default = o.optString("is_default");
            telphone= o.optString("telphone");
            consignee=o.optString("consignee");
            status = o.optString("status");
            create_time = o.optString("create_time");
            update_time = o.optString("update_time");
            province_str=o.optString("province_str");
            city_str=o.optString("city_str");
            district_str=o.optString("district_str");
        }
    }
}
