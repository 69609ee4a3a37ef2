/*
 * Shows a bottom-anchored, paged list of PK invite entries for one live room, where each row can
 * switch its invite on or off. onViewCreated reads the room id, binds the views, creates the
 * adapter with auto load-more and requests the first page with a loading dialog; later pages are
 * fetched as the user scrolls. handleList either fills the list or shows the empty view on the
 * first page, appends on later pages, and marks load-more done or ended by comparing the page
 * size. A row's child click posts the opposite invite status and, on success, updates that row in
 * place if it still holds the same room.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.InviteAnswerListAdapter;
import com.calvevik.date.main.bean.PKInviteFriendsBean;
import com.calvevik.date.main.bean.PageInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

public class PersonalLiveInviteAnswerListDialog extends DialogFragment {

    private static final String KEY_ROOM_ID = "key_room_id";

    /** Sent as "rid" with every list load and invite toggle; read from the arguments. */
    private int roomId;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private TextView emptyText;

    private InviteAnswerListAdapter adapter;
    /**
     * A fresh instance is made in initList; it advances only after a successful load, so a failed
     * page is requested again on retry.
     */
    private PageInfo pageInfo;

    /** Used by the fragment manager to recreate the dialog; the room id comes back in the arguments. */
    public PersonalLiveInviteAnswerListDialog() {
    }

    /** The dialog for live room roomId, kept in the arguments so a recreated dialog serves it too. */
    public PersonalLiveInviteAnswerListDialog(int roomId) {
        Bundle args = new Bundle();
        args.putInt(KEY_ROOM_ID, roomId);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Has to precede installation of the dialog's content, which is why it sits in
        // onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_personal_live_invite_answer_list, null);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without arguments, roomId stays 0 and is sent as such.
        if (getArguments() != null) {
            roomId = getArguments().getInt(KEY_ROOM_ID);
        }
        // Order matters: views are bound before initList uses them, and initList creates the
        // adapter that initListeners attaches to.
        bindViews(view);
        initList();
        initListeners();

        FragmentTrackHelper.onFragmentViewCreated(PersonalLiveInviteAnswerListDialog.this, view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        setupWindow();
    }


    private void setupWindow() {
        // Called from onStart, once the dialog window exists; it anchors the window at the bottom
        // with full display width and a fixed height.
        Window window = this.getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.picker_dialog_anim);

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = this.getResources().getDisplayMetrics().widthPixels;
        params.height = this.getResources().getDimensionPixelSize(R.dimen.sw_dp_307);

        window.setAttributes(params);
    }

    private void bindViews(View rootView) {
        backButton = rootView.findViewById(R.id.iv_invite_answer_back);
        recyclerView = rootView.findViewById(R.id.rv_invite_answer_list);
        emptyView = rootView.findViewById(R.id.fl_pk_invitation_empty_view);
        emptyText = rootView.findViewById(R.id.tv_pk_invitation_empty_view_content);
    }

    private void initList() {
        // Only shown if the first page comes back empty.
        emptyText.setText(getString(R.string.no_pk_competitor));
        pageInfo = new PageInfo();
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new InviteAnswerListAdapter(requireContext(),true);
        recyclerView.setAdapter(adapter);
        initLoadMore();

        loadInviteList(true);
    }

    private void initListeners() {
        adapter.setOnItemChildClickListener((com.chad.library.adapter.base.listener.OnItemChildClickListener) (adapter, view, position) -> {
            // Ignores rapid repeat taps so one row does not send two overlapping toggles.
            if (AppUtils.isFastDoubleClick()) {
                return;
            }

            PKInviteFriendsBean.ListBean itemBean = (PKInviteFriendsBean.ListBean) adapter.getData().get(position);
            // Sends the opposite of the row's state: an invite_status of 0 sends status "1", and
            // any other value sends "0".
            sendInvite(itemBean.getRid(), itemBean.getInvite_status() == 0, position);
        });

        backButton.setOnClickListener(view -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void initLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new com.chad.library.adapter.base.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                PersonalLiveInviteAnswerListDialog.this.onLoadMore();
            }
        });
        // Pages load automatically when the list end is reached, but not while the first page is
        // too short to fill the screen.
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void onLoadMore() {
        loadInviteList(false);
    }

    /**
     * The loading flag and dialog provider go to ResponseCallback; the first page passes true and
     * load-more passes false.
     */
    private void loadInviteList(boolean loading) {
        DialogProvider loadingDialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireContext());
            }
        };

        final String token = PreferenceStore.getString("access_token");
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.pkRewardInviteListPath)
                .param("access_token", token)
                .param("rid", roomId + "")
                .param("page", pageInfo.page + "")
                .param("limit", pageInfo.pageSize + "")
                .execute(new ResponseCallback<PKInviteFriendsBean>(loadingDialogProvider, loading, false) {
                    @Override
                    public void onSuccess(PKInviteFriendsBean data) {
                        handleList(data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // Marks load-more as failed, so the footer can retry the same unchanged
                        // page.
                        adapter.getLoadMoreModule().loadMoreFail();
                    }

                    private void handleList(PKInviteFriendsBean data) {
                        // An empty first page hides the list and shows the empty view; a non-empty
                        // one replaces the adapter data.
                        if (pageInfo.isFirstPage()) {
                            if (data.getList().size() > 0) {
                                adapter.setNewInstance(data.getList());
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            adapter.addData(data.getList());
                        }

                        // A short page ends paging. If pageSize were 10, a reply of 7 items calls
                        // loadMoreEnd and no further requests follow, while a reply of 10 calls
                        // loadMoreComplete and allows the next page.
                        if (data.getList().size() < pageInfo.pageSize) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }

                        // Runs after every successful reply, including an empty first page.
                        pageInfo.nextPage();
                    }
                });

    }

    private void sendInvite(int inviteRid, boolean isInvite, int position) {
        DialogProvider loadingDialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireContext());
            }
        };

        final String token = PreferenceStore.getString("access_token");
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.pkSetInviteStatusPath)
                .param("access_token", token)
                .param("rid", roomId + "")
                .param("invited_rid", inviteRid + "")
                .param("status", isInvite ? "1" : "0")
                .execute(new ResponseCallback<CommonBean>(loadingDialogProvider, true, false) {
                    @Override
                    public void onSuccess(CommonBean data) {
                        handleResult(data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    private void handleResult(CommonBean data) {
                        // The item is re-read by position when the reply arrives rather than
                        // captured at click time.
                        PKInviteFriendsBean.ListBean item = (PKInviteFriendsBean.ListBean) adapter.getData().get(position);
                        // 列表可能已变化，仅在同一条目时更新
                        if (inviteRid == item.getRid()) {
                            item.setInvite_status(isInvite ? 1 : 0);
                            // The payload asks for a partial rebind of that one row instead of a
                            // full item change.
                            adapter.notifyItemChanged(position, "update_invite_status");
                        }
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(PersonalLiveInviteAnswerListDialog.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(PersonalLiveInviteAnswerListDialog.this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
