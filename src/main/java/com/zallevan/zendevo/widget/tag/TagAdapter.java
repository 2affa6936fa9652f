package com.zallevan.zendevo.widget.tag;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Makes the tag views of a TagFlowLayout from a list, and keeps which positions are selected.
 * The list is kept by reference: change it, then call notifyDataChanged.
 */
public abstract class TagAdapter<T> {

    private final List<T> mTagDatas;
    final Set<Integer> mSelected = new HashSet<>();
    private TagFlowLayout mLayout;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Selects exactly these positions, in place of the current selection. */
    public void setSelectedList(int... poses) {
        mSelected.clear();
        for (int pos : poses) {
            mSelected.add(pos);
        }
        if (mLayout != null) {
            mLayout.showSelection();
        }
    }

    /** Makes the tag views again from the list, keeping the selection. */
    public void notifyDataChanged() {
        if (mLayout != null) {
            mLayout.rebuild();
        }
    }

    int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    T getItem(int position) {
        return mTagDatas.get(position);
    }

    void attach(TagFlowLayout layout) {
        mLayout = layout;
    }
}
