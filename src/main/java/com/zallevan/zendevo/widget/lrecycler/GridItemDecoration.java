/*
 * getItemOffsets gives each cell a share of the column gap on either side and the whole row gap
 * below, and onDraw fills exactly those areas. A view counts as a cell only when it is bound to an
 * adapter position that is not a header or footer of an LRecyclerViewAdapter. Sizes and colour not
 * set on the Builder stay 0.
 */
package com.zallevan.zendevo.widget.lrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps of a given width between the cells of a grid in an LRecyclerView, filled with a colour;
 * header and footer rows get none. Made through the Builder.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;
    private final Paint paint = new Paint();

    private GridItemDecoration(int horizontal, int vertical, int color) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private boolean isCell(RecyclerView parent, View view) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            // A view with no adapter position, such as one being removed, gets no gap and no fill.
            return false;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Other adapters have no header or footer, so each bound view is a cell.
        return !(adapter instanceof LRecyclerViewAdapter) || !((LRecyclerViewAdapter) adapter).isHeaderOrFooter(position);
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!isCell(parent, view)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int spanCount = spanCount(parent);
        // The layout params are cast for the span index only under a GridLayoutManager; otherwise
        // the cell is column 0 of 1, which gives no side gaps.
        int column = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager.LayoutParams) lp).getSpanIndex() : 0;
        // each cell takes its share of the gaps between columns, so cells stay equally wide
        int left = column * horizontal / spanCount;
        // Multiplying before dividing spreads the rounding: with horizontal 12 and 3 columns,
        // columns 0, 1, 2 get left 0, 4, 8 and right 8, 4, 0, so each gap between neighbours sums
        // to 12 and each cell loses 8.
        int right = horizontal - (column + 1) * horizontal / spanCount;
        outRect.set(left, 0, right, vertical);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isCell(parent, child)) {
                continue;
            }
            Rect offsets = new Rect();
            // These bounds are the child plus its margins and offsets, so the strips drawn below
            // match what getItemOffsets reserved; the bottom strip spans the full width, covering
            // the corners.
            parent.getDecoratedBoundsWithMargins(child, offsets);
            // bottom gap, then the side gaps
            c.drawRect(offsets.left, child.getBottom(), offsets.right, offsets.bottom, paint);
            c.drawRect(offsets.left, child.getTop(), child.getLeft(), child.getBottom(), paint);
            c.drawRect(child.getRight(), child.getTop(), offsets.right, child.getBottom(), paint);
        }
    }

    public static class Builder {
        private final Context context;
        private int horizontal;
        private int vertical;
        private int color;

        public Builder(Context context) {
            this.context = context;
        }

        /** Gap between columns, a dimension resource. */
        public Builder setHorizontal(int dimenRes) {
            horizontal = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        /** Gap between rows, a dimension resource. */
        public Builder setVertical(int dimenRes) {
            vertical = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public Builder setColorResource(int colorRes) {
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(horizontal, vertical, color);
        }
    }
}
