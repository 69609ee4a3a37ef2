/*
 * Base for paged friend lists shown in a RecyclerView with pull-to-refresh and load-more.
 * Subclasses supply the adapter, the data-source LiveData and a list type. This class requests
 * data on first show, on refresh and on load-more. handleListData then fills or extends the
 * adapter, advances pageIndex, decides from a page size of 20 whether more pages exist, and
 * switches between the content and empty views. After each result it posts a MsgEvent carrying the
 * first item's total, which casts that item to FriendBean.
 */
package com.calvevik.date.main.message;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.http.user.model.FriendBean;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseMessageFriendListFragment<T, VH extends BaseViewHolder> extends BaseDataFragment {

    protected CustomSmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected BaseQuickAdapter<T, VH> adapter;

    private FrameLayout rootLayout;

    /**
     * Page counter that starts at 1. onConnected resets it on refresh, and nextPage adds one after
     * each non-empty result.
     */
    protected int pageIndex = 1;
    protected boolean hasMoreData = true;

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return inflateView(requireContext(), container,
                R.layout.loading_comm_layout);
    }

    @Override
    protected boolean hasEmptyPage() {
        return true;
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        return inflateView(requireContext(), container,
                R.layout.empty_consumer_records_layout);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_base_message_friend_list);
    }

    protected void onConnected() {
        pageIndex = 1;
    }

    @Override
    protected void onContentReady() {
        refreshLayout = (CustomSmartRefreshLayout) findView(R.id.frag_base_list_sub_srl);
        recyclerView = (RecyclerView) findView(R.id.frag_base_list_sub_rv);
        rootLayout = (FrameLayout) findView(R.id.fl_root);
        // Sets a header inset of 5 dp; unit 1 is TypedValue.COMPLEX_UNIT_DIP.
        refreshLayout.setCustomHeaderInsetStart(TypedValue.applyDimension(1, 5f, getResources().getDisplayMetrics()));
        // A refresh reloads from page 1, while load-more continues from the current pageIndex.
        refreshLayout.setCustomRefreshListener(new CustomSmartRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                toggleLifecycleObservers(false);
            }
        });
        refreshLayout.setCustomLoadMoreListener(new CustomSmartRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                toggleLifecycleObservers(true);
            }
        });

        if (needsStatusBarPadding()) {
            StatusBarUtils.adjustForStatusBar(requireActivity(), rootLayout);
        }
    }

    @Override
    protected void initData() {
        // The adapter is created here, before onDataLoaded attaches the item click listener to it.
        adapter = createAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onFirstLoad() {
        // Shows the loading page and then requests the first page as a refresh.
        showLoading2();
        toggleLifecycleObservers(false);
    }


    /**
     * Each call observes the LiveData that getDataSource returns at that moment. A refresh first
     * clears the no-more-data state and resets pageIndex to 1.
     */
    protected void toggleLifecycleObservers(boolean isLoadMore) {
        if (!isLoadMore) {
            refreshLayout.setCustomNoMoreData(false);
            onConnected();
        }
        // The observer is tied to this fragment's lifecycle, so results stop arriving once it is
        // destroyed.
        getDataSource().observe(this, list -> handleListData(isLoadMore, list));
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    /**
     * Example: a refresh that returns 12 items sets the list, marks no more data because 12 is
     * under 20, ends the refresh, shows content and moves pageIndex to 2. A load-more that returns
     * 20 items appends them and keeps loading open. An empty or null result ends load-more with no
     * more data, or on a refresh clears the list and shows the empty page.
     */
    private void handleListData(boolean isLoadMore, List list) {
        if (list != null) {
            // filterData can shrink the list, and the size checks against 20 use the filtered
            // size.
            List<T> dataList = filterData(list);
            if (dataList != null && dataList.size() > 0) {
                nextPage();
                if (isLoadMore) {
                    if (dataList.size() < 20) {
                        refreshLayout.endLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.endLoadMore();
                    }
                    addData(dataList);
                } else {
                    setData(dataList);
                    if (dataList.size() < 20) {
                        refreshLayout.setCustomNoMoreData(true);
                    }
                    refreshLayout.endRefresh();
                    showContent();
                }
            } else {
                if (isLoadMore) {
                    refreshLayout.endLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.endRefresh();
                    if (adapter != null) {
                        List<T> oldData = adapter.getData();
                        // Emptying the adapter's list means sendUpdateEvent below finds no items
                        // and posts nothing.
                        oldData.clear();
                    }
                    showEmpty2();
                }
            }
            sendUpdateEvent();
        } else {
            if (isLoadMore) {
                refreshLayout.endLoadMoreWithNoMoreData();
            } else {
                refreshLayout.endRefresh();
                if (adapter != null) {
                    List<T> oldData = adapter.getData();
                    oldData.clear();
                }
                showEmpty2();
            }
            sendUpdateEvent();
        }
    }

    @Override
    protected void onDataLoaded() {
        // Item clicks go to onItemClick with the view and its position.
        adapter.setOnItemClickListener((adapter1, view, position) -> onItemClick(view, position));
    }


    private void nextPage() {
        pageIndex = pageIndex + 1;
    }

    protected void addData(List<T> data) {
        adapter.addData(data);
    }

    protected void setData(List<T> data) {
        adapter.setList(data);
    }

    protected List<T> filterData(List<T> dataList) {
        return dataList;
    }

    protected void sendUpdateEvent() {
        // Posts only when the list has items. List types 1, 2 and 3 map to event types 28, 29 and
        // 30, and the amount is the total taken from the first item as a FriendBean.
        if (adapter.getData().size() > 0) {
            MsgEvent msgEvent = new MsgEvent();
            if (getListType() == 1) {
                msgEvent.setType(28);
            } else if (getListType() == 2) {
                msgEvent.setType(29);
            } else if (getListType() == 3) {
                msgEvent.setType(30);
            }
            msgEvent.setAmount(((FriendBean) adapter.getData().get(0)).getTotal());
            EventBus.getDefault().post(msgEvent);
        }
    }

    /**
     * Subclasses return false to skip the status bar padding on the root layout.
     */
    public boolean needsStatusBarPadding() {
        return true;
    }

    protected abstract BaseQuickAdapter<T, VH> createAdapter();

    protected abstract int getListType();

    protected abstract LiveData<List<T>> getDataSource();


    /**
     * Does nothing by default; subclasses override it to react to taps.
     */
    protected void onItemClick(View view, int position) {

    }
}
