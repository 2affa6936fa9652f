package com.zallevan.zendevo.acitity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zallevan.zendevo.ShopTestBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Shared steps of the Me area's screen tests. */
public abstract class MeTestBase extends ShopTestBase {

    /** Puts a table of the store back to its seeded rows. */
    protected static void resetTable(String name) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        server.store.db.put(name, seed.optJSONArray(name) != null ? seed.getJSONArray(name) : new JSONArray());
    }

    /** The list row (a direct child of the list) that shows this text, or null. */
    protected static View row(Activity activity, int listId, String text) {
        layout(activity);
        ViewGroup list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
