/*
 * Renders each order item in a list with its image, name, order number and a status label from
 * ToolUtils.getOrderState. For process_status "7" or "11", the row shows a button that opens
 * LogisticsInfoActivity for that order and goods; every other status hides the button's row. The
 * Context given to the constructor is also used to start that activity, so it must be an Activity.
 */
package com.zallevan.zendevo.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;

import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.LogisticsInfoActivity;
import com.zallevan.zendevo.model.OrderItemModel;
import com.zallevan.zendevo.widget.lrecycler.adapter.ListBaseAdapter;
import com.zallevan.zendevo.widget.lrecycler.adapter.SuperViewHolder;

public class CommentMainAdapter extends ListBaseAdapter<OrderItemModel.Goods>{

    private Context context;

    public CommentMainAdapter(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.commentitem;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final TextView tv_order_number = holder.getView(R.id.tv_order_number);
        final TextView tv_order_state = holder.getView(R.id.tv_order_state);
        final TextView tv_all_price = holder.getView(R.id.tv_all_price);
        final TextView tv_name = holder.getView(R.id.tv_name);
        final TextView tv_attrs = holder.getView(R.id.tv_attrs);
        final TextView tv_cancel_order = holder.getView(R.id.tv_cancel_order);
        final View divider = holder.getView(R.id.divider);
        final ImageView iv_goods = holder.getView(R.id.iv_goods);

        // The item comes straight from the base class's data list, so position must be within it.
        final OrderItemModel.Goods goods = getDataList().get(position);
        Picasso.with(context).load(goods.info.img_list).into(iv_goods);
        tv_attrs.setText(goods.info.name);
        tv_order_number.setText("订单号："+goods.id);

        // Only these two status strings show the button; the check calls equals on process_status,
        // so it must be non-null.
        if(goods.process_status.equals("7")||goods.process_status.equals("11")){

            ((RelativeLayout) tv_cancel_order.getParent()).setVisibility(View.VISIBLE);
            tv_cancel_order.setVisibility(View.VISIBLE);
            tv_cancel_order.setText("撰写评论");
            tv_cancel_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The order id and the goods id travel as the extras order_id and object_id.
                    // With request code 0, the result returns to the hosting Activity's
                    // onActivityResult.
                    Intent intent = new Intent(context, LogisticsInfoActivity.class);
                    intent.putExtra("order_id", goods.id);
                    intent.putExtra("object_id",goods.good_id);
                    ((android.app.Activity) context).startActivityForResult(intent, 0);
                }
            });
        }else{

            // Other states hide the button's whole parent row, which must be a RelativeLayout; the
            // branch above shows it again on a reused view.
            RelativeLayout relativeLayout = (RelativeLayout) tv_cancel_order.getParent();
            relativeLayout.setVisibility(View.GONE);

        }

        // The label is set for every status, whether or not the button row is shown.
        String status = ToolUtils.getOrderState(goods.process_status);
        tv_order_state.setText(status);
    }
}
