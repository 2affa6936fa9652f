/*
 * Drives a wheel picker from an adapter: touches go through a GestureDetector, whose drags call
 * moveBy directly while flings start a Scroller whose steps computeScroll feeds to moveBy. moveBy
 * is the one place where mOffset and mCurrentItem change together during motion, and it tells the
 * listeners through changeCurrent. When a drag is released or an animation ends, settle starts a
 * short Scroller run back to a zero offset. onMeasure takes the row height from the adapter's
 * first row, and onDraw lays out seven reused row views around the middle on each draw.
 */
package zendevo.zallevan.com.widget.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.widget.adapter.WheelViewAdapter;
import zendevo.zallevan.com.widget.listener.OnWheelChangedListener;

/**
 * 滚轮选择控件
 * <br>
 * Shows five rows of the adapter's items with the current one in the middle between two lines.
 * A drag moves the rows, a fling spins them, and on release the nearest row settles in the
 * middle; a tap on a row makes it current. Each change of the current item is told to the
 * changing listeners, also while the wheel still turns.
 */
public class WheelView extends View {
    /**
     * Five rows set the wanted height; onDraw also draws one extra row above and below, so mRows
     * has seven slots.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Settle animation length in ms, passed to Scroller.startScroll.
     */
    private static final int SETTLE_DURATION = 200;

    /**
     * Null counts as zero items; setViewAdapter moves the data observer from the old adapter to
     * the new one.
     */
    private WheelViewAdapter mAdapter;
    /**
     * Index of the middle row; kept within 0..count-1 by clampCurrent, setCurrentItem and moveBy,
     * and 0 when the adapter is empty.
     */
    private int mCurrentItem;
    /**
     * Zero until the first measure; moveBy, taps and onDraw do nothing while it is zero.
     */
    private int mItemHeight;
    /** How far the rows are moved down from rest, in px; within half a row once settled. */
    private int mOffset;
    /**
     * changeCurrent walks over a copy, so a listener may add listeners from its callback.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    /**
     * Last Scroller y passed on to moveBy; reset to 0 before each fling or settle, because both
     * start at y 0.
     */
    private int mLastScrollY;
    /**
     * True while a fling or settle animation drives the wheel; on release onTouchEvent settles
     * only when this is false, and computeScroll settles when it is true and the Scroller has
     * ended.
     */
    private boolean mScrolling;
    /** Row views for reuse, one per drawn slot; the parent is only passed to the adapter. */
    private final View[] mRows = new View[VISIBLE_ITEMS + 2];
    private final FrameLayout mRowParent;
    private final Paint mLinePaint = new Paint();

