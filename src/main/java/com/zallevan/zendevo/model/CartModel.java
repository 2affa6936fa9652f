/*
 * Parses one shopping-cart entry from a JSON object into string fields, a PriceSystem and a list
 * of related attributes. isSelect is local selection state that starts false and is not read from
 * the JSON.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车产品Model
 */

public class CartModel implements Serializable {

    public String image; //商品主图
    public String activity_name; //活动名称
    public String count; //数量
    public String name; //商品名字
    public  String has_activity;// 是否有活动
    public  String id ; //id
    public  String collection ;
    public  String can_buy  ;
    public  String is_limit_buy ;// 是否限购
    public  String limit_count;
    public  PriceSystem price_system;

    /**
     * Starts empty and is only appended to, so it is never null, even when the JSON has no
     * attributes.
     */
    public List<IsRelationAttr> is_relation_attr =  new ArrayList<>(); // 关联属性
    public boolean isSelect = false;

    /**
     * The JSON object must be non-null, since it is read without a check; absent keys yield
     * optString's default rather than null.
     */
    public CartModel(JSONObject jsonObject) {
        image = jsonObject.optString("image");
        activity_name = jsonObject.optString("activity_name");
        count = jsonObject.optString("count");
        name = jsonObject.optString("name");
        has_activity = jsonObject.optString("has_activity");
        id = jsonObject.optString("id");
        collection = jsonObject.optString("collection");
        can_buy = jsonObject.optString("can_buy");
        is_limit_buy = jsonObject.optString("is_limit_buy");
        limit_count = jsonObject.optString("limit_count");
        // Built even when price_system is absent, in which case PriceSystem receives null.
        price_system = new PriceSystem(jsonObject.optJSONObject("price_system"));

        JSONArray  IsRelations = jsonObject.optJSONArray("is_relation_attr");
        if(IsRelations!=null && IsRelations.length()>0){
            for (int i=0;i<IsRelations.length();i++){
                IsRelationAttr  isRelationAttr = new IsRelationAttr(IsRelations.optJSONObject(i));
                is_relation_attr.add(isRelationAttr);
            }
        }
    }


    /**
     * An inner class, so each instance keeps a reference to its CartModel, which is also
     * Serializable and is written along with it.
     */
    public class  IsRelationAttr   implements Serializable {

       public String  name;
       public String  attr_value;
       public String value;

        public IsRelationAttr(JSONObject object) {
            // A null entry, as optJSONObject returns for a non-object element, leaves all three
            // fields null while the object is still added to the list.
            if(object!=null){
                name = object.optString("name");
                attr_value = object.optString("attr_value");
                value = object.optString("value");


            }
        }
    }

}
