/*
 * Parses a plate from a JSON object by copying its text keys and turning each element of the
 * images array into a PlateAdModel, in array order. Both classes also have a no-argument
 * constructor that leaves fields null and the list empty, for filling by hand.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlateModel  implements Serializable{

    public String id;
    public String name;
    public String platform;
    public String start_time;
    public String end_time;
    public String status;
    public List<PlateAdModel> plateAdModels = new ArrayList<>();

    public PlateModel(JSONObject o){
        if (o != null){
            // JSONArray.get declares JSONException, which is caught and ignored. Ads added before
            // the exception stay in the list, and the text fields already hold their values. A
            // non-object element fails the cast with ClassCastException, which this catch does not
            // cover.
            try {
                id = o.optString("id");
                name = o.optString("name");
                platform = o.optString("platform");
                start_time = o.optString("start_time");
                end_time = o.optString("end_time");
                status = o.optString("status");

                plateAdModels.clear();
                JSONArray imagesList = o.optJSONArray("images");
                if (imagesList != null && imagesList.length()>0){
                    for (int i = 0;i<imagesList.length();i++){
                        plateAdModels.add(new PlateAdModel((JSONObject)imagesList.get(i)));
                    }
                }

            } catch (JSONException e) {

            }
        }
    }

    public PlateModel() {

    }

    /**
     * Inner class, serialized with its PlateModel.
     */
    public class PlateAdModel implements Serializable {

        public String id;
        public String ad_id;
        public String resource_name;
        public String link;
        public String image;

        public PlateAdModel(JSONObject o){
            if (o != null){
                id = o.optString("id");
                ad_id = o.optString("ad_id");
                resource_name = o.optString("resource_name");
                link = o.optString("link");
                image = o.optString("image");
            }
        }

        public PlateAdModel() {

        }
    }

}
