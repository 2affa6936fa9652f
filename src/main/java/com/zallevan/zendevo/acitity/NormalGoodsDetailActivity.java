/*
 * Shows a regular product's detail screen with a bottom bar for cart, favourite, customer chat,
 * buy-now and add-to-cart, on top of the fragments and views that BaseGoodsDetailActivity
 * provides. initData fetches the product with Retrofit and parses it into goodsDetailModel. It
 * then refreshes, in this order, the fragments, the collect icon, the bottom-bar mode, the
 * attribute window and the share info. Several click handlers and both popups read that model.
 * Buying and adding go either through a ChooseGoodsAttrWindow, whose callback reads isBuyNow to
 * choose between updating the cart badge and creating an order, or, in activity mode, straight to
 * the server with quantity one. Busy and showing flags keep requests and popups from overlapping,
 * and popups dim the window through the shared params field until they are dismissed.
 */
package com.zallevan.zendevo.acitity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.fragment.gooddetails.BaseInfoFragment;
import com.zallevan.zendevo.fragment.gooddetails.NormalGoodsInfoFragment;
import com.zallevan.zendevo.model.CheckLogin;
import com.zallevan.zendevo.model.GoodsDetailModel;
import com.zallevan.zendevo.model.UpdateCartEvent;
import com.zallevan.zendevo.model.WebviewDelegate;
import com.zallevan.zendevo.widget.ChooseGoodsAttrWindow;
import com.zallevan.zendevo.widget.GoodsParamsWindow;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public
class NormalGoodsDetailActivity extends BaseGoodsDetailActivity {

    /**
     * Views of the inflated bottom bar; they are null until initBottomView runs with a non-null
     * ll_bottom, and initListener and the later UI updates rely on them being bound.
     */
    private RelativeLayout rl_shop_car;//购物车
    private RelativeLayout rl_collect;
    private RelativeLayout rl_kefu;
    private TextView tv_buy_now;
    private TextView tv_add_shopcar;
    private TextView tv_shop_count;
    private ImageView iv_collect;

    /**
     * Parsed server data for the product; it stays null until initData gets a response whose errno
     * is "0", and each later successful load replaces it.
     */
    private GoodsDetailModel goodsDetailModel;
    /**
     * Read inside the attribute window's onAddCartSuccess callbacks, so each button sets it before
     * opening the window to decide whether a confirmed count adds to the cart or creates an order.
     */
    private boolean isBuyNow = false;
    /**
     * Replaced by initPrice after every load and again by each showPopFormBottom call; buyNow
     * reads its selected goods status, so it must have been created before an order is placed.
     */
    private ChooseGoodsAttrWindow attrWindow;

    /**
     * Window attributes whose alpha is dropped to 0.5 while a popup is shown and restored to 1 on
     * dismiss; it is first read in initBottomView, which must run before showPopFormBottom uses
     * it.
     */
    private WindowManager.LayoutParams params;
    /**
     * Activity-mode ("qianggou") controls, shown instead of the regular buy and add buttons when
     * initBottomLayout finds an active promotion.
     */
    private RelativeLayout rl_qianggou_now;
    private RelativeLayout rl_qianggou_add;
    private TextView tv_qianggou_real_price;
    private TextView tv_qianggou_add;
    private TextView tv_qianggou_now;
    private TextView tv_qianggou_now_price;
    /**
     * Starts false, so the first onResume only sets it and does not call initData; every later
     * resume reloads the product.
     */
    private Boolean isFirtStart = false;

