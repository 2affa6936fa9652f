/*
 * Keeps rows in mDataList and gives every row the same layout. onCreateViewHolder inflates
 * getLayoutId() into a SuperViewHolder, and onBindViewHolder hands the position to the subclass's
 * onBindItemHolder. The count is the list's size, so changes made through getDataList() show only
 * after a notify call.
 */
package com.zallevan.zendevo.widget.lrecycler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the list adapters: holds the rows' data and inflates getLayoutId() for each row;
 * subclasses fill a row in onBindItemHolder.
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mDataList = new ArrayList<>();

    public ListBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public abstract int getLayoutId();

    public abstract void onBindItemHolder(SuperViewHolder holder, int position);

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(getLayoutId(), parent, false);
        return new SuperViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    /** Shows the given rows in place of the current ones (the list is copied). */
    public void setDataList(Collection<T> list) {
        // Passing the adapter's own list skips the clear, which would otherwise empty the source
        // before copying it; a null list just empties the rows.
        if (list != mDataList) {
            mDataList.clear();
            if (list != null) {
                mDataList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    public void addAll(Collection<T> list) {
        int lastIndex = mDataList.size();
        // Only an addition that changed the list is announced, as an insert after the old last
        // row: 10 rows plus 5 gives an insert of 5 at 10. A null collection makes ArrayList.addAll
        // throw.
        if (mDataList.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }
}
