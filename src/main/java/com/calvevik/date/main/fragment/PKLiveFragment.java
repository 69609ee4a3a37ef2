/*
 * Shows a paged list of PK live rows and lets the user enter the PK on a row's left or right card.
 * Each row holds up to two pk_info entries, one per card. requestPkList fetches one page using the
 * shared pageInfo and the loading flag, and handlePkListResult either fills or appends to the
 * adapter, switches the empty view and advances the page. A tap first goes through
 * requestPermissionsThenEnter, which calls enterPkLive once both permissions are granted.
 * enterPkLive asks the server whether the room can be entered and either opens the live room or
 * removes a row whose PK is over. EventBus messages of type 63 or 70 scroll the list to the top
 * and start a refresh.
 */
package com.calvevik.date.main.fragment;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.adapter.PKLiveAdapter;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.PKListBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.view.LiveStatusView;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PKLiveFragment extends BaseLazyFragment {
    /**
     * These two flags collect grants from one requestEach stream, one flag per permission; both
     * are cleared as soon as both are true, so each new tap needs both grants again.
     */
    private boolean leftPermissionGranted;//是否已申请权限
    private boolean rightPermissionGranted;
    private FrameLayout listRootLayout;
    private RecyclerView pkLiveList;
    private CustomSmartRefreshLayout refreshLayout;
    private NestedScrollView noLiveScrollView;
    private TextView noLiveHint;
    private PKLiveAdapter pkLiveAdapter;
    /**
     * Holds page and livePageSize for the list request; reset on pull-to-refresh and advanced
     * after each successful page.
     */
    private PageInfo pageInfo;
    /**
     * True from the start of a list request until its success or error callback; both refresh and
     * load-more check it so only one request is in flight.
     */
    private boolean loading;

    public static PKLiveFragment newInstance() {
        Bundle args = new Bundle();
        PKLiveFragment fragment = new PKLiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pk_live;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        listRootLayout = findView(R.id.fl_pk_live_list_root);
        refreshLayout = findView(R.id.srl_pk_live_list);
        noLiveScrollView = findView(R.id.nsl_no_live);
        noLiveHint = findView(R.id.tv_no_live_hint);

        pkLiveList = findView(R.id.rv_pk_live_list);
        //去掉条目动画
        pkLiveList.setItemAnimator(null);
        //没有数据样式的文字图片居上
        Drawable drawable = getResources().getDrawable(R.drawable.live_pk_list_nodata);
        noLiveHint.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,null);
    }

    @Override
    protected void initData() {
        // Registers once per instance, because EventBus throws when the same subscriber registers
        // twice and initData runs again for a re-created view. The matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A new PageInfo on each initData, so the first request always asks for the first page.
        pageInfo = new PageInfo();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        pkLiveList.setLayoutManager(layoutManager);
        // Rows are recycled, so each row's status views are resumed when the row comes on screen
        // and paused when it leaves.
        pkLiveList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                updateItemLiveStatus(view, true);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                updateItemLiveStatus(view, false);
            }
        });
        pkLiveAdapter = new PKLiveAdapter(getActivity());
        pkLiveList.setAdapter(pkLiveAdapter);
        requestPkList(false, false);
    }

    /**
     * getChildAdapterPosition returns NO_POSITION for a view that has no bound adapter item, for
     * example one being removed; such views are skipped. Both status views are switched together,
     * and only when both are found.
     */
    private void updateItemLiveStatus(View view, boolean isAttachedToWindow) {
        int pos = pkLiveList.getChildAdapterPosition(view);
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = pkLiveList.getChildViewHolder(view);
        if (viewHolder instanceof BaseViewHolder) {
            BaseViewHolder holder = (BaseViewHolder) viewHolder;
            int itemViewType = holder.getItemViewType();
            // Only view type 0 carries the left and right status views; rows of any other type are
            // left alone.
            if (itemViewType == 0) {
                LiveStatusView statusViewLeft = (LiveStatusView) holder.getViewOrNull(R.id.statusview_item_pk_live_left);
                LiveStatusView statusViewRight = (LiveStatusView) holder.getViewOrNull(R.id.statusview_item_pk_live_right);
                if (statusViewLeft != null && statusViewRight != null) {
                    statusViewLeft.setResumed(isAttachedToWindow);
                    statusViewRight.setResumed(isAttachedToWindow);
                }
            }
        }
    }

    /**
     * The click, refresh and load-more listeners are attached here, after the data load, rather
     * than in initData.
     */
    @Override
    protected void onDataLoaded() {
        //list列表点击事件
        pkLiveAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A second tap that comes too soon after the first is dropped, so one tap does not
                // start two permission requests.
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                PKListBean.ListBean.PkInfoBean pkInfoBean = null;
                // The left card maps to pk_info index 0 and the right card to index 1. The size
                // checks cover rows with fewer entries: on a row with one entry a right-card tap
                // finds size 1, fails "size > 1" and does nothing.
                if (view.getId() == R.id.fl_item_pk_live_left) {
                    if (((PKListBean.ListBean) adapter.getData().get(position)).getPk_info().size() > 0) {
                        pkInfoBean = ((PKListBean.ListBean) adapter.getData().get(position)).getPk_info().get(0);
                    }
                } else if (view.getId() == R.id.fl_item_pk_live_right) {
                    if (((PKListBean.ListBean) adapter.getData().get(position)).getPk_info().size() > 1) {
                        pkInfoBean = ((PKListBean.ListBean) adapter.getData().get(position)).getPk_info().get(1);
                    }
                }
                if (pkInfoBean != null) {
                    requestPermissionsThenEnter(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                            pkInfoBean, position);
                }
            }
        });
        //下拉刷新
        refreshLayout.setCustomRefreshListener(new CustomSmartRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // While a request is running, the refresh is ended as failed and not queued, so
                // pageInfo is not reset under the running request.
                if (loading) {
                    refreshLayout.endRefresh(false);
                    return;
                }
                // Resetting first makes the response take the first-page branch, which replaces
                // the whole list.
                pageInfo.reset();
                requestPkList(true, false);
            }
        });

        //上拉加载
        refreshLayout.setCustomLoadMoreListener(new CustomSmartRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    private void requestPkList(boolean isRefresh, boolean showLoading) {
        if (loading) {
            return;
        }
        loading = true;
        String accessToken = PreferenceStore.getString("access_token");
        getDisposables().add(HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomPkListPath)
                .param("access_token", accessToken)
                .param("page", "" + pageInfo.page)
                .param("limit", "" + pageInfo.livePageSize)
                .requestResult(new ResponseCallback<PKListBean>(dialogProvider, !isRefresh, false) {
                    @Override
                    public void onSuccess(PKListBean response) {
                        onPkListLoaded((PKListBean) response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // On failure both refresh and load-more are ended as failed. loading is
                        // cleared but pageInfo is not advanced, so the next try asks for the same
                        // page.
                        super.onError(e);
                        refreshLayout.endRefresh(false);
                        refreshLayout.endLoadMore(false);
                        loading = false;
                    }

                    public void onPkListLoaded(PKListBean mData) {
                        refreshLayout.endRefresh();
                        handlePkListResult(isRefresh, mData);
                    }
                }));
    }


    /**
     * isFirstPage is checked before nextPage runs, so the first response replaces the adapter data
     * and later ones append. A page shorter than livePageSize ends paging: with a size of 20, a
     * reply of 7 rows calls endLoadMoreWithNoMoreData, while a reply of 20 leaves load-more open.
     */
    private void handlePkListResult(boolean isRefresh, PKListBean mData) {
        loading = false;
        if (pageInfo.isFirstPage()) {
            if (mData.getList().size() == 0) {
                noLiveScrollView.setVisibility(View.VISIBLE);
                // An empty first page clears the adapter and shows the empty view over the list.
                pkLiveAdapter.setNewInstance((List<PKListBean.ListBean>) null);
            } else {
                noLiveScrollView.setVisibility(View.GONE);
                pkLiveList.setVisibility(View.VISIBLE);
                pkLiveAdapter.setNewInstance(mData.getList());
                if (isRefresh) {
                    // On a pull-to-refresh the adapter is also told explicitly that the whole data
                    // set changed.
                    pkLiveAdapter.notifyDataSetChanged();
                }
            }
        } else {
            pkLiveAdapter.addData(mData.getList());
        }
        if (mData.getList().size() < pageInfo.livePageSize) {
            refreshLayout.endLoadMoreWithNoMoreData();
        } else {
            refreshLayout.endLoadMore();
        }
        pageInfo.nextPage();
    }

    //进入PK直播
    private void enterPkLive(PKListBean.ListBean.PkInfoBean pkInfoBean, int position) {
        String accessToken = PreferenceStore.getString("access_token");
        getDisposables().add(HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomV1AllowEnterAltPath)
                .param("access_token", accessToken)
                .param("rid", "" + pkInfoBean.getId())
                .requestResult(new ResponseCallback<IsEnterLiveBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(IsEnterLiveBean response) {
                        onEnterLiveSuccess((IsEnterLiveBean) response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // Error code 601000 gets the same handling as an ended PK: the row holding
                        // this entry is removed and, if none are left, the empty view is shown.
                        if (e.getCode() == 601000) {
                            // The row is looked up again by its entry rather than by the tapped
                            // position, because the list can change between the tap and the reply.
                            int index = indexOfRow(pkInfoBean);
                            if (index >= 0) {
                                pkLiveAdapter.removeAt(index);
                            }
                            if (pkLiveAdapter.getData().size() == 0) {
                                pkLiveList.setVisibility(View.GONE);
                                noLiveScrollView.setVisibility(View.VISIBLE);
                                pkLiveAdapter.setNewInstance((List<PKListBean.ListBean>) null);
                            }

                        }
                    }

                    public void onEnterLiveSuccess(IsEnterLiveBean mData) {
                        // The reply is wrapped in a CommRespData marked as successful because
                        // startLiveRoom takes that wrapper.
                        CommRespData commRespData = new CommRespData();
                        commRespData.success = true;
                        commRespData.mData = mData;
                        // In this case a toast is shown, the row is removed and the empty view is
                        // shown if that was the last row.
                        if (((IsEnterLiveBean) commRespData.mData).getInfo().getPk_info() == null) {//PK已结束
                            ToastUtils.show((Object) getText(R.string.pk_already_end).toString());
                            int index = indexOfRow(pkInfoBean);
                            if (index >= 0) {
                                pkLiveAdapter.removeAt(index);
                            }
                            if (pkLiveAdapter.getData().size() == 0) {
                                pkLiveList.setVisibility(View.GONE);
                                noLiveScrollView.setVisibility(View.VISIBLE);
                                pkLiveAdapter.setNewInstance((List<PKListBean.ListBean>) null);
                            }
                        } else {
                            // Otherwise the live room is opened with the room type from the reply.
                            ActivityNavigator.startLiveRoom(requireActivity(), commRespData, mData.getInfo().getType(), false, 0, false);
                        }
                    }
                }));
    }

    /**
     * Scans the rows in order and returns the first row whose pk_info contains the entry, using
     * the entry's equals. It returns -1 when no row matches, and callers check for index >= 0
     * before removing.
     */
    private int indexOfRow(PKListBean.ListBean.PkInfoBean pkInfoBean) {
        for (int i = 0; i < pkLiveAdapter.getData().size(); i++) {
            List<?> info = ((PKListBean.ListBean) pkLiveAdapter.getData().get(i)).getPk_info();
            if (info != null && info.contains(pkInfoBean)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the same request as the first load with isRefresh false; the page number comes from
     * pageInfo, which the last success has already advanced.
     */
    private void loadMore() {
        requestPkList(false, false);
    }

    //申请权限后进入直播
    private void requestPermissionsThenEnter(String permission1, String permission2, PKListBean.ListBean.PkInfoBean pkInfoBean,
            int position) {
        // requestEach emits one Permission per name. Entry happens only after both have been seen
        // as granted. A denial shows the same toast whether or not a rationale may be shown.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(permission1, permission2).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    if (permission.name.equals(permission1)) {
                        leftPermissionGranted = true;
                    } else if (permission.name.equals(permission2)) {
                        rightPermissionGranted = true;
                    }
                    if (leftPermissionGranted && rightPermissionGranted) {
                        leftPermissionGranted = false;
                        rightPermissionGranted = false;
                        if (pkInfoBean != null) {
                            enterPkLive(pkInfoBean, position);
                        }
                    }
                } else if (permission.shouldShowRequestPermissionRationale) {
                    ToastUtils.show((Object) getText(R.string.lack_necessary_permission).toString());
                } else {
                    ToastUtils.show((Object) getText(R.string.lack_necessary_permission).toString());
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created in initData, so these lifecycle calls may run while it is still
        // null.
        if (pkLiveAdapter != null) pkLiveAdapter.startAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pkLiveAdapter != null) pkLiveAdapter.pauseAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        // For event types 63 and 70 the list scrolls to the top only when it has rows, then the
        // refresh layout is asked to start a delayed refresh.
        if (event.getType() == 63 || event.getType() == 70) {
            if (pkLiveAdapter != null) {
                if(pkLiveAdapter.getData().size()>0){
                    pkLiveList.scrollToPosition(0);
                }
                refreshLayout.autoRefreshDelayed();
            }
        }
    }

    @Override
    protected boolean needsLazyReload() {
        return true;
    }


}
