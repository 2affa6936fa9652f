/*
 * Maps one list of positions onto four kinds of row: an optional refresh header at position 0, the
 * added header views, the inner adapter's rows, and an optional load-more footer. Every position
 * method subtracts getHeaderOffset() to reach the inner adapter. The observer registered in the
 * constructor adds the offset back when the inner adapter reports changes, so the two numberings
 * stay in step. The fixed views are single instances wrapped in non-recyclable holders, and on a
 * GridLayoutManager they span the full row.
 */
package com.zallevan.zendevo.widget.lrecycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zallevan.zendevo.widget.lrecycler.interfaces.ILoadMoreFooter;
import com.zallevan.zendevo.widget.lrecycler.interfaces.IRefreshHeader;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter for LRecyclerView: the pull-to-refresh header first, then the added
 * header views, the inner adapter's rows, and last the load-more footer. Clicks report
 * positions of the inner adapter.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Inner view types equal to these values, or to TYPE_HEADER_BASE plus a header index, are
     * built as fixed views by onCreateViewHolder, so the inner adapter's types must stay clear of
     * them. Each header view gets its own type: with a refresh header, header views at positions 1
     * and 2 get types 10002 and 10003.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_BASE = 10002;

    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private IRefreshHeader refreshHeader;
    private ILoadMoreFooter loadMoreFooter;
    private boolean footerShown;
    private OnItemClickListener onItemClickListener;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        // Re-sends the inner adapter's notifications on this adapter, shifted by the header count;
        // with a refresh header and one header view, an insert at inner 0 becomes an insert at 2.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeaderOffset(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderOffset(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderOffset(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is not shifted but answered with a full refresh.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The setters below refresh everything because the header or footer count, and so every later
     * position, may change.
     */
    void setRefreshHeader(IRefreshHeader refreshHeader) {
        this.refreshHeader = refreshHeader;
        notifyDataSetChanged();
    }

    void setLoadMoreFooter(ILoadMoreFooter loadMoreFooter, boolean shown) {
        this.loadMoreFooter = loadMoreFooter;
        this.footerShown = shown;
        notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private int getRefreshHeaderCount() {
        return refreshHeader != null ? 1 : 0;
    }

    /**
     * Rows before the inner adapter's first row, and the amount subtracted to turn an outer
     * position into an inner one.
     */
    private int getHeaderOffset() {
        return getRefreshHeaderCount() + headerViews.size();
    }

    /**
     * The footer row is counted only when a footer is set and shown; a footer set with shown false
     * leaves the count unchanged.
     */
    private boolean hasFooter() {
        return footerShown && loadMoreFooter != null;
    }

    /** True for the refresh header, the header views and the footer. */
    public boolean isHeaderOrFooter(int position) {
        // With an offset of 3 and 5 inner rows, positions 0 to 2 and 8 onward are true.
        return position < getHeaderOffset() || position >= getHeaderOffset() + innerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        // A refresh header, two header views, five inner rows and a shown footer give 1 + 2 + 5 +
        // 1 = 9.
        return getHeaderOffset() + innerAdapter.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Same layout as the count: position 0 is the refresh header, 1 and 2 get 10002 and 10003,
        // 3 to 7 ask the inner adapter for rows 0 to 4, and 8 is the footer.
        if (position < getRefreshHeaderCount()) {
            return TYPE_REFRESH_HEADER;
        }
        if (position < getHeaderOffset()) {
            return TYPE_HEADER_BASE + position - getRefreshHeaderCount();
        }
        int inner = position - getHeaderOffset();
        if (inner < innerAdapter.getItemCount()) {
            return innerAdapter.getItemViewType(inner);
        }
        return TYPE_FOOTER;
    }

    @Override
    public long getItemId(int position) {
        // Fixed rows report -1, RecyclerView's NO_ID; inner rows keep the inner adapter's ids.
        int inner = position - getHeaderOffset();
        if (position >= getHeaderOffset() && inner < innerAdapter.getItemCount()) {
            return innerAdapter.getItemId(inner);
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_REFRESH_HEADER) {
            // The refresh header and footer types are only returned for positions the count
            // includes, which needs the matching view to be set.
            return new FixedHolder(detach(refreshHeader.getHeaderView()));
        }
        if (viewType == TYPE_FOOTER) {
            return new FixedHolder(detach(loadMoreFooter.getFootView()));
        }
        // The header index comes back from the type: type 10003 builds a holder for
        // headerViews.get(1).
        if (viewType >= TYPE_HEADER_BASE && viewType - TYPE_HEADER_BASE < headerViews.size()) {
            return new FixedHolder(detach(headerViews.get(viewType - TYPE_HEADER_BASE)));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * A view can have only one parent, so a fixed view still held by an earlier holder's parent is
     * removed first and can then be attached again. Views without layout params get full width and
     * wrapped height.
     */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Fixed views need no binding per position.
        if (holder instanceof FixedHolder) {
            return;
        }
        int inner = position - getHeaderOffset();
        innerAdapter.onBindViewHolder(holder, inner);
        if (onItemClickListener != null) {
            // The listener is set again on every bind and reads the holder's adapter position at
            // click time, so a row that has moved reports its current inner index. Clicks while
            // the position is NO_POSITION are dropped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION && onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, adapterPosition - getHeaderOffset());
                    }
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only if the layout manager is already set when the adapter
        // is attached. Fixed rows then take the full span count and inner rows one cell.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isHeaderOrFooter(position) ? gridManager.getSpanCount() : 1;
                }
            });
        }
        // Forwarded so the inner adapter also sees the attach.
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Marked not recyclable, so RecyclerView does not pool these holders; when a fixed row comes
     * back, a new holder is made and detach moves the same view into it.
     */
    private static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
        }
    }
}
