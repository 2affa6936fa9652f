package zendevo.zallevan.com.widget.listener;

import zendevo.zallevan.com.widget.view.WheelView;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() is called when Wheel scrolling is started
 * <p>The onScrollingFinished() is called after the scrolling is finished
 */
public interface OnWheelScrollListener 
{
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
