/*
 * Lists MyFrontModel items, each with a name, an icon and a status label from
 * ToolUtils.getGroupBuyStatusStr. The icon is a remote image when a URL is set, and otherwise a
 * bundled drawable.
 */
package com.zallevan.zendevo.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;

import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.MyFrontModel;
import com.zallevan.zendevo.widget.lrecycler.adapter.ListBaseAdapter;
import com.zallevan.zendevo.widget.lrecycler.adapter.SuperViewHolder;

public class MyFrontsAdapter  extends ListBaseAdapter<MyFrontModel>{

    public MyFrontsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_fronts_layout;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {

        ImageView iv_icon = holder.getView(R.id.iv_icon);
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_status = holder.getView(R.id.tv_status);
        View divider = holder.getView(R.id.divider);

        // Logs each bound position at verbose level under the tag myfront.
        Log.v("myfront","    position->  "+position);

        // Out-of-range positions and null entries leave the recycled row unchanged.
        if(position < getDataList().size()) {
            if(getDataList().get(position)!=null) {
                MyFrontModel model = getDataList().get(position);
                if(model!=null){
                    if(!TextUtils.isEmpty(model.name)){
                        tv_name.setText(model.name);
                    }

                    // A non-empty icon URL wins. Only without one is localSourceId used, and then
                    // only when it is above 0, so 0 or a negative value sets no image.
                    if(!TextUtils.isEmpty(model.icon)){
                        // mContext is inherited from ListBaseAdapter.
                        Picasso.with(mContext).load(model.icon).into(iv_icon);
                    }else{
                        if(model.localSourceId>0){
                            iv_icon.setImageResource(model.localSourceId);
                        }
                    }

                    if(!TextUtils.isEmpty(model.status)){
                        tv_status.setText(ToolUtils.getGroupBuyStatusStr(model.status));
                    }
                }
            }
        }
    }
}
