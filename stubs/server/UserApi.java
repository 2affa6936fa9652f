/*
 * Part of the shop server stand-in (see ShopServer): the User endpoints.
 */
package server;

import org.json.JSONObject;

public class UserApi {

    /** The user as the app stores it after login. */
    static JSONObject userReply(JSONObject user) throws Exception {
        JSONObject reply = new JSONObject();
        for (String key : new String[]{"uid", "nickname", "avatar", "gender", "telphone", "token"}) {
            reply.put(key, user.optString(key));
        }
        reply.put("oauth", new org.json.JSONArray());
        return reply;
    }

    /** A new token for the user: older ones stop working. */
    public static JSONObject signIn(Store store, JSONObject user) throws Exception {
        user.put("token", store.newToken());
        return userReply(user);
    }

    static void register(ShopServer server) {
        final Store store = server.store;

        server.on("User/login", request -> {
            JSONObject user = store.find("users", "telphone", request.p("username"));
            if (user == null) {
                throw new ShopServer.ApiError("10008", "账号不存在");
            }
            if (!user.optString("password").equals(request.p("password"))) {
                throw new ShopServer.ApiError("1", "密码错误");
            }
            return new ShopServer.Reply(new JSONObject().put("errno", "0").put("errdesc", "登录成功")
                    .put("data", signIn(store, user)));
        });

        server.on("User/guest_login", request -> {
            String token = store.newToken();
            store.table("guest_tokens").put(token);
            return new ShopServer.Reply(new JSONObject().put("errno", "0").put("errdesc", "成功")
                    .put("token", token).put("data", new JSONObject().put("token", token)));
        });

        server.on("User/change_pwd", request -> {
            JSONObject user = request.user();
            if (!user.optString("password").equals(request.p("password"))) {
                throw new ShopServer.ApiError("1", "原密码错误");
            }
            user.put("password", request.p("new_password"));
            return "";
        });
    }
}
