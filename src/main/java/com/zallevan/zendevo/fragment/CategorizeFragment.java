/*
 * Shows a category browser: a vertical, scrollable column of category labels beside a ViewPager
 * with one page per top-level category. updateAll fetches the category list over HTTP and refills
 * mTopClassifyModelList. It then rebuilds the label column with initTools and the pager with
 * initViewPager, so both are sized from the same list. The labels and the pager are kept in step
 * through currentItem. Tapping a label selects the page whose index equals that label's view id,
 * and selecting a page highlights its label and scrolls the label into view. With no network, the
 * retry panel replaces the content and the title bar, and tapping the panel calls updateAll again.
 */
package com.zallevan.zendevo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.SearchProductActivity;
import com.zallevan.zendevo.model.TopClassifyModel;
import com.zallevan.zendevo.model.adapter.CategorizeProductAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategorizeFragment extends Fragment {

    private LayoutInflater linflater;
    private TextView[] listMenuTextViews;
    private View[] shopViews;
    private LinearLayout toolsLayout;
    private ScrollView tools_scrollView;
    private ViewPager viewPager;
    private CategorizeProductAdapter categorizeProductAdapter;
    /**
     * The label column, the pager adapter and the bounds checks all use this list. updateAll
     * clears and refills it in place rather than replacing it.
     */
    private List<TopClassifyModel> mTopClassifyModelList = new ArrayList<>();
    /**
     * Index of the selected category, kept across reloads. updateAll resets it to 0 when the new
     * list no longer has that index.
     */
    private int currentItem = 0;
    private ImageView iv_message;
    private TextView et_search;
    private RelativeLayout ll_empty;
    private LinearLayout ll_content;
    private RelativeLayout rl_title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_categorize, container, false);
        toolsLayout = (LinearLayout) view.findViewById(R.id.tools);
        viewPager = (ViewPager) view.findViewById(R.id.goods);
        tools_scrollView = (ScrollView) view.findViewById(R.id.tools_scrollView);
        linflater = LayoutInflater.from(getContext());

        iv_message = (ImageView) view.findViewById(R.id.iv_message);
        et_search = (TextView) view.findViewById(R.id.et_search);
        // The search field acts only as a button: it opens the search screen with an empty
        // key_word and hides the keyboard, and takes no input here.
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchProductActivity.class);
                intent.putExtra("key_word", "");
                startActivity(intent);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏软键盘
                imm.hideSoftInputFromWindow(et_search.getWindowToken(),0);
            }
        });

        ll_empty = (RelativeLayout) view.findViewById(R.id.ll_empty);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
        ll_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateAll();
            }
        });

        // If the device is offline at creation, only the retry panel is shown, and no request is
        // made until the panel is tapped.
        if (!ToolUtils.isNetworkConnected()) {
            ll_empty.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
            rl_title.setVisibility(View.GONE);
        } else {
            updateAll();
        }

        return view;
    }

    public void setCurrentPage(int page) {
        // Out-of-range pages, and calls made before the view exists, are ignored rather than
        // passed to the pager.
        if (viewPager != null && page >= 0 && page < mTopClassifyModelList.size()) {
            viewPager.setCurrentItem(page);
        }
    }

    private void initViewPager() {
        // Must run after the list is filled, because the adapter is built from it.
        categorizeProductAdapter = new CategorizeProductAdapter(getChildFragmentManager(), mTopClassifyModelList);
        viewPager.setAdapter(categorizeProductAdapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    private void initTools() {
        // Both arrays are rebuilt at the list's size and indexed by category position, which
        // changeTextColor and changeTextLocation rely on.
        shopViews = new View[mTopClassifyModelList.size()];
        listMenuTextViews = new TextView[mTopClassifyModelList.size()];
        toolsLayout.removeAllViews();
        for (int i = 0; i < mTopClassifyModelList.size(); i++) {
            View view = linflater.inflate(R.layout.category_tool_layout, null);
            // The view id is the category index, which ListItemMenusClickListener passes to the
            // pager as the page to show.
            view.setId(i);
            view.setOnClickListener(ListItemMenusClickListener);
            TextView textView = (TextView) view.findViewById(R.id.tv_title);
            textView.setText(mTopClassifyModelList.get(i).name);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            toolsLayout.addView(view);
            listMenuTextViews[i] = textView;
            shopViews[i] = view;
        }
        // A saved selection beyond the new list falls back to the first label. For example,
        // currentItem 5 with 3 categories highlights label 0.
        if (currentItem < mTopClassifyModelList.size()) {
            changeTextColor(currentItem);
        } else {
            changeTextColor(0);
        }
    }

    /**
     * position must be below the list size, and initTools must have built the arrays first, or the
     * indexing fails. Every other label is reset before the chosen one gets the main-colour
     * background and white text.
     */
    private void changeTextColor(int position) {

        for (int i = 0; i < mTopClassifyModelList.size(); i++) {
            if (position != i) {
                listMenuTextViews[i].setBackgroundResource(0);
                listMenuTextViews[i].setTextColor(Color.parseColor("#313131"));
            }
        }

        listMenuTextViews[position]
                .setBackgroundResource(R.drawable.btn_bg_main_color);
        listMenuTextViews[position].setTextColor(Color.parseColor("#ffffff"));
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position);
            }
            // Highlighting and scrolling run only when the page has actually changed, so
            // reselecting the same page does no work.
            if (currentItem != position) {
                currentItem = position;
                changeTextColor(position);
                changeTextLocation(position);
            }
            currentItem = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void changeTextLocation(int clickPosition) {
        // Scrolls the label column so that the selected label's top edge sits at the top of the
        // scroll view.
        int y = shopViews[clickPosition].getTop();
        tools_scrollView.smoothScrollTo(0, y);
    }

    View.OnClickListener ListItemMenusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(v.getId());
        }
    };

    //获取所有的类目
    public void updateAll() {
        // Offline calls return silently and leave the current panels as they are.
        if (!ToolUtils.isNetworkConnected()) {
            return;
        }

        HttpRequest.getRetrofit().getAllClassify().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply that arrives after the fragment has left its activity is dropped: the
                // pager's child fragment manager is gone by then.
                if (response != null && response.body() != null && isAdded()) {
                    try {
                        // The body stream is read once here, and the log line reuses the parsed
                        // object.
                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                        Log.v("zdxddd", "   顶层分类  " + jsonObject.toString());
                        // An errno of "0" marks success. Any other value keeps the old list and
                        // only toasts errdesc when it is present and non-empty.
                        if ("0".equals(jsonObject.optString("errno"))) {
                            mTopClassifyModelList.clear();
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    TopClassifyModel topClassifyModel = new TopClassifyModel((JSONObject) jsonArray.get(i));
                                    mTopClassifyModelList.add(topClassifyModel);
                                }
                            }
                            // An empty data array empties the list but leaves the old labels and
                            // pager in place.
                            if (mTopClassifyModelList.size() > 0) {
                                initTools();
                                initViewPager();
                            }
                            // Clamps the saved page. With no adapter yet, or with currentItem 4
                            // against 3 pages, it goes back to 0.
                            if (categorizeProductAdapter == null || currentItem >= categorizeProductAdapter.getCount()) {
                                currentItem = 0;
                            }
                            viewPager.setCurrentItem(currentItem);
                            ll_empty.setVisibility(View.GONE);
                            ll_content.setVisibility(View.VISIBLE);
                            rl_title.setVisibility(View.VISIBLE);
                        } else {
                            if (jsonObject.has("errdesc") && !TextUtils.isEmpty(jsonObject.getString("errdesc"))) {
                                ToolUtils.toast(jsonObject.getString("errdesc"));
                            }
                        }
                    } catch (JSONException e) {
                        // Parse and read failures are only logged, and the panels keep whatever
                        // state they had.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request shows the retry panel, as having no network does.
                ll_empty.setVisibility(View.VISIBLE);
                ll_content.setVisibility(View.GONE);
                rl_title.setVisibility(View.GONE);
            }
        });
    }
}
