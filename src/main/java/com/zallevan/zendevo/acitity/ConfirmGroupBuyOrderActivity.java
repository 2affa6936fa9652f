/*
 * Shows a group-buy order before payment and runs its checkout. On start, two parallel requests
 * load the order details and the allowed payment methods, then fill in the address, price,
 * shipping, goods and group-progress views. Tapping buy starts a chain of requests: set the pay
 * method, save the remark, create the order, then hand off to the WeChat or Alipay SDK. The
 * isTypeBusy flag is shared across that chain. Address changes arrive as ChangeAddress events, are
 * sent to the server, and reload the whole page.
 */
package com.zallevan.zendevo.acitity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.AppDelegate;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;
import zendevo.zallevan.com.data.wechat.WeChatPayModel;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.alipay.sdk.app.PayTask;
import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.ChangeAddress;
import com.zallevan.zendevo.model.GroupBuyOrderInfoModel;
import com.zallevan.zendevo.model.PayResult;
import com.zallevan.zendevo.model.WebviewDelegate;
import com.zallevan.zendevo.wxapi.WXPayDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ConfirmGroupBuyOrderActivity extends BaseActivity{

    /**
     * Intent extra keys: ORDER_ID holds the order id string; PRE_ORDER is a boolean read with a
     * default of false.
     */
    public static final String ORDER_ID="order_id";
    public static final String PRE_ORDER="pre_order";
    /**
     * Holds the group-buy order id through setPinTuanPay while a WeChat payment is launched. It is
     * cleared on a WeChat parse failure and in onDestroy.
     */
    private ZendevoPreferences zendevoPreferences;
    private Context context;
    private TextView tv_address,tv_phone,tv_no_address,tv_price,tv_yunfei,tv_to_pay,tv_buy,tv_title,tv_shuoming,tv_attrs,tv_count,tv_name,tv_limit,
            tv_new_price,tv_old_price,tv_status_name_4,tv_status_name_3,tv_status_name_2,tv_status_name_1;
    private ImageView iv_back,iv_goods,iv_groubuy_status;
    private RelativeLayout rl_yunfei,rl_remark,rl_zhifubao,rl_weixin,rl_address,rl_bottom,rl_group_state;
    private EditText et_remark;
    /**
     * Order id from the launching intent. Every request sends it, and the success page link
     * includes it. It stays null if no extra was passed.
     */
    private String mId;
    private CheckBox cb_zhifubao,cb_weixin;
    private GroupBuyOrderInfoModel groupBuyOrderInfoModel;
    /**
     * When true, the bottom buy bar is shown and the payment choices and remark stay editable.
     * When false, the screen is effectively read-only.
     */
    private boolean isPreOrder=false;
    //检查是否有收货地址
    private boolean hasCheckAddress=false;
    /**
     * Snapshot of the remark field, taken in onPause.
     */
    private String remark="";
    /**
     * Selected payment method code: "1" is WeChat and "2" is Alipay, matching the inline codes in
     * goWXpay. The default "1" matches the WeChat box that initView checks.
     */
    private String payType="1";
    /**
     * True while a buy-button chain is in flight. Every branch that ends the chain must reset it,
     * or later taps are ignored.
     */
    private boolean isTypeBusy =false;
    //支付SDK
    public static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by PayTask.payV2 in goAliPay. The cast is
                    // unchecked.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.v("zdxpay","   payresult  ->  "+payResult.toString());
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToolUtils.toast("支付成功");
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        ToolUtils.toast("支付失败");
                    }
                    // A "9000" status opens the group-buy success page for mId. Any other status
                    // opens the in-app order link. The screen is finished in both cases.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        WebviewDelegate.startWebViewActivty(context,"https://shop.example/wx.php/Active/pintuanSuccess?id="+mId,null);
                    }
                    else {
                        WebviewDelegate.startWebViewActivty(context,"zendevo://order/",null);
                    }
                    finish();
                    break;
                }
            }
        };
    };
    /**
     * Reused buffer for the pay-method codes. getPayList clears and refills it on each successful
     * response before passing it to updatePayList.
     */
    private ArrayList<String>payList=new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for ChangeAddress events until onDestroy.
        EventBus.getDefault().register(this);
        // The layout must be set before initView looks up views. initData's callbacks write to
        // those views, so initView must also run first.
        setContentView(R.layout.confirm_group_buy_layout);
        zendevoPreferences=new ZendevoPreferences(AppDelegate.getAppContext());
        context=this;
        Intent intent=getIntent();
        if(intent!=null){
            // With no intent, mId stays null and isPreOrder stays false, so the bottom bar is
            // hidden.
            mId=intent.getStringExtra(ORDER_ID);
            isPreOrder=intent.getBooleanExtra(PRE_ORDER,false);
        }
        initView();
        initData();
        // Done after initView because rl_bottom is only assigned there.
        if(isPreOrder){
            rl_bottom.setVisibility(View.VISIBLE);
        }
        else {
            rl_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Binds views and wires the listeners that do not depend on order data. The payment-choice and
     * address listeners are set later in updateUI, once the model is known.
     */
    private void initView() {
        tv_to_pay=(TextView)findViewById(R.id.tv_to_pay);
        tv_buy=(TextView)findViewById(R.id.tv_buy);
        tv_title=(TextView)findViewById(R.id.tv_title);
        iv_back=(ImageView)findViewById(R.id.iv_back);
        rl_bottom=(RelativeLayout)findViewById(R.id.rl_bottom);

        tv_title.setText("结算");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the current value of the payType field. goPayType sends it to the server
                // as the chosen method.
                goPayType(payType);
            }
        });
        rl_address=(RelativeLayout)findViewById(R.id.rl_address);
        rl_yunfei=(RelativeLayout)findViewById(R.id.rl_yunfei);
        rl_remark=(RelativeLayout)findViewById(R.id.rl_remark);
        rl_zhifubao=(RelativeLayout)findViewById(R.id.rl_zhifubao);
        rl_weixin=(RelativeLayout)findViewById(R.id.rl_weixin);
        tv_price=(TextView)findViewById(R.id.tv_price);
        tv_phone=(TextView)findViewById(R.id.tv_phone);
        tv_address=(TextView)findViewById(R.id.tv_address);
        tv_yunfei=(TextView)findViewById(R.id.tv_yunfei);
        tv_no_address=(TextView)findViewById(R.id.tv_no_address);
        cb_zhifubao=(CheckBox)findViewById(R.id.cb_zhifubao);
        cb_weixin=(CheckBox)findViewById(R.id.cb_weixin);
        et_remark=(EditText)findViewById(R.id.et_remark);
        // Pre-checks WeChat so the UI agrees with the default payType "1" until the pay list or
        // the user changes it.
        cb_weixin.setChecked(true);
        iv_groubuy_status=(ImageView)findViewById(R.id.iv_groubuy_status);
        tv_status_name_4=(TextView)findViewById(R.id.tv_status_name_4);
        tv_status_name_3=(TextView)findViewById(R.id.tv_status_name_3);
        tv_status_name_2=(TextView)findViewById(R.id.tv_status_name_2);
        tv_status_name_1=(TextView)findViewById(R.id.tv_status_name_1);
        iv_goods=(ImageView)findViewById(R.id.iv_goods);
        tv_count=(TextView)findViewById(R.id.tv_count);
        tv_name=(TextView)findViewById(R.id.tv_name);
        tv_shuoming=(TextView)findViewById(R.id.tv_shuoming);
        rl_group_state=(RelativeLayout)findViewById(R.id.rl_group_state);
        // The group-progress row opens the group-buy rules page in the web view.
        rl_group_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebviewDelegate.startWebViewActivty(context,"https://shop.example/wx.php/Agreements/pintuan_rule",null);
            }
        });
        tv_attrs=(TextView)findViewById(R.id.tv_attrs);
        tv_limit=(TextView)findViewById(R.id.tv_limit);
        tv_new_price=(TextView)findViewById(R.id.tv_new_price);
        tv_old_price=(TextView)findViewById(R.id.tv_old_price);
    }

    /**
     * Starts two independent requests: order info and the pay list. Their responses can arrive in
     * either order. changeAddress calls this again after a successful address update, which also
     * re-fetches the pay list and resets the selection through updatePayList.
     */
    private void initData() {
        if(ToolUtils.isNetworkConnected()){
            HttpRequest.getRetrofit().orderInfoGroupBuy(ToolUtils.getToken(),ToolUtils.getUid(),mId).enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A null body, or an errno other than "0", leaves the screen as it was with no
                    // message. onFailure is empty as well.
                    if(response!=null&&response.body()!=null){
                        try {
                            JSONObject jsonObject=new JSONObject(response.body().string().toString());
                            Log.v("zdxorder","   --------group  order  info--> "+jsonObject.toString());
                            String errno=jsonObject.optString("errno");
                            if(errno.equals("0")){
                                // The "data" object becomes the model that updateUI reads. Each
                                // reload replaces it.
                                groupBuyOrderInfoModel=new GroupBuyOrderInfoModel(jsonObject.optJSONObject("data"));
                                updateUI();
                            }
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }
                        catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
            getPayList();
        }
        else {
            // Offline, neither request is made, so the views keep their layout defaults.
            ToolUtils.toastNetError();
        }
    }

    /**
     * Renders groupBuyOrderInfoModel into the views and, for pre-orders, installs the
     * payment-choice listeners. Retrofit on Android delivers callbacks on the main thread, so this
     * runs on the UI thread. Calling it again replaces the earlier listeners, because each setter
     * keeps only one.
     */
    private void updateUI() {
        if(groupBuyOrderInfoModel!=null){
            if(!isPreOrder){
                // A non-pre-order locks the Alipay box and the remark field, and clears the WeChat
                // tick, since no payment will be made here.
                cb_zhifubao.setClickable(false);
                cb_weixin.setChecked(false);
                et_remark.setClickable(false);
            }
            else {
                et_remark.setClickable(true);
                // Clicking a row checks its own box and unchecks the other only when the other row
                // is visible. Hidden rows, set by updatePayList, are left alone.
                rl_weixin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cb_weixin.setChecked(true);
                        if(rl_zhifubao.getVisibility()==View.VISIBLE) {
                            cb_zhifubao.setChecked(false);
                        }
                    }
                });
                rl_zhifubao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cb_zhifubao.setChecked(true);
                        if(rl_weixin.getVisibility()==View.VISIBLE) {
                            cb_weixin.setChecked(false);
                        }
                    }
                });
                // Keeps payType in step with the boxes and makes them mutually exclusive. Only a
                // box becoming checked acts. Unchecking does nothing, so payType keeps the last
                // checked method.
                cb_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            payType="1";
                            cb_zhifubao.setChecked(false);
                        }
                    }
                });
                cb_zhifubao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            payType="2";
                            cb_weixin.setChecked(false);
                        }
                    }
                });
            }
            //检查收货地址
            if(groupBuyOrderInfoModel.ship_address!=null&&!TextUtils.isEmpty(groupBuyOrderInfoModel.ship_address.consignee)
                    &&!TextUtils.isEmpty(groupBuyOrderInfoModel.ship_address.telphone)){
                hasCheckAddress=true;
                tv_no_address.setVisibility(View.GONE);
                tv_phone.setVisibility(View.VISIBLE);
                tv_phone.setText(groupBuyOrderInfoModel.ship_address.consignee+"    "+groupBuyOrderInfoModel.ship_address.telphone);
                tv_address.setVisibility(View.VISIBLE);
                // Province, city, district and street are joined with no separator, in that order.
                tv_address.setText(groupBuyOrderInfoModel.ship_address.province_str+groupBuyOrderInfoModel.ship_address.city_str
                        +groupBuyOrderInfoModel.ship_address.district_str+groupBuyOrderInfoModel.ship_address.address);
                // Opens the address picker with from_order true and request code 0. This class
                // takes the chosen address through the ChangeAddress subscriber.
                rl_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context, MyAddressActivity.class);
                        intent.putExtra("from_order",true);
                        startActivityForResult(intent,0);
                    }
                });
            }
            else {
                hasCheckAddress=false;
                tv_phone.setVisibility(View.GONE);
                tv_address.setVisibility(View.GONE);
                tv_no_address.setVisibility(View.VISIBLE);
                rl_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same launch as the branch above. Here the from_order flag is passed
                        // through a Bundle instead of putExtra, which gives the same intent extra.
                        Intent intent=new Intent(context,MyAddressActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putBoolean("from_order",true);
                        intent.putExtras(bundle);
                        startActivityForResult(intent,0);
                    }
                });
            }
            // Both the price row and the "实付" total show the same server price, with no shipping
            // added on the client.
            tv_price.setText("¥"+groupBuyOrderInfoModel.price);
            // Only the exact string "1" means free shipping. Any other value shows deliver_price.
            if(groupBuyOrderInfoModel.is_free_shipping.equals("1")){
                tv_yunfei.setText("免运费");
            }
            else {
                tv_yunfei.setText("¥"+groupBuyOrderInfoModel.deliver_price);
            }
            // Overwrites whatever the user typed with the server's stored remark each time the
            // order reloads.
            et_remark.setText(groupBuyOrderInfoModel.remark);
            tv_to_pay.setText("实付："+"¥"+groupBuyOrderInfoModel.price);
            if(groupBuyOrderInfoModel.good_info!=null){
                // Picasso loads the img_list value directly as the image source into the goods
                // thumbnail.
                Picasso.with(context).load(groupBuyOrderInfoModel.good_info.img_list).into(iv_goods);
                tv_name.setText(groupBuyOrderInfoModel.good_info.name);
                // Joins the attribute values with a trailing space after each. For example,
                // ["Red","XL"] becomes "Red XL ", and an empty or null list gives "".
                String attrs="";
                if(groupBuyOrderInfoModel.good_info.is_relation_attr!=null&&groupBuyOrderInfoModel.good_info.is_relation_attr.size()>0){
                    for(int i=0;i<groupBuyOrderInfoModel.good_info.is_relation_attr.size();i++){
                        attrs=attrs+groupBuyOrderInfoModel.good_info.is_relation_attr.get(i);
                        attrs=attrs+" ";
                    }
                }
                // Quantity is always shown as one.
                tv_count.setText("x1");
                tv_attrs.setText(attrs);
                tv_new_price.setText(groupBuyOrderInfoModel.price);
            }
            if(groupBuyOrderInfoModel!=null){
                /**
                 * 1.发起成功2开团成功3参与成功4成团成功
                 */
                switch (groupBuyOrderInfoModel.process_status){
                    case "1":{
                        iv_groubuy_status.setImageResource(R.drawable.group_buy_1);
                        tv_status_name_1.setTextColor(getResources().getColor(R.color.main_color));
                        break;
                    }
                    case "2":{
                        iv_groubuy_status.setImageResource(R.drawable.group_buy_2);
                        tv_status_name_1.setTextColor(getResources().getColor(R.color.main_color));
                        tv_status_name_2.setTextColor(getResources().getColor(R.color.main_color));
                        break;
                    }
                    case "3":{
                        iv_groubuy_status.setImageResource(R.drawable.group_buy_3);
                        tv_status_name_1.setTextColor(getResources().getColor(R.color.main_color));
                        tv_status_name_2.setTextColor(getResources().getColor(R.color.main_color));
                        tv_status_name_3.setTextColor(getResources().getColor(R.color.main_color));
                        break;
                    }
                    case "4":{
                        iv_groubuy_status.setImageResource(R.drawable.group_buy_4);
                        tv_status_name_1.setTextColor(getResources().getColor(R.color.main_color));
                        tv_status_name_2.setTextColor(getResources().getColor(R.color.main_color));
                        tv_status_name_3.setTextColor(getResources().getColor(R.color.main_color));
                        tv_status_name_4.setTextColor(getResources().getColor(R.color.main_color));
                        break;
                    }
                }
            }
        }
    }

    /**
     * 更新支付方式
     */
    public void updatePayList(List<String>paylist){
        if(paylist!=null&&paylist.size()>0) {
            if (paylist.contains("2")) {
                rl_zhifubao.setVisibility(View.VISIBLE);
                // On a pre-order whose listeners are already installed, these setChecked calls
                // also fire the check-change listeners, which set payType again to the same value.
                cb_zhifubao.setChecked(true);
                payType = "2";
                cb_weixin.setChecked(false);
            } else {
                rl_zhifubao.setVisibility(View.GONE);
            }
            if (paylist.contains("1")) {
                rl_weixin.setVisibility(View.VISIBLE);
                cb_weixin.setChecked(true);
                payType = "1";
                cb_zhifubao.setChecked(false);
            } else {
                rl_weixin.setVisibility(View.GONE);

            }
        }
        else {
            // With an empty or null list, both rows are hidden and payType keeps its previous
            // value.
            rl_zhifubao.setVisibility(View.GONE);
            rl_weixin.setVisibility(View.GONE);
        }
    }

    /**
     * 修改地址
     */
    private void changeAddress(String mDefaultId){
        if(ToolUtils.isNetworkConnected()){
            HttpRequest.getRetrofit().updateGroupBuyShipAddress(ToolUtils.getToken(),ToolUtils.getUid(),
                    mDefaultId, mId).enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if(response!=null&&response.body()!=null){
                        try {
                            JSONObject jsonObject=new JSONObject(response.body().string().toString());
                            Log.v("zdxddd","   修改收货地址   "+jsonObject.toString());
                            String errno=jsonObject.optString("errno");
                            if(errno.equals("0")){
                                String result=jsonObject.optString("data");
                                if(result.equals("1")){
                                    //刷新整个页面
                                    initData();
                                }
                            }
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }
                        catch (IOException e){
                            e.printStackTrace();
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
     * 修改备注
     */
    private void updateRemark(String remark){
        if(!hasCheckAddress){
            ToolUtils.toast("您还没有选择收货地址");
            isTypeBusy =false;
        }
        else if(ToolUtils.isNetworkConnected()){
            if(TextUtils.isEmpty(remark)){
                createOrderAndPay();
                return;
            }
            HttpRequest.getRetrofit().updateGroupBuyRemark(ToolUtils.getToken(),ToolUtils.getUid(), remark, mId).enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if(response!=null&&response.body()!=null){
                        try {
                            JSONObject jsonObject=new JSONObject(response.body().string().toString());
                            Log.v("zdxorder"," 备注   "+jsonObject.toString());
                            String errno=jsonObject.optString("errno");
                            if(errno.equals("0")){
                                String result=jsonObject.optString("data");
                                if(result.equals("1")){
                                    createOrderAndPay();
                                    // Returning here skips the busy-flag reset below, because
                                    // createOrderAndPay now owns the chain.
                                    return;
                                }
                            }
                            else {
                                // A server error shows its errdesc only when one is present, then
                                // falls through to release the flag.
                                if(!TextUtils.isEmpty(jsonObject.optString("errdesc"))){
                                    ToolUtils.toast(jsonObject.optString("errdesc"));
                                }
                            }

                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }
                        catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                    // Reached on every path that does not continue to order creation: a null body,
                    // a parse error, an error errno, or a data value other than "1".
                    isTypeBusy =false;
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    isTypeBusy =false;
                }
            });

        }
        else {
            // Offline: the chain stops silently. Only the flag is released.
            isTypeBusy =false;
        }
    }

    /**
     * 生成订单,并拉起微信或者支付宝
     */
    private void createOrderAndPay(){
        Log.v("zdxorder","  creatorder   "+mId+"  payType-》  "+payType);
        HttpRequest.getRetrofit().createGroupBuyOrder(ToolUtils.getToken(),
                ToolUtils.getUid(), mId).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response!=null&&response.body()!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(response.body().string().toString());
                        Log.v("zdxorder"," 生成订单 pay  "+jsonObject.toString());
                        String errno=jsonObject.optString("errno");
                        if(errno.equals("0")){
                            //2.生成订单后再去拉起第三方支付
                            Log.v("zdxorder","  生成订单成功  ");
                            if(jsonObject.optString("not_to_pay").equals("1")){
                                ToolUtils.toast("生成订单成功");
                                WebviewDelegate.startWebViewActivty(context,"zendevo://order/",null);
                                finish();
                            }
                            else {
                                if("1".equals(payType)){
                                    // Returning hands the busy flag to the payment method, which
                                    // clears it when its own request answers.
                                    goWXpay();
                                    return;
                                }
                                else if("2".equals(payType)){
                                    goAliPay();
                                    return;
                                }
                            }
                        }
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                    }
                    catch (IOException e){
                        e.printStackTrace();
                    }
                }
                isTypeBusy =false;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isTypeBusy =false;
            }
        });
    }

    /**
     * 拉起支付宝
     */
    private void goAliPay(){
        HttpRequest.getRetrofit().alipayForApp(mId,ToolUtils.getUid(),ToolUtils.getToken(),"2").enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response!=null&&response.body()!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(response.body().string().toString());
                        Log.v("zdxorder"," 阿里支付相关信息  "+jsonObject.toString());
                        String errno=jsonObject.optString("errno");
                        if(errno.equals("0")){
                            // An empty data value means no order string, so no payment is started
                            // and only the flag is released.
                            if(!TextUtils.isEmpty(jsonObject.optString("data"))){
                                final String orderInfo =jsonObject.optString("data");
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The PayTask is built with this activity. mHandler
                                        // delivers the outcome back to the main thread.
                                        PayTask alipay = new PayTask(ConfirmGroupBuyOrderActivity.this);
                                        Map<String, String> result = alipay.payV2(orderInfo, true);
                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);
                                    }
                                };

                                // 必须异步调用
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        }
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                    }
                    catch (IOException e){
                        e.printStackTrace();
                    }
                }
                isTypeBusy =false;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isTypeBusy =false;
            }
        });
    }

    /**
     * 拉起微信支付
     */
    private void goWXpay(){
        HttpRequest.getRetrofit().payApiCall(mId,
                "1", //0余额支付,1微信支付,2阿里支付
                "",//优惠券id
                ToolUtils.getToken(),
                ToolUtils.getUid(), "2").enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response!=null&&response.body()!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(response.body().string().toString());
                        Log.v("zdxorder","  pay  "+jsonObject.toString());
                        String errno=jsonObject.optString("errno");
                        if(errno.equals("0")&&jsonObject.has("data")){
                            WeChatPayModel weChatPayModel=new WeChatPayModel(jsonObject.optJSONObject("data"));
                            zendevoPreferences.setPinTuanPay(mId);
                            // The SDK is launched only when both the order and the JS parts of the
                            // model were parsed. Otherwise nothing is launched and no message is
                            // shown.
                            if(weChatPayModel!=null&& weChatPayModel.wechatOrder!=null&& weChatPayModel.wechatJS!=null){
                                WXPayDelegate wxPayDelegate=new WXPayDelegate();
                                wxPayDelegate.weChatPay(context, weChatPayModel);
                            }
                        }
                        else {
                            // An error errno, or a missing data key, shows errdesc only when it is
                            // non-empty.
                            if(!TextUtils.isEmpty(jsonObject.optString("errdesc"))){
                                ToolUtils.toast(jsonObject.optString("errdesc"));
                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        ToolUtils.toast("支付失败");
                        zendevoPreferences.setPinTuanPay("");
                    }
                }
                // Cleared once the server answers, not when the user finishes paying in WeChat.
                isTypeBusy =false;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isTypeBusy =false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guarded because the field is bound in initView.
        if(et_remark!=null){
            remark=et_remark.getText().toString();
        }
    }

    /**
     * 选择支付方式。1.先更改订单的支付方式，2.再更新备注，3.再生成订单，4.拉起第三方支付。
     */
    private void goPayType(String payType){
        // Guards against double taps on the buy button: the whole chain of pay-method update,
        // remark, order creation and payment starts only once per tap. The flag is cleared where
        // the chain ends: at the step that fails or stops it, or once the payment data answers.
        if(isTypeBusy){
            return;
        }
        isTypeBusy =true;
        Log.v("zdxorder","   ppppp 1111  "+payType+"  order-> "+mId);
        if(ToolUtils.isNetworkConnected()){
            // Sets the order's pay method on the server. Only errno "0" continues to updateRemark.
            // Any other answer toasts errdesc and ends the chain.
            HttpRequest.getRetrofit().updateGroupBuyPayMethod(ToolUtils.getToken(),ToolUtils.getUid(), payType, mId).enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if(response!=null&&response.body()!=null){
                        try {
                            JSONObject jsonObject=new JSONObject(response.body().string().toString());
                            Log.v("zdxorder","   ppppp  "+jsonObject.toString());
                            String errno=jsonObject.optString("errno");
                            if(errno.equals("0")){
                                // Reads the remark field as it is now, not the onPause snapshot.
                                updateRemark(et_remark.getText().toString());
                                return;
                            }
                            else {
                                ToolUtils.toast(jsonObject.optString("errdesc"));
                            }
                            Log.v("zdxorder","  支付方式结果  "+jsonObject.toString());
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }
                        catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                    // Runs after any response that does not go on to the remark step, even one
                    // with a null body or a JSON parse error, so the button never stays locked.
                    isTypeBusy =false;
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    isTypeBusy =false;
                }
            });
        }
        else {
            // Offline, the flag is released before the failure toast, so the user can tap again
            // once connected.
            isTypeBusy =false;
            ToolUtils.toast("设置支付方式失败");
        }
    }

    /**
     * 支付方式-
     */
    private void getPayList(){
        if(ToolUtils.isNetworkConnected()){
            HttpRequest.getRetrofit().payList().enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Cleared before parsing, so a later successful response never mixes with
                        // the previous list.
                        payList.clear();
                        JSONObject jsonObject=new JSONObject(response.body().string().toString());
                        Log.v("zdxpaylist","  paylist "+jsonObject.toString());
                        String errno=jsonObject.optString("errno");
                        if(errno.equals("0")){
                            JSONArray jsonArray=jsonObject.optJSONArray("data");
                            if(jsonArray!=null&&jsonArray.length()>0){
                                int size=jsonArray.length();
                                for (int i=0;i<size;i++){
                                    // optString turns each array element into a string, so a
                                    // numeric 2 becomes "2", which matches the string checks in
                                    // updatePayList.
                                    payList.add(jsonArray.optString(i));
                                }
                            }
                            // Called even when data is missing or empty, so updatePayList hides
                            // both rows.
                            updatePayList(payList);
                        }
                    }
                    catch (Exception e){

                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the stored group-buy order id, hides the keyboard, and unregisters from EventBus
        // to balance the register in onCreate.
        super.onDestroy();
        zendevoPreferences.setPinTuanPay("");
        hideSoftInput();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 修改地址
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeAddress(ChangeAddress event){
        Log.v("zdxorder","     changeAddress  ");
        if(event!=null&&!TextUtils.isEmpty(event.id)){
            Log.v("zdxorder","     changeAddress  "+event.id);
            changeAddress(event.id);
        }
    }

    /**
     * Uses the back button's window token, so the keyboard for this window is hidden whichever
     * view holds focus.
     */
    private void hideSoftInput(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(iv_back.getWindowToken(), 0);
    }

}
