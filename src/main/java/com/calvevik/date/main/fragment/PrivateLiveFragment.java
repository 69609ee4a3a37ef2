/*
 * Shows live rooms for page position 3 in a pull-to-refresh, two-column grid, with a follow row
 * and an optional banner row above the rooms. The first page's rows are gathered in liveList, and
 * the adapter only receives them after the banner request ends, with or without a banner. Later
 * pages are appended straight to the adapter. The loading flag lets only one list request run at a
 * time, and pageInfo advances only after a successful response. Tapping a room first asks for
 * storage and phone permissions, then opens a chat or enters the room. EventBus messages can
 * trigger a refresh or remove a room.
 */
package com.calvevik.date.main.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;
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
import com.calvevik.date.main.message.helper.ChatHelper;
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

/**
 * Third tab of the live list, using page position 3 (see getPagePosition). The list shows an
 * optional banner row, an optional follow row, then live rooms in a two-column grid.
 */
public class PrivateLiveFragment extends BaseLazyFragment {
    private CustomSmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NestedScrollView emptyScrollView;
    /**
     * Counts permission results for the current tap; the summary tip is shown when it reaches 2.
     */
    private int permissionResultCount;
    /**
     * Grant flags are fields, so they outlive one request; they are only cleared together once
     * both are true.
     */
    private boolean storagePermissionGranted;
    private boolean phonePermissionGranted;
    private SingleLiveAdapter adapter;
    private PageInfo pageInfo;
    /**
     * Holds the rows of the first page only (banner, follow row, rooms); later pages go straight
     * into the adapter.
     */
    List<LiveRoomListBean.ListBean> liveList;
    /**
     * Set when a list request starts and cleared in both callbacks; while set, new list requests
     * and refreshes are dropped.
     */
    private boolean loading;
    private GridLayoutManager layoutManager;
    private FrameLayout blindRootLayout;
    private LiveListViewModel viewModel;
    /**
     * Reused banner background list, cleared and refilled on each non-empty banner response.
     */
    private List<TaLiveBannerBgBean> bannerBgItems = new ArrayList<>();
    private LiveListChildAttachStateListener attachStateListener;

