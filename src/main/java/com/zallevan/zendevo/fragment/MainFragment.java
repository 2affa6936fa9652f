/*
 * Runs the home tab's flow: onCreateView builds the grid and its header, fills the header from
 * JSON cached in preferences, then calls refresh. refresh requests the banner and index sections
 * and restarts the recommend paging at page 1. Scrolling to the end calls getRecommend(false) for
 * the next page. The fields page, allPage and isBusy are shared by refresh and getRecommend: they
 * keep at most one recommend request in flight and stop paging once the server's all_page is
 * reached. Tapping a goods cell opens NormalGoodsDetailActivity with that goods' id.
 */
package com.zallevan.zendevo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.AppDelegate;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.NormalGoodsDetailActivity;
import com.zallevan.zendevo.acitity.SearchProductActivity;
import com.zallevan.zendevo.model.GoodModel;
import com.zallevan.zendevo.widget.lrecycler.GridItemDecoration;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerView;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerViewAdapter;
import com.zallevan.zendevo.widget.lrecycler.adapter.RecommendAdapter;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnItemClickListener;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnLoadMoreListener;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnRefreshListener;
import com.zallevan.zendevo.widget.lrecycler.view.ArrowRefreshHeader;
import com.zallevan.zendevo.widget.lrecycler.view.CommonHeader;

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
 * 首页：顶部轮播和首页板块（CommonHeader）作为列表头，下面是分页的推荐商品
 */
