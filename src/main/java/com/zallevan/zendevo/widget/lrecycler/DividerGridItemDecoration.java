/*
 * getItemOffsets reserves one pixel on the right and below each cell where a divider goes, and
 * onDraw paints those strips on the list's canvas beneath the cells. A layout manager other than
 * GridLayoutManager is treated as one column.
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

import com.zallevan.zendevo.R;

/**
 * One-pixel grey lines between the cells of a grid: on the right of every cell but the last
 * column, and below every cell but the last row.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size = 1;

    public DividerGridItemDecoration(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.gray));
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    private boolean isLastColumn(int position, int spanCount) {
        // With 3 columns, positions 2, 5 and 8 are last in their row.
        return (position + 1) % spanCount == 0;
    }

    private boolean isLastRow(int position, int spanCount, int childCount) {
        // Rows are rounded up: 7 items in 3 columns make 3 rows, so only position 6 is in the last
        // row.
        int rows = (childCount + spanCount - 1) / spanCount;
        return position / spanCount == rows - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = spanCount(parent);
        int itemCount = state.getItemCount();
        outRect.set(0, 0, isLastColumn(position, spanCount) ? 0 : size,
                isLastRow(position, spanCount, itemCount) ? 0 : size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Each line is drawn along the cell's bottom and right edges; the bottom one runs size
            // past the right edge to fill the corner where the two meet.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + size, child.getBottom() + size, paint);
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
        }
    }
}
