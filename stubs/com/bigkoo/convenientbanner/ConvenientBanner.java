/*
 * Stand-in for ConvenientBanner of the "ConvenientBanner" carousel library
 * (com.bigkoo.convenientbanner), which no package registry serves. Written from this
 * project's callers; it has only the members they use: one page per item made by the
 * creator's holders, a row of indicator dots, and turning to the next page on a timer.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {

    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private final ViewPager mPager;
    private final LinearLayout mIndicators;
    private final List<T> mDatas = new ArrayList<>();
    private CBViewHolderCreator mCreator;
    private int[] mIndicatorRes;
    private boolean mCanLoop = true;
    private long mTurningTime;
    private boolean mTurning;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            int count = mDatas.size();
            if (!mTurning || count < 2) {
                return;
            }
            int next = mPager.getCurrentItem() + 1;
            if (next >= count) {
                if (!mCanLoop) {
                    return;
                }
                next = 0;
            }
            mPager.setCurrentItem(next);
            postDelayed(this, mTurningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setId(View.generateViewId());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicators = new LinearLayout(context);
        mIndicators.setOrientation(LinearLayout.HORIZONTAL);
        addView(mIndicators, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicators();
            }
        });
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mCreator == null ? 0 : mDatas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Holder<T> holder = (Holder<T>) mCreator.createHolder();
                View view = holder.createView(getContext());
                container.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                holder.UpdateUI(getContext(), position, mDatas.get(position));
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
    }

    /** Shows one page per item of datas, each made and filled by a holder from creator. */
    public ConvenientBanner setPages(CBViewHolderCreator creator, List<T> datas) {
        mCreator = creator;
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        mPager.getAdapter().notifyDataSetChanged();
        showIndicators();
        return this;
    }

    /** The dots' drawables: {other pages, page shown}; null shows no dots. */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
        mIndicatorRes = pageIndicatorId;
        showIndicators();
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) mIndicators.getLayoutParams();
        // The align argument is ignored in this stub and the dots always go bottom-centre, unlike
        // ConvenientBanner, which places them according to the value given.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mIndicators.setLayoutParams(params);
        return this;
    }

    /** Whether turning goes from the last page back to the first. */
    public void setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
    }

    /** Turns to the next page every turningTime ms until stopTurning. */
    public ConvenientBanner startTurning(long turningTime) {
        stopTurning();
        mTurningTime = turningTime;
        mTurning = true;
        postDelayed(mTurn, turningTime);
        return this;
    }

    public void stopTurning() {
        mTurning = false;
        removeCallbacks(mTurn);
    }

    private void showIndicators() {
        mIndicators.removeAllViews();
        if (mIndicatorRes == null || mDatas.size() == 0) {
            return;
        }
        int current = mPager.getCurrentItem();
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mDatas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i == current ? mIndicatorRes[1] : mIndicatorRes[0]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(gap, gap, gap, gap);
            mIndicators.addView(dot, params);
        }
    }
}
