/*
 * Builds tracking data from a JSON object: no and company come from optString, and list gets one
 * ExpressItemModel per array entry. A null object leaves no and company null and list empty.
 */
package com.zallevan.zendevo.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 物流信息：运单号、快递公司和各条跟踪记录
 */

public class ExpressModel implements Serializable {
    public String no;
    public String company;
    public List<ExpressItemModel> list = new ArrayList<>();

    public ExpressModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            no = jsonObject.optString("no");
            company = jsonObject.optString("company");
            JSONArray array = jsonObject.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    list.add(new ExpressItemModel(array.optJSONObject(i)));
                }
            }
        }
    }
}
