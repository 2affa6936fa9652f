/*
 * Shows the goods of one order as a list so the user can pick an item to review. onCreate reads an
 * optional serialized OrderItemModel from the Intent, builds the list through init, then fills it
 * with the order's goods. Tapping a row opens that item's detail screen. The screen closes itself
 * when a child screen returns result code 97.
 */
package com.zallevan.zendevo.acitity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.OrderItemModel;
import com.zallevan.zendevo.model.adapter.CommentMainAdapter;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerView;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerViewAdapter;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnItemClickListener;
import com.zallevan.zendevo.widget.lrecycler.view.ArrowRefreshHeader;

import java.util.ArrayList;
import java.util.List;

public class CommentMainActivity extends BaseActivity {

    private Context context;
    private TextView tv_title;
    private ImageView iv_back;
    private LRecyclerView lRecyclerView;
    private ArrowRefreshHeader cartRefreshHeader;
    /**
     * Holds the goods of the passed order. The same list is given to the adapter and indexed by
     * the click listener, so its order must match the rows shown.
     */
    private List<OrderItemModel.Goods> orderList = new ArrayList<>();
    private LRecyclerViewAdapter cartRecyclerViewAdapter = null;
    private CommentMainAdapter orderListAdapter;
    private OrderItemModel orderItemModel;
    /**
     * Public so that callers use this same key when they put the order into the Intent.
     */
    public static String EXTRA_ORDER = "aaa";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commentmainactivity);
        context = this;
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("撰写评论");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The order is optional. Without the extra, or with a null goodsList, the list stays empty
        // and no rows are shown.
        if (getIntent().hasExtra(EXTRA_ORDER)) {
            Bundle bundle = getIntent().getExtras();
            orderItemModel = (OrderItemModel) bundle.getSerializable(EXTRA_ORDER);
        }
        lRecyclerView = (LRecyclerView) findViewById(R.id.lRecyclerView);
        // init must run before the data calls below, because it creates orderListAdapter and
        // cartRecyclerViewAdapter.
        init();
        if (orderItemModel != null) {
            if (orderItemModel.goodsList != null)
                orderList.addAll(orderItemModel.goodsList);
        }

        // Goods are added after init has already given the adapter the list, so the list is set
        // again and the wrapping adapter is notified. refreshComplete receives the row count.
        orderListAdapter.setDataList(orderList);
        lRecyclerView.refreshComplete(orderList.size());
        cartRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void init() {
        lRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        lRecyclerView.setFooterViewColor(R.color.main_color, R.color.addShopping_bg, android.R.color.white);
        orderListAdapter = new CommentMainAdapter(this);
        orderListAdapter.setDataList(orderList);
        cartRecyclerViewAdapter = new LRecyclerViewAdapter(orderListAdapter);
        lRecyclerView.setPullRefreshEnabled(false);
        cartRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OrderItemModel.Goods goods;
                // position is used directly as an index into orderList. Only good_id is passed on,
                // under the extra key goods.
                goods = orderList.get(position);
                Intent intent = new Intent(context, NormalGoodsDetailActivity.class);
                intent.putExtra("goods", goods.good_id);
                startActivity(intent);

            }
        });
        // The header is installed even though pull refresh is disabled, and its visibility
        // callback does nothing.
        cartRefreshHeader = new ArrowRefreshHeader(context, new ArrowRefreshHeader.onLoadingVisible() {
            @Override
            public void onVisibility(int type) {
            }
        });
        lRecyclerView.setRefreshHeader(cartRefreshHeader);
        lRecyclerView.setAdapter(cartRecyclerViewAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 97 from a screen started here also closes this one. Any other code leaves it
        // open.
        if (resultCode == 97) {
            finish();
        }
    }

}
