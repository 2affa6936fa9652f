/*
 * Shows an order confirmation screen for the order id passed in the launching intent, and lets the
 * user pay for it. It loads the prepared order and the server's list of allowed pay methods into a
 * header view that sits above the goods list. A pay tap runs a chain of Retrofit calls: set the
 * pay method, save the remark if there is one, create the order, then fetch WeChat or Alipay
 * payment data, with isTypeBusy held true for the whole chain. Address changes arrive as EventBus
 * events and coupon picks arrive through onActivityResult; both update the server and then reload
 * the order through initData. The header's checkboxes write the shared payType field that the buy
 * button reads.
 */
package com.zallevan.zendevo.acitity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.wechat.WeChatPayModel;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.alipay.sdk.app.PayTask;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.ChangeAddress;
import com.zallevan.zendevo.model.OrderModel;
import com.zallevan.zendevo.model.PayResult;
import com.zallevan.zendevo.model.WebviewDelegate;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerView;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerViewAdapter;
import com.zallevan.zendevo.widget.lrecycler.adapter.OrderAdapter;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnItemClickListener;
import com.zallevan.zendevo.widget.lrecycler.view.ArrowRefreshHeader;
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

/**
 * 订单生成页面，用于付钱，选择地址.
 */

public class ConfirmOrderActivity extends BaseActivity {
    /**
     * Holds this activity itself, so anonymous callbacks and the inner header view can start
     * activities, show dialogs and open the order page with it.
     */
    private Context context;

    /**
     * The adapter and the recycler view share the same orderList instance; initData clears and
     * refills that list in place rather than replacing it, so the adapter keeps the reference it
     * was given.
     */
    private OrderAdapter cartDataAdapter = null;
    private List<OrderModel.OrderGoods> orderList = new ArrayList<>();

    private LRecyclerViewAdapter cartRecyclerViewAdapter = null;
    private LRecyclerView lRecyclerView;
    private ArrowRefreshHeader cartRefreshHeader;
    private TextView tv_buy;
    private TextView tv_to_pay;
    private TextView tv_title;
    private ImageView iv_back;
    private RelativeLayout rl_bottom;
    /**
     * Read from the PRE_ORDER extra; when true, the bottom pay bar is shown and the header wires
     * up pay-method selection and remark editing.
     */
    private boolean isPreOrder = false;
    /**
     * Set by OrderHeaderView.updateUI only when the order carries a consignee and a phone number;
     * updateRemark refuses to continue the pay chain while this is false.
     */
    private boolean hasCheckAddress = false;
    /**
     * Read from the QIANGGOU extra and only passed on to OrderAdapter.
     */
    private boolean isQiangGou = false;
    private OrderHeaderView orderHeaderView;

