/*
 * Part of the shop server stand-in (see ShopServer): the in-memory store, one JSON tree loaded
 * from seed.json; the endpoints read and change it, so a call changes what later calls see.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Store {

    public final JSONObject db;
    /** The SMS codes sent, by purpose and phone ("register:13800000000"). */
    public final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10000;

    public Store(JSONObject seed) {
        db = seed;
    }

    /** A table of the store, created empty when the seed has none. */
    public JSONArray table(String name) {
        JSONArray table = db.optJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            try {
                db.put(name, table);
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return table;
    }

    /** The first row of a table whose field has the value, or null. */
    public JSONObject find(String table, String field, String value) {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (value != null && value.equals(row.optString(field))) {
                return row;
            }
        }
        return null;
    }

    /** The rows of a table whose field has the value. */
    public JSONArray where(String table, String field, String value) {
        JSONArray rows = table(table);
        JSONArray found = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (value != null && value.equals(rows.optJSONObject(i).optString(field))) {
                found.put(rows.optJSONObject(i));
            }
        }
        return found;
    }

    public boolean remove(String table, JSONObject row) {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.opt(i) == row) {
                rows.remove(i);
                return true;
            }
        }
        return false;
    }

    public JSONObject userById(String uid) {
        return uid == null || uid.isEmpty() ? null : find("users", "uid", uid);
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    public String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /** Makes the code for a phone and purpose, keeps it for the check and prints it: no SMS gateway is here. */
    public String sendCode(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(purpose + ":" + phone, code);
        System.out.println("[SMS] " + phone + " (" + purpose + "): " + code);
        return code;
    }

    /** Whether the code is the one sent for the phone and purpose; a good code is used up. */
    public boolean checkCode(String purpose, String phone, String code) {
        String key = purpose + ":" + phone;
        if (code != null && !code.isEmpty() && code.equals(smsCodes.get(key))) {
            smsCodes.remove(key);
            return true;
        }
        return false;
    }

    /** Unix seconds now. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
