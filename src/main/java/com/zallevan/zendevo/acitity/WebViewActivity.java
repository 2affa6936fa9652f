package com.zallevan.zendevo.acitity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.CheckLogin;
import com.zallevan.zendevo.model.PayResult;
import com.zallevan.zendevo.model.ShareInfoModel;
import com.zallevan.zendevo.model.WebviewDelegate;
import com.zallevan.zendevo.model.interfaces.WebViewCallBack;
import com.zallevan.zendevo.wxapi.WXPayDelegate;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import zendevo.zallevan.com.data.bean.UserInfo;
import zendevo.zallevan.com.data.utils.AppDelegate;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;
import zendevo.zallevan.com.data.wechat.WeChatPayModel;
import zendevo.zallevan.com.netlib.HttpRequest;

/**
 * Shows the page given as "url" (with "title", else the page's own title). The page talks to the
 * app by navigating to zendevo:// links: "zendevo://v1/..." commands run through
 * WebviewDelegate.startWebJump with this screen as the WebViewCallBack, the other zendevo:// links
 * open the screen they name through WebviewDelegate.startWebViewActivty, and plain links load in
 * the page. Page callbacks are answered as javascript:callback(json).
 */
public class WebViewActivity extends BaseActivity implements WebViewCallBack {

    /**
     * Keys under which the page parks its callbacks in callBackMap: the review result, the payment
     * result, and the user info after login.
     */
    public static final String KEY_EVALUATION = "key_evaluation";
    public static final String KEY_PAY_RESULT = "key_pay_result";
    public static final String KEY_USERINFO = "key_userinfo";

