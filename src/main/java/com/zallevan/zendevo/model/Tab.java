/*
 * Immutable holder that ties a fragment class to integer title and icon values for one tab.
 */
package com.zallevan.zendevo.model;

public class Tab {

    private Class mFragment;
    private int mIcon;
    private int mTitle;

    /**
     * Takes title before icon.
     */
    public Tab(Class fragment, int title, int icon) {
        mFragment = fragment;
        mIcon = icon;
        mTitle = title;
    }

    public Class getFragment() {
        return mFragment;
    }

    public int getTitle() {
        return mTitle;
    }

    public int getIcon() {
        return mIcon;
    }
}
