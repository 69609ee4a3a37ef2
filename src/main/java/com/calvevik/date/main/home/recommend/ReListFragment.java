/*
 * Shows one paged list of recommended users, loading the first page on first load or
 * pull-to-refresh and appending further pages as the list end comes into view. loadList picks the
 * credentials and passes a fresh row list to fetchRecordList. fetchRecordList requests getListUrl
 * with the page held in pageInfo; when the response arrives, it replaces or appends adapter rows
 * and updates the load-more state. pageInfo is reset on refresh and advanced only after a
 * non-empty page. onContentReady must run before initData, which uses the adapter it builds, and
 * the EventBus registration made in preCreate is undone in onDestroy.
 */
package com.calvevik.date.main.home.recommend;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.adapter.HomeRecommendAdapter;
import com.calvevik.date.main.bean.EmptyItem;
import com.calvevik.date.main.bean.HomeRecommendListBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.bean.ProviderMultiEntity;
import com.calvevik.date.main.bean.RecommendItem;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Records-only recommend list, without banner or category rows. Subclasses change the endpoint
 * through getListUrl and the adapter mode through isOnlineMode.
 */
public class ReListFragment extends BaseDataFragment {
    private CustomSmartRefreshLayout refreshLayout;
    private HomeRecommendAdapter adapter;
    /**
     * Paging state: initData fixes pageSize at 50, and the page sent as pageNum is reset on
     * refresh and advanced after each page that has records.
     */
    private PageInfo pageInfo;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static ReListFragment newInstance() {
        final Bundle bundle = new Bundle();
        final ReListFragment fragment = new ReListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void preCreate() {
        super.preCreate();
        // Paired with the unregister call in onDestroy, so like-state events reach onEventBusEvent
        // while the fragment lives.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(MsgEvent event) {
        // Only type 520 is handled, and only once onContentReady has built the adapter; earlier
        // events are dropped.
        if (event.getType() == 520 && adapter!=null) {
            adapter.updateLikeState(event.getStatus(),event.getUserId());
        }
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.loading_comm_layout);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(parent, R.layout.fragment_re_list_layout);
    }

