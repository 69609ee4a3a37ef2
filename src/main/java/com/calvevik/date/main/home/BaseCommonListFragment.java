/*
 * Base for paged list screens: subclasses supply the adapter and a LiveData for each request, and
 * the fragment wires refresh, load-more, loading, empty and content views around them. Load-more
 * is driven either by the adapter's LoadMoreModule or by the custom refresh layout. That choice is
 * made in initData and checked again by usesStandardLoadMore, finishLoadMore and markNoMoreData.
 * Each reload resets pageInfo and replaces the list, each load-more appends, and a filtered page
 * shorter than 20 items marks the end.
 */
package com.calvevik.date.main.home;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;

import java.util.List;

/**
 * @Description Refresh列表公共基类Fragment
 */
public abstract class BaseCommonListFragment<T, VH extends BaseViewHolder> extends BaseDataFragment {

    protected BaseQuickAdapter<T, VH> adapter;
    protected RecyclerView recyclerView;
    protected PageInfo pageInfo;

    private CustomSmartRefreshLayout refreshLayout;

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(container, R.layout.fragment_base_list);
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.loading_comm_layout);
    }

    @Override
    protected View createErrorView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.loading_error_layout);
    }

    @Override
    protected void onErrorViewReady() {
        super.onErrorViewReady();
        final View reload = findView(R.id.error_reload_tv);
        reload.setOnClickListener(new SafeClickListener() {
            // Retrying from the error view goes through the refresh layout when one exists, and
            // otherwise reloads directly.
            @Override
            protected void onClickEvent(View v) {
                if (refreshLayout != null) {
                    refreshLayout.autoRefreshDelayed();
                } else {
                    loadData(false);
                }
            }
        });
    }

    @Override
    protected void onContentReady() {
        refreshLayout = (CustomSmartRefreshLayout) findView(R.id.frag_base_list_sub_srl);
        recyclerView = (RecyclerView) findView(R.id.frag_base_list_sub_rv);
    }

    @Override
    protected void initData() {
        pageInfo = new PageInfo();
        adapter = createAdapter();

        // Adapters implementing LoadMoreModule use the adapter's own load-more, so the refresh layout's
        // load-more is switched off. Other adapters use the refresh layout's.
        if (adapter instanceof LoadMoreModule) {
            if (refreshLayout != null) {
                refreshLayout.setCustomEnableLoadMore(false);
            }
            // When isLoadMoreEnabled() returns false, load-more is not enabled on either path.
            if (isLoadMoreEnabled()) {
                adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        //上拉加载
                        loadData(true);
                    }
                });
                // The adapter's load-more does not fire for a first page that leaves the screen
                // unfilled, and fires on its own when the end of the list is reached.
                adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
                adapter.getLoadMoreModule().setAutoLoadMore(true);
                adapter.getLoadMoreModule().setEnableLoadMore(true);
            } else {
                adapter.getLoadMoreModule().setEnableLoadMore(false);
            }
        } else {
            // Here and in the refresh wiring below, refreshLayout is used without a null check, so
            // the content layout must provide frag_base_list_sub_srl.
            refreshLayout.setCustomEnableLoadMore(usesStandardLoadMore() && isLoadMoreEnabled());

            refreshLayout.setCustomLoadMoreListener(new CustomSmartRefreshLayout.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadData(true);
                }
            });
        }

        refreshLayout.setCustomRefreshListener(new CustomSmartRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
        refreshLayout.setCustomEnableRefresh(isRefreshEnabled());

        // The layout manager is set before the adapter; subclasses change the list's shape by
        // overriding createLayoutManager.
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        showLoading2();
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(requireContext());
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasErrorPage() {
        return false;
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    /**
     * True exactly when load-more belongs to the refresh layout rather than the adapter.
     */
    protected boolean usesStandardLoadMore() {
        return !(adapter instanceof LoadMoreModule);
    }

    @Override
    protected void onFirstLoad() {
        loadData(false);
    }

    protected void resetRefresh() {
        refreshLayout.autoRefreshDelayed();
    }

    protected void loadData(final boolean loadMore) {
        // Calls made before initData has created the adapter are ignored.
        if (adapter == null) return;
        if (!loadMore) {
            if (usesStandardLoadMore() && isLoadMoreEnabled()) {
                refreshLayout.setCustomNoMoreData(false);//恢复上拉组件默认样式
            }
            pageInfo.reset();
        }
        // A new observer is attached on each call with the fragment as lifecycle owner, so results
        // are delivered on the main thread only while the fragment is at least started.
        requestLiveData(loadMore).observe(this, new Observer<List<T>>() {
            @Override
            public void onChanged(List<T> list) {
                handleResult(list);
            }

            private void handleResult(List<T> list) {
                if (list != null) {
                    List<T> filtered = filterData(list);
                    // A null list, or one that filterData empties, falls through to the no-data
                    // handling below, and pageInfo is not advanced.
                    if (filtered != null && filtered.size() > 0) {
                        if (loadMore) {
                            // The size test uses the filtered count: with 20 items fetched and 3
                            // filtered out, 17 is below 20 and ends paging.
                            if (filtered.size() < 20) {
                                markNoMoreData(false);
                            } else {
                                finishLoadMore();
                            }
                            appendItems(filtered);
                        } else {
                            replaceItems(filtered);
                            // Example: a reload of 12 items shows them, then calls
                            // markNoMoreData(true), so a standard layout sets its no-more-data
                            // flag or a module adapter ends its load-more.
                            if (filtered.size() < 20) {
                                markNoMoreData(true);
                            }
                            refreshLayout.endRefresh();
                            showContent();
                        }
                        // Advanced only after a non-empty page, so an empty result leaves the page
                        // counter where it was.
                        pageInfo.nextPage();
                        return;
                    }
                }
                // An empty load-more ends paging; an empty reload stops the refresh, clears any
                // old rows and shows the empty view.
                if (loadMore) {
                    markNoMoreData(false);
                } else {
                    refreshLayout.endRefresh();
                    if (adapter != null) {
                        // The list returned by adapter.getData() is cleared in place, and then the
                        // adapter is notified.
                        List<T> beans = adapter.getData();
                        if (beans.size() > 0) {
                            beans.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                    showEmpty2();
                }
            }
        });
    }

    /**
     * Tells whichever component owns load-more that a page arrived and more may follow; does
     * nothing when load-more is disabled.
     */
    protected void finishLoadMore() {
        if (isLoadMoreEnabled()) {
            if (adapter instanceof LoadMoreModule) {
                adapter.getLoadMoreModule().loadMoreComplete();
            } else {
                refreshLayout.endLoadMore();
            }
        }
    }

    /**
     * true only comes from a short reload page. Adapters implementing LoadMoreModule ignore the flag.
     */
    protected void markNoMoreData(boolean afterReload) {
        // With load-more disabled, neither component is touched.
        if (isLoadMoreEnabled()) {
            if (adapter instanceof LoadMoreModule) {
                adapter.getLoadMoreModule().loadMoreEnd();
            } else if (afterReload) {
                refreshLayout.setCustomNoMoreData(true);
            } else {
                refreshLayout.endLoadMoreWithNoMoreData();
            }
        }
    }

    /**
     * Both hooks can be overridden; the base versions append to or replace the adapter's data.
     */
    protected void appendItems(List<T> data) {
        adapter.addData(data);
    }

    protected void replaceItems(List<T> data) {
        adapter.setList(data);
    }

    /**
     * Called with false for a reload and true for the next page; loadData observes the returned
     * LiveData once per call.
     */
    protected abstract LiveData<List<T>> requestLiveData(boolean loadMore);

    protected boolean isRefreshEnabled() {
        return true;
    }

    protected abstract BaseQuickAdapter<T, VH> createAdapter();

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /**
     * Runs on each non-null result before the size check; returning null or an empty list is
     * handled the same as no data.
     */
    protected List<T> filterData(List<T> data) {
        return data;
    }
}
