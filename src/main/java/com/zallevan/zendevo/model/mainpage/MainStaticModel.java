/*
 * Holds the image, word and name of one mallinfo entry; AppIndexModel creates these only in groups
 * of three. A null object leaves all three fields null.
 */
package com.zallevan.zendevo.model.mainpage;

import java.io.Serializable;

import org.json.JSONObject;

public class MainStaticModel implements Serializable {
    public String image;
    public String word;
    public String name;

    public MainStaticModel(JSONObject jsonObject){
        if (jsonObject != null){
            image = jsonObject.optString("image");
            word = jsonObject.optString("word");
            name = jsonObject.optString("name");
        }
    }
}
