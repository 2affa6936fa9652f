/*
 * Runs a pull-to-refresh header through four states, using a visible height that LRecyclerView
 * changes as the user drags. onMove grows or shrinks the inner container and picks normal or
 * release-to-refresh by comparing that height with measuredHeight. onRelease starts a refresh when
 * the pull went past that height and animates to the resting height, and refreshComplete shows
 * done and then folds back to zero. setState swaps the arrow, spinner and hint, and every height
 * change, animated or not, passes through setVisibleHeight, which tells onLoadingVisible.
 */
package com.zallevan.zendevo.widget.lrecycler.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.widget.lrecycler.interfaces.IRefreshHeader;

/**
 * Pull-to-refresh header: an arrow with "下拉刷新" that turns to "释放立即刷新" once pulled past
 * its height, a spinner while refreshing and "刷新完成" when done, then it folds away.
 * onLoadingVisible hears each change of the shown height.
 */
public class ArrowRefreshHeader extends LinearLayout implements IRefreshHeader {
    private static final int ROTATE_DURATION = 180;

    private final LinearLayout container;
    private final ImageView iv_arrow;
    private final ProgressBar progressBar;
    private final TextView tv_refresh_status;
    private final int measuredHeight;
    private final onLoadingVisible loadingVisible;
    private int state = STATE_NORMAL;

    public interface onLoadingVisible {
        void onVisibility(int height);
    }

    public ArrowRefreshHeader(Context context, onLoadingVisible loadingVisible) {
        super(context);
        this.loadingVisible = loadingVisible;
        // The resting height is 60dp: at density 3 it is 180px, so the arrow and spinner are 60px
        // squares and the hint's left padding is 30px.
        measuredHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        container = new LinearLayout(context);
        container.setOrientation(HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        iv_arrow = new ImageView(context);
        iv_arrow.setImageResource(R.drawable.lrecycler_arrow);
        // Starts turned 180 degrees; release-to-refresh turns it to 0, and going back to normal
        // from there turns it back.
        iv_arrow.setRotation(180);
        int arrowSize = measuredHeight / 3;
        container.addView(iv_arrow, new LayoutParams(arrowSize, arrowSize));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        container.addView(progressBar, new LayoutParams(arrowSize, arrowSize));
        tv_refresh_status = new TextView(context);
        tv_refresh_status.setText("下拉刷新");
        tv_refresh_status.setPadding(measuredHeight / 6, 0, 0, 0);
        container.addView(tv_refresh_status, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The container starts at height 0 so the header takes no room; bottom gravity keeps it
        // against the header's lower edge as it grows.
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);
        setLayoutParams(new android.support.v7.widget.RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setIndicatorColor(int colorRes) {
        int color = ContextCompat.getColor(getContext(), colorRes);
        iv_arrow.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setHintTextColor(int colorRes) {
        tv_refresh_status.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setViewBackgroundColor(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    private void setState(int newState) {
        // A call for the current state does nothing, so the arrow is not animated again and no
        // scroll is restarted.
        if (newState == state) {
            return;
        }
        if (newState == STATE_REFRESHING) {
            iv_arrow.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            // Entering refreshing animates to the resting height from wherever the pull stopped.
            smoothScrollTo(measuredHeight);
        } else if (newState == STATE_DONE) {
            iv_arrow.setVisibility(GONE);
            progressBar.setVisibility(GONE);
        } else {
            iv_arrow.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        }
        switch (newState) {
            case STATE_NORMAL:
                // Turns the arrow back only when leaving release-to-refresh.
                if (state == STATE_RELEASE_TO_REFRESH) {
                    iv_arrow.animate().rotation(180).setDuration(ROTATE_DURATION).start();
                }
                tv_refresh_status.setText("下拉刷新");
                break;
            case STATE_RELEASE_TO_REFRESH:
                iv_arrow.animate().rotation(0).setDuration(ROTATE_DURATION).start();
                tv_refresh_status.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                tv_refresh_status.setText("正在刷新...");
                break;
            case STATE_DONE:
                tv_refresh_status.setText("刷新完成");
                break;
        }
        state = newState;
    }

    @Override
    public int getVisibleHeight() {
        // Reads the container's layout height rather than its measured height, so the value is
        // current even before a layout pass.
        return container.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        // Negative heights are floored to 0, so a push upward past the top ends with the header
        // hidden.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
        if (loadingVisible != null) {
            loadingVisible.onVisibility(height);
        }
    }

    @Override
    public boolean onRelease() {
        boolean isOnRefresh = false;
        // A refresh starts only while state is below STATE_REFRESHING and the pull passed the
        // resting height: with a 180px resting height, a release at 200px starts it and one at
        // 150px folds the header to 0.
        if (getVisibleHeight() > measuredHeight && state < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            isOnRefresh = true;
        }
        // While refreshing, including a release during a refresh already running, the header
        // settles at the resting height instead of closing; true is returned only when this
        // release started the refresh.
        if (state == STATE_REFRESHING) {
            smoothScrollTo(measuredHeight);
        } else {
            smoothScrollTo(0);
        }
        return isOnRefresh;
    }

    @Override
    public void onMove(float offset, float sumOffset) {
        // Offsets are added to the current height; an upward move while the header is hidden is
        // ignored so the list itself can scroll.
        if (getVisibleHeight() > 0 || offset > 0) {
            setVisibleHeight((int) offset + getVisibleHeight());
            // The label follows the height only while state is at most STATE_RELEASE_TO_REFRESH;
            // drags in the later states change only the height.
            if (state <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > measuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    @Override
    public void onPrepare() {
        setState(STATE_RELEASE_TO_REFRESH);
    }

    @Override
    public void onReset() {
        setState(STATE_NORMAL);
    }

    @Override
    public void onRefreshing() {
        setState(STATE_REFRESHING);
    }

    @Override
    public void refreshComplete() {
        setState(STATE_DONE);
        // Done stays on screen for 200 ms, then the header folds to 0 and returns to normal.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0);
                onReset();
            }
        }, 200);
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    private void smoothScrollTo(int destHeight) {
        // Animates from the current height over 300 ms, and each frame goes through
        // setVisibleHeight, so onLoadingVisible hears every step.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
