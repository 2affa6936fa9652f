/*
 * Shows one order's details. onCreate reads the order id from the launching intent, builds a list
 * with a header row, then fetches the order once over Retrofit. The response's data object becomes
 * an OrderDetailModel kept in orderDetailModel. Its goods fill orderList, which the adapter shares
 * by reference, and its totals, payment, status and address fields fill the summary TextViews and
 * the OrderDetaiHeader. The header's express link reads that same orderDetailModel, so it does
 * nothing until a response has arrived. Tapping a goods row opens the goods detail screen for that
 * row's good_id.
 */
package com.zallevan.zendevo.acitity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.OrderDetailModel;
import com.zallevan.zendevo.model.adapter.OrderdetailAdater;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerView;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerViewAdapter;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnItemClickListener;
import com.zallevan.zendevo.widget.lrecycler.view.ArrowRefreshHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_zhifubao;
    private TextView tv_price;
    private TextView tv_yunfei;
    private TextView tv_coupon;
    private TextView tv_remark;
    private TextView tv_real_price;

    private OrderdetailAdater cartDataAdapter = null;
    private LRecyclerView lRecyclerView;
    /**
     * Shared by reference with cartDataAdapter through setDataList, so initData refills this list
     * in place and the adapter sees the new rows without getting a new list.
     */
    private List<OrderDetailModel.Goods> orderList = new ArrayList<>();
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private ArrowRefreshHeader arrowRefreshHeader;
    /**
     * Order id from the "id" intent extra. It stays null when the extra is absent, and is passed
     * to getOrderInfo as it is.
     */
    private String id;
    private Context context;
    /**
     * Assigned only after a successful response. The header's express click checks it for null, so
     * a null value means the order has not loaded yet.
     */
    private OrderDetailModel orderDetailModel;

    private FooterView footerView;
    private OrderDetaiHeader orderHeaderView;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderdetail);
        context = this;
        // The extra is optional here. Without it, id stays null and initData still sends the
        // request.
        if (getIntent() != null && getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
        }
        // The order matters: initAdapter uses the lRecyclerView found in initView, and initData's
        // callback writes into views and the header that the two earlier calls created.
        initView();
        initAdapter();
        initData();
    }


    private void initView() {
        lRecyclerView = (LRecyclerView) findViewById(R.id.lRecyclerView);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("订单详情");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_zhifubao = (TextView) findViewById(R.id.tv_zhifubao);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_yunfei = (TextView) findViewById(R.id.tv_yunfei);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_real_price = (TextView) findViewById(R.id.tv_real_price);
        tv_zhifubao = (TextView) findViewById(R.id.tv_zhifubao);
    }

    /**
     * Wraps OrderdetailAdater in LRecyclerViewAdapter so the order header can sit above the goods
     * rows. Pull-to-refresh and load-more are both turned off because the order is fetched once.
     */
    private void initAdapter() {
        lRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        cartDataAdapter = new OrderdetailAdater(this);
        cartDataAdapter.setDataList(orderList);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(cartDataAdapter);
        lRecyclerView.setAdapter(mLRecyclerViewAdapter);

        // A refresh header is attached even though pull refresh is disabled. Its visibility
        // callback has no body.
        arrowRefreshHeader = new ArrowRefreshHeader(this, new ArrowRefreshHeader.onLoadingVisible() {
            @Override
            public void onVisibility(int height) {
            }
        });

        lRecyclerView.setPullRefreshEnabled(false);
        lRecyclerView.setRefreshHeader(arrowRefreshHeader);

        orderHeaderView = new OrderDetaiHeader(this);
        // Added as a header view, so it scrolls together with the goods rows instead of staying
        // fixed above them.
        mLRecyclerViewAdapter.addHeaderView(orderHeaderView);

        lRecyclerView.setLoadMoreEnabled(false);
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is used directly as an index into the adapter's data list. This relies
                // on LRecyclerViewAdapter reporting positions that leave out the header, so that
                // the first goods row gives 0 and the list's first Goods.
                OrderDetailModel.Goods goodModel = cartDataAdapter.getDataList().get(position);
                Intent intent = new Intent(context, NormalGoodsDetailActivity.class);
                intent.putExtra("goods", goodModel.good_id);
                startActivity(intent);
            }
        });
        lRecyclerView.setAdapter(mLRecyclerViewAdapter);
    }

    /**
     * Fetches the order only when ToolUtils reports a network connection. Otherwise it shows the
     * network-error toast and leaves the screen unfilled.
     */
    private void initData() {
        if (ToolUtils.isNetworkConnected()) {
            HttpRequest.getRetrofit().getOrderInfo(ToolUtils.getUid(), ToolUtils.getToken(),
                    id).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Each check below guards one level of the response. If any check fails, the
                    // screen stays as it was and no message is shown; if reading the body or
                    // parsing the JSON throws, it also stays but a failure toast shows.
                    if (response != null) {
                        try {
                            if (response.body() != null) {
                                JSONObject jsonObject = new JSONObject(response.body().string().toString());
                                // optString also turns a numeric 0 into "0", so the server may
                                // send the code as a number or as a string. Any other value skips
                                // every update below.
                                if (jsonObject.optString("errno").equals("0")) {
                                    if (jsonObject.has("data")) {
                                        orderDetailModel = new OrderDetailModel(jsonObject.optJSONObject("data"));
                                        // Cleared before refilling, so a later response replaces
                                        // the rows instead of adding to them.
                                        orderList.clear();
                                        if (orderDetailModel != null && orderDetailModel.goods != null) {
                                            orderList.addAll(orderDetailModel.goods);
                                            lRecyclerView.refreshComplete(orderList.size());
                                        }
                                        // Sets the same list again and notifies the wrapper, which
                                        // redraws the goods rows under the header.
                                        cartDataAdapter.setDataList(orderList);
                                        lRecyclerView.refreshComplete(orderList.size());
                                        mLRecyclerViewAdapter.notifyDataSetChanged();

                                        // The pay_type codes "1", "2" and "0" each map to a fixed
                                        // label. Any other code leaves the payment label blank.
                                        String payType = "";
                                        if (orderDetailModel.pay_type.equals("1")) {
                                            payType = "微信";
                                        } else if (orderDetailModel.pay_type.equals("2")) {
                                            payType = "支付宝";
                                        } else if (orderDetailModel.pay_type.equals("0")) {
                                            payType = "未支付";
                                        }

                                        tv_zhifubao.setText(payType);
                                        tv_price.setText("¥ " + orderDetailModel.all_price);
                                        tv_real_price.setText(orderDetailModel.price + "元");
                                        // An is_free_shipping value of "1" shows the free-shipping
                                        // label instead of a price. Any other value shows
                                        // deliver_price after a currency sign.
                                        tv_yunfei.setText(orderDetailModel.is_free_shipping.equals("1") ? "免运费" : "¥ " + orderDetailModel.deliver_price);
                                        // A null or empty coupon_id shows the "none" label.
                                        // Otherwise the coupon_price discount is shown.
                                        tv_coupon.setText(TextUtils.isEmpty(orderDetailModel.coupon_id) ? "无" : "优惠¥ " + orderDetailModel.coupon_price);
                                        // A null or empty remark also falls back to the "none"
                                        // label.
                                        tv_remark.setText(TextUtils.isEmpty(orderDetailModel.remark) ? "无" : orderDetailModel.remark);


                                        // A process_status of "1" or "2" hides the header's
                                        // express link. Every other status shows it.
                                        if (orderDetailModel.process_status.equals("1") || orderDetailModel.process_status.equals("2")) {
                                            orderHeaderView.setExpressVisibility(View.GONE);
                                        } else {
                                            orderHeaderView.setExpressVisibility(View.VISIBLE);
                                        }


                                        // The status text comes from ToolUtils.getOrderState, and
                                        // the icon is chosen separately just below.
                                        orderHeaderView.tv_state.setText(ToolUtils.getOrderState(orderDetailModel.process_status));
                                        // Statuses "13", "16" and "7" get the trade_com icon. All
                                        // other statuses get trade_com_not.
                                        if (orderDetailModel.process_status.equals("13")
                                                || orderDetailModel.process_status.equals("16")
                                                ||
                                                orderDetailModel.process_status.equals("7")
                                                ) {
                                            orderHeaderView.iv_state.setImageResource(R.drawable.trade_com);
                                        } else {
                                            orderHeaderView.iv_state.setImageResource(R.drawable.trade_com_not);
                                        }


                                        orderHeaderView.tv_time.setText("下单时间：" + ToolUtils.convertTime(orderDetailModel.create_time));
                                        orderHeaderView.tv_code.setText("订单号：" + orderDetailModel.id);
                                        // Without a ship_address the name line is blank. Otherwise
                                        // it shows consignee and telphone joined by two spaces.
                                        orderHeaderView.tv_name.setText(orderDetailModel.ship_address != null ?
                                                (orderDetailModel.ship_address.consignee + "  " + orderDetailModel.ship_address.telphone) : "");

                                        // The address shows only when province, city and district
                                        // are all non-null, and they are joined with no separator:
                                        // parts "A", "B" and "C" give "ABC". If any part is null,
                                        // the whole line is blank.
                                        orderHeaderView.tv_address.setText(orderDetailModel.ship_address != null
                                                && orderDetailModel.ship_address.province_str != null
                                                && orderDetailModel.ship_address.city_str != null &&
                                                orderDetailModel.ship_address.district_str != null
                                                ?
                                                orderDetailModel.ship_address.province_str
                                                        + orderDetailModel.ship_address.city_str +
                                                        orderDetailModel.ship_address.district_str
                                                : "");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            ToolUtils.toast("获取数据失败");
                        } catch (IOException e) {
                            ToolUtils.toast("获取数据失败");
                        }
                    }
                }

                // A failed call leaves the screen in its initial empty state and shows no message.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } else {
            ToolUtils.toastNetError();
        }
    }

    /**
     * Inflates order_detail_foot_layout into itself and exposes its summary TextViews as public
     * fields. All three constructors route to init, so the fields are bound however the view is
     * created.
     */
    public class FooterView extends LinearLayout {

        public TextView tv_zhifubao;
        public TextView tv_price;
        public TextView tv_yunfei;
        public TextView tv_coupon;
        public TextView tv_remark;
        public TextView tv_real_price;

        public FooterView(Context context) {
            super(context);
            init(context);
        }

        public FooterView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }


        private void init(Context context) {
            inflate(context, R.layout.order_detail_foot_layout, this);
            tv_zhifubao = (TextView) findViewById(R.id.tv_zhifubao);
            tv_price = (TextView) findViewById(R.id.tv_price);
            tv_yunfei = (TextView) findViewById(R.id.tv_yunfei);
            tv_coupon = (TextView) findViewById(R.id.tv_coupon);
            tv_remark = (TextView) findViewById(R.id.tv_remark);
            tv_real_price = (TextView) findViewById(R.id.tv_real_price);
            tv_zhifubao = (TextView) findViewById(R.id.tv_zhifubao);
        }

    }


    /**
     * Header row above the goods list. initData fills its public fields directly after a
     * successful load. Because it is an inner class, it can read the activity's orderDetailModel
     * and call the activity's startActivity.
     */
    public class OrderDetaiHeader extends LinearLayout {

        public TextView tv_state;
        public TextView tv_express_info;

        public TextView tv_time;
        public TextView tv_code;

        public TextView tv_address_info;
        public TextView tv_name;
        public TextView tv_address;

        public ImageView iv_state;


        public OrderDetaiHeader(Context context) {
            super(context);
            init(context);
        }

        public OrderDetaiHeader(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public OrderDetaiHeader(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        /**
         * context is final because the express click listener captures it to build its intent.
         */
        private void init(final Context context) {
            inflate(context, R.layout.order_detail_header_layout, this);
            tv_state = (TextView) findViewById(R.id.tv_state);
            tv_express_info = (TextView) findViewById(R.id.tv_express_info);
            tv_time = (TextView) findViewById(R.id.tv_time);

            tv_code = (TextView) findViewById(R.id.tv_code);


            tv_address_info = (TextView) findViewById(R.id.tv_address_info);
            tv_name = (TextView) findViewById(R.id.tv_name);
            tv_address = (TextView) findViewById(R.id.tv_address);

            iv_state = (ImageView) findViewById(R.id.iv_state);


            // Until the order has loaded, orderDetailModel is null and a tap does nothing. After
            // loading, a tap opens ExpressActivity with the order's id.
            tv_express_info.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (orderDetailModel != null) {
                        Intent intent = new Intent(context, ExpressActivity.class);
                        intent.putExtra("id", orderDetailModel.id);
                        startActivity(intent);
                    }
                }
            });

        }

        /**
         * Takes a View visibility constant such as View.GONE. The null check skips the call when
         * the inflated layout gave no tv_express_info view.
         */
        public void setExpressVisibility(int visible) {
            if (tv_express_info != null) {
                tv_express_info.setVisibility(visible);
            }
        }
    }


}
