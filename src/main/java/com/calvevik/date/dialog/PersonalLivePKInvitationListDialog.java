/*
 * Shows a bottom sheet listing PK invitations for a room, loaded page by page and appended as the
 * user scrolls. Tapping a row closes the sheet and hands that row's piId to the OnAcceptPKListener
 * given through setListener; the back button only closes it. The first page replaces the list and
 * later pages append. A page shorter than the page size ends paging, and pageInfo advances only
 * after a success.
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
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.main.adapter.PKInvitationListAdapter;
import com.calvevik.date.main.bean.PKInvitationBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.util.Collection;

/**
 * 私密直播：PK邀请列表
 */

public class PersonalLivePKInvitationListDialog extends DialogFragment {

    /**
     * Set only by the one-argument constructor and sent as "rid" with each list request; it is not
     * written to the arguments or to saved state.
     */
    private int roomId;
    private ImageView backView;
    private RecyclerView listView;
    private FrameLayout emptyView;
    private PKInvitationListAdapter adapter;
    private PageInfo pageInfo;
    /**
     * Called when a row is tapped. It stays null until setListener is called, and in that case a
     * tap only closes the sheet.
     */
    private OnAcceptPKListener listener;

    public PersonalLivePKInvitationListDialog(int roomId) {
        this.roomId = roomId;
    }

    /**
     * Used when the framework re-creates the fragment; such an instance has neither roomId nor
     * listener set.
     */
    public PersonalLivePKInvitationListDialog() {
    }

    /**
     * A dialog re-created with its activity has lost its listener, so an accepted invitation
     * would reach no one; it closes instead of showing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && listener == null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Receives the piId of the invitation row the user tapped.
     */
    public interface OnAcceptPKListener {
        void onAcceptPK(int piId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before DialogFragment gives the dialog its content view, which it does after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_personal_live_pk_invitation_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setupListeners reads the adapter that setupList creates, so the two can't swap.
        initViews(view);
        setupList();
        setupListeners();

        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-applied on each start, once the dialog has its window: bottom of the screen, full
        // width, fixed height sw_dp_307.
        setupWindow();
    }

    private void setupWindow() {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.picker_dialog_anim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.height = getResources().getDimensionPixelSize(R.dimen.sw_dp_307);
        window.setAttributes(lp);
    }

    private void initViews(View view) {
        backView = view.findViewById(R.id.iv_pk_invitation_back);
        listView = view.findViewById(R.id.rv_pk_invitation_list);
        emptyView = view.findViewById(R.id.fl_pk_invitation_empty_view);
    }

    private void setupList() {
        pageInfo = new PageInfo();
        LinearLayoutManager lm = new LinearLayoutManager(requireContext());
        listView.setLayoutManager(lm);

        adapter = new PKInvitationListAdapter(requireContext());
        listView.setAdapter(adapter);

        setupLoadMore();

        // Only the first page asks for the loading dialog; load-more passes false.
        loadInvitations(true);
    }

    private void setupListeners() {
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Drops a second tap that comes too soon, so one row can't fire onAcceptPK twice.
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                // The row is read before dismiss, and the listener is called after the dismiss has
                // been requested, so the caller reacts to the accepted PK with the sheet already
                // closing.
                PKInvitationBean.ListBean listBean = (PKInvitationBean.ListBean) adapter.getData().get(position);

                dismiss();

                if (listener != null) {
                    listener.onAcceptPK(listBean.getPiId());
                }
            }
        });

        // Closes the sheet and reports the click to the analytics SDK.
        backView.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void setupLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new com.chad.library.adapter.base.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                PersonalLivePKInvitationListDialog.this.onLoadMore();
            }
        });
        // Load-more fires on scrolling to the end, but not when the first page doesn't fill the
        // list.
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void onLoadMore() {
        loadInvitations(false);
    }

    private void loadInvitations(boolean showLoading) {
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireContext());
            }
        };

        String accessToken = PreferenceStore.getString("access_token");
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.pkInvitedListPath)
                .params("access_token", accessToken)
                .params("rid", roomId + "")
                .params("page", pageInfo.page + "")
                .params("limit", pageInfo.pageSize + "")
                .requestResult(new ResponseCallback<PKInvitationBean>(provider, showLoading, false) {
                    @Override
                    public void onSuccess(PKInvitationBean o) {
                        onInvitationsLoaded((PKInvitationBean) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);

                        // Shows the failed footer; pageInfo is left as is, so a retry asks for the
                        // same page.
                        adapter.getLoadMoreModule().loadMoreFail();
                    }

                    public void onInvitationsLoaded(PKInvitationBean bean) {
                        if (pageInfo.isFirstPage()) {
                            if (bean.getList().size() > 0) {
                                adapter.setNewInstance(bean.getList());
                            } else {
                                // Only an empty first page switches to the empty view. An empty
                                // later page just ends paging through the size check below.
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            adapter.addData((Collection<PKInvitationBean.ListBean>) bean.getList());
                        }
                        // Fewer rows than the page size, including zero, end paging; a full page
                        // allows the next request.
                        if (bean.getList().size() < pageInfo.pageSize) {
                            // 没有下一页
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                        // Advanced only after a successful page, so a failed request is retried
                        // with the same page number.
                        pageInfo.nextPage();
                    }
                });
    }

    /**
     * Can be called any time before a row is tapped, because the listener is read only in the
     * click handler.
     */
    public void setListener(OnAcceptPKListener listener) {
        this.listener = listener;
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
