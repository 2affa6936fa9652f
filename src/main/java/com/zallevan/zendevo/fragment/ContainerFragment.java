/*
 * Hosts the bottom tab bar, building five tabs from tabList into a FragmentTabHost whose child
 * fragments are placed in contentLayout. Tab switches arrive in onTabChanged. For the cart and
 * order tabs, a logged-out user is sent back to the previous tab and the login screen is opened.
 * Otherwise onTabChanged asks the newly shown fragment to reload its data. The setSelectTab
 * methods switch tabs by position, so they depend on the order of tabList. The fragment stays
 * registered with EventBus from onCreate to onDestroy.
 */
package com.zallevan.zendevo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import zendevo.zallevan.com.widget.view.FragmentTabHost;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.LoginRegisterActivity;
import com.zallevan.zendevo.model.CartCountEvent;
import com.zallevan.zendevo.model.CheckLogin;
import com.zallevan.zendevo.model.Tab;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContainerFragment extends Fragment implements FragmentTabHost.OnCustomTabChangeListener {
    private FragmentTabHost fragmentTabHost;
    private List<Tab> tabList = new ArrayList<>();
    private MainFragment mainFragment;
    private CategorizeFragment categorizeFragment;
    private ShopCarFragment shopCarFragment;
    private OrderFragment orderFragment;
    private MeFragment tabMeFragment;

    private TabWidget mTabWidget;
    /**
     * Position of the last tab the user was allowed onto. It is -1 until the first switch and is
     * the tab returned to when login is required.
     */
    private int index = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_fragment, container, false);
        fragmentTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        initTab();

        return view;
    }

    private void initTab() {
        // setup must come before any addTab, so that the host knows the child fragment manager and
        // the container for tab fragments.
        fragmentTabHost.setup(getContext(), getChildFragmentManager(), R.id.contentLayout);
        fragmentTabHost.getTabWidget().setDividerDrawable(null);
        // Clearing first keeps tabList at five entries if the view is created again.
        tabList.clear();
        tabList.add(new Tab(MainFragment.class, R.string.tab_title_main, R.drawable.tabmain));
        tabList.add(new Tab(CategorizeFragment.class, R.string.tab_title_category, R.drawable.tabcategory));
        tabList.add(new Tab(ShopCarFragment.class, R.string.tab_title_shopcar, R.drawable.tabshopcar));
        tabList.add(new Tab(OrderFragment.class, R.string.tab_title_order, R.drawable.taborder));
        tabList.add(new Tab(MeFragment.class, R.string.tab_title_me, R.drawable.tabme));
        for (int i = 0; i < tabList.size(); i++) {
            View tabView = getTabView(tabList.get(i).getIcon(), tabList.get(i).getTitle());
            // Each tab's tag is its title string. onTabChanged receives that tag as tabId and
            // matches it against the literal case labels, so those labels must equal the title
            // resources.
            TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(getString(tabList.get(i).getTitle()));//设置图片以及文字
            tabSpec.setIndicator(tabView);
            fragmentTabHost.addTab(tabSpec, tabList.get(i).getFragment(), null);
            fragmentTabHost.setTag(i);

        }
        mTabWidget = fragmentTabHost.getTabWidget();
        fragmentTabHost.setOnCustomTabChangedListener(this);
        fragmentTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
    }

    private View getTabView(int img, int name) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator_item, null);
        ((ImageView) view.findViewById(R.id.main_tab_iv)).setImageResource(img);
        view.findViewById(R.id.main_tab_iv).setEnabled(false);
        ((TextView) view.findViewById(R.id.main_tab_tv)).setText(name);
        view.findViewById(R.id.main_tab_tv).setEnabled(false);
        return view;
    }

    @Override
    public void onTabChanged(String tabId, Fragment mFragment) {
        mainFragment = (MainFragment) getChildFragmentManager().findFragmentByTag("首页");
        Log.v("zdx", "  onTabChanged " + tabId);
        int currentTab = fragmentTabHost.getCurrentTab();
        // Positions 2 and 3 are the cart and order tabs in tabList order. Without login, the host
        // goes back to the previous tab and the login screen opens with intercept set. For
        // example, tapping the cart from tab 1 returns to tab 1, and with no earlier tab, index -1
        // becomes 0 and the main tab is shown.
        if ((currentTab == 2 || currentTab == 3) && !CheckLogin.hasLogin()) {
            if (index == -1) {
                index = 0;
            }
            fragmentTabHost.setCurrentTab(index);
            Intent intent = new Intent(getContext(), LoginRegisterActivity.class);
            intent.putExtra("intercept", true);
            startActivity(intent);
            index = fragmentTabHost.getCurrentTab();
            return;
        } else {
            index = fragmentTabHost.getCurrentTab();
        }
        // Each case finds its fragment once, first by tag and then from the fragment passed in if
        // its type matches, and caches it. The fragment is refreshed only when it is attached to a
        // context.
        switch (tabId) {
            // Nothing is refreshed when the main tab is shown.
            case "首页":
                break;
            case "分类":
                if (categorizeFragment == null)
                    categorizeFragment = (CategorizeFragment) getChildFragmentManager().findFragmentByTag("分类");
                if (categorizeFragment == null && mFragment != null && mFragment instanceof CategorizeFragment) {
                    categorizeFragment = (CategorizeFragment) mFragment;
                }
                if (categorizeFragment != null && categorizeFragment.getContext() != null) {
                    categorizeFragment.updateAll();
                }
                break;
            case "购物车":
                if (shopCarFragment == null)
                    shopCarFragment = (ShopCarFragment) getChildFragmentManager().findFragmentByTag("购物车");
                if (shopCarFragment == null && mFragment != null && mFragment instanceof ShopCarFragment) {
                    shopCarFragment = (ShopCarFragment) mFragment;
                }
                if (shopCarFragment != null && shopCarFragment.getContext() != null) {
                    shopCarFragment.updateData();
                }
                break;
            case "订单":
                if (orderFragment == null)
                    orderFragment = (OrderFragment) getChildFragmentManager().findFragmentByTag("订单");
                if (orderFragment == null && mFragment != null && mFragment instanceof OrderFragment) {
                    orderFragment = (OrderFragment) mFragment;
                }
                if (orderFragment != null && orderFragment.getContext() != null) {
                    orderFragment.initPage();
                    orderFragment.initData(true);
                }

                break;
            case "我":
                if (tabMeFragment == null)
                    tabMeFragment = (MeFragment) getChildFragmentManager().findFragmentByTag("我");
                if (tabMeFragment == null && mFragment != null && mFragment instanceof MeFragment) {
                    tabMeFragment = (MeFragment) mFragment;
                }
                if (tabMeFragment != null && tabMeFragment.getContext() != null) {
                    tabMeFragment.getMessageCount();
                    tabMeFragment.getOrderTypeCount();
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so the bus no longer holds
        // this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The setters' positions follow tabList: 0 main, 1 category, 2 cart, 3 order, 4 me. Selecting
     * 2 or 3 while logged out is subject to the login check in onTabChanged.
     */
    public void setSelectTabMain() {
        fragmentTabHost.setCurrentTab(0);
    }

    public void setSelectTabMe() {
        fragmentTabHost.setCurrentTab(4);
    }

    public void setSelectTabOrder() {
        fragmentTabHost.setCurrentTab(3);
    }

    public void setSelectTabCart() {
        fragmentTabHost.setCurrentTab(2);
    }

    public void setSelectTabCatogry() {
        fragmentTabHost.setCurrentTab(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCartCount(CartCountEvent cartCountEvent) {
    }


}
