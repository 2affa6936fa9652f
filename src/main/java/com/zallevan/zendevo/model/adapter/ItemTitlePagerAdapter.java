/*
 * Serves the pages of a FragmentPagerAdapter from a fixed list of fragments, each titled by the
 * entry of titles at the same index.
 */
package com.zallevan.zendevo.model.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 商品详情的标签页：每页一个fragment，标题按位置取自titles，供PagerSlidingTabStrip显示。
 */
public class ItemTitlePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;
    private String[] titles;

    public ItemTitlePagerAdapter(FragmentManager fm, List<Fragment> fragmentList, String[] titles) {
        super(fm);
        this.fragmentList = fragmentList;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page count comes from fragmentList alone, so titles needs at least as many entries
        // or this read goes out of bounds.
        return titles[position];
    }
}
