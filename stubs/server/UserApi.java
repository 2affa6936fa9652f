/*
 * Part of the shop server stand-in (see ShopServer): the User endpoints, and the counts and
 * shortcuts the Me tab reads (Order/order_type_count, Message/not_read_count, My/front).
 * No SMS gateway: codes are made, printed and checked by Store.sendCode/checkCode, under the
 * purposes "login", "register", "bind" and "find".
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserApi {

    /** Wrong passwords in a row before the app is told to find the password back, and before the account locks. */
    static final int FAILS_TO_WARN = 3;
    static final int FAILS_TO_LOCK = 5;
    static final long LOCK_SECONDS = 30 * 60;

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

    /** The login reply: the user under data, with the message the app shows. */
    static ShopServer.Reply signedIn(Store store, JSONObject user, String errdesc) throws Exception {
        user.put("fail_count", 0);
        return new ShopServer.Reply(new JSONObject().put("errno", "0").put("errdesc", errdesc)
                .put("data", signIn(store, user)));
    }

    /** A token the app sends must be one this server gave out (a guest's or a user's); empty means none yet. */
    static void checkToken(Store store, String token) throws ShopServer.ApiError {
        if (token.isEmpty() || store.find("users", "token", token) != null || guest(store, token)) {
            return;
        }
        throw new ShopServer.ApiError("10001", "token已失效，请重试");
    }

    /** Whether the token is one User/guest_login gave out. */
    static boolean guest(Store store, String token) {
        JSONArray guests = store.table("guest_tokens");
        for (int i = 0; i < guests.length(); i++) {
            if (token.equals(guests.optString(i))) {
                return true;
            }
        }
        return false;
    }

    static String phone(ShopServer.Request request) throws ShopServer.ApiError {
        String phone = request.p("telphone").trim();
        if (!phone.matches("1[3-9]\\d{9}")) {
            throw new ShopServer.ApiError("10003", "手机号格式不正确");
        }
        return phone;
    }

    static void checkCode(Store store, String purpose, String phone, String code) throws ShopServer.ApiError {
        if (!store.checkCode(purpose, phone, code)) {
            throw new ShopServer.ApiError("10005", "验证码错误");
        }
    }

    static String password(ShopServer.Request request, String field) throws ShopServer.ApiError {
        String password = request.p(field);
        if (password.length() < 6 || password.length() > 16) {
            throw new ShopServer.ApiError("10004", "密码长度为6-16位");
        }
        return password;
    }

    static JSONObject newUser(Store store, String phone, String password) throws Exception {
        JSONObject user = new JSONObject().put("uid", store.newId()).put("telphone", phone).put("password", password)
                .put("nickname", "").put("avatar", "").put("gender", "").put("token", "");
        store.table("users").put(user);
        return user;
    }

    static void register(ShopServer server) {
        final Store store = server.store;

        server.on("User/login", request -> {
            checkToken(store, request.p("token"));
            JSONObject user = store.find("users", "telphone", request.p("username"));
            if (user == null) {
                throw new ShopServer.ApiError("10008", "账号不存在");
            }
            if (user.optLong("locked_until") > Store.now()) {
                throw new ShopServer.ApiError("10011", "账号已锁定，请半小时后再试");
            }
            if (!user.optString("password").equals(request.p("password"))) {
                int fails = user.optInt("fail_count") + 1;
                user.put("fail_count", fails);
                if (fails >= FAILS_TO_LOCK) {
                    user.put("locked_until", Store.now() + LOCK_SECONDS);
                    throw new ShopServer.ApiError("10011", "账号已锁定，请半小时后再试");
                }
                if (fails >= FAILS_TO_WARN) {
                    throw new ShopServer.ApiError("10012", "密码错误次数过多");
                }
                throw new ShopServer.ApiError("1", "密码错误");
            }
            return signedIn(store, user, "登录成功");
        });

        server.on("User/guest_login", request -> {
            String token = store.newToken();
            store.table("guest_tokens").put(token);
            return new ShopServer.Reply(new JSONObject().put("errno", "0").put("errdesc", "成功")
                    .put("token", token).put("data", new JSONObject().put("token", token)));
        });

        // SMS codes: login, register, bind a new phone (signed in), find back the password.
        server.on("User/send_sm_l", request -> {
            store.sendCode("login", phone(request));
            return "";
        });
        server.on("User/send_sm_r", request -> {
            String phone = phone(request);
            if (store.find("users", "telphone", phone) != null) {
                throw new ShopServer.ApiError("10007", "该手机号已注册");
            }
            store.sendCode("register", phone);
            return "";
        });
        server.on("User/send_sm_t", request -> {
            request.user();
            String phone = phone(request);
            if (store.find("users", "telphone", phone) != null) {
                throw new ShopServer.ApiError("10007", "该手机号已被绑定");
            }
            store.sendCode("bind", phone);
            return "";
        });
        server.on("User/send_sm_f", request -> {
            String phone = phone(request);
            if (store.find("users", "telphone", phone) == null) {
                throw new ShopServer.ApiError("10008", "该手机号未注册");
            }
            store.sendCode("find", phone);
            return "";
        });

        // A code login signs an unknown phone up.
        server.on("User/login_sms", request -> {
            checkToken(store, request.p("token"));
            String phone = phone(request);
            checkCode(store, "login", phone, request.p("validate_code"));
            JSONObject user = store.find("users", "telphone", phone);
            if (user == null) {
                user = newUser(store, phone, "");
            }
            user.remove("locked_until");
            return signedIn(store, user, "登录成功");
        });

        server.on("User/register", request -> {
            checkToken(store, request.p("token"));
            String phone = phone(request);
            if (store.find("users", "telphone", phone) != null) {
                throw new ShopServer.ApiError("10007", "该手机号已注册");
            }
            String password = password(request, "password");
            checkCode(store, "register", phone, request.p("validate_code"));
            return signedIn(store, newUser(store, phone, password), "注册成功");
        });

        // Find back: the checked code allows one new password for that phone, from the same token.
        server.on("User/check_modify_pwd_sm", request -> {
            String phone = phone(request);
            checkCode(store, "find", phone, request.p("validate_code"));
            JSONObject reset = store.find("password_resets", "telphone", phone);
            if (reset != null) {
                store.remove("password_resets", reset);
            }
            store.table("password_resets").put(new JSONObject().put("telphone", phone).put("token", request.p("token")));
            return "";
        });
        server.on("User/modify_pwd", request -> {
            JSONObject reset = store.find("password_resets", "telphone", request.p("telphone"));
            if (reset == null || !reset.optString("token").equals(request.p("token"))) {
                throw new ShopServer.ApiError("10005", "请先验证手机号");
            }
            JSONObject user = store.find("users", "telphone", request.p("telphone"));
            if (user == null) {
                throw new ShopServer.ApiError("10008", "账号不存在");
            }
            user.put("password", password(request, "password"));
            user.put("fail_count", 0);
            user.remove("locked_until");
            store.remove("password_resets", reset);
            return "";
        });

        server.on("User/change_pwd", request -> {
            JSONObject user = request.user();
            if (!user.optString("password").equals(request.p("password"))) {
                throw new ShopServer.ApiError("1", "原密码错误");
            }
            user.put("password", request.p("new_password"));
            return "";
        });

        server.on("User/is_self", request -> {
            JSONObject user = request.user();
            if (!user.optString("password").equals(request.p("password"))) {
                throw new ShopServer.ApiError("1", "密码错误");
            }
            return "";
        });

        server.on("User/modify_telphone", request -> {
            JSONObject user = request.user();
            String phone = phone(request);
            JSONObject owner = store.find("users", "telphone", phone);
            if (owner != null && owner != user) {
                throw new ShopServer.ApiError("10007", "该手机号已被绑定");
            }
            checkCode(store, "bind", phone, request.p("validate_code"));
            user.put("telphone", phone);
            return "";
        });

        server.on("User/modify_nickname", request -> {
            JSONObject user = request.user();
            String nickname = request.p("nickname").trim();
            if (nickname.isEmpty() || nickname.length() > 20) {
                throw new ShopServer.ApiError("1", "请输入4-20位的昵称");
            }
            user.put("nickname", nickname);
            return "";
        });

        server.on("User/modify_gender", request -> {
            JSONObject user = request.user();
            String gender = request.p("gender");
            if (!gender.equals("0") && !gender.equals("1")) {
                throw new ShopServer.ApiError("1", "性别不正确");
            }
            user.put("gender", gender);
            return "";
        });

        // Multipart: keeps the image and answers the address it is served at.
        server.on("User/modify_head_img", request -> {
            JSONObject user = request.user();
            byte[] image = request.files.get("head_img");
            if (image == null || image.length == 0) {
                throw new ShopServer.ApiError("1", "请选择头像图片");
            }
            String url = server.saveUpload(image, ".jpg");
            user.put("avatar", url);
            return url;
        });

        server.on("User/have_info", request -> userReply(request.user()));

        // The Me tab's badges: 待付款, 待发货, 待收货, 待评论, 退货 (return under way). A guest has no orders: all 0.
        server.on("Order/order_type_count", request -> {
            JSONObject user = guest(store, request.p("token")) ? new JSONObject() : request.user();
            JSONArray orders = store.where("orders", "uid", user.optString("uid"));
            List<List<String>> states = Arrays.asList(Arrays.asList("1"), Arrays.asList("2"), Arrays.asList("3"),
                    Arrays.asList("7", "11"), Arrays.asList("8", "9", "10", "12"));
            int[] counts = new int[states.size()];
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.optJSONObject(i);
                String state = order.optString("process_status");
                if ("0".equals(order.optString("is_created"))) {
                    continue; // prepared at checkout, not an order yet: the lists leave it out too
                }
                for (int k = 0; k < states.size(); k++) {
                    if (states.get(k).contains(state) && (k != 3 || !"1".equals(order.optString("is_evaluate")))) {
                        counts[k]++;
                    }
                }
            }
            JSONArray data = new JSONArray();
            for (int count : counts) {
                data.put(count);
            }
            return data;
        });

        server.on("Message/not_read_count", request -> {
            JSONObject user = request.user();
            JSONArray messages = store.where("messages", "uid", user.optString("uid"));
            int count = 0;
            for (int i = 0; i < messages.length(); i++) {
                if ("0".equals(messages.optJSONObject(i).optString("is_read"))) {
                    count++;
                }
            }
            return String.valueOf(count);
        });

        // The shortcut grid of the Me tab, in the order of place.
        server.on("My/front", request -> {
            JSONArray rows = store.table("my_fronts");
            List<JSONObject> fronts = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                fronts.add(rows.optJSONObject(i));
            }
            fronts.sort((a, b) -> Integer.compare(a.optInt("place"), b.optInt("place")));
            return new JSONArray(fronts);
        });
    }
}