    @Override
    protected void onContentReady() {
        RecyclerView rv = (RecyclerView) findView(R.id.frag_re_rv);
        final LinearLayoutManager lm = new LinearLayoutManager(requireContext());
        rv.setLayoutManager(lm);

        // isOnlineMode is a subclass hook called here, during content setup, so an override must
        // not depend on state set later.
        adapter = new HomeRecommendAdapter(this, rv, false,isOnlineMode());
        rv.setAdapter(adapter);


        refreshLayout = (CustomSmartRefreshLayout) findView(R.id.frag_re_csrl);
        // Paging is left to the adapter's load-more module; the refresh layout only triggers full
        // reloads.
        refreshLayout.setEnableLoadMore(false);
        // The custom refresh listener calls loadList(false), which restarts paging from the reset
        // page.
        refreshLayout.setCustomRefreshListener(new CustomSmartRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                loadList(false);
            }
        });
    }

    @Override
    protected void initData() {
        pageInfo = new PageInfo();
        pageInfo.pageSize = 50;

        BaseLoadMoreModule loadMoreModule = adapter.getLoadMoreModule();
        // Auto load-more fires near the list end, but not while the first page doesn't fill the
        // screen.
        loadMoreModule.setEnableLoadMoreIfNotFullPage(false);
        loadMoreModule.setEnableLoadMore(true);
        loadMoreModule.setAutoLoadMore(true);
        loadMoreModule.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadList(true);
            }
        });
        // The loading view stays up until the first response reaches onRecordsLoaded.
        showLoading2();
    }

    @Override
    protected void onFirstLoad() {
        loadList(false);
    }

    private void loadList(boolean isLoadMore) {
        String accessToken;
        String accountId;
        // Signed-in users supply credentials from the session; otherwise the stored access_token
        // and account preferences are used.
        if (UserSession.getInstance().getUser() == null) {
            accessToken = PreferenceStore.getString2("access_token");
            accountId = PreferenceStore.getString2("account");
        } else {
            accessToken = UserSession.getInstance().getAccessToken();
            accountId = UserSession.getInstance().getAccount();
        }
        // A new list on each call keeps one response's rows separate from another's.
        fetchRecordList(new ArrayList<>(), isLoadMore, accessToken, accountId);
    }

    private void fetchRecordList(final List<ProviderMultiEntity> multiEntities, final boolean isLoadMore, String accessToken, String accountId) {
        // On refresh the reset must come before pageInfo.page is read into pageNum.
        if (!isLoadMore) {
            pageInfo.reset();
        }
        final LiveDataRequest request =
                (LiveDataRequest) HttpClient.newRequest(getListUrl())
                        .addParam("access_token", accessToken)
                        .addParam("pageNum", String.valueOf(pageInfo.page))
                        .addParam("pageSize", String.valueOf(pageInfo.pageSize))
                        .addParam("userId", accountId);
        final LiveData<LiveDataRespData<HomeRecommendListBean>> liveData = request.requestLiveData(HomeRecommendListBean.class, true);
        if (liveData != null) {
            liveData.observe(this, new Observer<LiveDataRespData<HomeRecommendListBean>>() {
                @Override
                public void onChanged(LiveDataRespData<HomeRecommendListBean> respData) {
                    onRecordsLoaded(respData);
                }

                public void onRecordsLoaded(LiveDataRespData<HomeRecommendListBean> respData) {
                    // Whatever the outcome, the first response replaces the loading view.
                    if (!contentVisible) {
                        showContent();
                    }
                    if (respData.success) {
                        HomeRecommendListBean resultBean = respData.mData;
                        if (resultBean != null) {
                            List<HomeRecommendListBean.RecordsBean> records = resultBean.getRecords();
                            if (records != null && records.size() > 0) {
                                for (HomeRecommendListBean.RecordsBean item : records) {
                                    RecommendItem recommendItem = new RecommendItem();
                                    recommendItem.mRecordsBean = item;
                                    multiEntities.add(recommendItem);
                                }
                                // With pageSize 50: 20 records end paging through loadMoreEnd; 50
                                // records keep it open, through loadMoreComplete when appending,
                                // or by leaving the module untouched on refresh.
                                final int count = records.size();
                                // Appending keeps the existing rows; refresh swaps in the new
                                // list.
                                if (isLoadMore) {
                                    adapter.addData(multiEntities);
                                    if (count < pageInfo.pageSize) {
                                        adapter.getLoadMoreModule().loadMoreEnd();
                                    } else {
                                        adapter.getLoadMoreModule().loadMoreComplete();
                                    }
                                } else {
                                    refreshLayout.finishRefresh();
                                    adapter.setNewInstance(multiEntities);
                                    if (count < pageInfo.pageSize) {
                                        adapter.getLoadMoreModule().loadMoreEnd();
                                    }
                                }
                                // The wrappers keep the record objects, so clearing the response
                                // list loses none of them.
                                records.clear();

                                // Because the page advances only here, a failed or empty page is
                                // requested again with the same pageNum.
                                pageInfo.nextPage();
                                return;
                            }

                        }
                    } else {
                        // A failed response shows its exception message as a toast.
                        ToastUtils.show((Object) respData.mException.getMessage());
                    }
                    // Reached for failures, null bodies and empty record lists.
                    if (isLoadMore) {
                        if (respData.success) {
                            // An empty successful page ends paging; after a failure,
                            // loadMoreComplete leaves load-more armed for the same page.
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    } else {
                        refreshLayout.finishRefresh();
                        if (respData.success) {
                            // A successful empty refresh shows a single EmptyItem row; a failed
                            // refresh leaves the list empty.
                            multiEntities.add(new EmptyItem());
                        }
                        adapter.setNewInstance(multiEntities);
                        // Ends paging and hides the load-more footer.
                        adapter.getLoadMoreModule().loadMoreEnd(true);
                    }
                }
            });
        }
    }

    /**
     * Endpoint hook; ReOnlineFragment swaps in the online list path while the request parameters
     * stay the same.
     */
    protected String getListUrl() {
        return ApiUrls.anchorUrl(ApiUrls.recScreenRecommendListPath);
    }

    /**
     * Adapter mode hook, read once in onContentReady when the adapter is built.
     */
    protected boolean isOnlineMode() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy======>");
        // Matches the registration made in preCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }
}
