/*
 * Shows the user's orders in a single column, paged by load-more only; pull-to-refresh is turned
 * off. A reload is always the pair initPage then initData(true), used by onCreateView, by a tap on
 * the empty view and by onEvent. The fragment is registered with EventBus from onCreate to
 * onDestroy, so events can arrive while no view exists. onDestroyView nulls lRecyclerView, and
 * initPage, initData and the callbacks check for that. orderList is the one backing list: it is
 * handed to OrderListAdapter, changed in place and indexed by item clicks.
 */
package com.zallevan.zendevo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.OrderDetailActivity;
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

/**
 * 订单tab：全部订单，分页加载；行的状态、按钮和操作都在OrderListAdapter里，操作完成后
 * 发出的UpdateOrderListEvent让列表从第一页重新加载
 */
public class OrderFragment extends Fragment {

    private TextView tv_title;
    private TextView tv_empty_tip;
    private RelativeLayout ll_empty;
    private LRecyclerView lRecyclerView;
    private OrderListAdapter orderListAdapter;
    private LRecyclerViewAdapter orderRecyclerViewAdapter;
    /**
     * The same instance is given to the adapter and is only cleared or appended to, never
     * replaced.
     */
    private List<OrderItemModel> orderList = new ArrayList<>();
    /**
     * Number of the last page requested; 0 before the first request.
     */
    private int page = 0;
    /**
     * Starts at 1 so the first initData passes its page check.
     */
    private int allPage = 1;
    /**
     * Keeps at most one order request in flight.
     */
    private boolean isBusy = false;
    /**
     * Used in the header and in the empty tip, which reads "您还没有订单哟~".
     */
    private String title = "订单";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so reloads can be triggered while the
        // view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_order, container, false);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_empty_tip = (TextView) view.findViewById(R.id.tv_empty_tip);
        ll_empty = (RelativeLayout) view.findViewById(R.id.ll_empty);
        lRecyclerView = (LRecyclerView) view.findViewById(R.id.lRecyclerView);
        // The back arrow is hidden on this tab's screen.
        view.findViewById(R.id.iv_back).setVisibility(View.GONE);
        tv_title.setText(title);
        ll_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view retries from page 1.
                initPage();
                initData(true);
            }
        });

        lRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        lRecyclerView.setFooterViewColor(R.color.main_color, R.color.addShopping_bg, android.R.color.white);
        lRecyclerView.setFooterViewHint("拼命加载中", "没有更多内容了", "网络不给力啊，点击再试一次吧");
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Repeats initData's own page check so the footer shows no more without calling
                // it.
                if (page < allPage) {
                    initData(false);
                } else {
                    lRecyclerView.setNoMore(true);
                }
            }
        });
        orderListAdapter = new OrderListAdapter(getContext(), getActivity());
        orderListAdapter.setDataList(orderList);
        orderRecyclerViewAdapter = new LRecyclerViewAdapter(orderListAdapter);
        // Pull-to-refresh is disabled, although a refresh header is still set below.
        lRecyclerView.setPullRefreshEnabled(false);
        orderRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                // The position indexes orderList directly to read the order id.
                intent.putExtra("id", orderList.get(position).id);
                startActivity(intent);
            }
        });
        lRecyclerView.setRefreshHeader(new ArrowRefreshHeader(getContext(), new ArrowRefreshHeader.onLoadingVisible() {
            @Override
            public void onVisibility(int height) {
            }
        }));
        lRecyclerView.setAdapter(orderRecyclerViewAdapter);

        initPage();
        initData(true);
        return view;
    }

    /**
     * 回到第一页之前：下一次initData请求第1页
     */
    public void initPage() {
        // Resetting to page 0 and allPage 1 makes the next initData send page 1.
        page = 0;
        allPage = 1;
        // The null check covers calls from onEvent after onDestroyView.
        if (lRecyclerView != null) {
            lRecyclerView.setNoMore(false);
        }
    }

    /**
     * 请求下一页；isRefresh时用这一页替换列表
     */
    public void initData(final boolean isRefresh) {
        // Both guards make the call a no-op: when a request is already running, or when the view
        // has been destroyed.
        if (isBusy || lRecyclerView == null) {
            return;
        }
        if (!ToolUtils.isNetworkConnected()) {
            // Offline: a toast is shown and the footer stops at the current count. The empty view
            // appears only when no orders were loaded before. page is unchanged, so a retry
            // requests the same page.
            ToolUtils.toastNetError();
            lRecyclerView.refreshComplete(orderList.size());
            if (orderList.isEmpty()) {
                showEmpty();
            }
            return;
        }
        if (page >= allPage) {
            lRecyclerView.setNoMore(true);
            return;
        }
        // page is incremented before the call because it is the page number sent, for example "1"
        // after initPage.
        isBusy = true;
        page++;
        HttpRequest.getRetrofit().getOrderList(ToolUtils.getUid(), ToolUtils.getToken(), page + "", "0").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isBusy is cleared first, so every early return below still allows the next
                // request.
                isBusy = false;
                // If the view was destroyed meanwhile, the reply is dropped.
                if (response == null || response.body() == null || lRecyclerView == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // On refresh the list is cleared as soon as the body parses, before errno is
                    // checked. A non-zero errno then leaves the list empty and shows the empty
                    // view.
                    if (isRefresh) {
                        orderList.clear();
                    }
                    if (jsonObject.optString("errno").equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // optInt gives 0 when all_page is missing, so page >= allPage stops
                        // further loading.
                        allPage = data.optInt("all_page");
                        JSONArray array = data.optJSONArray("order");
                        for (int i = 0; i < array.length(); i++) {
                            orderList.add(new OrderItemModel(array.optJSONObject(i)));
                        }
                    }
                    orderListAdapter.setDataList(orderList);
                    lRecyclerView.refreshComplete(orderList.size());
                    // The wrapper adapter is notified after the data is set so the new rows are
                    // drawn.
                    orderRecyclerViewAdapter.notifyDataSetChanged();
                    // Switches between the list and the empty view depending on whether any order
                    // is held.
                    if (orderList.size() > 0) {
                        ll_empty.setVisibility(View.GONE);
                        lRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        showEmpty();
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isBusy = false;
                // A network failure rolls page back so the next load-more repeats the same page.
                page--;
                if (lRecyclerView != null) {
                    lRecyclerView.refreshComplete(0);
                }
            }
        });
    }

    /**
     * Hides the list and shows the empty view, with the tip built from title.
     */
    private void showEmpty() {
        lRecyclerView.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        tv_empty_tip.setText("您还没有" + title + "哟~");
    }

    /**
     * Delivered on the main thread because it starts a reload that touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateOrderListEvent event) {
        initPage();
        initData(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null value tells initData and the callbacks that no view exists.
        lRecyclerView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy to match the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