    /**
     * The row height may change with the data, so the view is measured again, after the current
     * item is pulled back into range.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            clampCurrent();
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRowParent = new FrameLayout(context);
        mScroller = new Scroller(context);
        mLinePaint.setColor(0xFFDDDDDD);
        mLinePaint.setStrokeWidth(ToolUtils.dp2px(1));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch catches a running fling or settle; clearing mScrolling lets the release
                // settle the wheel.
                mScroller.forceFinished(true);
                mScrolling = false;
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Without true from onDown, the detector sends no later scroll or fling events.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old y minus the new y, so a finger moving down 10 px gives -10,
                // and moveBy(10) moves the rows down.
                moveBy((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastScrollY = 0;
                // The limits are far wider than any list, so a fling is stopped by moveBy at the
                // first or last item, not by the Scroller.
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                mScrolling = true;
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mItemHeight > 0) {
                    // Rounds the tap's distance from the middle row to whole rows. With a height
                    // of 200, rows of 40 and offset 0, a tap at y 185 gives 85 / 40 = 2.1, rounded
                    // to 2, so the item two below becomes current.
                    int rows = Math.round((e.getY() - getHeight() / 2f - mOffset) / mItemHeight);
                    int index = mCurrentItem + rows;
                    if (index >= 0 && index < getItemsCount()) {
                        setCurrentItem(index);
                    }
                }
                return true;
            }
        });
    }

    /**
     * The cached row views came from the old adapter, so all slots are cleared.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        for (int i = 0; i < mRows.length; i++) {
            mRows[i] = null;
        }
        clampCurrent();
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Jumps without animation. With 10 items, 15 becomes 9 and -3 becomes 0; with no items,
     * nothing changes.
     */
    public void setCurrentItem(int index) {
        mScroller.forceFinished(true);
        mScrolling = false;
        mOffset = 0;
        int count = getItemsCount();
        index = Math.max(0, Math.min(count - 1, index));
        if (count > 0) {
            changeCurrent(index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void clampCurrent() {
        int count = getItemsCount();
        // Only an index past the end is moved; an empty adapter leaves index 0.
        if (mCurrentItem >= count) {
            mOffset = 0;
            changeCurrent(Math.max(0, count - 1));
        }
    }

    private void changeCurrent(int index) {
        // Listeners hear only real changes.
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    /** Moves the rows down by dy px; the current item follows the row nearest the middle. */
    private void moveBy(int dy) {
        int count = getItemsCount();
        if (count == 0 || mItemHeight == 0) {
            return;
        }
        mOffset += dy;
        int index = mCurrentItem;
        // Each row moved past half a row shifts the index. With rows of 40, offset 0 and current
        // 3, moveBy(50) gives offset 50, then 10 with index 2.
        while (mOffset > mItemHeight / 2 && index > 0) {
            mOffset -= mItemHeight;
            index--;
        }
        while (mOffset < -mItemHeight / 2 && index < count - 1) {
            mOffset += mItemHeight;
            index++;
        }
        // No turning past the first or the last item.
        if ((index == 0 && mOffset > 0) || (index == count - 1 && mOffset < 0)) {
            // Stopping the Scroller here makes computeScroll call settle, which finds offset 0 and
            // ends the animation.
            mOffset = 0;
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
        }
        // A move across several rows gives one callback, from the old index to the final one.
        changeCurrent(index);
        invalidate();
    }

    /** Brings the nearest row to rest in the middle. */
    private void settle() {
        if (mOffset == 0) {
            mScrolling = false;
            return;
        }
        mLastScrollY = 0;
        // Scrolls by -mOffset; for an offset of 15, the Scroller runs from 0 to -15, and moveBy
        // brings the offset to 0.
        mScroller.startScroll(0, 0, 0, -mOffset, SETTLE_DURATION);
        mScrolling = true;
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            moveBy(y - mLastScrollY);
            mLastScrollY = y;
            postInvalidateOnAnimation();
        } else if (mScrolling) {
            // A fling that ends starts a settle run; the settle that follows it finds offset 0 and
            // clears mScrolling.
            settle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            // With no items, touches are taken but do nothing.
            return true;
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The detector runs first, so a fling has already set mScrolling before ACTION_UP is
        // checked here, and computeScroll settles the wheel once the fling ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mScrolling) {
            settle();
        }
        return true;
    }

    private View getRow(int slot, int index) {
        // Indexes past either end get the adapter's empty item. The returned view is stored, to be
        // passed back for reuse.
        View row = index >= 0 && index < getItemsCount()
                ? mAdapter.getItem(index, mRows[slot], mRowParent)
                : mAdapter.getEmptyItem(mRows[slot], mRowParent);
        mRows[slot] = row;
        return row;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mItemHeight = ToolUtils.dp2px(40);
        if (mAdapter != null) {
            // Uses item 0 in slot 0 at full width with no height limit; if the row measures 0
            // high, the 40 dp default stays.
            View row = getRow(0, 0);
            if (row != null) {
                row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (row.getMeasuredHeight() > 0) {
                    mItemHeight = row.getMeasuredHeight();
                }
            }
        }
        // Wants five rows, so rows of 120 px ask for 600 px; the parent's spec may override this.
        setMeasuredDimension(width, resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAdapter == null || mItemHeight == 0) {
            return;
        }
        int middle = getHeight() / 2;
        int half = VISIBLE_ITEMS / 2;
        // k runs from -3 to 3, filling slots 0 to 6, so that the edges show no gap while the
        // offset is not zero.
        for (int k = -half - 1; k <= half + 1; k++) {
            View row = getRow(k + half + 1, mCurrentItem + k);
            if (row == null) {
                continue;
            }
            // The rows are never attached to a window, so each one is measured and laid out to the
            // row size here, before it is drawn.
            row.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
            row.layout(0, 0, getWidth(), mItemHeight);
            canvas.save();
            // Row top is middle minus half a row, plus k rows, plus the offset: with a height of
            // 200 and rows of 40, k 0 sits at 80 and k -1 at 40.
            canvas.translate(0, middle - mItemHeight / 2f + k * mItemHeight + mOffset);
            row.draw(canvas);
            canvas.restore();
        }
        // The two lines frame the middle slot and do not move with the offset.
        float top = middle - mItemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
    }
}