    @Override
    public void initID() {
        // goodID is left unchanged when the launching intent carries no "goods" extra.
        if (getIntent() != null) {
            if (getIntent().hasExtra("goods")) {
                goodID = getIntent().getStringExtra("goods");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirtStart) {
            initData();
        }
        isFirtStart = true;
    }

    @Override
    public void initInfoFragment() {
        goodsInfoFragment = new NormalGoodsInfoFragment();
    }

    @Override
    public void initBottomView() {
        if (ll_bottom != null) {
            // Captured here so the popups can change the window alpha later without reading the
            // attributes first.
            params = getWindow().getAttributes();
            LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.normal_goods_detail_bottom_layout, null);
            rl_shop_car = (RelativeLayout) view.findViewById(R.id.rl_shop_car);
            rl_collect = (RelativeLayout) view.findViewById(R.id.rl_collect);
            rl_kefu = (RelativeLayout) view.findViewById(R.id.rl_kefu);
            tv_buy_now = (TextView) view.findViewById(R.id.tv_buy_now);
            tv_add_shopcar = (TextView) view.findViewById(R.id.tv_add_shopcar);
            tv_shop_count = (TextView) view.findViewById(R.id.tv_shop_count);
            iv_collect = (ImageView) view.findViewById(R.id.iv_collect);

            rl_qianggou_now = (RelativeLayout) view.findViewById(R.id.rl_qianggou_now);
            rl_qianggou_add = (RelativeLayout) view.findViewById(R.id.rl_qianggou_add);
            tv_qianggou_real_price = (TextView) view.findViewById(R.id.tv_qianggou_real_price);
            tv_qianggou_add = (TextView) view.findViewById(R.id.tv_qianggou_add);
            tv_qianggou_now = (TextView) view.findViewById(R.id.tv_qianggou_now);
            tv_qianggou_now_price = (TextView) view.findViewById(R.id.tv_qianggou_now_price);

            // Must run after all findViewById calls above, because it sets listeners on those
            // fields.
            initListener();
            // Clearing the container first keeps a repeated call from stacking a second bar under
            // the first.
            ll_bottom.removeAllViews();
            // The bar fills the width at a fixed height of 50 dp, converted to pixels for the
            // current screen density.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToolUtils.dp2px(50f));
            ll_bottom.addView(view, layoutParams);
            // Cached for the customer-service click, which falls back to empty values when this
            // lookup returns null.
            LocalUserInfo = ToolUtils.getUserInfo(new ZendevoPreferences(AppDelegate.getAppContext()));
        }
    }

