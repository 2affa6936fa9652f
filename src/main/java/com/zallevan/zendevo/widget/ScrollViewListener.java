package com.zallevan.zendevo.widget;

import android.widget.ScrollView;

/**
 * Hears each scroll of a CustomScrollView.
 */
public interface ScrollViewListener {
    void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
}
