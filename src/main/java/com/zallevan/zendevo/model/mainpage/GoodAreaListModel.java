/*
 * Parses a titled group of goods areas from JSON, keeping only the areas whose time window
 * contains the given timestamp. Each list entry becomes a GoodAreaModel. An area whose start_time
 * and end_time are both 0 is always kept; otherwise the inclusive range check applies. A null
 * object or a missing list leaves goodAreaModelList empty.
 */
package com.zallevan.zendevo.model.mainpage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodAreaListModel implements Serializable {
    public String icon;
    public String name;
    public String sec_name;
    public List<GoodAreaModel> goodAreaModelList = new ArrayList<>();
    public GoodAreaListModel(JSONObject jsonObject, long timestamp){
        if (jsonObject != null){
            icon = jsonObject.optString("icon");
            name = jsonObject.optString("name");
            sec_name = jsonObject.optString("sec_name");

            JSONArray list = jsonObject.optJSONArray("list");
            if (list != null && list.length() > 0){
                for (int i = 0;i < list.length();i++){
                    JSONObject ob = list.optJSONObject(i);
                    GoodAreaModel goodAreaModel = new GoodAreaModel(ob);

                    // Example: with timestamp 500, areas at 0/0 and 400/500 are kept, and one at
                    // 501/900 is dropped.
                    if ((goodAreaModel.start_time == 0 && goodAreaModel.end_time == 0)
                            || (timestamp >= goodAreaModel.start_time && timestamp <= goodAreaModel.end_time)){
                        goodAreaModelList.add(goodAreaModel);
                    }
                }
            }
        }
    }
}
