/*
 * Shows a bottom sheet listing the one-to-one applications for a room, fetched page by page from
 * the server and appended as the user scrolls. onViewCreated finds the views, builds the adapter
 * with its load-more hook, requests the first page and then wires row clicks. Each request sends
 * the room id plus pageInfo's page and size. The success handler replaces the list on the first
 * page and appends on later ones, and pageInfo advances only after a success. Tapping a row posts
 * an EventBus MsgEvent of type 99 with that row's ids and closes the sheet, and an empty first
 * page posts type 90.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.main.adapter.OneToOneApplyListAdapter;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.live.bean.AudienceApplyOneToOneBean;
import com.calvevik.date.storage.PreferenceStore;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.Collection;

/**
 * 私密直播：申请列表
 */

public class PersonalLiveOneToOneApplyListDialog extends DialogFragment {

    /**
     * Sent as "rid" with every list request and fixed for the life of the dialog. Kept in the
     * arguments, so a dialog re-created with its activity still has it.
     */
    private int roomId;
    private TextView titleView;
    private RecyclerView applyListView;
    private FrameLayout emptyView;
    private OneToOneApplyListAdapter adapter;
    private PageInfo pageInfo;

    public PersonalLiveOneToOneApplyListDialog(int roomId) {
        Bundle args = new Bundle();
        args.putInt("roomId", roomId);
        setArguments(args);
    }

    /**
     * The fragment framework re-creates the dialog through this constructor; onCreate then reads
     * roomId from the restored arguments.
     */
    public PersonalLiveOneToOneApplyListDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomId = getArguments().getInt("roomId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested here because it has to come before the dialog gets its
        // content view, which DialogFragment sets after onCreateView returns. Inflating with a
        // null parent drops the root's layout params, so setupWindow sets the sheet's real size.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_personal_live_private_apply_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must run first because setupList uses titleView and applyListView.
        // setupListeners must come after setupList because the adapter is created there; swapping
        // them gives a NullPointerException.
        initViews(view);
        setupList();
        setupListeners();

        // Reports the created view to the analytics SDK; the lifecycle overrides below do the same
        // for pause, resume, hidden and visibility changes.
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, when the dialog has its window, and on every start, so
        // position and size are re-applied each time the sheet returns.
        setupWindow();
    }

    private void setupWindow() {
        Window window = getDialog().getWindow();
        // A transparent window background lets the layout's own background show. The sheet is
        // pinned to the bottom, spans the full screen width and takes its fixed height from
        // sw_dp_243.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.picker_dialog_anim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.height = getResources().getDimensionPixelSize(R.dimen.sw_dp_243);
        window.setAttributes(lp);
    }

    private void initViews(View view) {
        titleView = view.findViewById(R.id.tv_private_apply_list_title);
        applyListView = view.findViewById(R.id.rv_private_apply_list);
        emptyView = view.findViewById(R.id.fl_no_member);
    }

    private void setupList() {
        pageInfo = new PageInfo();
        LinearLayoutManager lm = new LinearLayoutManager(requireContext());
        applyListView.setLayoutManager(lm);

        adapter = new OneToOneApplyListAdapter(requireContext());
        applyListView.setAdapter(adapter);

        setupLoadMore();

        // The title first gets an empty count and is rewritten with the server's total once a page
        // arrives.
        titleView.setText(getString(R.string.personal_live_one_to_one_apply_list_dialog_title, ""));
        // true asks for the loading dialog on the first page; load-more requests pass false
        // instead.
        loadApplyList(true);
    }

    private void setupListeners() {
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter here is the click's own argument, shadowing the field, and position
                // indexes its current data.
                AudienceApplyOneToOneBean.ListBean listBean = (AudienceApplyOneToOneBean.ListBean) adapter.getData().get(position);

                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(99);
                msgEvent.setOneToOneID(listBean.getId());
                msgEvent.setRid((int) listBean.getRid());
                EventBus.getDefault().post(msgEvent);

                dismiss();
            }
        });
    }

    private void setupLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new com.chad.library.adapter.base.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                PersonalLiveOneToOneApplyListDialog.this.onLoadMore();
            }
        });
        // Auto load-more calls the listener when the user scrolls to the end. With not-full-page
        // loading off, a first page too short to fill the list doesn't set off a second request on
        // its own.
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void onLoadMore() {
        loadApplyList(false);
    }

    private void loadApplyList(boolean showLoading) {
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireContext());
            }
        };

        String accessToken = PreferenceStore.getString("access_token");
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomOneWheatListPath)
                .params("access_token", accessToken)
                .params("rid", roomId + "")
                .params("page", pageInfo.page + "")
                .params("limit", pageInfo.pageSize + "")
                .requestResult(new ResponseCallback<AudienceApplyOneToOneBean>(provider, showLoading, false) {
                    @Override
                    public void onSuccess(AudienceApplyOneToOneBean o) {
                        onApplyListLoaded((AudienceApplyOneToOneBean) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);

                        // Puts the load-more footer into its failed state; pageInfo is left
                        // untouched, so the retry asks for the same page again.
                        adapter.getLoadMoreModule().loadMoreFail();
                    }

                    public void onApplyListLoaded(AudienceApplyOneToOneBean bean) {
                        // On the first page with rows, setNewInstance replaces the adapter data.
                        // An empty first page hides the list and shows the empty view instead.
                        if (pageInfo.isFirstPage()) {
                            if (bean.getList().size() > 0) {
                                adapter.setNewInstance(bean.getList());
                            } else {
                                applyListView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);

                                // 申请列表为空时发出通知
                                MsgEvent msgEvent = new MsgEvent();
                                msgEvent.setType(90);
                                EventBus.getDefault().post(msgEvent);
                            }
                        } else {
                            adapter.addData((Collection<AudienceApplyOneToOneBean.ListBean>) bean.getList());
                        }
                        // With a page size of 20, a page of 20 rows marks this load complete and
                        // allows another, while 7 rows, or 0, end paging for good.
                        if (bean.getList().size() < pageInfo.pageSize) {
                            // 没有下一页
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                        // Advanced only here, after a success, so the next load-more asks for the
                        // following page.
                        pageInfo.nextPage();
                        // A sheet closed while the page was on its way has no context for its
                        // title.
                        if (!isAdded()) {
                            return;
                        }

                        titleView.setText(getString(R.string.personal_live_one_to_one_apply_list_dialog_title, bean.getTotal() + ""));
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        FragmentTrackHelper.trackOnHiddenChanged(this,  hidden);
    }

    @Override
    public void onPause() {
        super.onPause();

        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
