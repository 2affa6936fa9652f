package com.zallevan.zendevo.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import zendevo.zallevan.com.data.bean.UserInfo;
import zendevo.zallevan.com.data.utils.AppDelegate;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.zallevan.zendevo.acitity.CategoryProductActvity;
import com.zallevan.zendevo.acitity.CollectActivity;
import com.zallevan.zendevo.acitity.DiscountActivity;
import com.zallevan.zendevo.acitity.GroupBuyDetailActivity;
import com.zallevan.zendevo.acitity.LoginRegisterActivity;
import com.zallevan.zendevo.acitity.LogisticsInfoActivity;
import com.zallevan.zendevo.acitity.MainActivity;
import com.zallevan.zendevo.acitity.MyAddressActivity;
import com.zallevan.zendevo.acitity.NormalGoodsDetailActivity;
import com.zallevan.zendevo.acitity.SearchProductActivity;
import com.zallevan.zendevo.acitity.WebViewActivity;
import com.zallevan.zendevo.model.interfaces.WebViewCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so calls do not affect each other; all they share is what
 * they read through CheckLogin and the stored preferences.
 */
public class WebviewDelegate {

    public static boolean checkH5Url(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("zendevo://")) {
                return true;
            }
        }
        return false;
    }

    public static void startWebJump(Context context, String url, WebViewCallBack webViewCallBack) {
        if (context == null) return;
        if (!TextUtils.isEmpty(url) && url.startsWith("zendevo://")) {
            // Only str[1] is read, so any text after a second "//" is dropped. A nested address,
            // such as a goto/webview target, must therefore arrive percent-encoded so it contains
            // no raw "//".
            String[] str = url.split("//");
            if (str.length > 1) {
                String route = str[1];
                // The backslashes are needed because split takes a regular expression, in which a
                // bare "?" is a quantifier. Only parts[1] is used as the query, so any text after
                // a second "?" is ignored.
                String parts[] = route.split("\\?");
                // Debug logging under tag zdxweb; behaviour does not depend on it.
                for (int i = 0; i < parts.length; i ++) {
                    Log.v("zdxweb", "     iii=> "+ i + "    " + parts[i]);
                }
                if (parts.length > 1 && !TextUtils.isEmpty(parts[0])) {
                    switch (parts[0]) {
                        // The route is recognised, but nothing is done for it.
                        case "v1/order/confirm": {
                            //确认订单
                            break;
                        }
                        case "v1/add/evaluation": {
                            String object_id = "";
                            String order_id = "";
                            String o_type = "";
                            String e_callback = "";
                            // Every case repeats this parser: split the query on "&", then split
                            // each pair on "=". "k=" splits to ["k"] and is skipped, so empty
                            // values never overwrite a field. In "a=b=c" only "b" is kept. A
                            // repeated key keeps its last value, and unknown keys are ignored.
                            // Values stay percent-encoded unless the case decodes them itself.
                            String params[] = parts[1].split("&");
                            if (params.length > 0) {
                                for (int j = 0; j < params.length; j++) {
                                    Log.v("zdxweb", "     jjj=> " + j + "    " + params[j]);
                                    String pair[] = params[j].split("=");
                                    if (pair.length > 1) {
                                        switch (pair[0]) {
                                            case "object_id":
                                                object_id = pair[1];
                                                break;
                                            case "order_id":
                                                order_id = pair[1];
                                                break;
                                            case "o_type":
                                                o_type = pair[1];
                                                break;
                                            case "callback":
                                                e_callback = pair[1];
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // object_id and order_id are both required, and the callback is
                            // optional. This branch calls webViewCallBack without a null test, so
                            // callers that can reach this route must supply a non-null callback.
                            if (!TextUtils.isEmpty(object_id) && !TextUtils.isEmpty(order_id)) {
                                if (!TextUtils.isEmpty(e_callback)) {
                                    // The callback name is stored under key_evaluation before the
                                    // logistics screen is requested, so it is already registered
                                    // when that screen is launched.
                                    webViewCallBack.onAddCallBackMap("key_evaluation", e_callback);
                                }
                                // Handed to the host through onStartIntent with request code 112
                                // (the login path uses 111), rather than started with
                                // context.startActivity as the detail routes are. from_web is
                                // always true on this path.
                                Intent intent = new Intent(context, LogisticsInfoActivity.class);
                                intent.putExtra("order_id", order_id);
                                intent.putExtra("object_id", object_id);
                                intent.putExtra("from_web", true);
                                webViewCallBack.onStartIntent(intent, 112);
                            }
                            break;
                        }
                        case "v1/good/detail": {
                            //商品详情页
                            String good_id = "";
                            // Only the "id" key is read. The value is passed on still
                            // percent-encoded.
                            String params[] = parts[1].split("&");
                            if (params.length > 0) {
                                for (int j = 0; j < params.length; j++) {
                                    Log.v("zdxweb", "     jjj=> " + j + "    " + params[j]);
                                    String pair[] = params[j].split("=");
                                    if (pair.length > 1) {
                                        switch (pair[0]) {
                                            case "id":
                                                good_id = pair[1];
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // The id goes into the "goods" extra, the same extra that the slash
                            // route good/<x>/<id> in startWebViewActivty fills.
                            if (!TextUtils.isEmpty(good_id)) {
                                Intent intent = new Intent(context, NormalGoodsDetailActivity.class);
                                intent.putExtra("goods", good_id);
                                context.startActivity(intent);
                            }
                            break;
                        }
                        case "v1/call/pay": {
                            //调用支付
                            String pay_type = "";
                            String pay_order_id = "";
                            String type = "";
                            // Reads pay_type, order_id, type and callback, using the shared
                            // parsing rules above.
                            String params[] = parts[1].split("&");
                            String callBack = "";
                            if (params.length > 0) {
                                for (int j = 0; j < params.length; j++) {
                                    Log.v("zdxweb", "     jjj=> " + j + "    " + params[j]);
                                    String pair[] = params[j].split("=");
                                    if (pair.length > 1) {
                                        switch (pair[0]) {
                                            case "pay_type":
                                                pay_type = pair[1];
                                                break;
                                            case "order_id":
                                                pay_order_id = pair[1];
                                                break;
                                            case "type":
                                                type = pair[1];
                                                break;
                                            case "callback":
                                                callBack = pair[1];
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            Log.v("zdxweb", "  pay_type " + pay_type + "   pay_order_id-> " + pay_order_id + "        type-> " + type + "     callBack -> " + callBack);
                            // pay_type and order_id are required, while type may be missing and is
                            // then passed as "". The callback name is registered under
                            // key_pay_result before onPickUpPay is called, so it already exists
                            // when payment starts.
                            if (webViewCallBack != null && !TextUtils.isEmpty(pay_type) && !TextUtils.isEmpty(pay_order_id)) {
                                if (!TextUtils.isEmpty(callBack)) {
                                    webViewCallBack.onAddCallBackMap("key_pay_result", callBack);
                                }
                                webViewCallBack.onPickUpPay(pay_order_id,pay_type,type);
                            }
                            break;
                        }
                        case "v1/pintuan/detail": {
                            String group_id = "";
                            // Only "id" is read, as the group-buy id.
                            String params[] = parts[1].split("&");
                            if (params.length > 0) {
                                for (int j = 0; j < params.length; j++) {
                                    Log.v("zdxweb", "     jjj=> " + j + "    " + params[j]);
                                    String pair[] = params[j].split("=");
                                    if (pair.length > 1) {
                                        switch (pair[0]) {
                                            case "id":
                                                group_id = pair[1];
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // Opens GroupBuyDetailActivity with the id in the "goods" extra, like
                            // the slash route pintuan/<x>/<id>.
                            if (!TextUtils.isEmpty(group_id)) {
                                Intent intent = new Intent(context, GroupBuyDetailActivity.class);
                                intent.putExtra("goods", group_id);
                                context.startActivity(intent);
                            }
                            break;
                        }
                        case "v1/set/storage": {
                            //设置存储
                            String key = "";
                            String data = "";
                            String s_callBack = "";
                            // Reads key, data and callback for storing a value.
                            String params[] = parts[1].split("&");
                            if (params.length > 0) {
                                for (int j = 0; j < params.length; j++) {
                                    Log.v("zdxweb", "     jjj=> " + j + "    " + params[j]);
                                    String pair[] = params[j].split("=");
                                    if (pair.length > 1) {
                                        switch (pair[0]) {
                                            case "key":
                                                key = pair[1];
                                                break;
                                            case "data":
                                                data = pair[1];
                                                break;
                                            case "callback":
                                                s_callBack = pair[1];
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // key and data must be non-empty, and the callback is optional and is
                            // passed as "" when absent. data is passed on without URL decoding, so
                            // the page must encode and later decode it itself.
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(data) && webViewCallBack != null) {
                                webViewCallBack.onSetStorage(key, data, s_callBack);
                            }
                            break;
                        }
                        case "v1/get/storage": {
                            //获取存储的数据字段名为key
                            String gkey = "";
                            String g_callBack = "";
                            // Reads the key to look up and the callback name.
                            String params[] = parts[1].split("&");
                            if (params.length > 0) {
                                for (int j = 0; j < params.length; j++) {
                                    Log.v("zdxweb", "     jjj=> " + j + "    " + params[j]);
                                    String pair[] = params[j].split("=");
                                    if (pair.length > 1) {
                                        switch (pair[0]) {
                                            case "key":
                                                gkey = pair[1];
                                                break;
                                            case "callback":
                                                g_callBack = pair[1];
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // Unlike set/storage, this route requires the callback as well as the
                            // key; without both the call is dropped.
                            if (!TextUtils.isEmpty(gkey) && !TextUtils.isEmpty(g_callBack) && webViewCallBack != null) {
                                webViewCallBack.onGetStorage(gkey, g_callBack);
                            }
                            break;
                        }
                        case "v1/remove/storage": {
                            //删除一个存储数据
                            String rkey = "";
                            String r_callBack = "";
                            // Reads the key to delete and the callback name.
                            String params[] = parts[1].split("&");
                            if (params.length > 0) {
                                for (int j = 0; j < params.length; j++) {
                                    Log.v("zdxweb", "     jjj=> " + j + "    " + params[j]);
                                    String pair[] = params[j].split("=");
                                    if (pair.length > 1) {
                                        switch (pair[0]) {
                                            case "key":
                                                rkey = pair[1];
                                                break;
                                            case "callback":
                                                r_callBack = pair[1];
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // Both key and callback are required, so this route never calls
                            // onRemoveStorage with an empty key.
                            if (!TextUtils.isEmpty(rkey) && !TextUtils.isEmpty(r_callBack) && webViewCallBack != null) {
                                webViewCallBack.onRemoveStorage(rkey, r_callBack);
                            }
                            break;
                        }
                        case "v1/clear/storage": {
                            //删除所有存储数据
                            String c_callBack = "";
                            // Only the callback is read; any key in the query is ignored.
                            String params[] = parts[1].split("&");
                            if (params.length > 0) {
                                for (int j = 0; j < params.length; j++) {
                                    Log.v("zdxweb", "     jjj=> " + j + "    " + params[j]);
                                    String pair[] = params[j].split("=");
                                    if (pair.length > 1) {
                                        switch (pair[0]) {
                                            case "callback":
                                                c_callBack = pair[1];
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // Signals a clear-all by calling onRemoveStorage with an empty key.
                            // remove/storage can never produce that call, because its key must be
                            // non-empty.
                            if (!TextUtils.isEmpty(c_callBack) && webViewCallBack != null) {
                                webViewCallBack.onRemoveStorage("", c_callBack);
                            }
                            break;
                        }
                        case "v1/change/title": {
                            //改变标题
                            String webtitle = "";
                            // Reads only "title", which arrives percent-encoded.
                            String params[] = parts[1].split("&");
                            if (params.length > 0) {
                                for (int j = 0; j < params.length; j++) {
                                    Log.v("zdxweb", "     jjj=> " + j + "    " + params[j]);
                                    String pair[] = params[j].split("=");
                                    if (pair.length > 1) {
                                        switch (pair[0]) {
                                            case "title":
                                                webtitle = pair[1];
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // The title is decoded as UTF-8 both for the log and for the callback;
                            // decoding "" gives "". For example, "My%20Shop" becomes "My Shop",
                            // and a "+" also becomes a space. UTF-8 is a charset every JVM must
                            // support, so the empty catch is not reached for that reason. A
                            // malformed escape such as a lone "%" throws IllegalArgumentException,
                            // which this catch does not cover.
                            try {
                                Log.v("zdxweb", "  nnnnnnn->   " + URLDecoder.decode(webtitle, "UTF-8"));
                                if (!TextUtils.isEmpty(webtitle) && webViewCallBack != null) {
                                    webViewCallBack.onChangeWebviewTitle(URLDecoder.decode(webtitle, "UTF-8"));
                                }
                            } catch (UnsupportedEncodingException e) {
                            }
                            break;
                        }
                        case "v1/open/cart": {
                            startWebViewActivty(context, "zendevo://cart", null);
                            break;
                        }
                        case "v1/call/loadend": {
                            if (webViewCallBack != null) {
                                webViewCallBack.onLoadend();
                            }
                            break;
                        }
                        case "v1/close/webview": {
                            if (webViewCallBack != null) {
                                webViewCallBack.onCloseWebview();
                            }
                            break;
                        }
                        case "v1/goto/webview": {
                            //打开新的页面
                            String newurl = "";
                            // The "url" value must be percent-encoded, because a raw "//", "?",
                            // "&" or "=" inside it would be cut by the splits above.
                            String params[] = parts[1].split("&");
                            if (params.length > 0) {
                                for (int j = 0; j < params.length; j++) {
                                    Log.v("zdxweb", "     jjj=> " + j + "    " + params[j]);
                                    String pair[] = params[j].split("=");
                                    if (pair.length > 1) {
                                        switch (pair[0]) {
                                            case "url":
                                                newurl = pair[1];
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // Decoding restores the target: for example "%2Fp%3Fa%3D1" becomes
                            // "/p?a=1" before it is handed to onLoadNewWebView. The first decode
                            // exists only for the log line.
                            try {
                                Log.v("zdxweb", "  nnnnnnn->   " + URLDecoder.decode(newurl, "UTF-8"));
                                if (!TextUtils.isEmpty(newurl) && webViewCallBack != null) {
                                    webViewCallBack.onLoadNewWebView(URLDecoder.decode(newurl, "UTF-8"));
                                }
                            } catch (UnsupportedEncodingException e) {
                            }
                            break;
                        }
                        case "v1/set/share": {
                            //设置分享参数
                            String share_title = "";
                            String share_img = "";
                            String share_desc = "";
                            String share_link = "";
                            // Reads title, img, desc and link, all kept encoded.
                            String params[] = parts[1].split("&");
                            if (params.length > 0) {
                                for (int j = 0; j < params.length; j++) {
                                    Log.v("zdxweb", "     jjj=> " + j + "    " + params[j]);
                                    String pair[] = params[j].split("=");
                                    if (pair.length > 1) {
                                        switch (pair[0]) {
                                            case "title":
                                                share_title = pair[1];
                                                break;
                                            case "img":
                                                share_img = pair[1];
                                                break;
                                            case "desc":
                                                share_desc = pair[1];
                                                break;
                                            case "link":
                                                share_link = pair[1];
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // All four fields are required. They are passed raw, without decoding,
                            // unlike v1/call/share. Note the argument order: img, title, desc,
                            // link.
                            if (!TextUtils.isEmpty(share_title) && !TextUtils.isEmpty(share_desc) && !TextUtils.isEmpty(share_img) && !TextUtils.isEmpty(share_link) && webViewCallBack != null) {
                                webViewCallBack.onSetShareInfo(share_img, share_title, share_desc, share_link);
                            }
                            break;
                        }
                        case "v1/call/share": {
                            //调用分享
                            String sshare_title = "";
                            String sshare_img = "";
                            String sshare_desc = "";
                            String sshare_link = "";
                            // Reads the same four keys as v1/set/share.
                            String params[] = parts[1].split("&");
                            if (params.length > 0) {
                                for (int j = 0; j < params.length; j++) {
                                    Log.v("zdxweb", "     jjj=> " + j + "    " + params[j]);
                                    String pair[] = params[j].split("=");
                                    if (pair.length > 1) {
                                        switch (pair[0]) {
                                            case "title":
                                                sshare_title = pair[1];
                                                break;
                                            case "img":
                                                sshare_img = pair[1];
                                                break;
                                            case "desc":
                                                sshare_desc = pair[1];
                                                break;
                                            case "link":
                                                sshare_link = pair[1];
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // All four fields are required, and each is URL-decoded before
                            // onPickUpShareInfo is called in the order img, title, desc, link.
                            if (!TextUtils.isEmpty(sshare_title) && !TextUtils.isEmpty(sshare_desc) && !TextUtils.isEmpty(sshare_img) && !TextUtils.isEmpty(sshare_link) && webViewCallBack != null) {
                                try {
                                    webViewCallBack.onPickUpShareInfo(URLDecoder.decode(sshare_img, "UTF-8"),URLDecoder.decode(sshare_title, "UTF-8"),URLDecoder.decode(sshare_desc, "UTF-8"),URLDecoder.decode(sshare_link, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                        case "v1/get/userinfo": {
                            //获取用户信息

                            String params[] = parts[1].split("&");
                            // Reads only the callback name that will receive the user data.
                            String ucallBack = "";
                            if (params.length > 0) {
                                for (int j = 0; j < params.length; j++) {
                                    Log.v("zdxweb", "     jjj=> " + j + "    " + params[j]);
                                    String pair[] = params[j].split("=");
                                    if (pair.length > 1) {
                                        switch (pair[0]) {
                                            case "callback":
                                                ucallBack = pair[1];
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // Nothing happens without a callback host, because both outcomes
                            // report through it.
                            if (webViewCallBack != null) {
                                if (CheckLogin.hasLogin()) {
                                    // The stored user is read through the application context, not
                                    // through the passed context. If it is null, onSetUserInfo is
                                    // not called and the page receives no answer.
                                    UserInfo uf = ToolUtils.getUserInfo(new ZendevoPreferences(AppDelegate.getAppContext()));
                                    if (uf != null) {
                                        // Passes uid, token, the network state taken from the
                                        // passed context, the phone number and the callback name
                                        // together in one call.
                                        webViewCallBack.onSetUserInfo(uf.uid, uf.token, ToolUtils.getNetState(context), uf.telphone, ucallBack);
                                    }
                                } else {
                                    // Not logged in: the callback name is registered under
                                    // key_userinfo, and account login is opened through the host
                                    // with request code 111.
                                    if (!TextUtils.isEmpty(ucallBack)) {
                                        webViewCallBack.onAddCallBackMap("key_userinfo", ucallBack);
                                    }
                                    Intent intent = new Intent(context, LoginRegisterActivity.class);
                                    intent.putExtra("login_tag", LoginRegisterActivity.CODE_ACCOUNT_LOGIN);
                                    webViewCallBack.onStartIntent(intent, 111);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    public static void startWebViewActivty(Context context, String url, Intent intent) {
        if (context == null) return;
        // A supplied intent takes priority, and url is then ignored entirely.
        if (context != null && intent != null) {
            context.startActivity(intent);
        } else {
            if (context != null && !TextUtils.isEmpty(url) && url.startsWith("zendevo://")) {
                try {
                    Log.v("zdxmmm", "   qian-> " + url);
                    url = URLDecoder.decode(url,"UTF-8");
                    Log.v("zdxmmm", "   hou-> " + url);
                } catch (UnsupportedEncodingException e) {
                }
                String[] str = url.split("//");
                if (str.length > 1) {
                    String route = str[1];
                    String parts[] = route.split("/");
                    if (parts.length == 1) {
                        // Single-segment names; a name not listed does nothing.
                        switch (parts[0]) {
                            case "login": {
                                // A user who is already logged in is sent to the Me tab instead of
                                // the login screen.
                                if (CheckLogin.hasLogin()) {
                                    // CLEAR_TOP together with SINGLE_TOP brings an existing
                                    // MainActivity to the front, finishes the activities above it,
                                    // and delivers this intent to it instead of creating a new
                                    // instance. The boolean extra chooses the tab.
                                    Intent intentMe = new Intent(context, MainActivity.class);
                                    intentMe.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intentMe.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intentMe.putExtra("selectTabMe", true);
                                    context.startActivity(intentMe);
                                } else {
                                    Intent intentLogin = new Intent(context, LoginRegisterActivity.class);
                                    // CODE_ACCOUNT_LOGIN selects account login. The register route
                                    // below uses CODE_REGISTER in the same extra.
                                    intentLogin.putExtra("login_tag", LoginRegisterActivity.CODE_ACCOUNT_LOGIN);
                                    context.startActivity(intentLogin);
                                }
                                break;
                            }
                            case "register": {
                                if (CheckLogin.hasLogin()) {
                                    Intent intentMe = new Intent(context, MainActivity.class);
                                    intentMe.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intentMe.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intentMe.putExtra("selectTabMe", true);
                                    context.startActivity(intentMe);
                                } else {
                                    Intent intentRegister = new Intent(context, LoginRegisterActivity.class);
                                    intentRegister.putExtra("login_tag", LoginRegisterActivity.CODE_REGISTER);
                                    context.startActivity(intentRegister);
                                }
                                break;
                            }
                            // Unlike login and register, this route opens the Me tab without
                            // checking login.
                            case "mine": {
                                 Intent intentMe = new Intent(context, MainActivity.class);
                                intentMe.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intentMe.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intentMe.putExtra("selectTabMe", true);
                                context.startActivity(intentMe);
                                break;
                            }
                            case "index": {
                                Intent intentMain = new Intent(context, MainActivity.class);
                                intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intentMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // The same flags as the other tab routes; only the extra name
                                // differs and chooses the tab.
                                intentMain.putExtra("selectTabMain", true);
                                context.startActivity(intentMain);
                                break;
                            }
                            case "order": {
                                Intent intentOrder = new Intent(context, MainActivity.class);
                                intentOrder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intentOrder.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intentOrder.putExtra("selectTabOrder", true);
                                context.startActivity(intentOrder);
                                break;
                            }
                            case "cart": {
                                Intent intentCart = new Intent(context, MainActivity.class);
                                intentCart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intentCart.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // The cart route selects the tab through the selectTabLive extra.
                                intentCart.putExtra("selectTabLive", true);
                                context.startActivity(intentCart);
                                break;
                            }
                            case "category": {
                                Intent intentC = new Intent(context, MainActivity.class);
                                intentC.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intentC.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intentC.putExtra("selectTabCategory", true);
                                context.startActivity(intentC);
                                break;
                            }
                            // Coupons, collection and addresses need login. Without it, the login
                            // screen is opened with "intercept" set instead of a login_tag.
                            case "coupon": {
                                if (CheckLogin.hasLogin()) {
                                    context.startActivity(new Intent(context, DiscountActivity.class));
                                } else {
                                    Intent intentCoupon = new Intent(context, LoginRegisterActivity.class);
                                    intentCoupon.putExtra("intercept", true);
                                    context.startActivity(intentCoupon);
                                }
                                break;
                            }
                            case "search": {
                                // Opens search with no keyword. The three-segment form
                                // search/<x>/<word> supplies one.
                                Intent intentSearch = new Intent(context, SearchProductActivity.class);
                                context.startActivity(intentSearch);
                                break;
                            }
                            case "localcollect": {
                                //跳转到收藏页面
                                if (CheckLogin.hasLogin()) {
                                    context.startActivity(new Intent(context, CollectActivity.class));
                                } else {
                                    Intent intentCollect = new Intent(context, LoginRegisterActivity.class);
                                    intentCollect.putExtra("intercept", true);
                                    context.startActivity(intentCollect);
                                }
                                break;
                            }
                            case "localaddress": {
                                //跳转到地址列表页面
                                if (CheckLogin.hasLogin()) {
                                    context.startActivity(new Intent(context, MyAddressActivity.class));
                                } else {
                                    Intent intentAddress = new Intent(context, LoginRegisterActivity.class);
                                    intentAddress.putExtra("intercept", true);
                                    context.startActivity(intentAddress);
                                }
                                break;
                            }
                            case "localservice": {
                                //跳转到客服页面

                                if (Unicorn.isServiceAvailable()) {
                                    YSFUserInfo userInfo = new YSFUserInfo();
                                    userInfo.userId = ToolUtils.getUid();
                                    // Custom user data is built as a JSON array of objects, each
                                    // holding a key and either a value or a hidden flag. Missing
                                    // nickname or avatar values are sent as "".
                                    JSONArray jsonArray = new JSONArray();
                                    UserInfo locauser = ToolUtils.getUserInfo(new ZendevoPreferences(AppDelegate.getAppContext()));
                                    try {
                                        //设置自定义的用户数据
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("key", "real_name");
                                        jsonObject.put("value", locauser != null && !TextUtils.isEmpty(locauser.nickname) ? locauser.nickname : "");
                                        jsonArray.put(jsonObject);

                                        //设置自定义的用户数据
                                        JSONObject jsonObject1 = new JSONObject();
                                        jsonObject1.put("key", "mobile_phone");
                                        jsonObject1.put("hidden",true);
                                        jsonArray.put(jsonObject1);

                                        //设置自定义的用户数据
                                        JSONObject jsonObject2 = new JSONObject();
                                        jsonObject2.put("key", "avatar");
                                        jsonObject2.put("value", locauser != null && !TextUtils.isEmpty(locauser.avatar) ? locauser.avatar : "");
                                        jsonArray.put(jsonObject2);

                                        //设置自定义的用户数据
                                        JSONObject jsonObject3 = new JSONObject();
                                        jsonObject3.put("key", "mobile_phone");
                                        jsonObject3.put("hidden",true);
                                        jsonArray.put(jsonObject3);
                                    } catch (JSONException e) {
                                    }
                                    // If any put threw JSONException, the array holds only the
                                    // entries added before the failure, and it is still sent.
                                    userInfo.data = jsonArray.toString();
                                    // The user info is set before the service activity opens, so
                                    // the session starts with this user's id and data.
                                    Unicorn.setUserInfo(userInfo);
                                    String title = "客服";
                                    ConsultSource source = new ConsultSource("", "我页面", "示例商城");
                                    Unicorn.openServiceActivity(context, title, source);

                                }
                                break;
                            }
                            case "localaboutus": {
                                //跳转到关于我们页面

                                Intent intentAbout = new Intent(context, WebViewActivity.class);
                                intentAbout.putExtra("url", "https://mall.example/wx.php/About/index");
                                intentAbout.putExtra("title", "关于我们");
                                // Calls back into this method with a non-null intent, which takes
                                // the first branch and starts WebViewActivity directly.
                                startWebViewActivty(context, "", intentAbout);
                                break;
                            }
                        }

                    } else if (parts.length == 2) {
                        // login/<tag> is the only two-segment route. A tag of "1" gives account
                        // login, and any other tag, such as "login/2", gives verification login.
                        switch (parts[0]) {
                            case "login": {
                                Intent intentLogin = new Intent(context, LoginRegisterActivity.class);
                                String tag = parts[1];
                                intentLogin.putExtra("login_tag", !TextUtils.isEmpty(tag) && tag.equals("1") ? LoginRegisterActivity.CODE_ACCOUNT_LOGIN : LoginRegisterActivity.CODE_VERIFICATION_LOGIN);
                                context.startActivity(intentLogin);
                                break;
                            }

                        }
                    } else if (parts.length == 3) {
                        switch (parts[0]) {
                            case "search": {
                                String key = parts[2];
                                Intent intentSearch = new Intent(context, SearchProductActivity.class);
                                intentSearch.putExtra("key_word", key);
                                context.startActivity(intentSearch);
                                break;
                            }
                            // category and good_list behave the same way. Both put the id in a
                            // Bundle under "category" (String is Serializable) and open
                            // CategoryProductActvity.
                            case "category": {
                                String id = parts[2];
                                Intent inten = new Intent();
                                Bundle bund = new Bundle();
                                bund.putSerializable("category", id);
                                inten.putExtras(bund);
                                inten.setClass(context, CategoryProductActvity.class);
                                context.startActivity(inten);
                                break;
                            }
                            case "good": {
                                String id = parts[2];
                                Intent intentGood = new Intent(context, NormalGoodsDetailActivity.class);
                                intentGood.putExtra("goods", id);
                                context.startActivity(intentGood);
                                break;
                            }
                            case "good_list": {
                                String id = parts[2];
                                Intent intentList = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("category", id);
                                intentList.putExtras(bundle);
                                intentList.setClass(context, CategoryProductActvity.class);
                                context.startActivity(intentList);
                                break;
                            }
                            case "pintuan": {
                                String groupBuyId = parts[2];
                                Intent intentG = new Intent(context, GroupBuyDetailActivity.class);
                                intentG.putExtra("goods", groupBuyId);
                                context.startActivity(intentG);
                                break;
                            }
                        }
                    }
                }
            } else if (context != null && !TextUtils.isEmpty(url)) {
                // Any other non-empty URL, such as a web address, is opened in WebViewActivity as
                // the "url" extra, undecoded, since only the scheme branch decodes.
                Intent intentWeb = new Intent(context, WebViewActivity.class);
                intentWeb.putExtra("url", url);
                context.startActivity(intentWeb);
            }
        }
    }
}
