/*
 * Shows voice live rooms in a two-column grid, loaded page by page from the room-list endpoint,
 * and opens a chat or a room when an item is tapped. The first page is gathered in liveRooms, with
 * an optional follow-list header, and reaches the adapter only after the banner request finishes;
 * later pages are appended to the adapter directly. The loading field is the guard shared by these
 * steps: it is set when a page is requested and cleared when the page is appended, the banner
 * request ends, or a later page fails. Taps go through a two-permission request before entering.
 * EventBus messages can remove a room or force a refresh. The host receives scroll, connection and
 * banner notices through the BannerCallback.
 */
package com.calvevik.date.main.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.guide.BannerCallback;
import com.calvevik.date.main.adapter.VoiceLiveAdapter;
import com.calvevik.date.main.bean.BlindDateBannerBean;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.fragment.viewholder.LiveListChildAttachStateListener;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.view.CustomLoadMoreView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceLiveFragment extends BaseLazyFragment {
    /**
     * Set up in initData, not initView, so these fields and the adapter stay null until the lazy
     * first load runs; the null checks in onResume, onPause and onMsgEvent rely on this.
     */
    private GridLayoutManager layoutManager;
    private VoiceLiveAdapter adapter;
    /**
     * Holds the header and rooms of the first page only; later pages are added straight to the
     * adapter and never copied here.
     */
    private List<LiveRoomListBean.ListBean> liveRooms;

    private PageInfo pageInfo;

    private LiveListChildAttachStateListener attachStateListener;
    private RecyclerView recyclerView;
    /**
     * Records whether the host was last told scrolling started, so each drag-to-idle cycle sends
     * exactly one true and one false.
     */
    private boolean scrolling;
    private BannerCallback callback;
    /**
     * Both grant flags and the counter are fields shared across taps, and checkPermissionsAndEnter
     * resets only the counter.
     */
    private boolean storagePermissionGranted;
    private boolean phoneStatePermissionGranted;
    private int permissionResultCount;

    public static VoiceLiveFragment newInstance(BannerCallback callback) {
        Bundle args = new Bundle();
        VoiceLiveFragment fragment = new VoiceLiveFragment(callback);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host page passes itself as the callback. A page the framework re-creates with its host
     * (through the no-argument constructor below) takes the host as its callback again.
     */
    public VoiceLiveFragment(BannerCallback callback) {
        this.callback = callback;
    }

    public VoiceLiveFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment rebuilt by the framework arrives here without a callback, so the parent
        // fragment is used and must implement BannerCallback.
        if (callback == null) {
            callback = (BannerCallback) getParentFragment();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_live;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView = findView(R.id.rv_video_live);
        // With no item animator, removeAt and setNewInstance redraw the grid at once.
        recyclerView.setItemAnimator(null);
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected void initData() {
        // EventBus throws when an object registers twice, so a second run of initData needs this
        // check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        pageInfo = new PageInfo();
        liveRooms = new ArrayList<>();
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A room item (type 0) fills one of the two columns; every other type, such as the
                // follow header (type 2), spans the full row.
                if (adapter.getData().get(position).getItemType() == 0) {
                    return 1;
                }
                return 2;
            }
        });
        // The preload threshold passed here is always 0.
        attachStateListener = new LiveListChildAttachStateListener(recyclerView, getPreloadThreshold());
        recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
        adapter = new VoiceLiveAdapter(getActivity());
        adapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Load-more is wired before the first request so the footer can trigger page 2 once page 1
        // is shown.
        setupLoadMore();
        loadLiveList(false);
    }

    @Override
    protected void onDataLoaded() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                if (AppUtils.isFastDoubleClick())
                    return;
                List<LiveRoomListBean.ListBean> mData = adapter.getData();
                // The list can shrink between layout and the click, for example through removeAt
                // after an event, so a stale position is ignored.
                if (position >= mData.size()) {
                    return;
                }
                LiveRoomListBean.ListBean listBean = mData.get(position);
                checkPermissionsAndEnter("android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_PHONE_STATE", listBean, position);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging then settling counts as one scroll: setRefreshing(true) is sent on the
                // first of them and setRefreshing(false) only when the list comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrolling) {
                        scrolling = false;
                        callback.setRefreshing(false);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (!scrolling) {
                        scrolling = true;
                        callback.setRefreshing(true);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    private void checkPermissionsAndEnter(String storagePerm, String phonePerm, LiveRoomListBean.ListBean listBean, int position) {
        // requestEach emits one Permission per requested name, so after both answers the counter
        // reaches 2 and the tips are shown once per tap.
        permissionResultCount = 0;
        List<String> deniedPermissions = new ArrayList<>();
        RxPermissions rxPermissions = new RxPermissions(this);
        getDisposables().add(rxPermissions.requestEach(storagePerm, phonePerm).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                handlePermissionResult(permission);
            }

            private void handlePermissionResult(Permission permission) throws Exception {
                permissionResultCount++;

                if (permission.granted) {
                    // 权限已授予
                    if (permission.name.equals(storagePerm)) {
                        storagePermissionGranted = true;
                    } else if (permission.name.equals(phonePerm)) {
                        phoneStatePermissionGranted = true;
                    }

                    // 如果两个权限都已授予，按房间状态处理点击
                    if (storagePermissionGranted && phoneStatePermissionGranted) {
                        // Clearing both flags makes the next tap wait for fresh grants before it
                        // acts.
                        storagePermissionGranted = false;
                        phoneStatePermissionGranted = false;
                        if (listBean != null) {
                            // Status 0 opens a chat with the room's user; any other status tries
                            // to enter the room by its id.
                            if (listBean.getStatus_room() == 0 ){
                                LiveDataHub.getInstance().openChat(requireContext(), listBean.getUid());
                            }else{
                                enterLiveRoom(listBean, position, false, "");
                            }
                        }
                    }
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // 权限被拒绝，但仍可再次请求
                    deniedPermissions.add(PermissionSettingsUtils.getPermissionName(permission.name));
                } else {
                    // 权限被拒绝且不再询问
                    deniedPermissions.add(PermissionSettingsUtils.getPermissionName(permission.name));
                }

                // 已经处理两个权限请求
                if (permissionResultCount == 2) {
                    // 显示被拒绝权限的引导
                    PermissionSettingsUtils.showPermissionTips(requireActivity(), new ArrayList<>(deniedPermissions));
                }
            }
        }));
    }

    private void enterLiveRoom(LiveRoomListBean.ListBean listBean, int position, boolean is_public, String pwd) {
        // The loading dialog stays up until the enter request answers; the result is observed with
        // this fragment as lifecycle owner, so it is not delivered after the fragment is
        // destroyed.
        showLoading(false);
        String accessToken = PreferenceStore.getString("access_token");
        LiveEnterRepository.getInstance()
                .enterLive(accessToken, listBean.getId() + "")
                .observe(this, (CommRespData<IsEnterLiveBean> resp) -> {
                    dismissLoading();
                    if (resp.success) {
                        // The room type from the response is passed along to choose how the room
                        // is opened.
                        ActivityNavigator.startLiveRoom(requireActivity(), resp, resp.mData.getInfo().getType(), false, 0, false);
                    } else {
                        // For this error code the tapped item is removed, if still listed. When
                        // that leaves the list empty, or holding a single item of type 1,
                        // adapter.b receives null.
                        if (resp.errorCode == 601000) {
                            // The item is looked up again by identity because the tapped position
                            // may no longer match after other removals or a refresh.
                            int index = adapter.getData().indexOf(listBean);
                            if (index >= 0) {
                                adapter.removeAt(index);
                            }
                            if ((adapter.getData().size() == 1 && adapter.getData().get(0).getItemType() == 1) || adapter.getData().size() == 0) {
                                adapter.setNewInstance(null);
                            }
                        }
                    }
                });
    }

    private void setupLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                VoiceLiveFragment.this.onLoadMore();
            }
        });
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        // Load-more may fire even when the first page does not fill the screen, so short lists
        // still ask for further pages.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
    }

    private void onLoadMore() {
        loadLiveList(false);
    }

    public void refreshList() {
        if (adapter != null) {
            // Only scroll when items exist; scrolling an empty grid to position 0 serves no
            // purpose.
            if (adapter.getData().size() > 0) {
                recyclerView.scrollToPosition(0);
            }
        }
        pageInfo.reset();
        // Load-more is switched off while page 1 reloads so the footer cannot request page 2 at
        // the same time; the banner callbacks switch it back on.
        this.adapter.getLoadMoreModule().setEnableLoadMore(false);
        loadLiveList(true);
    }

    private boolean loading;

    private void loadLiveList(final boolean refresh) {
        // Any request made while another is in flight is dropped, including a refresh.
        if (loading)
            return;
        loading = true;
        String accessToken = PreferenceStore.getString("access_token");
        getDisposables().add(HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomListV1Path)
                .param("access_token", accessToken)
                .param("page", pageInfo.page + "")
                .param("limit", pageInfo.livePageSize + "")
                .param("type", "5")
                .param("restart", PreferenceStore.getBoolean("reopen", false) ? "1" : "0")
                .param("city_code", PreferenceStore.getStringOrDefault("now_city_code", ""))
                .requestResult(new ResponseCallback<LiveRoomListBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(LiveRoomListBean liveRoomListBean) {
                        onLiveListSuccess(liveRoomListBean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // A failed first page still runs the banner request, which commits the now
                        // empty list and clears loading; a failed later page only clears loading.
                        if (pageInfo.isFirstPage()) {
                            liveRooms.clear();
                            loadBanner(false);
                        } else {
                            loading = false;
                        }
                    }

                    private void onLiveListSuccess(LiveRoomListBean liveRoomListBean) {
                        PreferenceStore.setBoolean("reopen", false);
                        handleLiveListResponse(refresh, liveRoomListBean);
                    }
                }));
    }

    private void handleLiveListResponse(boolean refresh, LiveRoomListBean liveRoomListBean) {
        if (refresh) {
            liveRooms.clear();
        }
        // The follow header is built only for the first page and copies just each avatar, the
        // count and the follow flag.
        if (pageInfo.isFirstPage()) {
            if (liveRoomListBean.getFollowList() != null) {
                if (liveRoomListBean.getFollowList().getList().size() > 0) {
                    LiveRoomListBean.ListBean myFollowListBeans = new LiveRoomListBean.ListBean();
                    myFollowListBeans.setItemType(2);
                    LiveRoomListBean.ListBean.MyFollowListBean myFollowListBean = new LiveRoomListBean.ListBean.MyFollowListBean();
                    myFollowListBean.setCount(liveRoomListBean.getFollowList().getCount());
                    myFollowListBean.setIs_follow(liveRoomListBean.getFollowList().getIs_follow());
                    List<LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX> followLists = new ArrayList<>();
                    for (int i = 0; i < liveRoomListBean.getFollowList().getList().size(); i++) {
                        LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX listBeanX = new LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX();
                        listBeanX.setAvatar(liveRoomListBean.getFollowList().getList().get(i).getAvatar());
                        followLists.add(listBeanX);
                    }
                    myFollowListBean.setList(followLists);
                    myFollowListBeans.setMyFollowListBean(myFollowListBean);
                    liveRooms.add(myFollowListBeans);
                }
            }
        }

        // On the first page the adapter is not touched here; loadBanner later hands it a copy of
        // liveRooms, so an empty page still gets a banner and an empty grid.
        if (pageInfo.isFirstPage()) {
            if (liveRoomListBean.getList().size() == 0) {
                loadBanner(false);
            } else {
                for (int i = 0; i < liveRoomListBean.getList().size(); i++) {
                    liveRoomListBean.getList().get(i).setItemType(0);
                }
                liveRooms.addAll(liveRoomListBean.getList());
                loadBanner(true);
            }
        } else {
            for (int i = 0; i < liveRoomListBean.getList().size(); i++) {
                liveRoomListBean.getList().get(i).setItemType(0);
            }
            // Later pages are appended in place and clear loading themselves, since no banner
            // request follows them.
            adapter.addData(liveRoomListBean.getList());
            loading = false;
        }

        // A short page ends paging: with livePageSize 20 and 12 rooms returned, loadMoreEnd hides
        // further loading; exactly 20 keeps it open.
        if (liveRoomListBean.getList().size() < pageInfo.livePageSize) {
            adapter.getLoadMoreModule().loadMoreEnd();
        } else {
            adapter.getLoadMoreModule().loadMoreComplete();
        }
        // The page counter advances after every successful response, the first page included.
        pageInfo.nextPage();
    }

    private void loadBanner(boolean refresh) {
        getDisposables().add(HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.bannerListPath)
                .param("page", "4")
                .requestResult(new ResponseCallback<BlindDateBannerBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(BlindDateBannerBean blindDateBannerBean) {
                        onBannerLoaded(blindDateBannerBean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // Whether or not the banner loads, the list is committed, loading is
                        // cleared and load-more re-enabled, so a banner failure never blocks the
                        // room grid.
                        loading = false;
                        callback.onConnected();
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        // A copy is handed over so that later addData and removeAt calls change
                        // the adapter's list and leave liveRooms as the first page.
                        adapter.setNewInstance(new ArrayList<>(liveRooms));
                    }

                    private void onBannerLoaded(BlindDateBannerBean blindDateBannerBean) {
                        loading = false;
                        // The attach listener is asked to check its children again because
                        // setNewInstance replaces every item at once.
                        attachStateListener.setNeedsInitialCheck(true);
                        callback.onConnected();
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        adapter.setNewInstance(new ArrayList<>(liveRooms));
                        callback.showBanner(blindDateBannerBean, 4, true);
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // Events can arrive before the lazy first load has created the adapter.
        if (adapter == null)
            return;
        int type = msgEvent.getType();
        if (type == 62 | type == 69) {
            return;
        }
        // Only the first room whose id equals the event's rid is removed, then the loop stops.
        if (type == 45) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (msgEvent.getRid() == adapter.getData().get(i).getId()) {
                    adapter.removeAt(i);
                    return;
                }
            }
        } else if (type == 93) {
            // Any other type not listed here is ignored.
            refreshList();
        }
    }

    @Override
    protected boolean needsLazyReload() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Holders are re-enabled on resume and disabled on pause, keeping them active only
            // while the fragment is in the foreground; before the first load there is no adapter
            // to notify.
            adapter.enableAllHolders();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.disableAllHolders();
        }
    }

    private int getPreloadThreshold() {
        // Always 0; this value is passed to the attach listener in initData.
        return 0;
    }
}
