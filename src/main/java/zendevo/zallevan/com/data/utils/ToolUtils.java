package zendevo.zallevan.com.data.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import zendevo.zallevan.com.data.bean.UserInfo;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;
import zendevo.zallevan.com.netlib.HttpRequest;

public class ToolUtils {

    public static void toast(String text) {
        Toast.makeText(AppDelegate.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void toastNetError() {
        toast("网络连接失败，请检查网络");
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppDelegate.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getNetState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * The signed-in user stored by the login code, or null when there is none.
     */
    public static UserInfo getUserInfo(ZendevoPreferences preferences) {
        String json = preferences.getUserInfo();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new UserInfo(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The signed-in user's token, else the guest token.
     */
    public static String getToken() {
        ZendevoPreferences preferences = new ZendevoPreferences();
        UserInfo userInfo = getUserInfo(preferences);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.token)) {
            return userInfo.token;
        }
        return preferences.getToken();
    }

    public static String getUid() {
        UserInfo userInfo = getUserInfo(new ZendevoPreferences());
        return userInfo == null || userInfo.uid == null ? "" : userInfo.uid;
    }

    /**
     * Fetches a guest token, stores it and then calls back.
     */
    public static void guestLogin(final OnGuestLoginCallback callback) {
        HttpRequest.getRetrofit().guestLogin().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.optInt("errno", -1) == 0 && !TextUtils.isEmpty(jsonObject.optString("token"))) {
                        new ZendevoPreferences().setToken(jsonObject.getString("token"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onLogin();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                toastNetError();
            }
        });
    }

    public static boolean checkPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号");
            return false;
        }
        if (!phone.matches("1[3-9]\\d{9}")) {
            toast("请输入正确的手机号");
            return false;
        }
        return true;
    }

    public static boolean checkPassWord(String password) {
        if (TextUtils.isEmpty(password)) {
            toast("请输入密码");
            return false;
        }
        if (password.length() < 6 || password.length() > 16) {
            toast("密码长度为6-16位");
            return false;
        }
        return true;
    }

    public static boolean checkVerificationCode(String code) {
        if (TextUtils.isEmpty(code)) {
            toast("请输入验证码");
            return false;
        }
        if (!code.matches("\\d{4,6}")) {
            toast("请输入正确的验证码");
            return false;
        }
        return true;
    }

    private static DisplayMetrics metrics() {
        return AppDelegate.getAppContext().getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int px2dip(float px) {
        return (int) (px / metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * The label of an order's process_status, as the order list shows it.
     */
    public static String getOrderState(String processStatus) {
        if (processStatus == null) {
            return "";
        }
        switch (processStatus) {
            case "1": return "未支付";
            case "2": return "已支付";
            case "3": return "配送中";
            case "4": return "已申请退款";
            case "5": return "已完成退款";
            case "6": return "已驳回退款";
            case "7": return "已确认收货";
            case "8": return "已申请退货";
            case "9": return "已同意退货";
            case "10": return "用户已提交物流信息";
            case "11": return "退货已驳回";
            case "12": return "退货办理中";
            case "13": return "已完成退货";
            case "15": return "订单未创建";
            case "16": return "订单已过期";
            default: return "";
        }
    }

    /**
     * The label of a group buy's process_status, as the group-buy page shows it.
     */
    public static String getGroupBuyStatusStr(String status) {
        switch (status) {
            case "1": return "等待开团";
            case "2": return "已开始拼团";
            case "3": return "拼团成功";
            case "4": return "拼团失败";
            default: return "";
        }
    }

    /**
     * Server time in unix seconds to "yyyy-MM-dd HH:mm".
     */
    public static String convertTime(String unixSeconds) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(unixSeconds) * 1000));
        } catch (Exception e) {
            return unixSeconds == null ? "" : unixSeconds;
        }
    }

    public static Map<String, String> toHashMap(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.optString(key));
            }
        }
        return map;
    }
}
