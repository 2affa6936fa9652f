/*
 * Fills the goods detail info page for regular products: it adds a section with a three-column
 * characteristics grid and a parameters row. Once the host activity supplies a GoodsDetailModel,
 * it writes the title, price, activity label, freight, sales and rating texts, and adds a
 * flash-sale countdown when an activity is present. Characteristics arrive separately from a
 * network call that refills characModels, which the grid adapter reads through a header/footer
 * wrapper. initConfigurableView must run before initData, which sets an adapter on
 * rv_characteristic. Both must run before getGoodsDetailModel, since UpdateUI uses ll_params and
 * the network callback uses mHeaderAndFooterWrapper.
 */
package com.zallevan.zendevo.fragment.gooddetails;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.netlib.HttpRequest;

import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.NormalGoodsDetailActivity;
import com.zallevan.zendevo.model.CharacModel;
import com.zallevan.zendevo.model.GoodsDetailModel;
import com.zallevan.zendevo.widget.SnapUpCountDownTimerView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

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

public class NormalGoodsInfoFragment extends BaseInfoFragment {

    private RelativeLayout ll_params;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView rv_characteristic;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    /**
     * Shared between the adapter built in initData and the network callback; the adapter keeps
     * this same list, so the callback changes it in place instead of replacing it.
     */
    private List<CharacModel> characModels = new ArrayList<>();
    private CommonAdapter<CharacModel> characModelCommonAdapter;


    /**
     * 商品详情
     */
    private GoodsDetailModel goodsDetailModel;

