/*
 * Shows a paged, filterable list of recommended users in a refreshable RecyclerView.
 * onContentReady looks up the views. initData registers with EventBus and builds the adapter.
 * onFirstLoad fetches the first page, and onDataLoaded attaches the refresh, load-more and
 * item-child click listeners. Every fetch goes through requestHomePageList, which sends the
 * current city and age filters and the page counter held in pageInfo. Its success handler either
 * replaces the list (first page) or appends to it, then advances the counter, while EventBus
 * messages change the filters, sync follow flags or scroll to the top and refresh.
 */
package com.calvevik.date.main.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.HomePageListAdapter;
import com.calvevik.date.main.bean.HomePageListBean;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.ChatEntryHelper;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGACallback;

import java.util.Collection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页列表
 */
public class ListFragment extends BaseDataFragment {

    private SVGAImageView loadingSvga;
    private CustomSmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FrameLayout emptyContainer2;
    private HomePageListAdapter adapter;
    /**
     * Shared page counter: reset before a full reload, read when each request is built and
     * advanced after each successful response. The first-page check in the response handler is
     * correct only because reset happens before the request is sent.
     */
    private PageInfo pageInfo;
    private FrameLayout homeListContainer;
    /**
     * The filters start empty and zero, which requestHomePageList treats as no filter; only a type
     * 20 event in onMsgEvent assigns them.
     */
    private String placeCityCode="";
    private int ageMin=0;
    private int ageMax=0;

