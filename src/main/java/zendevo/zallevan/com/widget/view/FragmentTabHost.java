package zendevo.zallevan.com.widget.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * 切换support Fragment的TabHost
 * <br>
 * Each tab holds a fragment class. The selected tab's fragment is added to the container the
 * first time and attached again later; the tab left is detached. After each change the custom
 * listener gets the tab id and the fragment of the tab shown (null before the host is attached
 * to a window, since no fragment is made until then).
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private final ArrayList<TabInfo> mTabs = new ArrayList<>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnCustomTabChangeListener mOnCustomTabChangeListener;
    private TabInfo mLastTab;
    private boolean mAttached;

    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * Tab切换回调
     */
    public interface OnCustomTabChangeListener {
        void onTabChanged(String tabId, Fragment fragment);
    }

    public FragmentTabHost(Context context) {
        super(context, null);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The fragments go into the view containerId, found through the manager's host.
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        ensureHierarchy(context);
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        super.setOnTabChangedListener(this);
    }

    /**
     * TabHost needs a TabWidget (android:id/tabs) and a tab content frame (android:id/tabcontent);
     * the ones the layout lacks are added here, the content frame with no size.
     */
    private void ensureHierarchy(Context context) {
        if (findViewById(android.R.id.tabs) == null) {
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            addView(ll, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TabWidget tw = new TabWidget(context);
            tw.setId(android.R.id.tabs);
            tw.setOrientation(TabWidget.HORIZONTAL);
            ll.addView(tw, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
        }
        if (findViewById(android.R.id.tabcontent) == null) {
            FrameLayout fl = new FrameLayout(context);
            fl.setId(android.R.id.tabcontent);
            addView(fl, new FrameLayout.LayoutParams(0, 0));
        }
    }

    /**
     * The TabWidget found by its id, as TabHost.setup finds it; also where TabHost's own
     * bookkeeping is replaced (Robolectric's TabHost keeps no widget of its own).
     */
    @Override
    public TabWidget getTabWidget() {
        return (TabWidget) findViewById(android.R.id.tabs);
    }

    public void setOnCustomTabChangedListener(OnCustomTabChangeListener listener) {
        mOnCustomTabChangeListener = listener;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // The TabHost's own content is an empty view; the fragment is the real content.
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        });
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        if (mAttached) {
            // A fragment left in the manager under this tag (restored state) is taken over hidden.
            info.fragment = mFragmentManager.findFragmentByTag(info.tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                mFragmentManager.beginTransaction().detach(info.fragment).commitAllowingStateLoss();
            }
        }
        mTabs.add(info);
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String currentTag = getCurrentTabTag();
        FragmentTransaction ft = null;
        // Fragments the manager still holds (restored state) are taken over; all but the current
        // tab's are detached.
        for (TabInfo tab : mTabs) {
            tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null && !tab.fragment.isDetached()) {
                if (tab.tag.equals(currentTag)) {
                    mLastTab = tab;
                } else {
                    if (ft == null) {
                        ft = mFragmentManager.beginTransaction();
                    }
                    ft.detach(tab.fragment);
                }
            }
        }
        mAttached = true;
        ft = doTabChanged(currentTag, ft);
        if (ft != null) {
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (mAttached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                // A tab may be switched from an event while the activity is stopped.
                ft.commitAllowingStateLoss();
            }
        }
        if (mOnCustomTabChangeListener != null) {
            TabInfo tab = getTabInfo(tabId);
            mOnCustomTabChangeListener.onTabChanged(tabId, tab != null ? tab.fragment : null);
        }
    }

    private TabInfo getTabInfo(String tabId) {
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tabId)) {
                return tab;
            }
        }
        return null;
    }

    private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = getTabInfo(tabId);
        if (newTab == null || mLastTab == newTab) {
            return ft;
        }
        if (ft == null) {
            ft = mFragmentManager.beginTransaction();
        }
        if (mLastTab != null && mLastTab.fragment != null) {
            ft.detach(mLastTab.fragment);
        }
        if (newTab.fragment == null) {
            newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
            ft.add(mContainerId, newTab.fragment, newTab.tag);
        } else {
            ft.attach(newTab.fragment);
        }
        mLastTab = newTab;
        return ft;
    }
}