    private Context context;
    private ImageView iv_back;
    private TextView tv_title;
    private WebView webView;
    private String title = "";
    /** The page's callbacks waiting for a native result, by key. */
    private Map<String, String> callBackMap = new HashMap<>();
    /**
     * Set by onSetShareInfo; onPickUpShareInfo sets it and shares it right away.
     */
    private ShareInfoModel shareInfoModel;
    private ZendevoPreferences zendevoPreferences;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        context = this;
        zendevoPreferences = new ZendevoPreferences(AppDelegate.getAppContext());
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.webView);
        iv_back.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // The back icon steps back through the page history first and closes the screen
                // only when there is none; onBackPressed does the same.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // A title from the starter stays fixed; only when it is absent does the page's own title
        // fill the bar.
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
            tv_title.setText(title);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links WebviewDelegate recognises are handled natively and never loaded. Other
                // links load in this same WebView, so the history used by the back handling stays
                // here.
                if (WebviewDelegate.checkH5Url(url)) {
                    if (url.startsWith("zendevo://v1/")) {
                        WebviewDelegate.startWebJump(context, url, WebViewActivity.this);
                    } else {
                        WebviewDelegate.startWebViewActivty(context, url, null);
                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Fills the bar only while title is empty; a title from the intent or from
                // onChangeWebviewTitle is kept.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(view.getTitle())) {
                    tv_title.setText(view.getTitle());
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /** Calls the page's function with the argument, if the page named one. */
    private void callPage(String callback, String argument) {
        if (!TextUtils.isEmpty(callback)) {
            // JSONObject.quote turns the argument into a quoted, escaped string literal. With
            // callback done and argument {"a":1}, this loads javascript:done("{\"a\":1}"), so the
            // page always receives a string, which it must parse itself.
            webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(argument) + ")");
        }
    }

    @Override
    public void onLoadend() {
        // The page says it is ready; its title is shown if the starter gave none.
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(webView.getTitle())) {
            tv_title.setText(webView.getTitle());
        }
    }

    @Override
    public void onCloseWebview() {
        finish();
    }

    /** WebviewDelegate passes (uid, token, net state, phone, callback). */
    @Override
    public void onSetUserInfo(String uid, String token, String netState, String telphone, String callback) {
        try {
            // The four values are packed into one JSON object and handed to the page in its string
            // form.
            JSONObject user = new JSONObject().put("uid", uid).put("token", token).put("net", netState).put("telphone", telphone);
            callPage(callback, user.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadNewWebView(String clickurl) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", clickurl);
        startActivity(intent);
    }

    @Override
    public void onChangeWebviewTitle(String title) {
        this.title = title;
        tv_title.setText(title);
    }

    /** WebviewDelegate passes (img, title, desc, link): shares them at once to WeChat. */
    @Override
    public void onPickUpShareInfo(String img, String title, String desc, String link) {
        onSetShareInfo(img, title, desc, link);
        if (WXPayDelegate.isWXAppInstalled(context)) {
            // The model is captured before the thread starts, so a later onSetShareInfo cannot
            // change what this share sends.
            final ShareInfoModel share = shareInfoModel;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread; the arguments are passed in the order image,
                    // description, title, link.
                    WXPayDelegate.weShare(context, share.img, share.desc, share.title, share.link, 0);
                }
            }).start();
        } else {
            ToolUtils.toast("请先安装微信");
        }
    }

    /** WebviewDelegate passes (img, title, desc, link): kept for a later share. */
    @Override
    public void onSetShareInfo(String img, String title, String desc, String link) {
        shareInfoModel = new ShareInfoModel();
        shareInfoModel.img = img;
        shareInfoModel.title = title;
        shareInfoModel.desc = desc;
        shareInfoModel.link = link;
    }

    /**
     * WebviewDelegate passes (order_id, pay_type, type); the page's callback is already kept
     * under key_pay_result. pay_type "1" is WeChat, "2" Alipay, as on the confirm screens.
     */
    @Override
    public void onPickUpPay(String orderId, String payType, String type) {
        // The order id is stored before either request is sent.
        zendevoPreferences.setWebOrder(orderId);
        if ("1".equals(payType)) {
            // An empty type is sent as "1". A payType other than "1" or "2" sends nothing and
            // leaves the page unanswered.
            HttpRequest.getRetrofit().payApiCall(orderId, "1", "", ToolUtils.getToken(), ToolUtils.getUid(), TextUtils.isEmpty(type) ? "1" : type).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A null body throws here and, like any parse error, is answered as "-1".
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if ("0".equals(jsonObject.optString("errno")) && jsonObject.has("data")) {
                            WeChatPayModel weChatPayModel = new WeChatPayModel(jsonObject.optJSONObject("data"));
                            // When a WeChat payment is started, nothing is answered here, and the
                            // key_pay_result callback stays in callBackMap.
                            if (weChatPayModel.wechatOrder != null && weChatPayModel.wechatJS != null) {
                                new WXPayDelegate().weChatPay(context, weChatPayModel);
                            }
                        } else {
                            answerPay(jsonObject.optString("errno"));
                        }
                    } catch (Exception e) {
                        answerPay("-1");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    answerPay("-1");
                }
            });
        } else if ("2".equals(payType)) {
            HttpRequest.getRetrofit().alipayForApp(orderId, ToolUtils.getUid(), ToolUtils.getToken(), TextUtils.isEmpty(type) ? "1" : type).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        final String orderInfo = jsonObject.optString("data");
                        if ("0".equals(jsonObject.optString("errno")) && !TextUtils.isEmpty(orderInfo)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // payV2 blocks until the payment ends, so it runs on a worker
                                    // thread. The result is posted to the main looper because the
                                    // toast and the WebView call in answerPay must run there.
                                    final Map<String, String> result = new PayTask(WebViewActivity.this).payV2(orderInfo, true);
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            PayResult payResult = new PayResult(result);
                                            // Only status "9000" is toasted as success; the page
                                            // receives the raw status either way.
                                            ToolUtils.toast(TextUtils.equals(payResult.getResultStatus(), "9000") ? "支付成功" : "支付失败");
                                            answerPay(payResult.getResultStatus());
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            answerPay(jsonObject.optString("errno"));
                        }
                    } catch (Exception e) {
                        answerPay("-1");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    answerPay("-1");
                }
            });
        }
    }

    /** Tells the page how its payment ended. */
    private void answerPay(String errno) {
        // The errno is also saved to preferences before the page is told.
        zendevoPreferences.setWebPayErrno(errno);
        // remove makes each pay callback fire at most once. With none stored, callPage gets null
        // and does nothing.
        callPage(callBackMap.remove(KEY_PAY_RESULT), errno);
    }

    @Override
    public void onStartIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRemoveStorage(String key, String callback) {
        if (TextUtils.isEmpty(key)) {
            // An empty key clears the whole web_storage file; the page gets "1" in both cases.
            getSharedPreferences("web_storage", MODE_PRIVATE).edit().clear().apply();
        } else {
            getSharedPreferences("web_storage", MODE_PRIVATE).edit().remove(key).apply();
        }
        callPage(callback, "1");
    }

    @Override
    public void onSetStorage(String key, String value, String callback) {
        getSharedPreferences("web_storage", MODE_PRIVATE).edit().putString(key, value).apply();
        callPage(callback, "1");
    }

    @Override
    public void onGetStorage(String key, String callback) {
        // A key that was never set comes back as an empty string.
        callPage(callback, getSharedPreferences("web_storage", MODE_PRIVATE).getString(key, ""));
    }

    @Override
    public void onAddCallBackMap(String key, String callback) {
        // A later callback under the same key replaces the earlier one.
        callBackMap.put(key, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 111 and 112 arrive from intents started through onStartIntent, the only
        // place in this class that starts a screen for a result.
        if (requestCode == 111) {
            // Back from login: the page gets the user, or an empty answer if still signed out.
            String callback = callBackMap.remove(KEY_USERINFO);
            // If the login check fails there is no user, so the page gets an empty string.
            UserInfo uf = CheckLogin.hasLogin() ? ToolUtils.getUserInfo(zendevoPreferences) : null;
            if (uf != null) {
                onSetUserInfo(uf.uid, uf.token, ToolUtils.getNetState(context), uf.telphone, callback);
            } else {
                callPage(callback, "");
            }
        } else if (requestCode == 112) {
            // Back from the review screen: 97 means the review was sent.
            callPage(callBackMap.remove(KEY_EVALUATION), resultCode == 97 ? "1" : "0");
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
