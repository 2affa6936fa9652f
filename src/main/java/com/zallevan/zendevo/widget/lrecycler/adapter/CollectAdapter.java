/*
 * Binds each collected goods into a grid cell from ListBaseAdapter's data list, and sends taps on
 * its delete button to the OnItemDelete given at construction.
 */
package com.zallevan.zendevo.widget.lrecycler.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.CollectModel;

/**
 * One collected goods per grid cell: image, name, price and a "取消收藏" button that reports its
 * position to OnItemDelete.
 */
public class CollectAdapter extends ListBaseAdapter<CollectModel> {

    private OnItemDelete onItemDelete;

    public CollectAdapter(Context context, OnItemDelete onItemDelete) {
        super(context);
        this.onItemDelete = onItemDelete;
    }

    @Override
    public int getLayoutId() {
        return R.layout.collect_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        ImageView iv_icon = holder.getView(R.id.iv_icon);
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_price = holder.getView(R.id.tv_price);
        TextView tv_delete = holder.getView(R.id.tv_delete);
        // An index past the list or a null entry leaves the recycled cell showing what it showed
        // before.
        if (position < getDataList().size() && getDataList().get(position) != null) {
            CollectModel model = getDataList().get(position);
            tv_name.setText(model.name);
            // priceSystem.price is shown as given. Otherwise price is read as hundredths and
            // formatted to two decimals, so "1999" shows as ¥19.99.
            if (model.priceSystem != null && !TextUtils.isEmpty(model.priceSystem.price)) {
                tv_price.setText("¥" + model.priceSystem.price);
            } else if (!TextUtils.isEmpty(model.price)) {
                tv_price.setText("¥" + String.format("%.2f", Double.parseDouble(model.price) / 100));
            }
            if (!TextUtils.isEmpty(model.images)) {
                Picasso.with(mContext).load(model.images).into(iv_icon);
            } else {
                iv_icon.setImageResource(R.drawable.common_img_default);
            }
            // The callback gets the position captured at bind time, as an index into
            // getDataList().
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemDelete != null) {
                        onItemDelete.onDeletePos(position);
                    }
                }
            });
        }
    }

    public interface OnItemDelete {
        void onDeletePos(int pos);
    }
}
