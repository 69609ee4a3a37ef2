/*
 * Base for the bill list pages. Each subclass supplies the request, the item list inside the
 * response, and how items reach the adapter; this class handles paging, the loading page and the
 * empty page. onContentReady builds the list and adapter before any load runs. onFirstLoad and
 * reload call loadData as a refresh, and the adapter's load-more callback calls it for the next
 * page. page is sent by the subclass requests and moves forward only when a response carries
 * items.
 */
package com.calvevik.date.main.me.wallet;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.baseadapter.BaseLoadAdapter;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.main.adapter.AccountDetailAdapter;
import com.calvevik.date.main.http.user.model.TransactionBean;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.WrapContentLinearLayoutManager;
import com.calvevik.date.view.itemdecoration.StickyItemDecoration;

import java.util.List;

/**
 * <p>收入、消费提现的基类</p>
 */

public abstract class BillSubFragment<T> extends BaseDataFragment {
    /**
     * Month filter sent by loadTransactions. It stays null until setMonth or a subclass assigns
     * it.
     */
    protected String month;
    protected RecyclerView recyclerView;
    protected AccountDetailAdapter<T> adapter;
    /**
     * One-based number of the page the next request asks for.
     */
    protected int page = 1;
    /**
     * True while the list is being dragged or is settling, as set by the scroll listener in
     * onContentReady.
     */
    private boolean scrolling;

    void setMonth(String month) {
        this.month = month;
    }

    /**
     * Returns early when the fragment is detached or its view is gone, since loadData needs the
     * adapter and uses this fragment as lifecycle owner.
     */
    void reload() {
        if (getContext() == null || viewDestroyed || getHost() == null) {
            return;
        }

        //重新设置下月份后，重新加载数据
        showLoading(true);
        loadData(false);
    }

    /**
     * Before the list exists only the scroll flag counts; it is still false then, so the page
     * reads as idle.
     */
    boolean isIdle() {
        if (recyclerView != null) {
            return !recyclerView.isComputingLayout() && !scrolling;
        } else {
            return !scrolling;
        }
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean hasEmptyPage() {
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.loading_comm_layout);
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.empty_consumer_records_layout);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_bill_sub);
    }

    @Override
    protected void onContentReady() {
        // recyclerView is assigned before createAdapter because the subclasses pass it to their
        // adapter constructors.
        recyclerView = findView(R.id.frag_bill_sub_rv);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Any state other than idle counts as scrolling, which covers both dragging and
                // settling.
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
        // Item animations are turned off. The grouped pages replace the whole list on every load.
        recyclerView.setItemAnimator(null);
        //悬浮item
        recyclerView.addItemDecoration(new StickyItemDecoration());
        //设置布局
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(requireContext()));

        adapter = createAdapter();
        // The load-more callback fetches the next page. It is set before the adapter is attached
        // to the list.
        adapter.setOnLoadMoreListener(new BaseLoadAdapter.OnLoadMoreListener() {
            @Override
            public void fetchMoreData() {
                loadData(true);
            }
        });
        recyclerView.setAdapter(adapter);
        if (isStickyEnabled()) {
            StatusBarUtils.adjustForStatusBar(requireActivity(), recyclerView);
        }
    }

    protected boolean isStickyEnabled() {
        return false;
    }

    @Override
    protected void onFirstLoad() {
        // The first load shows the loading page through showLoading2, while reload uses
        // showLoading(true).
        showLoading2();
        loadData(false);
    }

    protected abstract AccountDetailAdapter<T> createAdapter();

    /**
     * With isLoadMore false, the page goes back to 1 and the result goes through replaceItems. With
     * true, the next page goes through appendItems. A result shorter than the page size 20, which
     * every loadTransactions passes, ends paging.
     */
    private void loadData(boolean isLoadMore) {
        Logger.info("loadDataFromService==>" + isLoadMore);
        // A refresh resets page to 1 before the request is built, so loadTransactions asks for the
        // first page.
        if (!isLoadMore) {
            //刷新数据
            adapter.setState(1);
            resetPage();
        }
        // The observer is bound to this fragment's lifecycle, so a response that arrives after the
        // fragment is destroyed is not delivered.
        loadTransactions().observe(this, bean -> {
            dismissLoading();
            if (bean != null) {
                List<T> list = extractItems(bean);
                if (list != null && list.size() > 0) {
                    // page moves on only for non-empty results. Example: a refresh returning 20
                    // items leaves page at 2. A following load-more returning 7 items leaves page
                    // at 3 and sets state 4.
                    increasePage();
                    if (isLoadMore) {
                        if (list.size() < 20) {
                            //没有更多数据了
                            adapter.setState(4);
                        } else {
                            adapter.setState(1);
                        }
                        appendItems(list);
                    } else {
                        replaceItems(list);
                        if (list.size() < 20) {
                            //没有更多数据了
                            adapter.setState(4);
                        }
                        showContent();
                    }
                    return;
                }
            }
            // Reached for a null response or an empty list. On load-more, page stays unchanged and
            // state 4 is set. On a refresh, the list is cleared and the empty page is shown.
            if (isLoadMore) {
                //没有数据了
                adapter.setState(4);
            } else {
                if (adapter != null) {
                    adapter.clearItems();
                }
                showEmpty2();
            }
        });
    }

    private void increasePage() {
        page += 1;
    }

    private void resetPage() {
        page = 1;
    }

    protected abstract List<T> extractItems(TransactionBean bean);

    protected abstract void appendItems(List<T> items);

    /**
     * The default hands the list over as it is. The day-grouping pages override this.
     */
    protected void replaceItems(List<T> items) {
        adapter.setData(items);
    }

    /**
     * Passed by the subclasses to their adapter constructors. The pages use 0, 1, 2 and 3.
     */
    protected abstract int getType();

    protected abstract LiveData<TransactionBean> loadTransactions();
}