    public static ListFragment newInstance() {
        final ListFragment fragment = new ListFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_list);
    }

    @Override
    protected void onContentReady() {
        refreshLayout = findView(R.id.srl_home_page_list);
        recyclerView = findView(R.id.rv_home_page_list);
        homeListContainer = findView(R.id.fl_homa_page_list);
        emptyContainer2 = findView(R.id.fl_no_fate);
        loadingSvga = findView(R.id.svgaimg_homepage_list);
        // In test mode the list container also gets status bar padding here, in addition to the
        // adjustForStatusBar call made in initData.
        if(FeatureFlags.isTestMode){
            StatusBarUtils.adjustForStatusBarPadding(requireContext(),findView(R.id.fl_homa_page_list));
        }

    }

    @Override
    protected void initData() {
        // Registration happens here and is undone in onDestroy; onMsgEvent relies on adapter and
        // pageInfo, which are created just below on the same thread.
        EventBus.getDefault().register(ListFragment.this);
        StatusBarUtils.adjustForStatusBar(requireContext(),homeListContainer);
        pageInfo = new PageInfo();
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        adapter = new HomePageListAdapter(requireActivity());
        recyclerView.setAdapter(adapter);
        showLoading2();
    }
    @Override
    protected View createLoadingView(ViewGroup parent) {
        return LayoutInflater.from(requireActivity())
                .inflate(R.layout.loading_comm_layout, parent, false);
    }

    @Override
    protected boolean needsLazyReload() {
        return true;
    }
    @Override
    protected void onFirstLoad() {
        // The first fetch uses the initial empty filters and the starting page of a fresh
        // PageInfo.
        requestHomePageList(false,placeCityCode,ageMin,ageMax);
    }

    @Override
    protected void onDataLoaded() {
        refreshLayout.setCustomRefreshListener(new CustomSmartRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting first makes the response count as page one, so it replaces the list
                // instead of appending to it.
                pageInfo.reset();
                requestHomePageList(false,placeCityCode,ageMin,ageMax);
            }
        });

        refreshLayout.setCustomLoadMoreListener(new CustomSmartRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests whatever page pageInfo points to now; the previous successful response
                // has already advanced it.
                loadMore();
            }
        });

        adapter.setOnItemChildClickListener(new OnItemChildClickListener(){

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes adapter data, including the blank entry prepended at index
                // 0 on page one, so it maps straight to the tapped row.
                HomePageListBean.ListBean bean = (HomePageListBean.ListBean) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.iv_item_homepage_list_like://关注
                        // A followed user (is_follow 1) opens chat. Otherwise a follow request is
                        // sent, and the row flips to followed only after the server confirms it.
                        if (bean.getIs_follow()== 1) {
                            AnalyticsUtils.trackEvent(MobEventIds.mobEvent118);
                            ChatEntryHelper.openChatIfNotInGroup(requireContext(), bean.getId());
                        }else {
                            AnalyticsUtils.trackEvent(MobEventIds.mobEvent117);
                            followUser(position,bean);
                        }
                        break;
                    case R.id.ll_home_page_list_top_video_item://视频
                        AnalyticsUtils.trackEvent(MobEventIds.mobEvent175);
                        // The video and voice tiles both post a type 97 event and differ only in
                        // send type: 3 for video, 5 for voice.
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(97);
                        msgEvent.setSendType(3);
                        EventBus.getDefault().post(msgEvent);
                        break;
                    case R.id.ll_home_page_list_top_voice_item://语音
                        AnalyticsUtils.trackEvent(MobEventIds.mobEvent176);
                        MsgEvent msgEvent2 = new MsgEvent();
                        msgEvent2.setType(97);
                        msgEvent2.setSendType(5);
                        EventBus.getDefault().post(msgEvent2);
                        break;
                    case R.id.rl_item_homepage_list_userinfo:
                    case R.id.fl_item_homepage_list_avatar:
                        AnalyticsUtils.trackEvent(MobEventIds.mobEvent116);
                        // A row with is_date 1 enters its live room only when both the room and
                        // the room name are present. If either is missing, the row is set to
                        // is_date 0, redrawn, and the live_is_over toast is shown.
                        if (bean.getIs_date()==1) {
                            // The inner if has no braces, so the first else belongs to the name
                            // check and the second else to the room check.
                            if(bean.getRoom()!=null)
                            if(bean.getRoom().getName()!=null) {
                                enterLiveRoom(bean, position);
                            }else {
                                bean.setIs_date(0);
                                ListFragment.this.adapter.setData(position, bean);
                                ToastUtils.show((Object) getText(R.string.live_is_over).toString());
                            }
                            else {
                                bean.setIs_date(0);
                                ListFragment.this.adapter.setData(position, bean);
                                ToastUtils.show((Object) getText(R.string.live_is_over).toString());
                            }
                        } else {
                            // Returns early when AppUtils.isFastDoubleClick reports a rapid repeat
                            // tap, before the detail screen is started.
                            if (AppUtils.isFastDoubleClick()) {
                                return;
                            }
                            UserDetailActivity.start(getActivity(), bean.getId());
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        loadingSvga.setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percentage) {

            }
        });

    }

    private void loadMore() {
        requestHomePageList(false,placeCityCode,ageMin,ageMax);
    }

    /**
     * mModel is passed straight to ResponseCallback. The response arrives asynchronously in the
     * anonymous callback, which reads pageInfo at that time, not when the request was built.
     */
    private void requestHomePageList(boolean mModel,String placeCityCode,int ageMin,int ageMax) {
        String access_token = PreferenceStore.getString2("access_token");
        HttpParams params = new HttpParams();

        // The city filter is left out when it is empty or equals 100000, so the server gets no
        // city parameter in those cases.
        if(!TextUtils.isEmpty(placeCityCode)&&!TextUtils.equals(placeCityCode,"100000")) 
            params.put("place_city_code", placeCityCode);
        // Zero means no bound, so 0 is never sent as an age limit; for example, ageMin 18 with
        // ageMax 0 sends only age_min=18.
        if(ageMin!=0) 
            params.put("age_min", ""+ageMin);
        if(ageMax!=0) 
            params.put("age_max", ""+ageMax);
        
        LiveDataRequest liveDataRequest = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.recommendPath)
                .addParam("access_token", access_token)
                .addParam("page", "" + pageInfo.page)
                .addParam("limit", "" + pageInfo.pageSize)
                .execute(params);
        liveDataRequest
                .requestResult(new ResponseCallback<HomePageListBean>(dialogProvider, mModel, false) {
                    @Override
                    public void onSuccess(HomePageListBean data) {
                        onHomePageLoaded((HomePageListBean) data);
                    }

                    @Override
                    public void onError(ApiException apiException) {
                        super.onError(apiException);
                        // On failure both indicators stop as failed and pageInfo is not advanced,
                        // so the next load-more asks for the same page again.
                        refreshLayout.endRefresh(false);
                        refreshLayout.endLoadMore(false);
                        // The content view replaces the loading page even when the request fails.
                        if(!contentVisible){
                            showContent();
                        }
                    }

                    public void onHomePageLoaded(HomePageListBean bean) {
                        refreshLayout.endRefresh();
                        if(!contentVisible){
                            showContent();
                        }
                        if(bean.getList().size()>0){
                            if(pageInfo.isFirstPage()){
                                emptyContainer2.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // A blank entry of type 1 is prepended on page one only; later
                                // pages are appended without another one.
                                HomePageListBean.ListBean listBean = new HomePageListBean.ListBean();
                                listBean.setType(1);
                                bean.getList().add(0,listBean);
                                adapter.setList(bean.getList());
                                adapter.notifyDataSetChanged();
                            }else {
                                adapter.addData((Collection) bean.getList());
                            }
                        }else { //无数据的时候
                            // An empty later page leaves the current rows visible; only an empty
                            // first page swaps the list for the empty view.
                            if(pageInfo.isFirstPage()) {
                                emptyContainer2.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                        // Fewer rows than the page size ends load-more: with a page size of 20, a
                        // page of 12 rows disables it. On page one the prepended blank entry
                        // counts toward the size, so 19 real rows plus the blank entry reach 20
                        // and load-more stays enabled.
                        if (bean.getList().size() < pageInfo.pageSize) {
                            refreshLayout.endLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.endLoadMore();
                        }
                        // The counter advances after every success, even an empty page, so the
                        // next request asks for the following page.
                        pageInfo.nextPage();
                    }
                });
    }

    /**
     * Sends status 1 for the row's user. On success it shows a toast, marks the row followed,
     * redraws it, refreshes the session user and plays the SVGA animation. On failure only the
     * base error handling runs, and the row stays unchanged.
     */
    private void followUser(int position, HomePageListBean.ListBean bean) {
        String access_token = PreferenceStore.getString2("access_token");
        LiveDataRequest liveDataRequest = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.userFollowPath)
                .addParam("access_token", access_token)
                .addParam("user_id", bean.getId())
                .addParam("status", "1");
        liveDataRequest.requestResult(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(CommonBean data) {
                onFollowed((CommonBean) data);
            }

            @Override
            public void onError(ApiException apiException) {
                super.onError(apiException);
            }

            public void onFollowed(CommonBean data) {
                ToastUtils.show((Object) getText(R.string.already_attention).toString());
                bean.setIs_follow(1);
                adapter.setData(position,bean);
                UserSession.getInstance().refreshUser(false);
                loadingSvga.setVisibility(View.VISIBLE);
                loadingSvga.startAnimation();
            }
        });
    }

    /**
     * hideLoading(false) runs before the request and dismissLoading runs when the result arrives.
     * The LiveData is observed with the fragment as lifecycle owner, so results are delivered only
     * while the fragment is active.
     */
    private void enterLiveRoom(HomePageListBean.ListBean listBean,int position) {
        hideLoading(false);
        String access_token = PreferenceStore.getString2("access_token");
        LiveEnterRepository.getInstance().enterLive(access_token,"" + listBean.getRoom().getId())
                .observe(this, new Observer<CommRespData<IsEnterLiveBean>>() {
                    @Override
                    public void onChanged(CommRespData<IsEnterLiveBean> rsp) {
                        onEnterLiveResult(rsp);
                    }

                    public void onEnterLiveResult(CommRespData<IsEnterLiveBean> rsp) {
                        dismissLoading();
                        if (rsp.success) {
                            ActivityNavigator.startLiveRoom(requireActivity(),rsp, rsp.mData.getInfo().getType(), false, 0,false);
                        } else {
                            // Error code 601000 sets the row to is_date 0 and redraws it; any
                            // other failure changes nothing here.
                            if (rsp.errorCode == 601000) {
                                listBean.setIs_date(0);
                                adapter.setData(position,listBean);
                            }
                        }
                    }

                });
    }
    /**
     * Delivered on the main thread. Type 20 replaces all three filters, resets the counter and
     * reloads page one. Type 15 sets the follow flag of the row whose id matches the event's user
     * id (1 when booleanResult is true, else 0). Types 67 and 74 return to the top and refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event){
        if (event.getType() == 20) {
            pageInfo.reset();
            placeCityCode=event.getPlaceCityCode();
            ageMin=event.getAgeMin();
            ageMax=event.getAgeMax();
            requestHomePageList(false,placeCityCode,ageMin,ageMax);
        }else if (event.getType() == 15){//刷新关注
            // The loop stops at the first matching row, so only one row per user id is updated.
            for (int i = 0 ; i<adapter.getData().size();i++){
                if(TextUtils.equals(event.getUserId(), adapter.getData().get(i).getId())){
                    adapter.getData().get(i).setIs_follow(event.isBooleanResult()?1:0);
                    adapter.setData(i,adapter.getData().get(i));
                    break;
                }
            }
        }else if (event.getType() == 67 || event.getType() == 74){//回到顶部并刷新
            // The unbraced if guards only the scroll; the delayed auto refresh runs even when the
            // list is empty.
            if(adapter.getData().size()>0)
            recyclerView.scrollToPosition(0);
            refreshLayout.autoRefreshDelayed();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because registration happens in initData, which may not have run before
        // destruction.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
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
    protected boolean isLazyLoad() {
        return true;
    }

}
