/*
 * Stand-in for the page Holder of the "ConvenientBanner" carousel library
 * (com.bigkoo.convenientbanner), which no package registry serves. Written from this
 * project's callers: NetworkImageHolderView implements it to make and fill one page.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    /** Makes the page's view. */
    View createView(Context context);

    /** Shows data, the item at position, in the view made by createView. */
    void UpdateUI(Context context, int position, T data);
}
