/*
 * Loads one goods item's detail by the id passed in the Intent and builds the bottom bar for it,
 * with cart, favourite, customer-service, buy-now and add-to-cart actions. initData fetches the
 * item through Retrofit and stores the parsed GoodsDetailModel. After that it shows the content,
 * sets the favourite icon, fills the prices and builds the attribute window. The click handlers
 * send more Retrofit calls, and each JSON reply counts as a success only when "errno" reads "0".
 * The model, the bottom-bar views and the busy flags are shared state between the async callbacks
 * and the handlers, and all of those callbacks write to that state.
 */
package com.zallevan.zendevo.acitity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fills in the hooks of BaseGoodsDetailActivity, such as initID, initInfoFragment, initBottomView,
 * initData and getID, for this detail screen; fields like goodID, ll_bottom, context and the
 * fragments are inherited from that base class.
 */
public class QiangGouGoodsDetailActivity extends BaseGoodsDetailActivity {

    /**
     * Stays null until initData gets a reply whose errno is "0". getID, the favourite and
     * customer-service handlers and updateCollectonIcon test it for null before reading it.
     */
    private GoodsDetailModel goodsDetailModel;

    /**
     * A snapshot of the stored user taken once in initID; it may be null, and the customer-service
     * handler then sends "" for the nickname and avatar.
     */
    private UserInfo LocalUserInfo;
    private RelativeLayout rl_shop_car;
    private RelativeLayout rl_collect;
    private RelativeLayout rl_group_price;
    private RelativeLayout rl_buy;
    private TextView tv_shop_count;
    private RelativeLayout rl_kefu;
    private TextView tv_collect;
    private TextView tv_group_price;
    private TextView tv_buy_price;
    private ImageView iv_collect;
    private ProgressDialog progressDialog;
    /**
     * In the attribute window's callback, this decides whether a chosen count updates the cart
     * badge or goes straight to buyNow; it starts out false.
     */
    private boolean isBuyNow = false;
    /**
     * Set when an add-to-cart request is sent and cleared by its callback.
     */
    private boolean isAddCartBusy = false;
    /**
     * Stops initData from starting a second detail request while one is still in flight.
     */
    private boolean isBusy = false;
    private WindowManager.LayoutParams params;
    private ChooseGoodsAttrWindow attrWindow;


    @Override
    public void initID() {
        // goodID is replaced only when the "goods" extra is present; otherwise the inherited value
        // stays as it was.
        if (getIntent() != null && getIntent().hasExtra("goods")) {
            goodID = getIntent().getStringExtra("goods");
        }
        // Read once here, so a nickname or avatar that changes while this screen is open is not
        // picked up by the customer-service handler.
        LocalUserInfo = ToolUtils.getUserInfo(new ZendevoPreferences(AppDelegate.getAppContext()));
    }

    @Override
    public void initInfoFragment() {
        // onPriceUpdate in initPrice forwards prices only when this field is a
        // NormalGoodsInfoFragment, so a different fragment type here would silently drop those
        // updates.
        goodsInfoFragment = new NormalGoodsInfoFragment();
    }

