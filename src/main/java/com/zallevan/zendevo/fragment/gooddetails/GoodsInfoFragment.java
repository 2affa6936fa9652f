/*
 * Fills the upper part of a product detail page: an image banner, title, prices, activity tag,
 * freight line, sales, praise and score, a three-column grid of feature icons, and a child
 * GoodsDetailFragment inside a slide-up panel. onCreateView only binds views, sets listeners,
 * installs the child fragment and builds an empty grid adapter. Product data arrives later, when
 * the host calls getGoodsDetailModel (the onGoodsDetailGet callback). That call reads the model
 * from NormalGoodsDetailActivity, starts an asynchronous request for feature items, fills the text
 * views and banner, and then forwards the call to the child fragment. Opening or closing the panel
 * toggles the back-to-top button and the host activity's title, tabs and pager scrolling.
 */
package com.zallevan.zendevo.fragment.gooddetails;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import zendevo.zallevan.com.netlib.HttpRequest;
import zendevo.zallevan.com.widget.view.SlideDetailsLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.gxz.PagerSlidingTabStrip;
import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.NormalGoodsDetailActivity;
import com.zallevan.zendevo.model.CharacModel;
import com.zallevan.zendevo.model.GoodsDetailModel;
import com.zallevan.zendevo.model.ImagesModel;
import com.zallevan.zendevo.model.adapter.NetworkImageHolderView;
import com.zallevan.zendevo.model.interfaces.onGoodsDetailGet;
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

/**
 * Acts as the click handler for its own views, the slide listener for sv_switch and the receiver
 * of detail and price updates from the host activity.
 */
public class GoodsInfoFragment extends Fragment implements View.OnClickListener, SlideDetailsLayout.OnSlideDetailsListener, onGoodsDetailGet {
    private PagerSlidingTabStrip psts_tabs;
    private ImageView iv_go_top;
    private SlideDetailsLayout sv_switch;
    private ScrollView sv_goods_info;
    public ConvenientBanner vp_item_goods_img;
    public FrameLayout fl_content;
    public RecyclerView rv_characteristic;
    private List<Fragment> fragmentList = new ArrayList<>();
    private GridLayoutManager gridLayoutManager;
    public LinearLayout ll_pull_up;
    public TextView tv_goods_title, tv_sales, tv_praise, tv_evaluate, tv_freight, tv_old_price, tv_new_price, tv_activity_name;
    private FragmentManager fragmentManager;
    public GoodsDetailFragment goodsInfoWebFragment;
    private Fragment nowFragment;
    public TextView tv_comment_count, tv_good_comment;
    public RelativeLayout ll_params;
    private GoodsDetailModel goodsDetailModel;
    private LayoutInflater inflater;
    public NormalGoodsDetailActivity activity;
    private CommonAdapter<CharacModel> characModelCommonAdapter;
    /**
     * Backing list handed to the adapter in initData; getCharacParam clears and refills this same
     * instance, so it must be changed in place rather than reassigned.
     */
    private List<CharacModel> characModels = new ArrayList<>();
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for any other host, and onStatucChanged depends on
        // this field to reach the host's pager, title and tabs.
        activity = (NormalGoodsDetailActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner advances every 4000 ms while the fragment is resumed, and onPause stops it so
        // it does not keep turning while hidden.
        vp_item_goods_img.startTurning(4000); // 开始自动翻页
    }

    @Override
    public void onPause() {
        super.onPause();
        // 停止翻页
        vp_item_goods_img.stopTurning();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated without a parent; the framework attaches the returned root view itself.
        View rootView = inflater.inflate(R.layout.fragment_goods_info, null);
        // initView must run first because initListener and initData use the fields it binds, and
        // it also installs the child fragment through setDetailData.
        initView(rootView);
        initListener();
        initData();
        return rootView;
    }

    private void initListener() {
        iv_go_top.setOnClickListener(this);
        ll_pull_up.setOnClickListener(this);
        sv_switch.setOnSlideDetailsListener(this);
        ll_params.setOnClickListener(this);
    }

    private void initView(View rootView) {
        psts_tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.psts_tabs);
        iv_go_top = (ImageView) rootView.findViewById(R.id.iv_go_top);
        sv_switch = (SlideDetailsLayout) rootView.findViewById(R.id.sv_switch);
        sv_goods_info = (ScrollView) rootView.findViewById(R.id.sv_goods_info);
        vp_item_goods_img = (ConvenientBanner) rootView.findViewById(R.id.vp_item_goods_img);
        fl_content = (FrameLayout) rootView.findViewById(R.id.fl_content);
        rv_characteristic = (RecyclerView) rootView.findViewById(R.id.rv_characteristic);
        // Three feature items per row.
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        rv_characteristic.setLayoutManager(gridLayoutManager);
        ll_pull_up = (LinearLayout) rootView.findViewById(R.id.ll_pull_up);
        tv_goods_title = (TextView) rootView.findViewById(R.id.tv_goods_title);
        tv_sales = (TextView) rootView.findViewById(R.id.tv_sales);
        tv_evaluate = (TextView) rootView.findViewById(R.id.tv_evaluate);
        tv_praise = (TextView) rootView.findViewById(R.id.tv_praise);
        ll_params = (RelativeLayout) rootView.findViewById(R.id.ll_params);
        tv_freight = (TextView) rootView.findViewById(R.id.tv_freight);
        tv_activity_name = (TextView) rootView.findViewById(R.id.tv_activity_name);
        tv_new_price = (TextView) rootView.findViewById(R.id.tv_new_price);
        tv_old_price = (TextView) rootView.findViewById(R.id.tv_old_price);

