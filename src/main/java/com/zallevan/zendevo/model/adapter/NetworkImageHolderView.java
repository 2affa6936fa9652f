/*
 * One page of a ConvenientBanner: createView makes a single centre-cropped ImageView and keeps it
 * in a field, and UpdateUI, which reads that field, shows the page's ImagesModel in it.
 */
package com.zallevan.zendevo.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.ImagesModel;

/**
 * 商品轮播图的一页：用Picasso加载图片地址resource_name。
 */
public class NetworkImageHolderView implements Holder<ImagesModel> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, ImagesModel data) {
        // Setting the default first means a page reused for data that is null or has no address
        // does not keep an earlier picture.
        imageView.setImageResource(R.drawable.common_img_default);
        if (data != null && !TextUtils.isEmpty(data.resource_name)) {
            Picasso.with(context).load(data.resource_name).placeholder(R.drawable.common_img_default).into(imageView);
        }
    }
}
