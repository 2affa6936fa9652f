/*
 * Shared base for the goods information page: it inflates one layout, binds its views, wires the
 * go-top button, the pull-up bar and the slide container, and then hands over to the subclass
 * through initConfigurableView and initData. The slide container switches between the summary
 * scroll view and a child detail fragment placed into fl_content. Opening it shows the go-top
 * button and, inside a BaseGoodsDetailActivity, locks the activity's pager, shows its title and
 * hides its tabs; closing undoes each of these. Prices arrive through onPriceUpdate and banner
 * images through setLoopView, and the banner autoplays only between onResume and onPause.
 */
package com.zallevan.zendevo.fragment.gooddetails;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import zendevo.zallevan.com.widget.view.SlideDetailsLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.gxz.PagerSlidingTabStrip;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.BaseGoodsDetailActivity;
import com.zallevan.zendevo.model.GoodsDetailModel;
import com.zallevan.zendevo.model.ImagesModel;
import com.zallevan.zendevo.model.adapter.NetworkImageHolderView;
import com.zallevan.zendevo.model.interfaces.onGoodsDetailGet;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseInfoFragment extends Fragment implements onGoodsDetailGet{

    /**
     * Set in onAttach and read by the slide listener to reach the hosting activity's pager, title
     * and tabs.
     */
    public Activity activity;
    /**
     * 好评率
     */
    protected TextView tv_praise;
    /**
     * 运费
     */
    protected TextView tv_freight;
    /**
     * 拼团
     */
    protected LinearLayout ll_groupbuy;
    /**
     * 上拉查看详情
     */
    protected LinearLayout ll_pull_up;
    /**
     * 标签容器
     */
    protected PagerSlidingTabStrip psts_tabs;
    /**
     * 返回顶部
     */
    protected ImageView iv_go_top;
    /**
     * 向上拖动商品信息的容器
     */
    protected SlideDetailsLayout sv_switch;
    /**
     * 商品信息详情页面
     */
    protected ScrollView sv_goods_info;
    /**
     * 商品信息展示的轮播
     */
    protected ConvenientBanner vp_item_goods_img;
    /**
     * 商品标题
     */
    protected TextView tv_goods_title;
    /**
     * 评论数
     */
    protected TextView tv_evaluate;
    /**
     * 红色svip活动名称
     */
    protected TextView tv_activity_name;
    /**
     * 库存
     */
    protected TextView tv_stock_number;
    /**
     * 销量
     */
    protected TextView tv_sales;
    /**
     * 商品当前价格
     */
    protected TextView tv_new_price;
    /**
     * 商品原来价格
     */
    protected TextView tv_old_price;
    protected FrameLayout fl_content;
    protected LinearLayout ll_above_praise,ll_below_praise;
    /**
     * Detail page created in initView and placed into fl_content as the default child fragment.
     */
    protected GoodsDetailFragment goodsInfoWebFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Steps run in a fixed order: views are bound first, then the listeners that use them,
        // then the subclass's initData, which can rely on every bound view.
        View rootView = inflater.inflate(R.layout.baseinfo_fragment_layout, null);
        initView(rootView);
        initListener();
        initData();
        return rootView;
    }
    /**
     * Called from initView after the layout containers are bound but before the text views are, so
     * an implementation can use fields such as ll_groupbuy, ll_above_praise or psts_tabs but still
     * finds every tv_ field null.
     */
    public abstract void initConfigurableView();

    public abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity= getActivity();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Banner pages advance every 4000 ms while the fragment is resumed; onPause stops the
        // turning again.
        vp_item_goods_img.startTurning(4000);
    }

    @Override
    public void onPause() {
        super.onPause();
        vp_item_goods_img.stopTurning();
    }

    /**
     * Child fragments that can fill fl_content, with nowFragment the one currently shown; both are
     * filled in initView.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private Fragment nowFragment;
    private FragmentManager fragmentManager;
    private void initView(View rootView) {
        psts_tabs = (PagerSlidingTabStrip)rootView. findViewById(R.id.psts_tabs);
        iv_go_top = (ImageView)rootView. findViewById(R.id.iv_go_top);
        sv_switch = (SlideDetailsLayout)rootView. findViewById(R.id.sv_switch);
        sv_goods_info = (ScrollView)rootView. findViewById(R.id.sv_goods_info);
        vp_item_goods_img = (ConvenientBanner)rootView. findViewById(R.id.vp_item_goods_img);
        fl_content= (FrameLayout)rootView. findViewById(R.id.fl_content);
        ll_pull_up = (LinearLayout)rootView. findViewById(R.id.ll_pull_up);
        ll_groupbuy = (LinearLayout)rootView. findViewById(R.id.ll_groupbuy);
        ll_above_praise = (LinearLayout)rootView. findViewById(R.id.ll_above_praise);
        ll_below_praise = (LinearLayout)rootView. findViewById(R.id.ll_below_praise);
        initConfigurableView();
        tv_goods_title = (TextView)rootView. findViewById(R.id.tv_goods_title);
        tv_sales = (TextView)rootView. findViewById(R.id.tv_sales);
        tv_evaluate = (TextView)rootView. findViewById(R.id.tv_evaluate);
        tv_praise = (TextView) rootView.findViewById(R.id.tv_praise);
        tv_freight = (TextView) rootView.findViewById(R.id.tv_freight);
        tv_activity_name = (TextView) rootView.findViewById(R.id.tv_activity_name);
        tv_new_price = (TextView)rootView. findViewById(R.id.tv_new_price);
        tv_old_price = (TextView)rootView. findViewById(R.id.tv_old_price);
        tv_stock_number= (TextView)rootView. findViewById(R.id.tv_stock_number);
        //设置中划线
        tv_old_price.getPaint().setFlags(tv_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        //默认不可见
        iv_go_top.setVisibility(View.GONE);
        // The banner's page indicator drawables, centred under the images; setLoopView sets the
        // same pair again once images arrive.
        vp_item_goods_img.setPageIndicator(new int[]{R.drawable.shape_item_index_white, R.drawable.shape_item_index_red});
        vp_item_goods_img.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        goodsInfoWebFragment = new GoodsDetailFragment();
        fragmentList.add(goodsInfoWebFragment);
        //默认fragment
        nowFragment=goodsInfoWebFragment;
        // The child manager ties the detail fragment to this fragment, and commitAllowingStateLoss
        // lets the replace run even after state has been saved, at the cost of that transaction
        // not being kept in the saved state.
        fragmentManager = getChildFragmentManager();
        fragmentManager. beginTransaction().replace(R.id.fl_content, nowFragment).commitAllowingStateLoss();
    }
    private void initListener() {
        iv_go_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Scrolls the summary back to its top and slides the details back down.
                 sv_goods_info.smoothScrollTo(0,0);
                sv_switch.smoothClose(true);

            }
        });
        ll_pull_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sv_switch.smoothOpen(true);
            }
        });

        // Any status other than OPEN is handled as closed, so each change sets or restores the
        // same four things; with any other hosting activity only the go-top button changes.
        sv_switch.setOnSlideDetailsListener(new SlideDetailsLayout.OnSlideDetailsListener() {
            @Override
            public void onStatucChanged(SlideDetailsLayout.Status status) {
                if (status == SlideDetailsLayout.Status.OPEN) {
                    iv_go_top.setVisibility(View.VISIBLE);
                    if (activity instanceof BaseGoodsDetailActivity) {
                        ((BaseGoodsDetailActivity) activity).vp_content .setNoScroll(true);
                        ((BaseGoodsDetailActivity) activity).tv_title.setVisibility(View.VISIBLE);
                        ((BaseGoodsDetailActivity) activity).psts_tabs .setVisibility(View.GONE);
                    }

                } else {
                    iv_go_top.setVisibility(View.GONE);
                    if (activity instanceof BaseGoodsDetailActivity) {
                        ((BaseGoodsDetailActivity) activity).vp_content.setNoScroll(false);
                        ((BaseGoodsDetailActivity) activity).tv_title.setVisibility(View.GONE);
                        ((BaseGoodsDetailActivity) activity).psts_tabs .setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
    @Override
    public void getGoodsDetailModel() {

    }
    @Override
  public void onPriceUpdate(GoodsDetailModel.price_system price_system){
        // A null price_system leaves the prices as they are.
        if (tv_new_price != null && tv_old_price != null && price_system != null) {
            // An is_crossed of "1" shows the crossed price struck through beside the current one;
            // any other value hides the old price. For example price 59 with crossed_price 79
            // shows ¥59 and a struck-through ¥79.
            if (price_system.is_crossed.equals("1")) {
                tv_new_price.setText("¥" + price_system.price);
                tv_old_price.setVisibility(View.VISIBLE);
                tv_old_price.setText("¥" + price_system.crossed_price);
            } else {
                tv_new_price.setText("¥" + price_system.price);
                tv_old_price.setVisibility(View.GONE);
            }

        }
    }

    public void setLoopView(List<ImagesModel> images) {
        // A null or empty list leaves the banner untouched, and so does a banner that has not been
        // bound yet.
        if (images != null && images.size() != 0) {
            if (vp_item_goods_img != null) {
                vp_item_goods_img.setPageIndicator
                        (new int[]{R.drawable.shape_item_index_white,
                                R.drawable.shape_item_index_red});
                // A single image turns looping off; with two or more the indicator is centred
                // again and looping keeps whatever setting it had.
                if (images != null && images.size() <=1) {
                    vp_item_goods_img.setCanLoop(false);
                } else {
                    vp_item_goods_img.setPageIndicatorAlign
                            (ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                }
                // Each page's view holder comes from this creator, which builds a new
                // NetworkImageHolderView every time it is asked.
                vp_item_goods_img.setPages
                        (new CBViewHolderCreator() {
                            @Override
                            public Object createHolder() {
                                return new NetworkImageHolderView();
                            }
                        }, images);
            }
        }
    }

}
