/*
 * Holds one home-page top banner read from a JSON object: every value, the start and end times
 * included, is copied as a string with optString, so a missing key becomes an empty string and a
 * null object leaves all fields null.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 首页顶部广告model
 */
public class HeaderBannerModel implements Serializable {
    /**
     * Declared before the fields, which Java allows; no field has an initializer, so this ordering
     * changes nothing.
     */
    public HeaderBannerModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optString("id");
            this.platform = jsonObject.optString("platform");
            this.img = jsonObject.optString("img");
            this.link = jsonObject.optString("link");
            this.place = jsonObject.optString("place");
            this.start_time = jsonObject.optString("start_time");
            this.end_time = jsonObject.optString("end_time");
            this.status = jsonObject.optString("status");
            this.title = jsonObject.optString("title");
        }

    }

    public String id;
    public String platform;
    public String img;
    public String link;
    public String place;
    public String start_time;
    public String end_time;
    public String status;
    public String title;
}
