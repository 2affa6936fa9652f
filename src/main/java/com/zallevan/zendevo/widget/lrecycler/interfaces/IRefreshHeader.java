package com.zallevan.zendevo.widget.lrecycler.interfaces;

import android.view.View;

/**
 * RefreshHeader Interface
 */
public interface IRefreshHeader {
    /**
     * header default view status
     */
    int STATE_NORMAL = 0;

    /**
     * Header Arrive max height
     * <p>Header Release View</p>
     */
    int STATE_RELEASE_TO_REFRESH = 1;

    /**
     * In the process of refreshing
     */
    int STATE_REFRESHING = 2;

    /**
     * stop the refresh
     */
    int STATE_DONE = 3;


    /**
     * get height of header
     */
    int getVisibleHeight();

    /**
     * release the Header
     */
    boolean onRelease();

    /**
     * pull to work on Header
     */
    void onMove(float offset, float sumOffset);

    //prepare for refreshment
    void onPrepare();

    //reset
    void onReset();

    //start refresh
    void onRefreshing();

    //stop the refresh
    void refreshComplete();

    /**
     * Returns the header view. Its states are STATE_NORMAL through STATE_DONE, declared above as
     * the values 0 to 3.
     */
    View getHeaderView();


}