    @Override
    public void initBottomView() {

        // When ll_bottom is null, no bottom view, listener or progress dialog is created, and the
        // bar's view fields stay null.
        if (ll_bottom != null) {
            LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.qianggou_bottom_layout, null);
            rl_shop_car = view.findViewById(R.id.rl_shop_car);
            rl_collect = view.findViewById(R.id.rl_collect);
            rl_group_price = view.findViewById(R.id.rl_group_price);
            rl_buy = view.findViewById(R.id.rl_buy);
            tv_shop_count = view.findViewById(R.id.tv_shop_count);
            rl_kefu = view.findViewById(R.id.rl_kefu);
            tv_collect = view.findViewById(R.id.tv_collect);
            tv_group_price = view.findViewById(R.id.tv_group_price);
            tv_buy_price = view.findViewById(R.id.tv_buy_price);
            iv_collect = view.findViewById(R.id.iv_collect);
            // This has to run after the findViewById lookups above, because initListener calls
            // setOnClickListener on each of those views.
            initListener();
            // Clearing the container first means a second call replaces the bar instead of
            // stacking another one below it.
            ll_bottom.removeAllViews();
            // The bar fills the width and has a fixed height of 50dp, converted to pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ToolUtils.dp2px(50));
            ll_bottom.addView(view, layoutParams);
            progressDialog = new ProgressDialog(context);
        }
    }


    private void initListener() {

        rl_shop_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cart, favourite, buy-now and add-to-cart handlers share one pattern: a
                // logged-out user is sent to LoginRegisterActivity with "intercept" set to true,
                // and the action itself is not performed.
                if (CheckLogin.hasLogin()) {
                    // The cart is opened as a web-view page through WebviewDelegate's app-scheme
                    // address, not as a native screen.
                    WebviewDelegate.startWebViewActivty(QiangGouGoodsDetailActivity.this.context, "zendevo://cart", null);
                } else {
                    Intent intent = new Intent(QiangGouGoodsDetailActivity.this.context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);
                }
            }
        });
        rl_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the customer-service SDK reports it is unavailable, the tap does nothing.
                if (Unicorn.isServiceAvailable()) {
                    YSFUserInfo userInfo = new YSFUserInfo();
                    userInfo.userId = ToolUtils.getUid();
                    // userInfo.data is a JSON array of {key, value} entries; a missing nickname or
                    // a null LocalUserInfo is sent as "". The two mobile_phone entries carry only
                    // hidden set to true and have no value.
                    JSONArray jsonArray = new JSONArray();
                    try {
                        JSONObject realName = new JSONObject();
                        realName.put("key", "real_name");
                        realName.put("value", (LocalUserInfo == null || LocalUserInfo.nickname == null) ? "" : LocalUserInfo.nickname);
                        jsonArray.put(realName);
                        JSONObject phone = new JSONObject();
                        phone.put("key", "mobile_phone");
                        phone.put("hidden", true);
                        jsonArray.put(phone);
                        JSONObject avatar = new JSONObject();  //头像地址
                        avatar.put("key", "avatar");
                        avatar.put("value", LocalUserInfo == null ? "" : LocalUserInfo.avatar);
                        jsonArray.put(avatar);
                        JSONObject phone1 = new JSONObject();
                        phone1.put("key", "mobile_phone");
                        phone1.put("hidden", true);
                        jsonArray.put(phone1);
                    } catch (JSONException e) {

                    }
                    // If a put throws, the catch above swallows the error, and whatever entries
                    // were added before the throw are still serialized here.
                    userInfo.data = jsonArray.toString();
                    Unicorn.setUserInfo(userInfo);
                    // The title falls back to this fixed text until a loaded model has a non-empty
                    // name. desc stays "" unless the model has an id, for example id "42" gives a
                    // detail-page address ending in gid=42.
                    String title = "商品详情";
                    String desc = "";
                    if (goodsDetailModel != null) {
                        if (!TextUtils.isEmpty(goodsDetailModel.name)) {
                            title = goodsDetailModel.name;
                        }
                        if (!TextUtils.isEmpty(goodsDetailModel.id)) {
                            desc = "https://shop.example/wx.php/About/app_good_detail?gid=" + goodsDetailModel.id;
                        }
                    }
                    ConsultSource source = new ConsultSource("", title, desc);
                    // The same title is used both as the service window's title and inside the
                    // ConsultSource.
                    Unicorn.openServiceActivity(QiangGouGoodsDetailActivity.this.context, title, source);
                }
            }
        });
        rl_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckLogin.hasLogin()) {
                    //   收藏
                    if (goodsDetailModel != null && !TextUtils.isEmpty(goodsDetailModel.is_collection)) {
                        if (goodsDetailModel.is_collection.equals("1")) {
                            //  已收藏 取消收藏
                            deleteCollection();
                        } else {
                            // 未收藏  添加收藏
                            addCollection();
                        }
                    }
                } else {
                    Intent intent = new Intent(QiangGouGoodsDetailActivity.this.context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);
                }
            }
        });
        rl_group_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CheckLogin.hasLogin()) {
                    // This button skips the attribute window and places an order for exactly one
                    // unit.
                    buyNow(1);
                } else {
                    Intent intent = new Intent(QiangGouGoodsDetailActivity.this.context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);
                }
            }
        });
        rl_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CheckLogin.hasLogin()) {
                    // This button adds exactly one unit to the cart.
                    addToShopCar();
                } else {
                    Intent intent = new Intent(QiangGouGoodsDetailActivity.this.context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Returns null until initData has parsed a successful reply.
     */
    public GoodsDetailModel getGoodsDetailModel() {
        return goodsDetailModel;
    }

    private void addCollection() {
        // While offline, this does nothing and shows no message, unlike buyNow, which shows the
        // network-error toast.
        if (ToolUtils.isNetworkConnected()) {
            Call<ResponseBody> call = HttpRequest.getRetrofit().addCollection(goodID, ToolUtils.getToken(), ToolUtils.getUid());
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // optString turns a numeric 0 into "0" and a missing key into "", so a
                            // reply without errno is treated as a failure and its errdesc is
                            // shown.
                            if (jsonObject.optString("errno").equals("0")) {
                                ToolUtils.toast("收藏成功");
                                // Switches the icon and also flips the model's flag, so the next
                                // tap on rl_collect takes the delete path.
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

    private void deleteCollection() {
        if (ToolUtils.isNetworkConnected()) {
            Call<ResponseBody> call = HttpRequest.getRetrofit().deleteCollection(goodID, ToolUtils.getToken(), ToolUtils.getUid());
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // Only a success is reported here; a non-zero errno leaves the icon
                            // unchanged and shows no toast.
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

    private void buyNow(int count) {
        if (ToolUtils.isNetworkConnected()) {
            // The platform is always sent as "android" and the count as a string, so buyNow(3)
            // sends "3".
            Call<ResponseBody> call = HttpRequest.getRetrofit().prepareOrder("android",
                    ToolUtils.getToken(), ToolUtils.getUid(), goodID, "" + count);
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            Log.v("zdxorder", "  order buy now ->" + jsonObject.toString());
                            // On success, the "data" field holds the order id, which
                            // ConfirmOrderActivity receives along with pre_order set to true.
                            if (jsonObject.optString("errno").equals("0")) {

                                Intent intent = new Intent(QiangGouGoodsDetailActivity.this.context, ConfirmOrderActivity.class);
                                intent.putExtra("order_id", jsonObject.optString("data"));
                                intent.putExtra("pre_order", true);
                                QiangGouGoodsDetailActivity.this.context.startActivity(intent);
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
                    // Only transport failures reach this toast; a server-side error instead shows
                    // the server's errdesc in onResponse.
                    ToolUtils.toast("生成订单失败");
                }
            });
        } else {
            ToolUtils.toastNetError();
        }
    }

    private void addToShopCar() {
        // isAddCartBusy drops repeated taps while an add-to-cart request is in flight; every exit
        // path of the callback, including onFailure, clears it.
        if (isAddCartBusy) {
            return;
        } else {
            if (!ToolUtils.isNetworkConnected()) {
                ToolUtils.toastNetError();
            } else {
                isAddCartBusy = true;
                // Sends goodsDetailModel.id, not goodID, so this relies on initData having filled
                // the model first.
                Call<ResponseBody> call = HttpRequest.getRetrofit().getAddCart(goodsDetailModel.id, "1", ToolUtils.getToken(), ToolUtils.getUid());
                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response != null && response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                Log.v("zdxcart", "   加入购物车成功   " + jsonObject.toString());
                                if (jsonObject.optString("errno").equals("0")) {
                                    // The badge is only updated when errno is "0" and "data" is
                                    // non-empty; any other reply leaves the badge as it was and
                                    // shows no toast.
                                    if (!TextUtils.isEmpty(jsonObject.optString("data"))) {
                                        ToolUtils.toast("加入购物车成功");
                                        // Lets other subscribers on the default EventBus refresh
                                        // their cart state.
                                        EventBus.getDefault().post(new UpdateCartEvent());
                                        tv_shop_count.setVisibility(View.VISIBLE);
                                        String shop_count = tv_shop_count.getText().toString();
                                        if (!TextUtils.isEmpty(shop_count)) {
                                            // The badge text must parse as an integer; the count
                                            // goes up by one, e.g. "0" becomes "1" and "3" "4".
                                            int count = Integer.parseInt(shop_count);
                                            // A negative badge value is written back unchanged;
                                            // for example "-1" stays "-1".
                                            if (count >= 0) {
                                                count++;
                                            }
                                            tv_shop_count.setText("" + count);
                                        } else {
                                            // An empty badge means nothing has been counted yet,
                                            // so the first add shows "1".
                                            tv_shop_count.setText("1");
                                        }
                                    }
                                }
                                isAddCartBusy = false;
                            } catch (JSONException e) {
                                isAddCartBusy = false;
                            } catch (IOException e) {
                                isAddCartBusy = false;
                            }
                        }
                        // Also runs when the response or its body is null, which those branches
                        // above do not cover.
                        isAddCartBusy = false;
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isAddCartBusy = false;
                    }
                });
            }
        }
    }

    /**
     * Needs iv_collect from initBottomView. The model's is_collection is rewritten only when it
     * already held a non-empty value, which keeps the rl_collect toggle in step with the icon.
     */
    private void updateCollectonIcon(boolean collection) {
        if (collection) {
            iv_collect.setImageResource(R.drawable.collect_icon);
        } else {
            iv_collect.setImageResource(R.drawable.user_icon_collect);
        }
        if (goodsDetailModel != null && !TextUtils.isEmpty(goodsDetailModel.is_collection)) {
            goodsDetailModel.is_collection = collection ? "1" : "0";
        }
    }

    /**
     * Called from initData after each successful load. tv_buy_price shows crossed_price and
     * tv_group_price shows price, each prefixed with "¥", so a price of "9.9" shows as "¥9.9".
     */
    private void initPrice() {
        if (tv_buy_price != null && goodsDetailModel != null && goodsDetailModel.price_system != null) {
            tv_buy_price.setText("¥" + goodsDetailModel.price_system.crossed_price);
        }

        if (tv_group_price != null && goodsDetailModel != null && goodsDetailModel.price_system != null) {
            tv_group_price.setText("¥" + goodsDetailModel.price_system.price);
        }

        // A new attribute window is built on every successful load and bound to that load's model,
        // replacing the earlier one.
        attrWindow = new ChooseGoodsAttrWindow(this, goodsDetailModel, new ChooseGoodsAttrWindow.onAddCartSuccess() {
            @Override
            public void onAddCartSuccess(int count) {
                // A count of zero or less is ignored, so neither the badge nor buyNow is touched.
                if (count > 0) {
                    // When isBuyNow is set, the badge is hidden and the chosen count goes straight
                    // to buyNow instead of the cart badge.
                    if (!isBuyNow) {
                        tv_shop_count.setVisibility(TextView.VISIBLE);
                        tv_shop_count.setText("" + count);
                    } else {
                        tv_shop_count.setVisibility(View.GONE);
                    }
                    if (isBuyNow) {
                        buyNow(count);
                    }
                }
            }

            @Override
            public void onPriceUpdate(GoodsDetailModel.price_system price_system) {
                // Passes the window's recalculated price to the info fragment so its display
                // matches the chosen attributes.
                if (goodsInfoFragment instanceof NormalGoodsInfoFragment) {
                    ((NormalGoodsInfoFragment) goodsInfoFragment).onPriceUpdate(price_system);
                }


            }
        },true);
    }


    @Override
    public String getID() {
        // Returns the loaded model's id, not goodID, so this is null until the first successful
        // load.
        return goodsDetailModel != null ? goodsDetailModel.id : null;
    }

    @Override
    public void initData() {
        // A call that arrives while a load is in flight is dropped, not queued.
        if (isBusy) {
            return;
        }
        if (!ToolUtils.isNetworkConnected()) {
            ToolUtils.toastNetError();
        } else {
            isBusy = true;
            Call<ResponseBody> call = HttpRequest.getRetrofit().getGoodsInfo(goodID, ToolUtils.getToken(), ToolUtils.getUid());
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            Log.v("zdxdeeeeee", "  detail ->  " + jsonObject.toString());
                            // On success, the model is stored first, then the fragments are told
                            // through getGoodsDetailModel. After that the content is shown, and
                            // only then do the favourite icon, initPrice and the share info read
                            // the new model.
                            if (jsonObject.optString("errno").equals("0")) {
                                goodsDetailModel = new GoodsDetailModel(jsonObject.optJSONObject("data"));
                                if (goodsInfoFragment instanceof BaseInfoFragment) {
                                    ((BaseInfoFragment) goodsInfoFragment).getGoodsDetailModel();
                                }
                                goodsDetailFragment.getGoodsDetailModel();
                                goodsCommentFragment.getGoodsDetailModel();
                                ll_empty.setVisibility(View.GONE);
                                ll_bottom.setVisibility(View.VISIBLE);
                                vp_content.setVisibility(View.VISIBLE);
                                // 是否收藏
                                if (goodsDetailModel != null && goodsDetailModel.is_collection != null) {
                                    boolean collection = goodsDetailModel.is_collection.equals("1") ? true : false;
                                    updateCollectonIcon(collection);
                                }
                                initPrice();
                                // The share info is built from sec_name and name, with an empty
                                // third argument.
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
                    // Clears the flag on every onResponse path, including a null response or body,
                    // so a later initData call can run.
                    isBusy = false;
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure switches the screen to the empty view and hides both the
                    // bottom bar and the content pager.
                    ll_empty.setVisibility(View.VISIBLE);
                    ll_bottom.setVisibility(View.GONE);
                    vp_content.setVisibility(View.GONE);
                    isBusy = false;
                }
            });
        }

    }




}
