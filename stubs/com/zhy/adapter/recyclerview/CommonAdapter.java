/*
 * Stand-in for CommonAdapter of the "base-rvadapter" RecyclerView adapter library
 * (com.zhy.adapter.recyclerview), which no package registry serves. Written from this
 * project's callers; it has only the members they use.
 */
package com.zhy.adapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** A single-layout adapter: each row inflates layoutId and is bound through convert(). */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    protected int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
    }

    @Override
    View createItemView(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
    }
}
