/*
 * Shows a product's reviews as a paged list that grows at the bottom as the user scrolls.
 * getGoodsDetailModel reads the goods id from the hosting BaseGoodsDetailActivity and starts a
 * refresh; updatedata then requests one page at a time, appends the parsed EvaluateModel items to
 * evaluateModels and switches between the list and the empty view. The fields page, allPage and
 * isBusy are shared by the load-more listener, the request callbacks and the empty-view retry, and
 * isBusy keeps a second request from starting while one is still out.
 */
package com.zallevan.zendevo.fragment.gooddetails;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.BaseGoodsDetailActivity;
import com.zallevan.zendevo.model.EvaluateModel;
import com.zallevan.zendevo.model.GoodsDetailModel;
import com.zallevan.zendevo.model.adapter.GoodsCommentAdapter;
import com.zallevan.zendevo.model.interfaces.onGoodsDetailGet;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerView;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerViewAdapter;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnItemClickListener;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnLoadMoreListener;
import com.zallevan.zendevo.widget.lrecycler.view.ArrowRefreshHeader;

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

public class GoodsCommentFragment extends Fragment implements onGoodsDetailGet {
    public LRecyclerView lRecyclerView;
    public LinearLayout ll_empty_comment;
    /**
     * Backing list shared with goodsCommentAdapter; a refresh clears it and each loaded page
     * appends to it.
     */
    private List<EvaluateModel> evaluateModels = new ArrayList<>();
    private GoodsCommentAdapter goodsCommentAdapter;
    private LRecyclerViewAdapter evaluateRecyclerViewAdapter = null;

