/*
 * Shows a two-column grid of live rooms loaded page by page from the room-list endpoint, with an
 * optional full-width follow row at the top of the first page, and passes banner data and scroll
 * and refresh state to the host through BannerCallback. initData registers on the EventBus, builds
 * the grid and adapter and asks for the first page. loadLiveList sends the request, then
 * handleLiveRoomList either stages first-page items in liveRooms for requestBanner to publish or
 * appends later pages straight to the adapter. The shared loading flag lets only one list request
 * run at a time. Tapping a room asks for storage and phone-state permissions before opening a chat
 * or entering the room.
 */
package com.calvevik.date.main.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.date.R;
import com.calvevik.base.click.AppUtils;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.guide.BannerCallback;
import com.calvevik.date.main.adapter.VideoLiveAdapter;
import com.calvevik.date.main.bean.BlindDateBannerBean;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.fragment.viewholder.LiveListChildAttachStateListener;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.view.CustomLoadMoreView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoLiveFragment extends BaseLazyFragment {
    private RecyclerView recyclerView;

    private VideoLiveAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Current page number and page size sent with each request; refresh resets it and every
     * successful page advances it.
     */
    private PageInfo pageInfo;

    /**
     * Staging list for first-page items; requestBanner copies it into the adapter, so later pages
     * never pass through it.
     */
    private List<LiveRoomListBean.ListBean> liveRooms;

    /**
     * Set when a list request starts and cleared only once its result has reached the adapter or
     * has failed, which blocks overlapping requests.
     */
    private boolean loading;
    private BannerCallback callback;
    private LiveListChildAttachStateListener attachStateListener;
    /**
     * Remembers whether the host was last told refreshing true, so each scroll transition reports
     * to the host once.
     */
    private boolean scrolling;
    /**
     * Counts the per-permission results of the current request; the tips dialog waits until both
     * have arrived.
     */
    private int permissionResultCount;
    /**
     * Set per granted permission and cleared together once both are true, so the next tap needs
     * both grants again before entering.
     */
    private boolean readPhonePermissionGranted;
    private boolean writePermissionGranted;

    /**
     * The arguments bundle stays empty; all setup comes from the callback and the lazy-load hooks.
     */
    public static VideoLiveFragment newInstance(BannerCallback callback) {
        Bundle args = new Bundle();
        VideoLiveFragment fragment = new VideoLiveFragment(callback);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host page passes itself as the callback. A page the framework re-creates with its host
     * (through the no-argument constructor below) takes the host as its callback again.
     */
    public VideoLiveFragment(BannerCallback callback) {
        this.callback = callback;
    }

    /**
     * Leaves callback null; onCreate then takes the parent fragment as the callback.
     */
    public VideoLiveFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the parent fragment is not a BannerCallback, and
        // callback stays null when there is no parent.
        if (callback == null) {
            callback = (BannerCallback) getParentFragment();
        }
    }

    @Override
    protected void initView(Bundle root) {
        recyclerView = (RecyclerView) findView(R.id.rv_video_live);
        // With no item animator, removals and whole-list replacements appear at once instead of
        // animating.
        recyclerView.setItemAnimator(null);

    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean needsLazyReload() {
        return true;
    }

    @Override
    protected void initData() {
        // EventBus throws if the same subscriber registers twice, so the check keeps repeated
        // initData calls from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        pageInfo = new PageInfo();
        liveRooms = new ArrayList<>();
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // Room items (type 0) take one of the two spans and every other type takes both. Example:
        // a follow row at position 0 fills the first row, and rooms at positions 1 and 2 share the
        // second.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //直播条目占一列，其它条目占满一行
                if (adapter.getData().get(position).getItemType() == 0) {
                    return 1;
                }
                return 2;
            }
        });

        // The listener gets the recycler and an offset of 0 from getListOffset; requestBanner
        // later sets its initial-check flag.
        attachStateListener = new LiveListChildAttachStateListener(recyclerView, getListOffset());
        recyclerView.addOnChildAttachStateChangeListener(attachStateListener);

        adapter = new VideoLiveAdapter(getActivity(), 1);
        adapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        setupLoadMore();
        // Starts the first page; refresh is false because liveRooms is still empty.
        loadLiveList(false);
    }

    @Override
    protected void onDataLoaded() {


        // Click and scroll listeners are attached here, after the first data load, rather than in
        // initData.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Drops a tap that follows the previous one too closely, so a double tap cannot
                // start two permission requests.
                if (AppUtils.isFastDoubleClick()) return;

                List<LiveRoomListBean.ListBean> data = VideoLiveFragment.this.adapter.getData();
                // Guards against a position past the current data, for example after the list was
                // replaced or shortened.
                if (position >= data.size()) return;
                final LiveRoomListBean.ListBean bean = data.get(position);
                // 进入直播
                requestPermissionsThenEnter(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE, bean, position);
            }
        });
        // Turns scroll states into setRefreshing calls. Example: drag, then settle, then idle
        // calls setRefreshing(true) once at the drag and setRefreshing(false) once at idle.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //0表示为停止，1表示为正在拖动，2表示正在飞速滚行
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    if (scrolling) {
                        scrolling = false;
                        // 滚动到静止状态
                        callback.setRefreshing(false);

                    }
                } else {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        if (!scrolling) {
                            scrolling = true;
                            // 刚开始滚动到非静止状态
                            callback.setRefreshing(true);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void requestPermissionsThenEnter(String writePermission, String readPhoneStatePermission,
                                             LiveRoomListBean.ListBean bean, int position) {
        // requestEach emits one result per permission, so the counter starts from zero for each
        // tap.
        permissionResultCount = 0;
        final ArrayList<String> permissionNames = new ArrayList<>();
        final RxPermissions rxPermissions = new RxPermissions(this);
        getDisposables().add(rxPermissions
                .requestEach(writePermission,
                        readPhoneStatePermission)
                .subscribe(permission -> {
                    permissionResultCount++;
                    if (permission.granted) {
                        if (permission.name.equals(writePermission)) {
                            writePermissionGranted = true;
                        } else if (permission.name.equals(readPhoneStatePermission)) {
                            readPhonePermissionGranted = true;
                        }
                        // Acts only after both grants are seen; status_room 0 opens a chat with
                        // the room's uid, and anything else enters the room without a password.
                        if (writePermissionGranted && readPhonePermissionGranted) {
                            writePermissionGranted = false;
                            readPhonePermissionGranted = false;

                            // 可以开启直播
                            if (bean != null) {
                                //聊天 0  直播 1
                                if (bean.getStatus_room() == 0) {
                                    LiveDataHub.getInstance().openChat(requireContext(), bean.getUid());
                                } else {
                                    //直播
                                    enterLiveRoom(bean, position, false, "");
                                }
                            }
                        }
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                        permissionNames.add(PermissionSettingsUtils.getPermissionName(permission.name));
                    } else {
                        // 用户拒绝了该权限，并且选中『不再询问』（Never ask again）
                        permissionNames.add(PermissionSettingsUtils.getPermissionName(permission.name));
                    }
                    // Runs after the second result whatever the outcome, so when both were granted
                    // the tips are called with an empty list.
                    if (permissionResultCount == 2) {
                        PermissionSettingsUtils.showPermissionTips(requireActivity(), permissionNames);
                    }
                }));
    }

    private void enterLiveRoom(LiveRoomListBean.ListBean bean, int position, boolean needPwd, String pwd) {

        // The loading indicator stays up until the enter-live result arrives and the observer
        // dismisses it.
        showLoading(false);
        String accessToken = PreferenceStore.getString("access_token");
        // Observing with the fragment as lifecycle owner stops delivery once the fragment is
        // destroyed; success opens the room with the type returned by the server.
        LiveEnterRepository.getInstance().enterLive(accessToken, bean.getId() + "").observe(VideoLiveFragment.this, data -> {
            dismissLoading();
            if (data.success) {
                ActivityNavigator.startLiveRoom(requireActivity(), data, data.mData.getInfo().getType(), false, 0, false);
            } else {
                // Error 601000 (the host has gone offline) drops the tapped room, found with
                // indexOf, so nothing is removed if a refresh has already replaced it.
                if (data.errorCode == 601000) {
                    //对方已下播
                    int index = adapter.getData().indexOf(bean);
                    if (index >= 0) {
                        adapter.removeAt(index);
                    }
                    // Clears the list when nothing is left, or only a single type-1 item. Example:
                    // [type-1 item, room] loses the room, leaving one type-1 item, so the adapter
                    // is emptied.
                    if ((adapter.getData().size() == 1 && adapter.getData().get(0).getItemType() == 1)
                            || adapter.getData().size() == 0)
                        adapter.setNewInstance((List) null);
                }
            }


        });
    }

    private void setupLoadMore() {
        // Load-more fires automatically at the end of the list, but not when the first page is too
        // short to fill the screen.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                VideoLiveFragment.this.onLoadMoreRequested();
            }
        });
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void onLoadMoreRequested() {
        loadLiveList(false);
    }

    /**
     * Auto load-more is turned off so scrolling cannot request a stale page while the reset first
     * page is pending; requestBanner turns it back on.
     */
    protected void refresh() {
        if (adapter != null && adapter.getData().size() > 0) {
            recyclerView.scrollToPosition(0);
        }
        pageInfo.reset();
        adapter.getLoadMoreModule().setAutoLoadMore(false);
        loadLiveList(true);
    }

    private void loadLiveList(final boolean refresh) {

        // A second call while a request is pending is dropped, not queued.
        if (loading) {
            return;
        }

        loading = true;
        String accessToken = PreferenceStore.getString("access_token");
        // restart is "1" only while the stored reopen flag is set, and a successful load clears
        // it; city_code falls back to an empty string.
        getDisposables().add(HttpClient.get(ApiUrls.API_BASE_URL + ApiUrls.ROOM_LIST_V1)
                .addParam("access_token", accessToken)
                .addParam("page", pageInfo.page + "")
                .addParam("limit", pageInfo.livePageSize + "")
                .addParam("type", "3")
                .addParam("restart", PreferenceStore.getBoolean("reopen", false) ? "1" : "0")
                .addParam("city_code", PreferenceStore.getStringOrDefault("now_city_code", ""))
                .execute(new ResponseCallback<LiveRoomListBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(LiveRoomListBean livePageData) {
                        onLiveRoomListLoaded(livePageData);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // A failed first page still calls requestBanner with an empty staging
                        // list, so the adapter is reset and the host is told it is connected; a
                        // failed later page lets load-more retry.
                        if (pageInfo.isFirstPage()) {
                            liveRooms.clear();
                            requestBanner(false);
                        } else {
                            loading = false;
                            adapter.getLoadMoreModule().loadMoreFail();
                        }

                    }

                    public void onLiveRoomListLoaded(LiveRoomListBean livePageData) {
                        PreferenceStore.setBoolean("reopen", false);
                        handleLiveRoomList(refresh, livePageData);
                    }
                }));
    }

    private void handleLiveRoomList(boolean refresh, LiveRoomListBean livePageData) {
        // On refresh, staged items from the earlier first page are dropped before new ones are
        // added.
        if (refresh) {
            liveRooms.clear();
        }
        if (pageInfo.isFirstPage()) {
            boolean listEmpty = false;
            //单独一个关注条目
            if (livePageData.getFollowList() != null && livePageData.getFollowList().getList().size() > 0) {
                LiveRoomListBean.ListBean listBean = new LiveRoomListBean.ListBean();
                listBean.setItemType(2);
                LiveRoomListBean.ListBean.MyFollowListBean followListBean = new LiveRoomListBean.ListBean.MyFollowListBean();
                followListBean.setCount(livePageData.getFollowList().getCount());
                followListBean.setIs_follow(livePageData.getFollowList().getIs_follow());
                List<LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX> list = new ArrayList<>();
                for (int i = 0; i < livePageData.getFollowList().getList().size(); i++) {
                    LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX listBeanX =
                            new LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX();
                    listBeanX.setAvatar(livePageData.getFollowList().getList().get(i).getAvatar());
                    list.add(listBeanX);
                }
                followListBean.setList(list);
                listBean.setMyFollowListBean(followListBean);
                liveRooms.add(listBean);
            }

            // Rooms are marked type 0 so the span lookup gives each one a single column.
            if (livePageData.getList().size() != 0) {
                for (int i = 0; i < livePageData.getList().size(); i++) {
                    livePageData.getList().get(i).setItemType(0);
                }
                liveRooms.addAll(livePageData.getList());
            } else {
                listEmpty = true;
            }

            if (listEmpty) {
                requestBanner(false);
            } else {
                requestBanner(true);
            }
        } else {
            // Later pages skip the banner step, so loading is cleared here after the append.
            for (int i = 0; i < livePageData.getList().size(); i++) {
                livePageData.getList().get(i).setItemType(0);
            }

            adapter.addData(livePageData.getList());

            loading = false;
        }

        // A short page ends load-more. Example: with a page size of 20, 12 rooms call loadMoreEnd
        // and 20 rooms call loadMoreComplete.
        if (livePageData.getList().size() < pageInfo.livePageSize) {
            adapter.getLoadMoreModule().loadMoreEnd();
        } else {
            adapter.getLoadMoreModule().loadMoreComplete();
        }

        // Advances after every successful page, including the first, so the next load-more asks
        // for the following page.
        pageInfo.nextPage();
    }

    private void requestBanner(boolean connected) {
        getDisposables().add(HttpClient.get(ApiUrls.API_BASE_URL + ApiUrls.BANNER_LIST)
                .addParam("page", "2")
                .execute(new ResponseCallback<BlindDateBannerBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(BlindDateBannerBean bannerBean) {
                        onBannerLoaded(bannerBean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // On banner failure the rooms are still shown, but the host gets no banner
                        // and the attach listener's initial check is not requested.
                        loading = false;
                        callback.onConnected();
                        adapter.getLoadMoreModule().setAutoLoadMore(true);
                        adapter.setNewInstance(new ArrayList<>(liveRooms));
                    }

                    public void onBannerLoaded(BlindDateBannerBean bannerBean) {
                        loading = false;
                        attachStateListener.setNeedsInitialCheck(true);
                        callback.onConnected();
                        adapter.getLoadMoreModule().setAutoLoadMore(true);
                        // The adapter gets a copy of liveRooms, so a later clear of liveRooms on
                        // refresh does not empty what is shown.
                        adapter.setNewInstance(new ArrayList<>(liveRooms));
                        callback.showBanner(bannerBean, 2, true);
                    }
                }));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {

        // Events that arrive before initData has built the adapter are ignored.
        if (adapter == null) return;

        // Types 62 and 69 end handling here.
        boolean handled = msgEvent.getType() == 62;
        handled |= msgEvent.getType() == 69;
        if (handled) {
            return;
        }

        // Type 45 removes the first item whose id equals the event's rid; the loop stops after one
        // removal.
        if (msgEvent.getType() == 45) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (msgEvent.getRid() == adapter.getData().get(i).getId()) {
                    adapter.removeAt(i);
                    break;
                }
            }
            return;
        }

        // Type 93 reloads from the first page.
        if (msgEvent.getType() == 93) {
            refresh();
            return;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The EventBus registration made in initData is removed here.
        if (EventBus.getDefault().isRegistered(this)) {

            EventBus.getDefault().unregister(this);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until the lazy initData runs, so resume and pause can come before it
        // exists.
        if (adapter != null) {
            adapter.expandAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.collapseAll();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_live;
    }

    /**
     * The fixed offset of 0 is handed to the attach-state listener in initData.
     */
    private int getListOffset() {
        return 0;
    }
}
