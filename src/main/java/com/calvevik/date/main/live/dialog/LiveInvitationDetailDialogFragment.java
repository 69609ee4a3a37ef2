/*
 * Shows the pending live-room invitations held by LiveFloatingManager as a carousel of cards that
 * the user can decline or accept. Accepting opens a confirmation first when isEnterRoom and isLive
 * are both set; it then asks the view model whether the room can be entered. On success the
 * invitation is removed and either an EventBus MsgEvent of type 47 is posted, when isEnterRoom is
 * set, or the live room activity is started. On opening, the dialog checks which invited rooms are
 * still live, drops the rest, and reloads the cards whenever the manager's invitation LiveData
 * changes. The dialog dismisses itself when no cards are left.
 */
package com.calvevik.date.main.live.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.LiveInvitationBean;
import com.calvevik.date.main.live.adapter.LiveInvitationDetailAdapter;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.live.viewmodel.LiveFloatingViewModel;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LiveInvitationDetailDialogFragment extends BaseDialogFragment {

    private DiscreteScrollView cardScroller;
    private LiveInvitationDetailAdapter adapter;
    private boolean isEnterRoom;
    private boolean isLive;
    /**
     * Picks the confirmation text in showConfirmDialog: the anchor version when true, the guest
     * version when false.
     */
    private boolean isAnchor;
    private String roomId;

    private LiveFloatingViewModel viewModel;
    /**
     * Set to true when joinRoom starts and back to false when its result arrives; while it is
     * true, handleItemClick ignores accept taps.
     */
    private boolean requesting;

    /**
     * Every value goes into the arguments, and handleArguments reads them back with defaults of
     * "", -1 and false.
     */
    public static LiveInvitationDetailDialogFragment newInstance(String roomId, int selectPos, boolean isEnterRoom, boolean isLive, boolean isAnchor) {
        LiveInvitationDetailDialogFragment fragment = new LiveInvitationDetailDialogFragment();
        Bundle args = new Bundle();
        args.putInt("selected_pos", selectPos);
        args.putString("room_id", roomId);
        args.putBoolean("is_live", isLive);
        args.putBoolean("is_enter_room", isEnterRoom);
        args.putBoolean("is_anchor", isAnchor);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener is told onRequestStart when a join begins and onViewDestroyed when the view is
     * torn down.
     */
    public void setCancelListener(InvitationDetailListener listener) {
        this.listener = listener;
    }

    private InvitationDetailListener listener;

    @Override
    protected void handleArguments(Bundle arguments) {
        roomId = arguments.getString("room_id", "");
        selectedPos = arguments.getInt("selected_pos", -1);
        isLive = arguments.getBoolean("is_live", false);
        isAnchor = arguments.getBoolean("is_anchor", false);
        isEnterRoom = arguments.getBoolean("is_enter_room", false);
        Logger.info("selectedPos ==" + selectedPos + " ; mIsLive=" + isLive);
    }

    private int selectedPos = -1;

    @Override
    public void onStart() {
        super.onStart();
        // 设置宽度为屏宽
        setDialogSize(1.f, 0);
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_live_invitation_detail_layout;
    }

    @Override
    protected void initView(View rootView) {
        cardScroller = (DiscreteScrollView) findView(rootView, R.id.dialog_live_invitation_detail_dsv);
        // Cards change over in 150 ms, and cards away from the center are shrunk to no less than
        // 90% of their size.
        cardScroller.setItemTransitionTimeMillis(150);
        cardScroller.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.9f).build());

        adapter = new LiveInvitationDetailAdapter(requireContext(), cardScroller);
        adapter.setListener(new LiveInvitationDetailAdapter.OnInvitationActionListener() {
            @Override
            public void onCancel(int position) {
                removeItem(position);
            }

            @Override
            public void onConfirm(int position) {
                final LiveInvitationBean invitation = adapter.getInvitation(position);
                handleItemClick(invitation, position);
            }
        });
        // The adapter is filled before it is attached, so the first layout already shows the
        // current invitations.
        refreshAdapter(adapter);
        cardScroller.setAdapter(adapter);

        // Observed with this fragment as the lifecycle owner, so updates stop once the fragment is
        // destroyed.
        LiveFloatingManager.getInstance().getInvitationChangedLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // 邀请卡片变化了
                refreshAdapter(adapter);
            }
        });
    }

    /**
     * 刷新卡片数据
     */
    private void refreshAdapter(LiveInvitationDetailAdapter adapter) {
        adapter.setInvitations(LiveFloatingManager.getInstance().getInvitations());
    }

    private void handleItemClick(LiveInvitationBean invitation, int position) {
        // 请求中不处理
        if (requesting) {
            return;
        }

        // Only when isEnterRoom and isLive are both true does the user have to confirm first;
        // otherwise the join starts at once.
        if (isEnterRoom && isLive) { // 需要弹框确认
            showConfirmDialog(invitation, position);
        } else {
            joinRoom(invitation, position);
        }
    }

    private void joinRoom(LiveInvitationBean invitation, int position) {
        requesting = true;
        if (listener != null) {
            listener.onRequestStart();
        }
        // The room id, a number on the invitation, is sent as its decimal string along with the
        // current access token.
        viewModel.checkEnterLive(UserSession.getInstance().getAccessToken(), String.valueOf(invitation.roomId)).observe(this, new Observer<CommRespData<IsEnterLiveBean>>() {
            @Override
            public void onChanged(CommRespData<IsEnterLiveBean> isEnterLiveBeanCommRespData) {
                onJoinResult(isEnterLiveBeanCommRespData);
            }

            private void onJoinResult(CommRespData<IsEnterLiveBean> result) {
                // On success the card is removed from the manager, and the manager's LiveData then
                // reloads the carousel.
                if (result.success) {
                    LiveFloatingManager.getInstance().removeInvitation(invitation);
                    //从页面上过去的跳转，特殊处理
                    if (isEnterRoom) {
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(47);
                        msgEvent.liveType = invitation.roomType;
                        msgEvent.setLiveData(result);
                        msgEvent.setAnchorAccount(invitation.anchorUserId);
                        EventBus.getDefault().post(msgEvent);
                    } else {
                        ActivityNavigator.startLiveRoom(requireActivity(), result, result.mData.getInfo().getType(), false, 0, false);
                    }
                    dismiss();
                } else if (result.errorCode == -1) {
                    ToastUtils.show(getString(R.string.request_fail));
                } else {
                    ToastUtils.show(result.errorMsg);

                    // Only for code 601000 is the card also removed, which can close the dialog
                    // when it was the last card.
                    if (result.errorCode == 601000) {
                        removeItem(position);
                    }
                }
                // Reset on every result path, so a failed join lets the user tap again.
                requesting = false;
            }
        });

    }

    private void removeItem(int position) {
        final LiveInvitationBean invitation = adapter.getInvitation(position);
        // The count is read after the removal. For example, declining the only card leaves 0, so
        // the dialog closes. An invitation that is null is not passed to the manager.
        adapter.removeInvitation(position);
        int count = adapter.getItemCount();
        if (invitation != null) {
            LiveFloatingManager.getInstance().removeInvitation(invitation);
        }
        if (count == 0) {
            dismiss();
        }
    }

    private void showConfirmDialog(LiveInvitationBean invitation, int position) {
        // The confirmation is shown as a child of this dialog; confirming closes it and then runs
        // joinRoom.
        TipsDialogFragment tipsDialog = TipsDialogFragment.newInstance(true, true, false);
        tipsDialog.setContent(isAnchor ?
                getString(R.string.live_invitation_anchor_hint) :
                getString(R.string.live_invitation_guest_hint));
        tipsDialog.setCancelListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                tipsDialog.dismiss();
                joinRoom(invitation, position);
            }

            @Override
            public void onCancel() {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.show(getChildFragmentManager(), "");
    }

    @Override
    protected void initData() {
        // The view model is created here, and joinRoom uses it, so accept taps depend on initData
        // having run.
        viewModel = ViewModelProviders.of(this).get(LiveFloatingViewModel.class);
        setupKeyListener();
    }

    /**
     * 检查邀请的房间号,排除掉已经结束直播
     */
    private void setupKeyListener() {
        // With no invitations nothing is requested; otherwise every invited room id is sent in one
        // status request.
        List<LiveInvitationBean> invitations = LiveFloatingManager.getInstance().getInvitations();
        if (invitations == null || invitations.size() <= 0) {
            return;
        }
        List<Long> roomIds = new ArrayList<>();
        for (LiveInvitationBean invitation : invitations) {
            roomIds.add(invitation.roomId);
        }
        if (roomIds.size() <= 0) {
            return;
        }
        viewModel.loadOnlineStatus(roomIds).observe(this, new Observer<CommRespData<List<String>>>() {
            @Override
            public void onChanged(CommRespData<List<String>> stringCommRespData) {
                onInvitationsChecked(stringCommRespData);
            }

            private void onInvitationsChecked(CommRespData<List<String>> result) {
                // If the response is null or failed, all cards are kept.
                if (result == null || !result.success) {
                    return;
                }
                // 仍在直播的房间号
                List<String> idOfOnlineUsers = result.mData;
                List<LiveInvitationBean> invitations = LiveFloatingManager.getInstance().getInvitations();
                List<LiveInvitationBean> needDismissItems = new ArrayList<>();
                if (idOfOnlineUsers != null && idOfOnlineUsers.size() > 0) {
                    //在invitations找到需要删除的项
                    for (LiveInvitationBean invitationBean : invitations) {
                        // Live room ids come back as strings, so each numeric roomId is turned
                        // into text before the comparison; for example, room 1024 is kept only if
                        // "1024" is in the list.
                        if (!idOfOnlineUsers.contains(invitationBean.roomId + "")) {
                            needDismissItems.add(invitationBean);
                        }
                    }
                } else {
                    //空数组,全部都删除,如果当前邀请列表有内容,直接清空
                    needDismissItems.addAll(invitations);
                }
                // If every invited room is still live, nothing changes.
                if (needDismissItems.size() <= 0) {
                    return;
                }
                LiveFloatingManager.getInstance().removeInvitations(needDismissItems);
                // When the list read above is empty after the removal, the user is told the live
                // has ended and the dialog closes; otherwise the cards are reloaded.
                if (invitations.size() <= 0) {
                    ToastUtils.show(getString(R.string.live_end));
                    dismiss();
                    return;
                }
                refreshAdapter(adapter);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listener != null) {
            // The listener is notified after the view has been torn down; it is released later, in
            // onDestroy.
            listener.onViewDestroyed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    /**
     * Implemented by the caller; onRequestStart fires once for each join attempt, and
     * onViewDestroyed fires once each time the view is destroyed.
     */
    public interface InvitationDetailListener {
        void onViewDestroyed();

        void onRequestStart();
    }
}
