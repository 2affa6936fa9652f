/*
 * Product-detail screen base that builds a three-tab pager and wires the back, share and retry
 * clicks. The pager holds an info page supplied by the subclass, a detail page and a comment page.
 * onCreate fixes the call order: views are bound first, then the subclass hooks initBottomView and
 * initInfoFragment run, so goodsInfoFragment exists before initFragment builds the pager. After
 * that come initID, initData and the share request. Share data is shared state: the network
 * callback fills the logo, subclasses fill the two text fields through initShareInfo, and
 * showShare opens the dialog only when all three are non-empty.
 */
package com.zallevan.zendevo.acitity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;
import zendevo.zallevan.com.widget.view.NoScrollViewPager;

import com.gxz.PagerSlidingTabStrip;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.fragment.gooddetails.GoodsCommentFragment;
import com.zallevan.zendevo.fragment.gooddetails.GoodsDetailFragment;
import com.zallevan.zendevo.model.adapter.ItemTitlePagerAdapter;
import com.zallevan.zendevo.wxapi.WXPayDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 商品预览基类
 */

public abstract class BaseGoodsDetailActivity extends BaseActivity {

    public static final String GOOD_ID = "goods";

    /**
     * Kept so anonymous listeners and the background share threads can reach the activity, since
     * inside them this refers to the inner class.
     */
    protected Context context;

    //信息栏fragment
    protected Fragment goodsInfoFragment;

    //商品详情框fragment
    protected GoodsDetailFragment goodsDetailFragment;

    //评价fragment
    protected GoodsCommentFragment goodsCommentFragment;

    /**
     * Pages in tab order: info, detail, comment. The order must match the title array passed in
     * initFragment.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    public PagerSlidingTabStrip psts_tabs;

    public NoScrollViewPager vp_content;

    public TextView tv_title;

    private ImageView iv_share;

    protected LinearLayout ll_bottom;

    protected LinearLayout ll_empty;

    protected LinearLayout ll_back;

    protected Dialog shareDialog;

    //微信分享信息相关
    protected String weixin_share_logo;
    /**
     * Filled by subclasses through initShareInfo; showShare refuses to open unless both are
     * non-empty along with the logo.
     */
    protected String weixin_share_info;
    protected String weixin_share_title;

    //商品id
    protected String goodID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, because findViewById returns null without it.
        setContentView(R.layout.basegoodsdetail_activity);

        context = this;

        // Views are bound before the subclass hooks because those hooks and the listeners use
        // ll_bottom, ll_empty and the pager.
        initView();

        //初始化底部栏
        initBottomView();
        //初始化商品信息栏fragment
        initInfoFragment();
        //初始化Fragment
        initFragment();

        initClickListener();

        // initID runs before initData so the subclass can use the goods id when loading.
        initID();

        initData();

        // The share request is asynchronous, so a share tap before it answers only produces the
        // failure toast.
        getShareInfo();

    }

    private void initView() {
        psts_tabs = (PagerSlidingTabStrip) findViewById(R.id.psts_tabs);
        vp_content = (NoScrollViewPager) findViewById(R.id.vp_content);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        ll_bottom  = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
    }

    public abstract void initInfoFragment();

    public abstract void initData();

    public abstract void initID();

    public abstract String getID();

    public abstract void initBottomView();

    /**
     * If the subclass left goodsInfoFragment null, only a toast is shown; the pager gets no
     * adapter and the tabs are never bound.
     */
    private void initFragment() {
        if (goodsInfoFragment == null) {

            ToolUtils.toast("首页fragment未初始化");

        } else {

            fragmentList.add(goodsInfoFragment);
            goodsDetailFragment = new GoodsDetailFragment();
            fragmentList.add(goodsDetailFragment);
            goodsCommentFragment = new GoodsCommentFragment();
            fragmentList.add(goodsCommentFragment);

            // The three titles map by position to the three fragments in fragmentList.
            vp_content.setAdapter(new ItemTitlePagerAdapter(getSupportFragmentManager(), fragmentList, new String[]{"商品", "详情", "评价"}));
            // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
            // recreate the detail or comment fragment.
            vp_content.setOffscreenPageLimit(3);
            psts_tabs.setViewPager(vp_content);
        }
    }

    private void initClickListener(){
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //分享
                if (WXPayDelegate.isWXAppInstalled(context)) {
                    showShare();
                }
            }
        });

        ll_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view retries the subclass's data load.
                initData();
            }
        });
    }

    /**
     * 获取分享所需数据
     */
    private void getShareInfo() {
        // With no network, no request is made and the logo stays empty, so showShare later reports
        // a failure.
        if (ToolUtils.isNetworkConnected()) {
            HttpRequest.getRetrofit().getShareInfo().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            Log.v("zdxshare", "   分享信息 " + jsonObject.toString());
                            // Only errno "0" is accepted, and only the logo is read here; JSON or
                            // IO errors are swallowed and leave the logo unchanged.
                            if (jsonObject.optString("errno").equals("0")) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                weixin_share_logo = data.optString("weixin_share_logo");
                            }

                        } catch (JSONException e) {

                        } catch (IOException e) {

                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    private void showShare() {
        // One dialog is reused across taps; its content view is replaced each time it opens.
        if (shareDialog == null) {
            shareDialog = new Dialog(this, R.style.common_dialog);
        }

        // Prevents stacking a second open while the dialog is already visible.
        if (!shareDialog.isShowing()) {
            if (TextUtils.isEmpty(weixin_share_logo)
                    || TextUtils.isEmpty(weixin_share_info)
                    || TextUtils.isEmpty(weixin_share_title)) {
                ToolUtils.toast("获取分享信息失败");
            } else {
                View view = LayoutInflater.from(this).inflate(
                        R.layout.sharedialoglayout, null);
                shareDialog.setContentView(view);
                shareDialog.show();

                // One listener serves all three views; the cancel button's id matches no case, so
                // it only dismisses.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.view_share_pengyou:
                                // Each target posts the share from a new thread. The two calls
                                // differ only in their last argument, 0 or 1.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The shared link carries goodID as its query value.
                                        WXPayDelegate.weShare(context, weixin_share_logo, weixin_share_info, weixin_share_title, "https://www.shop.example/wx.php/Good/detail?gid=" + goodID, 0);
                                    }
                                }).start();
                                break;
                            case R.id.view_share_weixin:
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WXPayDelegate.weShare(context, weixin_share_logo, weixin_share_info, weixin_share_title, "https://www.shop.example/wx.php/Good/detail?gid=" + goodID, 1);
                                    }
                                }).start();
                                break;

                        }

                        shareDialog.dismiss();
                    }
                };
                ViewGroup mViewWeixin = (ViewGroup) view.findViewById(R.id.view_share_weixin);
                ViewGroup mViewPengyou = (ViewGroup) view.findViewById(R.id.view_share_pengyou);
                Button mBtnCancel = (Button) view.findViewById(R.id.share_cancel_btn);

                mViewWeixin.setOnClickListener(listener);
                mViewPengyou.setOnClickListener(listener);
                mBtnCancel.setOnClickListener(listener);

                // Removing the decor padding and setting full width with bottom gravity makes the
                // dialog a sheet across the screen's bottom edge.
                Window window = shareDialog.getWindow();
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);


            }

        }
    }

    /**
     * Subclasses call this once goods data is known; together with the fetched logo, it is what
     * lets showShare open.
     */
    protected void initShareInfo(String info, String title, String img){
        this.weixin_share_info = info;
        this.weixin_share_title = title;
    }
}
