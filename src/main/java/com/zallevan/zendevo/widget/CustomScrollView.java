/*
 * Passes every scroll offset change of this ScrollView to an optional ScrollViewListener and,
 * while setAllowChildViewScroll(true) is in force, never intercepts a move, so the touched child
 * handles the drag.
 */
package com.zallevan.zendevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scrolls to a ScrollViewListener and, while child scrolling is
 * allowed, leaves the moves to the lists inside it instead of scrolling itself.
 */
public class CustomScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener = null;
    private boolean allowChildViewScroll = false;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setAllowChildViewScroll(boolean allowChildViewScroll) {
        this.allowChildViewScroll = allowChildViewScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (allowChildViewScroll && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Only moves are let through; down and up still reach ScrollView's own check, so it
            // still sees where each gesture starts.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            // The listener gets the new and old offsets, for example y 120 with oldy 100 after a
            // 20-pixel scroll down.
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