    @Override
    public void initConfigurableView() {
        // Inflated without a parent, so its layout params are set explicitly when it is added
        // below.
        LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.normal_goods_info_below_praise_layout, null);
        // Clears the slot first so a repeated call replaces the section instead of stacking a
        // second copy.
        ll_below_praise.removeAllViews();
        rv_characteristic = (RecyclerView) view.findViewById(R.id.rv_characteristic);
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        rv_characteristic.setLayoutManager(gridLayoutManager);
        ll_params = (RelativeLayout) view.findViewById(R.id.ll_params);
        ll_params.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // Only a NormalGoodsDetailActivity host can show the parameter window; in any
                // other host, or once detached when getActivity returns null, the click does
                // nothing.
                if (activity instanceof NormalGoodsDetailActivity) {
                    ((NormalGoodsDetailActivity) activity).showParamWindow(); // 商品详细参数
                }
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ll_below_praise.addView(view, layoutParams);

    }

    @Override
    public void initData() {
        characModelCommonAdapter = new CommonAdapter<CharacModel>(getContext(), R.layout.charac_item_layout, characModels) {
            @Override
            protected void convert(ViewHolder holder, CharacModel characModel, int position) {
                // Binds one characteristic cell: its name as text and its icon loaded by Picasso
                // into the cell's image view.
                TextView desc = (TextView) holder.getView(R.id.tv_charac);
                desc.setText(characModel.name);
                ImageView iv_icon = (ImageView) holder.getView(R.id.iv_charac);
                Picasso.with(NormalGoodsInfoFragment.this.getContext()).load(characModel.icon).into(iv_icon);
            }
        };
        // The RecyclerView holds the wrapper, not the inner adapter, so change notifications must
        // go to the wrapper; no headers or footers are added here.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(characModelCommonAdapter);


        rv_characteristic.setAdapter(mHeaderAndFooterWrapper);
    }


    @Override
    public void getGoodsDetailModel() {

        Activity activity = getActivity();
        if (activity instanceof NormalGoodsDetailActivity) {
            // A host of any other type leaves the page untouched. The model must be non-null,
            // since UpdateUI and setLoopView read it without a check.
            goodsDetailModel = ((NormalGoodsDetailActivity) activity).getGoodsDetailModel();
            // Starts the asynchronous characteristics request; the grid fills later, while the
            // text fields below are set at once.
            getCharacParam();
            UpdateUI();
            setLoopView(goodsDetailModel.images);
            if (goodsInfoWebFragment != null) {
                goodsInfoWebFragment.getGoodsDetailModel();
            }

        }
    }


    private void UpdateUI() {


        tv_goods_title.setText(goodsDetailModel.name);
        onPriceUpdate(goodsDetailModel.price_system);

        // The activity label shows only when has_activity is exactly "1" and the activity has a
        // non-empty name; otherwise it is hidden.
        if (goodsDetailModel.has_activity.equals("1") && goodsDetailModel.activity != null && !TextUtils.isEmpty(goodsDetailModel.activity.name)) {
            tv_activity_name.setVisibility(View.VISIBLE);
            tv_activity_name.setText(goodsDetailModel.activity.name);

        } else {
            tv_activity_name.setVisibility(View.GONE);
        }

        if (goodsDetailModel != null && goodsDetailModel.product_params!=null && goodsDetailModel.product_params.size() != 0) {
            ll_params.setVisibility(View.VISIBLE);
        } else {
            ll_params.setVisibility(View.GONE);
        }

        // An empty or zero delivery fee gives the free-shipping text alone. Otherwise, for
        // delivery "10" and deliver ["99"], the text shows the fee of 10 followed by a
        // free-shipping threshold of 99. A non-numeric delivery value makes parseFloat throw.
        float delivery = 0;
        if (!TextUtils.isEmpty(goodsDetailModel.delivery)) {
            delivery = Float.parseFloat(goodsDetailModel.delivery);
        }
        String freight = delivery == 0 ? "免运费" : "运费： " + goodsDetailModel.delivery + "元";
        String deliver = "";
        if (goodsDetailModel.deliver != null && goodsDetailModel.deliver.size() > 0) {
            // Only the first deliver entry is read; it must be numeric, and a negative value adds
            // no threshold.
            if (Float.parseFloat(goodsDetailModel.deliver.get(0)) >= 0) {
                deliver = "    满" + goodsDetailModel.deliver.get(0) + "元免运费";
            }
        }
        if (delivery != 0) {
            freight = freight + deliver;

        }
        tv_freight.setText(freight);

        tv_sales.setText("销量：" + goodsDetailModel.sales_number);
        tv_praise.setText("好评率：" + goodsDetailModel.praise + "%");
        tv_evaluate.setText("评价：" + goodsDetailModel.avg_score + "分");


        if (ll_groupbuy != null && goodsDetailModel != null && goodsDetailModel.has_activity.equals("1") && goodsDetailModel.activity != null) {

            if (!TextUtils.isEmpty(goodsDetailModel.activity.stock_number)) {
                tv_stock_number.setText("仅剩" + goodsDetailModel.activity.stock_number + "件");
            }
            RelativeLayout timerView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.group_buy_timer_layout, null);
            final SnapUpCountDownTimerView snapUpCountDownTimerView = (SnapUpCountDownTimerView) timerView.findViewById(R.id.SnapUpCountDownTimerView);
            final TextView tv_group_tip = (TextView) timerView.findViewById(R.id.tv_group_tip);
            tv_group_tip.setText("距离限时抢购结束");
            // end_time is compared with the current time in seconds, so it is read as epoch
            // seconds; it must be numeric or parseLong throws.
            long endTime = Long.parseLong(goodsDetailModel.activity.end_time);
            long nowTime = System.currentTimeMillis() / 1000;
            long count = endTime - nowTime;

            // The remaining seconds split into hours, minutes and seconds, with hours left
            // unbounded; for example, 3725 s gives 1 h 2 min 5 s. At zero or below, the stock text
            // hides and the tip switches to the ended message.
            if (count > 0) {
                int second = (int) count;
                int minute = second / 60;
                int hour = minute / 60;

                int showS = second % 60;
                int showM = minute % 60;
                snapUpCountDownTimerView.setTime(hour, showM, showS);
                snapUpCountDownTimerView.start();
                tv_stock_number.setVisibility(View.VISIBLE);
            } else {
                tv_stock_number.setVisibility(View.GONE);
                tv_group_tip.setText("抢购已经结束");
            }

            // Old timer views are removed so that rebinding shows a single countdown.
            ll_groupbuy.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll_groupbuy.addView(timerView, layoutParams);


        }


    }


    /**
     * Requests the characteristic list; on a response whose errno is "0", it replaces characModels
     * with the entries of the data array and refreshes the grid.
     */
    private void getCharacParam() {
        HttpRequest.getRetrofit().getCharacteristic().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response != null && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                        Log.v("zdxde", "  特色 " + jsonObject.toString());

                        // Any other errno leaves the previous list and grid as they were.
                        if (jsonObject.optString("errno").equals("0")) {

                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            // The list is cleared before filling, so a missing or empty data array
                            // empties the grid.
                            characModels.clear();
                            if (jsonArray != null && jsonArray.length() > 0) {

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    characModels.add((new CharacModel((JSONObject) jsonArray.get(i))));

                                }
                            }


                            mHeaderAndFooterWrapper.notifyDataSetChanged();

                        }
                    } catch (IOException | JSONException e) {
                        // Read or parse errors occur before the list is cleared, so the grid keeps
                        // its previous contents.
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
