/*
 * Reads a top category's name and adds one ProductTypeModel per entry of its child array. A null
 * object leaves name null, and a missing or empty array leaves child empty.
 */
package com.zallevan.zendevo.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 顶层分类，带它的二级分类
 */
public class TopClassifyModel {
    public String name;
    public ArrayList<ProductTypeModel> child = new ArrayList<>();

    public TopClassifyModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            name = jsonObject.optString("name");
            JSONArray array = jsonObject.optJSONArray("child");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    child.add(new ProductTypeModel(array.optJSONObject(i)));
                }
            }
        }
    }
}
