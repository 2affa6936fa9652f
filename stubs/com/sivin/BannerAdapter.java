/*
 * Stand-in for BannerAdapter of the "Banner" image carousel library (com.sivin), which no
 * package registry serves. Written from this project's callers; it has only the members they
 * use. The adapter keeps the caller's list by reference and binds each page through the two
 * methods the caller writes.
 */
package com.sivin;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public abstract class BannerAdapter<T> {

    private final List<T> mDatas;

    public BannerAdapter(List<T> datas) {
        mDatas = datas;
    }

    /** Fills the caption under the banner for the item shown. */
    protected abstract void bindTips(TextView tv, T t);

    /** Loads the item's picture into its page. */
    public abstract void bindImage(ImageView imageView, T t);

    int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    T getItem(int position) {
        return mDatas.get(position);
    }
}
