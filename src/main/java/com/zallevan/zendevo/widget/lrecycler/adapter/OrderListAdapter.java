/*
 * Binds each OrderItemModel to one order row in a list, turning the order's process_status string
 * into a status label and into what the row's two buttons show and do. Each button either opens
 * another activity with the order id or calls the backend through Retrofit. A successful receipt
 * confirmation or cancellation, and any finished Alipay attempt, posts an UpdateOrderListEvent on
 * EventBus. For an unpaid order, the pay button checks login and then lets showPayType choose
 * WeChat or Alipay from pay_type. Alipay runs on a worker thread and returns its result through
 * mHandler.
 */
package com.zallevan.zendevo.widget.lrecycler.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.wechat.WeChatPayModel;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.alipay.sdk.app.PayTask;
import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.ApplyReGoodsActivity;
import com.zallevan.zendevo.acitity.ApplyRefundActivity;
import com.zallevan.zendevo.acitity.CommentMainActivity;
import com.zallevan.zendevo.acitity.ExpressActivity;
import com.zallevan.zendevo.acitity.LoginRegisterActivity;
import com.zallevan.zendevo.acitity.SetRecieverInfoActivity;
import com.zallevan.zendevo.model.CheckLogin;
import com.zallevan.zendevo.model.OrderItemModel;
import com.zallevan.zendevo.model.PayResult;
import com.zallevan.zendevo.model.UpdateOrderListEvent;
import com.zallevan.zendevo.wxapi.WXPayDelegate;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListAdapter extends ListBaseAdapter<OrderItemModel> {
    /**
     * Kept apart from context because goAliPay builds the Alipay PayTask from this Activity.
     */
    private Activity activity;

    @Override
    public int getLayoutId() {
        // Row layout given to the base adapter; onBindItemHolder looks up the row's views by id in
        // this layout.
        return R.layout.order_list_item_layout;
    }

    /**
     * Used to load images with Picasso and to start every activity except the login screen, which
     * uses the inherited mContext.
     */
    private Context context;

    public OrderListAdapter(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
    }

    /**
     * Rows are recycled, so the bind first makes both buttons and their parent layout visible. The
     * status switch then hides what that status doesn't use. A status with no case keeps both
     * buttons visible with whatever text and listener the holder had before, and shows an empty
     * status label.
     */
    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        TextView tv_order_number = holder.getView(R.id.tv_order_number);
        TextView tv_order_state = holder.getView(R.id.tv_order_state);
        TextView tv_all_price = holder.getView(R.id.tv_all_price);
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_attrs = holder.getView(R.id.tv_attrs);
        TextView tv_cancel_order = holder.getView(R.id.tv_cancel_order);
        TextView tv_go_pay = holder.getView(R.id.tv_go_pay);
        holder.getView(R.id.divider);
        ImageView iv_goods = holder.getView(R.id.iv_goods);
        // A null entry leaves the recycled row's views unchanged.
        final OrderItemModel orderItemModel = getDataList().get(position);
        if (orderItemModel != null) {
            // Only the first goods entry supplies the picture and the attribute text, and it must
            // have a non-null info.
            if (orderItemModel.goodsList != null && orderItemModel.goodsList.size() > 0 && orderItemModel.goodsList.get(0) != null) {
                Picasso.with(context)
                        .load(orderItemModel.goodsList.get(0).info.img_list)
                        .into(iv_goods);
                tv_attrs.setText(orderItemModel.goodsList.get(0).info.name);
            }
            // Sums goods.count over all entries: counts "2" and "3" give "共5件商品". Integer.parseInt
            // throws NumberFormatException if a count is null or not a whole number.
            int count = 0;
            if (orderItemModel.goodsList != null) {
                for (OrderItemModel.Goods goods : orderItemModel.goodsList) {
                    count += Integer.parseInt(goods.count);
                }
            }
            tv_name.setText("共" + count + "件商品");
            tv_order_number.setText("订单号：" + orderItemModel.id);
            // Reset before the switch, because a recycled row may have had these hidden by another
            // status.
            tv_cancel_order.setVisibility(View.VISIBLE);
            tv_go_pay.setVisibility(View.VISIBLE);
            ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.VISIBLE);
            // Only status "1" labels the price as an amount due; every other status labels it as
            // paid. process_status must not be null: equals is called on it here, and switching on
            // a null String also throws NullPointerException.
            tv_all_price.setText((orderItemModel.process_status.equals("1") ? "需付 " : "实付 ") + orderItemModel.price + "元");
            String status = "";
            // Statuses 1 to 13, 15 and 16 each have a case. "14" and any other value fall through
            // with an empty label.
            switch (orderItemModel.process_status) {
                case "1":
                    status = "未支付";
                    tv_cancel_order.setText("取消订单");
                    tv_cancel_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelOrder(orderItemModel);
                        }
                    });
                    tv_go_pay.setText("立即支付");
                    tv_go_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Payment requires a logged-in user. Otherwise LoginRegisterActivity
                            // opens with the boolean extra "intercept" set, and payment does not
                            // start.
                            if (CheckLogin.hasLogin()) {
                                showPayType(orderItemModel);
                            } else {
                                Intent intent = new Intent(mContext, LoginRegisterActivity.class);
                                intent.putExtra("intercept", true);
                                context.startActivity(intent);
                            }
                        }
                    });
                    break;
                case "2":// 已支付
                    status = "已支付";
                    tv_go_pay.setVisibility(View.GONE);
                    // The refund button and its parent are hidden when price is empty or is
                    // exactly "0" or "0.00". The check compares strings, so only these spellings
                    // count as zero.
                    if (TextUtils.isEmpty(orderItemModel.price) || orderItemModel.price.equals("0") || orderItemModel.price.equals("0.00")) {
                        ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.GONE);
                        tv_cancel_order.setVisibility(View.GONE);
                    } else {
                        ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.VISIBLE);
                        tv_cancel_order.setVisibility(View.VISIBLE);
                    }
                    tv_cancel_order.setText("申请退款");
                    tv_cancel_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backMoney(orderItemModel);
                        }
                    });
                    break;
                case "3":// 配送中
                    // While delivering, the right button confirms receipt through sureOrder and
                    // the left one opens ExpressActivity with the order id.
                    status = "配送中";
                    ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.VISIBLE);
                    tv_go_pay.setVisibility(View.VISIBLE);
                    tv_cancel_order.setVisibility(View.VISIBLE);
                    tv_go_pay.setText("确认收货");
                    tv_go_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sureOrder(orderItemModel);
                        }
                    });
                    tv_cancel_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ExpressActivity.class);
                            intent.putExtra("id", orderItemModel.id);
                            context.startActivity(intent);
                        }
                    });
                    tv_cancel_order.setText("物流信息");
                    break;
                case "4"://已申请退款
                    // Both this status and the next hide the whole button row, so the row has no
                    // actions.
                    status = "已申请退款";
                    ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.GONE);
                    break;
                case "5":// 已完成退款
                    status = "已完成退款";
                    ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.GONE);
                    break;
                case "6": // 已驳回退款
                    // Same button handling as status "2": a refund can be requested again unless
                    // the price counts as zero.
                    status = "已驳回退款";
                    tv_go_pay.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(orderItemModel.price) || orderItemModel.price.equals("0") || orderItemModel.price.equals("0.00")) {
                        ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.GONE);
                        tv_cancel_order.setVisibility(View.GONE);
                    } else {
                        ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.VISIBLE);
                        tv_cancel_order.setVisibility(View.VISIBLE);
                    }
                    tv_cancel_order.setText("申请退款");
                    tv_cancel_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backMoney(orderItemModel);
                        }
                    });
                    break;
                case "7": // 确认收货
                    status = "已确认收货";
                    ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.VISIBLE);
                    // The review button shows only when is_evaluate is exactly "0". A null, empty
                    // or any other value hides it.
                    if (TextUtils.isEmpty(orderItemModel.is_evaluate) || !orderItemModel.is_evaluate.equals("0")) {
                        tv_go_pay.setVisibility(View.GONE);
                    } else {
                        tv_go_pay.setVisibility(View.VISIBLE);
                        tv_go_pay.setText("撰写评论");
                        tv_go_pay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent mIntent = new Intent(context, CommentMainActivity.class);
                                Bundle mBundle = new Bundle();
                                // The whole order goes to CommentMainActivity as a Serializable
                                // extra, not just its id.
                                mBundle.putSerializable(CommentMainActivity.EXTRA_ORDER, orderItemModel);
                                mIntent.putExtras(mBundle);
                                context.startActivity(mIntent);
                            }
                        });
                    }
                    tv_cancel_order.setVisibility(View.VISIBLE);
                    tv_cancel_order.setText("申请退货");
                    tv_cancel_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backGoods(orderItemModel);
                        }
                    });
                    break;
                case "8": // 已申请退货
                    ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.GONE);
                    status = "已申请退货";
                    break;
                case "9": // 已同意退货
                    ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.VISIBLE);
                    tv_cancel_order.setVisibility(View.VISIBLE);
                    status = "已同意退货";
                    // Once a return is agreed, the left button opens SetRecieverInfoActivity with
                    // the order id. The right button is hidden.
                    tv_cancel_order.setText("填写退货单");
                    tv_go_pay.setVisibility(View.GONE);
                    tv_cancel_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(context, SetRecieverInfoActivity.class);
                            intent.putExtra("id", orderItemModel.id);
                            context.startActivity(intent);
                        }
                    });
                    break;
                case "10": // 用户已提交物流信息
                    status = "用户已提交物流信息";
                    ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.GONE);
                    break;
                case "11": // 退货已驳回
                    status = "退货已驳回";
                    // Handled the same way as status "7": the review button depends on
                    // is_evaluate, and a return can be requested again.
                    if (TextUtils.isEmpty(orderItemModel.is_evaluate) || !orderItemModel.is_evaluate.equals("0")) {
                        tv_go_pay.setVisibility(View.GONE);
                    } else {
                        tv_go_pay.setVisibility(View.VISIBLE);
                        tv_go_pay.setText("撰写评论");
                        tv_go_pay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent mIntent = new Intent(context, CommentMainActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable(CommentMainActivity.EXTRA_ORDER, orderItemModel);
                                mIntent.putExtras(mBundle);
                                context.startActivity(mIntent);
                            }
                        });
                    }
                    tv_cancel_order.setVisibility(View.VISIBLE);
                    tv_cancel_order.setText("申请退货");
                    tv_cancel_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backGoods(orderItemModel);
                        }
                    });
                    break;
                case "12": //退货办理中
                    status = "退货办理中";
                    ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.GONE);
                    break;
                case "13": // 已完成退货
                    status = "已完成退货";
                    ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.GONE);
                    break;
                case "16"://订单已过期
                    // Statuses "16" and "15" both hide the button row. Only their labels differ.
                    status = "订单已过期";
                    ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.GONE);
                    break;
                case "15":
                    status = "订单未创建";
                    ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.GONE);
                    break;
            }
            // Stays "" when no case matched, which clears any label left by a recycled row.
            tv_order_state.setText(status);
        }
    }

    // 确认收货
    private void sureOrder(final OrderItemModel orderItemModel) {
        // Nothing happens, not even a toast, when there is no network. The request sends uid,
        // token and the order id.
        if (ToolUtils.isNetworkConnected()) {
            HttpRequest.getRetrofit().isGet(ToolUtils.getUid(), ToolUtils.getToken(), orderItemModel.id).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A missing response or body returns silently.
                    if (response == null || response.body() == null) {
                        return;
                    }
                    try {
                        // OkHttp's ResponseBody.string() reads the stream, so the body can be
                        // parsed only once.
                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                        // An errno of "0" means success and triggers a list update event. Any
                        // other value shows the server's errdesc text.
                        if (jsonObject.optString("errno").equals("0")) {
                            ToolUtils.toast("确认成功");
                            EventBus.getDefault().post(new UpdateOrderListEvent());
                        } else {
                            ToolUtils.toast(jsonObject.optString("errdesc"));
                        }
                    } catch (JSONException | IOException e) {
                        ToolUtils.toast("操作失败");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ToolUtils.toast("操作失败");
                }
            });
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter. That
     * thread must have a Looper, or the constructor throws, and toasts and events from
     * handleMessage run on it. The only message handled is what 1, sent by goAliPay's worker
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the Map returned by PayTask.payV2 in goAliPay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.v("zdxpay", "   payresult  ->  " + payResult.toString());

                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        ToolUtils.toast("支付成功");
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToolUtils.toast("支付失败");
                    }
                    // Posted for success and failure alike, so the order list is asked to update
                    // either way.
                    EventBus.getDefault().post(new UpdateOrderListEvent());
                    break;
            }
        }
    };

    // 取消订单
    private void cancelOrder(final OrderItemModel orderItemModel) {
        // Unlike sureOrder, this call does no network check and sends the token before the uid.
        // Network failures and parse errors are silent; only an errno reply shows a toast.
        HttpRequest.getRetrofit().cancelOrder(ToolUtils.getToken(), ToolUtils.getUid(), orderItemModel.id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        if (new JSONObject(response.body().string().toString()).optString("errno").equals("0")) {
                            ToolUtils.toast("取消订单成功");
                            EventBus.getDefault().post(new UpdateOrderListEvent());
                        } else {
                            ToolUtils.toast("取消订单失败");
                        }
                    } catch (JSONException | IOException e) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    // 去微信支付
    private void goWechatPay(final OrderItemModel orderItemModel) {
        // The reply's data object becomes a WeChatPayModel. Payment starts only when both
        // wechatOrder and wechatJS are present, and otherwise nothing is shown.
        Call<ResponseBody> call = HttpRequest.getRetrofit().payApiCall(orderItemModel.id, "1", "", ToolUtils.getToken(), ToolUtils.getUid(), "1");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                        Log.v("zdxpay", "  pay  " + jsonObject.toString());
                        if (jsonObject.optString("errno").equals("0") && jsonObject.has("data")) {
                            WeChatPayModel weChatPayModel = new WeChatPayModel(jsonObject.optJSONObject("data"));
                            // 去支付
                            if (weChatPayModel != null
                                    && weChatPayModel.wechatOrder != null && weChatPayModel.wechatJS != null) {
                                WXPayDelegate wxPayDelegate = new WXPayDelegate();
                                wxPayDelegate.weChatPay(context, weChatPayModel);
                            }
                        } else {
                            // A server error shows a toast only when errdesc is non-empty. Network
                            // failure in onFailure shows nothing.
                            if (!TextUtils.isEmpty(jsonObject.optString("errdesc"))) {
                                ToolUtils.toast(jsonObject.optString("errdesc"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToolUtils.toast("支付失败");
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToolUtils.toast("支付失败");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    // 去支付宝支付
    private void goAliPay(final OrderItemModel orderItemModel) {
        // On errno "0" with a non-empty data string, that string is the order information handed
        // to the Alipay SDK.
        Call<ResponseBody> call = HttpRequest.getRetrofit().alipayForApp(orderItemModel.id, ToolUtils.getUid(), ToolUtils.getToken(), "1");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                        Log.v("zdxpay", " 阿里支付相关信息  " + jsonObject.toString());
                        if (jsonObject.optString("errno").equals("0") && !TextUtils.isEmpty(jsonObject.optString("data"))) {
                            final String orderInfo = jsonObject.optString("data");   // 启动支付宝支付所需的订单信息
                            // PayTask.payV2 blocks until the user finishes or leaves the Alipay
                            // flow, so it runs on a new thread. Its result map goes back through
                            // mHandler, where the toast and the EventBus post run.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(activity);
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    Message msg = new Message();
                                    // what must be 1 to match the only case in
                                    // mHandler.handleMessage; any other value would be ignored.
                                    msg.what = 1;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    } catch (JSONException e) {
                        // Parse and read errors are only logged here. The WeChat path also shows a
                        // failure toast.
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

    // 申请退货
    private void backGoods(OrderItemModel orderItemModel) {
        // Opens ApplyReGoodsActivity with the order id under the extra key "id", as the other
        // id-based screens here do.
        Intent intent = new Intent();
        intent.setClass(context, ApplyReGoodsActivity.class);
        intent.putExtra("id", orderItemModel.id);
        context.startActivity(intent);
    }

    // 申请退款
    private void backMoney(OrderItemModel orderItemModel) {
        Intent intent = new Intent();
        // Opens ApplyRefundActivity, with the order id as the only extra.
        intent.setClass(context, ApplyRefundActivity.class);
        intent.putExtra("id", orderItemModel.id);
        context.startActivity(intent);
    }

    /**
     * pay_type "1" selects WeChat and "2" selects Alipay. A null order, an empty pay_type or any
     * other value does nothing, with no message to the user.
     */
    private void showPayType(OrderItemModel orderItemModel) {
        if (orderItemModel != null && !TextUtils.isEmpty(orderItemModel.pay_type)) {
            if ("1".equals(orderItemModel.pay_type)) {
                goWechatPay(orderItemModel);
            } else if ("2".equals(orderItemModel.pay_type)) {
                goAliPay(orderItemModel);
            }
        }
    }
}
