/*
 * Holds one characteristic entry parsed from JSON as strings; the goods info grid shows its name
 * and loads its icon value as an image. A null object leaves every field null.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CharacModel implements Serializable {

    public String id;
    public String name;
    public String status;
    public String create_time;
    public String icon;


    public CharacModel(JSONObject jsonObject) {
        if (jsonObject != null) {

            id = jsonObject.optString("id");
            name = jsonObject.optString("name");
            status = jsonObject.optString("status");
            create_time = jsonObject.optString("create_time");
            icon = jsonObject.optString("icon");
        }
    }
}