        // The child fragment is in place before any data arrives, so getGoodsDetailModel can
        // forward to goodsInfoWebFragment.
        setDetailData();
        // Adds the strike-through flag with a bitwise OR so the paint's other flags are kept.
        tv_old_price.getPaint().setFlags(tv_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
        // Hidden until the detail panel opens, at which point onStatucChanged shows it.
        iv_go_top.setVisibility(View.GONE);
        vp_item_goods_img.setPageIndicator(new int[]{R.drawable.shape_item_index_white, R.drawable.shape_item_index_red});
        vp_item_goods_img.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    private void initData() {
        fragmentList = new ArrayList<>();
        // Each grid cell shows the item's name and loads its icon URL through Picasso.
        characModelCommonAdapter = new CommonAdapter<CharacModel>(getContext(), R.layout.charac_item_layout, characModels) {

            @Override
            protected void convert(ViewHolder holder, CharacModel characModel, int position) {
                TextView tv_charac = holder.getView(R.id.tv_charac);
                tv_charac.setText(characModel.name);
                Picasso.with(getContext()).load(characModel.icon).into((ImageView) holder.getView(R.id.iv_charac));
            }
        };
        // The RecyclerView is given the wrapper, not the raw adapter, so change notifications in
        // getCharacParam go to the wrapper.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(characModelCommonAdapter);
        rv_characteristic.setAdapter(mHeaderAndFooterWrapper);
    }

    /**
     * 初始化商品详情
     */
    public void setDetailData() {
        // A new child fragment is created for each view creation and becomes nowFragment.
        goodsInfoWebFragment = new GoodsDetailFragment();
        fragmentList.add(goodsInfoWebFragment);
        nowFragment = goodsInfoWebFragment;
        //初始化管理器
        fragmentManager = getChildFragmentManager();
        //显示fragment
        fragmentManager.beginTransaction().replace(R.id.fl_content, nowFragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pull_up:
                // Tapping the pull-up bar opens the detail panel, just as dragging it would.
                sv_switch.smoothOpen(true);
                break;
            case R.id.iv_go_top:
                // Resets the info scroll view to the top before closing the panel, so the page
                // reopens at its start.
                sv_goods_info.smoothScrollTo(0, 0);
                sv_switch.smoothClose(true);
                break;
            case R.id.ll_params:
                // Reads the host from getActivity instead of the field, and only calls it when it
                // really is a NormalGoodsDetailActivity.
                Activity activity = getActivity();
                if (activity instanceof NormalGoodsDetailActivity) {
                    ((NormalGoodsDetailActivity) activity).showParamWindow();
                }
                break;
        }
    }

    public void setLoopView(List<ImagesModel> images) {
        // With zero or one image, looping and the indicator dots are turned off. A null list falls
        // to the else branch and gets the white/red dots centred, as do lists of two or more.
        if (images != null && images.size() <= 1) {
            vp_item_goods_img.setCanLoop(false);
            vp_item_goods_img.setPageIndicator(null);
        } else {
            vp_item_goods_img.setPageIndicator(new int[]{R.drawable.shape_item_index_white, R.drawable.shape_item_index_red});
            vp_item_goods_img.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        }
        // Each banner page is rendered by a fresh NetworkImageHolderView.
        vp_item_goods_img.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new NetworkImageHolderView();
            }
        }, images);

    }

    @Override
    public void onStatucChanged(SlideDetailsLayout.Status status) {
        // OPEN shows back-to-top, disables scrolling on the host's vp_content, shows its title and
        // hides its tabs; every other status reverses all four.
        if (status == SlideDetailsLayout.Status.OPEN) {
            iv_go_top.setVisibility(View.VISIBLE);
            activity.vp_content.setNoScroll(true);
            activity.tv_title.setVisibility(View.VISIBLE);
            activity.psts_tabs.setVisibility(View.GONE);
        } else {
            iv_go_top.setVisibility(View.GONE);
            activity.vp_content.setNoScroll(false);
            activity.tv_title.setVisibility(View.GONE);
            activity.psts_tabs.setVisibility(View.VISIBLE);
        }

    }

    private void updatePrice(GoodsDetailModel.price_system priceSystem) {
        // Does nothing until the price views are bound and a price system is given. For example,
        // is_crossed "1" with price 99 and crossed_price 129 shows "¥99" with a struck-through
        // "¥129"; any other value shows only "¥99". equals is called on is_crossed, so that field
        // must be non-null.
        if (tv_new_price != null && tv_old_price != null && priceSystem != null) {
            if (priceSystem.is_crossed.equals("1")) {
                tv_new_price.setText("¥" + priceSystem.price);
                tv_old_price.setVisibility(View.VISIBLE);
                tv_old_price.setText("¥" + priceSystem.crossed_price);
            } else {
                tv_new_price.setText("¥" + priceSystem.price);
                tv_old_price.setVisibility(View.GONE);
            }
        }
    }

    private void UpdateUI() {
        // Needs goodsDetailModel to be set, since getGoodsDetailModel assigns it just before
        // calling this.
        tv_goods_title.setText(goodsDetailModel.name);
        updatePrice(goodsDetailModel.price_system);
        // The activity tag appears only when has_activity is "1" and the activity has a non-empty
        // name.
        if (goodsDetailModel.has_activity.equals("1") && goodsDetailModel.activity != null && !TextUtils.isEmpty(goodsDetailModel.activity.name)) {
            tv_activity_name.setVisibility(View.VISIBLE);
            tv_activity_name.setText(goodsDetailModel.activity.name);
        } else {
            tv_activity_name.setVisibility(View.GONE);
        }
        // The parameters row, which opens the host's parameter window on click, is shown only when
        // product_params has at least one entry.
        if (goodsDetailModel == null || goodsDetailModel.product_params == null || goodsDetailModel.product_params.size() == 0) {
            ll_params.setVisibility(View.GONE);
        } else {
            ll_params.setVisibility(View.VISIBLE);
        }
        // An empty delivery string counts as 0. Float.parseFloat throws NumberFormatException on
        // non-numeric text, and nothing here catches it.
        float deliveryF = 0;
        if (!TextUtils.isEmpty(goodsDetailModel.delivery)) {
            deliveryF = Float.parseFloat(goodsDetailModel.delivery);
        }
        String freightStr = "";

        // A zero fee shows the free-shipping text, and no threshold is appended to it.
        if (deliveryF == 0) {
            freightStr = "免运费";
        } else {
            freightStr = "运费：" + " " + goodsDetailModel.delivery + "元";;
        }
        String deliverStr = "";
        if (goodsDetailModel.deliver != null && goodsDetailModel.deliver.size() > 0) {
            // Only the first deliver entry is used as the free-shipping threshold. With delivery
            // "8" and deliver ["99"], the line reads "运费：  8元    满99元免运费".
            float freeShippingTotal = Float.parseFloat(goodsDetailModel.deliver.get(0));
            if (freeShippingTotal >= 0) {
                deliverStr = "    满" + goodsDetailModel.deliver.get(0) + "元免运费";
            }
        }
        if (deliveryF == 0) {
        } else {
            freightStr += deliverStr;
        }
        tv_freight.setText(freightStr);
        tv_sales.setText("销量：" + goodsDetailModel.sales_number);
        tv_praise.setText("好评率：" + goodsDetailModel.praise + "%");
        tv_evaluate.setText("评价：" + goodsDetailModel.avg_score + "分");
    }

    @Override
    public void getGoodsDetailModel() {
        // Called by the host once its detail model is ready. The feature request is started before
        // the UI is filled, and its result arrives later on its own callback.
        Activity activity = getActivity();
        if (activity instanceof NormalGoodsDetailActivity) {
            this.goodsDetailModel = ((NormalGoodsDetailActivity) activity).getGoodsDetailModel();
            getCharacParam();
            UpdateUI();
            setLoopView(goodsDetailModel.images);
            if (goodsInfoWebFragment != null) {
                goodsInfoWebFragment.getGoodsDetailModel();
            }

        }
    }

    @Override
    public void onPriceUpdate(GoodsDetailModel.price_system price_system) {
        // Price changes pushed by the host go through the same null checks as the initial fill.
        updatePrice(price_system);
    }

    private void getCharacParam() {
        // Retrofit's enqueue runs the request in the background and, on Android, delivers the
        // callbacks on the main thread, so the adapter can be updated directly.
        Call<ResponseBody> call = HttpRequest.getRetrofit().getCharacteristic();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                        Log.v("zdxde", "  特色 " + jsonObject.toString());
                        // Only errno "0" replaces the items. Any other value leaves the previous
                        // grid as it was, and clearing before adding keeps repeated calls from
                        // duplicating entries.
                        if (jsonObject.optString("errno").equals("0")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            characModels.clear();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // If an element fails to convert, the loop stops in the catch
                                    // below, so the list may hold only the items added before it
                                    // and no refresh is sent.
                                    characModels.add(new CharacModel((JSONObject) jsonArray.get(i)));
                                }
                            }
                            mHeaderAndFooterWrapper.notifyDataSetChanged();
                        }
                    } catch (IOException | JSONException e) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

}
