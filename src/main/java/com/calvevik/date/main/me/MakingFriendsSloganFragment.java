/*
 * Shows a paged list of slogans the user can pick from, passing each choice to a view model shared
 * at activity scope. onContentReady binds the views, initData builds the adapter and paging state,
 * and onDataLoaded wires the listeners. onFirstLoad then starts the first fetch after a short
 * delay. Every fetch goes through toggleLifecycleObservers, and its result reaches handleSlogans,
 * which replaces the list or appends to it and moves pageInfo forward. A true value from the view
 * model's loading signal resets paging and fetches again from the start.
 */
package com.calvevik.date.main.me;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.bean.SloganBean;
import com.calvevik.date.main.me.adapter.SloganListAdapter;
import com.calvevik.date.main.me.viewmodel.BasicInfoViewModel;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.view.itemdecoration.VerticalDividerItemDecoration;

import java.util.List;

public class MakingFriendsSloganFragment extends BaseDataFragment {

    private TextView customTv;
    private RecyclerView recyclerView;

    private BasicInfoViewModel basicInfoViewModel;
    private SloganListAdapter sloganListAdapter;
    /**
     * Holds the page to request next and the page size; it is reset before a refresh and advanced
     * after each successful response.
     */
    private PageInfo pageInfo;

    public static MakingFriendsSloganFragment newInstance() {
        return new MakingFriendsSloganFragment();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_making_friends_slogan_layout);
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected void onContentReady() {
        recyclerView = (RecyclerView) findView(R.id.frag_slogan_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        customTv = (TextView) findView(R.id.frag_slogan_custom_tv);
        // Makes the root consume taps on empty space so they do not fall through to views
        // underneath.
        rootView.setClickable(true);
    }

    @Override
    protected void initData() {
        // Scoped to the activity rather than the fragment, so the slogan set here is visible to
        // anything else that gets this view model from the same activity.
        basicInfoViewModel = ViewModelProviders.of(requireActivity()).get(BasicInfoViewModel.class);
        sloganListAdapter = new SloganListAdapter();
        recyclerView.addItemDecoration(new VerticalDividerItemDecoration(requireContext(), ResourcesCompat.getDrawable(getResources(), R.drawable.item_slogan_list_divider_bg, null)));
        recyclerView.setAdapter(sloganListAdapter);

        pageInfo = new PageInfo();
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        sloganListAdapter.setOnItemClickListener((OnItemClickListener) (adapter, view, position) -> {
            List<?> data = adapter.getData();
            // Guards the cast and lookup so a click on an empty list does nothing.
            if (data.size() > 0) {
                basicInfoViewModel.setSloganData((SloganBean) data.get(position));
            }
        });

        customTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // This click does nothing else here; only the shared view model reacts to it.
                basicInfoViewModel.setSys(2);
            }
        });

        BaseLoadMoreModule loadMoreModule = sloganListAdapter.getLoadMoreModule();
        // The next page is fetched automatically near the end of the list, but not when the first
        // page is too short to fill the screen.
        loadMoreModule.setAutoLoadMore(true);
        loadMoreModule.setEnableLoadMoreIfNotFullPage(false);
        // A load-more fetch uses pageInfo.page, which the last successful response already
        // advanced.
        loadMoreModule.setOnLoadMoreListener((OnLoadMoreListener) () -> toggleLifecycleObservers(true));

        // Only true values act (see handleLoading); false is ignored.
        basicInfoViewModel.getLoading().observe(this, this::handleLoading);
    }

    @Override
    protected void onFirstLoad() {
        if (recyclerView != null) {
            // Waits 150 ms before the first fetch and skips it if the fragment has lost its
            // activity in the meantime.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    // false means the result replaces the list instead of being appended.
                    toggleLifecycleObservers(false);
                }
            }, 150L);
        }
    }

    private void handleLoading(Boolean show) {
        if (show) {
            showLoading(true);
            // Reset comes before the fetch, so the refresh asks for the first page.
            pageInfo.reset();
            toggleLifecycleObservers(false);
        }
    }

    private void handleSlogans(CommRespData<List<SloganBean>> data) {
        dismissLoading();
        if (data.success) {
            // The page advances on any success, even one with no items.
            pageInfo.nextPage();
            if (data.isLoadMore) {
                if (data.mData != null)
                    sloganListAdapter.addData(data.mData);
            } else {
                if (data.mData != null)
                    sloganListAdapter.setList(data.mData);
            }

            // 处理加载更多
            BaseLoadMoreModule loadMoreModule = sloganListAdapter.getLoadMoreModule();
            // A full page means more may follow: with a pageSize of 20, 20 items keeps load-more
            // on, while 7 items or null data marks the end.
            if (data.mData != null && data.mData.size() >= pageInfo.pageSize) {
                loadMoreModule.loadMoreComplete();
            } else {
                loadMoreModule.loadMoreEnd();
            }
        } else {
            // Only a load-more request has a footer to mark as failed; a failed refresh just shows
            // the toast.
            if (data.isLoadMore) {
                sloganListAdapter.getLoadMoreModule().loadMoreFail();
            }
            // Uses a generic message when the response carries no error text.
            if (TextUtils.isEmpty(data.errorMsg)) {
                ToastUtils.show(getString(R.string.request_fail));
            } else {
                ToastUtils.show(data.errorMsg);
            }
        }
    }

    public void toggleLifecycleObservers(boolean loadMore) {
        // Each call observes the returned data with this fragment's lifecycle, and handleSlogans
        // gets the result.
        basicInfoViewModel.loadSlogans(0, loadMore, pageInfo.page, pageInfo.pageSize).observe(this, this::handleSlogans);
    }
}
