/*
 * Holds one image record copied as strings from a JSON object, used for the image lists of the
 * product and group-buy models; a null object leaves every field null.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ImagesModel implements Serializable {
    public String id;
    public String good_id;
    public String resource_name;
    public String create_time;
    public ImagesModel(JSONObject o) {
        if (o != null) {
            this.id = o.optString("id");
            this.good_id = o.optString("good_id");
            this.resource_name = o.optString("resource_name");
            this.create_time = o.optString("create_time");
        }
    }

}
