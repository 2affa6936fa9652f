/*
 * Holds one tracking step parsed from JSON as datetime, remark and zone strings; a null object
 * leaves all three fields null.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 快递信息
 */

public class ExpressItemModel implements Serializable {
    public String datetime;
    public String remark;
    public String zone;

    public ExpressItemModel(JSONObject jsonObject){

        if(jsonObject!=null){
            datetime = jsonObject.optString("datetime");
            remark = jsonObject.optString("remark");
            zone = jsonObject.optString("zone");
        }
    }
}
