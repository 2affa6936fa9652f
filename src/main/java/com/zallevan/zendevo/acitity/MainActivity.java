/*
 * Hosts either the splash fragment or the tab container in rl_main, and swaps the first for the
 * second when a PermissionChangeEvent arrives. Tab requests come as boolean extras on the
 * launching intent or a new intent. Until the container has a view they wait in pendingTabIntent,
 * and they are replayed right after the swap. The permission result for request 321 is forwarded
 * back to the splash fragment.
 */
package com.zallevan.zendevo.acitity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.fragment.ContainerFragment;
import com.zallevan.zendevo.fragment.TableScreenFragment;
import com.zallevan.zendevo.model.PermissionChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 启动页：先显示闪屏（TableScreenFragment），闪屏结束后换成五个标签页（ContainerFragment）。
 * 其他页面用 selectTabMain / selectTabCategory / selectTabLive（购物车）/ selectTabOrder /
 * selectTabMe 回到指定的标签页。
 */
public class MainActivity extends BaseActivity {

    private static final String TAG_SPLASH = "splash";
    private static final String TAG_CONTAINER = "container";

    private TableScreenFragment tableScreenFragment;
    private ContainerFragment containerFragment;
    /**
     * 闪屏期间收到的选择标签的 Intent，标签页出现后再处理
     */
    private Intent pendingTabIntent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        // After recreation the fragment manager has already restored its fragments, so they are
        // found by tag instead of adding a second splash on top.
        if (savedInstanceState != null) {
            containerFragment = (ContainerFragment) getSupportFragmentManager().findFragmentByTag(TAG_CONTAINER);
            tableScreenFragment = (TableScreenFragment) getSupportFragmentManager().findFragmentByTag(TAG_SPLASH);
        }
        if (containerFragment == null && tableScreenFragment == null) {
            tableScreenFragment = new TableScreenFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.rl_main, tableScreenFragment, TAG_SPLASH).commit();
        }
        selectTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest request for any later reader.
        setIntent(intent);
        selectTab(intent);
    }

    /**
     * 闪屏结束：换成标签页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processPermission(PermissionChangeEvent event) {
        // A repeated event after the swap, or one arriving while the activity is finishing, does
        // nothing.
        if (containerFragment != null || isFinishing()) {
            return;
        }
        containerFragment = new ContainerFragment();
        // commitNow runs the replace at once, so the pending tab can be applied a few lines below.
        // If the container's view is still missing, selectTab just stores the intent again.
        getSupportFragmentManager().beginTransaction().replace(R.id.rl_main, containerFragment, TAG_CONTAINER)
                .commitNowAllowingStateLoss();
        tableScreenFragment = null;
        if (pendingTabIntent != null) {
            Intent intent = pendingTabIntent;
            pendingTabIntent = null;
            selectTab(intent);
        }
    }

    private void selectTab(Intent intent) {
        if (intent == null) {
            return;
        }
        // Only the newest request is kept; an earlier pending intent is overwritten.
        if (containerFragment == null || containerFragment.getView() == null) {
            pendingTabIntent = intent;
            return;
        }
        // The first true extra wins, in this order. An intent with both selectTabOrder and
        // selectTabMe opens the order tab, and selectTabLive opens the cart tab.
        if (intent.getBooleanExtra("selectTabMain", false)) {
            containerFragment.setSelectTabMain();
        } else if (intent.getBooleanExtra("selectTabCategory", false)) {
            containerFragment.setSelectTabCatogry();
        } else if (intent.getBooleanExtra("selectTabLive", false)) {
            containerFragment.setSelectTabCart();
        } else if (intent.getBooleanExtra("selectTabOrder", false)) {
            containerFragment.setSelectTabOrder();
        } else if (intent.getBooleanExtra("selectTabMe", false)) {
            containerFragment.setSelectTabMe();
        }
    }

    /**
     * 闪屏在这里申请存储权限（请求码 321），结果交回闪屏处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321 && tableScreenFragment != null && tableScreenFragment.isAdded()) {
            // The request code is passed again as the result code, with no data; the splash
            // fragment is the one that interprets 321.
            tableScreenFragment.onActivityResult(requestCode, 321, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