    /**
     * Wires every bottom-bar button. Each action that needs an account first checks
     * CheckLogin.hasLogin and otherwise opens LoginRegisterActivity with "intercept" set to true;
     * customer service skips that check and does nothing unless Unicorn reports its service as
     * available.
     */
    private void initListener() {
        rl_shop_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //购物车
                if (CheckLogin.hasLogin()) {
                    WebviewDelegate.startWebViewActivty(context, "zendevo://cart", null);
                } else {
                    Intent intent = new Intent(context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);
                }
            }
        });
        rl_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //客服
                if (Unicorn.isServiceAvailable()) {
                    YSFUserInfo userInfo = new YSFUserInfo();
                    // The user id passed to the chat service is the logged-in user's uid.
                    userInfo.userId = ToolUtils.getUid();

                    // Builds the extra user profile as a JSON array of key/value objects,
                    // serialised into userInfo.data. If a JSONException is thrown, the entries
                    // added before it are kept and the chat still opens.
                    JSONArray jsonArray = new JSONArray();

                    try {
                        JSONObject json = new JSONObject();
                        json.put("key", "real_name");
                        json.put("value", LocalUserInfo != null && LocalUserInfo.nickname != null ? LocalUserInfo.nickname : "");
                        jsonArray.put(json);

                        json = new JSONObject();
                        json.put("key", "mobile_phone");
                        json.put("hidden", true);
                        jsonArray.put(json);

                        json = new JSONObject();
                        json.put("key", "avatar");
                        json.put("value", LocalUserInfo != null ? LocalUserInfo.avatar : "");
                        jsonArray.put(json);

                        json = new JSONObject();
                        json.put("key", "mobile_phone");
                        json.put("hidden", true);
                        jsonArray.put(json);
                    } catch (JSONException e) {
                    }
                    userInfo.data = jsonArray.toString();

                    Unicorn.setUserInfo(userInfo);
                    // The chat title defaults to the fixed "商品详情" text until the model has a
                    // non-empty name. The consult link stays empty unless the model has a
                    // non-empty id.
                    String title = "商品详情";
                    String link = "";
                    if (goodsDetailModel != null) {
                        if (!TextUtils.isEmpty(goodsDetailModel.name)) {
                            title = goodsDetailModel.name;
                        }
                        if (!TextUtils.isEmpty(goodsDetailModel.id)) {
                            link = "https://mall.example/wx.php/About/app_good_detail?gid=" + goodsDetailModel.id;
                        }
                    }
                    ConsultSource source = new ConsultSource("", title, link);
                    Unicorn.openServiceActivity(context, title, source);
                }
            }
        });
        rl_collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //收藏
                if (CheckLogin.hasLogin()) {
                    // Toggles the favourite: is_collection "1" removes it and any other non-empty
                    // value adds it. With no model yet, or an empty flag, the click does nothing.
                    if (goodsDetailModel != null && !TextUtils.isEmpty(goodsDetailModel.is_collection)) {
                        if (goodsDetailModel.is_collection.equals("1")) {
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
                //立即购买
                if (CheckLogin.hasLogin()) {
                    // Set before opening the window so that its confirm callback takes the order
                    // path instead of the cart path.
                    isBuyNow = true;
                    showPopFormBottom(true);
                } else {
                    Intent intent = new Intent(context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);
                }
            }
        });
        rl_qianggou_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //立即购买
                if (CheckLogin.hasLogin()) {
                    // Activity mode skips attribute selection and orders a quantity of 1 directly.
                    buyNow(1);
                } else {
                    Intent intent = new Intent(context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);
                }
            }
        });
        tv_add_shopcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加入购物车
                if (CheckLogin.hasLogin()) {
                    isBuyNow = false;
                    showPopFormBottom(false);
                } else {
                    Intent intent = new Intent(context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);
                }
            }
        });
        rl_qianggou_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加入购物车
                if (CheckLogin.hasLogin()) {
                    // Activity mode adds a quantity of 1 straight to the cart, without the
                    // attribute window.
                    addToShopCar();
                } else {
                    Intent intent = new Intent(context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Chooses the bar layout: has_activity "1" together with a non-null activity shows the
     * promotion pair with the crossed and current prices prefixed by "¥", and any other case shows
     * the regular buy and add buttons.
     */
    private void initBottomLayout() {
        if (goodsDetailModel != null && goodsDetailModel.has_activity.equals("1") && goodsDetailModel.activity != null) {
            rl_qianggou_add.setVisibility(View.VISIBLE);
            rl_qianggou_now.setVisibility(View.VISIBLE);
            tv_buy_now.setVisibility(View.GONE);
            tv_add_shopcar.setVisibility(View.GONE);
            if (tv_qianggou_real_price != null && goodsDetailModel != null && goodsDetailModel.price_system != null) {
                tv_qianggou_real_price.setText("¥" + goodsDetailModel.price_system.crossed_price);
            }
            if (tv_qianggou_now_price != null && goodsDetailModel != null && goodsDetailModel.price_system != null) {
                tv_qianggou_now_price.setText("¥" + goodsDetailModel.price_system.price);
            }
        } else {
            rl_qianggou_add.setVisibility(View.GONE);
            rl_qianggou_now.setVisibility(View.GONE);
            tv_buy_now.setVisibility(View.VISIBLE);
            tv_add_shopcar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exposes the loaded model to fragments and widgets; it returns null before the first
     * successful load.
     */
    public GoodsDetailModel getGoodsDetailModel() {
        return goodsDetailModel;
    }

    /**
     * User record cached by initBottomView and used only to fill the customer-service profile.
     */
    private UserInfo LocalUserInfo;

    /**
     * Opens a fresh attribute window over the bottom bar. The buyNow flag is passed to the window,
     * and the callback uses isBuyNow. A count above 0 either shows it on the cart badge or, in
     * buy-now mode, hides the badge and orders that count; a count of 0 or less hides the badge.
     */
    public void showPopFormBottom(boolean buyNow) {
        // isShowAttr keeps a second tap from opening another window on top; the dismiss listener
        // clears it again.
        if (isShowAttr) return;
        isShowAttr = true;
        attrWindow = new ChooseGoodsAttrWindow(this, goodsDetailModel, new ChooseGoodsAttrWindow.onAddCartSuccess() {
            @Override
            public void onAddCartSuccess(int count) {

                if (count > 0) {
                    if (!isBuyNow) {
                        tv_shop_count.setVisibility(View.VISIBLE);
                        tv_shop_count.setText(count + "");
                    } else {
                        tv_shop_count.setVisibility(View.GONE);
                    }
                    if (isBuyNow) {
                        buyNow(count);
                    }
                } else {
                    tv_shop_count.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPriceUpdate(GoodsDetailModel.price_system data) {
                if (goodsInfoFragment instanceof NormalGoodsInfoFragment) {
                    ((NormalGoodsInfoFragment) goodsInfoFragment).onPriceUpdate(data);
                }
            }
        }, buyNow);
        attrWindow.showAtLocation((View) findViewById(R.id.ll_bottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        attrWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowAttr = false;
                //7.点击其他地方消失
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * 添加收藏
     */
    private void addCollection() {
        // Sends the add-favourite request only when a network is connected; offline, the click
        // does nothing and shows no message.
        if (ToolUtils.isNetworkConnected()) {
            HttpRequest.getRetrofit().addCollection(goodID, ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            // An errno of "0" marks success and switches the icon and the model
                            // flag to collected. Any other errno shows the server's errdesc, and
                            // parse and read errors end silently.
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
     * 取消收藏
     */
    private void deleteCollection() {
        // Sends the remove-favourite request only when online. Only an errno of "0" changes the
        // icon and shows a message; other replies are ignored.
        if (ToolUtils.isNetworkConnected()) {
            HttpRequest.getRetrofit().deleteCollection(goodID, ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            if (jsonObject.optString("errno").equals("0")) {
                                ToolUtils.toast("取消收藏成功");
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
     * 立即购买生成订单
     */
    private void buyNow(int count) {
        // Asks the server to create an order and, on errno "0", opens ConfirmOrderActivity with
        // the returned "data" value as order_id. Offline, or on a network failure, it shows an
        // error toast instead.
        if (ToolUtils.isNetworkConnected()) {
            // The quantity is sent as a decimal string, for example 2 becomes "2". The product is
            // the chosen combination, as for the cart, or the goodID from the intent.
            HttpRequest.getRetrofit().prepareOrder("android", ToolUtils.getToken(), ToolUtils.getUid(), attrWindow.getGoodsStatus() != null ? attrWindow.getGoodsStatus().goods_id : goodID, count + "").enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            Log.v("zdxorder", "  order buy now ->" + jsonObject.toString());
                            if (jsonObject.optString("errno").equals("0")) {
                                Intent intent = new Intent(context, ConfirmOrderActivity.class);
                                intent.putExtra("order_id", jsonObject.optString("data"));
                                intent.putExtra("qianggou", true);
                                intent.putExtra("pre_order", true);//立即购买 生成订单时标记
                                context.startActivity(intent);
                            } else {
                                ToolUtils.toast(jsonObject.optString("errdesc"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            Log.v("zdxorder", "  eee->  " + e.toString());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ToolUtils.toast("生成订单失败");
                }
            });
        } else {
            ToolUtils.toastNetError();
        }
    }

    /**
     * Keeps the icon and model in step. The flag becomes "1" or "0" only when it already had a
     * non-empty value, so a product that arrived with no flag keeps it empty, and the collect
     * button stays inactive for it.
     */
    private void updateCollectonIcon(boolean isCollected) {
        if (isCollected) {//已收藏
            iv_collect.setImageResource(R.drawable.collect_icon);
        } else {//未收藏
            iv_collect.setImageResource(R.drawable.user_icon_collect);
        }
        if (goodsDetailModel != null && !TextUtils.isEmpty(goodsDetailModel.is_collection)) {
            goodsDetailModel.is_collection = isCollected ? "1" : "0";
        }
    }

    //初始化需要展示的价格数据
    private void initPrice() {
        // Builds the attribute window without showing it, in buy-now mode, after each load. This
        // gives buyNow a window to query for the selected goods id and wires its price updates to
        // the info fragment. Unlike the popup's callback, a count of 0 or less leaves the badge as
        // it is.
        attrWindow = new ChooseGoodsAttrWindow(this, goodsDetailModel, new ChooseGoodsAttrWindow.onAddCartSuccess() {
            @Override
            public void onAddCartSuccess(int count) {
                if (count > 0) {
                    if (!isBuyNow) {
                        tv_shop_count.setVisibility(View.VISIBLE);
                        tv_shop_count.setText(count + "");
                    } else {
                        tv_shop_count.setVisibility(View.GONE);
                    }
                    if (isBuyNow) {
                        buyNow(count);
                    }
                }
            }

            @Override
            public void onPriceUpdate(GoodsDetailModel.price_system data) {
                if (goodsInfoFragment instanceof NormalGoodsInfoFragment) {
                    ((NormalGoodsInfoFragment) goodsInfoFragment).onPriceUpdate(data);
                }
            }
        }, true);
    }

    /**
     * Guards against overlapping popups; each is set when its window opens and cleared only by
     * that window's dismiss listener.
     */
    private boolean isShowAttr = false;
    private boolean isShowParam = false;

    /**
     * 展示参数详情重叠View
     */
    public void showParamWindow() {
        // Does nothing while a parameters window is already showing, before the product has
        // loaded, or when the product has no parameters.
        if (isShowParam || goodsDetailModel == null) {
            return;
        }
        if (goodsDetailModel.product_params == null || goodsDetailModel.product_params.size() == 0) {
            return;
        }
        isShowParam = true;
        GoodsParamsWindow paramsWindow = new GoodsParamsWindow(this, goodsDetailModel.product_params);
        paramsWindow.showAtLocation((View) findViewById(R.id.ll_bottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
        //2.屏幕背景变暗
        params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        paramsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowParam = false;
                //7.点击其他地方消失
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }


    @Override
    public String getID() {
        // Returns the id parsed from the server, not the intent's goodID, so it is null until a
        // load has succeeded.
        return goodsDetailModel != null ? goodsDetailModel.id : null;
    }

    /**
     * Guards initData so that overlapping resumes or calls send at most one product request at a
     * time.
     */
    private boolean isBusy = false;

    @Override
    public void initData() {
        if (isBusy) return;
        // When offline it shows a toast and returns before isBusy is set, so a later call can
        // still try again.
        if (!ToolUtils.isNetworkConnected()) {
            ToolUtils.toastNetError();
            return;
        }
        isBusy = true;
        HttpRequest.getRetrofit().getGoodsInfo(goodID, ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.body().string().toString());
                        Log.v("zdxdeeeeee", "  detail ->  " + jsonObject.toString());
                        if (jsonObject.optString("errno").equals("0")) {
                            // The model is assigned before the fragments are notified and before
                            // the bottom bar, price window and share info are built, because each
                            // of them reads goodsDetailModel.
                            goodsDetailModel = new GoodsDetailModel(jsonObject.optJSONObject("data"));
                            if (goodsInfoFragment instanceof BaseInfoFragment) {
                                ((BaseInfoFragment) goodsInfoFragment).getGoodsDetailModel();
                            }
                            goodsDetailFragment.getGoodsDetailModel();
                            goodsCommentFragment.getGoodsDetailModel();
                            // A successful load hides the empty view and shows the bottom bar and
                            // pager, reversing what onFailure does.
                            ll_empty.setVisibility(View.GONE);
                            ll_bottom.setVisibility(View.VISIBLE);
                            vp_content.setVisibility(View.VISIBLE);
                            if (goodsDetailModel != null && goodsDetailModel.is_collection != null) {
                                boolean isCollected = goodsDetailModel.is_collection.equals("1") ? true : false;
                                updateCollectonIcon(isCollected);//更新收藏状态
                            }
                            initBottomLayout();
                            initPrice();//价格
                            initShareInfo(goodsDetailModel.sec_name, goodsDetailModel.name, "");
                        } else if (!TextUtils.isEmpty(jsonObject.optString("errno")) && !TextUtils.isEmpty(jsonObject.optString("errdesc"))) {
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
                // Reached after the caught exceptions as well, so the guard is released on every
                // normal return, even when the body is null.
                isBusy = false;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure switches to the empty view and hides both the bottom bar and
                // the content pager.
                ll_empty.setVisibility(View.VISIBLE);
                ll_bottom.setVisibility(View.GONE);
                vp_content.setVisibility(View.GONE);
                isBusy = false;
            }
        });
    }

    /**
     * Keeps repeated taps from sending several add-to-cart requests at once.
     */
    private boolean isAddCartBusy = false;

    /**
     * 加入购物车
     */
    private void addToShopCar() {
        if (isAddCartBusy) return;
        if (!ToolUtils.isNetworkConnected()) {
            ToolUtils.toastNetError();
        } else {
            isAddCartBusy = true;
            // Uses the id parsed from the loaded model, not the intent's goodID, and always sends
            // a quantity of "1".
            HttpRequest.getRetrofit().getAddCart(goodsDetailModel.id, "1", ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            Log.v("zdxcart", "   加入购物车成功   " + jsonObject.toString());
                            if (jsonObject.optString("errno").equals("0")) {
                                // Success needs errno "0" and also a non-empty "data" value. Only
                                // then are a cart update event posted and the local badge raised
                                // by one.
                                if (!TextUtils.isEmpty(jsonObject.optString("data"))) {//添加成功
                                    ToolUtils.toast("加入购物车成功");
                                    //更新购物车
                                    EventBus.getDefault().post(new UpdateCartEvent());
                                    tv_shop_count.setVisibility(View.VISIBLE);
                                    String shopCount = tv_shop_count.getText().toString();
                                    if (!TextUtils.isEmpty(shopCount)) {
                                        // parseInt throws NumberFormatException on non-numeric
                                        // badge text; only JSONException and IOException are
                                        // caught, so such text would end this callback before
                                        // isAddCartBusy is reset.
                                        int count = Integer.parseInt(shopCount);
                                        // A badge reading "0" becomes "1".
                                        if (count >= 0) {
                                            count += 1;
                                        }
                                        // For example, a badge reading "3" becomes "4", while
                                        // negative text such as "-2" skips the increment and is
                                        // written back unchanged.
                                        tv_shop_count.setText(count + "");
                                    } else {
                                        // An empty badge counts as zero items, so the first add
                                        // shows "1".
                                        tv_shop_count.setText("1");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            isAddCartBusy = false;
                        } catch (IOException e) {
                            isAddCartBusy = false;
                        }
                    }
                    // isAddCartBusy is cleared on every path that returns normally, including null
                    // responses, non-zero errno and caught exceptions, so the button never stays
                    // locked after a completed call.
                    isAddCartBusy = false;
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failure releases the guard silently, with no message to the user.
                    isAddCartBusy = false;
                }
            });
        }
    }
}
