/*
 * Supplies a three-page pager whose pages are discount-list fragments, each built once in the
 * constructor with a style_param of av, used or expire; only the first also gets the price, and
 * only when it is non-empty. Each fragment is given this adapter as its title callback, so it
 * reports its item count through updateTitle, which rewrites the matching tab title with that
 * count in brackets and refreshes the pager. updateData, reached directly or through the
 * callback's updateAllData, asks all three fragments to reload.
 */
package com.zallevan.zendevo.fragment.discount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class TitleFragmentPagerAdapter extends FragmentPagerAdapter implements
		DiscountFragment.UpdateTitleCallback {

	private List<String> titles;
	private DiscountFragment discountFragment1;
	private DiscountFragment discountFragment2;
	private DiscountFragment discountFragment3;
 	private String price;

	public TitleFragmentPagerAdapter(FragmentManager mFragmentManager,
			List<String> titles,String price) {
		super(mFragmentManager);
		this.titles = titles;
		this.price=price;

		discountFragment1 = new DiscountFragment();
		Bundle bundle = new Bundle();
		bundle.putString("style_param", "av");

		if(!TextUtils.isEmpty(price)){
			bundle.putString("price", price);
		}
		discountFragment1.setArguments(bundle);
		discountFragment1.setUpdateTitleCallback(this);

		discountFragment2 = new DiscountFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putString("style_param", "used");
		discountFragment2.setArguments(bundle2);
		discountFragment2.setUpdateTitleCallback(this);

		discountFragment3 = new DiscountFragment();
		Bundle bundle3 = new Bundle();
		bundle3.putString("style_param", "expire");
		discountFragment3.setArguments(bundle3);
		discountFragment3.setUpdateTitleCallback(this);

	}

	@Override
	public int getCount() {
		return titles.size();
	}
	@Override
	public Fragment getItem(int position) {
		Fragment mFragment = null;
		Log.v("zdxregister", "     getItem      "+ position +"    ");

		// The same fragment instances are handed back on every call, so the arguments and callback
		// set on them in the constructor stay in place.
		switch (position) {
		case 0:
			mFragment = discountFragment1;
			break;
		case 1:
			mFragment = discountFragment2;
			break;
		case 2:
			mFragment = discountFragment3;
			break;
		}
		return mFragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (titles != null && titles.size() > 0) {
			return titles.get(position);
		} else {
			return null;
		}
	}
	@Override
	public void updateTitle(int size,String style) {
		// Style strings match the style_param values given in the constructor, so av renames tab
		// 0, used tab 1 and expire tab 2; for example a size of 3 with style used sets the second
		// title to 使用记录（3）. An empty or unknown style changes no title but still refreshes the
		// pager.
		if(!TextUtils.isEmpty(style)){
			if (style.equals("av")) {
				titles.set(0, "未使用（" + size + "）");
			} else if (style.equals("used")) {
				titles.set(1, "使用记录（" + size + "）");
			} else if (style.equals("expire")) {
				titles.set(2, "已过期（" + size + "）");
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void updateAllData() {
		updateData();
	}

	public void updateData(){
		if(discountFragment1 != null){
			discountFragment1.updateData();
		}
		if(discountFragment2 != null){
			discountFragment2.updateData();
		}
		if(discountFragment3 != null){
			discountFragment3.updateData();
		}
	}
}
