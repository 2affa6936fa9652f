/*
 * Builds the home page model from a JSON array of sections, each an object with a "name" and a
 * "data" payload. The constructor walks the array once, records each non-empty name in nameList in
 * array order, and dispatches on that name to the matching section model. Most section models
 * receive the same timestamp and drop items outside their start_time/end_time window. A repeated
 * section name overwrites the single-model fields, while mallinfo and icon append to their lists;
 * names with no matching case are still recorded in nameList but otherwise ignored.
 */
package com.zallevan.zendevo.model.mainpage;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppIndexModel implements Serializable {
    public List<MainStaticModel> mainStaticModelList = new ArrayList<>();
    public List<IconModel> iconListModelList = new ArrayList<>();
    public PinpaiModel pinpaiModel;
    public IconModel dantiaoModel;
    public QiangGouModel qianggouModel;
    public HengxiangListModel hengxiangListModel;
    public SigeModel sigeModel;
    public HengxiangListModel picSpecialModel;
    public HengxiangListModel newsSpecialModel;
    public GoodAreaListModel goodAreaListModel;
    public List<String> nameList = new ArrayList<>();

    /**
     * timestamp must use the same units as the start_time and end_time values in the JSON; a null
     * or empty array leaves every list empty and every model field null.
     */
    public AppIndexModel(JSONArray jsonArray, long timestamp) {
        if (jsonArray == null || jsonArray.length() <= 0) return;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            Log.v("zdxmain1", "  main 1  " + jsonObject.toString());
            // Sections without a name, or with an empty one, are skipped entirely and do not
            // appear in nameList.
            if (jsonObject.has("name") && !TextUtils.isEmpty(jsonObject.optString("name"))) {
                String name = jsonObject.optString("name");
                nameList.add(name);
                switch (name) {
                    case "mallinfo":
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray dataArray = data.optJSONArray("list");
                        // Only a list of exactly three entries is used, so each mallinfo section
                        // adds either zero or three items; a list of two or four adds nothing.
                        if (dataArray != null && dataArray.length() == 3) {
                            for (int j = 0; j < 3; j++) {
                                mainStaticModelList.add(new MainStaticModel(dataArray.optJSONObject(j)));
                            }
                        }
                        break;
                    case "icon":
                        JSONArray iconArray = jsonObject.optJSONObject("data").optJSONArray("list");
                        if (iconArray != null && iconArray.length() > 0) {
                            for (int j = 0; j < iconArray.length(); j++) {
                                IconModel iconModel = new IconModel(iconArray.optJSONObject(j));
                                // Visibility window shared by these models: start_time and
                                // end_time both 0 means always shown, otherwise timestamp must
                                // fall in the inclusive range. Example: a 100/200 icon is kept at
                                // 100, 150 or 200 and dropped at 201; a 0/200 icon is not the
                                // always case and is dropped after 200.
                                if ((iconModel.start_time == 0 && iconModel.end_time == 0) || (timestamp >= iconModel.start_time && timestamp <= iconModel.end_time)) {
                                    iconListModelList.add(iconModel);
                                }
                            }
                        }
                        break;
                    case "pinpaiqiang":
                        // PinpaiModel filters its own list items, so the section object is always
                        // replaced even when every item is dropped.
                        pinpaiModel = new PinpaiModel(jsonObject.optJSONObject("data"), timestamp);
                        break;
                    case "dantiaoad":
                        JSONObject dantiaoOb = jsonObject.optJSONObject("data");
                        IconModel dantiaoIcon = new IconModel(dantiaoOb);
                        // When the banner is outside its window, dantiaoModel keeps its earlier
                        // value, which is null unless a previous dantiaoad section set it.
                        if ((dantiaoIcon.start_time == 0 && dantiaoIcon.end_time == 0) || (timestamp >= dantiaoIcon.start_time && timestamp <= dantiaoIcon.end_time)) {
                            dantiaoModel = dantiaoIcon;
                        }
                        break;
                    case "qianggou":
                        JSONObject qiangOb = jsonObject.optJSONObject("data");
                        QiangGouModel qianggouIcon = new QiangGouModel(qiangOb, timestamp);
                        // The window is tested on the section's own times; the nested activity is
                        // built with the timestamp but not filtered here.
                        if ((qianggouIcon.start_time == 0 && qianggouIcon.end_time == 0) || (timestamp >= qianggouIcon.start_time && timestamp <= qianggouIcon.end_time)) {
                            qianggouModel = qianggouIcon;
                        }
                        break;
                    case "hengxiangad":
                        JSONObject hengxiangOb = jsonObject.optJSONObject("data");
                        // hengxiangad, picspecial and newsspecial all parse into
                        // HengxiangListModel, which applies the window to each of its items.
                        hengxiangListModel = new HengxiangListModel(hengxiangOb, timestamp);
                        break;
                    case "sigead":
                        // SigeModel tests the window for each of its four slots separately.
                        sigeModel = new SigeModel(jsonObject.optJSONObject("data"),timestamp);
                        break;
                    case "picspecial":
                        picSpecialModel = new HengxiangListModel(jsonObject.optJSONObject("data"),timestamp);
                        break;
                    case "newsspecial":
                        newsSpecialModel = new HengxiangListModel(jsonObject.optJSONObject("data"),timestamp);
                        break;
                    case "goodspecial":
                        // GoodAreaListModel filters whole areas by their window but keeps every
                        // good inside a kept area.
                        goodAreaListModel = new GoodAreaListModel(jsonObject.optJSONObject("data"),timestamp);
                        break;
                }
            }
        }
    }
}
