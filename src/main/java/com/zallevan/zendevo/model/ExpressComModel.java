/*
 * Holds one courier company record parsed from JSON as id, com and no strings; a null object
 * leaves all three null.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 快递公司实体类
 */

public class ExpressComModel implements Serializable{

    public String id;
    public String com;
    public String no;

    public ExpressComModel(JSONObject jsonObject){
        if (jsonObject !=null){
        id = jsonObject.optString("id");
        com = jsonObject.optString("com");
        no = jsonObject.optString("no");
        }

    }
}