    private ArrowRefreshHeader evaluateRefreshHeader;
    /**
     * page counts the pages asked for, less any whose request failed. It starts at 0 and allPage
     * at 1, so the first call is allowed through; a refresh sets both back.
     */
    private int page = 0;
    /**
     * True from the start of updatedata until its request finishes or is skipped, so calls made in
     * the meantime are dropped.
     */
    private boolean isBusy = false;
    /**
     * Total number of pages, taken from all_page in each successful reply.
     */
    private int allPage = 1;
    /**
     * Goods id sent with every request; empty until getGoodsDetailModel fills it.
     */
    private String id = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_goods_comment, null);
        initView(rootView);
        initAdapter();
        return rootView;
    }

    private void initView(View rootView) {
        ll_empty_comment = (LinearLayout) rootView.findViewById(R.id.ll_empty_comment);
        lRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lRecyclerView);

        ll_empty_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view retries with a refresh from the first page.
                updatedata(true);
            }
        });
    }

    private void initAdapter() {
        lRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        lRecyclerView.setFooterViewColor(R.color.main_color, R.color.addShopping_bg, android.R.color.white);
        lRecyclerView.setFooterViewHint("拼命加载中", "没有更多内容了", "网络不给力啊，点击再试一次吧");
        // Worked case: after a first reply with all_page 3, page is 1, so the next two load-mores
        // ask for pages 2 and 3; on the one after that, 3 < 3 fails and the footer shows there is
        // nothing more.
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (page < allPage) {
                    updatedata(false);
                } else {
                    lRecyclerView.setNoMore(true);
                }
            }
        });
        goodsCommentAdapter = new GoodsCommentAdapter(getContext());
        goodsCommentAdapter.setDataList(evaluateModels);
        evaluateRecyclerViewAdapter = new LRecyclerViewAdapter(goodsCommentAdapter);
        // Pull to refresh is off, so a new first page is fetched only through getGoodsDetailModel
        // or a tap on the empty view, even though a refresh header is still set.
        lRecyclerView.setPullRefreshEnabled(false);
        evaluateRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        evaluateRefreshHeader = new ArrowRefreshHeader(getContext(), new ArrowRefreshHeader.onLoadingVisible() {
            @Override
            public void onVisibility(int visibility) {
            }
        });
        lRecyclerView.setRefreshHeader(evaluateRefreshHeader);
        lRecyclerView.setAdapter(evaluateRecyclerViewAdapter);
    }

    /**
     * Needs the views from onCreateView, since both the offline branch and the reply handling
     * touch lRecyclerView and ll_empty_comment. A refresh resets the counters before the checks,
     * so when online and not busy it always asks for page 1.
     */
    private void updatedata(final boolean isRefresh) {
        if (!isBusy) {
            isBusy = true;
            if (isRefresh) {
                page = 0;
                allPage = 1;
            }
            if (ToolUtils.isNetworkConnected()) {
                if (page < allPage) {
                    // The page is advanced before the response; a failed request or a reply
                    // without a body takes it back and ends the footer's loading.
                    page++;
                    // The page number is sent as a string, together with the id that must already
                    // be set.
                    HttpRequest.getRetrofit().getEvaluateById(id, "" + page).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response != null && response.body() != null) {
                                try {
                                    // The list is cleared only once a reply with a body arrives,
                                    // so a failed refresh keeps the old reviews on screen.
                                    if (isRefresh) {
                                        evaluateModels.clear();
                                    }
                                    JSONObject jsonObject = new JSONObject(response.body().string().toString());
                                    Log.v("zdxorder2", "    order list   2222222 " + jsonObject.toString());
                                    // An errno other than "0" adds no items and keeps allPage,
                                    // while page stays advanced past the page that was asked for.
                                    if (jsonObject.optString("errno").equals("0")) {
                                        JSONObject data = jsonObject.optJSONObject("data");
                                        // optInt gives 0 when all_page is missing, and since page
                                        // is then at least 1, load-more stops asking for further
                                        // pages.
                                        allPage = data.optInt("all_page");
                                        JSONArray jsonArray = data.optJSONArray("data");
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                evaluateModels.add(new EvaluateModel(jsonArray.optJSONObject(i)));
                                            }
                                        }
                                    }
                                    // After the new items are in, a non-empty list shows the list
                                    // and passes its full size to refreshComplete; an empty one
                                    // shows the empty view instead, which a tap retries.
                                    if (evaluateModels != null && evaluateModels.size() > 0) {
                                        ll_empty_comment.setVisibility(View.GONE);
                                        lRecyclerView.setVisibility(View.VISIBLE);
                                        goodsCommentAdapter.setDataList(evaluateModels);
                                        lRecyclerView.refreshComplete(evaluateModels.size());
                                        evaluateRecyclerViewAdapter.notifyDataSetChanged();
                                    } else {
                                        lRecyclerView.refreshComplete(0);
                                        goodsCommentAdapter.setDataList(evaluateModels);
                                        evaluateRecyclerViewAdapter.notifyDataSetChanged();
                                        ll_empty_comment.setVisibility(View.VISIBLE);
                                        lRecyclerView.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                page--;
                                lRecyclerView.refreshComplete(evaluateModels.size());
                            }
                            // Also reached after either catch, so a parse or read error still
                            // frees the fragment for the next request.
                            isBusy = false;
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.v("zdxorder", "    order onFailure   onFailure ");
                            page--;
                            lRecyclerView.refreshComplete(evaluateModels.size());
                            isBusy = false;
                        }
                    });
                } else {
                    isBusy = false;
                }
            } else {
                // Offline, nothing is requested and page is left alone; the empty view is shown so
                // the user can tap to retry.
                isBusy = false;
                ToolUtils.toastNetError();
                lRecyclerView.setVisibility(View.GONE);
                ll_empty_comment.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void getGoodsDetailModel() {
        // Only a BaseGoodsDetailActivity host supplies the id; with any other host nothing loads.
        Activity activity = getActivity();
        if (activity instanceof BaseGoodsDetailActivity) {
            id = ((BaseGoodsDetailActivity) activity).getID();
            updatedata(true);
        }
    }
    @Override
    public void onPriceUpdate(GoodsDetailModel.price_system price_system) {

    }
}
