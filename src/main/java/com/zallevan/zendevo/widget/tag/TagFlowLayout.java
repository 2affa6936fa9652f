package com.zallevan.zendevo.widget.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Set;
import java.util.List;

/**
 * A FlowLayout of tags made by a TagAdapter. A tap is first offered to the OnTagClickListener;
 * unless it returns true, the tapped tag is selected (up to setMaxSelectCount tags; with one, a
 * tap moves the single choice). Positions given to setNoPosition are greyed options that cannot
 * be selected by a tap. Selected tags have their view's selected state set.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;
    /** 0: taps select nothing (the default); 1: single choice; more: up to that many. */
    private int mMaxSelectCount = 0;
    private final List<Integer> mNoPosition = new ArrayList<>();

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        adapter.attach(this);
        rebuild();
    }

    public void setMaxSelectCount(int count) {
        mMaxSelectCount = count;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    /** The greyed positions, which a tap does not select. */
    public void setNoPosition(List<Integer> noPosition) {
        mNoPosition.clear();
        if (noPosition != null) {
            mNoPosition.addAll(noPosition);
        }
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            final int position = i;
            final View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagTapped(tagView, position);
                }
            });
            addView(tagView);
        }
        showSelection();
    }

    void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(mTagAdapter.mSelected.contains(i));
        }
    }

    private void onTagTapped(View tagView, int position) {
        if (mOnTagClickListener != null && mOnTagClickListener.onTagClick(tagView, position, this)) {
            return;
        }
        if (mMaxSelectCount == 0 || mNoPosition.contains(position)) {
            return;
        }
        Set<Integer> selected = mTagAdapter.mSelected;
        if (mMaxSelectCount == 1) {
            selected.clear();
            selected.add(position);
        } else if (selected.contains(position)) {
            selected.remove(position);
        } else if (selected.size() < mMaxSelectCount) {
            selected.add(position);
        }
        showSelection();
    }
}
