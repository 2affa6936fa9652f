/*
 * Refresh and load-more are driven by two flags: refreshing is set when a pull is released and the
 * header's onRelease returns true, loadingData when a scroll stops near the last row, and
 * refreshComplete, which the caller must call once its data arrives, clears both. A pull does not
 * start while a refresh runs; a page load does not start while either runs or after
 * setNoMore(true). The header and footer are handed to the LRecyclerViewAdapter in setAdapter and
 * again whenever they change. Touches can also be kept from an outer CustomScrollView.
 */
package com.zallevan.zendevo.widget.lrecycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zallevan.zendevo.widget.CustomScrollView;
import com.zallevan.zendevo.widget.lrecycler.interfaces.ILoadMoreFooter;
import com.zallevan.zendevo.widget.lrecycler.interfaces.IRefreshHeader;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnLoadMoreListener;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnRefreshListener;
import com.zallevan.zendevo.widget.lrecycler.view.ArrowRefreshHeader;
import com.zallevan.zendevo.widget.lrecycler.view.LoadingFooter;

/**
 * RecyclerView with pull-to-refresh (through an IRefreshHeader shown above the rows) and
 * load-more (a footer that asks the OnLoadMoreListener for the next page when the last row
 * is reached). Its adapter is an LRecyclerViewAdapter.
 */
