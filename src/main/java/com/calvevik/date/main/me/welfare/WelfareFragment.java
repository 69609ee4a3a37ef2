/*
 * Shows the welfare entry page as a one-item list and turns clicks on that item's two buttons into
 * page states for WelfareActivity. It posts to the activity-scoped WelfareViewModel, and the
 * activity's observer adds the team page for 3 and the draw page for 1.
 */
package com.calvevik.date.main.me.welfare;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.main.me.adapter.WelfareAdapter;
import com.calvevik.date.main.me.bean.WelfareData;
import com.calvevik.date.main.me.welfare.viewmodel.WelfareViewModel;

import java.util.ArrayList;
import java.util.List;

public class WelfareFragment extends BaseDataFragment {
    private WelfareViewModel viewModel;
    private RecyclerView recyclerView;
    private WelfareAdapter adapter;

    /**
     * Takes no arguments, but an empty bundle is still set.
     */
    public static WelfareFragment newInstance() {
        Bundle args = new Bundle();
        WelfareFragment fragment = new WelfareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createLoadingView(@Nullable ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.loading_comm_layout);
    }

    @Override
    protected View createContentView(@Nullable ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_welfare_layuout);
    }

    @Override
    protected void onContentReady() {
        findView(R.id.base_top_bar_root).setClickable(true);
        setTopBarTitle(getString(R.string.welfare));
        setTopBarLeftIconResource(R.drawable.back_black);
        recyclerView = (RecyclerView) findView(R.id.frag_welfare_rv);
    }

    @Override
    protected void initData() {
        // Fetched from the activity so that posts reach the observer in WelfareActivity.
        viewModel = ViewModelProviders.of(requireActivity()).get(WelfareViewModel.class);
        showContent();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new WelfareAdapter();
        recyclerView.setAdapter(adapter);
        List<WelfareData> data = new ArrayList<>();
        //只有一个item数据
        data.add(new WelfareData());
        // One empty WelfareData is enough for the adapter to draw the item; its buttons are wired
        // in onDataLoaded.
        adapter.setList(data);
    }

    @Override
    protected void onDataLoaded() {
        // Uses the adapter created in initData, so initData must have run first. Clicks made while
        // offline do nothing.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (!checkNetwork()) {
                    return;
                }
                //item中的立即组队事件
                if (view == findView(R.id.item_share_now_btn)) {
                    // State 3 opens TeamFragment with the ViewModel's current teamId.
                    viewModel.postResult(3);
                } else if (view == findView(R.id.item_draw_card_btn)) {
                    // State 1 opens the draw page.
                    viewModel.postResult(1);
                }
            }
        });
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean hasBackHandler() {
        return true;
    }
}
