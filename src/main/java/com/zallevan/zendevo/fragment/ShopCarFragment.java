/*
 * Shows the shopping-cart tab: it loads the cart and a two-column grid of recommended goods from
 * the server, lets the user tick cart items, totals the ticked quantities and prices, and sends
 * the ticked item ids off to prepare an order. cartModelList is the one list shared by the network
 * parser, the select-all box and the cart adapter. updateTotalPrice recomputes the totals from it,
 * rebuilds checkList of ticked ids and posts the item count on EventBus. parseJSon reads checkList
 * back so ticks survive a reload. Scrolling is passed between the outer scroll view and the two
 * lists by the touch listener, the lists' idle-scroll listeners and the scroll view's position
 * listener.
 */
package com.zallevan.zendevo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.ConfirmOrderActivity;
import com.zallevan.zendevo.acitity.NormalGoodsDetailActivity;
import com.zallevan.zendevo.model.CartCountEvent;
import com.zallevan.zendevo.model.CartModel;
import com.zallevan.zendevo.model.GoodModel;
import com.zallevan.zendevo.model.UpdateCartEvent;
import com.zallevan.zendevo.widget.CustomScrollView;
import com.zallevan.zendevo.widget.ScrollViewListener;
import com.zallevan.zendevo.widget.lrecycler.GridItemDecoration;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerView;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerViewAdapter;
import com.zallevan.zendevo.widget.lrecycler.adapter.RecommendAdapter;
import com.zallevan.zendevo.widget.lrecycler.adapter.SwipeMenuAdapter;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnItemClickListener;
import com.zallevan.zendevo.widget.lrecycler.view.ArrowRefreshHeader;
import com.zallevan.zendevo.widget.lrecycler.view.CartEmptyHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is the touch listener of its own outer scroll view; see onTouch, which switches
 * child scrolling on and off around each gesture.
 */
