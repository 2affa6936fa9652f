/*
 * Parses a titled horizontal list of IconModel entries from JSON and keeps only those whose window
 * contains the timestamp. AppIndexModel uses this one class for its hengxiangad, picspecial and
 * newsspecial sections.
 */
package com.zallevan.zendevo.model.mainpage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HengxiangListModel implements Serializable {
    public String name;
    public String sec_name;
    public String icon;
    public List<IconModel> list = new ArrayList<>();

    public HengxiangListModel(JSONObject jsonObject,long timestamp){
        if (jsonObject != null){
            name = jsonObject.optString("name");
            sec_name = jsonObject.optString("sec_name");
            icon = jsonObject.optString("icon");

            JSONArray array = jsonObject.optJSONArray("list");
            if (array != null && array.length() > 0){
                for (int i = 0;i < array.length();i++){
                    // A non-object entry yields null here; IconModel then has null fields and 0/0
                    // times, so it passes the always-shown test and is kept.
                    JSONObject ob = array.optJSONObject(i);
                    IconModel iconModel = new IconModel(ob);
                    // A window with only one bound set, such as 0/300, is checked as an ordinary
                    // inclusive range, so it drops out after 300.
                    if ((iconModel.start_time == 0 && iconModel.end_time == 0)
                            || (timestamp >= iconModel.start_time && timestamp <= iconModel.end_time)){
                        list.add(iconModel);
                    }
                }
            }

        }
    }
}
