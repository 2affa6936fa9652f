/*
 * Holds up to four slots, s1 to s4, each an IconModel read from the key of the same name. A slot
 * is kept only if its time window contains the timestamp. The four blocks repeat one check
 * independently, and checkShow reports whether at least one slot was kept.
 */
package com.zallevan.zendevo.model.mainpage;

import java.io.Serializable;

import org.json.JSONObject;

public class SigeModel implements Serializable {
    public IconModel s1;
    public IconModel s2;
    public IconModel s3;
    public IconModel s4;

    public SigeModel(JSONObject jsonObject, long timestamp) {
        if (jsonObject != null) {
            // has() is true even when the value is not an object; optJSONObject then gives null
            // and the IconModel gets 0/0 times, so the slot is still filled.
            if (jsonObject.has("s1")) {
                JSONObject ob = jsonObject.optJSONObject("s1");
                IconModel iconModel = new IconModel(ob);
                // Example: with timestamp 50, s1 at 10/40 leaves s1 null, while 10/50 sets it
                // because the end is inclusive.
                if ((iconModel.start_time == 0 && iconModel.end_time == 0)
                        || (timestamp >= iconModel.start_time && timestamp <= iconModel.end_time)) {
                    s1 = iconModel;
                }
            }

            // Each slot is checked on its own, so s2 can be set while s1 stays null.
            if (jsonObject.has("s2")) {
                JSONObject ob = jsonObject.optJSONObject("s2");
                IconModel iconModel = new IconModel(ob);
                if ((iconModel.start_time == 0 && iconModel.end_time == 0)
                        || (timestamp >= iconModel.start_time && timestamp <= iconModel.end_time)) {
                    s2 = iconModel;
                }
            }

            if (jsonObject.has("s3")) {
                JSONObject ob = jsonObject.optJSONObject("s3");
                IconModel iconModel = new IconModel(ob);
                if ((iconModel.start_time == 0 && iconModel.end_time == 0)
                        || (timestamp >= iconModel.start_time && timestamp <= iconModel.end_time)) {
                    s3 = iconModel;
                }
            }

            // Same test as the other slots; an absent key leaves the slot null.
            if (jsonObject.has("s4")) {
                JSONObject ob = jsonObject.optJSONObject("s4");
                IconModel iconModel = new IconModel(ob);
                if ((iconModel.start_time == 0 && iconModel.end_time == 0)
                        || (timestamp >= iconModel.start_time && timestamp <= iconModel.end_time)) {
                    s4 = iconModel;
                }
            }
        }
    }

    /**
     * False only when all four slots are null, which happens with a null object, absent keys, or
     * every slot outside its window.
     */
    public boolean checkShow() {
        return !(s1 == null && s2 == null && s3 == null && s4 == null);
    }
}
