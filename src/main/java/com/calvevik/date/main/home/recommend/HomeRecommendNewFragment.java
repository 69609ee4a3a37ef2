/*
 * Shows a paged recommendation list topped by a banner and a category row, refreshed by pulling
 * down and extended by automatic load-more at the list end. A refresh chains two requests:
 * fetchBannerList fetches the banner, then passes the same row list to fetchRecordList, which adds
 * a category row, appends one RecommendItem per record and replaces the adapter data. A load-more
 * calls fetchRecordList alone and appends rows. pageInfo holds the paging state shared by the
 * records requests; it is reset on refresh and advanced after each non-empty page. onContentReady
 * must run before initData, which wires listeners onto the views and adapter that onContentReady
 * creates, and the EventBus registration made in preCreate is undone in onDestroy.
 */
package com.calvevik.date.main.home.recommend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.activity.DebugIMMsgActivity;
import com.calvevik.date.main.adapter.HomeRecommendAdapter;
import com.calvevik.date.main.bean.BannerItem;
import com.calvevik.date.main.bean.BlindDateBannerBean;
import com.calvevik.date.main.bean.EmptyItem;
import com.calvevik.date.main.bean.HomeRecommendListBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.bean.ProviderMultiEntity;
import com.calvevik.date.main.bean.RecommendCategoryItem;
import com.calvevik.date.main.bean.RecommendItem;
import com.calvevik.date.main.viewmodel.RecommendMatchModel;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.SingleMsgDialogFragment;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class HomeRecommendNewFragment extends BaseDataFragment {
    /**
     * Created lazily in getLifecycleObservers and bound to the root view in onContentReady; if the
     * observers were never requested it stays null and bindViews is skipped.
     */
    private RecommendMatchModel matchModel;
    private CustomSmartRefreshLayout refreshLayout;
    private HomeRecommendAdapter adapter;

    /**
     * Paging state for the records requests: initData sets pageSize to 50, and the page sent as
     * pageNum is reset on refresh and advanced only after a page that has records.
     */
    private PageInfo pageInfo;

    private TextView toolbarRightText;

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected List<LifecycleObserver> getLifecycleObservers() {
        List<LifecycleObserver> observers = new ArrayList<>(1);
        // The null check makes repeated calls return the same model, so the instance registered as
        // an observer is the one later bound to the views.
        if(matchModel==null){
            matchModel = new RecommendMatchModel(this);
        }
        observers.add(matchModel);
        return observers;
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        return inflateView(requireContext(),parent,R.layout.loading_comm_layout);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(parent,R.layout.fragment_home_recommend_layout);
    }

    @Override
    protected void preCreate() {
        super.preCreate();
        // Registered here and unregistered in onDestroy, so like-state events reach
        // onEventBusEvent for the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(MsgEvent event) {
        // Only type 520 events are handled; the adapter check drops events that arrive before
        // onContentReady has built the adapter.
        if (event.getType() == 520 && adapter!=null) {
            adapter.updateLikeState(event.getStatus(),event.getUserId());
        }
    }

    @Override
    protected void onContentReady() {
        // The refresh layout is fitted to the status bar only when the push feature flag is on;
        // the toolbar is fitted in every case.
        if(FeatureFlags.isPushEnabled){
            StatusBarUtils.fitContentView(requireContext(),findView(R.id.frag_hr_srl));
        }
        StatusBarUtils.fitToolbar(requireContext(),findView(R.id.hr_toolbar_rl));
        if(matchModel!=null){
            matchModel.bindViews(rootView);
        }
        refreshLayout = (CustomSmartRefreshLayout) findView(R.id.frag_hr_srl);
        toolbarRightText = (TextView) findView(R.id.hn_toolbar_right_tv);
        RecyclerView rv = (RecyclerView) findView(R.id.hr_list_rv);
        final LinearLayoutManager lm = new LinearLayoutManager(requireContext());
        rv.setLayoutManager(lm);
        // Built here rather than in initData because initData reads its load-more module and must
        // find it set.
        adapter = new HomeRecommendAdapter(this,rv,true,false);
        rv.setAdapter(adapter);
        // The title opens the debug IM message screen only when Logger reports debug; otherwise it
        // gets no click listener.
        if (Logger.isDebug()){
            findView(R.id.home_recommend_title_tv).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    startActivity(new android.content.Intent(requireContext(), DebugIMMsgActivity.class));
                }
            });
        }
    }

    @Override
    protected void initData() {
        pageInfo = new PageInfo();
        pageInfo.pageSize = 50;
        // Tapping the right toolbar text asks for confirmation first; both buttons dismiss the
        // dialog, and only confirm toggles the simple style.
        toolbarRightText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                final SingleMsgDialogFragment dialog = SingleMsgDialogFragment.newInstance(getString(R.string.switch_app_style_hint),true);
                dialog.setConfirmText(getString(R.string.confirm));
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setDialogListener(new CommDialogFragment.CommDialogListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();

                        GlobalConfigManager.getInstance().toggleSimpleStyle();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show(getChildFragmentManager(),"SingleMsgDialogFragment");
            }
        });
        // The refresh layout only handles pull-to-refresh; paging is driven by the adapter's
        // load-more module below.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadList(false);
            }
        });
        BaseLoadMoreModule loadMoreModule = adapter.getLoadMoreModule();
        // With these flags the adapter requests the next page on its own as the list end comes
        // into view, but not while the first page doesn't fill the screen.
        loadMoreModule.setEnableLoadMoreIfNotFullPage(false);
        loadMoreModule.setEnableLoadMore(true);
        loadMoreModule.setAutoLoadMore(true);
        loadMoreModule.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadList(true);
            }
        });
        // The loading view stays up until the first records response calls showContent.
        showLoading2();
    }

    @Override
    protected void onFirstLoad() {
        // The first fetch is a full refresh: the banner first, then the first page of records.
        loadList(false);
    }

    private void loadList(boolean isLoadMore){
        String accessToken;
        String accountId;
        // Credentials come from the session when a user is signed in, otherwise from the stored
        // access_token and account preferences.
        if(UserSession.getInstance().getUser()==null){
            accessToken = PreferenceStore.getString2("access_token");
            accountId = PreferenceStore.getString2("account");
        }else{
            accessToken = UserSession.getInstance().getAccessToken();
            accountId = UserSession.getInstance().getAccount();
        }
        // A fresh list for each load, so rows gathered for one response never mix with another's.
        List<ProviderMultiEntity> multiEntities = new ArrayList<>();
        if(isLoadMore){
            fetchRecordList(multiEntities,true,accessToken,accountId);
        }else {
            fetchBannerList(multiEntities,accessToken,accountId);
        }
    }

    private void fetchBannerList(final List<ProviderMultiEntity> multiEntities,final String accessToken,final String accountId){
        // Always asks for banner page 1, sending only the access token.
        final LiveDataRequest request =
                (LiveDataRequest) HttpClient.newRequest(ApiUrls.apiUrl(ApiUrls.bannerListPath))
                .addParam("page", String.valueOf(1))
                .addParam("access_token",accessToken);
        final LiveData<LiveDataRespData<BlindDateBannerBean>> liveData = request.requestLiveData(BlindDateBannerBean.class,true);
        if(liveData!=null){
            liveData.observe(this, new Observer<LiveDataRespData<BlindDateBannerBean>>() {
                @Override
                public void onChanged(LiveDataRespData<BlindDateBannerBean> respData) {
                    onBannerResult(respData);
                }
                // A banner row is added only for a successful, non-empty banner list; after a
                // failure or an empty list the records are still fetched, so the page shows
                // without a banner.
                public void onBannerResult(LiveDataRespData<BlindDateBannerBean> respData) {
                    if (respData.success) {
                        BlindDateBannerBean resultBean = respData.mData;
                        if(resultBean!=null){
                            List<BlindDateBannerBean.ListBean> list = resultBean.getList();
                            if(list!=null && list.size()>0){
                                BannerItem item = new BannerItem();
                                item.bannerList = list;
                                multiEntities.add(item);
                            }
                        }
                    }
                    // Runs in every outcome, so multiEntities reaches fetchRecordList holding zero
                    // or one banner row.
                    fetchRecordList(multiEntities,false,accessToken,accountId);
                }
            });
        }
    }

    private void fetchRecordList(final List<ProviderMultiEntity> multiEntities,final boolean isLoadMore,String accessToken,String accountId){
        // On refresh the paging state is reset before its page is read into pageNum, and the
        // category row is placed after any banner row and before the records.
        if(!isLoadMore){
            pageInfo.reset();
            multiEntities.add(new RecommendCategoryItem());
        }
        final LiveDataRequest request =
                (LiveDataRequest) HttpClient.newRequest(ApiUrls.anchorUrl(ApiUrls.recScreenRecommendListPath))
                        .addParam("access_token",accessToken)
                        .addParam("pageNum", String.valueOf(pageInfo.page))
                        .addParam("pageSize", String.valueOf(pageInfo.pageSize))
                        .addParam("userId", accountId);
        final LiveData<LiveDataRespData<HomeRecommendListBean>> liveData = request.requestLiveData(HomeRecommendListBean.class,true);
        if(liveData!=null){
            liveData.observe(this, new Observer<LiveDataRespData<HomeRecommendListBean>>() {
                @Override
                public void onChanged(LiveDataRespData<HomeRecommendListBean> respData) {
                    onRecordsLoaded(respData);
                }

                public void onRecordsLoaded(LiveDataRespData<HomeRecommendListBean> respData) {
                    // The first response of any kind replaces the loading view with the content.
                    if(!contentVisible){
                        showContent();
                    }
                    if (respData.success) {
                        HomeRecommendListBean resultBean = respData.mData;
                        if(resultBean!=null){
                            List<HomeRecommendListBean.RecordsBean> records = resultBean.getRecords();
                            if(records!=null && records.size()>0){
                                for (HomeRecommendListBean.RecordsBean item : records) {
                                    RecommendItem recommendItem = new RecommendItem();
                                    recommendItem.mRecordsBean = item;
                                    multiEntities.add(recommendItem);
                                }
                                // Worked example with pageSize 50: 30 records means no further
                                // page, so loadMoreEnd stops auto loading; 50 records keep paging
                                // open, through loadMoreComplete on a load-more, or by leaving the
                                // module untouched on refresh.
                                final int count = records.size();
                                if (isLoadMore) {
                                    // Load-more appends after the existing rows; refresh replaces
                                    // the whole list, header rows included.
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
                                // The RecommendItem wrappers still hold the record objects, so
                                // clearing the response list loses none of them.
                                records.clear();

                                // The page advances only here, after a non-empty success, so a
                                // failed or empty response does not skip a page.
                                pageInfo.nextPage();
                                return;
                            }

                        }
                    }else{
                        // A failed response shows its exception message as a toast.
                        ToastUtils.show((Object) respData.mException.getMessage());
                    }
                    // Reached after a failure, a null body or an empty records list.
                    if (isLoadMore) {
                        if (respData.success) {
                            // An empty successful page ends paging; a failed page marks load-more
                            // as failed, and the page number stays unchanged for a retry.
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    } else {
                        refreshLayout.finishRefresh();
                        if (respData.success) {
                            // A successful but empty refresh ends the list with an EmptyItem after
                            // the header rows, for example banner, category, empty; a failed
                            // refresh keeps only the header rows.
                            multiEntities.add(new EmptyItem());
                        }
                        adapter.setNewInstance(multiEntities);
                        // loadMoreEnd(true) ends paging and hides the load-more footer.
                        adapter.getLoadMoreModule().loadMoreEnd(true);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy======>");
        // Balances the register call made in preCreate.
        EventBus.getDefault().unregister(this);
    }
}
