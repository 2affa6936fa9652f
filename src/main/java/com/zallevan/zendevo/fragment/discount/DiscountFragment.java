/*
 * Lists the user's discount coupons for one style and redeems coupon codes. onCreateView reads the
 * style and an optional order price from the arguments, builds an adapter wrapped in a
 * LoadMoreWrapper, and calls updateData. updateData fetches either the coupons for the style or,
 * when a price is given, the coupons usable for that price. It parses the JSON into DiscountModel
 * objects stamped with the server timestamp, refills mModelList and reports the count through
 * UpdateTitleCallback. The isUpdate and isExchange flags stop overlapping requests and are cleared
 * on every exit path. In "av" style with a price, ticking a coupon ends the activity with its id
 * as the result.
 */
package com.zallevan.zendevo.fragment.discount;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import zendevo.zallevan.com.data.DiscountModel;
import zendevo.zallevan.com.data.utils.AppDelegate;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.WebviewDelegate;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscountFragment extends Fragment {
    /**
     * Argument key for mStyle; onCreateView reads it with getArguments(), so arguments must be set
     * or view creation throws.
     */
    public static final String STYLE_PARAM = "style_param";
    public static final String IS_CHECK = "is_check";
    /**
     * Selects the row styling in convert ("av", "expire", "used"); when empty, updateData loads
     * nothing.
     */
    public String mStyle = "";
    private EditText et_search;
    private TextView tv_search;
    private RecyclerView rv_discount;
    private ImageView iv_no_data;
    private View mFooterView;
    private LoadMoreWrapper mLoadMoreWrapper;
    private EmptyWrapper mEmptyWrapper;
    private CommonAdapter<DiscountModel> mAdapter;
    /**
     * Order price from the "price" argument; when non-empty the list switches to picking one
     * coupon for that order.
     */
    private String price = "";
    private List<DiscountModel> mModelList = new ArrayList<>();
    /**
     * True while a redemption request is in flight; repeated taps are ignored until it is reset.
     */
    private Boolean isExchange = false;
    /**
     * True while a list request is in flight, so overlapping updateData calls return at once.
     */
    private boolean isUpdate = false;
    private ZendevoPreferences zendevoPreferences;
    private UpdateTitleCallback mUpdateTitleCallback;


    public void setUpdateTitleCallback(UpdateTitleCallback callback) {
        mUpdateTitleCallback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies to the whole activity window: the keyboard is kept hidden when the window gains
        // focus, even though the page has a text field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        zendevoPreferences = new ZendevoPreferences(AppDelegate.getAppContext());
        dialog = new ProgressDialog(getContext());
    }

    private ProgressDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discount_fragment, container, false);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        et_search = (EditText) view.findViewById(R.id.et_search);
        rv_discount = (RecyclerView) view.findViewById(R.id.rv_discount);
        rv_discount.setLayoutManager(new LinearLayoutManager(getContext()));
        mStyle = getArguments().getString(STYLE_PARAM);
        // A missing "price" key yields null, which TextUtils.isEmpty treats the same as "".
        try {
            price = getArguments().getString("price");
        } catch (Exception e) {
        }
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchangeDiscount();
            }
        });
        // Inflated with no parent; it is attached only as the load-more footer while a request
        // runs.
        mFooterView = inflater.inflate(R.layout.default_loading, null);
        iv_no_data = (ImageView) view.findViewById(R.id.iv_no_data);
        // init must run first because updateData uses mLoadMoreWrapper.
        init();
        updateData();
        return view;
    }


    /**
     * Redeems the code typed in et_search; every early return and both callbacks reset isExchange
     * so the button works again.
     */
    private void exchangeDiscount() {
        if (!isExchange) {
            isExchange = true;
            if (!ToolUtils.isNetworkConnected()) {
                isExchange = false;
                return;
            }
            String code = et_search.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToolUtils.toast("兑换码不能为空");
                isExchange = false;
                return;
            }
            // Sends uid, token and the trimmed code; Retrofit on Android delivers the callbacks on
            // the main thread, so toasts and fields are used directly.
            Call<ResponseBody> call = HttpRequest.getRetrofit().exchangeDiscount(ToolUtils.getUid(), ToolUtils.getToken(), code);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response == null || response.body() == null) {
                        isExchange = false;
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                        Log.v("zdxregister", "   duihuan ->    " + jsonObject.toString());
                        // Success needs errno equal to the string "0", and the success toast and
                        // refresh happen only if "data" is also present.
                        if (jsonObject.has("errno") && jsonObject.getString("errno").equals("0")) {
                            if (jsonObject.has("data")) {
                                ToolUtils.toast("兑换成功");
                                if(mUpdateTitleCallback!=null){
                                    // Lets the host reload its pages so the redeemed coupon
                                    // appears.
                                    mUpdateTitleCallback.updateAllData();
                                }
                            }
                        } else {
                            // Without an errdesc the generic failure text is shown.
                            if(!TextUtils.isEmpty(jsonObject.optString("errdesc"))){
                                ToolUtils.toast(jsonObject.getString("errdesc"));
                            }else{
                                ToolUtils.toast("兑换失败");
                            }
                        }

                    } catch (JSONException e) {
                        // Unparseable JSON is shown as a failure, while an IOException while
                        // reading the body shows nothing.
                        ToolUtils.toast("兑换失败");
                    } catch (IOException e) {

                    } finally {
                        // Runs after success, failure or exception, so the next tap can submit
                        // again.
                        isExchange = false;
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    isExchange = false;

                }
            });
        }

    }


    private void init() {
        // Binds each DiscountModel to a discount_item row; the adapter holds mModelList itself, so
        // updateData refills that same list.
        mAdapter = new CommonAdapter<DiscountModel>(getContext(), R.layout.discount_item, mModelList) {
            @Override
            protected void convert(ViewHolder holder, final DiscountModel discountModel, int position) {
                String style = "";
                // Type "1" is labelled as an instant reduction and "2" as a spend-threshold
                // coupon; any other type leaves the label empty.
                if (discountModel.type.equals("1")) {
                    style = "立减券";
                } else if (discountModel.type.equals("2")) {
                    style = "满减券";
                }
                String con = discountModel.price;
                String price = con;
                // Drops a trailing ".00" so "20.00" shows as "20", while "5.50" stays; the length
                // check keeps at least one character.
                if (!TextUtils.isEmpty(con) && con.length() > 3 && con.endsWith(".00")) {
                    price = con.substring(0,con.length()-3);
                }
                ((TextView) holder.getView(R.id.tv_price)).setText(price);
                //1 立减券 2 满减券
                String cSelf = "";
                // Type "1" reads "立减20元"; every other type uses the threshold form, e.g.
                // conditions "100" with price "20" gives "满100元减20元".
                if (discountModel.type.equals("1")) {
                    cSelf = "立减"+price+"元";
                } else {
                    cSelf = "满"+discountModel.conditions + "元减"+price+"元";
                }
                String coupon_name = discountModel.coupon_name;
                // Names over four characters are cut to the first four plus "...", e.g. "新人专享礼包"
                // becomes "新人专享...".
                if (!TextUtils.isEmpty(coupon_name) && coupon_name.length() > 4) {
                    coupon_name = coupon_name.substring(0, 4) + "...";
                }
                if (!TextUtils.isEmpty(coupon_name)) {
                    cSelf = coupon_name + "•" + cSelf;
                }
                ((TextView) holder.getView(R.id.tv_name)).setText(style);
                ((TextView) holder.getView(R.id.tv_desc)).setText(cSelf);
                Log.v("zdxregister", "  now   -> " + System.currentTimeMillis());
                ((TextView) holder.getView(R.id.tv_dateline)).setText("有效期：" + convertTime(Long.parseLong(discountModel.start_time) * 1000) + "-" + convertTime(Long.parseLong(discountModel.end_time) * 1000));
                // Usable coupons get the main colour and a use button; "expire" and "used" only
                // restyle the button.
                if ("av".equals(mStyle)) {
                    holder.getView(R.id.rl_price).setBackgroundColor(getResources().getColor(R.color.main_color));
                    ((TextView) holder.getView(R.id.tv_use)).setTextColor(Color.WHITE);
                    ((TextView) holder.getView(R.id.tv_use)).setText("立即使用");

                    // Uses the server timestamp stored on the model, so the inclusive start/end
                    // check does not depend on the device clock.
                    if (Long.parseLong(discountModel.unix_time) >= Long.parseLong(discountModel.start_time) && Long.parseLong(discountModel.unix_time) <= Long.parseLong(discountModel.end_time)) {
                        // the order price passed in means the list is used to pick a coupon
                        if (!TextUtils.isEmpty(DiscountFragment.this.price)) {
                            ((CheckBox)holder.getView(R.id.cb_check)).setChecked(false);
                            // In picking mode a checkbox replaces the use button;
                            // setChecked(false) above clears state carried over from a recycled
                            // row.
                            holder.getView(R.id.cb_check).setVisibility(View.VISIBLE);
                            holder.getView(R.id.tv_use).setVisibility(View.GONE);
                        } else {
                            holder.getView(R.id.cb_check).setVisibility(View.GONE);
                            holder.getView(R.id.tv_use).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Outside its validity window the coupon shows no checkbox and no button.
                        holder.getView(R.id.cb_check).setVisibility(View.GONE);
                        holder.getView(R.id.tv_use).setVisibility(View.GONE);
                    }
                    ((CheckBox)holder.getView(R.id.cb_check)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Intent intent = null;
                            if (isChecked) {
                                intent = new Intent();
                                intent.putExtra("coupon_id", discountModel.id);
                                // Result code 667 with extra "coupon_id" tells the calling
                                // activity which coupon was picked; the screen closes at once.
                                getActivity().setResult(667, intent);
                                getActivity().finish();
                            }
                        }
                    });
                    holder.getView(R.id.tv_use).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the app's own index route in the web view.
                            WebviewDelegate.startWebViewActivty(getContext(), "zendevo://index", null);
                        }
                    });

                } else if (mStyle.equals("expire")) {
                    // Expired coupons get a grey price area and a transparent button background.
                    holder.getView(R.id.rl_price).setBackgroundColor(Color.parseColor("#aaaaaa"));
                    ((TextView) holder.getView(R.id.tv_use)).setText("已过期");
                    ((TextView) holder.getView(R.id.tv_use)).setTextColor(Color.BLACK);
                    holder.getView(R.id.tv_use).setBackgroundResource(R.drawable.input_bg_transparent);
                } else if (mStyle.equals("used")) {
                    ((TextView) holder.getView(R.id.tv_use)).setTextColor(Color.BLACK);
                    ((TextView) holder.getView(R.id.tv_use)).setText("已使用");
                    holder.getView(R.id.tv_use).setBackgroundResource(R.drawable.input_bg_transparent);

                }

            }
        };
        // The wrapper shows mFooterView as a loading footer while updateData sets it, and hides it
        // when set to null.
        mLoadMoreWrapper = new LoadMoreWrapper<>(mAdapter);
        rv_discount.setAdapter(mLoadMoreWrapper);
    }

    /**
     * Formats epoch milliseconds as yyyy.MM.dd in the device's default time zone, e.g. 0 gives
     * "1970.01.01" in UTC; returns "" if formatting throws.
     */
    private String convertTime(long mill) {
        Date date = new Date(mill);
        String strs = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            strs = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strs;

    }

    /**
     * Loads the list for mStyle; repeat calls are ignored while one request is pending.
     */
    public void updateData() {
        if (isUpdate) {
            return;
        }
        // Offline the call returns without loading, leaving the list as it was.
        if (!ToolUtils.isNetworkConnected()) {
            isUpdate = false;
            return;
        }
        isUpdate = true;
        // An empty style skips loading entirely and clears the flag at the end.
        if (!TextUtils.isEmpty(mStyle)) {
            mLoadMoreWrapper.setLoadMoreView(mFooterView);
            // Without an order price the list comes by style; with one, getAvCoupons returns the
            // coupons usable for that price.
            if (TextUtils.isEmpty(price)) {
                Call<ResponseBody> call = HttpRequest.getRetrofit().getDiscountList(ToolUtils.getUid(), ToolUtils.getToken(), mStyle);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response == null || response.body() == null) {
                            isUpdate = false;
                            mLoadMoreWrapper.setLoadMoreView(null);
                            return;
                        }
                        try {
                            List<DiscountModel> resultList = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            // The server time is copied onto every model so convert can test each
                            // coupon's validity window.
                            String time = jsonObject.optString("timestamp");
                            Log.v("zdxregister2", "    discount   ->   " + mStyle + "    " + jsonObject.toString());
                            // Any response other than errno "0" with "data" leaves resultList
                            // empty, so the list is cleared and the empty image shown.
                            if (jsonObject.has("errno") && "0".equals(jsonObject.getString("errno")) && jsonObject.has("data")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        DiscountModel discountModel = new DiscountModel((JSONObject) jsonArray.get(i));
                                        discountModel.unix_time = time;
                                        resultList.add(discountModel);
                                    }
                                }
                            }
                            Log.v("zdxregister", "    discount size    " + resultList.size() + "   style->" + mStyle);
                            // Mutated in place because the adapter was built over this list object
                            // in init.
                            mModelList.clear();
                            mModelList.addAll(resultList);

                            if (mModelList.size() == 0) {
                                iv_no_data.setVisibility(View.VISIBLE);
                                rv_discount.setVisibility(View.GONE);
                            } else {
                                iv_no_data.setVisibility(View.GONE);
                                rv_discount.setVisibility(View.VISIBLE);
                            }
                            if (mUpdateTitleCallback != null) {
                                // Reports how many coupons this style has so the host can update
                                // its titles.
                                mUpdateTitleCallback.updateTitle(resultList.size(), mStyle);
                            }
                            mLoadMoreWrapper.setLoadMoreView(null);
                            mLoadMoreWrapper.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            mLoadMoreWrapper.setLoadMoreView(null);
                        }
                        mLoadMoreWrapper.setLoadMoreView(null);
                        // Cleared after success, parse errors and I/O errors alike; a JSON error
                        // before the refill keeps the previous rows.
                        isUpdate = false;
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isUpdate = false;
                        mLoadMoreWrapper.setLoadMoreView(null);

                    }

                });
            } else {
                // Same parsing as the style branch; mStyle still goes to the title callback even
                // though the request uses only the price.
                Call<ResponseBody> call = HttpRequest.getRetrofit().getAvCoupons(ToolUtils.getUid(), ToolUtils.getToken(), price);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response == null || response.body() == null) {
                            isUpdate = false;
                            mLoadMoreWrapper.setLoadMoreView(null);
                            return;
                        }

                        try {
                            List<DiscountModel> resultList = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            String time = jsonObject.optString("timestamp");
                            Log.v("zdxregister2", "   订单 discount   ->   " + mStyle + "    " + jsonObject.toString());
                            if (jsonObject.has("errno") && "0".equals(jsonObject.getString("errno")) && jsonObject.has("data")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        DiscountModel discountModel = new DiscountModel((JSONObject) jsonArray.get(i));
                                        discountModel.unix_time = time;
                                        resultList.add(discountModel);
                                    }
                                }
                            }
                            Log.v("zdxregister", "    discount size    " + resultList.size() + "   style->" + mStyle);
                            mModelList.clear();
                            mModelList.addAll(resultList);

                            if (mModelList.size() == 0) {
                                iv_no_data.setVisibility(View.VISIBLE);
                                rv_discount.setVisibility(View.GONE);
                            } else {
                                iv_no_data.setVisibility(View.GONE);
                                rv_discount.setVisibility(View.VISIBLE);
                            }
                            if (mUpdateTitleCallback != null) {
                                mUpdateTitleCallback.updateTitle(resultList.size(), mStyle);
                            }
                            mLoadMoreWrapper.setLoadMoreView(null);
                            mLoadMoreWrapper.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            mLoadMoreWrapper.setLoadMoreView(null);
                        }
                        mLoadMoreWrapper.setLoadMoreView(null);
                        isUpdate = false;
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isUpdate = false;
                        mLoadMoreWrapper.setLoadMoreView(null);

                    }

                });
            }
        } else {
            isUpdate = false;

        }

    }

    /**
     * Implemented by the host: updateTitle receives the loaded count and style, and updateAllData
     * is called after a successful redemption.
     */
    public interface UpdateTitleCallback {
        void updateTitle(int size, String style);
        void updateAllData();
    }


}
