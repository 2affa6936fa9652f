/*
 * Abstract search-results screen that inflates searchproduct_activity, binds its views and lists
 * goodModelList in a RecyclerView whose rows show image, flags, prices and rating. The sort tabs,
 * pull-to-refresh and scrolling to the end all call the abstract getGoods(order, refresh), which a
 * subclass implements to fill goodModelList and notify commonAdapter. The state they share is
 * order plus the page/allPage cursor. Tab changes and refreshes reset page to 0 and allPage to 1
 * and pass true, while scroll loading passes false. Subclasses must assign activity, which row
 * clicks use to open the detail screen.
 */
package com.zallevan.zendevo.acitity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.bean.UserInfo;
import zendevo.zallevan.com.data.utils.AppDelegate;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;

import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.GoodModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zallevan.zendevo.widget.tag.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SearchBaseActivity extends BaseActivity implements View.OnClickListener {
    public ImageView iv_back;
    public ImageView iv_go_search;
    public ImageView iv_sales;
    public ImageView iv_price;
    public ImageView iv_evaluate;
    public TextView tv_title;
    public TextView tv_sales;
    public TextView tv_price;
    public TextView tv_evaluate;
    public EditText et_search;
    public RelativeLayout rl_search;
    public RelativeLayout rl_sales;
    public RelativeLayout rl_price;
    public RelativeLayout rl_evaluate;
    public LinearLayout ll_empty;
    public LinearLayout ll_search_hot;
    public LinearLayout ll_conditions;
    public RecyclerView recyclerView;
    public TagFlowLayout flowlayout;
    public CommonAdapter<GoodModel> commonAdapter;
    /**
     * Never assigned here; the subclass sets it after super.onCreate, and the item click listener
     * needs it to build the detail Intent.
     */
    protected Activity activity;
    public Context context;
    public UserInfo userInfo;
    /**
     * Backing list handed to commonAdapter by reference, so subclasses mutate this same instance
     * and then call notifyDataSetChanged instead of replacing it.
     */
    public List<GoodModel> goodModelList = new ArrayList<>();
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Sort code passed to getGoods. The sales tab uses "2", the price tab switches between "3" and
     * "4", and the evaluate tab uses "5".
     */
    public String order = "2";
    /**
     * Number of the page last requested. 0 means nothing is loaded yet, so the next getGoods call
     * moves it to 1.
     */
    public int page = 0;
    /**
     * Page count reported by the last response. Starting at 1 lets the first request go through
     * (page 0 < 1).
     */
    public int allPage = 1;
    /**
     * Price sort direction. It flips on every price tab click: true selects "3", false selects
     * "4".
     */
    public boolean ppriceIncerease = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before initData because initData attaches the adapter to recyclerView,
        // which is only found in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchproduct_activity);
        context = this;
        initView();
        initData();
    }

    /**
     * Kept as a field so the scroll listener can read the visible item positions from the same
     * manager set on recyclerView.
     */
    LinearLayoutManager linearLayoutManager;
    /**
     * Private, so a subclass's own private initData does not replace it; both run.
     */
    private void initData() {
        try {
            // Rebuilds the user from the stored JSON string. On a JSONException userInfo stays
            // null, and callers must handle that.
            userInfo = new UserInfo(new JSONObject(new ZendevoPreferences(AppDelegate.getAppContext()).getUserInfo()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Binds each GoodModel row. Flags compare against the string "1", and the list is passed
        // by reference so later additions appear after a notify.
        commonAdapter = new CommonAdapter<GoodModel>(this, R.layout.search_item_layout, goodModelList) {
            @Override
            protected void convert(ViewHolder holder, GoodModel goodModel, int position) {
                if(goodModel.is_hot.equals("1")){
                    holder.getView(R.id.tv_flag_top).setVisibility(View.VISIBLE);
                }else{
                    holder.getView(R.id.tv_flag_top).setVisibility(View.GONE);
                }
                // The bottom flag needs both has_activity == "1" and a non-empty activity_name, so
                // a flag is never shown with blank text.
                if(goodModel.has_activity.equals("1") && !TextUtils.isEmpty(goodModel.activity_name)){
                    holder.getView(R.id.tv_flag_bottom).setVisibility(View.VISIBLE);
                }else{
                    holder.getView(R.id.tv_flag_bottom).setVisibility(View.GONE);
                }

                Picasso.with(context).load(goodModel.images).into((ImageView)holder.getView(R.id.iv_goods));

                ((TextView)holder.getView(R.id.tv_flag_bottom)).setText(goodModel.activity_name);
                ((TextView)holder.getView(R.id.tv_name)).setText(goodModel.name);
                ((TextView)holder.getView(R.id.tv_desc)).setText(goodModel.sec_name);
                TextView textView = ((TextView)holder.getView(R.id.tv_price_old));
                // Applied on every bind because row views are recycled. Only the old-price view is
                // struck through.
                textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                // The current price is always shown. The struck-through crossed_price appears only
                // when is_crossed is "1", and is hidden otherwise so a recycled row does not keep
                // stale text.
                if(goodModel.price_system.is_crossed.equals("1")){
                    textView.setVisibility(View.VISIBLE);
                    ((TextView)holder.getView(R.id.tv_price)).setText("¥" + goodModel.price_system.price);
                    textView.setText("¥" + goodModel.price_system.crossed_price);

                }else{
                    textView.setVisibility(View.GONE);
                    ((TextView)holder.getView(R.id.tv_price)).setText("¥" + goodModel.price_system.price);
                }


                // An empty or "0" praise shows the no-reviews text. Otherwise the rate is shown as
                // a percentage, e.g. praise "98" gives the rate label followed by "98%".
                String praise = !TextUtils.isEmpty(goodModel.praise) && !goodModel.praise.equals("0") ?  "好评率" +  goodModel.praise  + "%"  : "暂无评论";
                ((TextView)holder.getView(R.id.tv_evaluate)).setText(praise);

            }

        };
        recyclerView.setAdapter(commonAdapter);

        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(activity, NormalGoodsDetailActivity.class);
                // position indexes goodModelList directly, the same list the adapter binds from,
                // so the id matches the tapped row.
                intent.putExtra("goods",goodModelList.get(position).id);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
    }


    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_go_search = (ImageView) findViewById(R.id.iv_go_search);
        iv_go_search.setOnClickListener(this);
        iv_sales = (ImageView) findViewById(R.id.iv_sales);
        iv_price = (ImageView) findViewById(R.id.iv_price);
        iv_evaluate = (ImageView) findViewById(R.id.iv_evaluate);


        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_sales = (TextView) findViewById(R.id.tv_sales);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);

        et_search = (EditText) findViewById(R.id.et_search);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_sales = (RelativeLayout) findViewById(R.id.rl_sales);
        rl_price = (RelativeLayout) findViewById(R.id.rl_price);
        rl_evaluate = (RelativeLayout) findViewById(R.id.rl_evaluate);
        rl_sales.setOnClickListener(this);
        rl_price.setOnClickListener(this);
        rl_evaluate.setOnClickListener(this);


        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        ll_search_hot = (LinearLayout) findViewById(R.id.ll_search_hot);
        ll_conditions = (LinearLayout) findViewById(R.id.ll_conditions);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
         linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        flowlayout = (TagFlowLayout) findViewById(R.id.flowlayout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // Pull-to-refresh restarts paging from the first page with the current order and asks for
        // the list to be replaced.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With page 0 and allPage 1, the subclass's page < allPage check passes and
                // requests page 1.
                page = 0;
                allPage = 1;
                getGoods(order, true);
            }

        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)   //用户滚动时
            {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger loading; upward scrolls and the initial layout
                // pass (dy == 0) are ignored.
                if (dy > 0)
                {


                    // Example: with 10 items, the first visible at 6 and 4 on screen, 10 <= 4 + 6
                    // triggers a load. getGoods is passed false, so results append.
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                    // load the next page once the last item is visible
                    if ((totalItemCount <= (visibleItemCount + firstVisibleItem))) {
                        // This fires on every scroll step while the end is visible. Any
                        // de-duplication must happen in the subclass's getGoods.
                        getGoods(order, false);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Each tab resets the cursor, updates the tab styling right away, then fetches with
            // refresh true so the list is replaced, not appended.
            case R.id.rl_sales:
                order = "2";
                page = 0;
                allPage = 1;
                changeSelection(true, false, false);
                getGoods(order, true);
                break;
            case R.id.rl_price:
                // Toggled before choosing the order, so the first price click (false to true)
                // sorts with "3" and the next with "4".
                ppriceIncerease = !ppriceIncerease;
                order = ppriceIncerease ? "3" : "4";

                page = 0;
                allPage = 1;
                changeSelection(false, true, false);

                getGoods(order, true);
                break;
            case R.id.rl_evaluate:
                order = "5";
                page = 0;
                allPage = 1;
                changeSelection(false, false, true);
                getGoods(order, true);
                break;
            case R.id.iv_go_search:
                // Opens a separate SearchProductActivity on top of this one instead of searching
                // in place.
                startActivity(new Intent(this,SearchProductActivity.class));
                break;
        }
    }

    /**
     * Implementations receive the sort code and whether to replace (true) or append to (false)
     * goodModelList.
     */
    public abstract void getGoods(String order, boolean isRefresh);


    /**
     * The selected tab gets main_color text and the others gray.
     */
    protected void changeSelection(boolean sales, boolean price, boolean evaluate) {
        tv_sales.setTextColor(getResources().getColor(sales ? R.color.main_color : R.color.gray));
        iv_sales.setImageResource(sales ? R.drawable.classification_btn_decline : R.drawable.classification_btn_normal);
        tv_price.setTextColor(getResources().getColor(price ? R.color.main_color : R.color.gray));
        // The price arrow follows ppriceIncerease alone, so it keeps showing the last direction
        // even when another tab is selected.
        iv_price.setImageResource(!ppriceIncerease ? R.drawable.classification_btn_decline : R.drawable.classification_btn_increasing);
        tv_evaluate.setTextColor(getResources().getColor(evaluate ? R.color.main_color : R.color.gray));
        // The evaluate icon uses the decline drawable only when selected, the same styling as
        // sales.
        iv_evaluate.setImageResource(!evaluate ? R.drawable.classification_btn_normal : R.drawable.classification_btn_decline);
    }
}
