/*
 * Shows a list's load-more state in one row that LRecyclerView drives through onLoading, onNoMore,
 * onComplete and onReset. The row stays in the list, and only its inner content is shown or set to
 * GONE, so between loads the footer takes no height. Hints and colors can be changed at any time;
 * a new hint appears at the next onLoading or onNoMore.
 */
package com.zallevan.zendevo.widget.lrecycler.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallevan.zendevo.widget.lrecycler.interfaces.ILoadMoreFooter;

/**
 * Load-more footer of LRecyclerView: a spinner with the loading hint while a page loads, the
 * no-more hint after the last page, and nothing otherwise.
 */
public class LoadingFooter extends LinearLayout implements ILoadMoreFooter {
    private final LinearLayout content;
    private final ProgressBar progressBar;
    private final TextView tv_footer_hint;
    private String loadingHint = "正在加载...";
    private String noMoreHint = "没有更多了";
    /** Hint for a page that failed for lack of network. */
    private String noNetWorkHint = "网络不给力啊，点击再试一次吧";

    public LoadingFooter(Context context) {
        super(context);
        // 12dp of padding, 36px at density 3, is used above and below the content and between the
        // spinner and the hint.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        content.setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        content.addView(progressBar);
        tv_footer_hint = new TextView(context);
        tv_footer_hint.setPadding(padding, 0, 0, 0);
        content.addView(tv_footer_hint);
        // Starts hidden, as after onReset.
        content.setVisibility(GONE);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Set here so the adapter's detach keeps these full-width, wrap-height params rather than
        // supplying its own.
        setLayoutParams(new android.support.v7.widget.RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setLoadingHint(String hint) {
        loadingHint = hint;
    }

    public void setNoMoreHint(String hint) {
        noMoreHint = hint;
    }

    public void setNoNetWorkHint(String hint) {
        noNetWorkHint = hint;
    }

    public void setIndicatorColor(int colorRes) {
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getContext(), colorRes), PorterDuff.Mode.SRC_IN);
    }

    public void setHintTextColor(int colorRes) {
        tv_footer_hint.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setViewBackgroundColor(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    @Override
    public void onNoMore() {
        content.setVisibility(VISIBLE);
        // No-more shows the text alone, with the spinner hidden.
        progressBar.setVisibility(GONE);
        tv_footer_hint.setText(noMoreHint);
    }

    @Override
    public void onLoading() {
        content.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        tv_footer_hint.setText(loadingHint);
    }

    @Override
    public void onComplete() {
        // Complete and reset both hide the content; the last text stays until the next shown state
        // replaces it.
        content.setVisibility(GONE);
    }

    @Override
    public void onReset() {
        content.setVisibility(GONE);
    }

    @Override
    public View getFootView() {
        return this;
    }
}
