/*
 * Wraps SmartRefreshLayout behind custom-named methods and two single-method listener interfaces.
 * Registering a custom listener also registers this layout as the library's listener, so library
 * callbacks come back here and are forwarded without the RefreshLayout argument. The end, set and
 * enable methods pass straight through to the matching library calls, so callers never touch the
 * library API directly.
 */
package com.calvevik.date.view.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class CustomSmartRefreshLayout extends SmartRefreshLayout implements OnLoadMoreListener, OnRefreshListener {

    /**
     * Stays null until setCustomRefreshListener is called; onRefresh checks for null before
     * forwarding.
     */
    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;

    public CustomSmartRefreshLayout(Context context) {
        super(context);
    }

    public CustomSmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setCustomRefreshListener(final RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        // Registering this object, not the caller's listener, lets onRefresh forward to whatever
        // listener was last stored.
        setOnRefreshListener(this);
    }

    /**
     * Call when the refresh work is done so the header runs onFinish with this success flag and
     * closes.
     */
    public void endRefresh(boolean success) {
        finishRefresh(success);
    }

    public void setCustomLoadMoreListener(final LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        setOnLoadMoreListener(this);
    }

    public void endLoadMore(boolean success) {
        finishLoadMore(success);
    }

    public void setCustomNoMoreData(boolean noMoreData) {
        setNoMoreData(noMoreData);
    }

    public void endLoadMore() {
        finishLoadMore();
    }

    public void endRefresh() {
        finishRefresh();
    }

    public void autoRefreshDelayed() {
        // Starts a refresh automatically after a 50 ms delay, without a pull from the user.
        autoRefresh(50);
    }

    public void setCustomEnableLoadMoreWhenContentNotFull(boolean enable) {
        setEnableLoadMoreWhenContentNotFull(enable);
    }

    public void setCustomEnableScrollContentWhenLoaded(boolean enable) {
        setEnableScrollContentWhenLoaded(enable);
    }

    public void setCustomEnableRefresh(boolean enable) {
        setEnableRefresh(enable);
    }

    public void setCustomEnableLoadMore(boolean enable) {
        setEnableLoadMore(enable);
    }

    public void endLoadMoreWithNoMoreData() {
        finishLoadMoreWithNoMoreData();
    }

    public boolean isRefreshing() {
        // True only in the Refreshing state; pulling, release-to-refresh and finishing states all
        // return false.
        return getState() == RefreshState.Refreshing;
    }

    public void setCustomHeaderInsetStart(float dp) {
        setHeaderInsetStart(dp);
    }

    // Refresh callback from the layout, forwarded to the custom listener
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // If no custom listener was set, the refresh is silently ignored and nothing calls
        // endRefresh.
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    // Load-more callback from the layout, forwarded to the custom listener
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
