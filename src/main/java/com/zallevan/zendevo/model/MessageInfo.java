/*
 * Holds the content of one message: text, title, type, image and a linked resource, all copied as
 * strings from a JSON object. MessageModel builds it from its message_info key, so a missing key
 * gives an instance with every field null.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageInfo implements Serializable {
    public String id;
    public String content;
    public String title;
    public String type;
    public String image;
    public String resource_type;
    public String resource_id;
    public String resource_url;
    public String status;
    public String create_time;
    public String url;
    public MessageInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optString("id");
            this.content = jsonObject.optString("content");
            this.title = jsonObject.optString("title");
            this.type = jsonObject.optString("type");
            this.image = jsonObject.optString("image");
            this.resource_type = jsonObject.optString("resource_type");
            this.resource_type = jsonObject.optString("resource_type");
            this.resource_id = jsonObject.optString("resource_id");
            this.resource_url = jsonObject.optString("resource_url");
            this.status = jsonObject.optString("status");
            this.create_time = jsonObject.optString("create_time");
            this.url = jsonObject.optString("url");
        }
    }
}
