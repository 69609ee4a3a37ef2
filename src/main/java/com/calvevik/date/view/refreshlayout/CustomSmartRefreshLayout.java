package com.calvevik.date.view.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.d;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Gives the layout plainer method names and forwards its refresh and load-more callbacks to two
 * optional listeners.
 */
public class CustomSmartRefreshLayout extends SmartRefreshLayout implements com.scwang.smartrefresh.layout.b.b, d {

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
        // The listener is stored before registering, so an early callback already sees it. A null
        // listener keeps the registration, but callbacks then do nothing.
        a((d) this);
    }

    public void setFinishRefresh(boolean flag) {
        n(flag);
    }

    public void setCustomLoadMoreListener(final LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        a((com.scwang.smartrefresh.layout.b.b) this);
    }

    public void setFinishLoadMore(boolean flag) {
        o(flag);
    }

    public void setCustomNoMoreData(boolean flag) {
        m(flag);
    }

    public void autoLoadMore() {
        i();
    }

    public void autoRefresh() {
        h();
    }

    public void autoRefreshDelayed() {
        d(50);
    }

    public void setCustomEnableLoadMoreWhenContentNotFull(boolean enable) {
        i(enable);
    }

    public void setCustomEnableScrollContentWhenLoaded(boolean enable) {
        g(enable);
    }

    public void setCustomEnableRefresh(boolean enable) {
        c(enable);
    }

    public void setCustomEnableLoadMore(boolean enable) {
        b(enable);
    }

    public void resetLoadMore() {
        k();
    }

    public boolean isRefreshing() {
        // Only the Refreshing state counts; any other state returns false.
        return getState() == RefreshState.Refreshing;
    }

    public void setCustomHeaderInsetStart(float dp) {
        d(dp);
    }

    // Refresh callback from the layout, forwarded to the custom listener
    @Override
    public void b(j refreshLayout) {
        // A callback can arrive while no listener is set, so it is ignored then.
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    // Load-more callback from the layout, forwarded to the custom listener
    @Override
    public void a(j refreshLayout) {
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
