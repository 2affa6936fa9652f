/*
 * Parses one product review from JSON: its id, content, score, creation time, author details in a
 * nested User and a list of image strings. A null object leaves every field null, with images
 * empty and user null.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品评价实体类
 */

public class EvaluateModel implements Serializable {
    public String id;
    public String content;


    public String uid;

    public String score;

    public String create_time;
    public List<String> images = new ArrayList<>();

    public  User  user; //  用户信息

    /**
     * A null JSON object leaves all three author fields null.
     */
    public class User implements Serializable {
        public String nickname;
        public String avatar;
        public String uid;

        public User(JSONObject jsonObject) {
            if (jsonObject != null) {

                nickname = jsonObject.optString("nickname");
                avatar = jsonObject.optString("avatar");
                uid = jsonObject.optString("uid");
            }
        }

    }

    public EvaluateModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            id = jsonObject.optString("id");
            content = jsonObject.optString("content");
            uid = jsonObject.optString("uid");
            score = jsonObject.optString("score");
            create_time = jsonObject.optString("create_time");
            // Created even when "user" is absent, so for any non-null input user is non-null,
            // though its fields may be null.
            user =  new User(jsonObject.optJSONObject("user"));

            JSONArray jsonArray = jsonObject.optJSONArray("images");
            images.clear();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {

                    // optString converts each entry to a string, so non-string entries are kept in
                    // text form.
                    images.add(jsonArray.optString(i));
                }
            }
        }
    }


}
