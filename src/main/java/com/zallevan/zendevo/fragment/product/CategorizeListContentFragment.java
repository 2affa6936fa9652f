/*
 * Shows the product categories passed in its arguments as a grid, or a no-data image in place of
 * the grid when that list is null or empty. Tapping a cell starts CategoryProductActvity with the
 * chosen ProductTypeModel in its extras under the key "category".
 */
package com.zallevan.zendevo.fragment.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.CategoryProductActvity;
import com.zallevan.zendevo.model.ProductTypeModel;
import com.zallevan.zendevo.model.adapter.GridViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategorizeListContentFragment extends Fragment {

    /**
     * Argument key under which the creator must put the category list as a Serializable List of
     * ProductTypeModel.
     */
    public final static String PARAM = "param";
    private GridView gridView;
    private ImageView iv_no_data;
    private GridViewAdapter adapter;
    /**
     * Starts empty but is replaced by the argument value in onCreateView, which may be null.
     */
    public List<ProductTypeModel> productTypeModels = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.category_grid, null);
        gridView = (GridView) view.findViewById(R.id.GridViewList);
        iv_no_data = (ImageView) view.findViewById(R.id.iv_no_data);
        // Needs arguments to be set, or getArguments returns null and this call throws. The cast
        // is unchecked, so a wrong element type only fails when an element is used.
        productTypeModels = (List<ProductTypeModel>) getArguments().getSerializable(PARAM);

        if (productTypeModels == null || productTypeModels.size() == 0) {
            iv_no_data.setVisibility(View.VISIBLE);

            gridView.setVisibility(View.GONE);
        } else {
            iv_no_data.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }


        adapter = new GridViewAdapter(getActivity(), productTypeModels);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes productTypeModels directly, which matches because the adapter
                // was built on this same list.
                ProductTypeModel category = productTypeModels.get(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("category", category);
                intent.putExtras(bundle);
                intent.setClass(getContext(), CategoryProductActvity.class);
                startActivity(intent);

            }
        });


        return view;
    }

}
