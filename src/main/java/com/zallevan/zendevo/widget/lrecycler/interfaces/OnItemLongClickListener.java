package com.zallevan.zendevo.widget.lrecycler.interfaces;

import android.view.View;

/**
 * Define for long click listening
 */
public interface OnItemLongClickListener {
    /**
     * Receives the long-pressed item view and its position in the list.
     */
    void onItemLongClick(View view, int position);

}
