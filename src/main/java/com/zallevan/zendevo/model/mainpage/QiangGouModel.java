/*
 * Holds one qianggou section: banner fields like those of IconModel, plus an icon and a nested
 * ActivityModel parsed from the "activity" object. The timestamp is passed through to
 * ActivityModel. The section's own window is checked by AppIndexModel after construction, not
 * here.
 */
package com.zallevan.zendevo.model.mainpage;

import java.io.Serializable;

import org.json.JSONObject;

public class QiangGouModel implements Serializable {
    public String id;
    public String image;
    public String name;
    public String link;
    public String wx_link;
    public long start_time;
    public long end_time;
    public String is_range;
    public String sec_name;
    public String icon;
    public ActivityModel activityModel;

    /**
     * id is never read from JSON and stays null.
     */
    public QiangGouModel(JSONObject jsonObject, long timestamp) {
        // activityModel stays null only when the whole section object is null.
        if (jsonObject != null) {
            image = jsonObject.optString("image");
            name = jsonObject.optString("name");
            link = jsonObject.optString("link");
            wx_link = jsonObject.optString("wx_link");
            start_time = jsonObject.optLong("start_time");
            end_time = jsonObject.optLong("end_time");
            is_range = jsonObject.optString("is_range");
            sec_name = jsonObject.optString("sec_name");
            icon = jsonObject.optString("icon");

            JSONObject ob = jsonObject.optJSONObject("activity");
            // Built even when "activity" is absent; ActivityModel then gets null and leaves every
            // field, including its goodModel, at its default.
            activityModel = new ActivityModel(ob, timestamp);
        }
    }
}
