/*
 * Parses a titled list of IconModel entries and drops any entry whose start_time/end_time window
 * excludes the timestamp, using the same rule as HengxiangListModel. A null object or a missing
 * list leaves the list empty and the title fields null.
 */
package com.zallevan.zendevo.model.mainpage;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PinpaiModel implements Serializable {
    public String icon;
    public String name;
    public String sec_name;
    /**
     * Declared as ArrayList rather than List, unlike the matching list fields in the other section
     * models.
     */
    public ArrayList<IconModel> list = new ArrayList<>();

    public PinpaiModel(JSONObject jsonObject, long timestamp) {
        if (jsonObject != null) {
            icon = jsonObject.optString("icon");
            name = jsonObject.optString("name");
            sec_name = jsonObject.optString("sec_name");

            JSONArray array = jsonObject.optJSONArray("list");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject ob = array.optJSONObject(i);
                    IconModel iconModel = new IconModel(ob);

                    // Example: with timestamp 1000, entries at 0/0 and 900/1100 are kept, and one
                    // at 1001/2000 is dropped.
                    if ((iconModel.start_time == 0 && iconModel.end_time == 0)
                            || (timestamp >= iconModel.start_time && timestamp <= iconModel.end_time)) {
                        list.add(iconModel);
                    }
                }
            }
        }
    }
}
