/*
 * Stand-in for PagerSlidingTabStrip (com.gxz), a tab strip library that no package registry
 * serves. Written from this project's callers; it has only the members they use: bound to a
 * ViewPager, it shows one tab per page titled by the adapter's getPageTitle, a tap on a tab
 * shows its page, and the tab of the page shown is marked in red and underlined.
 */
package com.gxz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int COLOR_SELECTED = Color.parseColor("#E4393C");
    private static final int COLOR_NORMAL = Color.parseColor("#313131");

    private final LinearLayout mTabs;
    private final Paint mLinePaint = new Paint();
    private ViewPager mPager;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLinePaint.setColor(COLOR_SELECTED);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelected(position);
            }
        });
        mTabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gets zero tabs in this stub, unlike the library, which throws
        // an IllegalStateException.
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = dp(12);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        markSelected(pager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPager == null || mTabs.getChildCount() == 0) {
            return;
        }
        // The underline sits only under the current page's tab, so it jumps once a swipe settles;
        // the library slides its indicator along with the swipe offset.
        View tab = mTabs.getChildAt(Math.min(mPager.getCurrentItem(), mTabs.getChildCount() - 1));
        int height = getHeight();
        canvas.drawRect(tab.getLeft(), height - dp(2), tab.getRight(), height, mLinePaint);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
