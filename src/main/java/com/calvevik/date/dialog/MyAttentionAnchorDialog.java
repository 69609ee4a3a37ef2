/*
 * Loads a paged list of anchors from the server and lets the user open one. The constructor binds
 * views, builds the adapter, fires the first page request and then wires the listeners.
 * Pull-to-refresh resets pageInfo and reloads, load-more asks for the next page, and the shared
 * isRequesting flag lets only one list request run at a time. Tapping an item with status 1 asks
 * for storage and phone-state permissions; once both are granted, an enter-live request runs
 * behind a loading dialog before the live room starts. Other items are opened through LiveDataHub
 * by uid.
 */
package com.calvevik.date.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.adapter.MyAttentionAnchorAdapter;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.MyAttentionAnchorResultBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.view.dialog.LoadingDialogFragment;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionAnchorDialog extends Dialog implements View.OnClickListener {

    private RecyclerView recyclerView;
    private FragmentActivity activity;
    private MyAttentionAnchorAdapter adapter;
    private PageInfo pageInfo;
    private CustomSmartRefreshLayout refreshLayout;
    private FrameLayout emptyLayout;
    private RelativeLayout rootLayout;
    private TextView titleText;
    private TextView liveCountText;
    private TextView totalCountText;
    /**
     * True while a list request is in flight. loadData sets it and both callbacks clear it, so a
     * refresh or load-more triggered meanwhile is dropped rather than queued.
     */
    private boolean isRequesting;
    private DialogProvider dialogFactory;
    private Fragment fragment;
    /**
     * Non-null only while a loading dialog shown by showLoading is up; hideLoading dismisses it
     * and clears the field.
     */
    protected LoadingDialogFragment loadingDialog;


    /**
     * Collect grants across the separate emissions of one permission request. Both flags are reset
     * together once both are true.
     */
    private boolean storagePermissionGranted, phoneStatePermissionGranted;
    /**
     * Number of permission results received for the current request; at 2 both answers are in and
     * the tips are shown.
     */
    private int permissionResultCount;

    /**
     * The context must be a FragmentActivity, since it is cast here and then used for the adapter,
     * lifecycle observation and the fragment manager. Order matters: setContentView runs before
     * bindViews so the views exist, and initRecyclerView runs before initListeners because the
     * listeners attach to the adapter it creates. The first page request also starts inside
     * initRecyclerView.
     */
    public MyAttentionAnchorDialog(Context context, Fragment fragment, DialogProvider dialogFactory) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_attention_anchor);
        this.activity = (FragmentActivity) context;
        this.fragment = fragment;
        this.dialogFactory = dialogFactory;
        bindViews();
        initRecyclerView();
        initListeners();
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.rv_my_attention_anchor);
        refreshLayout = findViewById(R.id.srl_personal_live);
        emptyLayout = findViewById(R.id.fl_no_member);
        rootLayout = findViewById(R.id.rl_root);
        titleText = findViewById(R.id.tv_attention_anchor_title);
        liveCountText = findViewById(R.id.tx_attention_anchor_living_now);
        totalCountText = findViewById(R.id.tx_attention_anchor_total);
    }

    private void initRecyclerView() {
        pageInfo = new PageInfo();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MyAttentionAnchorAdapter(activity);
        recyclerView.setAdapter(adapter);
        // The initial load is not a refresh, so a non-empty first page replaces the data without
        // an extra notifyDataSetChanged.
        loadData(false);
    }

    private void initListeners() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // 防止连续点击
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }

                // Status 1 items go through the permission check and the enter-live request; any
                // other status opens the anchor by uid. The dialog is dismissed right away in both
                // branches, while the permission and enter-live replies arrive later against the
                // fragment and the activity.
                if (adapter.getData().get(position).getStatus() == 1) {
                    MyAttentionAnchorResultBean.ListBean data = adapter.getData().get(position);
                    checkPermissionsThenEnter(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, data, position);
                    dismiss();
                } else {
                    LiveDataHub.getInstance().open(activity, adapter.getData().get(position).getUid());
                    dismiss();
                }

            }
        });
        refreshLayout.setCustomRefreshListener(new CustomSmartRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resets pageInfo so the reload starts again from its initial page instead of
                // continuing after the last loaded one.
                pageInfo.reset();
                loadData(true);
            }
        });

        refreshLayout.setCustomLoadMoreListener(new CustomSmartRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        // Taps that reach the root layout, rather than being consumed by a child view, close the
        // dialog.
        rootLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                dismiss();
            }
        });
    }

    /**
     * Dismisses first, then reports the click to Sensors analytics.
     */
    @Override
    public void onClick(View v) {

        dismiss();

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * requestEach emits one Permission per requested name, so accept runs twice for one call. The
     * counter is reset here, but the granted flags are fields and carry across calls.
     */
    private void checkPermissionsThenEnter(final String permission1, final String permission2, final MyAttentionAnchorResultBean.ListBean data, final int position) {
        permissionResultCount = 0;
        final ArrayList<String> deniedPermissions = new ArrayList<>();
        new RxPermissions(fragment)
                .requestEach(permission1, permission2)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {

                        permissionResultCount++;

                        if (permission.granted) {
                            if (permission.name.equals(permission1)) {
                                storagePermissionGranted = true;
                            } else if (permission.name.equals(permission2)) {
                                phoneStatePermissionGranted = true;
                            }
                            // Once both flags are true they are cleared, so the next tap needs
                            // both grants again, and enterLive runs unless data is null.
                            if (storagePermissionGranted && phoneStatePermissionGranted) {
                                storagePermissionGranted = false;
                                phoneStatePermissionGranted = false;

                                if(data != null){
                                    enterLive(data,position);
                                }
                            }


                        } else if (permission.shouldShowRequestPermissionRationale) {
                            deniedPermissions.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        } else {
                            deniedPermissions.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        }

                        // After the second result the collected names go to showPermissionTips,
                        // even when the list is empty because both were granted.
                        if (permissionResultCount == 2) {
                            PermissionSettingsUtils.showPermissionTips(fragment.getActivity(), deniedPermissions);
                        }
                    }
                });

    }

    /**
     * Shows a non-cancelable loading dialog and requests entry with the anchor id as a string. It
     * observes the returned LiveData with the activity as lifecycle owner, so updates stop once
     * the activity is destroyed.
     */
    private void enterLive(MyAttentionAnchorResultBean.ListBean data, int position) {


        showLoading(false);

        String access_token = PreferenceStore.getString("access_token");

        LiveEnterRepository
                .getInstance()
                .enterLive(access_token, data.getId() + "")
                .observe(activity, new Observer< CommRespData<IsEnterLiveBean>>() {
                    @Override
                    public void onChanged(CommRespData<IsEnterLiveBean> isEnterLiveBeanCommRespData) {
                        // The loading dialog is hidden for any reply. An unsuccessful reply just
                        // returns; a successful one starts the live room with the room type taken
                        // from mData.getInfo().
                        hideLoading();
                        if (!isEnterLiveBeanCommRespData.success) {
                            return;
                        }

                        ActivityNavigator.startLiveRoom(activity, isEnterLiveBeanCommRespData, isEnterLiveBeanCommRespData.mData.getInfo().getType(), false, 0, false);
                    }
                });
    }

    private void loadMore() {
        loadData(false);
    }

    /**
     * isRefresh only decides whether a non-empty first page also calls notifyDataSetChanged;
     * whether data is replaced or appended follows pageInfo.
     */
    private void loadData(final boolean isRefresh) {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        String access_token = PreferenceStore.getString("access_token");
        // restart is sent as 1 while the stored reopen flag is true. The flag is cleared only on
        // success, so after an error the next request sends 1 again.
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.roomAnchorFocusListPath).param("access_token", access_token).param("page", pageInfo.page + "").param("limit", pageInfo.pageSize + "")
                .param("restart", PreferenceStore.getBoolean("reopen", false) ? "1" : "0")
                .requestResult(new ResponseCallback< MyAttentionAnchorResultBean>(dialogFactory, true, false) {
                    @Override
                    public void onError(ApiException apiException) {
                        super.onError(apiException);

                        // Ends both refresh and load-more as failed so whichever gesture is active
                        // stops. It also clears isRequesting so the user can retry.
                        refreshLayout.endRefresh(false);
                        refreshLayout.endLoadMore(false);
                        isRequesting = false;
                    }

                    @Override
                    public void onSuccess(MyAttentionAnchorResultBean data) {

                        // 重置重新开播标识
                        PreferenceStore.setBoolean("reopen", false);
                        refreshLayout.endRefresh();
                        isRequesting = false;

                        // is_follow 1 shows the recommendation title and hides both counts.
                        // Otherwise live_count and count are shown side by side; for example, 3
                        // and /12 read as 3/12.
                        if(data.getIs_follow() == 1){
                            //推荐给你
                            titleText.setText(activity.getString(R.string.recommond_to_you));
                            liveCountText.setVisibility(View.GONE);
                            totalCountText.setVisibility(View.GONE);

                        }else{
                            liveCountText.setText(data.getLive_count() + "");
                            totalCountText.setText("/" + data.getCount());
                        }

                        // The first page replaces the adapter data and toggles the empty view;
                        // later pages are appended.
                        if (pageInfo.isFirstPage()) {
                            if (data.getList().size() == 0) {

                                emptyLayout.setVisibility(View.VISIBLE);
                                // An empty first page clears the list with null and shows the
                                // empty layout.
                                adapter.setNewInstance((List) null);
                            } else {

                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.setNewInstance(data.getList());
                                // Only refreshes call notifyDataSetChanged after setNewInstance.
                                if (isRefresh) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            adapter.addData(data.getList());
                        }

                        // A page shorter than pageSize is treated as the last one. For example, 7
                        // items with a pageSize of 20 stops load-more.
                        if (data.getList().size() < pageInfo.pageSize) {
                            refreshLayout.endLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.endLoadMore();
                        }

                        // Advances paging after every successful reply, including short or empty
                        // pages, so the next load-more asks for the following page.
                        pageInfo.nextPage();
                    }
                });
    }

    /**
     * Closes any existing loading dialog first, so at most one is shown. Because hideLoading nulls
     * the field, a new instance is always created here and isCanCancel always takes effect.
     */
    protected void showLoading(boolean isCanCancel) {
        // 显示弹框前如果有一个旧的加载弹框,先关闭它
        hideLoading();

        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFragment.newInstance();
            loadingDialog.setCancelable(isCanCancel);
        }
        loadingDialog.show(activity.getSupportFragmentManager(), "LoadingDialogFragment");
    }

    /**
     * Does nothing when no loading dialog is held. Otherwise it dismisses the dialog and clears
     * the field so showLoading builds a fresh one.
     */
    protected void hideLoading() {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
