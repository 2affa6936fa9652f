/*
 * Feeds a grid with one cell per ProductTypeModel, showing its name and its image loaded by
 * Picasso, or the default picture while loading and when the item has no image address. A cell is
 * inflated only when the grid offers no recycled view, and each call rewrites both the name and
 * the image of the cell it returns.
 */
package com.zallevan.zendevo.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.ProductTypeModel;

import java.util.List;

/**
 * 分类页的二级分类格子：图片和名称
 */
public class GridViewAdapter extends BaseAdapter {
    private Context context;
    private List<ProductTypeModel> list;

    public GridViewAdapter(Context context, List<ProductTypeModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so the grid never asks getItem or getView for a position
        // in it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_grid_item, parent, false);
        }
        ProductTypeModel productTypeModel = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(productTypeModel.name);
        ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        if (!TextUtils.isEmpty(productTypeModel.image)) {
            Picasso.with(context).load(productTypeModel.image).placeholder(R.drawable.common_img_default).into(iv_icon);
        } else {
            // Without this branch a recycled cell whose item has no image would keep the picture
            // of its former item.
            iv_icon.setImageResource(R.drawable.common_img_default);
        }
        return convertView;
    }
}
