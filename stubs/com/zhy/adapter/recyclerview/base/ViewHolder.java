/*
 * Stand-in for the ViewHolder of the "base-rvadapter" RecyclerView adapter library
 * (com.zhy.adapter.recyclerview), which no package registry serves. Written from this
 * project's callers; it has only the members they use.
 */
package com.zhy.adapter.recyclerview.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/** One inflated row; looks its views up by id once and keeps them. */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
