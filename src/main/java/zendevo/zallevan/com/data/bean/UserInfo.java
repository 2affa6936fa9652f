/*
 * Parses a user profile from a JSON object into string fields and a list of Oauth entries, and
 * keeps the raw input text. toString rebuilds a JSON object from the parsed fields and the
 * original "oauth" array.
 */
package zendevo.zallevan.com.data.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public String uid;
	public String nickname;
	public String avatar;// 头像
	public String gender;// 性别
	public String telphone;
	public String token;

	/**
	 * Kept so that toString can write back the array exactly as it was received.
	 */
	private JSONArray oauthsJson;
	public List<Oauth> oauths = new ArrayList<Oauth>();

	/**
	 * Raw text of the input object; it stays null when the constructor gets null.
	 */
	public String json = null;

	public UserInfo(JSONObject jo) {
		if (jo != null) {
			// If any getString throws, control jumps to the empty catch, so fields after the
			// failing key stay unset while earlier ones keep their values.
			try {
				json = jo.toString();
				if (jo.has("uid")) {
					this.uid = jo.getString("uid");
				}
				if (jo.has("nickname")) {
					this.nickname = jo.getString("nickname");
				}
				if (jo.has("avatar")) {
					this.avatar = jo.getString("avatar");
				}
				if (jo.has("gender")) {
					this.gender = jo.getString("gender");
				}
				if (jo.has("telphone")) {
					this.telphone = jo.getString("telphone");
				}
				if (jo.has("token")) {
					this.token = jo.getString("token");
				}

				oauthsJson = jo.optJSONArray("oauth");

				if (oauthsJson != null && oauthsJson.length() > 0) {
					for (int i = 0; i < oauthsJson.length(); i++) {
						// optJSONObject gives null for an element that is not an object, which
						// yields an Oauth whose fields stay null.
						oauths.add(new Oauth(oauthsJson.optJSONObject(i)));
					}
				}

			} catch (JSONException e) {
			}
		}
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			// org.json drops a key when put is given a null value, so unset fields are left out of
			// the output.
			json.put("telphone", telphone);
			json.put("gender", gender);
			json.put("avatar", avatar);
			json.put("nickname", nickname);
			json.put("uid", uid);
			json.put("token", token);
			// putOpt does nothing when the array is null, so "oauth" appears only if the input had
			// it.
			json.putOpt("oauth", oauthsJson);
		} catch (JSONException e) {
		} finally {
			// Returning from finally means the JSON built so far is returned even if a put failed.
			return json.toString();
		}
	}

	/**
	 * Non-static inner class, so an instance needs an enclosing UserInfo. optString fills missing
	 * keys with "".
	 */
	public class Oauth {
		public String nickname;
		public String source;

		public Oauth(JSONObject jo) {
			if (jo != null) {
				this.nickname = jo.optString("nickname");
				this.source = jo.optString("source");
			}
		}
	}

}
