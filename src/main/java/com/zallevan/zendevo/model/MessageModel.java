/*
 * Holds one delivered message for a user: read state, visibility, sender and receiver ids and
 * status as strings, plus the message body parsed into MessageInfo from message_info. The check
 * flag is not read from JSON; it starts false.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageModel implements Serializable {
    public MessageInfo messageInfo;
    public String id;
    public String message_id;
    public String uid;
    public String from_uid;
    public String is_read;
    public String can_see;
    public String status;
    public String create_time;
    public boolean check = false;


    public MessageModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Always creates messageInfo for non-null input, even when message_info is absent, so
            // readers get an object with null fields rather than null.
            this.messageInfo = new MessageInfo(jsonObject.optJSONObject("message_info"));
            this.id = jsonObject.optString("id");
            this.message_id = jsonObject.optString("message_id");
            this.uid = jsonObject.optString("uid");
            this.from_uid = jsonObject.optString("from_uid");
            this.is_read = jsonObject.optString("is_read");
            this.can_see = jsonObject.optString("can_see");
            this.status = jsonObject.optString("status");
            this.create_time = jsonObject.optString("create_time");
        }
    }
}
