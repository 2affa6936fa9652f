package com.zallevan.zendevo.widget.lrecycler.interfaces;

import android.view.View;

/**
 * define listening for item click
 */
public interface OnItemClickListener {
    /**
     * Receives the clicked item view and its position in the list.
     */
    void onItemClick(View view, int position);
}