public class LRecyclerView extends RecyclerView {
    /**
     * Finger movement is divided by this before reaching the header, so a 100-pixel drag moves it
     * 50.
     */
    private static final float DRAG_RATE = 2.0f;

    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing = false;
    private boolean loadingData = false;
    private boolean noMore = false;
    private IRefreshHeader refreshHeader;
    private ILoadMoreFooter loadMoreFooter;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private LRecyclerViewAdapter wrapAdapter;
    /**
     * -1 means no gesture is being tracked; onTouchEvent then takes the current position as the
     * start, so a move seen without its down still has one.
     */
    private float lastY = -1;
    /**
     * Sum of the scaled moves since the last down, passed to the header with each move.
     */
    private float sumOffset;
    private CustomScrollView scrollView;
    private boolean notAllowParentScroll;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadMoreFooter = new LoadingFooter(context);
        refreshHeader = new ArrowRefreshHeader(context, null);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof LRecyclerViewAdapter) {
            wrapAdapter = (LRecyclerViewAdapter) adapter;
            wrapAdapter.setRefreshHeader(refreshHeader);
            // loadMoreEnabled is passed on here, so setLoadMoreEnabled called before setAdapter
            // still takes effect.
            wrapAdapter.setLoadMoreFooter(loadMoreFooter, loadMoreEnabled);
        }
        super.setAdapter(adapter);
    }

    public void setRefreshHeader(IRefreshHeader refreshHeader) {
        this.refreshHeader = refreshHeader;
        // Before an adapter is set, setAdapter passes the header on instead.
        if (wrapAdapter != null) {
            wrapAdapter.setRefreshHeader(refreshHeader);
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (!enabled) {
            loadMoreFooter.onReset();
        }
        if (wrapAdapter != null) {
            wrapAdapter.setLoadMoreFooter(loadMoreFooter, enabled);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** Ends a refresh or a page load; pageSize is the number of rows the caller now holds. */
    public void refreshComplete(int pageSize) {
        if (refreshing) {
            refreshing = false;
            refreshHeader.refreshComplete();
        }
        if (loadingData) {
            loadingData = false;
            // If setNoMore(true) came during the load, the footer keeps its no-more state rather
            // than being marked complete.
            if (!noMore) {
                loadMoreFooter.onComplete();
            }
        }
        if (pageSize == 0 && !noMore) {
            // A call with pageSize 0, such as after a refresh that leaves no rows, resets the
            // footer instead of leaving it as onComplete set it.
            loadMoreFooter.onReset();
        }
        if (wrapAdapter != null) {
            // Rebinding through the wrapper covers header, rows and footer at once.
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setNoMore(boolean noMore) {
        // Also ends a running page load; once noMore is true no load starts until a pull refresh
        // clears it or setNoMore(false) is called.
        loadingData = false;
        this.noMore = noMore;
        if (noMore) {
            loadMoreFooter.onNoMore();
        } else {
            loadMoreFooter.onComplete();
        }
    }

    /** Colours (resource ids) of the refresh header's indicator, hint text and background. */
    public void setHeaderViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        // Only an ArrowRefreshHeader can take these colours; another header set through
        // setRefreshHeader is left unchanged.
        if (refreshHeader instanceof ArrowRefreshHeader) {
            ArrowRefreshHeader header = (ArrowRefreshHeader) refreshHeader;
            header.setIndicatorColor(indicatorColor);
            header.setHintTextColor(hintColor);
            header.setViewBackgroundColor(backgroundColor);
        }
    }

    /** Colours (resource ids) of the load-more footer's indicator, hint text and background. */
    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        if (loadMoreFooter instanceof LoadingFooter) {
            LoadingFooter footer = (LoadingFooter) loadMoreFooter;
            footer.setIndicatorColor(indicatorColor);
            footer.setHintTextColor(hintColor);
            footer.setViewBackgroundColor(backgroundColor);
        }
    }

    public void setFooterViewHint(String loading, String noMore, String noNetWork) {
        if (loadMoreFooter instanceof LoadingFooter) {
            LoadingFooter footer = (LoadingFooter) loadMoreFooter;
            footer.setLoadingHint(loading);
            footer.setNoMoreHint(noMore);
            footer.setNoNetWorkHint(noNetWork);
        }
    }

    /** The ScrollView this list sits in; see setNotAllowParentScroll. */
    public void setScrollView(CustomScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /** While true, touches on this list keep the outer ScrollView from taking the scroll. */
    public void setNotAllowParentScroll(boolean notAllowParentScroll) {
        this.notAllowParentScroll = notAllowParentScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollView != null && notAllowParentScroll) {
            // Repeated on every event because a ViewGroup clears this request when a new gesture
            // starts.
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                sumOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A 40-pixel drag down between two moves gives deltaY 20.
                float deltaY = (ev.getRawY() - lastY) / DRAG_RATE;
                lastY = ev.getRawY();
                sumOffset += deltaY;
                if (pullRefreshEnabled && !refreshing && isOnTop()) {
                    refreshHeader.onMove(deltaY, sumOffset);
                    if (refreshHeader.getVisibleHeight() > 0) {
                        // While the header shows, super.onTouchEvent is skipped so the rows do not
                        // scroll with the pull.
                        return false;
                    }
                }
                break;
            default:
                // Up, cancel and any other action end the gesture; a true from onRelease starts
                // the refresh.
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && isOnTop() && refreshHeader.onRelease()) {
                    refreshing = true;
                    noMore = false;
                    // A refresh clears noMore and resets the footer, so load-more can start again
                    // after it.
                    loadMoreFooter.onReset();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnTop() {
        // The header view has a parent only while its row is laid out, which is taken to mean the
        // start of the list is on screen.
        return refreshHeader != null && refreshHeader.getHeaderView().getParent() != null;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more is checked only when scrolling stops, and not while a request runs, after
        // setNoMore(true), or with no listener.
        if (state != SCROLL_STATE_IDLE || onLoadMoreListener == null || !loadMoreEnabled
                || loadingData || refreshing || noMore) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // The greatest last visible position over all spans counts as the end of the view.
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisible = 0;
            for (int p : last) {
                lastVisible = Math.max(lastVisible, p);
            }
        } else {
            return;
        }
        // The footer has no height until it shows a state, so it never counts as visible: the
        // last row reaching the screen is the end.
        if (layoutManager.getChildCount() > 0 && lastVisible >= layoutManager.getItemCount() - 2
                && layoutManager.getItemCount() > layoutManager.getChildCount()) {
            loadingData = true;
            // The footer shows loading before the listener runs, so the listener may call
            // setNoMore or refreshComplete at once.
            loadMoreFooter.onLoading();
            onLoadMoreListener.onLoadMore();
        }
    }
}
