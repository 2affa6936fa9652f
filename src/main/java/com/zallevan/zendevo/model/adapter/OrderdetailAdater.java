/*
 * Lists the goods of one order with image, name, attribute text, count and price, reading each row
 * from ListBaseAdapter's data list.
 */
package com.zallevan.zendevo.model.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.OrderDetailModel;
import com.zallevan.zendevo.widget.lrecycler.adapter.ListBaseAdapter;
import com.zallevan.zendevo.widget.lrecycler.adapter.SuperViewHolder;

public class OrderdetailAdater extends ListBaseAdapter<OrderDetailModel.Goods> {

    private Context context;

    public OrderdetailAdater(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.order_item_layout;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        ImageView iv_goods = holder.getView(R.id.iv_goods);
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_attrs = holder.getView(R.id.tv_attrs);
        TextView tv_limit = holder.getView(R.id.tv_limit);
        TextView tv_new_price = holder.getView(R.id.tv_new_price);
        TextView tv_old_price = holder.getView(R.id.tv_old_price);
        TextView tv_count = holder.getView(R.id.tv_count);

        // Positions past the end of the list, and null goods, leave the row unchanged.
        if(position < getDataList().size()) {
            OrderDetailModel.Goods goods = getDataList().get(position);
            if(goods!=null){

                // Picasso loads goods.images as a single image address.
                Picasso.with(context).load(goods.images).into(iv_goods);
                tv_name.setText(goods.name);
                String attr = "";
                // Each relationInfo entry is appended with a trailing space, so ["Red", "XL"]
                // gives "Red XL "; a null or empty list leaves the text empty.
                if (goods.relationInfo != null && goods.relationInfo.size() > 0) {
                    for (int i = 0; i < goods.relationInfo.size(); i++) {
                        attr += goods.relationInfo.get(i);
                        attr += " ";
                    }
                }
                // The count is prefixed with "x", so a count of 2 shows "x2".
                tv_count.setText("x"+goods.count);
                tv_attrs.setText(attr);
                tv_new_price.setText(goods.price);
                // The same price is shown with a currency sign in tv_old_price, but that view is
                // hidden on every bind.
                tv_old_price.setText("¥"+goods.price);
                tv_old_price.setVisibility(View.GONE);
            }
        }
    }
}
