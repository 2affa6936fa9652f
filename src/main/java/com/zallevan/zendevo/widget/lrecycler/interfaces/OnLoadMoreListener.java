package com.zallevan.zendevo.widget.lrecycler.interfaces;

/**
 * Load More Listener
 */
public interface OnLoadMoreListener {
    /**
     * Slide up to the bottom
     */
    void onLoadMore();
}
