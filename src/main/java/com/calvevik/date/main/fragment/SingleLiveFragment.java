/*
 * Shows a two-column grid of live rooms with pull-to-refresh and paging, and keeps a looping
 * banner at the top of the grid. Rooms from the first page, plus an optional follow header, are
 * collected in liveRooms. They reach the adapter only when the banner request answers, and that
 * reply may put a banner item in front; later pages are appended directly. Tapping an item
 * requests storage and phone-state permissions, and once both are granted it either opens a user
 * page or enters the room through LiveEnterRepository. Banner state is shared through an
 * activity-scoped LiveListViewModel and type-81 EventBus messages keyed by page position 0, while
 * other events can force a refresh or drop a room.
 */
package com.calvevik.date.main.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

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
import com.calvevik.date.main.adapter.SingleLiveAdapter;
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
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单个直播页
 */
public class SingleLiveFragment extends BaseLazyFragment {

    /**
     * Reused banner background list: it is cleared and refilled on each non-empty banner reply and
     * then handed to the banner bean, so after a reply with n banners it holds n+2 entries.
     */
    private final List<TaLiveBannerBgBean> bannerBgList;

    private FrameLayout liveRootLayout;
    private CustomSmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FrameLayout noLiveLayout;

    /**
     * Set while a list request is in flight and cleared in both its success and error callbacks;
     * loadLiveList returns at once while it is set, and the refresh listener only closes its
     * indicator.
     */
    private boolean isLoading;

    /**
     * Both flags are set as individual permission results arrive and are cleared together once
     * both are true, which is the moment the tapped item is opened.
     */
    private boolean storagePermissionGranted;//存储权限是否授权
    private boolean phonePermissionGranted;//通话权限是否授权
    /**
     * Counts results for the current permission request; it is reset at the start of each request,
     * and the tips dialog is shown when it reaches 2, one result per requested permission.
     */
    private int permissionResultCount;

    /**
     * Working copy of the grid contents, including follow header and banner items; first-page
     * results wait here until a banner callback copies this list into the adapter.
     */
    private List<LiveRoomListBean.ListBean> liveRooms;
    private SingleLiveAdapter adapter;
    private GridLayoutManager layoutManager;
    private PageInfo pageInfo;
    /**
     * Obtained from the activity, so its init flag and top-bar values are shared with other users
     * of that activity and are keyed by getPagePosition().
     */
    private LiveListViewModel liveListViewModel;
    /**
     * Kept as a field so handleBannerResult can ask it for an initial check after the list is
     * replaced.
     */
    private LiveListChildAttachStateListener attachStateListener;

    public static SingleLiveFragment newInstance() {
        Bundle args = new Bundle();
        SingleLiveFragment fragment = new SingleLiveFragment();
        // The arguments bundle stays empty; nothing in this fragment reads arguments.
        fragment.setArguments(args);
        return fragment;
    }

    public SingleLiveFragment() {
        bannerBgList = new ArrayList<>();
    }

