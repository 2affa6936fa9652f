/*
 * Shows a group-buy product page on top of a shared goods-detail activity and replaces its bottom
 * bar with cart, favourite, group-price and buy buttons. initData fetches the group-buy record for
 * goodID and stores it in groupBuyDetailModel. It then tells the info, detail and comment
 * fragments to read it, reveals the content, and fills prices, share info and the favourite icon.
 * All four buttons check login first and otherwise open the login screen with an "intercept" flag.
 * The favourite, group-order and add-to-cart requests all read groupBuyDetailModel, so they rely
 * on initData having succeeded.
 */
package com.zallevan.zendevo.acitity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.fragment.gooddetails.BaseInfoFragment;
import com.zallevan.zendevo.fragment.gooddetails.GroupBuyInfoFragment;
import com.zallevan.zendevo.model.CheckLogin;
import com.zallevan.zendevo.model.GroupBuyDetailModel;
import com.zallevan.zendevo.model.UpdateCartEvent;
import com.zallevan.zendevo.model.WebviewDelegate;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupBuyDetailActivity extends BaseGoodsDetailActivity {

    private RelativeLayout rl_shop_car; //购物车
    private RelativeLayout rl_collect;  //收藏
    private RelativeLayout rl_group_price;
    private RelativeLayout rl_buy;

    private TextView tv_shop_count;     //购车数量
    private TextView tv_collect;        //收藏
    private TextView tv_group_price;
    private TextView tv_buy_price;
    private ImageView iv_collect;

    /**
     * Parsed group-buy record; stays null until initData gets an errno "0" reply, and is read by
     * every click handler and by getID.
     */
    private GroupBuyDetailModel groupBuyDetailModel;

    /**
     * Created only in initBottomView when ll_bottom exists; groupBuyPrepareOrder shows and
     * dismisses it around its request.
     */
    private ProgressDialog progressDialog;
    /**
     * Blocks overlapping add-to-cart requests; set before the call and cleared when its reply or
     * failure arrives.
     */
    private boolean isBusy = false;

    @Override
    public void initID() {
        // goodID comes from the "goods" extra; without that extra the inherited value is left as
        // it was.
        if(getIntent() != null && getIntent().hasExtra("goods")){
            goodID = getIntent().getStringExtra("goods");
        }
    }

    @Override
    public void initInfoFragment() {
        // Makes the base activity's info fragment the group-buy variant.
        goodsInfoFragment = new GroupBuyInfoFragment();
    }

    @Override
    public void initBottomView() {

        // With no ll_bottom, none of the bottom views, listeners or the progress dialog are
        // created.
        if(ll_bottom != null) {

            // Inflated without a parent and added below with explicit params, so the bar height is
            // set by the code rather than the layout root.
            LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.group_buy_bottom_layout, null);

            rl_shop_car = (RelativeLayout) view.findViewById(R.id.rl_shop_car);
            rl_collect = (RelativeLayout) view.findViewById(R.id.rl_collect);
            rl_group_price = (RelativeLayout) view.findViewById(R.id.rl_group_price);
            rl_buy = (RelativeLayout) view.findViewById(R.id.rl_buy);

            tv_shop_count = (TextView) view.findViewById(R.id.tv_shop_count);
            tv_collect = (TextView) view.findViewById(R.id.tv_collect);
            tv_group_price = (TextView) view.findViewById(R.id.tv_group_price);
            tv_buy_price = (TextView) view.findViewById(R.id.tv_buy_price);

            iv_collect = (ImageView) view.findViewById(R.id.iv_collect);

            // Listeners are attached only after every view field above is assigned, because the
            // handlers use those fields.
            initListener();

            // Clears the default bottom content and adds this bar at 50dp, converted to pixels.
            ll_bottom.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ToolUtils.dp2px(50));
            ll_bottom.addView(view, lp);

            progressDialog = new ProgressDialog(context);
        }
    }

    /**
     * Called only after a successful load. Group price comes from the record's own price and buy
     * price from good_info.price; a price of "99" shows as "￥99".
     */
    private void initBottomPrice(){

        if(groupBuyDetailModel != null){

            tv_group_price.setText("￥"+groupBuyDetailModel.price);

            if(groupBuyDetailModel.good_info != null) {

                tv_buy_price.setText("￥"+groupBuyDetailModel.good_info.price);
            }
        }
    }

    private void initListener(){


        rl_shop_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(CheckLogin.hasLogin()) {

                    WebviewDelegate.startWebViewActivty(context, "zendevo://cart", null);
                } else{

                    // Same fallback in all four handlers: open login with intercept set, and do
                    // nothing else here.
                    Intent intent = new Intent(context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);
                }
            }
        });

        rl_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(CheckLogin.hasLogin()) {

                    // Nothing happens until the data has loaded with its goods and a collection
                    // state is known.
                    if (groupBuyDetailModel != null && groupBuyDetailModel.good_info != null && !TextUtils.isEmpty(groupBuyDetailModel.good_info.is_collection)) {

                        // "1" means already collected, so the click removes it. Any other
                        // non-empty value adds it.
                        if (groupBuyDetailModel.good_info.is_collection.equals("1")) {

                            deleteCollection();

                        } else {

                            addCollection();
                        }
                    }
                } else{

                    Intent intent = new Intent(context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);
                }
            }
        });

        rl_group_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(CheckLogin.hasLogin()) {

                    // Passes the group-buy record's id, not good_id, to create the pre-order.
                    groupBuyPrepareOrder(groupBuyDetailModel.id);
                } else{

                    Intent intent = new Intent(context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);
                }
            }
        });

        rl_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(CheckLogin.hasLogin()) {
                    // Adds the plain goods (good_id) to the cart, one at a time.
                    addToShopCar();

                } else{

                    Intent intent = new Intent(context, LoginRegisterActivity.class);
                    intent.putExtra("intercept", true);
                    startActivity(intent);

                }
            }
        });
    }


    @Override
    public void initData() {


        // When offline, nothing is requested here.
        if(ToolUtils.isNetworkConnected()) {


            HttpRequest.getRetrofit().groupBuyInfo(ToolUtils.getToken(), goodID).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        // Any parse or read problem, including a missing body, falls to the catch
                        // below and is only printed.
                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                        Log.v("zdxgroup", "  group info  " + jsonObject.toString());

                        // errno "0" marks success, as in the other requests in this activity.
                        if ("0".equals(jsonObject.optString("errno"))) {

                            JSONObject jsonObj = jsonObject.optJSONObject("data");

                            groupBuyDetailModel = new GroupBuyDetailModel(jsonObj);

                            // The top-level timestamp is copied into the model only when present.
                            if(groupBuyDetailModel != null && !TextUtils.isEmpty(jsonObject.optString("timestamp"))){

                                groupBuyDetailModel.timestamp = jsonObject.optString("timestamp");
                            }

                            // Each fragment is asked to read the model again, so these calls must
                            // come after the assignment above.
                            if(goodsInfoFragment instanceof BaseInfoFragment){
                                ((BaseInfoFragment)goodsInfoFragment).getGoodsDetailModel();
                            }

                            goodsDetailFragment.getGoodsDetailModel();

                            goodsCommentFragment.getGoodsDetailModel();

                            // Hides the empty view and shows the pager and bottom bar once data is
                            // in place.
                            ll_empty.setVisibility(View.GONE);
                            ll_bottom.setVisibility(View.VISIBLE);
                            vp_content.setVisibility(View.VISIBLE);

                            initBottomPrice();

                            if(groupBuyDetailModel != null && groupBuyDetailModel.good_info != null) {
                                initShareInfo(groupBuyDetailModel.good_info.sec_name, groupBuyDetailModel.good_info.name, null);


                                // Sets the icon from the loaded state and writes it back into the
                                // model.
                                boolean isCollectionFlag = groupBuyDetailModel.good_info.is_collection.equals("1");
                                updateCollectonIcon(isCollectionFlag);
                            }
                        } else {
                            // Server errors show their errdesc only when it is non-empty.
                            if(!TextUtils.isEmpty(jsonObject.optString("errdesc"))) {

                                ToolUtils.toast(jsonObject.optString("errdesc"));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    /**
     * An empty id dismisses any showing dialog and returns. The dialog is shown before the network
     * check, so each later exit path dismisses it again.
     */
    public void groupBuyPrepareOrder(String id){

        if(TextUtils.isEmpty(id)){

            if(progressDialog.isShowing()) progressDialog.dismiss();
            return;
        }

        if(!progressDialog.isShowing()) progressDialog.show();

        if(ToolUtils.isNetworkConnected()) {

            // Sends token, uid, the fixed platform string "android" and the record id.
            HttpRequest.getRetrofit().groupBuyPrepareOrder(ToolUtils.getToken(), ToolUtils.getUid(), "android", id).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    if (response != null && response.body() != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            Log.v("zdxgroup", "  groupBuyPrepareOrder  -> " + jsonObject.toString());

                            if ("0".equals(jsonObject.optString("errno"))) {

                                // On success, data holds the order id, which is passed with
                                // pre_order true to the confirm screen.
                                String order_id = jsonObject.optString("data");

                                Intent intent = new Intent(context, ConfirmGroupBuyOrderActivity.class);
                                intent.putExtra("order_id", order_id);
                                intent.putExtra("pre_order", true);

                                startActivity(intent);

                            }else{
                                if(!TextUtils.isEmpty(jsonObject.optString("errdesc"))) {

                                    ToolUtils.toast(jsonObject.optString("errdesc"));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {

                            // The finally block dismisses the dialog whether parsing succeeded or
                            // threw.
                            if (progressDialog.isShowing()) progressDialog.dismiss();

                        }
                    }else {

                        if (progressDialog.isShowing()) progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }
            });
        } else{

            if (progressDialog.isShowing()) progressDialog.dismiss();
        }
    }



    /**
     * Adds the goods to favourites by good_id. On errno "0" it toasts and marks the icon as
     * collected, which also flips is_collection so the next tap deletes. Other errnos toast
     * errdesc; offline, parse errors and failures do nothing.
     */
    private void addCollection(){

        if(ToolUtils.isNetworkConnected()) {

            HttpRequest.getRetrofit().addCollection(groupBuyDetailModel.good_id, ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {


                        if (response != null && response.body() != null) {

                            JSONObject jsonObject = new JSONObject(response.body().string().toString());


                            String resultCode = jsonObject.optString("errno");
                            if (resultCode.equals("0")) {

                                ToolUtils.toast("收藏成功");

                                updateCollectonIcon(true);
                            } else {

                                ToolUtils.toast(jsonObject.optString("errdesc"));
                            }
                        }

                    } catch (JSONException e) {
                    } catch (IOException e) {
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Reverse of addCollection: on errno "0" it marks the icon as not collected. Non-zero errnos,
     * parse errors and failures are silently ignored.
     */
    private void deleteCollection(){

        if(ToolUtils.isNetworkConnected()) {

            HttpRequest.getRetrofit().deleteCollection(groupBuyDetailModel.good_id, ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {

                        if (response != null && response.body() != null) {

                            JSONObject jsonObject = new JSONObject(response.body().string().toString());

                            String resultCode = jsonObject.optString("errno");
                            if (resultCode.equals("0")) {

                                ToolUtils.toast("取消收藏成功");

                                updateCollectonIcon(false);
                            }
                        }

                    } catch (JSONException e) {
                    } catch (IOException e) {
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }

    }


    /**
     * Besides swapping the icon, it stores "1" or "0" in is_collection so the collect handler
     * picks the opposite action on the next tap. A state that was empty stays empty, so that
     * handler stays inactive.
     */
    private void updateCollectonIcon(boolean isCollected){

        if(isCollected){
            iv_collect.setImageResource(R.drawable.collect_icon);
        }else{
            iv_collect.setImageResource(R.drawable.user_icon_collect);
        }

        if(groupBuyDetailModel != null && !TextUtils.isEmpty(groupBuyDetailModel.good_info.is_collection)){

            groupBuyDetailModel.good_info.is_collection = isCollected ? "1" : "0";
        }
    }

    @Override
    public String getID() {

        // Returns good_id rather than the group-buy id, and null before the record loads.
        return groupBuyDetailModel != null ? groupBuyDetailModel.good_id : null;
    }

    public GroupBuyDetailModel getGroupBuyDetailModel(){

        return groupBuyDetailModel;
    }

    /**
     * Repeat taps are ignored while a request is pending. When offline it shows the network-error
     * toast without setting isBusy.
     */
    private void addToShopCar(){

        if(isBusy){

            return;
        }

        if(!ToolUtils.isNetworkConnected()){

            ToolUtils.toastNetError();
            return;
        }

        isBusy = true;

        HttpRequest.getRetrofit().getAddCart(groupBuyDetailModel.good_id, "1", ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                try {
                    if(response != null && response.body() != null) {

                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                        Log.v("zdxcart", "   加入购物车成功   " + jsonObject.toString());

                        String resultCode = jsonObject.optString("errno");
                        // Success needs both errno "0" and a non-empty data field.
                        if (resultCode.equals("0") && !TextUtils.isEmpty(jsonObject.optString("data"))) {

                            ToolUtils.toast("加入购物车成功");

                            // Posts an UpdateCartEvent so any subscribers can refresh their cart.
                            EventBus.getDefault().post(new UpdateCartEvent());

                            tv_shop_count.setVisibility(View.VISIBLE);

                            // The badge is incremented locally, without asking the server for a
                            // count: "3" becomes "4", empty text becomes "1", and a negative value
                            // is written back unchanged.
                            String countNow = tv_shop_count.getText().toString();

                            if (!TextUtils.isEmpty(countNow)) {

                                int current = Integer.parseInt(countNow);

                                if (current >= 0) current++;

                                tv_shop_count.setText(current+"");
                            } else {

                                tv_shop_count.setText("1");
                            }


                        }
                    }

                } catch (JSONException e) {
                    // Both catch branches clear isBusy, and so does the normal path below.
                    isBusy = false;
                } catch (IOException e) {
                    isBusy = false;
                }

                isBusy = false;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // A failed call also clears isBusy so the user can tap again.
                isBusy = false;
            }
        });
    }
}
