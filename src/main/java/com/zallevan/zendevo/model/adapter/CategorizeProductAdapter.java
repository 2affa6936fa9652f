/*
 * Supplies one pager page per top-level category. Each page is a new CategorizeListContentFragment
 * whose arguments carry that category's child list under the key "param", and the page count is
 * the list's size.
 */
package com.zallevan.zendevo.model.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zallevan.zendevo.fragment.product.CategorizeListContentFragment;
import com.zallevan.zendevo.model.ProductTypeModel;
import com.zallevan.zendevo.model.TopClassifyModel;

import java.util.ArrayList;
import java.util.List;

public class CategorizeProductAdapter extends FragmentStatePagerAdapter {


    private List<TopClassifyModel> mTopClassifyModelList = new ArrayList<>();

    public CategorizeProductAdapter(FragmentManager fm, List<TopClassifyModel> list) {
        super(fm);
        // Clearing empties only the initial empty list, which the next line replaces with the
        // caller's list by reference.
        mTopClassifyModelList.clear();
        mTopClassifyModelList = list;
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new CategorizeListContentFragment();
        Bundle bundle = new Bundle();
        // child is an ArrayList, so it can be put into the Bundle as a Serializable argument.
        ArrayList<ProductTypeModel> productTypeModels = mTopClassifyModelList.get(position).child;
        bundle.putSerializable("param", productTypeModels);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public int getCount() {
        return mTopClassifyModelList.size();
    }


}
