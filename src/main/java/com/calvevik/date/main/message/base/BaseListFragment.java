/*
 * Base fragment for a paged, pull-to-refresh list backed by LiveData. initData builds the adapter
 * from createAdapter and wires up the RecyclerView. onFirstLoad shows the loading page and starts
 * a refresh, and the refresh layout's pull and load-more gestures call toggleLifecycleObservers
 * with false or true. Each load asks the subclass for a LiveData, handles its first result, then
 * updates pageNum, the list and the refresh state, and posts a MsgEvent built from the first item.
 * Subclasses supply the adapter, the data source and the event type, and may filter results or
 * handle item clicks.
 */
package com.calvevik.date.main.message.base;

import android.view.View;
import android.view.ViewGroup;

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
import com.calvevik.date.view.itemdecoration.VerticalDividerItemDecoration;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseListFragment<T, VH extends BaseViewHolder> extends BaseDataFragment {

    protected RecyclerView recyclerView;
    protected CustomSmartRefreshLayout refreshLayout;
    protected BaseQuickAdapter<T, VH> adapter;
    /**
     * Page to request next: reset to 1 by onConnected on each refresh, and raised by one after
     * each non-empty result.
     */
    protected int pageNum = 1;
    protected boolean loadMoreEnabled = true;

    @Override
    protected View createEmptyView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.empty_consumer_records_layout);
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.loading_comm_layout);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_base_list);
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
        return false;
    }

    /**
     * Runs at the start of every refresh, before getDataLiveData, so pageNum is 1 when the first
     * page is requested.
     */
    protected void onConnected() {
        pageNum = 1;
    }

    /**
     * Returning true applies the status bar adjustment to the refresh layout in onContentReady; a
     * subclass returns false to skip it.
     */
    public boolean onDisconnected() {
        return true;
    }

    @Override
    protected void onContentReady() {
        refreshLayout = findView(R.id.frag_base_list_sub_srl);
        recyclerView = findView(R.id.frag_base_list_sub_rv);

        refreshLayout.setCustomRefreshListener(() -> {
            toggleLifecycleObservers(false);
        });
        refreshLayout.setCustomLoadMoreListener(() -> {
            toggleLifecycleObservers(true);
        });
        if (onDisconnected()) {
            StatusBarUtils.applyTo(requireActivity(), refreshLayout);
        }
    }

    @Override
    protected void initData() {
        adapter = createAdapter();
        // Adding 0.5 before the int cast rounds the pixel size to the nearest whole value, e.g.
        // 11.6 becomes 12.
        int spaces = (int) (getResources().getDimension(R.dimen.sw_dp_11) + 0.5f);
        recyclerView.addItemDecoration(new VerticalDividerItemDecoration(
                requireContext(),
                getResources().getDrawable(R.drawable.divider_comm_drawable),
                spaces));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onFirstLoad() {
        showLoading2();
        toggleLifecycleObservers(false);
    }

    /**
     * Called on every load after pageNum is set for that load; the returned LiveData is observed
     * only until its first value arrives.
     */
    protected abstract LiveData<List<T>> getDataLiveData();

    protected void toggleLifecycleObservers(boolean isPagerLoadMore) {

        // Only a refresh clears the no-more-data flag and resets the page; a load-more keeps both.
        if (!isPagerLoadMore) {
            refreshLayout.setCustomNoMoreData(false);
            onConnected();
        }
        LiveData<List<T>> dataLiveData = getDataLiveData();
        dataLiveData.observe(this, list ->  {
            // Each load makes a new LiveData, so its observer goes once the answer is in.
            dataLiveData.removeObservers(this);
            if (list != null) {
                List<T> validDatas = filterData(list);
                // A null result from filterData is handled the same as an empty one.
                if (validDatas != null && validDatas.size() > 0) {
                    nextPage();
                    if (isPagerLoadMore) {
                        // A page with fewer than 20 items, counted after filtering, is treated as
                        // the last one. For example, 15 items on load-more end paging, while 20
                        // items leave it open.
                        if (validDatas.size() < 20) {
                            refreshLayout.endLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.endLoadMore();
                        }
                        appendItems(validDatas);
                    } else {
                        setItems(validDatas);
                        // Example: a first refresh that returns 15 items raises pageNum from 1 to
                        // 2, replaces the list and turns off further loading.
                        if (validDatas.size() < 20) {
                            refreshLayout.setCustomNoMoreData(true);
                        }
                        refreshLayout.endRefresh();
                        showContent();
                    }
                } else {
                    //返回来的是空集合列表
                    if (isPagerLoadMore) {
                        refreshLayout.endLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.endRefresh();
                        if (adapter != null) {
                            adapter.getData().clear();
                            adapter.notifyDataSetChanged();
                        }
                        showEmpty2();
                    }
                }
            } else {
                // A null list is handled like an empty one: a load-more stops paging and keeps the
                // items already shown, while a refresh clears the adapter and shows the empty
                // page.
                if (isPagerLoadMore) {
                    refreshLayout.endLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.endRefresh();
                    if (adapter != null) {
                        adapter.getData().clear();
                        adapter.notifyDataSetChanged();
                    }
                    showEmpty2();
                }
            }
            // Runs after every result, including empty and null ones; it posts an event only while
            // the adapter holds items.
            sendMessageEvent();
        });
    }

    private void nextPage() {
        pageNum++;
    }

    protected List<T> filterData(List<T> dataList) {
        return dataList;
    }

    protected void appendItems(List<T> data) {
        adapter.addData(data);
    }

    protected void setItems(List<T> data) {
        adapter.setList(data);
    }

    protected abstract BaseQuickAdapter<T, VH> createAdapter();

    @Override
    protected void onDataLoaded() {
        // Clicks are forwarded through onAdapterItemClick to onItemClick, which subclasses
        // override; the adapter must already have been created in initData.
        adapter.setOnItemClickListener((com.chad.library.adapter.base.listener.OnItemClickListener) (adapter, view, position) -> {
            onAdapterItemClick(adapter, view, position);
        });
    }

    private void onAdapterItemClick(BaseQuickAdapter adapter, View view, int position) {
        onItemClick(view, position);
    }

    protected void onItemClick(View view, int position) {

    }

    protected void sendMessageEvent() {
        if (adapter.getData().size() > 0) {
            MsgEvent msgEvent = new MsgEvent();
            // Event types 1, 2 and 3 map to message types 28, 29 and 30; any other value leaves
            // the type unset.
            if (getEventType() == 1) {
                msgEvent.setType(28);
            }else if (getEventType() == 2) {
                msgEvent.setType(29);
            } else if (getEventType() == 3) {
                msgEvent.setType(30);
            }
            // The first item is cast to FriendBean, so T must be FriendBean or a subtype, or this
            // throws ClassCastException; that item's total becomes the event amount.
            msgEvent.setAmount(((FriendBean) adapter.getData().get(0)).getTotal());
            EventBus.getDefault().post(msgEvent);
        }
    }

    protected abstract int getEventType();
}
