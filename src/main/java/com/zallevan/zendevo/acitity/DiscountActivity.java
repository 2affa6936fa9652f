/*
 * Shows the coupon screen as three tabs backed by TitleFragmentPagerAdapter, which receives the
 * tab titles and an optional price from the caller. The tab labels carry fixed zero counts rather
 * than loaded numbers. Every exit from the screen also hides the soft keyboard.
 */
package com.zallevan.zendevo.acitity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.fragment.discount.TitleFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DiscountActivity extends BaseActivity {

    private TabLayout tl_tab;
    private ViewPager vp_viewpager;
    private TextView tv_title;
    private ImageView iv_back;
    private Boolean isCheck = false;
    /**
     * Empty unless the caller passes a price extra. It is forwarded unchanged to the pager
     * adapter.
     */
    private String price = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_activity);
        vp_viewpager = (ViewPager) findViewById(R.id.vp_viewpager);
        tl_tab = (TabLayout) findViewById(R.id.tabs);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("优惠券");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        isCheck = getIntent().getBooleanExtra("is_check", false);
        if (getIntent().hasExtra("price")) {
            price = getIntent().getStringExtra("price");
        }
        List<String> titles = new ArrayList<>();
        titles.add("未使用（0）");
        titles.add("使用记录（0）");
        titles.add("已过期（0）");
        tl_tab.addTab(tl_tab.newTab().setText(titles.get(0)));
        tl_tab.addTab(tl_tab.newTab().setText(titles.get(1)));
        tl_tab.addTab(tl_tab.newTab().setText(titles.get(2)));
        tl_tab.setTabGravity(TabLayout.GRAVITY_FILL);
        // The adapter gets the same title list used for the tabs, so tab labels and pages line up
        // by index.
        TitleFragmentPagerAdapter adapter = new TitleFragmentPagerAdapter(getSupportFragmentManager(), titles, price);
        vp_viewpager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every tab's page alive once created, so switching
        // tabs does not rebuild them.
        vp_viewpager.setOffscreenPageLimit(3);
        tl_tab.setupWithViewPager(vp_viewpager);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        super.finish();
        hideSoftInput();
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(iv_back.getWindowToken(), 0);
    }
}
