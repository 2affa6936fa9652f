package com.zallevan.zendevo.widget.lrecycler.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.OrderModel;

/**
 * The goods rows of the confirm-order screen: picture, name, chosen attributes, price and count;
 * a goods bought at a running flash sale's price is marked "限时抢购", whichever screen started
 * the order (isQiangGou, sent on every buy-now, tells nothing).
 */
public class OrderAdapter extends ListBaseAdapter<OrderModel.OrderGoods> {

    public OrderAdapter(Context context, boolean isQiangGou) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lrecycler_order_goods_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        OrderModel.OrderGoods goods = mDataList.get(position);
        ImageView iv_goods = holder.getView(R.id.iv_goods);
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_attrs = holder.getView(R.id.tv_attrs);
        TextView tv_limit = holder.getView(R.id.tv_limit);
        TextView tv_new_price = holder.getView(R.id.tv_new_price);
        TextView tv_count = holder.getView(R.id.tv_count);
        if (!TextUtils.isEmpty(goods.images)) {
            Picasso.with(mContext).load(goods.images).placeholder(R.drawable.common_img_default).into(iv_goods);
        } else {
            iv_goods.setImageResource(R.drawable.common_img_default);
        }
        tv_name.setText(goods.name);
        tv_attrs.setText(TextUtils.join(" ", goods.relationInfo));
        tv_limit.setVisibility("1".equals(goods.has_activity) ? View.VISIBLE : View.GONE);
        tv_new_price.setText("¥" + goods.price);
        tv_count.setText("x" + goods.count);
    }
}
