/*
 * Describes one entry of the discovery page's frequently-used list. It is either parsed from a
 * JSON object or starts empty through the no-argument constructor; the local fields are never read
 * from JSON, and place uses optInt, so a missing or non-numeric value becomes 0.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 发现页面中 我的常用
 */
public class MyFrontModel implements Serializable {
    /**
     * Leaves localSourceId 0, isLocal false, localLink empty and the other strings null, for code
     * that sets the fields directly.
     */
    public MyFrontModel() {}
    public MyFrontModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optString("id");
            this.name = jsonObject.optString("name");
            this.icon = jsonObject.optString("icon");
            this.link = jsonObject.optString("link");
            this.place = jsonObject.optInt("place");
            this.status = jsonObject.optString("status");
            this.create_time = jsonObject.optString("create_time");
        }
    }

    /**
     * Field initializers run before either constructor body, so these defaults hold even though
     * they are declared below the constructors.
     */
    public int localSourceId = 0;
    public boolean isLocal = false;
    public String localLink = "";
    public String id;
    public String name;
    public String icon;
    public String link;
    public int place;
    public String status;
    public String create_time;
}
