/*
 * Shows a paged list of the user's orders, filtered by the "type" intent extra, which also picks
 * the screen title. initData fetches one page per call. The isBusy flag allows only one request at
 * a time, and page and allPage stop loading once the server's page count is reached. orderList is
 * shared by reference with OrderListAdapter; the screen shows either the list or the empty view,
 * depending on whether the list ends up non-empty. Tapping a row opens OrderDetailActivity with
 * that order's id, and tapping the empty view reloads.
 */
package com.zallevan.zendevo.acitity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.OrderItemModel;
import com.zallevan.zendevo.model.UpdateOrderListEvent;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerView;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerViewAdapter;
import com.zallevan.zendevo.widget.lrecycler.adapter.OrderListAdapter;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnItemClickListener;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnLoadMoreListener;
import com.zallevan.zendevo.widget.lrecycler.view.ArrowRefreshHeader;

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

public class OrderListActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title;
    private OrderListAdapter orderListAdapter;
    private LRecyclerView lRecyclerView;
    private ArrowRefreshHeader cartRefreshHeader;
    private List<OrderItemModel> orderList = new ArrayList<>();
    private LRecyclerViewAdapter cartRecyclerViewAdapter = null;
    /**
     * Number of the last page requested. It starts at 0, so the first call asks for page 1, and
     * initData increments it before each request.
     */
    private int page = 0;
    /**
     * True while a request is pending. Every exit path sets it back to false, including failure
     * and no network, so later calls are not blocked.
     */
    private boolean isBusy = false;
    /**
     * Total page count from the last successful response. It starts at 1 so the first request is
     * allowed.
     */
    private int allPage = 1;
    private String title = "订单";

    /**
     * Order filter sent to getOrderList. It is "0" unless the intent supplies another value.
     */
    private String type = "0";

    private Context context;
    private RelativeLayout ll_empty;
    private TextView tv_empty_tip;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tab_order);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        if (getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }

        context = this;
        // Type codes "0" to "5" each pick a title. Any other code keeps the default title.
        switch (type) {
            case "0":
                title = "全部订单";
                break;
            case "1":
                title = "待付款订单";
                break;
            case "2":
                title = "待发货订单";
                break;
            case "3":
                title = "待收货订单";
                break;
            case "4":
                title = "待评论订单";
                break;
            case "5":
                title = "待退货订单";
                break;
            default:
                break;
        }

        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText(title);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lRecyclerView = (LRecyclerView) findViewById(R.id.lRecyclerView);
        ll_empty = (RelativeLayout) findViewById(R.id.ll_empty);
        // Tapping the empty view reloads as a refresh, so the user can retry after no network or
        // an empty result.
        ll_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initData(true);
            }
        });


        initAdapter();
        initData(true);
        EventBus.getDefault().register(this);
    }

    // The adapter and the after-sale screens post this after an action: reload from page 1.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateOrderListEvent event) {
        page = 0;
        allPage = 1;
        initData(true);
    }

    private void initAdapter() {
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setFooterViewColor(R.color.main_color, R.color.addShopping_bg, android.R.color.white);
        lRecyclerView.setFooterViewHint("拼命加载中", "没有更多内容了", "网络不给力啊，点击再试一次吧");

        // Load-more stops once page reaches allPage. For example, with allPage 3, pages 1, 2 and 3
        // are fetched, and the next scroll shows the no-more footer.
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (page < allPage) {
                    initData(false);
                } else {
                    lRecyclerView.setNoMore(true);
                }
            }
        });

        orderListAdapter = new OrderListAdapter(context, this);
        orderListAdapter.setDataList(orderList);

        cartRecyclerViewAdapter = new LRecyclerViewAdapter(orderListAdapter);
        lRecyclerView.setPullRefreshEnabled(false);
        cartRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Uses the reported position directly as an index into orderList.
                OrderItemModel orderItemModel = orderList.get(position);
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("id", orderItemModel.id);
                startActivity(intent);
            }
        });
        cartRefreshHeader = new ArrowRefreshHeader(context, new ArrowRefreshHeader.onLoadingVisible() {
            @Override
            public void onVisibility(int height) {
            }
        });
        lRecyclerView.setRefreshHeader(cartRefreshHeader);
        lRecyclerView.setAdapter(cartRecyclerViewAdapter);
    }


    /**
     * A refresh starts again at page 1. Otherwise, when page is below allPage, a call advances page
     * by one; when page has reached allPage, a load-more call returns at once.
     */
    public void initData(final boolean isRefresh) {
        // Calls made while a request is pending are dropped, not queued.
        if (isBusy == false) {
            isBusy = true;
            if (ToolUtils.isNetworkConnected()) {

                if (isRefresh) {
                    page = 0;
                    allPage = 1;
                }
                if (page < allPage) {
                    page++;
                } else {
                    if (!isRefresh) {
                        isBusy = false;
                        return;
                    }
                }

                // An empty type falls back to the "0" filter.
                if (TextUtils.isEmpty(type)) {
                    type = "0";
                }
                HttpRequest.getRetrofit().getOrderList(ToolUtils.getUid(), ToolUtils.getToken(),
                        page + "", type).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response != null) {
                            if (response.body() != null) {
                                try {
                                    // The list is cleared only when a response body has arrived,
                                    // so a refresh whose call fails keeps the old rows.
                                    if (isRefresh) {
                                        orderList.clear();
                                    }
                                    JSONObject jsonObject = new JSONObject(response.body().string().toString());
                                    Log.v("zdxorder", "    order list   2222222 " + jsonObject.toString());
                                    // Rows are added only when errno is "0". With any other value
                                    // the list stays as it is (already cleared on a refresh), but
                                    // the view state below is still updated.
                                    if (jsonObject.optString("errno").equals("0")) {
                                        JSONObject data = jsonObject.optJSONObject("data");
                                        // Updated on every successful page, so the load-more limit
                                        // follows the server's latest count.
                                        allPage = data.optInt("all_page");
                                        JSONArray array = data.optJSONArray("order");
                                        for (int i = 0; i < array.length(); i++) {
                                            OrderItemModel itemModel = new OrderItemModel(array.optJSONObject(i));
                                            Log.v("zdxorder1", "    order list   3333 " + array.optJSONObject(i).toString() + itemModel.id + "   " + itemModel.status + "   " + itemModel.process_status);
                                            orderList.add(itemModel);
                                        }
                                    }

                                    // A non-empty list shows the recycler. An empty list hides it
                                    // and shows the empty view, with a tip built from the screen
                                    // title.
                                    if (orderList != null && orderList.size() > 0) {
                                        ll_empty.setVisibility(View.GONE);
                                        lRecyclerView.setVisibility(View.VISIBLE);
                                        orderListAdapter.setDataList(orderList);
                                        lRecyclerView.refreshComplete(orderList.size());
                                        cartRecyclerViewAdapter.notifyDataSetChanged();
                                    } else {
                                        // refreshComplete(0) ends the loading state even when
                                        // nothing was added.
                                        lRecyclerView.refreshComplete(0);
                                        orderListAdapter.setDataList(orderList);
                                        cartRecyclerViewAdapter.notifyDataSetChanged();
                                        ll_empty.setVisibility(View.VISIBLE);
                                        tv_empty_tip.setText("您还没有" + title + "哟~");
                                        lRecyclerView.setVisibility(View.GONE);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Cleared after any response, successful or not, so the next scroll or tap
                        // can send a new request.
                        isBusy = false;
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.v("zdxorder", "    order onFailure   onFailure ");
                        // The page asked for is asked again on the next scroll.
                        page--;
                        lRecyclerView.refreshComplete(orderList.size());
                        isBusy = false;
                    }
                });
            } else {
                // Without a network no page is used up, because page is incremented only on the
                // connected path. Orders already shown stay; with none, the empty view is shown so
                // that a tap can retry.
                isBusy = false;
                ToolUtils.toastNetError();
                lRecyclerView.refreshComplete(orderList.size());
                if (orderList.isEmpty()) {
                    lRecyclerView.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    tv_empty_tip.setText("您还没有" + title + "哟~");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 99 from a screen started by this activity triggers a refresh of the
        // list.
        if (resultCode == 99) {
            initData(true);
        }
    }
}
