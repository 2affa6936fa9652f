/*
 * Holds one image entry parsed from JSON, used for icons, the single banner, list items and the
 * four sige slots. Missing string keys become empty strings and missing times become 0. A null
 * object leaves the strings null and both times 0, which the callers' window checks treat as
 * always visible.
 */
package com.zallevan.zendevo.model.mainpage;

import java.io.Serializable;

import org.json.JSONObject;

public class IconModel implements Serializable {
    public String image;
    public String name;
    public String link;
    public String wx_link;
    public long start_time;
    public long end_time;
    public String is_range;
    public String sec_name;

    public IconModel(JSONObject jsonObject){
        if (jsonObject != null){
            image = jsonObject.optString("image");
            name = jsonObject.optString("name");
            link = jsonObject.optString("link");
            wx_link = jsonObject.optString("wx_link");
            start_time = jsonObject.optLong("start_time");
            end_time = jsonObject.optLong("end_time");
            is_range = jsonObject.optString("is_range");
            sec_name = jsonObject.optString("sec_name");
        }
    }
}
