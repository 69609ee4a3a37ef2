/*
 * Shows a bottom sheet of friends who can be invited to a PK from this room, paged from the server
 * and appended as the user scrolls, and lets the user toggle an invite for each row. A row tap
 * sends the opposite of the row's current invite status. Only after the server accepts does the
 * row's stored status change and the row redraw. Views are looked up through findView, which
 * searches rootView, so initViews has to store the root before any lookup. The back button is
 * routed through this class's onClick.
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
import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.PKInviteFriendsAdapter;
import com.calvevik.date.main.bean.PKInviteFriendsBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.util.Collection;

/**
 * 私密直播：PK邀请好友列表
 */

public class PersonalLivePKInviteFriendsDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate and sent as "rid" both when listing friends and when
     * changing an invite.
     */
    private int roomId;
    /**
     * The inflated root, kept so findView can search it after onViewCreated.
     */
    private View rootView;
    private RecyclerView listView;
    private FrameLayout emptyView;
    private TextView emptyTextView;
    private PKInviteFriendsAdapter adapter;
    private PageInfo pageInfo;

    /**
     * roomId is kept in the arguments, so a dialog re-created with its activity still has it.
     */
    public PersonalLivePKInviteFriendsDialog(int roomId) {
        Bundle args = new Bundle();
        args.putInt("roomId", roomId);
        setArguments(args);
    }

    /**
     * Used by the framework on re-creation; roomId then comes back from the restored arguments.
     */
    public PersonalLivePKInviteFriendsDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomId = getArguments().getInt("roomId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before DialogFragment sets the content view, which happens after onCreateView
        // returns. The null parent drops the root's layout params, so setupWindow sizes the sheet
        // instead.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_personal_live_pk_invite_friends, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews sets rootView and the views that setupList uses, and setupListeners needs the
        // adapter from setupList, so this order can't change.
        initViews(view);
        setupList();
        setupListeners();

        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-applied on every start once the window exists: bottom of the screen, full width,
        // height sw_dp_307.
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
        // Stored before the findView calls below, which search it.
        rootView = view;
        listView = findView(R.id.rv_pk_invite_friends_list);
        emptyView = findView(R.id.fl_pk_invitation_empty_view);
        emptyTextView = findView(R.id.tv_pk_invitation_empty_view_content);
    }

    private void setupList() {
        // The empty layout carries the same id as the invitation list's, and its text is replaced
        // here with this list's own message.
        emptyTextView.setText(getString(R.string.no_live_friends_now));

        pageInfo = new PageInfo();
        LinearLayoutManager lm = new LinearLayoutManager(requireContext());
        listView.setLayoutManager(lm);

        adapter = new PKInviteFriendsAdapter(requireContext());
        listView.setAdapter(adapter);

        setupLoadMore();

        // The first page asks for the loading dialog; load-more requests pass false.
        loadFriends(true);
    }

    private void setupListeners() {
        // Back clicks go to onClick below.
        findView(R.id.iv_pk_invite_friends_back).setOnClickListener(this);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores a too-quick second tap, so one click can't send two opposite status
                // requests.
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                // A row whose invite_status is 0 sends status 1, and any other value sends 0. For
                // example, a row with status 1 sends "0", and on success the row is set to 0.
                PKInviteFriendsBean.ListBean listBean = (PKInviteFriendsBean.ListBean) adapter.getData().get(position);

                // 取消 / 邀请对方PK
                sendInvite(listBean.getRid(), listBean.getInvite_status() == 0, position);
            }
        });
    }

    private void setupLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new com.chad.library.adapter.base.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                PersonalLivePKInviteFriendsDialog.this.onLoadMore();
            }
        });
        // Load-more fires on scrolling to the end, but not when the first page doesn't fill the
        // list.
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void onLoadMore() {
        loadFriends(false);
    }

    private void loadFriends(boolean showLoading) {
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireContext());
            }
        };

        String accessToken = PreferenceStore.getString("access_token");
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.pkRewardInviteListPath)
                .params("access_token", accessToken)
                .params("rid", roomId + "")
                .params("page", pageInfo.page + "")
                .params("limit", pageInfo.pageSize + "")
                .requestResult(new ResponseCallback<PKInviteFriendsBean>(provider, showLoading, false) {
                    @Override
                    public void onSuccess(PKInviteFriendsBean o) {
                        onFriendsLoaded((PKInviteFriendsBean) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);

                        // Shows the failed footer; pageInfo is unchanged, so the retry asks for
                        // the same page.
                        adapter.getLoadMoreModule().loadMoreFail();
                    }

                    public void onFriendsLoaded(PKInviteFriendsBean bean) {
                        if (pageInfo.isFirstPage()) {
                            if (bean.getList().size() > 0) {
                                adapter.setNewInstance(bean.getList());
                            } else {
                                // An empty first page shows emptyView with the no_live_friends_now
                                // text set in setupList.
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            adapter.addData((Collection<PKInviteFriendsBean.ListBean>) bean.getList());
                        }
                        // A page shorter than the page size, including an empty one, ends paging.
                        if (bean.getList().size() < pageInfo.pageSize) {
                            // 没有下一页
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                        // Advanced only after a successful page.
                        pageInfo.nextPage();
                    }
                });
    }

    /**
     * Changes one friend's invite status for this room. invitedRid is the row's rid, invite picks
     * "1" or "0", and position is where the row was when tapped. The loading dialog is always
     * requested here.
     */
    private void sendInvite(int invitedRid, boolean invite, int position) {
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireContext());
            }
        };

        String accessToken = PreferenceStore.getString("access_token");
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.pkSetInviteStatusPath)
                .params("access_token", accessToken)
                .params("rid", roomId + "")
                .params("invited_rid", invitedRid + "")
                .params("status", invite ? "1" : "0")
                .requestResult(new ResponseCallback<CommonBean>(provider, true, false) {
                    @Override
                    public void onSuccess(CommonBean o) {
                        onInviteSent((CommonBean) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // On failure the row keeps its old status, because it is changed only in
                        // onInviteSent.
                        super.onError(e);
                    }

                    public void onInviteSent(CommonBean bean) {
                        // 判断该位置的条目是否仍是本次邀请的对象
                        PKInviteFriendsBean.ListBean item = (PKInviteFriendsBean.ListBean) adapter.getData().get(position);
                        // When the rid at that position no longer matches, the response is ignored
                        // and no row changes.
                        if (invitedRid == item.getRid()) {
                            item.setInvite_status(invite ? 1 : 0);

                            // The payload is handed to the adapter's payload bind, so the row can
                            // be refreshed in place rather than fully rebound.
                            adapter.notifyItemChanged(position, "update_invite_status");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back button closes the sheet; every click routed here is reported to the
        // analytics SDK.
        if (v.getId() == R.id.iv_pk_invite_friends_back) {
            dismiss();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The return type is taken from the caller's assignment, so a wrong target type fails with a
     * ClassCastException there. A call before initViews sets rootView throws a
     * NullPointerException.
     */
    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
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
