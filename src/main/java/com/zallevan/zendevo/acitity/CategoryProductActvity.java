/*
 * Lists the goods of one category, one page at a time, reusing the search base's list, adapter,
 * refresh layout, sort selector and page counters. onCreate hides the search UI and reads the
 * category from the extras, either a bare id string or a full model. It shows the category name
 * and loads the first page. Every load from the base goes through the getGoods override into
 * getClassifyGoods. That method uses isBusy and page/allPage as guards, replaces or appends list
 * items, and switches between the empty view and the list.
 */
package com.zallevan.zendevo.acitity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.model.GoodModel;
import com.zallevan.zendevo.model.ProductTypeModel;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 分类商品
 */

public class CategoryProductActvity extends SearchBaseActivity {

    public static final String CATEGORY = "category";

    /**
     * Its id is sent with each page request, and its name becomes the title.
     */
    ProductTypeModel productTypeModel;

    /**
     * True while a request is in flight; calls made meanwhile are ignored, and every completion
     * path resets it.
     */
    private boolean isBusy = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // The search bar and hot list stay hidden; the conditions bar and the list stay hidden
        // until the first response has data.
        rl_search.setVisibility(View.GONE);
        ll_search_hot.setVisibility(View.GONE);
        tv_title.setVisibility(View.VISIBLE);
        iv_go_search.setVisibility(View.VISIBLE);
        ll_conditions.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();

        Serializable object = bundle.getSerializable(CATEGORY);

        // A bare id string gets a model built from an empty JSON object with an empty name, so the
        // title shows blank.
        if (object instanceof String){
            productTypeModel = new ProductTypeModel(new JSONObject());
            productTypeModel.id = (String) object;
            productTypeModel.name = "";
        }else if (object instanceof ProductTypeModel) {
            productTypeModel = (ProductTypeModel) bundle.getSerializable(CATEGORY);
        }

        tv_title.setText(productTypeModel.name);

        // The first load uses the base's current order as a refresh, then highlights the first
        // sort option.
        getGoods(order, true);
        changeSelection(true, false, false);
    }


    @Override
    public void getGoods(String type, boolean isRefresh) {
        getClassifyGoods(type, isRefresh);
    }

    private void getClassifyGoods(String conditions, final boolean isRefresh) {
        if (!isBusy){
            // A request is made only while more pages remain. page is incremented first, so the
            // call asks for the next page: with page 1 and allPage 3, page 2 is requested. A load
            // that fails (no network, no reply, a non-zero errno or an unreadable reply) takes the
            // increment back, so the next load asks for the same page again.
            if (page < allPage) {
                page++;
                isBusy = true;
                if (ToolUtils.isNetworkConnected()) {
                    // Logged-out users send an empty uid.
                    HttpRequest.getRetrofit().getGoodByClassify(productTypeModel.id, "" + page,
                            userInfo != null ? userInfo.uid : "" , conditions).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            boolean loaded = false;
                            if (response != null && response.body() != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string().toString());
                                    Log.v("zdxddd", " 分类商品  " + jsonObject.toString());
                                    if (jsonObject.optString("errno").equals("0")) {
                                        // A refresh replaces the list with this page; otherwise
                                        // the page's goods are appended.
                                        if (isRefresh)
                                            goodModelList.clear();

                                        JSONObject data = jsonObject.optJSONObject("data");
                                        // The server's page count becomes the bound for later
                                        // loads.
                                        allPage = Integer.parseInt(data.optString("all_page"));
                                        JSONArray jsonArray = data.optJSONArray("good");

                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                GoodModel goodModel = new GoodModel((JSONObject) jsonArray.get(i));
                                                goodModelList.add(goodModel);
                                            }
                                        }

                                        // The empty view depends on the whole list, so an empty
                                        // later page still leaves the list showing.
                                        if (goodModelList.size() == 0) {
                                            ll_empty.setVisibility(View.VISIBLE);
                                            ll_conditions.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.GONE);
                                        } else {
                                            ll_empty.setVisibility(View.GONE);
                                            ll_conditions.setVisibility(View.VISIBLE);
                                            // Order "2" highlights the first option and "5" the
                                            // third; any other value highlights the second.
                                            if (order.equals("2"))
                                                changeSelection(true, false, false);
                                            else if (order.equals("5"))
                                                changeSelection(false, false, true);
                                            else
                                                changeSelection(false, true, false);
                                            recyclerView.setVisibility(View.VISIBLE);
                                            commonAdapter.notifyDataSetChanged();
                                        }
                                        loaded = true;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ToolUtils.toast("获取数据失败");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToolUtils.toast("获取数据失败");
                                }
                            }
                            if (!loaded) {
                                page--;
                            }

                            // The spinner stops and isBusy resets after any response, including a
                            // non-zero errno or a parse error.
                            swipeRefreshLayout.setRefreshing(false);
                            isBusy = false;
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            page--;
                            swipeRefreshLayout.setRefreshing(false);
                            isBusy = false;
                        }
                    });
                } else {
                    page--;
                    swipeRefreshLayout.setRefreshing(false);
                    isBusy = false;
                }
            }else {
                // No pages remain, so the only step left is to stop the spinner.
                isBusy = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }


}
