/*
 * Binds CartModel items into swipeable cart rows with an image, name, purchase-limit note,
 * attribute text, prices, a selection checkbox, a quantity AmountView, a delete button and a
 * tap-through to the goods detail screen. User actions go to two optional callbacks.
 * IChangeCartCount, given in the constructor, receives quantity edits, deletions reported as count
 * "0", and checkbox changes. onSwipeListener, set through setOnDelListener, receives the deleted
 * position. Each bind also sets the row's SwipeMenuView to non-iOS mode with left swipe.
 */
package com.zallevan.zendevo.widget.lrecycler.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.NormalGoodsDetailActivity;
import com.zallevan.zendevo.model.CartModel;
import com.zallevan.zendevo.widget.AmountView;
import com.zallevan.zendevo.widget.lrecycler.view.SwipeMenuView;

public class SwipeMenuAdapter extends ListBaseAdapter<CartModel> {


    /**
     * Null until setOnDelListener is called; delete then still reports count "0" through the cart
     * callback.
     */
    private onSwipeListener mOnSwipeListener;
    /**
     * May be null; the checkbox handler then leaves isSelect unchanged, and no count changes are
     * reported.
     */
    private IChangeCartCount iChangeCartCount;
    private Context context;

    public SwipeMenuAdapter(Context context, IChangeCartCount iChangeCartCount) {
        super(context);
        this.context = context;
        this.iChangeCartCount = iChangeCartCount;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cart_item_layout;
    }


    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        View contentView = holder.getView(R.id.swipe_content);
        ImageView iv_goods = (ImageView) holder.getView(R.id.iv_goods);
        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
        TextView tv_attrs = (TextView) holder.getView(R.id.tv_attrs);
        TextView tv_limit = (TextView) holder.getView(R.id.tv_limit);
        TextView tv_new_price = (TextView) holder.getView(R.id.tv_new_price);
        TextView tv_old_price = (TextView) holder.getView(R.id.tv_old_price);
        final AmountView amount_view = (AmountView) holder.getView(R.id.amount_view);
        Button btnDelete = (Button) holder.getView(R.id.btnDelete);

        final CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_default_address);
        LinearLayout ll_check = (LinearLayout) holder.getView(R.id.ll_check);
        // Out-of-range positions or null items skip all content binding, yet the swipe settings
        // below are still applied.
        if (position < getDataList().size()) {
            final CartModel cartModel = getDataList().get(position);
            if (cartModel != null) {
                Picasso.with(context).load(cartModel.image).into(iv_goods);
                tv_name.setText(cartModel.name);
                // The limit note is built from limit_count when is_limit_buy is "1" and cleared
                // otherwise, so a recycled row does not keep an old note.
                if (cartModel.is_limit_buy.equals("1")) {
                    tv_limit.setText("每人限购" + cartModel.limit_count + "件");
                } else {
                    tv_limit.setText("");
                }
                // Pairs are joined as name:value, each followed by a space; for example color/red
                // and size/M give "color:red size:M ". A null or empty list gives "".
                String attrString = "";
                if (cartModel.is_relation_attr != null && cartModel.is_relation_attr.size() > 0) {
                    for (int i = 0; i < cartModel.is_relation_attr.size(); i++) {
                        attrString += cartModel.is_relation_attr.get(i).name + ":" + cartModel.is_relation_attr.get(i).value;
                        attrString += " ";
                    }
                }
                tv_attrs.setText(attrString);
                // drop the listener of a recycled row so it is not fired for another item
                checkBox.setOnCheckedChangeListener(null);
                // The state is restored before the new listener is attached, so binding itself
                // fires no selection callback.
                checkBox.setChecked(cartModel.isSelect);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (iChangeCartCount != null) {
                            cartModel.isSelect = isChecked;
                            // position is the value captured at bind time; the same object is
                            // written back with its updated isSelect before the callback is told.
                            getDataList().set(position, cartModel);
                            iChangeCartCount.onItemChecked(position, isChecked);
                        }
                    }
                });

                // Tapping the surrounding area toggles the checkbox, which fires the checkbox
                // listener, so both routes report selection the same way.
                ll_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                        } else {
                            checkBox.setChecked(true);
                        }
                    }
                });

                // Same price scheme as the goods list: "¥" plus price, plus the struck-through
                // crossed_price only when is_crossed is "1".
                if (cartModel.price_system.is_crossed.equals("1")) {
                    tv_old_price.setVisibility(View.VISIBLE);
                    tv_old_price.getPaint().setFlags(tv_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    tv_old_price.setText("¥" + cartModel.price_system.crossed_price);
                    tv_new_price.setText("¥" + cartModel.price_system.price);
                } else {
                    tv_old_price.setVisibility(View.GONE);
                    tv_new_price.setText("¥" + cartModel.price_system.price);
                }
                // The storage limit handed to AmountView is a fixed 200 for every item.
                amount_view.setGoods_storage(200);
                // The count is set before this row's listener is attached.
                amount_view.setAmountCount(cartModel.count);
                amount_view.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {


                    @Override
                    public void onAmountChange(View view, int amount) {

                    }

                    @Override
                    public void onTextChanged(String newCount) {
                        if (iChangeCartCount != null) {
                            Log.v("zdxbaidu", " changeCount " + position + "   " + newCount);
                            iChangeCartCount.changeCount(cartModel.id, newCount);
                        }
                    }
                });

                // Delete first reports the position to the swipe listener, then reports count "0"
                // for the item's id; each call has its own null check.
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.onDel(position);
                        }
                        if (iChangeCartCount != null) {
                            iChangeCartCount.changeCount(cartModel.id, "0");
                        }
                    }
                });

                // Tapping the row content opens the detail screen with the cart item's id in the
                // "goods" extra.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, NormalGoodsDetailActivity.class);
                        intent.putExtra("goods", cartModel.id);
                        context.startActivity(intent);
                    }
                });
            }
        }

        // The cast requires the item layout's root view to be a SwipeMenuView.
        SwipeMenuView smView = (SwipeMenuView) holder.itemView;
        smView.setIos(false)
                .setLeftSwipe(true);
    }


    public void setOnDelListener(onSwipeListener mOnDelListener) {
        mOnSwipeListener = mOnDelListener;
    }


    /**
     * onTop is declared, but this adapter calls only onDel.
     */
    public interface onSwipeListener {
        void onDel(int pos);

        void onTop(int pos);
    }

    /**
     * Implemented by the cart screen; counts travel as strings keyed by goods id, and selection
     * changes by position.
     */
    public interface IChangeCartCount {
        void changeCount(String goodsId, String count);

        void onItemChecked(int position, boolean isChecked);
    }

}
