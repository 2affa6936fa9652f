/*
 * Reads id, name and image with optString. A null object leaves all three null.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商品分类（二级分类）
 */
public class ProductTypeModel implements Serializable {
    public String id;
    public String name;
    public String image;

    public ProductTypeModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            id = jsonObject.optString("id");
            name = jsonObject.optString("name");
            image = jsonObject.optString("image");
        }
    }
}
