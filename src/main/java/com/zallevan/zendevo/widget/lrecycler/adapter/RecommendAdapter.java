/*
 * Binds GoodModel items into product rows with hot and activity badges, a Picasso-loaded image,
 * the name, the current price with an optional struck-through old price, and an add-to-cart
 * button. The button is shown only when the constructor's justAddCart flag is true. Tapping it
 * opens the login screen for logged-out users; otherwise it calls justAddCart(String), which sends
 * one add-cart request for quantity "1" through Retrofit. The isJustBusy flag is shared by every
 * row and blocks further requests until the pending callback clears it.
 */
package com.zallevan.zendevo.widget.lrecycler.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.LoginRegisterActivity;
import com.zallevan.zendevo.model.CheckLogin;
import com.zallevan.zendevo.model.GoodModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendAdapter extends ListBaseAdapter<GoodModel> {
    /**
     * Set once by the constructor and read on every bind to decide whether rows show the
     * add-to-cart button.
     */
    private boolean justAddCart = true;
    private Context context;

    public RecommendAdapter(Context context, boolean justAddCart) {
        super(context);
        this.context = context;
        this.justAddCart = justAddCart;
    }

    @Override
    public int getLayoutId() {
        return R.layout.goods_item_layout;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final GoodModel goodModel = mDataList.get(position);
        // Both branches set visibility explicitly because rows are recycled and would otherwise
        // keep an earlier item's badge; is_hot must be non-null because equals is called on it.
        if (goodModel.is_hot.equals("1")) {
            holder.getView(R.id.tv_flag_top).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_flag_top).setVisibility(View.GONE);
        }
        // The bottom badge needs both conditions: has_activity "1" with an empty activity_name
        // still hides it.
        if (goodModel.has_activity.equals("1") && !TextUtils.isEmpty(goodModel.activity_name)) {
            holder.getView(R.id.tv_flag_bottom).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.tv_flag_bottom)).setText(goodModel.activity_name);
        } else {
            holder.getView(R.id.tv_flag_bottom).setVisibility(View.GONE);
        }
        Picasso.with(context).load(goodModel.images).into(((ImageView) holder.getView(R.id.iv_goods)));
        ((TextView) holder.getView(R.id.tv_desc)).setText(goodModel.name);
        TextView tv_price_old = (TextView) holder.getView(R.id.tv_price_old);
        // The strike-through bit is ORed into the existing paint flags so other flags survive; it
        // is applied on every bind, even when the view is then hidden.
        tv_price_old.getPaint().setFlags(tv_price_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // For example, price "59" with crossed_price "99" shows "¥59" next to a struck "¥99"; when
        // is_crossed is not "1", only "¥59" appears.
        if (goodModel.price_system.is_crossed.equals("1")) {
            tv_price_old.setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.tv_price)).setText("¥" + goodModel.price_system.price);
            tv_price_old.setText("¥" + goodModel.price_system.crossed_price);
        } else {
            tv_price_old.setVisibility(View.GONE);
            ((TextView) holder.getView(R.id.tv_price)).setText("¥" + goodModel.price_system.price);
        }
        // The visibility set here is read back on the next line, so the constructor flag alone
        // decides whether a listener is attached.
        holder.getView(R.id.iv_add_to_cart).setVisibility(justAddCart ? View.VISIBLE : View.GONE);
        // The click listener is attached only while the button is shown and the item has a
        // non-empty id; otherwise a recycled row's listener is dropped.
        if (holder.getView(R.id.iv_add_to_cart).getVisibility() == View.VISIBLE && goodModel != null && !TextUtils.isEmpty(goodModel.id)) {
            holder.getView(R.id.iv_add_to_cart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged-out users go to the login screen with CODE_ACCOUNT_LOGIN instead of
                    // adding the item.
                    if (!CheckLogin.hasLogin()) {
                        Intent intent = new Intent(mContext, LoginRegisterActivity.class);
                        intent.putExtra("login_tag", LoginRegisterActivity.CODE_ACCOUNT_LOGIN);
                        context.startActivity(intent);
                    } else {
                        justAddCart(goodModel.id);
                    }
                }
            });
        } else {
            holder.getView(R.id.iv_add_to_cart).setOnClickListener(null);
        }
    }

    boolean isJustBusy = false;

    public void justAddCart(String goodId) {
        // Returns silently while a request is in flight or the id is empty, so rapid taps send a
        // single request.
        if (isJustBusy || TextUtils.isEmpty(goodId)) {
            return;
        }
        // When offline, only the network-error toast is shown and no request is made.
        if (ToolUtils.isNetworkConnected()) {
            isJustBusy = true;
            // Sends the goods id, a fixed quantity "1", and the token and uid from ToolUtils;
            // enqueue runs the call asynchronously and reports back through this callback.
            HttpRequest.getRetrofit().getAddCart(goodId, "1", ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.body() != null) {
                        try {
                            // The body is read once as a string; a JSON or IO failure only clears
                            // the busy flag and shows no toast.
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            Log.v("zdxcart", "   加入购物车成功   " + jsonObject.toString());
                            // Success requires errno "0" and a non-empty data field; otherwise the
                            // server's errdesc is shown when present, or a fixed failure message.
                            if (jsonObject.optString("errno").equals("0") && !TextUtils.isEmpty(jsonObject.optString("data"))) {
                                ToolUtils.toast("加入购物车成功");
                            } else {
                                if (!TextUtils.isEmpty(jsonObject.optString("errdesc"))) {
                                    ToolUtils.toast(jsonObject.optString("errdesc"));
                                } else {
                                    ToolUtils.toast("加入购物车失败");
                                }
                            }
                        } catch (JSONException e1) {
                            isJustBusy = false;
                        } catch (IOException e1) {
                            isJustBusy = false;
                        }
                    }
                    // Reached on every response path, including a null response or body, so the
                    // next tap can send again.
                    isJustBusy = false;
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure clears the busy flag without telling the user.
                    isJustBusy = false;
                }
            });
        } else {
            ToolUtils.toastNetError();
            isJustBusy = false;
        }
    }


}
