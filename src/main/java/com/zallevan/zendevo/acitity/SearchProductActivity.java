/*
 * Search screen built on SearchBaseActivity: it shows a tag cloud of hot words fetched from the
 * server and runs keyword searches over HTTP, filling the inherited goodModelList. A keyword from
 * the launching Intent starts a search at once. Otherwise the hot words are shown with a preset
 * query. The IME search key, a tag tap and the inherited tab, refresh and scroll handlers all
 * reach getSearchGoods. It advances the page cursor, guards against overlapping requests with
 * isBusySearchGoods, and on each response replaces or appends results and toggles the empty,
 * hot-word and results views.
 */
package com.zallevan.zendevo.acitity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.GoodModel;
import com.zallevan.zendevo.model.HotWordModel;
import com.zallevan.zendevo.widget.tag.FlowLayout;
import com.zallevan.zendevo.widget.tag.TagAdapter;
import com.zallevan.zendevo.widget.tag.TagFlowLayout;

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

public class SearchProductActivity extends SearchBaseActivity {

    LayoutInflater inflater;
    private List<HotWordModel> hotWordModelList = new ArrayList<>();
    private TagAdapter<HotWordModel> hotWordModelTagAdapter;
    /**
     * Intent extra key for a search keyword supplied by the launching screen.
     */
    public static final String KEY_WORD = "key_word";
    /**
     * True while a goods request is in flight. Every exit path of getSearchGoods resets it so
     * later calls are not blocked for good.
     */
    private Boolean isBusySearchGoods = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The base onCreate has already bound views and attached the results adapter by the time
        // this returns, so the fields below are non-null.
        super.onCreate(savedInstanceState);
        // Sets the activity the base class uses for row clicks.
        activity = SearchProductActivity.this;
        final String key = getIntent().getStringExtra(KEY_WORD);
        rl_search.setVisibility(View.VISIBLE);
        ll_search_hot.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.GONE);
        iv_go_search.setVisibility(View.GONE);
        // Calls this class's own private initData, which wires the search box, the hot-word cloud
        // and the hot-word request. The base one has already run.
        initData();
        if (!TextUtils.isEmpty(key)) {

            et_search.setText(key);
            ll_search_hot.setVisibility(View.GONE);
            ll_conditions.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            ll_empty.setVisibility(View.GONE);
            // page is still 0 here, so this requests page 1 and replaces the list. The tab is
            // highlighted right away because the request is asynchronous.
            getGoods(order, true);
            changeSelection(true, false, false);
            hideSoftInput();
        } else {
            ll_empty.setVisibility(View.GONE);
            ll_search_hot.setVisibility(View.VISIBLE);
            // With no keyword, the box is prefilled with a fixed query and only the hot-word area
            // stays visible until a search runs.
            et_search.setText("大闸蟹");
            ll_conditions.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_search.getWindowToken() , 0);
    }


    private void initData() {

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                Log.v("zdxddd", "   edit 监听11111   " + textView.getText() + "    " + et_search.getText());
                // IME actions usually arrive with a null keyEvent, while hardware Enter arrives as
                // separate down and up events.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A null event is treated as ACTION_UP so the IME search key acts once. For
                    // Enter only the up event searches, but both are reported handled.
                    switch (keyEvent != null ? keyEvent.getAction() : KeyEvent.ACTION_UP) {
                        case KeyEvent.ACTION_UP:
                            // Blank text skips the request but still hides the keyboard.
                            if (!TextUtils.isEmpty(et_search.getText().toString())) {
                                page = 0;
                                allPage = 1;
                                getGoods(order, true);
                            }
                            hideSoftInput();
                            break;
                        default:
                            break;
                    }
                    handled = true;
                }
                return handled;
            }
        });
        inflater = getLayoutInflater();

        hotWordModelTagAdapter = new TagAdapter<HotWordModel>(hotWordModelList) {
            @Override
            public View getView(FlowLayout parent, int position, HotWordModel hotWordModel) {
                TextView tv = (TextView) inflater.inflate(R.layout.tag_layout, parent, false);
                ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                // Margins are in pixels: 20 on the right and bottom space the tags apart in the
                // flow layout.
                param.setMargins(0, 0, 20, 20);
                tv.setLayoutParams(param);
                tv.setText(hotWordModel.hotwords);
                return tv;
            }
        };
        flowlayout.setAdapter(hotWordModelTagAdapter);
        flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Puts the tapped word into the search box first, because getSearchGoods reads the
                // query from et_search.
                et_search.setText(hotWordModelList.get(position).hotwords);
                page = 0;
                allPage = 1;
                getGoods(order, true);
                hideSoftInput();
                return true;
            }
        });

        // Fetched once at startup, after the adapter is attached, so the notify in the callback
        // has a target.
        getHotWord();
    }

    /**
     * Requested only when the network is connected. The refresh spinner is stopped on every
     * outcome, including no network and failure.
     */
    private void getHotWord(){
        if(ToolUtils.isNetworkConnected()){
            HttpRequest.getRetrofit().getHotWord().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if(response != null && response.body() != null){
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // Only errno "0" replaces the list. Other responses and parse errors
                            // leave the previous hot words shown.
                            if(jsonObject.optString("errno").equals("0")){
                                hotWordModelList.clear();
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                if(jsonArray != null && jsonArray.length() > 0){
                                    for(int i = 0; i < jsonArray.length();i++){
                                        HotWordModel hotWordModel = new HotWordModel((JSONObject) jsonArray.get(i));
                                        hotWordModelList.add(hotWordModel);
                                    }
                                }
                                // Called even when data is empty, so the cloud clears in that
                                // case.
                                hotWordModelTagAdapter.notifyDataChanged();

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void getGoods(String order, boolean isRefresh) {
        getSearchGoods(order, isRefresh);
    }


    /**
     * Paging rule: while page < allPage the page is advanced before the request. Once all pages
     * are loaded, a scroll load (isRefresh false) stops the spinner and returns, while a refresh
     * still goes ahead with page unchanged. A load that fails (no network, no reply, a non-zero
     * errno or an unreadable reply) puts page back, so the next load asks for the same page again.
     */
    private void getSearchGoods(final String mOrder, final boolean isRefresh) {
        // Calls made while a request is in flight are dropped, e.g. the repeated scroll events
        // fired while the last row stays visible.
        if (!isBusySearchGoods) {
            final int lastPage = page;
            if (page < allPage) {
                // Example: after a response with all_page 3, scroll loads request pages 2 and then
                // 3. A fourth load finds 3 < 3 false and returns.
                page ++;
            } else {
                if (!isRefresh) {
                    swipeRefreshLayout.setRefreshing(false);
                    isBusySearchGoods = false;
                    return;
                }

            }
            isBusySearchGoods = true;
            if (ToolUtils.isNetworkConnected()) {
            // uid falls back to an empty string when userInfo could not be parsed. page is sent as
            // text and the query comes from et_search.
            HttpRequest.getRetrofit().getGoodSearch(userInfo != null ? userInfo.uid : "", page + "", et_search.getText().toString(), mOrder).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    boolean loaded = false;
                    if(response != null && response.body() != null){
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string().toString());

                                Log.v("zdxddd", " 搜索商品  " + jsonObject.toString());
                                if (jsonObject.optString("errno").equals("0")) {
                                    // A refresh clears only after a successful response, so a
                                    // failed refresh leaves the old results shown.
                                    if (isRefresh) {
                                        goodModelList.clear();
                                    }

                                    JSONObject  data = jsonObject.optJSONObject("data");
                                    // The page count from each response bounds the next page <
                                    // allPage check.
                                    allPage = Integer.parseInt(data.optString("all_page"));
                                    JSONArray jsonArray = data.optJSONArray("good");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            GoodModel goodModel = new GoodModel((JSONObject) jsonArray.get(i));
                                            goodModelList.add(goodModel);
                                        }
                                    }
                                    // The empty view depends on the whole accumulated list, so an
                                    // empty later page does not hide results already shown.
                                    if (goodModelList.size() == 0) {
                                        ll_empty.setVisibility(View.VISIBLE);
                                        ll_search_hot.setVisibility(View.GONE);
                                        ll_conditions.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.GONE);

                                    } else {
                                        ll_empty.setVisibility(View.GONE);
                                        ll_search_hot.setVisibility(View.GONE);
                                        ll_conditions.setVisibility(View.VISIBLE);

                                        // The highlight is chosen from the inherited order field,
                                        // not mOrder. All callers pass order, so the two match.
                                        if (order.equals("3") || order.equals("4")) {
                                            changeSelection(false, true, false);
                                        } else {
                                            if(order.equals("2")){
                                                changeSelection(true, false, false);
                                            }else if(order.equals("5")){
                                                changeSelection(false, false, true);
                                            }else{
                                                changeSelection(true, false, false);
                                            }
                                        }
                                        recyclerView.setVisibility(View.VISIBLE);
                                        commonAdapter.notifyDataSetChanged();
                                    }
                                    loaded = true;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                    if (!loaded) {
                        page = lastPage;
                    }
                    // Cleared after the response is handled whatever its content, so the next
                    // scroll or refresh can run.
                    isBusySearchGoods = false;
                    if(swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    page = lastPage;
                    swipeRefreshLayout.setRefreshing(false);
                    isBusySearchGoods = false;
                }
            });
            }else{
                // With no network no request is made, so the busy flag and spinner are reset here
                // straight away, and page is put back.
                page = lastPage;
                isBusySearchGoods = false;
                swipeRefreshLayout.setRefreshing(false);
            }

        }
    }


    @Override
    public void finish() {
            super.finish();
        // Also runs when iv_back calls finish, so the keyboard does not stay up after the screen
        // closes.
        hideSoftInput();
    }
}
