/*
 * Stand-in for HeaderAndFooterWrapper of the "base-rvadapter" RecyclerView adapter library
 * (com.zhy.adapter.recyclerview.wrapper), which no package registry serves. Written from this
 * project's callers; it has only the members they use. The callers add no header or footer
 * view, so the wrapper shows the wrapped adapter's rows as they are.
 */
package com.zhy.adapter.recyclerview.wrapper;

import android.support.v7.widget.RecyclerView;

public class HeaderAndFooterWrapper<T> extends DelegatingAdapter {

    @SuppressWarnings("rawtypes")
    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        super(adapter);
    }
}
