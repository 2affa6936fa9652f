package zendevo.zallevan.com.widget.listener;

import zendevo.zallevan.com.widget.view.WheelView;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called whenever a wheel item is clicked
 * @param wheel the wheel view
 * @param itemIndex the index of clicked item
 */
public interface OnWheelClickedListener 
{
    /**
     * itemIndex is the index of the clicked item in the adapter.
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