    @Override
    protected boolean needsLazyReload() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal_live_two;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        liveRootLayout = findView(R.id.fl_personal_live_root);
        refreshLayout = findView(R.id.srl_personal_live);
        recyclerView = findView(R.id.rv_personal_live);
        // With no item animator, the removals in enterLiveRoom and onMsgEvent and the whole-list
        // replacements show without item animations.
        recyclerView.setItemAnimator(null);
        noLiveLayout = findView(R.id.nsl_no_live);
    }

    @Override
    protected void initData() {
        liveListViewModel = ViewModelProviders.of(requireActivity()).get(LiveListViewModel.class);
        // Registration is guarded because EventBus throws when the same subscriber is registered
        // twice, for example if initData runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        pageInfo = new PageInfo();
        liveRooms = new ArrayList<>();

        layoutManager = new GridLayoutManager(getActivity(), 2);
        // The lookup reads the adapter's current data, not liveRooms, so span sizes follow
        // whichever list was last set on the adapter.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 直播间条目占一列，横幅和关注条目占满一行
                return adapter.getData().get(position).getItemType() == 0 ? 1 : 2;
            }
        });
        // The attach listener is created with page position 0 from getPagePosition().
        attachStateListener = new LiveListChildAttachStateListener(recyclerView, getPagePosition());
        recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
        adapter = new SingleLiveAdapter(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // First request uses the freshly created pageInfo and an empty liveRooms list.
        loadLiveList(false, false);
    }

    @Override
    protected void onDataLoaded() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Repeated quick taps are dropped before any permission request starts.
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                List<LiveRoomListBean.ListBean> itemList = SingleLiveFragment.this.adapter.getData();
                // The position can be stale after an item was removed, so out-of-range positions
                // are ignored instead of throwing.
                if (position >= itemList.size()) {
                    return;
                }
                LiveRoomListBean.ListBean liveData = itemList.get(position);

                // The item and its position are captured by the permission callback; nothing is
                // opened until both permission results have arrived.
                requestPermissionsAndEnter(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, liveData, position);

            }
        });
        refreshLayout.setCustomRefreshListener(new CustomSmartRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // While a load is running, refresh is refused: the indicator is closed at once and
                // pageInfo is left untouched.
                if (isLoading) {
                    refreshLayout.finishRefresh();
                    return;
                }
                // Resetting pageInfo first makes the reply take the first-page path, and isRefresh
                // true clears liveRooms before the new items are added.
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

        // Both scroll listeners are added here; the first one receives the page position.
        recyclerView.addOnScrollListener(new LiveListScrollListener(getPagePosition()));
        recyclerView.addOnScrollListener(new BannerStateScrollListener());
    }

    /**
     * 请求权限并进入
     */
    private void requestPermissionsAndEnter(String permission1, String permission2, LiveRoomListBean.ListBean liveData, int position) {
        // The count is reset per request, and permissionNames is local, so denied names from an
        // earlier tap are not carried over.
        permissionResultCount = 0;
        ArrayList<String> permissionNames = new ArrayList<>();
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits one Permission per name, so accept runs twice per request; the
        // subscription is kept in the fragment's disposables.
        getDisposables().add(rxPermissions
                .requestEach(permission1, permission2)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        permissionResultCount++;
                        if (permission.granted) {
                            // 用户同意了权限申请
                            if (permission.name.equals(permission1)) {
                                storagePermissionGranted = true;
                            } else if (permission.name.equals(permission2)) {
                                phonePermissionGranted = true;
                            }

                            // Entry needs both flags: for example storage granted and then phone
                            // granted makes the second call open the item, after which both flags
                            // are cleared for the next tap.
                            if (storagePermissionGranted && phonePermissionGranted) {
                                storagePermissionGranted = false;
                                phonePermissionGranted = false;

                                if (liveData != null) {
                                    // A status_room of 0 opens the user page for the item's uid
                                    // instead of calling the enter API.
                                    if(liveData.getStatus_room() == 0) {
                                        LiveDataHub.getInstance().openUserPage(requireContext(), liveData.getUid());
                                    } else {
                                        enterLiveRoom(liveData, position, false, "");
                                    }
                                }
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了权限申请，并勾选了不再询问
                            permissionNames.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        } else {
                            // 用户拒绝了权限申请
                            permissionNames.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        }

                        // After both results are in, the tips are shown with the names of
                        // whichever permissions were denied.
                        if (permissionResultCount == 2) {
                            PermissionSettingsUtils.showPermissionTips(requireActivity(), permissionNames);
                        }
                    }
                }));
    }

    /**
     * 进入直播间
     * @param liveData 直播间数据
     */
    private void enterLiveRoom(final LiveRoomListBean.ListBean liveData,
                               final int position,
                               final boolean isAutoFollow,
                               final String followStatusChangedTag) {
        // The loading indicator stays up until the repository's LiveData emits; onChanged
        // dismisses it first on both outcomes.
        showLoading(false);
        String access_token = PreferenceStore.getString("access_token");
        LiveEnterRepository.getInstance()
                .enterLive(access_token, liveData.getId() + "")
                .observe(this, new Observer<CommRespData<IsEnterLiveBean>>() {
                    @Override
                    public void onChanged(CommRespData<IsEnterLiveBean> respData) {
                        dismissLoading();
                        if (respData.success) {
                            // On success the whole response and its info type are passed to the
                            // live-room screen.
                            ActivityNavigator.startLiveRoom(requireActivity(), respData, respData.mData.getInfo().getType(), false, 0, false);
                        } else {
                            // Only error code 601000 changes the grid, by removing the tapped
                            // item; other failures leave the list as it is.
                            if (respData.errorCode == 601000) {
                                // The item is looked up again instead of using the click position,
                                // because the list may have changed while the request ran; if it
                                // is no longer found, the handler ends.
                                int index = adapter.getData().indexOf(liveData);
                                if (index < 0) {
                                    return;
                                }
                                adapter.removeAt(index);

                                // If only a banner item (type 1) or nothing is left, the empty
                                // view is shown and the adapter cleared; for example [banner,
                                // room] minus that room leaves one type-1 item.
                                if ((adapter.getData().size() == 1 && adapter.getData().get(0).getItemType() == 1)
                                        || adapter.getData().size() == 0) {
                                    noLiveLayout.setVisibility(View.VISIBLE);
                                    adapter.setNewInstance(null);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Reuses the current pageInfo, which handleLiveListResult has already moved on to the next
     * page.
     */
    private void loadMore() {
        loadLiveList(false, false);
    }

    private void loadLiveList(boolean isRefresh, boolean isStart) {
        if (isLoading) {
            return;
        }
        isLoading = true;

        String access_token = PreferenceStore.getString("access_token");
        // The request is added to the fragment's disposables; page and limit come from pageInfo,
        // type is fixed at "3" and the city code is read from preferences.
        getDisposables().add(HttpClient.newRequest(ApiUrls.BASE_URL + ApiUrls.LIVE_ROOM_LIST)
                .params("access_token", access_token)
                .params("page", pageInfo.page + "")
                .params("limit", pageInfo.livePageSize + "")
                .params("type", "3")
                .params("city_code", PreferenceStore.getString("now_city_code", ""))
                .requestResult(new ResponseCallback<LiveRoomListBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(LiveRoomListBean listBean) {
                        // isLoading is cleared before the result is handled.
                        isLoading = false;
                        handleLiveListResult(isRefresh, listBean);
                    }

                    @Override
                    public void onError(ApiException apiException) {
                        super.onError(apiException);
                        // Both the refresh and the load-more indicators are ended as failed, since
                        // either could have started this request.
                        refreshLayout.endRefresh(false);
                        refreshLayout.endLoadMore(false);
                        isLoading = false;
                        // 首页请求失败时清空列表数据，并重新加载横幅
                        if (pageInfo.isFirstPage()) {
                            // loadBanner then fills the adapter from the emptied liveRooms, so
                            // after a successful banner reply the grid shows only the banner.
                            liveRooms.clear();
                            loadBanner(false);
                        }
                    }

                }));
    }

    /**
     * 处理直播列表接口返回的结果
     */
    private void handleLiveListResult(boolean isRefresh, LiveRoomListBean listBean) {
        // The first page is collected in liveRooms and handed to the adapter later, from the
        // banner callback. Later pages go straight to the adapter and are also appended to
        // liveRooms, so a late banner reply keeps them.
        if (isRefresh) {
            // A refresh drops the previous items before the first-page header and rooms are
            // rebuilt.
            liveRooms.clear();
        }
        if (pageInfo.isFirstPage()) {//页码1
            // 关注
            if (listBean.getFollowList() != null && listBean.getFollowList().getList().size() > 0) {
                // The follow header is a type-2 item, so the span lookup gives it a full row; only
                // the count and each avatar are copied into it.
                LiveRoomListBean.ListBean TopListBean = new LiveRoomListBean.ListBean();
                TopListBean.setItemType(2);
                LiveRoomListBean.ListBean.MyFollowListBean MyfollowListBean = new LiveRoomListBean.ListBean.MyFollowListBean();
                MyfollowListBean.setCount(listBean.getFollowList().getCount());
                List<LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX> MyFollowListBeanXList = new ArrayList<>();
                for (int i = 0; i < listBean.getFollowList().getList().size(); i++) {
                    LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX myFollowListBeanX = new LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX();
                    myFollowListBeanX.setAvatar(listBean.getFollowList().getList().get(i).getAvatar());
                    MyFollowListBeanXList.add(myFollowListBeanX);
                }
                MyfollowListBean.setList(MyFollowListBeanXList);
                TopListBean.setMyFollowListBean(MyfollowListBean);
                liveRooms.add(TopListBean);
            }

            // An empty first page still goes through loadBanner, so the banner state
            // is settled even when there are no rooms.
            if (listBean.getList().size() == 0) {
                // 直播列表为空，显示空视图
                noLiveLayout.setVisibility(View.VISIBLE);
                // The adapter is cleared here, but loadBanner(false) later sets it from liveRooms,
                // which may still hold the follow header.
                adapter.setNewInstance(null);
                loadBanner(false);
            } else {
                noLiveLayout.setVisibility(View.GONE);
                // Every room is marked as type 0 so it takes one of the two grid columns.
                for (int i = 0; i < listBean.getList().size(); i++) {
                    listBean.getList().get(i).setItemType(0);
                }
                liveRooms.addAll(listBean.getList());
                // Header and rooms stay in liveRooms until the banner callback pushes them to the
                // adapter.
                loadBanner(true);
            }
        } else {
            for (int i = 0; i < listBean.getList().size(); i++) {
                listBean.getList().get(i).setItemType(0);
            }
            // Later pages show at once and make no banner call.
            adapter.addData((Collection<? extends LiveRoomListBean.ListBean>) listBean.getList());
            liveRooms.addAll(listBean.getList());
        }
        // 设置是否允许加载更多
        if (listBean.getList().size() < pageInfo.livePageSize) {
            // A short page ends paging: with a livePageSize of 10, a reply of 7 rooms shows no
            // more data, while 10 rooms re-enable load more.
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.resetNoMoreData();
        }
        // The page advances after every successful reply, including an empty first page, so the
        // next load-more asks for the following page.
        pageInfo.nextPage();
    }

    /**
     * 消息事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        // The adapter is null until initData runs, so events arriving before then are ignored.
        if (adapter == null) {
            return;
        }
        // Types 62 and 69 scroll to the top when there are items and then start a delayed
        // automatic refresh.
        if (event.getType() == 62 || event.getType() == 69) {
            if (adapter.getData().size() > 0) {
                recyclerView.scrollToPosition(0);
            }
            refreshLayout.autoRefreshDelayed();
        } else if (event.getType() == 45) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (event.getRid() == adapter.getData().get(i).getId()) {
                    adapter.removeAt(i);
                    if ((adapter.getData().size() == 1 && adapter.getData().get(0).getItemType() == 1)
                            || adapter.getData().size() == 0) {
                        noLiveLayout.setVisibility(View.VISIBLE);
                        adapter.setNewInstance(null);
                    }
                    // The loop stops after one removal because the indices after it have shifted.
                    break;
                }
            }
        }
    }

    /**
     * 加载横幅数据并刷新列表
     */
    private void loadBanner(boolean isStart) {
        // The init flag for page 0 is false while the banner loads; handleBannerResult sets it
        // back to true.
        liveListViewModel.setInit(false, getPagePosition());
        // The banner endpoint is always called with page "2".
        getDisposables().add(HttpClient.newRequest(ApiUrls.BASE_URL + ApiUrls.BLIND_DATE_BANNER)
                .params("page", "2")
                .requestResult(new ResponseCallback<BlindDateBannerBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(BlindDateBannerBean bannerBean) {
                        handleBannerResult(bannerBean);
                    }

                    @Override
                    public void onError(ApiException apiException) {
                        super.onError(apiException);
                        refreshLayout.endRefresh(false);
                        // On failure the banner is hidden and the top-bar state reset, and the
                        // adapter gets a copy of liveRooms, so later adapter edits do not change
                        // liveRooms.
                        resetBannerState();
                        adapter.setBannerVisible(false);
                        adapter.setNewInstance(new ArrayList<>(liveRooms));
                        // This check counts adapter items, which can include the follow header as
                        // well as rooms.
                        if (adapter.getData().size() < pageInfo.livePageSize) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.resetNoMoreData();
                        }
                    }
                }));
    }

    private void handleBannerResult(BlindDateBannerBean bannerBean) {
        // The refresh ends as successful, and the attach listener is asked for an initial check
        // once the new list is in place.
        refreshLayout.finishRefresh();
        liveListViewModel.setInit(true, getPagePosition());
        attachStateListener.setNeedsInitialCheck(true);
        if (bannerBean.getList().size() > 0) {
            bannerBgList.clear();
            // 首尾各补一项，用于横幅循环滚动
            for (int j = 0; j <= bannerBean.getList().size() + 1; j++) {
                TaLiveBannerBgBean bgBean = new TaLiveBannerBgBean();
                if (j == 0) {
                    bgBean.setBannerBgUrl(bannerBean.getList().get(bannerBean.getList().size() - 1).getBg_icon());
                    bgBean.setBannerUrl(bannerBean.getList().get(bannerBean.getList().size() - 1).getIcon());
                } else if (j == bannerBean.getList().size() + 1) {
                    bgBean.setBannerBgUrl(bannerBean.getList().get(0).getBg_icon());
                    bgBean.setBannerUrl(bannerBean.getList().get(0).getIcon());
                } else {
                    bgBean.setBannerBgUrl(bannerBean.getList().get(j - 1).getBg_icon());
                    bgBean.setBannerUrl(bannerBean.getList().get(j - 1).getIcon());
                }
                bannerBgList.add(bgBean);
            }
            adapter.setBannerVisible(true);

            bannerBean.setBannerBgList(bannerBgList);
            LiveRoomListBean.ListBean BannerListBean = new LiveRoomListBean.ListBean();
            BannerListBean.setItemType(1);
            BannerListBean.setBannerBean(bannerBean);

            liveListViewModel.setTopContainerBgAlpha(1.0f, getPagePosition());
            // The banner item is also put at the front of liveRooms, so liveRooms keeps matching
            // the adapter as later pages are appended to both.
            liveRooms.add(0, BannerListBean);
            // The adapter gets a copy, so removals in the adapter leave liveRooms unchanged.
            adapter.setNewInstance(new ArrayList<>(liveRooms));

            // Tells subscribers that page 0 now shows a banner; resetBannerState posts the same
            // message with false.
            MsgEvent msgEvent = new MsgEvent();
            msgEvent.setType(81);
            msgEvent.pagePosition = getPagePosition();
            msgEvent.setBooleanResult(true);
            msgEvent.setStatus(1);
            EventBus.getDefault().post(msgEvent);
        } else {
            // With an empty banner list the grid is shown the same way as on a failed banner
            // request.
            resetBannerState();
            adapter.setBannerVisible(false);
            adapter.setNewInstance(new ArrayList<>(liveRooms));
        }
        // When the banner reply arrives after handleLiveListResult's own check, this result is the
        // one that stays, and it counts banner and header items as well as rooms.
        if (adapter.getData().size() < pageInfo.livePageSize) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.resetNoMoreData();
        }
    }

    private void resetBannerState() {
        // Clears the page-0 top-bar values in the shared view model and sets the container alpha
        // to 0.
        liveListViewModel.setPageIndicatorWhite(false, getPagePosition());
        liveListViewModel.setTopImage1(0f, null, getPagePosition());
        liveListViewModel.setTopImage2(1f, null, getPagePosition());
        liveListViewModel.setTopContainerBgAlpha(0f, getPagePosition());
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(81);
        msgEvent.pagePosition = getPagePosition();
        msgEvent.setBooleanResult(false);
        msgEvent.setStatus(1);
        EventBus.getDefault().post(msgEvent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded registration in initData.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The adapter is null if initData never ran.
        if (adapter != null) {
            adapter.destroyBanner();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Players and banner are resumed with the fragment; the null checks cover the time before
        // initData.
        if (adapter != null)
            adapter.startAllPlayers();

        if (adapter != null)
            adapter.resumeBanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Players and banner are stopped while the fragment is paused.
        if (adapter != null)
            adapter.stopAllPlayers();

        if (adapter != null)
            adapter.pauseBanner();
    }

    private int getPagePosition() {
        // Every view-model call, listener and event here uses this constant 0 as the page key.
        return 0;
    }

}
