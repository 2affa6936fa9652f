/*
 * Lays out a row's content at full width with its menu buttons beside it off screen, and reveals
 * them by scrolling the whole view sideways. dispatchTouchEvent tracks each gesture: on touch down
 * it closes another open row, and a mainly horizontal move past the touch slop becomes a drag that
 * scrolls within clamp's range. On release the row opens or closes through the Scroller, which
 * computeScroll steps frame by frame. The static openView, shared by every instance, records the
 * one row whose menu is open; smoothOpen sets it, and smoothClose and detaching clear it.
 */
package com.zallevan.zendevo.widget.lrecycler.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row that swipes sideways to show its menu (the cart row's delete button). The first
 * child is the row's content, as wide as the row; the others are the menu buttons, laid out
 * past its right edge (or past its left edge when left swipe is off). A swipe over half the
 * menu opens it, otherwise it springs back; only one row is open at a time, and a touch on
 * another row or on the open row's content closes it.
 */
public class SwipeMenuView extends ViewGroup {
    /**
     * Static, so it is shared by every list in the process; it keeps the row referenced until that
     * row closes or detaches.
     */
    private static SwipeMenuView openView;

    private final int touchSlop;
    private final Scroller scroller;
    private boolean leftSwipe = true;
    private boolean ios = true;
    /**
     * Sum of the measured widths of the visible menu children, recomputed in each onMeasure; it is
     * both the scroll limit and, halved, the open threshold.
     */
    private int menuWidth;
    private float downX, downY, lastX;
    private boolean dragging;
    private boolean blockedByOther;

    public SwipeMenuView(Context context) {
        this(context, null);
    }

    public SwipeMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        // Clickable, so the view takes the gesture when no child does and keeps receiving its move
        // and up events.
        setClickable(true);
    }

    /** iOS style: while another row's menu is open, a touch here only closes that menu. */
    public SwipeMenuView setIos(boolean ios) {
        this.ios = ios;
        return this;
    }

    /** True: swipe to the left shows the menu on the right. */
    public SwipeMenuView setLeftSwipe(boolean leftSwipe) {
        this.leftSwipe = leftSwipe;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentHeight = 0;
        // The row's width comes from the parent; only an unspecified width takes the content's
        // measured width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                contentHeight = child.getMeasuredHeight();
                if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                    width = child.getMeasuredWidth();
                }
            }
        }
        // Menu children are measured at their own layout width, free of the row's width, and at
        // exactly the content's height, so each button is as tall as the row. Buttons of 80 and
        // 100px give a menuWidth of 180.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                    child.getLayoutParams().width);
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
            menuWidth += child.getMeasuredWidth();
        }
        // Vertical padding is added to the height; horizontal padding is not used.
        setMeasuredDimension(width, contentHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int left = 0;
        int right = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                // The content fills the row from x 0. With left swipe on, menu children then stack
                // rightward from the row's right edge; with it off, they stack leftward from x 0
                // into negative x.
                child.layout(0, top, getMeasuredWidth(), top + child.getMeasuredHeight());
                left = getMeasuredWidth();
                right = 0;
            } else if (leftSwipe) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            } else {
                child.layout(right - child.getMeasuredWidth(), top, right, top + child.getMeasuredHeight());
                right -= child.getMeasuredWidth();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because this view's own scrolling would shift
                // event-local x during a drag.
                downX = lastX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                blockedByOther = false;
                // A touch on any other row first closes the open one. In iOS style the whole
                // gesture is then consumed here without reaching the children, so that touch only
                // closes.
                if (openView != null && openView != this) {
                    openView.smoothClose();
                    if (ios) {
                        blockedByOther = true;
                        return true;
                    }
                }
                // Lets the parent list intercept again until this gesture proves horizontal.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (blockedByOther) {
                    return true;
                }
                float dx = ev.getRawX() - lastX;
                // A drag starts once horizontal travel from the down point passes the touch slop
                // and exceeds vertical travel. The parent is then told not to intercept, so the
                // list does not scroll vertically during the drag.
                if (!dragging && Math.abs(ev.getRawX() - downX) > touchSlop
                        && Math.abs(ev.getRawX() - downX) > Math.abs(ev.getRawY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Moving the finger left gives a negative dx and so a larger scrollX, pulling
                    // the menu in from the right: scrollX 40 and dx -30 give 70, then clamp limits
                    // it.
                    scrollTo(clamp((int) (getScrollX() - dx)), 0);
                }
                lastX = ev.getRawX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (blockedByOther) {
                    return true;
                }
                if (dragging) {
                    // Half the menu decides, using integer division: with menuWidth 180, a release
                    // at scrollX 91 opens and one at 90 closes.
                    if (Math.abs(getScrollX()) > menuWidth / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once dragging, the rest of the gesture is taken from the children, so neither a button
        // nor the content also gets a click.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragging) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && getScrollX() != 0) {
            // a tap on the content of an open row closes it instead of clicking the content
            View content = getChildAt(0);
            // ev.getX() is relative to the view's left edge, and adding scrollX turns it into
            // child coordinates. With scrollX 180 and a tap at x 50, contentX is 230, inside
            // 300px-wide content, so the row closes and the tap is consumed.
            float contentX = ev.getX() + getScrollX();
            boolean onContent = contentX >= content.getLeft() && contentX < content.getRight();
            if (onContent && !dragging) {
                smoothClose();
                return true;
            }
        }
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A drag is consumed here without running the view's own click handling.
        if (dragging) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private int clamp(int scrollX) {
        // Left swipe keeps scrollX within 0 to menuWidth, and right swipe within -menuWidth to 0.
        // With menuWidth 180 and left swipe, 250 becomes 180 and -20 becomes 0.
        return leftSwipe ? Math.max(0, Math.min(menuWidth, scrollX)) : Math.min(0, Math.max(-menuWidth, scrollX));
    }

    public void smoothOpen() {
        // Records this row as open before the animation ends, so a touch on another row during the
        // animation still closes it.
        openView = this;
        int dest = leftSwipe ? menuWidth : -menuWidth;
        // Scrolls from the current offset to the full menu width over the Scroller's default
        // duration; after the invalidate, computeScroll moves the view once per frame.
        scroller.startScroll(getScrollX(), 0, dest - getScrollX(), 0);
        invalidate();
    }

    public void smoothClose() {
        // Clears openView only if it names this row, so closing some other row leaves the recorded
        // open row in place.
        if (openView == this) {
            openView = null;
        }
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (openView == this) {
            openView = null;
        }
        // Resets the offset without animation so the row is closed when it is attached again.
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }
}