    /**
     * Order id from the ORDER_ID extra; every server call in this class sends it. It stays null
     * when the extra is absent.
     */
    private String mId;
    /**
     * COUPON_CODE is the request code used to start DiscountActivity; only a result carrying
     * COUPON_RESULT is treated as a chosen coupon.
     */
    public static final int COUPON_CODE = 666;
    public static final int COUPON_RESULT = 667;
    public static final String ORDER_ID = "order_id";
    public static final String PRE_ORDER = "pre_order";
    public static final String QIANGGOU = "qianggou";
    /**
     * Copy of the remark text taken in onPause. After each reload it is written back over the
     * server's remark, so text the user typed survives leaving the screen and returning.
     */
    private String remark = "";
    /**
     * "1" routes payment to goWXpay and "2" to goAliPay in createOrderAndPay. The default "1"
     * matches init, which checks the WeChat box; updatePayList and the checkbox listeners
     * overwrite it.
     */
    private String payType = "1";
    private boolean isTypeBusy = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the @Subscribe method
        // changeAddress(ChangeAddress) is what receives events.
        EventBus.getDefault().register(this);
        setContentView(R.layout.confirmorderactivity);
        this.context = this;
        // Without the extras, mId stays null and both flags stay false, so the screen behaves as a
        // non-pre-order.
        Intent intent = getIntent();
        if (intent != null) {
            mId = intent.getStringExtra(ORDER_ID);
            isPreOrder = intent.getBooleanExtra(PRE_ORDER,false);
            isQiangGou = intent.getBooleanExtra(QIANGGOU,false);
        }
        tv_to_pay = (TextView)findViewById(R.id.tv_to_pay);
        tv_buy = (TextView)findViewById(R.id.tv_buy);
        tv_title = (TextView)findViewById(R.id.tv_title);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        rl_bottom = (RelativeLayout)findViewById(R.id.rl_bottom);
        tv_title.setText("确认订单");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the value payType holds at the moment of the tap; the later steps of the
                // chain read the field again when their responses arrive.
                goPayType(payType);
            }
        });

        lRecyclerView = (LRecyclerView) findViewById(R.id.lRecyclerView);
        lRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        orderHeaderView = new OrderHeaderView(this);
        initAdapter();
        // initData must come after initAdapter, because its response callback writes into
        // orderHeaderView, orderList and cartDataAdapter.
        initData();
        // Only pre-orders get the bottom bar with the buy button; otherwise the screen can show
        // the order but cannot start payment.
        if(isPreOrder){
            rl_bottom.setVisibility(View.VISIBLE);
        }else{
            rl_bottom.setVisibility(View.GONE);
        }
    }
    private void initAdapter() {
        orderHeaderView = new OrderHeaderView(this);

        // The adapter is handed the shared orderList, so later in-place changes to the list are
        // what it renders.
        cartDataAdapter = new OrderAdapter(this, isQiangGou);
        cartDataAdapter.setDataList(orderList);
        cartRecyclerViewAdapter = new LRecyclerViewAdapter(cartDataAdapter);
        cartRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {
                // Opens the goods detail screen for the tapped row, passing that item's good_id as
                // the "goods" extra.
                OrderModel.OrderGoods orderGoods = orderList.get(position);;
                Intent intent = new Intent(ConfirmOrderActivity.this, NormalGoodsDetailActivity.class);
                intent.putExtra("goods", orderGoods.good_id);
                startActivity(intent);
            }
        });

        // Pull-to-refresh is turned off; the ArrowRefreshHeader below is still attached, with an
        // empty visibility callback.
        lRecyclerView.setPullRefreshEnabled(false);
        // The header view is added before setAdapter, so the address, coupon, freight and pay rows
        // sit above the goods rows.
        cartRecyclerViewAdapter.addHeaderView(orderHeaderView);
        cartRefreshHeader = new ArrowRefreshHeader(this, new ArrowRefreshHeader.onLoadingVisible() {
            @Override
            public void onVisibility(int height) {

            }
        });
        lRecyclerView.setRefreshHeader(cartRefreshHeader);

        lRecyclerView.setAdapter(cartRecyclerViewAdapter);
    }
    /**
     * Fetches the prepared order and the pay-method list. It runs once at startup and again after
     * every successful coupon or address change. When offline it only shows the network-error
     * toast, and neither request is made.
     */
    private void initData() {
        if(ToolUtils.isNetworkConnected()){
            HttpRequest.getRetrofit().prepareInfo(ToolUtils.getToken(),ToolUtils.getUid(),mId).enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A null body, an errno other than "0", or a parse error all leave the screen
                    // as it was, with no message shown.
                    if (response != null && response.body()!= null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            Log.v("zdxorder","   --------prepare order "+jsonObject.toString());
                            if(jsonObject.optString("errno").equals("0")){
                                OrderModel orderModel = new OrderModel(jsonObject.optJSONObject("data"));
                                // updateUI writes the server's remark into et_remark, so the
                                // locally saved remark is restored afterwards to take precedence
                                // whenever one exists.
                                orderHeaderView.updateUI(orderModel);
                                if(!TextUtils.isEmpty(remark)){ orderHeaderView.et_remark.setText(remark);}
                                orderList.clear();
                                orderList.addAll(orderModel.goodsArrayList);
                                // The recycler is made visible and the adapter notified only when
                                // the order has at least one goods item.
                                if(orderList.size()>0){
                                    lRecyclerView.setVisibility(View.VISIBLE);
                                    cartDataAdapter.setDataList(orderList);
                                    // Tells the list how many items were loaded so it can end any
                                    // refresh state before the adapter redraws.
                                    lRecyclerView.refreshComplete(orderList.size());
                                    cartRecyclerViewAdapter.notifyDataSetChanged();
                                }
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
                }
            });
            // The pay-list request runs alongside the prepare request; each response updates the
            // header on its own when it arrives.
            getPayList();
        }else{
            ToolUtils.toastNetError();
        }
    }
    /**
     * Handles only the coupon screen's answer. The address screen is started with request code 0,
     * which is not matched here; address changes reach this class through the ChangeAddress event.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COUPON_CODE && resultCode == COUPON_RESULT) {
            if (data != null) {
                String c_id = data.getStringExtra("coupon_id");
                // An empty coupon id is only logged, and no request is sent.
                if(TextUtils.isEmpty(c_id)){Log.v("zdx6666","COUPON_ID ===  NULL  ");}
                else{
                    // The dialog stays up while setCoupon runs and is dismissed on each outcome:
                    // in finally, when the body is null, and in onFailure.
                    final ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.show();
                    HttpRequest.getRetrofit().setCoupon(ToolUtils.getToken(),ToolUtils.getUid(),mId,c_id).enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response != null && response.body()!= null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string().toString());
                                    if(jsonObject.optString("errno").equals("0")){
                                        ToolUtils.toast("添加成功");
                                        // The order is reloaded so the header totals and the pay
                                        // bar reflect the coupon.
                                        initData();
                                    }else{
                                        ToolUtils.toast(jsonObject.optString("errdesc"));
                                    }
                                } catch (JSONException | IOException e) {
                                }
                                finally {
                                    progressDialog.dismiss();
                                }
                            }else{
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        }
    }
    /**
     * An inner, non-static class, so it reads and writes the activity's payType, isPreOrder and
     * hasCheckAddress and launches screens through the outer activity.
     */
    public class OrderHeaderView extends RelativeLayout {
        private RelativeLayout rl_address;
        private RelativeLayout rl_remark;
        private RelativeLayout rl_recommend_title;
        private RelativeLayout rl_coupon;
        private RelativeLayout rl_yunfei;
        private RelativeLayout rl_zhifubao;
        private RelativeLayout rl_weixin;

        private TextView tv_price;
        private TextView tv_phone;
        private TextView tv_address;
        private TextView tv_coupon;
        private TextView tv_yunfei;
        private TextView tv_no_address;
        private CheckBox cb_zhifubao;
        private CheckBox cb_weixin;
        private EditText et_remark;

        public OrderHeaderView(Context context) {
            super(context);
            init(context);
        }

        public OrderHeaderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public OrderHeaderView(Context context, AttributeSet attrs,int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }
        /**
         * "2" is handled before "1", so when both are offered the WeChat row ends up checked with
         * payType "1". For example, with ["1","2"], payType is set to "2" first and then
         * overwritten with "1", and the Alipay box is unchecked. With only ["2"], payType ends up
         * "2".
         */
        public synchronized void updatePayList(List<String> payList){
            if(payList!=null && payList.size()>0){
                if(payList.contains("2")){
                    rl_zhifubao.setVisibility(VISIBLE);
                    cb_zhifubao.setChecked(true);
                    payType = "2";
                    cb_weixin.setChecked(false);
                }else{
                    rl_zhifubao.setVisibility(GONE);
                }
                if(payList.contains("1")){
                    rl_weixin.setVisibility(VISIBLE);
                    cb_weixin.setChecked(true);
                    payType = "1";
                    cb_zhifubao.setChecked(false);
                }else{
                    rl_weixin.setVisibility(GONE);
                }
            }else{
                rl_zhifubao.setVisibility(GONE);
                rl_weixin.setVisibility(GONE);
            }
        }
        /**
         * Fills the header from a freshly loaded order; initData calls it after every successful
         * prepare response. A null model changes nothing.
         */
        public void updateUI(final OrderModel orderModel){
            if(orderModel!=null){
                // For non-pre-orders the boxes and remark are made non-clickable; only pre-orders
                // get the row and checkbox listeners below.
                if(!isPreOrder){
                    cb_zhifubao.setClickable(false);
                    cb_weixin.setChecked(false);
                    et_remark.setClickable(false);
                }else{
                    et_remark.setClickable(true);
                    // A row tap only checks its own box and unchecks the other one if that row is
                    // visible; payType itself is changed by the checkbox listeners.
                    rl_weixin.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cb_weixin.setChecked(true);
                            if(rl_zhifubao.getVisibility() == VISIBLE){cb_zhifubao.setChecked(false);}
                        }
                    });
                    rl_zhifubao.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cb_zhifubao.setChecked(true);
                            if(rl_weixin.getVisibility()==VISIBLE){cb_weixin.setChecked(false);}
                        }
                    });
                    // The listeners act only when a box becomes checked: they set payType and
                    // uncheck the other box. The uncheck fires the other listener with b false,
                    // which does nothing, so the two do not call each other in a loop.
                    cb_weixin.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if(b){
                                payType = "1";
                                cb_zhifubao.setChecked(false);
                            }
                        }
                    });
                    cb_zhifubao.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if(b){
                                payType = "2";
                                cb_weixin.setChecked(false);
                            }
                        }
                    });
                }
                // An address counts as chosen only when it has both a consignee and a phone
                // number; this sets hasCheckAddress, which gates the pay chain.
                if(orderModel.ship_address != null && !TextUtils.isEmpty(orderModel.ship_address.consignee) && !TextUtils.isEmpty(orderModel.ship_address.telphone)){
                    hasCheckAddress = true;
                    tv_no_address.setVisibility(GONE);
                    tv_phone.setVisibility(VISIBLE);
                    tv_phone.setText(orderModel.ship_address.consignee+"    "+orderModel.ship_address.telphone);
                    tv_address.setVisibility(VISIBLE);
                    // Province, city, district and street are joined with no separator between
                    // them.
                    tv_address.setText(orderModel.ship_address.province_str + orderModel.ship_address.city_str + orderModel.ship_address.district_str+orderModel.ship_address.address);
                    // Opens the address list with from_order true and request code 0; the chosen
                    // address comes back through the ChangeAddress event.
                    rl_address.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(),MyAddressActivity.class);
                            intent.putExtra("from_order",true);
                            startActivityForResult(intent,0);
                        }
                    });
                }else{
                    hasCheckAddress = false;
                    tv_phone.setVisibility(GONE);
                    tv_address.setVisibility(GONE);
                    tv_no_address.setVisibility(VISIBLE);
                    // Same launch as the other branch, except the from_order flag is put through a
                    // Bundle; the receiving intent gets the same extra.
                    rl_address.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(),MyAddressActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("from_order",true);
                            intent.putExtras(bundle);
                            startActivityForResult(intent,0);
                        }
                    });
                }
            // The header shows all_price, while the pay bar below shows price, the amount to pay.
            tv_price.setText("¥"+orderModel.all_price);
            // The coupon text is left blank unless the coupon has both a type and conditions.
            if(orderModel.coupon == null || TextUtils.isEmpty(orderModel.coupon.type)
                    || TextUtils.isEmpty(orderModel.coupon.conditions)){
                tv_coupon.setText("");
            } else{
                String conStr;
                // Drops a trailing ".00": "10.00" becomes "10", while "5.50" stays as it is. A
                // bare ".00" has length 3 and is not trimmed, because more than 3 characters are
                // required.
                if(!TextUtils.isEmpty(orderModel.coupon.price) && orderModel.coupon.price.length()>3
                        && orderModel.coupon.price.endsWith(".00"))
                { conStr = orderModel.coupon.price.substring(0,orderModel.coupon.price.length()-3); }else{ conStr = orderModel.coupon.price; }
                String con;
                // Type "1" gives a flat discount text, such as 立减10元; any other type gives a
                // threshold text, such as 满100元减10元 for conditions "100" and price "10.00".
                if(!TextUtils.isEmpty(orderModel.coupon.type) && orderModel.coupon.type.equals("1"))
                { con = "立减"+ conStr +"元"; }else{ con = "满"+orderModel.coupon.conditions+"元减"+conStr+"元"; }
                tv_coupon.setText(TextUtils.isEmpty(con)?"":con);
            }
            // Started from the outer activity with COUPON_CODE, so the chosen coupon returns to
            // onActivityResult; all_price is passed so the coupon screen can check against it.
            rl_coupon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DiscountActivity.class);
                    intent.putExtra("is_check",true);
                    intent.putExtra("price",orderModel.all_price);
                    ConfirmOrderActivity.this.startActivityForResult(intent,COUPON_CODE);
                }
            });
            // A value of "1" shows free shipping; any other value shows deliver_price with a
            // currency sign.
            if(orderModel.is_free_shipping.equals("1"))
            { tv_yunfei.setText("免运费"); }else{ tv_yunfei.setText("¥"+ orderModel.deliver_price); }
            // The server's remark replaces the field here; initData then restores any locally
            // saved remark.
            et_remark.setText(orderModel.remark);
            tv_to_pay.setText("实付：¥"+orderModel.price);

            }
        }
        /**
         * Inflates the header layout into this view and looks up its children; it runs from every
         * constructor, before any update method. WeChat starts checked, matching the default
         * payType "1".
         */
        private void init(Context context){
            inflate(context,R.layout.order_header_layout,this);
            rl_address = (RelativeLayout)findViewById(R.id.rl_address);
            rl_coupon = (RelativeLayout)findViewById(R.id.rl_coupon);
            rl_yunfei = (RelativeLayout)findViewById(R.id.rl_yunfei);
            rl_remark = (RelativeLayout)findViewById(R.id.rl_remark);
            rl_zhifubao = (RelativeLayout)findViewById(R.id.rl_zhifubao);
            rl_weixin= (RelativeLayout)findViewById(R.id.rl_weixin);
            tv_price = (TextView)findViewById(R.id.tv_price);
            tv_phone = (TextView)findViewById(R.id.tv_phone);
            tv_address = (TextView)findViewById(R.id.tv_address);
            tv_coupon = (TextView)findViewById(R.id.tv_coupon);
            tv_yunfei = (TextView)findViewById(R.id.tv_yunfei);
            tv_no_address= (TextView)findViewById(R.id.tv_no_address);
            cb_zhifubao = (CheckBox)findViewById(R.id.cb_zhifubao);
            cb_weixin = (CheckBox)findViewById(R.id.cb_weixin);
            et_remark = (EditText)findViewById(R.id.et_remark);
            cb_weixin.setChecked(true);
        }
    }
    /**
     * Sends the chosen address id for this order and reloads only when errno is "0" and data is
     * "1"; failures are silent.
     */
    private void changeAddress(String mDefaultId){
        if(ToolUtils.isNetworkConnected()){
            HttpRequest.getRetrofit().updateShipAddress(ToolUtils.getToken(),ToolUtils.getUid(),mId,mDefaultId).enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.body()!= null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            Log.v("zdxddd","   修改收货地址   "+jsonObject.toString());
                            if(jsonObject.optString("errno").equals("0") && jsonObject.optString("data").equals("1")){
                                initData();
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
                }
            });
        }
    }

    /**
     * The second step of the pay chain. Without an address it shows a toast and ends the chain. An
     * empty remark skips the remark request and goes straight to order creation. When offline, the
     * chain ends silently.
     */
    private void updateRemark(String remark){
        if(!hasCheckAddress){
            ToolUtils.toast("您还没有选择收货地址");
            isTypeBusy = false;
            return;
        }
        if(ToolUtils.isNetworkConnected()){
            if(TextUtils.isEmpty(remark)){
                createOrderAndPay();
            }else{
                HttpRequest.getRetrofit().updateRemark(ToolUtils.getToken(),ToolUtils.getUid(),mId,remark).enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response != null && response.body()!= null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string().toString());
                                Log.v("zdxorder"," 备注   "+jsonObject.toString());
                                // Success needs errno "0" and data "1"; the return keeps
                                // isTypeBusy set while the chain goes on, and every other path
                                // falls through to clear it.
                                if(jsonObject.optString("errno").equals("0") && jsonObject.optString("data").equals("1")){
                                    createOrderAndPay();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        isTypeBusy = false;
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isTypeBusy = false;
                    }
                });
            }
        }else{
            isTypeBusy = false;
        }
    }
    /**
     * The third step: asks the server to create the order, then either finishes or hands off to
     * the chosen payment call.
     */
    private void createOrderAndPay(){
        HttpRequest.getRetrofit().createOrder(ToolUtils.getToken(),ToolUtils.getUid(),mId).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body()!= null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                        Log.v("zdxpay"," 生成订单 pay  "+jsonObject.toString());
                        if(jsonObject.optString("errno").equals("0")){
                            Log.v("zdxpay","  生成订单成功  ");
                            // When not_to_pay is "1", no payment step follows; the order page
                            // opens, this screen closes, and control falls through to clear the
                            // flag.
                            if(jsonObject.optString("not_to_pay").equals("1")){
                                ToolUtils.toast("生成订单成功");
                                WebviewDelegate.startWebViewActivty(context,"zendevo://order/",null);
                                finish();
                            }else{
                                // Reads the payType field as it is when this response arrives; any
                                // other value skips payment and simply clears the flag.
                                if("1".equals(payType)){
                                    goWXpay();
                                    return;
                                }else if("2".equals(payType)){
                                    goAliPay();
                                    return;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                isTypeBusy = false;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isTypeBusy = false;
            }
        });
    }
    /**
     * Fetches the signed order string from data and runs the Alipay PayTask on a new thread,
     * because payV2 blocks until the user finishes. The result goes back to the main thread
     * through mHandler. isTypeBusy is cleared as soon as this response is handled, before the SDK
     * returns.
     */
    private void goAliPay(){
        HttpRequest.getRetrofit().alipayForApp(mId, ToolUtils.getUid(),ToolUtils.getToken(),"1").enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body()!= null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                        Log.v("zdxpay"," 阿里支付相关信息  "+jsonObject.toString());
                        if(jsonObject.optString("errno").equals("0") && !TextUtils.isEmpty(jsonObject.optString("data"))){
                            final String orderInfo = jsonObject.optString("data");
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(ConfirmOrderActivity.this);
                                    Map<String,String> result = alipay.payV2(orderInfo,true);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                isTypeBusy = false;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isTypeBusy = false;
            }
        });
    }
    /**
     * The message code that marks a Message carrying an Alipay result map.
     */
    public static final int SDK_PAY_FLAG = 1;
    /**
     * Created as a field on the main thread, so handleMessage runs on the main looper and can show
     * toasts and start activities.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    Log.v("zdxpay","   payresult  ->  "+payResult.toString());
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        ToolUtils.toast("支付成功");
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToolUtils.toast("支付失败");
                    }
                    // Both outcomes open the order page and close this screen; the toast is the
                    // only thing that differs.
                    WebviewDelegate.startWebViewActivty(context,"zendevo://order/",null);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Requests WeChat payment parameters for this order and passes them to WXPayDelegate only when
     * both wechatOrder and wechatJS are present. The WeChat payment outcome is not handled in this
     * class.
     */
    private void goWXpay(){
        HttpRequest.getRetrofit().payApiCall(mId,"1","",ToolUtils.getToken(),ToolUtils.getUid(), "1").enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body()!= null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                        Log.v("zdxpay","  pay  "+jsonObject.toString());
                        if(jsonObject.optString("errno").equals("0") && jsonObject.has("data")){
                            WeChatPayModel weChatPayModel = new WeChatPayModel(jsonObject.optJSONObject("data"));
                            if(weChatPayModel!=null && weChatPayModel.wechatOrder != null && weChatPayModel.wechatJS != null){
                                WXPayDelegate wxPayDelegate = new WXPayDelegate();
                                wxPayDelegate.weChatPay(context,weChatPayModel);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A read or parse failure shows "支付失败"; an errno other than "0" or a
                        // missing data field shows no message.
                        ToolUtils.toast("支付失败");
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToolUtils.toast("支付失败");
                    }
                }
                isTypeBusy = false;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isTypeBusy = false;
            }
        });
    }
    /**
     * Saves the remark text every time the screen pauses, so the next reload in initData can put
     * it back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(orderHeaderView!=null && orderHeaderView.et_remark!=null){ remark = orderHeaderView.et_remark.getText().toString(); }
    }
    /**
     * isTypeBusy blocks repeated taps while the pay method, remark, order and payment requests
     * run. It is cleared where that chain ends: at the step that fails or stops it, or once the
     * payment data answers, so the button works again after each attempt.
     */
    private void goPayType(final String payType){
        // The first step of the chain: on errno "0" the current remark is passed to updateRemark
        // and the return keeps the flag set; otherwise errdesc is shown as a toast and the flag is
        // cleared below.
        if(!isTypeBusy){
            isTypeBusy = true;
            Log.v("zdxppp","   ppppp 1111  "+payType);
            if(ToolUtils.isNetworkConnected()){
                HttpRequest.getRetrofit().updatePayMethod(ToolUtils.getToken(),ToolUtils.getUid(),mId,payType).enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response != null && response.body()!= null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string().toString());
                                Log.v("zdxppp","   ppppp  "+jsonObject.toString());
                                if(jsonObject.optString("errno").equals("0")){
                                    // Uses the live text of the remark field, not the copy saved
                                    // in onPause.
                                    updateRemark(orderHeaderView.et_remark.getText().toString());
                                    return;
                                }else{ToolUtils.toast(jsonObject.optString("errdesc"));}
                                Log.v("zdxorder","  支付方式结果  "+jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        isTypeBusy = false;
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isTypeBusy = false;
                    }
                });
            }else{
                // When offline, the flag is cleared right away so the button can be tapped again.
                isTypeBusy = false;
                ToolUtils.toast("设置支付方式失败");
            }
        }
    }
    /**
     * Refills payList with the strings in data and pushes them to the header. It clears the list
     * first, so repeated loads do not pile up entries. Any exception, such as a parse error, is
     * caught and ignored, and in that case the header's pay rows are left unchanged.
     */
    private void getPayList(){
        if(ToolUtils.isNetworkConnected()){
            HttpRequest.getRetrofit().payList().enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        payList.clear();
                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                        Log.v("zdxpaylist","  paylist "+jsonObject.toString());
                        if(jsonObject.optString("errno").equals("0")){
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            if(jsonArray!= null && jsonArray.length()>0){
                                int length = jsonArray.length();
                               for(int i=0;i<length;i++){
                                   payList.add(jsonArray.optString(i));
                               }
                            }
                            if(orderHeaderView!= null){
                                orderHeaderView.updatePayList(payList);
                            }
                        }
                    }catch (Exception e){}
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        }
    }
    /**
     * Only getPayList writes this list; the header receives this same instance.
     */
    private ArrayList<String> payList = new ArrayList<>();

    /**
     * Hides the keyboard and unregisters from EventBus, matching the register call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftInput();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives address changes on the main thread, ignores events with an empty id, and forwards
     * the id to the private overload that updates the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeAddress(ChangeAddress event){
        if(event!= null && !TextUtils.isEmpty(event.id)){
            changeAddress(event.id);
        }
    }
    /**
     * Uses the back button's window token to hide any soft keyboard opened from this window; a
     * flag value of 0 means no extra hide options.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(iv_back.getWindowToken(),0);
    }

}
