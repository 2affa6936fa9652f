package com.zallevan.zendevo.model.mainpage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One goods area block with its own time window and product list.
 */
public class GoodAreaModel implements Serializable {
    public String image;
    public long start_time;
    public long end_time;
    public String is_range;
    public List<Goods> goods = new ArrayList<>();

    public GoodAreaModel(JSONObject jsonObject){
        if (jsonObject != null){
            image = jsonObject.optString("image");
            start_time = jsonObject.optLong("start_time");
            end_time = jsonObject.optLong("end_time");
            is_range = jsonObject.optString("is_range");

            JSONArray array = jsonObject.optJSONArray("goods");
            if (array != null && array.length() > 0){
                for (int i = 0;i < array.length();i++){
                    JSONObject ob = array.optJSONObject(i);
                    goods.add(new Goods(ob));
                }
            }
        }
    }

    /**
     * Inner, non-static class, so every instance holds a reference to its GoodAreaModel, and is
     * serialized with it.
     */
    public class Goods implements Serializable {
        public String id;
        public String name;
        public String img_list;
        public String price;

        public Goods(JSONObject jsonObject){
            if (jsonObject != null){
                id = jsonObject.optString("id");
                name = jsonObject.optString("name");
                img_list = jsonObject.optString("img_list");
                price = jsonObject.optString("price");
                // The price arrives in cents and is shown with two decimals, so "1999" becomes
                // "19.99". A missing, empty or non-numeric price counts as 0.
                price = String.format("%.2f",jsonObject.optDouble("price", 0) / 100);
            }
        }
    }
}