public class MainFragment extends Fragment {
    private TextView et_search;
    private LRecyclerView rv_main;
    private CommonHeader commonHeader;
    private RecommendAdapter recommendAdapter;
    /**
     * Wraps recommendAdapter so the list can carry the CommonHeader header view and the refresh
     * header.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private ArrowRefreshHeader arrowRefreshHeader;
    /**
     * Holds the cached banner and index JSON strings that loadCache reads and getAppIndex writes.
     */
    private ZendevoPreferences zendevoPreferences;
    /**
     * 已加载的推荐页数，0 表示还没有加载
     */
    private int page = 0;
    /**
     * Total pages from the last successful all_page. It starts at 1 so that with page 0 the first
     * request passes the page >= allPage check.
     */
    private int allPage = 1;
    /**
     * True while a recommend request is in flight. getRecommend sets it, and both of its callbacks
     * clear it.
     */
    private boolean isBusy = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_main, container, false);
        // Must exist before loadCache runs a few lines below, since that method reads from it.
        zendevoPreferences = new ZendevoPreferences(AppDelegate.getAppContext());
        et_search = (TextView) view.findViewById(R.id.et_search);
        // The search field is only a clickable TextView. Tapping it opens the search screen with
        // an empty key_word.
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchProductActivity.class);
                intent.putExtra("key_word", "");
                startActivity(intent);
            }
        });
        // initList has to run first: loadCache writes into commonHeader and refresh uses rv_main,
        // and both are created there.
        initList(view);
        loadCache();
        refresh();
        return view;
    }

    private void initList(View view) {
        rv_main = (LRecyclerView) view.findViewById(R.id.rv_main);
        // Two goods per row.
        rv_main.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recommendAdapter = new RecommendAdapter(getContext(), true);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(recommendAdapter);
        rv_main.setAdapter(mLRecyclerViewAdapter);

        arrowRefreshHeader = new ArrowRefreshHeader(getContext(), new ArrowRefreshHeader.onLoadingVisible() {
            @Override
            public void onVisibility(int height) {

            }
        });
        rv_main.setRefreshHeader(arrowRefreshHeader);
        rv_main.setHeaderViewColor(R.color.main_color, R.color.addShopping_bg, android.R.color.white);
        rv_main.setFooterViewColor(R.color.main_color, R.color.addShopping_bg, android.R.color.white);
        rv_main.setFooterViewHint("拼命加载中", "没有更多内容了", "网络不给力啊，点击再试一次吧");
        GridItemDecoration divider = new GridItemDecoration.Builder(getContext())
                .setHorizontal(R.dimen.default_divider_padding)
                .setVertical(R.dimen.default_divider_padding)
                .setColorResource(R.color.gray_light_bg)
                .build();
        rv_main.addItemDecoration(divider);

        commonHeader = new CommonHeader(getContext());
        mLRecyclerViewAdapter.addHeaderView(commonHeader);

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is used directly as an index into recommendAdapter's data list.
                GoodModel goodModel = recommendAdapter.getDataList().get(position);
                Intent intent = new Intent(getActivity(), NormalGoodsDetailActivity.class);
                intent.putExtra("goods", goodModel.id);
                startActivity(intent);
            }
        });
        // A pull-to-refresh reloads the header sections as well as the first recommend page.
        rv_main.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Load-more never replaces the list. getRecommend decides whether a further page exists.
        rv_main.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getRecommend(false);
            }
        });
    }

    /**
     * 先显示上次缓存的轮播和板块，网络数据回来后再替换
     */
    private void loadCache() {
        try {
            // An empty string means nothing has been cached yet, so that part of the header keeps
            // its default content.
            if (!TextUtils.isEmpty(zendevoPreferences.getMainTopBanner())) {
                // The cached banner is applied with false, while the fresh response in
                // getHeaderBanner passes true.
                commonHeader.updateHeaderBanner(new JSONObject(zendevoPreferences.getMainTopBanner()), false);
            }
            if (!TextUtils.isEmpty(zendevoPreferences.getAppIndex())) {
                commonHeader.parseAppIndex(new JSONObject(zendevoPreferences.getAppIndex()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refresh() {
        // The header requests are sent on every refresh, even while a recommend page is still
        // loading.
        getHeaderBanner();
        getAppIndex();
        if (isBusy) {
            // 上一页还在加载，这次只刷新头部
            rv_main.refreshComplete(recommendAdapter.getItemCount());
            return;
        }
        // Resetting page to 0 and allPage to 1 lets getRecommend pass its page check and request
        // page 1. setNoMore(false) re-enables the footer if the last page had been reached
        // earlier.
        page = 0;
        allPage = 1;
        rv_main.setNoMore(false);
        getRecommend(true);
    }

    private void getHeaderBanner() {
        // Offline, the request is skipped silently and the cached banner stays on screen.
        if (!ToolUtils.isNetworkConnected()) {
            return;
        }
        HttpRequest.getRetrofit().getHeaderBanner("android").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is parsed and applied without checking errno, unlike getAppIndex.
                if (response != null && response.body() != null) {
                    try {
                        commonHeader.updateHeaderBanner(new JSONObject(response.body().string()), true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures are ignored; the header keeps whatever it already shows.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void getAppIndex() {
        if (!ToolUtils.isNetworkConnected()) {
            return;
        }
        HttpRequest.getRetrofit().getAppIndex(ToolUtils.getToken(), ToolUtils.getUid(), "android").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        String str = response.body().string();
                        JSONObject jsonObject = new JSONObject(str);
                        Log.v("zdxmain", "  首页板块  " + str);
                        // Only an errno of "0" is cached and applied, so an error reply leaves the
                        // previous cached index in place for the next launch.
                        if (jsonObject.optString("errno").equals("0")) {
                            zendevoPreferences.setAppIndex(str);
                            commonHeader.parseAppIndex(jsonObject);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * 推荐商品，一次一页；刷新时从第一页开始并替换列表
     */
    private void getRecommend(final boolean isRefresh) {
        // Drops a load-more or refresh that arrives while another page is loading.
        if (isBusy) {
            return;
        }
        // Example: after page 3 of all_page 3, page is 3 and 3 >= 3, so the footer switches to no
        // more and no request is sent.
        if (page >= allPage) {
            rv_main.setNoMore(true);
            return;
        }
        if (!ToolUtils.isNetworkConnected()) {
            // Offline: the spinner stops with 0 new items and page is unchanged, so the next
            // attempt asks for the same page.
            rv_main.refreshComplete(0);
            return;
        }
        isBusy = true;
        // page is incremented before the call because it is the page number sent. The first
        // request after refresh sends "1".
        page++;
        HttpRequest.getRetrofit().getRecommend(ToolUtils.getUid(), "" + page).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                boolean ok = false;
                if (response != null && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.optString("errno").equals("0")) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // allPage is updated from each successful page, so a change in the
                            // server's page count takes effect on the next load-more.
                            allPage = Integer.parseInt(data.optString("all_page"));
                            List<GoodModel> modelList = new ArrayList<>();
                            JSONArray jsonArray = data.optJSONArray("good");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    modelList.add(new GoodModel(jsonArray.getJSONObject(i)));
                                }
                            }
                            // The old list is cleared only on refresh and only after the reply has
                            // parsed. A failed refresh keeps the previous goods visible.
                            if (isRefresh) {
                                recommendAdapter.clear();
                            }
                            recommendAdapter.addAll(modelList);
                            // Passes the number of goods added by this page.
                            rv_main.refreshComplete(modelList.size());
                            // Example: with all_page 1, loading page 1 sets no more at once, so no
                            // load-more request follows.
                            if (page >= allPage) {
                                rv_main.setNoMore(true);
                            }
                            ok = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A null body, a non-zero errno or malformed JSON all leave ok false. page is
                // rolled back so the next load-more requests the same page again.
                if (!ok) {
                    page--;
                    rv_main.refreshComplete(0);
                }
                // isBusy is cleared only after page and allPage are settled, so the next request
                // sees consistent values.
                isBusy = false;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure rolls page back in the same way as a bad reply.
                page--;
                rv_main.refreshComplete(0);
                isBusy = false;
            }
        });
    }
}