    public static PrivateLiveFragment newInstance() {
        Bundle args = new Bundle();
        PrivateLiveFragment fragment = new PrivateLiveFragment();
        fragment.setArguments(args);
        return fragment;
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
    protected int getLayoutId() {
        return R.layout.fragment_general_blind_date;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        blindRootLayout = (FrameLayout) findView(R.id.fl_general_blind_root);
        refreshLayout = (CustomSmartRefreshLayout) findView(R.id.srl_general_blind_date);
        recyclerView = (RecyclerView) findView(R.id.rv_general_blind_date);
        // With no item animator, removals and whole-list replacements show at once, without
        // animation.
        recyclerView.setItemAnimator(null);
        emptyScrollView = (NestedScrollView) findView(R.id.nsl_no_live);
    }

    @Override
    protected void initData() {
        // EventBus throws if the same subscriber is registered twice, so this guards against a
        // repeated initData.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The view model is scoped to the activity, so calls into it pass the page position to
        // keep this tab's state separate.
        viewModel = ViewModelProviders.of(requireActivity()).get(LiveListViewModel.class);
        liveList = new ArrayList<>();
        pageInfo = new PageInfo();
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter field is read only at layout time, after it is assigned below. Room
                // cells (type 0) take one of the two columns; banner (1) and follow (2) rows take
                // both, so a banner followed by three rooms gives one full row, then rooms two and
                // one.
                if (adapter.getData().get(position).getItemType() == 0) {
                    return 1;
                } else {
                    return 2;
                }

            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The 4 here is the same value the list request sends as its type.
        adapter = new SingleLiveAdapter(getActivity(), 4);
        recyclerView.setAdapter(adapter);
        attachStateListener = new LiveListChildAttachStateListener(recyclerView, getPagePosition());
        recyclerView.addOnChildAttachStateChangeListener(attachStateListener);

        // Loads the first page; pageInfo is fresh, so the first-page path in handleLiveList runs.
        requestLiveList(false, false);

    }

    @Override
    protected void onDataLoaded() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //防止快速重复点击
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                // Reads the row from the fragment's own adapter field; the listener's adapter
                // parameter shadows that field.
                LiveRoomListBean.ListBean listBean = PrivateLiveFragment.this.adapter.getData().get(position);

                // Entering or chatting happens only from the permission callback, after both
                // permissions are granted.
                requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, listBean, position);
            }
        });
        refreshLayout.setCustomRefreshListener(new CustomSmartRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh while a request is running is ended at once as failed, and no second
                // request is sent.
                if (loading) {
                    refreshLayout.endRefresh(false);
                    return;
                }
                // Resetting the page first makes the response take the first-page path and rebuild
                // the banner.
                pageInfo.reset();
                requestLiveList(true, false);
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
     * Requests the page that pageInfo points at and sends the response to handleLiveList. Returns
     * at once if a request is already running. isRefresh clears liveList before new rows are
     * added, and its negation is passed to the callback.
     */
    private void requestLiveList(boolean isRefresh, boolean isFrist) {
        if (loading) {
            return;
        }
        loading = true;

        String token = PreferenceStore.getString("access_token");
        getDisposables().add(HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomListV1Path)
                .addParam("access_token", token)
                .addParam("page", pageInfo.page + "")
                .addParam("limit", pageInfo.livePageSize + "")
                .addParam("type", 4 + "")
                .addParam("city_code", PreferenceStore.getStringOrDefault("now_city_code", ""))
                .execute(new ResponseCallback<LiveRoomListBean>(dialogProvider, !isRefresh, false) {
                    @Override
                    public void onSuccess(LiveRoomListBean mData) {
                        LiveRoomListBean listBean = (LiveRoomListBean) mData;
                        handleResponse(listBean);

                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        refreshLayout.endRefresh(false);
                        refreshLayout.endLoadMore(false);
                        loading = false;
                        // pageInfo advances only on success, so this is true when the first page
                        // itself failed; the banner is still requested so the tab can show it with
                        // no rooms.
                        if (pageInfo.isFirstPage()) {
                            liveList.clear();
                            loadBanner(false);
                        }
                    }

                    public void handleResponse(LiveRoomListBean mData) {
                        // Cleared before the rows are handled, so a refresh started from the
                        // results is not blocked.
                        loading = false;
                        handleLiveList(isRefresh, mData);
                    }
                }));
    }

    /**
     * On the first page, rows are built in liveList and handed to the adapter by loadBanner. On
     * later pages, rows are added to the adapter directly and load-more is closed here. Either
     * way, the page number advances at the end.
     */
    private void handleLiveList(boolean isRefresh, LiveRoomListBean mData) {
        if (isRefresh) {
            liveList.clear();
        }
        if (pageInfo.isFirstPage()) {//首页添加关注列表
            if (mData.getFollowList() != null) {
                if (mData.getFollowList().getList().size() > 0) {
                    // The follow row copies only the count and each avatar into fresh beans and is
                    // marked type 2, so it spans both columns.
                    LiveRoomListBean.ListBean followListBean = new LiveRoomListBean.ListBean();
                    followListBean.setItemType(2);
                    LiveRoomListBean.ListBean.MyFollowListBean myFollowListBean = new LiveRoomListBean.ListBean.MyFollowListBean();
                    myFollowListBean.setCount(mData.getFollowList().getCount());
                    List<LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX> followAvatarList = new ArrayList<>();
                    for (int i = 0; i < mData.getFollowList().getList().size(); i++) {
                        LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX listBean = new LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX();
                        listBean.setAvatar(mData.getFollowList().getList().get(i).getAvatar());
                        followAvatarList.add(listBean);
                    }
                    myFollowListBean.setList(followAvatarList);
                    followListBean.setMyFollowListBean(myFollowListBean);
                    liveList.add(followListBean);
                }
            }
            if (mData.getList().size() == 0) {
                emptyScrollView.setVisibility(View.VISIBLE);
                // Clears the grid while the banner loads; loadBanner then publishes liveList,
                // which may still hold the follow row.
                adapter.setNewInstance((List) null);
                loadBanner(false);
            } else {
                emptyScrollView.setVisibility(View.GONE);
                for (int i = 0; i < mData.getList().size(); i++) {
                    // Server rows are forced to type 0 so they take a single column.
                    mData.getList().get(i).setItemType(0);
                }
                liveList.addAll(mData.getList());
                loadBanner(true);
            }
        } else {
            for (int i = 0; i < mData.getList().size(); i++) {
                mData.getList().get(i).setItemType(0);
            }
            adapter.addData(mData.getList());
            // With a page size of 20, a page of 12 rooms closes load-more with no more data; a
            // full page of 20 leaves it open.
            if (mData.getList().size() < pageInfo.livePageSize) {
                refreshLayout.endLoadMoreWithNoMoreData();
            } else {
                refreshLayout.endLoadMore();
            }
        }
        // Runs on both paths, so the next loadMore asks for the following page.
        pageInfo.nextPage();

    }

    /**
     * Asks the server whether the room can be entered, and on success opens it with the returned
     * info.
     */
    private void enterLiveRoom(LiveRoomListBean.ListBean listBean, int position) {
        String token = PreferenceStore.getString("access_token");
        getDisposables().add(HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomV1AllowEnterAltPath)
                .addParam("access_token", token)
                .addParam("rid", listBean.getId() + "")
                .execute(new ResponseCallback<IsEnterLiveBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(IsEnterLiveBean mData) {
                        IsEnterLiveBean liveBean = (IsEnterLiveBean) mData;
                        handleEnterLive(liveBean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // On error code 601000 the room's row is dropped from the grid.
                        if (e.getCode() == 601000) {
                            // The row is looked up by object, not by the tapped position, because
                            // the list may have changed since the tap.
                            int index = adapter.getData().indexOf(listBean);
                            if (index >= 0) {
                                adapter.removeAt(index);
                            }
                            // If only the banner row is left, or nothing is, the empty view is
                            // shown and the grid is cleared.
                            if ((adapter.getData().size() == 1 && adapter.getData().get(0).getItemType() == 1)
                                    || adapter.getData().size() == 0) {
                                emptyScrollView.setVisibility(View.VISIBLE);
                                adapter.setNewInstance((List) null);
                            }
                        }
                    }

                    public void handleEnterLive(IsEnterLiveBean mData) {
                        CommRespData data = new CommRespData();
                        data.success = true;
                        data.mData = mData;
                        // The room type passed on comes from the response's info, not from the
                        // list row.
                        ActivityNavigator.startLiveRoom(
                                requireActivity(), data, mData.getInfo().getType(), false, 0, false);
                    }
                }));
    }

    private void loadBanner(boolean isActive) {
        // Marks this tab not ready until the banner response arrives; it is set back to true only
        // on success.
        viewModel.setInit(false, getPagePosition());
        getDisposables().add(HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.bannerListPath)
                .addParam("page", "3")
                .execute(new ResponseCallback<BlindDateBannerBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(BlindDateBannerBean mData) {
                        BlindDateBannerBean bannerBean = (BlindDateBannerBean) mData;
                        handleBanner(bannerBean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // On failure the banner state is reset and liveList is published without a
                        // banner row.
                        super.onError(e);
                        refreshLayout.endRefresh(false);
                        resetBanner();
                        adapter.setBannerVisible(false);
                        adapter.setNewInstance(new ArrayList<>(liveList));
                        // The count includes the follow row, so it can differ from the number of
                        // rooms.
                        if (adapter.getData().size() < pageInfo.livePageSize) {
                            refreshLayout.endLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.endLoadMore();
                        }
                    }

                    public void handleBanner(BlindDateBannerBean mData) {
                        refreshLayout.endRefresh();
                        // Asks the attach listener to check the attached rows again once the new
                        // list is laid out.
                        attachStateListener.setNeedsInitialCheck(true);
                        viewModel.setInit(true, getPagePosition());
                        if (mData.getList().size() > 0) {
                            bannerBgItems.clear();
                            // Builds n + 2 entries: a copy of the last banner in front and a copy
                            // of the first at the end. For banners A, B, C it gives C, A, B, C, A.
                            for (int i = 0; i <= mData.getList().size() + 1; i++) {
                                TaLiveBannerBgBean bannerBgBean = new TaLiveBannerBgBean();
                                if (i == 0) {
                                    bannerBgBean.setBannerBgUrl(mData.getList().get(mData.getList().size() - 1).getBg_icon());
                                    bannerBgBean.setBannerUrl(mData.getList().get(mData.getList().size() - 1).getIcon());
                                } else if (i == mData.getList().size() + 1) {
                                    bannerBgBean.setBannerBgUrl(mData.getList().get(0).getBg_icon());
                                    bannerBgBean.setBannerUrl(mData.getList().get(0).getIcon());
                                } else {
                                    bannerBgBean.setBannerBgUrl(mData.getList().get(i - 1).getBg_icon());
                                    bannerBgBean.setBannerUrl(mData.getList().get(i - 1).getIcon());
                                }

                                bannerBgItems.add(bannerBgBean);
                            }
                            mData.setBannerBgList(bannerBgItems);
                            // The banner row goes in at index 0, ahead of the follow row and the
                            // rooms.
                            LiveRoomListBean.ListBean listBean = new LiveRoomListBean.ListBean();
                            listBean.setItemType(1);
                            adapter.setBannerVisible(true);
                            viewModel.setTopContainerBgAlpha(1.0f, getPagePosition());
                            listBean.setBannerBean(mData);
                            liveList.add(0, listBean);
                            // The adapter gets a copy, so the liveList changes made on the next
                            // refresh do not alter its list.
                            adapter.setNewInstance(new ArrayList<>(liveList));
                            // Type 81 with result true and this page position tells subscribers
                            // that this tab has a banner; resetBanner posts the same event with
                            // false.
                            MsgEvent msgEvent = new MsgEvent();
                            msgEvent.setType(81);
                            msgEvent.pagePosition = getPagePosition();
                            msgEvent.setBooleanResult(true);
                            msgEvent.setStatus(1);
                            EventBus.getDefault().post(msgEvent);
                        } else {
                            resetBanner();
                            adapter.setBannerVisible(false);
                            adapter.setNewInstance(new ArrayList<>(liveList));
                        }

                        // The count includes the banner and follow rows. With a page size of 20, a
                        // banner, a follow row and 18 rooms make 20, which leaves load-more open.
                        if (adapter.getData().size() < pageInfo.livePageSize) {
                            refreshLayout.endLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.endLoadMore();
                        }
                    }
                }));
    }

    /**
     * Returns the shared top area for this page to its no-banner look: top images cleared,
     * background alpha 0, indicator not white.
     */
    private void resetBanner() {
        viewModel.setPageIndicatorWhite(false, getPagePosition());
        viewModel.setTopImage1(0f, null, getPagePosition());
        viewModel.setTopImage2(1f, null, getPagePosition());
        viewModel.setTopContainerBgAlpha(0f, getPagePosition());
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(81);
        msgEvent.pagePosition = getPagePosition();
        msgEvent.setBooleanResult(false);
        msgEvent.setStatus(1);
        EventBus.getDefault().post(msgEvent);
    }

    private void loadMore() {
        // pageInfo already points past the last loaded page, so this fetches the next one.
        requestLiveList(false, false);
    }

    /**
     * Asks for both permissions, then acts on the tapped row once both are granted. After the
     * second result, it shows a tip that lists any denied permissions.
     */
    private void requestPermissions(String permissionsStorage, String permissionsPhone, LiveRoomListBean.ListBean listBean, int position) {
        permissionResultCount = 0;
        final ArrayList<String> failedPermissionNames = new ArrayList<>();
        RxPermissions rxPermission = new RxPermissions(this);
        // requestEach emits one result per permission, so this consumer runs twice for each tap.
        getDisposables().add(rxPermission.requestEach(permissionsStorage, permissionsPhone)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        handlePermission(permission);
                    }

                    public void handlePermission(Permission permission) throws Exception {
                        permissionResultCount++;
                        if (permission.granted) {
                            // 用户已经同意该权限
                            if (permission.name.equals(permissionsStorage)) {
                                storagePermissionGranted = true;

                            } else if (permission.name.equals(permissionsPhone)) {
                                phonePermissionGranted = true;

                            }
                            // Both flags must be true before acting, whichever result comes first;
                            // clearing them stops a later single grant from acting by itself.
                            if (storagePermissionGranted && phonePermissionGranted) {
                                storagePermissionGranted = false;
                                phonePermissionGranted = false;
                                if (listBean != null) {
                                    // Rows with status_room 0 open a chat with the row's user; any
                                    // other value goes through the enter-room check.
                                    if (listBean.getStatus_room() == 0) {
                                        //调用会话
                                        ChatHelper.getInstance().startChat(requireContext(), listBean.getUid());
                                    } else {
                                        enterLiveRoom(listBean, position);
                                    }
                                }
                            }

                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』
                            failedPermissionNames.add(PermissionSettingsUtils.getPermissionName(permission.name));

                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            failedPermissionNames.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        }
                        //权限是一个一个申请的，所以当第二个权限回调result 时表示都申请并回调完成
                        if (permissionResultCount == 2) {
                            // Runs after the second result whether or not anything was denied.
                            PermissionSettingsUtils.showPermissionTips(requireActivity(), failedPermissionNames);
                        }
                    }
                })
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // Events that arrive before initData has built the adapter are ignored.
        if (adapter == null) {
            return;
        }
        switch (msgEvent.getType()) {
            // Types 65 and 72 scroll to the top and start a delayed auto refresh, which reloads
            // the first page.
            case 65:
            case 72:
                if (adapter.getData().size() > 0) {
                    recyclerView.scrollToPosition(0);
                }
                this.refreshLayout.autoRefreshDelayed();
                break;
            case 45:
                // Type 45 removes the first row whose id equals the event's rid, then shows the
                // empty view if only a banner row or nothing is left.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (msgEvent.getRid() == adapter.getData().get(i).getId()) {
                        adapter.removeAt(i);
                        if ((adapter.getData().size() == 1 && adapter.getData().get(0).getItemType() == 1)
                                || adapter.getData().size() == 0) {
                            emptyScrollView.setVisibility(View.VISIBLE);
                            adapter.setNewInstance((List) null);
                        }
                        return;
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (adapter != null) {
            // Releases the banner when the fragment is destroyed, after unregistering from
            // EventBus.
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
        if (adapter != null) {
            // Resuming restarts the banner and the adapter's players; onPause stops both.
            adapter.resumeBanner();
        }
        if (adapter != null) {
            adapter.startAllPlayers();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pauseBanner();
        }
        if (adapter != null) {
            adapter.stopAllPlayers();
        }
    }

    /**
     * Fixed at 3; used as the key for view model state, for attach and scroll listeners, and in
     * type 81 events.
     */
    private int getPagePosition() {
        return 3;
    }
}
