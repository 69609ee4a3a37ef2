/*
 * Paged list of award records backed by the activity-scoped WelfareViewModel. initData sets up the
 * adapter with automatic load-more and a fresh PageInfo, onFirstLoad requests the first page after
 * a short delay, and the adapter's load-more callback requests each later page. Both paths go
 * through loadRecords, which replaces or appends items and advances pageInfo only when a reply
 * arrives.
 */
package com.calvevik.date.main.me.welfare;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.main.bean.AwardRecordData;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.me.adapter.AwardRecordAdapter;
import com.calvevik.date.main.me.welfare.viewmodel.WelfareViewModel;
import com.calvevik.date.view.itemdecoration.VerticalDividerItemDecoration;

import java.util.List;

/**
 * 抽到的奖励 - 详细记录
 */
public class LotteryRecordFragment extends BaseDataFragment {

    private WelfareViewModel viewModel;
    private AwardRecordAdapter adapter;
    private PageInfo pageInfo;
    private RecyclerView rvRecord;

    public static LotteryRecordFragment newInstance() {
        Bundle bundle = new Bundle();
        LotteryRecordFragment fragment = new LotteryRecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView( ViewGroup container) {
        return inflateView(container, R.layout.fragment_lottery_record_layout);
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean hasBackHandler() {
        return true;
    }

    @Override
    protected void onContentReady() {
        // A clickable root consumes touches on empty areas, so they do not reach views underneath.
        rootView.setClickable(true);
        setTopBarTitle(getString(R.string.me_record));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
        rvRecord = (RecyclerView) findView(R.id.frag_award_record_rv);
    }

    @Override
    protected void exitPage() {
        // Posts -1 to the shared view model when leaving, and the null check covers an exit before
        // initData has run.
        if (viewModel != null) {
            viewModel.postResult(-1);
        }
    }

    @Override
    protected void initData() {
        rvRecord.addItemDecoration(new VerticalDividerItemDecoration(requireContext(), AppCompatResources.getDrawable(requireContext(), R.drawable.shape_draw_card_record_divider), (int) getResources().getDimension(R.dimen.sw_dp_10)));
        viewModel = ViewModelProviders.of(requireActivity()).get(WelfareViewModel.class);
        adapter = new AwardRecordAdapter();
        BaseLoadMoreModule loadMoreModule = adapter.getLoadMoreModule();
        if (loadMoreModule != null) {
            loadMoreModule.setAutoLoadMore(true);
            // With these settings, load-more is not triggered while the list is shorter than one
            // screen, and the next page is requested automatically when the end is reached.
            loadMoreModule.setEnableLoadMoreIfNotFullPage(false);
            loadMoreModule.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadRecords();
                }
            });
        }
        rvRecord.setAdapter(adapter);
        // Starts at the first page, and loadRecords needs this object to exist before any request.
        pageInfo = new PageInfo();
    }


    @Override
    protected void onFirstLoad() {
        if (rvRecord != null) {
            // The first request is posted to the RecyclerView with a 180 ms delay, and nothing is
            // requested if the view is missing.
            rvRecord.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRecords();
                }
            }, 180);
        }
    }

    private void loadRecords() {
        viewModel.loadAwardRecords(pageInfo.page, pageInfo.pageSize).observe(this, new Observer<AwardRecordData>() {
            @Override
            public void onChanged(AwardRecordData awardRecordData) {
                // A reply with items replaces the list on the first page and appends to it on
                // later pages, while an empty or null list leaves the items untouched. A list
                // shorter than pageSize ends load-more: with a page size of 20, a reply of 7 items
                // stops paging, while 20 items keep it open. A null list counts as complete, and
                // the page advances whether or not items came back.
                if (awardRecordData != null) {
                    List<AwardRecordData.AwardRecord> list = awardRecordData.list;
                    if (list != null && list.size() > 0) {
                        if (pageInfo.isFirstPage()) {
                            adapter.setList(list);
                        } else {
                            adapter.addData(list);
                        }
                    }
                    BaseLoadMoreModule loadMoreModule = adapter.getLoadMoreModule();
                    if (loadMoreModule != null) {
                        if (list != null && list.size() < pageInfo.pageSize) {
                            loadMoreModule.loadMoreEnd();
                        } else {
                            loadMoreModule.loadMoreComplete();
                        }
                    }
                    pageInfo.nextPage();
                } else {
                    BaseLoadMoreModule loadMoreModule = adapter.getLoadMoreModule();
                    if (loadMoreModule != null) {
                        loadMoreModule.loadMoreFail();
                    }
                }
            }
        });
    }
}
