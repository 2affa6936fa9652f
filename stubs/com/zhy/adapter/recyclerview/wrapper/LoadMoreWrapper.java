/*
 * Stand-in for LoadMoreWrapper of the "base-rvadapter" RecyclerView adapter library
 * (com.zhy.adapter.recyclerview.wrapper), which no package registry serves. Written from this
 * project's callers; it has only the members they use: the wrapped adapter's rows followed by
 * the "loading more" view while one is set.
 */
package com.zhy.adapter.recyclerview.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LoadMoreWrapper<T> extends DelegatingAdapter {

    private static final int TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;

    private View mLoadMoreView;

    @SuppressWarnings("rawtypes")
    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    /** Shows view as the last row; null takes the row away. */
    public void setLoadMoreView(View loadMoreView) {
        mLoadMoreView = loadMoreView;
        notifyDataSetChanged();
    }

    private boolean isLoadMore(int position) {
        return mLoadMoreView != null && position == mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadMore(position) ? TYPE_LOAD_MORE : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            FrameLayout holderView = new FrameLayout(parent.getContext());
            holderView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(holderView) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isLoadMore(position)) {
            // One view serves every holder of the row: move it into the holder being shown.
            FrameLayout holderView = (FrameLayout) holder.itemView;
            if (mLoadMoreView.getParent() != holderView) {
                if (mLoadMoreView.getParent() != null) {
                    ((ViewGroup) mLoadMoreView.getParent()).removeView(mLoadMoreView);
                }
                holderView.removeAllViews();
                holderView.addView(mLoadMoreView);
            }
            return;
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mInnerAdapter.getItemCount() + (mLoadMoreView != null ? 1 : 0);
    }
}