public class ShopCarFragment extends Fragment implements View.OnTouchListener {
    private ImageView iv_message;
    private TextView tv_yunfei;
    private LRecyclerView rv_cart;
    private LinearLayout ll_empty;
    private CheckBox cb_check_all;
    private RelativeLayout rl_bottom;
    private RelativeLayout rl_cart;
    private TextView tv_buy;
    private TextView tv_all;
    private TextView tv_all_price;
    private LRecyclerView rv_recommend;
    private TextView tv_title;
    private RelativeLayout rl_bottom_left;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private GridLayoutManager gridLayoutManager;
    private RecommendAdapter recommendAdapter = null;
    private ArrowRefreshHeader arrowRefreshHeader;
    private CartEmptyHeader commonHeader;
    /**
     * Ids of the items that were ticked at the last updateTotalPrice run; parseJSon uses them to
     * re-tick the same items when the cart is reloaded.
     */
    private List<String> checkList = new ArrayList<>();
    private SwipeMenuAdapter cartDataAdapter = null;
    /**
     * The same list object is given to cartDataAdapter, and both parseJSon and the select-all
     * listener change it in place, so a notifyDataSetChanged is enough to show new contents.
     */
    private List<CartModel> cartModelList = new ArrayList<>();
    private ArrowRefreshHeader cartRefreshHeader;
    private LRecyclerViewAdapter cartRecyclerViewAdapter = null;
    /**
     * Allows only one recommendation request at a time; every response, failure and offline path
     * clears it again.
     */
    private boolean isBusy = false;
    /**
     * One-shot flag, set when unticking a single item is about to make updateTotalPrice untick the
     * select-all box; it tells that box's listener not to untick every other item.
     */
    private boolean isAutoCheck = false;
    /**
     * Blocks a second quantity edit while the previous edit request is still pending.
     */
    private boolean isChangeCount = false;
    /**
     * Sum of the ticked quantities, rebuilt by updateTotalPrice and posted as a CartCountEvent.
     */
    private int totalCount = 0;
    private CustomScrollView CustomScrollView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps updateCart subscribed for the
        // whole life of the fragment, not just of its view.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_shopcar, container, false);
        rv_cart = (LRecyclerView) view.findViewById(R.id.rv_cart);
        rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        rl_cart = (RelativeLayout) view.findViewById(R.id.rl_cart);
        cb_check_all = (CheckBox) view.findViewById(R.id.cb_check_all);
        tv_all = (TextView) view.findViewById(R.id.tv_all);
        tv_all_price = (TextView) view.findViewById(R.id.tv_all_price);
        tv_yunfei = (TextView) view.findViewById(R.id.tv_yunfei);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_message = (ImageView) view.findViewById(R.id.iv_message);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        tv_buy = (TextView) view.findViewById(R.id.tv_buy);
        rl_bottom_left = (RelativeLayout) view.findViewById(R.id.rl_bottom_left);
        CustomScrollView = (CustomScrollView) view.findViewById(R.id.CustomScrollView);
        // Touches on the scroll view reach onTouch, which turns child scrolling off on press and
        // back on on release.
        CustomScrollView.setOnTouchListener(this);
        rl_bottom_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, only the network-error toast is shown and no request is sent.
                if (ToolUtils.isNetworkConnected()) {
                    // Collects the items whose isSelect flag is set, reading them from the
                    // adapter's list, which is the same list as cartModelList.
                    if (cartDataAdapter.getDataList() != null && cartDataAdapter.getDataList().size() != 0) {
                        List<CartModel> cart = new ArrayList<>();
                        for (int i = 0; i < cartDataAdapter.getDataList().size(); i++) {
                            if (cartDataAdapter.getDataList().get(i).isSelect) {
                                cart.add(cartDataAdapter.getDataList().get(i));
                            }
                        }
                        if (cart != null && cart.size() != 0) {
                            // Only the cart item ids are sent; for example, two ticked items with
                            // ids "a" and "b" are sent as the array ["a", "b"].
                            String data[] = new String[cart.size()];
                            for (int i = 0; i < data.length; i++) {
                                data[i] = cart.get(i).id;
                            }
                            // The server builds an order from those cart items; when errno is "0",
                            // its data field is passed to ConfirmOrderActivity as order_id, with
                            // pre_order set to true.
                            HttpRequest.getRetrofit().prepareOrderByCart("android", ToolUtils.getToken(), ToolUtils.getUid(), data)
                                    .enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            if (response != null && response.body() != null) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response.body().string().toString());
                                                    Log.v("zdxorder", "  order cart ->" + jsonObject.toString());
                                                    if (jsonObject.optString("errno").equals("0")) {
                                                        // getContext() is null once the fragment is
                                                        // detached: a reply that arrives after the user
                                                        // left opens nothing.
                                                        if (getContext() == null) {
                                                            return;
                                                        }
                                                        Intent intent = new Intent(getContext(), ConfirmOrderActivity.class);
                                                        intent.putExtra("order_id", jsonObject.optString("data"));
                                                        intent.putExtra("pre_order", true);
                                                        getContext().startActivity(intent);

                                                    } else {
                                                        // On any other errno, the server's errdesc text is
                                                        // shown, if it has any.
                                                        if (!TextUtils.isEmpty(jsonObject.optString("errdesc"))) {
                                                            ToolUtils.toast(jsonObject.optString("errdesc"));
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
                                            // A failed request shows an order-creation failure
                                            // toast and leaves the cart as it is.
                                            ToolUtils.toast("生成订单失败");
                                        }
                                    });
                        } else {
                            // The cart has items but none are ticked, so the user is told to pick
                            // something first.
                            ToolUtils.toast("您还未选中任何商品哟");
                        }
                    }
                } else {
                    ToolUtils.toastNetError();
                }
            }
        });
        // Select-all: when the user ticks or unticks the box, every cart item takes the box's new
        // state.
        cb_check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // When isAutoCheck is set, updateTotalPrice has just unticked the box because one
                // item was deselected, so the loop is skipped and the other items keep their
                // ticks.
                if (!isAutoCheck) {
                    if (cartModelList != null && cartModelList.size() > 0) {
                        for (int i = 0; i < cartModelList.size(); i++) {
                            CartModel model = cartModelList.get(i);
                            model.isSelect = isChecked;
                            cartModelList.set(i, model);
                        }
                        cartDataAdapter.setDataList(cartModelList);
                        cartRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
                // The flag is cleared on every change, so it only ever suppresses one callback.
                isAutoCheck = false;
                // This may call setChecked again, but CompoundButton only fires the listener when
                // the state really changes, so it cannot loop.
                updateTotalPrice();
            }
        });
        // initCartRecommend assigns rv_recommend and commonHeader, and initCartList creates
        // cartDataAdapter; all of them must exist before updateData's responses arrive and before
        // rv_recommend is used below.
        initCartRecommend(view);
        initCartList();
        updateData();
        // At the start, both lists let the parent scroll and the scroll view keeps scrolling to
        // itself.
        rv_cart.setScrollView(CustomScrollView);
        rv_recommend.setScrollView(CustomScrollView);
        rv_recommend.setNotAllowParentScroll(false);
        rv_cart.setNotAllowParentScroll(false);
        CustomScrollView.setAllowChildViewScroll(false);
        // When the cart list stops with its last row visible, scrolling is handed back to the
        // outer scroll view.
        rv_cart.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        Log.v("zdxlll", "  订单 ");

                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                            int lastItemPosition = linearManager.findLastVisibleItemPosition();
                            Log.v("zdxlll", "  订单 最后一项 " + lastItemPosition + "   count ->  " + (cartRecyclerViewAdapter.getItemCount() - 1));
                            // For example, with getItemCount of 6, a last visible position of 5
                            // means the end of the list is on screen.
                            if (cartRecyclerViewAdapter != null && lastItemPosition == (cartRecyclerViewAdapter.getItemCount() - 1)) {
                                //已经滚动到最底部，允许 父布局滑动
                                rv_cart.setNotAllowParentScroll(false);
                                CustomScrollView.setAllowChildViewScroll(false);

                            }
                        }
                        break;
                }
            }
        });
        // When the recommendation list stops with its first row visible, scrolling returns to the
        // outer scroll view.
        rv_recommend.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        Log.v("zdxlll", "  推荐 ");
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                            int firstItemPosition = linearManager.findFirstVisibleItemPosition();
                            Log.v("zdxlll", "  推荐 第一项 " + firstItemPosition);
                            if (firstItemPosition == 0) {
                                //已经滚动到第一个，允许 父布局可以滑动
                                rv_recommend.setNotAllowParentScroll(false);
                                CustomScrollView.setAllowChildViewScroll(false);
                                // requestDisallowInterceptTouchEvent(true) also asks the scroll
                                // view's own parents not to take over the gesture.
                                CustomScrollView.requestDisallowInterceptTouchEvent(true);

                            }
                        }
                        break;
                }
            }
        });


        //根据列表顶部是否贴住 ScrollView 顶部，决定由列表还是 ScrollView 处理滑动
        CustomScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The two views' on-screen y positions are compared; getLocationOnScreen fills
                // index 1 with y.
                int recommendLocation[] = new int[2];
                rv_recommend.getLocationOnScreen(recommendLocation);

                int scrollLocation[] = new int[2];
                CustomScrollView.getLocationOnScreen(scrollLocation);


                // The recommendation list's top is exactly at the scroll view's top, for example
                // both at y 200, so the list takes over the scrolling. The list is checked first,
                // so it wins if both views are aligned.
                if (recommendLocation[1] == scrollLocation[1]) {
                    rv_recommend.setNotAllowParentScroll(true);
                    CustomScrollView.setAllowChildViewScroll(true);
                } else {

                    int cartLocation[] = new int[2];
                    rv_cart.getLocationOnScreen(cartLocation);

                    Log.v("zdxlll", "  scroll location->  " + scrollLocation[1] + "   cart -> " + cartLocation[1] + "    recommend->  " + recommendLocation[1]);

                    // The cart list's top is aligned instead, so the cart list takes the
                    // scrolling.
                    if (cartLocation[1] == scrollLocation[1]) {
                        CustomScrollView.setAllowChildViewScroll(true);
                        rv_cart.setNotAllowParentScroll(true);
                    } else {
                        // Neither list's top is aligned, so the scroll view keeps handling the
                        // scrolling itself.
                        CustomScrollView.setAllowChildViewScroll(false);
                    }
                }

            }
        });
        return view;
    }

    /*
     * 更新数据
     * */
    public void updateData() {
        // Both requests run on their own; the cart and the recommendations may arrive in either
        // order.
        getCartInfo();
        getRecommendData(true);
    }

    /*
     *
     * 购物车推荐
     * */
    private void initCartRecommend(View view) {
        // rv_recommend is only assigned here, not in onCreateView's list of findViewById calls.
        rv_recommend = (LRecyclerView) view.findViewById(R.id.rv_recommend);
        //new 一个网格布局的对象，
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        //将LayoutManager赋值给LRecyclerView，启用网格布局的方式开启LRecyclerView
        rv_recommend.setLayoutManager(gridLayoutManager);
        //适配器
        recommendAdapter = new RecommendAdapter(getContext(), true);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(recommendAdapter);
        rv_recommend.setAdapter(mLRecyclerViewAdapter);

        // The header is given an empty visibility callback, and pull-to-refresh is turned off on
        // the next line.
        arrowRefreshHeader = new ArrowRefreshHeader(getContext(), new ArrowRefreshHeader.onLoadingVisible() {
            @Override
            public void onVisibility(int height) {

            }
        });
        rv_recommend.setPullRefreshEnabled(false);
        //添加下拉刷新样式
        rv_recommend.setRefreshHeader(arrowRefreshHeader);
        //设置头部和尾部的文字以及颜色
        rv_recommend.setHeaderViewColor(R.color.main_color, R.color.addShopping_bg, android.R.color.white);
        rv_recommend.setFooterViewColor(R.color.main_color, R.color.addShopping_bg, android.R.color.white);
        rv_recommend.setFooterViewHint("拼命加载中", "没有更多内容了", "网络不给力啊，点击再试一次吧");
        //设置每项之间的分隔线
        GridItemDecoration divider = new GridItemDecoration.Builder(getContext())
                .setHorizontal(R.dimen.default_divider_padding)
                .setVertical(R.dimen.default_divider_padding)
                .setColorResource(R.color.gray)
                .build();
        rv_recommend.addItemDecoration(divider);

        rv_recommend.setHasFixedSize(true);
        //添加空数据视图
        commonHeader = new CartEmptyHeader(getContext());
        mLRecyclerViewAdapter.addHeaderView(commonHeader);

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The goods detail screen opens with the recommended good's id under the "goods"
                // key.
                GoodModel goodModel = recommendAdapter.getDataList().get(position);
                Intent intent = new Intent(getActivity(), NormalGoodsDetailActivity.class);
                intent.putExtra("goods", goodModel.id);
                startActivity(intent);

            }
        });
        rv_recommend.setLoadMoreEnabled(false);
        rv_recommend.setAdapter(mLRecyclerViewAdapter);
    }


    /*
     *  购物车列表
     * */
    private void initCartList() {
        // changeCount forwards the adapter's quantity edits to the server; onItemChecked re-totals
        // the cart after each single tick or untick.
        cartDataAdapter = new SwipeMenuAdapter(getContext(), new SwipeMenuAdapter.IChangeCartCount() {
            @Override
            public void changeCount(String id, String count) {
                changeGoodCount(id, count);

            }

            @Override
            public void onItemChecked(int position, boolean isChecked) {
                // Unticking one item while select-all is ticked makes updateTotalPrice untick the
                // box; the flag stops that from unticking every item.
                if (!isChecked && cb_check_all.isChecked()) {
                    isAutoCheck = true;
                }
                updateTotalPrice();
            }
        });
        // The adapter is given the shared list before any data has arrived, so it starts empty.
        cartDataAdapter.setDataList(cartModelList);
        cartDataAdapter.setOnDelListener(new SwipeMenuAdapter.onSwipeListener() {
            @Override
            public void onDel(int pos) {

            }

            @Override
            public void onTop(int pos) {

            }
        });
        rv_cart.setLayoutManager(new LinearLayoutManager(getContext()));
        // The cart list is wrapped in an LRecyclerViewAdapter; the scroll listener above reads its
        // item count.
        cartRecyclerViewAdapter = new LRecyclerViewAdapter(cartDataAdapter);
        rv_cart.setPullRefreshEnabled(false);

        cartRefreshHeader = new ArrowRefreshHeader(getContext(), new ArrowRefreshHeader.onLoadingVisible() {
            @Override
            public void onVisibility(int height) {

            }
        });
        //添加下拉刷新样式
        rv_cart.setRefreshHeader(cartRefreshHeader);
        rv_cart.setAdapter(cartRecyclerViewAdapter);
    }

    /*
     * 编辑数量
     * */
    private void changeGoodCount(String id, String count) {
        // While one edit is pending, further edits are dropped, not queued, so a quick second tap
        // on a quantity is lost.
        if (!isChangeCount) {
            if (ToolUtils.isNetworkConnected()) {
                isChangeCount = true;
                // The reply is parsed by parseJSon, so when errno is "0" its data array replaces
                // the whole cart list, just as a full reload does.
                HttpRequest.getRetrofit().editCartCounts(id, count, ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response != null && response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string().toString());
                                parseJSon(jsonObject);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Cleared after every response, even one with no body or one that fails to
                        // parse, so later edits are not blocked for good.
                        isChangeCount = false;
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isChangeCount = false;
                    }
                });

            } else {
                isChangeCount = false;
                ToolUtils.toastNetError();
            }

        }
    }

    /*
     *
     * 获取购物车信息
     * */
    private void getCartInfo() {
        // Offline, only the network-error toast is shown and the list keeps its current contents.
        if (ToolUtils.isNetworkConnected()) {
            HttpRequest.getRetrofit().getCartInfo(ToolUtils.getToken(), ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Log.v("zdxcart", " 购物车信息   111111chenggon ");
                    if (response != null && response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            Log.v("zdxcart", " 购物车信息   " + jsonObject.toString());
                            parseJSon(jsonObject);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.v("zdxcart", " 购物车信息   2222 shibai ");
                    // On failure the list's refresh state is finished with zero items, but
                    // cartModelList is not cleared.
                    rv_cart.refreshComplete(0);
                }
            });

        } else {
            ToolUtils.toastNetError();
        }

    }

    /**
     * Rebuilds the cart from a response whose data array holds the cart items; any errno other
     * than "0" leaves the list and the view unchanged.
     */
    private void parseJSon(JSONObject jsonObject) {
        if (jsonObject.optString("errno").equals("0")) {
            // The list is cleared before parsing, so a success reply with no data array empties
            // the cart.
            cartModelList.clear();
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    CartModel goodModel = new CartModel(jsonArray.optJSONObject(i));
                    // With select-all ticked, every returned item arrives ticked; otherwise only
                    // items whose id is in checkList are ticked. For example, with checkList
                    // ["7"], an item with id "7" is ticked and the rest are not.
                    if (cb_check_all.isChecked()) {
                        goodModel.isSelect = true;
                    } else {
                        if (checkList != null && checkList.size() > 0) {
                            for (int j = 0; j < checkList.size(); j++) {
                                if (checkList.get(j).equals(goodModel.id)) {
                                    Log.v("zdx666", "  666  " + goodModel.id);
                                    goodModel.isSelect = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (goodModel != null) {
                        cartModelList.add(goodModel);
                    }
                }
            }
            // An empty cart hides the bottom total bar and the cart list, and shows the empty
            // notice in the recommendation header.
            if (cartModelList != null && cartModelList.size() > 0) {
                //购物车有物品
                rl_bottom.setVisibility(View.VISIBLE);
                commonHeader.setEmptyHeaderVisibility(View.GONE);
                rv_cart.setVisibility(View.VISIBLE);

            } else {
                //购物车为空
                rl_bottom.setVisibility(View.GONE);
                commonHeader.setEmptyHeaderVisibility(View.VISIBLE);
                rv_cart.setVisibility(View.GONE);
            }
            // updateTotalPrice runs last and rebuilds checkList from the new list, so the ids of
            // items that have left the cart drop out of it.
            cartDataAdapter.setDataList(cartModelList);
            rv_cart.refreshComplete(cartModelList.size());
            cartRecyclerViewAdapter.notifyDataSetChanged();
            updateTotalPrice();
        }

    }


    /**
     * isFresh true clears the old recommendations before adding the new ones; false would append
     * them. updateData always passes true.
     */
    private void getRecommendData(boolean isFresh) {
        if (!isBusy) {
            isBusy = true;
            if (ToolUtils.isNetworkConnected()) {
                HttpRequest.getRetrofit().getCartRecommend(ToolUtils.getUid()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.v("zdxcart", " tuijian信息   111111chenggon ");
                        if (response != null && response.body() != null) {
                            try {

                                JSONObject jsonObject = new JSONObject(response.body().string().toString());
                                Log.v("zdxcart", " 购物车推荐商品   " + jsonObject.toString());
                                if (jsonObject.optString("errno").equals("0")) {
                                    if (isFresh) {
                                        recommendAdapter.clear();
                                    }
                                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                                    List<GoodModel> modelList = new ArrayList<>();
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Each element of the data array must be a JSON
                                            // object; otherwise the cast fails and no
                                            // recommendations are added.
                                            GoodModel goodModel = new GoodModel((JSONObject) jsonArray.get(i));
                                            if (goodModel != null) {
                                                modelList.add(goodModel);
                                            }
                                        }
                                    }
                                    recommendAdapter.addAll(modelList);
                                    rv_recommend.refreshComplete(modelList.size());
                                    mLRecyclerViewAdapter.notifyDataSetChanged();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // The finally block clears the busy flag even when parsing throws.
                                isBusy = false;
                            }

                        }
                        isBusy = false;

                        // The refresh header is finished on every response, with or without a
                        // body.
                        arrowRefreshHeader.refreshComplete();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isBusy = false;
                        Log.v("zdxcart", " tuijian信息   222222 shibai ");
                        arrowRefreshHeader.refreshComplete();
                    }
                });
            } else {
                // Offline, the refresh is finished with zero items and no toast is shown, unlike
                // the cart request.
                rv_recommend.refreshComplete(0);
                isBusy = false;

            }
        }
    }

    /*
     *
     *更新总价格
     * */
    private void updateTotalPrice() {
        Log.v("zdx666", "  updateTotalPrice  ");
        // checkList and totalCount are rebuilt from scratch on each call, from the isSelect flags
        // now in cartModelList.
        checkList.clear();
        totalCount = 0;
        // With an empty cart, the price text and the select-all box are left as they are, but a
        // count of 0 is still posted.
        if (cartModelList != null && cartModelList.size() > 0) {
            double totalPrice = 0;
            boolean checkAll = true;
            for (int i = 0; i < cartModelList.size(); i++) {
                if (cartModelList.get(i).isSelect) {
                    // count and price are strings parsed on each call. For example, item A with
                    // count "2" and price "9.90" plus item B with count "1" and price "5", both
                    // ticked, give a total of 24.80, totalCount 3 and the text "合计 ¥24.80".
                    int count = Integer.parseInt(cartModelList.get(i).count);
                    totalPrice = totalPrice + count * Double.parseDouble(cartModelList.get(i).price_system.price);
                    totalCount = totalCount + count;
                    checkList.add(cartModelList.get(i).id);
                } else {
                    checkAll = false;
                }
            }

            // checkAll stays true only if every item is ticked. A change here fires the box's
            // listener, which re-enters this method once.
            if (checkAll) {
                cb_check_all.setChecked(true);
            } else {
                cb_check_all.setChecked(false);
            }
            tv_all_price.setText("合计 ¥" + String.format("%.2f", totalPrice));
        }
        // Other screens receive the ticked quantity, not the number of distinct items.
        EventBus.getDefault().post(new CartCountEvent(totalCount));
    }

    /*
     * 监听添加购物车事件
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCart(UpdateCartEvent event) {
        // Any UpdateCartEvent reloads the cart from the server; ticks carry over through
        // checkList.
        if (event != null) {
            getCartInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // On press, child scrolling is turned off; on release, it is turned back on. Returning
        // false lets the scroll view go on handling the touch itself.
        switch (event.getAction()) {
            // 按下
            case MotionEvent.ACTION_DOWN:
                CustomScrollView.setAllowChildViewScroll(false);

                break;
            case MotionEvent.ACTION_UP:
                CustomScrollView.setAllowChildViewScroll(true);
                break;
            default:
                break;


        }
        return false;
    }
}
