/*
 * Shows one product's detail screen: it reads the product id from the launching intent, fetches
 * the product, fills three tab fragments and wires the bottom bar for the cart, the favourite
 * toggle, customer-service chat, sharing, buy-now and add-to-cart. getGoodsDetail stores the
 * parsed goodsDetailModel and then tells each fragment to pull it back through
 * getGoodsDetailModel(). Share data comes from two independent requests: getShareInfo supplies the
 * logo and the product load supplies the title and text, and showShare needs all three. The views
 * and fragments must exist before any request callback runs, so initView always comes before
 * initData.
 */
package com.zallevan.zendevo.acitity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.bean.UserInfo;
import zendevo.zallevan.com.data.utils.AppDelegate;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;
import zendevo.zallevan.com.netlib.HttpRequest;
import zendevo.zallevan.com.widget.view.NoScrollViewPager;

import com.gxz.PagerSlidingTabStrip;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.fragment.gooddetails.GoodsCommentFragment;
import com.zallevan.zendevo.fragment.gooddetails.GoodsDetailFragment;
import com.zallevan.zendevo.fragment.gooddetails.GoodsInfoFragment;
import com.zallevan.zendevo.model.CheckLogin;
import com.zallevan.zendevo.model.GoodsDetailModel;
import com.zallevan.zendevo.model.WebviewDelegate;
import com.zallevan.zendevo.model.adapter.ItemTitlePagerAdapter;
import com.zallevan.zendevo.widget.ChooseGoodsAttrWindow;
import com.zallevan.zendevo.widget.GoodsParamsWindow;
import com.zallevan.zendevo.wxapi.WXPayDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodsDetailActivity extends BaseActivity {
    public PagerSlidingTabStrip psts_tabs;
    public NoScrollViewPager vp_content;
    /**
     * Tab pages in display order (info, detail, comments), matching the titles array given to the
     * pager adapter.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    public TextView tv_title;

    private GoodsDetailFragment goodsDetailFragment;
    private GoodsInfoFragment goodsInfoFragment;
    private GoodsCommentFragment goodsCommentFragment;

    private RelativeLayout rl_shop_car;
    private RelativeLayout rl_collect;
    private RelativeLayout rl_kefu;
    private TextView tv_buy_now;
    private TextView tv_add_shopcar;
    private LinearLayout ll_bottom;
    private LinearLayout ll_empty;
    private LinearLayout ll_back;
    private ImageView iv_shop_car;
    private ImageView iv_collect;
    private ImageView iv_share;
    public TextView tv_shop_count;

    /**
     * Attribute-selection popup; a new one replaces this reference every time showPopFormBottom
     * opens a popup and every time initPrice runs after a load.
     */
    private ChooseGoodsAttrWindow attrWindow;
    /**
     * Window attributes shared by both popups to dim the screen to 0.5 alpha while a popup is open
     * and restore it to 1.0 when it closes.
     */
    private WindowManager.LayoutParams params;
    private ZendevoPreferences zendevoPreferences;
    private Context context;

    /**
     * User snapshot read once in onCreate and used only for the customer-service profile; it may
     * be null, and the code guards for that.
     */
    private UserInfo LocalUserInfo;
    /**
     * Intent extra key for the product id; if the extra is absent, goodID stays null and is passed
     * as is to every request.
     */
    public final static String GOOD_ID = "goods";
    private String goodID;
    private GoodsDetailModel goodsDetailModel;
    /**
     * Records which bottom button was tapped last; the popup callbacks read this field to choose
     * between updating the cart badge and preparing an order.
     */
    private boolean isBuyNow = false;
    /**
     * Guard so only one attribute popup is open at a time; the popup's dismiss listener clears it.
     */
    private boolean isShowAttr = false;
    /**
     * Prevents overlapping detail requests, for example repeated taps on the retry view while a
     * load is still running.
     */
    private boolean isBusy = false;
    private Dialog shareDialog;
    /**
     * Same one-at-a-time guard as isShowAttr, for the parameters window.
     */
    private boolean isShowParam = false;
    /**
     * Share fields: the logo comes from getShareInfo, while the title and text come from the
     * product detail; showShare refuses to open while any of the three is empty.
     */
    private String weixin_share_logo;
    private String weixin_share_title;
    private String weixin_share_info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData because the detail callback touches views and
        // fragments created in initView.
        setContentView(R.layout.goodsdetail_activity);
        context = this;
        // Read once here, so a login that happens later is not reflected in the chat profile built
        // from this snapshot.
        LocalUserInfo = ToolUtils.getUserInfo(new ZendevoPreferences(AppDelegate.getAppContext()));
        initView();
        initData();
    }

    private void initView() {
        psts_tabs = (PagerSlidingTabStrip) findViewById(R.id.psts_tabs);
        vp_content = (NoScrollViewPager) findViewById(R.id.vp_content);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_shop_car = (RelativeLayout) findViewById(R.id.rl_shop_car);
        rl_collect = (RelativeLayout) findViewById(R.id.rl_collect);
        rl_kefu = (RelativeLayout) findViewById(R.id.rl_kefu);
        tv_buy_now = (TextView) findViewById(R.id.tv_buy_now);
        tv_add_shopcar = (TextView) findViewById(R.id.tv_add_shopcar);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        iv_shop_car = (ImageView) findViewById(R.id.iv_shop_car);
        // Back button simply closes this screen.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        tv_shop_count = (TextView) findViewById(R.id.tv_shop_count);

        // Opens the cart route in the web view when logged in; otherwise it opens the login screen
        // with the "intercept" extra, the same redirect used by every guarded button here.
        rl_shop_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckLogin.hasLogin()) {
                    WebviewDelegate.startWebViewActivty(context, "zendevo://cart", null);
                } else {
                    Intent intent = new Intent(context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);
                }
            }
        });

        // The share dialog opens only when isWXAppInstalled returns true; otherwise the tap does
        // nothing and shows no message.
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WXPayDelegate.isWXAppInstalled(context)) {
                    showShare();
                }
            }
        });

        // Opens the chat only when Unicorn reports the service as available; otherwise the tap
        // does nothing.
        rl_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Unicorn.isServiceAvailable()) {
                    //设置用户信息
                    YSFUserInfo userInfo = new YSFUserInfo();
                    userInfo.userId = ToolUtils.getUid(); // 用户帐号

                    // Profile data is a JSON array of key objects. Nickname and avatar fall back
                    // to empty strings when there is no local user, and the phone entry carries a
                    // hidden flag instead of a value. A JSONException is swallowed, so whatever
                    // was added before it is still sent.
                    JSONArray jsonArray = new JSONArray();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("key", "real_name"); // 设置昵称
                        jsonObject.put("value", ((LocalUserInfo != null) && (LocalUserInfo.nickname != null)) ? LocalUserInfo.nickname : "");
                        jsonArray.put(jsonObject);

                        jsonObject = new JSONObject();
                        jsonObject.put("key", "mobile_phone"); // 隐藏电话
                        jsonObject.put("hidden", true);
                        jsonArray.put(jsonObject);

                        jsonObject = new JSONObject();
                        jsonObject.put("key", "avatar"); // 设置头像地址
                        jsonObject.put("value", (LocalUserInfo != null) ? LocalUserInfo.avatar : "");
                        jsonArray.put(jsonObject);

                        jsonObject = new JSONObject();
                        jsonObject.put("key", "mobile_phone"); // 隐藏电话
                        jsonObject.put("hidden", true);
                        jsonArray.put(jsonObject);

                    } catch (JSONException e) {
                    }
                    userInfo.data = jsonArray.toString();
                    Unicorn.setUserInfo(userInfo);

                    // Until the product has loaded, the chat uses the fixed title and an empty
                    // link; once the model has a name and an id, it uses the product name and a
                    // page link built from the id.
                    String title = "商品详情";
                    String link = "";
                    if (goodsDetailModel != null) {
                        if (!TextUtils.isEmpty(goodsDetailModel.name)) {
                            title = goodsDetailModel.name;
                        }
                        if (!TextUtils.isEmpty(goodsDetailModel.id)) {
                            link = "https://shop.example/wx.php/About/app_good_detail?gid=" + goodsDetailModel.id;
                        }
                    }
                    ConsultSource source = new ConsultSource("", title, link);
                    Unicorn.openServiceActivity(context, title, source);
                }
            }
        });

        // Toggles the favourite state: this needs a login and a loaded model whose is_collection
        // is not empty. A value of "1" means the product is already saved, so the tap deletes it;
        // any other value adds it. Before the model loads, the tap does nothing.
        rl_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckLogin.hasLogin()) {
                    if ((goodsDetailModel != null) && !TextUtils.isEmpty(goodsDetailModel.is_collection)) {
                        boolean isCollected = goodsDetailModel.is_collection.equals("1");
                        if (isCollected) {
                            deleteCollection();
                        } else {
                            addCollection();
                        }
                    }
                } else {
                    Intent intent = new Intent(context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);
                }
            }
        });

        tv_buy_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckLogin.hasLogin()) {
                    // The flag must be set before the popup opens, because the popup's success
                    // callback reads it to decide whether to prepare an order.
                    isBuyNow = true;
                    showPopFormBottom(ll_bottom, true);
                } else {
                    Intent intent = new Intent(context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);
                }
            }
        });

        // The empty view doubles as a retry button; isBusy keeps repeated taps from starting
        // parallel loads.
        ll_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGoodsDetail();
            }
        });

        tv_add_shopcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckLogin.hasLogin()) {
                    // Cleared so the popup's success callback shows the cart badge instead of
                    // preparing an order.
                    isBuyNow = false;
                    showPopFormBottom(ll_bottom, false);
                } else {
                    Intent intent = new Intent(context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);
                }
            }
        });

        // The order of the adds sets the tab order and must match the three titles passed to the
        // adapter below.
        goodsInfoFragment = new GoodsInfoFragment();
        fragmentList.add(goodsInfoFragment);
        goodsDetailFragment = new GoodsDetailFragment();
        fragmentList.add(goodsDetailFragment);
        goodsCommentFragment = new GoodsCommentFragment();
        fragmentList.add(goodsCommentFragment);

        vp_content.setAdapter(new ItemTitlePagerAdapter(getSupportFragmentManager(), fragmentList, new String[]{"商品", "详情", "评价"}));
        // A limit of 3 keeps every page alive, so the fragments are not rebuilt when the user
        // switches tabs and the calls made after a load reach live instances.
        vp_content.setOffscreenPageLimit(3);
        psts_tabs.setViewPager(vp_content);

        // Runs in parallel with the product load started in initData; neither request waits for
        // the other.
        getShareInfo();
    }

    private void initData() {
        zendevoPreferences = new ZendevoPreferences();
        // goodID is set only when the extra is present.
        if (getIntent() != null && getIntent().hasExtra(GOOD_ID)) {
            goodID = getIntent().getStringExtra(GOOD_ID);
        }
        getGoodsDetail();
    }

    public void showPopFormBottom(View parent, boolean isBuyNow) {
        // While a popup is shown, further taps are ignored until its dismiss listener clears
        // isShowAttr.
        if (!isShowAttr) {
            isShowAttr = true;
            // A new window is built on each open with the current goodsDetailModel, so it always
            // reflects the latest loaded product.
            attrWindow = new ChooseGoodsAttrWindow(this, goodsDetailModel, new ChooseGoodsAttrWindow.onAddCartSuccess() {
                @Override
                public void onAddCartSuccess(int shopCartCount) {
                    // With a count above zero, add-to-cart mode shows the count on the badge, for
                    // example 3 shows "3". Buy-now mode hides the badge and passes the same number
                    // to buyNow as the quantity. A count of zero or less hides the badge.
                    if (shopCartCount > 0) {
                        // This reads the outer isBuyNow field, which the click handler set just
                        // before opening the popup.
                        if (!GoodsDetailActivity.this.isBuyNow) {
                            tv_shop_count.setVisibility(View.VISIBLE);
                            tv_shop_count.setText("" + shopCartCount);
                        } else {
                            tv_shop_count.setVisibility(View.GONE);
                        }
                        if (GoodsDetailActivity.this.isBuyNow) {
                            buyNow(shopCartCount);
                        }
                    } else {
                        tv_shop_count.setVisibility(View.GONE);
                    }
                }

                // Forwards price changes to the info fragment so the displayed price follows the
                // user's selection.
                @Override
                public void onPriceUpdate(GoodsDetailModel.price_system price_system) {
                    goodsInfoFragment.onPriceUpdate(price_system);
                }
            }, isBuyNow);
            attrWindow.showAtLocation((View) findViewById(R.id.ll_bottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Dims the activity window behind the popup.
            params = getWindow().getAttributes();
            params.alpha = 0.5f;
            getWindow().setAttributes(params);
            // Restores full opacity and clears the guard; without this listener, the popup could
            // never be opened again.
            attrWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShowAttr = false;
                    params = getWindow().getAttributes();
                    params.alpha = 1.0f;
                    getWindow().setAttributes(params);
                }
            });
        }
    }

    private void getGoodsDetail() {
        // Returns silently while a request is in flight.
        if (isBusy) {
            return;
        }
        // When offline, the only effect is a toast; the current visibility of the content and the
        // retry view is left unchanged.
        if (!ToolUtils.isNetworkConnected()) {
            ToolUtils.toastNetError();
        } else {
            isBusy = true;
            HttpRequest.getRetrofit().getGoodsInfo(goodID, ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if ((response != null) && (response.body() != null)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            Log.v("zdxde", "  detail ->  " + jsonObject.toString());
                            // An "errno" of "0" means success: the model is built from "data", and
                            // each fragment is then told to pull it from this activity.
                            if (jsonObject.optString("errno").equals("0")) {
                                goodsDetailModel = new GoodsDetailModel(jsonObject.optJSONObject("data"));
                                goodsInfoFragment.getGoodsDetailModel();
                                goodsDetailFragment.getGoodsDetailModel();
                                goodsCommentFragment.getGoodsDetailModel();
                                // Shows the pager and the bottom bar and hides the retry view, the
                                // reverse of what onFailure does.
                                ll_empty.setVisibility(View.GONE);
                                ll_bottom.setVisibility(View.VISIBLE);
                                vp_content.setVisibility(View.VISIBLE);
                                // Syncs the favourite icon with the server's value, which also
                                // rewrites is_collection through updateCollectonIcon.
                                if ((goodsDetailModel != null) && (goodsDetailModel.is_collection != null)) {
                                    boolean isCollected = goodsDetailModel.is_collection.equals("1");
                                    updateCollectonIcon(isCollected);
                                }
                                initPrice();
                                // Fills two of the three share fields; the logo comes from
                                // getShareInfo.
                                weixin_share_info = goodsDetailModel.sec_name;
                                weixin_share_title = goodsDetailModel.name;
                            } else if (!TextUtils.isEmpty(jsonObject.optString("errno"))
                                    && !TextUtils.isEmpty(jsonObject.optString("errdesc"))) {
                                ToolUtils.toast(jsonObject.optString("errdesc"));
                            }
                        } catch (JSONException e) {
                            isBusy = false;
                            e.printStackTrace();
                        } catch (IOException e) {
                            isBusy = false;
                            e.printStackTrace();
                        }
                    }
                    // Reached after every response, including an empty body or a parse error, so
                    // the busy flag always clears.
                    isBusy = false;
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network failure, only the retry view is shown, so the user can tap to
                    // load again.
                    ll_empty.setVisibility(View.VISIBLE);
                    ll_bottom.setVisibility(View.GONE);
                    vp_content.setVisibility(View.GONE);
                    isBusy = false;
                }
            });
        }
    }

    private void initPrice() {
        // Builds an attribute window in buy-now mode for the freshly loaded model without showing
        // it; its price updates reach the info fragment just like those of the visible popup. Its
        // success callback differs from showPopFormBottom's in that a count of zero leaves the
        // badge unchanged.
        attrWindow = new ChooseGoodsAttrWindow(this, goodsDetailModel, new ChooseGoodsAttrWindow.onAddCartSuccess() {
            @Override
            public void onAddCartSuccess(int shopCartCount) {
                if (shopCartCount > 0) {
                    if (!isBuyNow) {
                        tv_shop_count.setVisibility(View.VISIBLE);
                        tv_shop_count.setText("" + shopCartCount);
                    } else {
                        tv_shop_count.setVisibility(View.GONE);
                    }

                    if (isBuyNow) {
                        buyNow(shopCartCount);
                    }
                }
            }

            @Override
            public void onPriceUpdate(GoodsDetailModel.price_system price_system) {
                goodsInfoFragment.onPriceUpdate(price_system);
            }
        }, true);

    }

    /**
     * Used by the fragments to pull the product after each load; it returns null until the first
     * successful load.
     */
    public GoodsDetailModel getGoodsDetailModel() {
        return goodsDetailModel;
    }

    public void showParamWindow() {
        // Does nothing while the window is already open or before the product has loaded.
        if (isShowParam || (goodsDetailModel == null)) {
            return;
        }
        // Also does nothing when the product has no parameters, so an empty window never appears.
        if ((goodsDetailModel.product_params == null) || (goodsDetailModel.product_params.size() == 0)) {
            return;
        }
        isShowParam = true;

        // A local variable, so the attribute-popup field keeps its current reference.
        GoodsParamsWindow paramsWindow = new GoodsParamsWindow(this, goodsDetailModel.product_params);
        paramsWindow.showAtLocation((View) findViewById(R.id.ll_bottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        // Restores window opacity and clears isShowParam so the window can be opened again.
        paramsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowParam = false;
                params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Asks the server to prepare an order for goodID with the given quantity sent as a string
     * along with the token, uid and "android". On errno "0", it opens the confirm screen with the
     * returned "data" string as order_id and pre_order set to true; any other code shows errdesc.
     */
    private void buyNow(int shopCount) {
        if (!ToolUtils.isNetworkConnected()) {
            ToolUtils.toastNetError();
        } else {
            HttpRequest.getRetrofit().prepareOrder("android", ToolUtils.getToken(), ToolUtils.getUid(), goodID, "" + shopCount).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if ((response != null) && (response.body() != null)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());

                            Log.v("zdxorder", "  order buy now ->" + jsonObject.toString());
                            if (jsonObject.optString("errno").equals("0")) {
                                Intent intent = new Intent(context, ConfirmOrderActivity.class);
                                intent.putExtra("order_id", jsonObject.optString("data"));
                                intent.putExtra("pre_order", true);
                                startActivity(intent);
                            } else {
                                ToolUtils.toast(jsonObject.optString("errdesc"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Only network-level failures reach here; server error codes are handled in
                    // onResponse.
                    ToolUtils.toast("生成订单失败");
                }
            });
        }
    }


    /**
     * When offline, no request is made and no message is shown; parse errors and network failures
     * are likewise silent.
     */
    private void addCollection() {
        if (ToolUtils.isNetworkConnected()) {
            HttpRequest.getRetrofit().addCollection(goodID, ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if ((response != null) && (response.body() != null)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());

                            // On success, updateCollectonIcon(true) also sets is_collection to
                            // "1", so the next tap on the favourite button deletes the entry.
                            if (jsonObject.optString("errno").equals("0")) {
                                ToolUtils.toast("收藏成功");
                                updateCollectonIcon(true);
                            } else {
                                ToolUtils.toast(jsonObject.optString("errdesc"));
                            }
                        } catch (JSONException e) {
                        } catch (IOException e) {
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Mirrors addCollection, but a server error code shows no message here.
     */
    private void deleteCollection() {
        if (ToolUtils.isNetworkConnected()) {
            HttpRequest.getRetrofit().deleteCollection(goodID, ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if ((response != null) && (response.body() != null)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());

                            if (jsonObject.optString("errno").equals("0")) {
                                ToolUtils.toast("取消收藏成功");
                                // Sets is_collection back to "0", so the next tap adds the entry
                                // again.
                                updateCollectonIcon(false);
                            }
                        } catch (JSONException e) {
                        } catch (IOException e) {
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        }
    }

    /**
     * collect_icon marks a saved product, and user_icon_collect marks an unsaved one.
     */
    private void updateCollectonIcon(boolean isCollected) {
        if (isCollected) {
            iv_collect.setImageResource(R.drawable.collect_icon);
        } else {
            iv_collect.setImageResource(R.drawable.user_icon_collect);
        }

        // The model is updated only when it already has a non-empty value, the same condition the
        // favourite click checks. For example, "0" becomes "1" after a successful add, and the
        // next click then takes the delete branch.
        if ((goodsDetailModel != null) && !TextUtils.isEmpty(goodsDetailModel.is_collection)) {
            goodsDetailModel.is_collection = isCollected ? "1" : "0";
        }
    }

    private void showShare() {
        // The dialog is created once and reused, but its content view is inflated again on every
        // open.
        if (shareDialog == null) {
            shareDialog = new Dialog(this, R.style.common_dialog);
        }
        // A second tap while the dialog is showing is ignored.
        if (shareDialog.isShowing()) {
            return;
        }
        // All three share fields are required; if getShareInfo failed, the logo is still empty and
        // the user sees a failure toast instead of the dialog.
        if (TextUtils.isEmpty(weixin_share_logo) || TextUtils.isEmpty(weixin_share_info) || TextUtils.isEmpty(weixin_share_title)) {
            ToolUtils.toast("获取分享信息失败");
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.sharedialoglayout, null);
        shareDialog.setContentView(view);
        shareDialog.show();

        // One listener serves all three views. The weixin view passes 1 and the pengyou view
        // passes 0 as weShare's last argument. Cancel falls to the default branch, and every path
        // dismisses the dialog.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_share_pengyou:
                        // weShare runs on a new background thread rather than on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The shared link is built from goodID.
                                WXPayDelegate.weShare(context, weixin_share_logo, weixin_share_info, weixin_share_title, "https://shop.example/wx.php/Good/detail?gid=" + goodID, 0);
                            }
                        }).start();
                        break;
                    case R.id.view_share_weixin:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                WXPayDelegate.weShare(context, weixin_share_logo, weixin_share_info, weixin_share_title, "https://shop.example/wx.php/Good/detail?gid=" + goodID, 1);
                            }
                        }).start();
                        break;
                    default:
                        break;
                }
                shareDialog.dismiss();
            }
        };
        ViewGroup mViewWeixin = (ViewGroup) view.findViewById(R.id.view_share_weixin);
        ViewGroup mViewPengyou = (ViewGroup) view.findViewById(R.id.view_share_pengyou);
        Button mBtnCancel = (Button) view.findViewById(R.id.share_cancel_btn);

        mViewWeixin.setOnClickListener(clickListener);
        mViewPengyou.setOnClickListener(clickListener);
        mBtnCancel.setOnClickListener(clickListener);

        // Removing the decor padding and setting MATCH_PARENT width makes the dialog span the full
        // screen width, anchored at the bottom.
        Window window = shareDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    private void getShareInfo() {
        // When offline, no request is made and weixin_share_logo stays null, so showShare will
        // refuse to open.
        if (ToolUtils.isNetworkConnected()) {
            HttpRequest.getRetrofit().getShareInfo().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if ((response != null) && (response.body() != null)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());

                            Log.v("zdxshare", "   分享信息 " + jsonObject.toString());
                            // Only the logo is taken from this response; the title and text come
                            // from the product load.
                            if (jsonObject.optString("errno").equals("0")) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                weixin_share_logo = data.optString("weixin_share_logo");
                            }
                        } catch (JSONException e) {
                        } catch (IOException e) {
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        }
    }
}
