package com.zallevan.zendevo.widget.lrecycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid of spanCount columns whose scrolling can be switched off, so that a list inside a
 * scrolling page grows to its full height.
 */
public class CustomLinearLayoutManager extends GridLayoutManager {
    private boolean isScrollEnabled = true;

    public CustomLinearLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean flag) {
        isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return isScrollEnabled && super.canScrollHorizontally();
    }
}
