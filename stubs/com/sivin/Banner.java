/*
 * Stand-in for Banner of the "Banner" image carousel library (com.sivin), which no package
 * registry serves. Written from this project's callers; it has only the members they use: one
 * page per item of the adapter's list, each bound through the adapter, a caption bound through
 * the adapter's bindTips for the page shown, and taps reported with the item's position.
 */
package com.sivin;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class Banner extends FrameLayout {

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    private final ViewPager mPager;
    private final TextView mTips;
    private BannerAdapter mAdapter;
    private OnBannerItemClickListener mListener;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setId(View.generateViewId());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTips = new TextView(context);
        addView(mTips, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bindTips(position);
            }
        });
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mAdapter == null ? 0 : mAdapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick(position);
                        }
                    }
                });
                container.addView(imageView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mAdapter.bindImage(imageView, mAdapter.getItem(position));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // The list changed in place: rebuild every page.
                return POSITION_NONE;
            }
        });
    }

    public void setBannerAdapter(BannerAdapter adapter) {
        mAdapter = adapter;
        notifiDataHasChanged();
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        mListener = listener;
    }

    /** Call after changing the adapter's list: the pages follow the list again. */
    public void notifiDataHasChanged() {
        mPager.getAdapter().notifyDataSetChanged();
        bindTips(mPager.getCurrentItem());
    }

    @SuppressWarnings("unchecked")
    private void bindTips(int position) {
        if (mAdapter != null && position < mAdapter.getCount()) {
            mAdapter.bindTips(mTips, mAdapter.getItem(position));
        } else {
            mTips.setText("");
        }
    }
}
