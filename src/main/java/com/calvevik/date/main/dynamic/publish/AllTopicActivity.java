/*
 * Shows a paged list of topics and opens a topic's dynamics list when an item is tapped. Each page
 * is requested from TopicPresenter, which answers through showTopics or showLoadError. pageIndex
 * is shared by the refresh listener, those two callbacks and the first load in initData, and it
 * decides whether a reply replaces the adapter's list or extends it. The presenter is attached
 * before the first request and detached in onDestroy.
 */
package com.calvevik.date.main.dynamic.publish;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.main.dynamic.adapter.TopicAdapter;
import com.calvevik.date.main.dynamic.bean.TopicInfo;
import com.calvevik.date.main.dynamic.bean.TopicResult;
import com.calvevik.date.main.dynamic.presenter.TopicPresenter;
import com.calvevik.date.main.dynamic.presenter.TopicView;
import com.calvevik.date.main.dynamic.view.TopBarHolder;
import com.calvevik.date.tools.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

public class AllTopicActivity extends BaseActivity implements TopicView {

    private ProgressBar progressBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private TopicAdapter adapter;
    private TopicPresenter presenter;

    /**
     * 1-based page number of the latest request. showTopics and showLoadError read it, so it must
     * be updated before loadTopics is called.
     */
    private int pageIndex = 1;

    private OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // Incremented before the request so that showTopics sees a value above 1 and appends
            // the reply. showLoadError rolls it back if the request fails.
            pageIndex++;
            presenter.loadTopics(pageIndex);
        }

        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Resetting to 1 makes the reply replace the whole list instead of appending to it.
            pageIndex = 1;
            presenter.loadTopics(pageIndex);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_topic;
    }

    @Override
    protected void initView() {
        initDialogProvider();
        progressBar = findViewById(R.id.pb_loading);
        refreshLayout = findViewById(R.id.srl);
        recyclerView = findViewById(R.id.rv_all_topic);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        adapter = new TopicAdapter(this);
        recyclerView.setAdapter(adapter);
        presenter = new TopicPresenter();
        presenter.attachView(this);
        presenter.loadTopics(pageIndex);
    }

    @Override
    protected void initListener() {
        // Load-more is not triggered while the list does not fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);
        adapter.setOnTopicItemClickListener(this::openTopicDynamics);
    }

    private void openTopicDynamics(TopicInfo topicInfo) {
        TopicDynamicListActivity.start(this, topicInfo);
    }

    private void initDialogProvider() {
        ImmersionBar.setTitleBar(this, findViewById(R.id.fl_top_bar));
        TopBarHolder topBarHolder = new TopBarHolder(findViewById(R.id.fl_top_bar));
        topBarHolder.setLeftIcon(R.drawable.back_black);
        topBarHolder.setTitle(getString(R.string.dynamic_all_topic));
        topBarHolder.setBackVisible(true);
        topBarHolder.setLeftClickListener(new SafeClickListener() {

            @Override
            protected void onClickEvent(View view) {
                finish();
            }
        });
    }

    @Override
    public void showTopics(TopicResult result) {
        progressBar.setVisibility(View.GONE);
        List<TopicInfo> data = result.getList();
        if (pageIndex == 1) {
            adapter.setTopics(data);
        } else {
            adapter.appendTopics(data);
        }
        // Both indicators are ended because the callback cannot tell whether a refresh or a
        // load-more started the request.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // A page shorter than 20 items is taken as the last one. For example, 12 items set
        // no-more-data, so later load-more gestures stop requesting.
        if (data.size() < 20) {
            refreshLayout.setNoMoreData(true);
        }
    }

    @Override
    public void showLoadError() {
        progressBar.setVisibility(View.GONE);
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        ToastUtils.showToast(getString(R.string.request_fail));
        // Rolls back the failed page so the next load-more asks for it again. A failed request for
        // page 3 leaves pageIndex at 2, and the next gesture requests page 3 again. Page 1 is kept
        // as is.
        if (pageIndex > 1) {
            pageIndex--;
        }
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
