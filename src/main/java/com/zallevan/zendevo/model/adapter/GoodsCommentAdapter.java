/*
 * Shows product reviews in a list. Each row carries the reviewer's avatar and nickname, the
 * formatted review time, the text, a star rating and up to three photos. The rating bar's third
 * drawable layer is tinted with the main colour on every bind, and rows without photos hide the
 * photo strip.
 */
package com.zallevan.zendevo.model.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;

import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.EvaluateModel;
import com.zallevan.zendevo.widget.lrecycler.adapter.ListBaseAdapter;
import com.zallevan.zendevo.widget.lrecycler.adapter.SuperViewHolder;

public class GoodsCommentAdapter extends ListBaseAdapter<EvaluateModel> {

    private Context context;

    public GoodsCommentAdapter(Context context) {
        super(context);
        this.context =context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.goods_evaluate_item_layout;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        // Positions past the end of the data list, and null entries, leave the row as it is
        // instead of throwing.
        if(position < getDataList().size()) {
            if(getDataList().get(position)!=null) {
                EvaluateModel model = getDataList().get(position);
                LinearLayout ll_iv = holder.getView(R.id.ll_iv);
                ImageView iv_1 = holder.getView(R.id.iv_1);
                ImageView iv_2 = holder.getView(R.id.iv_2);
                ImageView iv_3 = holder.getView(R.id.iv_3);
                ImageView iv_icon = holder.getView(R.id.iv_icon);
                TextView tv_user_name = holder.getView(R.id.tv_user_name);
                TextView tv_time = holder.getView(R.id.tv_time);
                TextView tv_content = holder.getView(R.id.tv_content);
                RatingBar ratingbar = holder.getView(R.id.ratingbar);

                // The cast needs the rating bar's progress drawable to be a LayerDrawable with at
                // least three layers; layer 2 is the one tinted.
                LayerDrawable layerDrawable = (LayerDrawable) ratingbar.getProgressDrawable();
                Drawable drawable_2 = layerDrawable.getDrawable(2);
                // SRC_ATOP keeps the layer's shape and paints the main colour over its opaque
                // pixels.
                drawable_2.setColorFilter(context.getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);

                if(model!=null&&model.user!=null&&!TextUtils.isEmpty(model.user.avatar)){
                    Picasso.with(context).load(model.user.avatar).into(iv_icon);
                }
                tv_user_name.setText(model.user.nickname);
                tv_time.setText(ToolUtils.convertTime(model.create_time));
                tv_content.setText(model.content);
                // The score string is parsed as a float and truncated, so "4.5" shows 4 stars and
                // "3.9" shows 3; a non-numeric score throws NumberFormatException.
                ratingbar.setRating((int) Float.parseFloat(model.score));

                // A null or empty images list hides the whole strip, so the three image views are
                // not touched.
                if(model.images!=null && model.images.size()!=0){
                    ll_iv.setVisibility(View.VISIBLE);
                    // Only the first three images are shown; image views beyond the list's size load
                    // no picture (null), which clears what a recycled row showed.
                    for (int i=0;i<3;i++){
                        String image = i < model.images.size() ? model.images.get(i) : null;
                        // Indexes 0, 1 and 2 map to iv_1, iv_2 and iv_3 in that order.
                        if(i==0){
                            Picasso.with(context).load(image).into(iv_1);
                        }else if(i==1){
                            Picasso.with(context).load(image).into(iv_2);
                        }else if(i==2){
                            Picasso.with(context).load(image).into(iv_3);
                        }
                    }
                }else{
                    ll_iv.setVisibility(View.GONE);
                }
            }
        }
    }
}
