package com.zallevan.zendevo;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own TabHost shadow fakes the widget: tabs never reach the TabWidget, and
 * getTabWidget() looks for it in the activity, so a tab host inside a fragment's view gets null.
 * These empty shadows take the place of it and of its TabSpec shadow (robolectric.properties), so
 * the real TabHost code runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
