package zendevo.zallevan.com.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView的基础适配器
 * <br>
 * Holds the list and hands each bind the item of its position. The view type of a row is its
 * position, so a subclass's createViewHolder(inflater, position) knows which row it builds.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.BaseRecyclerViewHolder, T> extends RecyclerView.Adapter<VH> {
    protected List<T> mList;

    public BaseRecyclerAdapter(List<T> list) {
        mList = list;
    }

    public abstract void onBindViewHolder(VH holder, int position, T item);

    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return createViewHolder(inflater, viewType);
    }

    public abstract BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, int position);

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return (VH) createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, mList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public static class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
        public BaseRecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
