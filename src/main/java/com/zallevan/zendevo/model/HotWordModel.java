/*
 * Holds one hot search word with its id, both copied as strings from a JSON object; a null object
 * leaves both null.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 热词
 */
public class HotWordModel implements Serializable{
    public HotWordModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optString("id");
            this.hotwords = jsonObject.optString("hotwords");
        }
    }
    public String id;
    public String hotwords;

}
