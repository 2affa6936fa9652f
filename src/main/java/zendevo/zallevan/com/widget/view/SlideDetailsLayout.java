/*
 * Stacks its first two children at its own full size and slides them together by one offset, so
 * the first shows while closed and the second while open. Touches are intercepted only for a
 * vertical pull past the touch slop that the visible child can no longer scroll in. From then on
 * they drag the offset directly, and on release moveTo animates to the new or old status. moveTo,
 * the drag and onLayout share mOffset, and layout places the children from it.
 */
package zendevo.zallevan.com.widget.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 上拉查看图文详情的布局
 * <br>
 * Holds two children of its own size, one above the other: the first (the goods info) shows
 * while closed, the second (the detail) while open. Pulling up at the bottom of the first opens,
 * pulling down at the top of the second closes; a pull shorter than a fifth of the height springs
 * back. The listener hears each change of status.
 */
public class SlideDetailsLayout extends ViewGroup {

    public enum Status {
        OPEN, CLOSE
    }

    public interface OnSlideDetailsListener {
        void onStatucChanged(Status status);
    }

    private static final float OPEN_FRACTION = 0.2f;
    private static final int DURATION = 300;

    private Status mStatus = Status.CLOSE;
    private OnSlideDetailsListener mListener;
    /** Top of the first child: 0 when closed, minus the height when open. */
    private int mOffset;
    private final int mTouchSlop;
    private float mDownY;
    private float mDownX;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public SlideDetailsLayout(Context context) {
        this(context, null);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
        mListener = listener;
    }

    public void smoothOpen(boolean smooth) {
        moveTo(Status.OPEN, smooth);
    }

    public void smoothClose(boolean smooth) {
        moveTo(Status.CLOSE, smooth);
    }

    private void moveTo(final Status status, boolean smooth) {
        // Stops a running move so two animators do not drive mOffset at once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        int target = status == Status.OPEN ? -getHeight() : 0;
        // Before the first layout the height is 0, so an open target of 0 matches and the status
        // is set at once; onLayout later moves the offset to minus the real height.
        if (!smooth || mOffset == target) {
            setOffset(target);
            setStatus(status);
            return;
        }
        // Animates from wherever a drag or earlier move left the offset, so a released pull
        // continues from its position.
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // A cancelled animator still gets onAnimationEnd; the flag keeps a move cut short by a
            // newer moveTo from reporting its status.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    setStatus(status);
                }
            }
        });
        mAnimator.start();
    }

    private void setStatus(Status status) {
        // The listener hears only real changes, so a pull that springs back reports nothing.
        if (mStatus != status) {
            mStatus = status;
            if (mListener != null) {
                mListener.onStatucChanged(status);
            }
        }
    }

    private void setOffset(int offset) {
        // Clamped between fully open and closed: with height 1000, an offset of -1200 becomes
        // -1000 and 50 becomes 0.
        mOffset = Math.max(-getHeight(), Math.min(0, offset));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every child gets exactly the layout's size, so each fills the whole layout.
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        // While open and idle, the offset follows the height, so a resize keeps the second child
        // in place.
        if (mStatus == Status.OPEN && (mAnimator == null || !mAnimator.isRunning()) && !mDragging) {
            mOffset = -height;
        }
        int top = mOffset;
        // The second child sits one height below the first: with height 1000 and mOffset -300, the
        // first is laid at -300..700 and the second at 700..1700. Children past the second are not
        // laid out.
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            child.layout(0, top, r - l, top + height);
            top += height;
        }
    }

    /** Whether v or a visible view inside it can still scroll in direction (1 down, -1 up). */
    private static boolean canScroll(View v, int direction) {
        if (v.getVisibility() != VISIBLE) {
            return false;
        }
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDownX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                float dx = ev.getX() - mDownX;
                // Only a mostly vertical move past the slop can start a drag; otherwise the child
                // keeps the events.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // Pulling up opens only once the first child, or any visible view in it, is at
                    // its bottom; pulling down closes only once the second is at its top.
                    if (mStatus == Status.CLOSE && dy < 0 && !canScroll(getChildAt(0), 1)) {
                        mDragging = true;
                    } else if (mStatus == Status.OPEN && dy > 0 && !canScroll(getChildAt(1), -1)) {
                        mDragging = true;
                    }
                    if (mDragging) {
                        // The drag measures from here, so the offset does not jump by the slop.
                        mDownY = ev.getY();
                    }
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        int base = mStatus == Status.OPEN ? -getHeight() : 0;
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragging = true;
                setOffset(base + (int) dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // With height 1000 and closed, a release at offset -250 is a pull of 250, more
                // than 200, so the layout opens; at -150 it springs back to 0.
                float pulled = Math.abs(mOffset - base);
                // A cancel never flips, it only springs back.
                boolean flip = ev.getActionMasked() == MotionEvent.ACTION_UP && pulled > getHeight() * OPEN_FRACTION;
                Status next = mStatus;
                if (flip) {
                    next = mStatus == Status.OPEN ? Status.CLOSE : Status.OPEN;
                }
                moveTo(next, true);
                return true;
            default:
                return true;
        }
    }
}
