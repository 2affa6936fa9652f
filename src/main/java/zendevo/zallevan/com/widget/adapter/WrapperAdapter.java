package zendevo.zallevan.com.widget.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * A interface allowing to get the adapter wrapped if exist 
 *
 */
public interface WrapperAdapter {
    /**
     * Returns the inner adapter this one wraps, if any.
     */
    RecyclerView.Adapter getWrappedAdapter();
}
