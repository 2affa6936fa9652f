/*
 * Single callback invoked when a refresh should start.
 */
package com.zallevan.zendevo.widget.lrecycler.interfaces;

/**
 * 刷新接口
 *
 */
public interface OnRefreshListener {
    void onRefresh();
}
