/*
 * Shows live rooms in a two-column grid, fetched page by page from the room-list endpoint, with an
 * optional full-width follow row and banner row on top. initData builds the grid and starts the
 * first load, and onDataLoaded then wires item clicks, pull-to-refresh and load-more. A first page
 * is first collected in dataList and reaches the adapter only when loadBanner finishes, whether
 * the banner request succeeds or fails; later pages go straight into the adapter. The isLoading
 * flag allows one list request at a time, and pageInfo advances only after a page has been
 * handled.
 */
package com.calvevik.date.main.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.adapter.GeneralBlindDateAdapter;
import com.calvevik.date.main.bean.BlindDateBannerBean;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.bean.TaLiveBannerBgBean;
import com.calvevik.date.main.fragment.viewholder.BannerStateScrollListener;
import com.calvevik.date.main.fragment.viewholder.LiveListChildAttachStateListener;
import com.calvevik.date.main.fragment.viewholder.LiveListScrollListener;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.viewmodel.LiveListViewModel;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeneralBlindDateFragment extends BaseLazyFragment {

    private FrameLayout rootLayout;
    private CustomSmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GeneralBlindDateAdapter adapter;
    private NestedScrollView emptyScrollView;

    private GridLayoutManager layoutManager;
    /**
     * Page cursor: reset by pull-to-refresh and advanced after each handled result. Its
     * livePageSize is both the request limit and the size below which load-more is ended.
     */
    private PageInfo pageInfo;
    /**
     * Staging list for the first screen: the optional follow row, the first page of rooms, and the
     * banner row that loadBanner inserts at index 0. The adapter is always given a copy of it.
     */
    private List<LiveRoomListBean.ListBean> dataList;
    /**
     * Set before a list request and cleared in both callbacks. While it is true, loadLiveList
     * returns at once and a pull-to-refresh is closed immediately.
     */
    private boolean isLoading;
    private LiveListViewModel liveListViewModel;

    /**
     * These two flags collect grants from requestEach. Both are cleared together once both are
     * true, just before the room or profile is opened.
     */
    private boolean writePermissionGranted;
    private boolean phonePermissionGranted;
    private LiveListChildAttachStateListener attachStateListener;
    /**
     * Counts the results of the current permission request; the tips dialog is shown when it
     * reaches 2, one result for each permission requested.
     */
    private int permissionResultCount;
    /**
     * Reused across banner loads: cleared before each rebuild and then attached to the banner
     * bean.
     */
    private List<TaLiveBannerBgBean> bannerBgList = new ArrayList<>();

    public static GeneralBlindDateFragment newInstance() {

        Bundle args = new Bundle();

        GeneralBlindDateFragment fragment = new GeneralBlindDateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_general_blind_date;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        rootLayout = (FrameLayout) rootView.findViewById(R.id.fl_general_blind_root);
        refreshLayout = (CustomSmartRefreshLayout) rootView.findViewById(R.id.srl_general_blind_date);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_general_blind_date);
        recyclerView.setItemAnimator(null);
        emptyScrollView = (NestedScrollView) rootView.findViewById(R.id.nsl_no_live);
    }

    @Override
    protected void initData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        liveListViewModel = ViewModelProviders.of(requireActivity()).get(LiveListViewModel.class);
        dataList = new ArrayList<>();
        pageInfo = new PageInfo();
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A room item (type 0) fills one of the two columns, and any other type (banner 1,
                // follow row 2) spans both. The adapter is read at layout time, after setAdapter
                // has run below.
                int itemType = adapter.getData().get(position).getItemType();
                if (itemType == 0) {
                    return 1;
                } else return 2;
            }
        });
        attachStateListener = new LiveListChildAttachStateListener(recyclerView, getPagePosition());
        recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GeneralBlindDateAdapter(getActivity(), getPagePosition());
        recyclerView.setAdapter(adapter);
        // The first load goes through handleLiveListResult's first-page branch, because the
        // PageInfo has just been created.
        loadLiveList(false, false);

    }

    @Override
    protected void onDataLoaded() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Drops rapid repeat taps, so one tap cannot start two permission requests or two
                // room entries.
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }

                // The position indexes the adapter's own list, which includes the banner and
                // follow rows, so the item is read from there rather than from dataList.
                LiveRoomListBean.ListBean listBean = GeneralBlindDateFragment.this.adapter.getData().get(position);
                requestPermissionsAndEnter(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_PHONE_STATE, listBean, position);

            }
        });
        refreshLayout.setCustomRefreshListener(new CustomSmartRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh that arrives while a request is running is closed at once, because
                // loadLiveList would ignore it anyway.
                if (isLoading) {
                    refreshLayout.finishRefresh();
                    return;
                }
                // Resetting first makes the request ask for the first page and sends its result
                // through the first-page branch, which clears dataList.
                pageInfo.reset();
                loadLiveList(true, false);
            }
        });
        refreshLayout.setCustomLoadMoreListener(new CustomSmartRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        recyclerView.addOnScrollListener(new LiveListScrollListener(getPagePosition()));
        recyclerView.addOnScrollListener(new BannerStateScrollListener());

    }

    /**
     * Requests one page of rooms for pageInfo.page with type "5" and the saved city code, and
     * keeps the request's disposable in getDisposables. A pull-to-refresh passes false as the
     * callback's second flag, while the first load and load-more pass true.
     */
    private void loadLiveList(final boolean isRefresh, final boolean fromSilentLoad) {

        if (isLoading) {
            return;
        }

        isLoading = true;

        String accessToken = PreferenceStore.getString2("access_token");

        getDisposables().add(HttpClient
                .newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomListV1Path)
                .param("access_token", accessToken)
                .param("page", pageInfo.page + "")
                .param("limit", pageInfo.livePageSize + "")
                .param("type", "5")
                .param("city_code", PreferenceStore.getString3("now_city_code", ""))
                .execute(new ResponseCallback<LiveRoomListBean>(dialogProvider, !isRefresh, false) {
                    @Override
                    public void onSuccess(LiveRoomListBean data) {
                        // 更新页面状态
                        isLoading = false;
                        // isLoading is cleared before the result is handled, so a refresh or
                        // load-more started from the UI afterwards is not blocked.
                        handleLiveListResult(isRefresh, data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);

                        // Both indicators are closed as failed so no spinner stays open. pageInfo
                        // is not advanced, so the next load-more asks for the same page again.
                        refreshLayout.endRefresh(false);
                        refreshLayout.endLoadMore(false);
                        isLoading = false;

                        // A failed first page still rebuilds the screen: with dataList empty,
                        // loadBanner leaves the adapter holding at most the banner row.
                        if (pageInfo.isFirstPage()) {
                            // 清空列表
                            dataList.clear();
                            loadBanner(false);
                        }

                    }
                }));
    }

    private void handleLiveListResult(boolean refresh, LiveRoomListBean data) {

        // Clearing also removes the previous banner row at index 0, so the new banner is not added
        // twice.
        if (refresh) {
            // 清空列表
            dataList.clear();
        }

        if (pageInfo.isFirstPage()) {

            // The follow row copies only the avatars and the count into a new full-width item. It
            // sits ahead of the rooms, and the banner is later inserted before it.
            if (data.getFollowList() != null && data.getFollowList().getList().size() > 0) {
                LiveRoomListBean.ListBean listBean = new LiveRoomListBean.ListBean();
                listBean.setItemType(2);
                LiveRoomListBean.ListBean.MyFollowListBean myFollowListBean = new LiveRoomListBean.ListBean.MyFollowListBean();
                myFollowListBean.setCount(data.getFollowList().getCount());
                List<LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX> followListBean = new ArrayList<>();
                for (int i = 0; i < data.getFollowList().getList().size(); i++) {
                    LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX listBeanX = new LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX();
                    listBeanX.setAvatar(data.getFollowList().getList().get(i).getAvatar());
                    followListBean.add(listBeanX);
                }
                myFollowListBean.setList(followListBean);
                listBean.setMyFollowListBean(myFollowListBean);
                dataList.add(listBean);
            }

            // The adapter is cleared here, but loadBanner still runs and sets the adapter from
            // dataList, so a follow row and banner can appear while the empty view is visible.
            if (data.getList().size() == 0) {
                //直播列表为空，显示暂无数据，清空adapter
                emptyScrollView.setVisibility(View.VISIBLE);
                adapter.setNewInstance(null);
                loadBanner(false);
            } else {
                emptyScrollView.setVisibility(View.GONE);
                // Rooms are marked type 0 so the span lookup gives each of them one column.
                for (int i = 0; i < data.getList().size(); i++) {
                    data.getList().get(i).setItemType(0);
                }
                // 添加直播列表
                dataList.addAll(data.getList());
                loadBanner(true);
            }

        } else {
            for (int i = 0; i < data.getList().size(); i++) {
                data.getList().get(i).setItemType(0);
            }
            // Later pages skip dataList and are appended straight to the adapter.
            adapter.addData(data.getList());
            // A short page ends paging. With a page size of 10, a page of 7 stops load-more,
            // while a page of 10 keeps it going.
            if (data.getList().size() < pageInfo.livePageSize) {
                refreshLayout.endLoadMoreWithNoMoreData();
            } else {
                refreshLayout.endLoadMore();
            }
        }

        // Advanced after both branches but never on error, so a failed page is requested again.
        pageInfo.nextPage();

    }

    /**
     * Shows loading and observes the enter-room LiveData with the fragment as owner. On success it
     * opens the room; on the handled error code it drops the room from the list.
     */
    private void enterLiveRoom(final LiveRoomListBean.ListBean roomInfo, final int position) {

        showLoading(false);

        String accessToken = PreferenceStore.getString2("access_token");

        LiveEnterRepository.getInstance()
                .enterLive(accessToken, roomInfo.getId() + "")
                .observe(this, new Observer<CommRespData<IsEnterLiveBean>>() {
                    @Override
                    public void onChanged(CommRespData<IsEnterLiveBean> isEnterLiveCommRespData) {
                        dismissLoading();
                        if (isEnterLiveCommRespData.success) {
                            ActivityNavigator.startLiveRoom(requireActivity(), isEnterLiveCommRespData);
                        } else {
                            // 进入失败
                            if (isEnterLiveCommRespData.errorCode == 601000) {
                                //首页直播列表移除直播间
                                int index = adapter.getData().indexOf(roomInfo);
                                // indexOf finds the clicked item by equality, and the item is
                                // removed only if it is still in the list.
                                if (index >= 0) {
                                    adapter.removeAt(index);
                                }
                                // If only the banner row or nothing remains, the empty view is
                                // shown. For example, [banner, roomA] minus roomA leaves [banner],
                                // which counts as empty, but a lone follow row (type 2) does not.
                                if ((adapter.getData().size() == 1 && adapter.getData().get(0).getItemType() == 1) || adapter.getData().size() == 0) {
                                    emptyScrollView.setVisibility(View.VISIBLE);
                                    adapter.setNewInstance(null);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * A fixed page position, passed to the view model, the listeners, the adapter and the events,
     * so that shared state is kept apart per page.
     */
    private int getPagePosition() {
        return 2;
    }

    /**
     * Marks the page as not initialized while the banner request runs; success marks it
     * initialized again. Both callbacks set the adapter from a copy of dataList and end load-more
     * based on the adapter's size.
     */
    private void loadBanner(boolean isEnter) {
        liveListViewModel.setInit(false, getPagePosition());
        getDisposables().add(HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.bannerListPath)
                .param("page", "1")
                .execute(new ResponseCallback<BlindDateBannerBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(BlindDateBannerBean data) {
                        refreshLayout.endRefresh();
                        attachStateListener.setNeedsInitialCheck(true);
                        liveListViewModel.setInit(true, getPagePosition());
                        if (data.getList().size() > 0) {
                            bannerBgList.clear();
                            // 首尾各补一项，用于循环轮播
                            for (int i = 0; i <= data.getList().size() + 1; i++) {
                                TaLiveBannerBgBean taLiveBannerBgBean = new TaLiveBannerBgBean();
                                if (i == 0) {
                                    taLiveBannerBgBean.setBannerBgUrl(data.getList().get(data.getList().size() - 1).getBg_icon());
                                    taLiveBannerBgBean.setBannerUrl(data.getList().get(data.getList().size() - 1).getIcon());
                                } else if (i == data.getList().size() + 1) {
                                    taLiveBannerBgBean.setBannerBgUrl(data.getList().get(0).getBg_icon());
                                    taLiveBannerBgBean.setBannerUrl(data.getList().get(0).getIcon());
                                } else {
                                    taLiveBannerBgBean.setBannerBgUrl(data.getList().get(i - 1).getBg_icon());
                                    taLiveBannerBgBean.setBannerUrl(data.getList().get(i - 1).getIcon());
                                }
                                bannerBgList.add(taLiveBannerBgBean);
                            }
                            data.setBannerBgList(bannerBgList);
                            LiveRoomListBean.ListBean listBean = new LiveRoomListBean.ListBean();
                            listBean.setItemType(1);
                            listBean.setBannerBean(data);
                            // When a banner is present the top container is fully opaque;
                            // resetTopState sets it back to 0.
                            liveListViewModel.setTopContainerBgAlpha(1, getPagePosition());
                            adapter.setBannerVisible(true);
                            // The banner row goes to index 0, ahead of the follow row and rooms.
                            // The adapter gets a new list, so later changes to dataList do not
                            // alter it until the next setNewInstance.
                            dataList.add(0, listBean);
                            adapter.setNewInstance(new ArrayList<>(dataList));
                            // A type 81 event with result true and status 1 announces that this
                            // page has a banner. resetTopState posts the same type with false and
                            // status 3.
                            MsgEvent msgEvent = new MsgEvent();
                            msgEvent.setType(81);
                            msgEvent.pagePosition = getPagePosition();
                            msgEvent.setBooleanResult(true);
                            msgEvent.setStatus(1);
                            EventBus.getDefault().post(msgEvent);
                        } else {
                            resetTopState();
                            adapter.setBannerVisible(false);
                            adapter.setNewInstance(new ArrayList<>(dataList));
                        }
                        // The count includes the banner and follow rows. With a page size of 10, a
                        // banner, a follow row and 8 rooms make 10, so load-more stays open.
                        if (adapter.getData().size() < pageInfo.livePageSize) {
                            refreshLayout.endLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.endLoadMore();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // If the banner request fails, the rooms are still shown, without a banner
                        // and with the top state reset.
                        refreshLayout.endRefresh(false);
                        resetTopState();
                        adapter.setBannerVisible(false);
                        adapter.setNewInstance(new ArrayList<>(dataList));
                        if (adapter.getData().size() < pageInfo.livePageSize) {
                            refreshLayout.endLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.endLoadMore();
                        }
                    }

                }));
    }

    @Override
    protected boolean needsLazyReload() {
        return true;
    }

    /**
     * 重置顶部状态，并发送页面状态事件
     */
    private void resetTopState() {
        // The top state is restored through the shared view model: indicator not white, first top
        // image alpha 0, second top image alpha 1, container alpha 0.
        liveListViewModel.setPageIndicatorWhite(false, getPagePosition());
        liveListViewModel.setTopImage1(0f, null, getPagePosition());
        liveListViewModel.setTopImage2(1f, null, getPagePosition());
        liveListViewModel.setTopContainerBgAlpha(0f, getPagePosition());
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(81);
        msgEvent.setBooleanResult(false);
        msgEvent.pagePosition = getPagePosition();
        msgEvent.setStatus(3);
        EventBus.getDefault().post(msgEvent);
    }

    private void loadMore() {

        // Requests without a reset, so the page comes from wherever pageInfo was last advanced.
        loadLiveList(false, false);
    }

    private void requestPermissionsAndEnter(final String writePermission, final String phonePermission, final LiveRoomListBean.ListBean listBean, final int position) {
        // A fresh count and result list for each request, so the tips reflect only this request.
        permissionResultCount = 0;
        final ArrayList<String> results = new ArrayList<>();
        final RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits one Permission for each of the two names, and each one is counted
        // below.
        getDisposables().add(rxPermissions.requestEach(writePermission, phonePermission)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        permissionResultCount++;
                        if (permission.granted) {
                            if (permission.name.equals(writePermission)) {
                                writePermissionGranted = true;
                            } else if (permission.name.equals(phonePermission)) {
                                phonePermissionGranted = true;
                            }

                            // The action runs only once both flags are true. A room whose
                            // status_room is 0 opens the user profile instead of entering the
                            // room.
                            if (writePermissionGranted && phonePermissionGranted) {
                                writePermissionGranted = false;
                                phonePermissionGranted = false;
                                if (listBean != null) {
                                    if (listBean.getStatus_room() == 0) {
                                        LiveDataHub.getInstance().openUserProfile(requireContext(), listBean.getUid());
                                    } else {
                                        enterLiveRoom(listBean, position);
                                    }
                                }
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限
                            results.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        } else {
                            // 用户拒绝了该权限，并且选中【不再询问】
                            results.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        }
                        // Runs after both results have arrived, with the names of any denied
                        // permissions. It is called even when both were granted, and then the list
                        // is empty.
                        if (permissionResultCount == 2) {
                            PermissionSettingsUtils.showPermissionTips(requireActivity(), results);
                        }
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // The adapter exists only after initData has run.
        if (adapter == null) return;
        if (msgEvent.getType() == 45) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                // Only the first room whose id matches the event's rid is removed, then the
                // handler returns. The empty-state rule is the same as in enterLiveRoom.
                if (msgEvent.getRid() == adapter.getData().get(i).getId()) {
                    //首页直播列表移除直播间
                    adapter.removeAt(i);
                    if ((adapter.getData().size() == 1 && adapter.getData().get(0).getItemType() == 1) || adapter.getData().size() == 0) {
                        emptyScrollView.setVisibility(View.VISIBLE);
                        adapter.setNewInstance(null);
                    }
                    return;
                }
            }
        } else if (msgEvent.getType() == 46) {
            // The loading dialog has no text line, so the "syncing" message is not shown.
            showLoading(false);
        } else if (msgEvent.getType() == 64 || msgEvent.getType() == 71) {
            // Scrolls to the top only when there are items, then starts a delayed auto refresh.
            if (adapter.getData().size() > 0) {
                recyclerView.scrollToPosition(0);
            }
            refreshLayout.autoRefreshDelayed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering from the bus here pairs with the registration in initData.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (adapter != null) {
            adapter.destroyBanner();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until initData has run, which lazy loading may delay. The banner and
        // item holders are resumed here and paused in onPause.
        if (adapter != null) {
            adapter.resumeBanner();
        }
        if (adapter != null) {
            adapter.resumeAllHolders();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pauseBanner();
        }
        if (adapter != null) {
            adapter.pauseAllHolders();
        }
    }
}
