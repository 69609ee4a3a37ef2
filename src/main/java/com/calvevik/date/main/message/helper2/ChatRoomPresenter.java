/*
 * Groups actions a NetEase chat room screen needs: showing a recharge dialog, forwarding a live
 * invite to a LiveRoomCallback, and sending chat room messages with failures shown as toasts.
 * rechargeDialog is the state these calls share. showRechargeDialog dismisses any open dialog
 * before creating a new one, and release dismisses it when the owner tears down. Message sending
 * uses the stored activity only to load toast strings.
 */
package com.calvevik.date.main.message.helper2;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.base.ActivityStack;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.date.R;
import com.calvevik.date.chatroom.format.ChatRoomExtHelper;
import com.calvevik.date.dialog.RechargeDialogFragment;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.utils.AnalyticsUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ChatRoomPresenter {

    private FragmentActivity activity;
    private View rootView;
    private LiveRoomCallback liveCallback;
    private String roomId;
    private String sessionTag;

    public ChatRoomPresenter(FragmentActivity activity, View rootView, LiveRoomCallback liveCallback, String roomId, String sessionTag) {
        this.activity = activity;
        this.rootView = rootView;
        this.liveCallback = liveCallback;
        this.roomId = roomId;
        this.sessionTag = sessionTag;
    }

    private RechargeDialogFragment rechargeDialog;

    /**
     * Uses the top activity from ActivityStack, not the stored one. If that activity is null or
     * finishing, no dialog is created and rechargeDialog keeps the previous, already dismissed
     * instance. A top activity that is not a FragmentActivity makes the cast throw
     * ClassCastException.
     */
    public void showRechargeDialog(int chargeSource) {
        dismissRechargeDialog();
        FragmentActivity activity = (FragmentActivity) ActivityStack.getInstance().getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            rechargeDialog = RechargeDialogFragment.newInstance(chargeSource);
            rechargeDialog.show(activity.getSupportFragmentManager(), "RechargeDialogFragment");
        }
    }

    public void dismissRechargeDialog() {
        // Dismisses only a dialog that is currently showing. A fragment whose Dialog has not been
        // created yet is left alone.
        if (rechargeDialog != null && rechargeDialog.getDialog() != null && rechargeDialog.getDialog().isShowing()) {
            rechargeDialog.dismiss();
        }
    }

    /**
     * The analytics event is tracked even when liveCallback is null. type is passed as its decimal
     * string, e.g. 3 becomes "3", and the other four arguments are fixed.
     */
    public void sendLiveCommand(final int type, final String dest_id) {
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent82);
        if (this.liveCallback != null) {
            this.liveCallback.onInviteSent(String.valueOf(type), dest_id, false, null, -1, false);
        }
    }

    /**
     * message must be a ChatRoomMessage, or the cast throws ClassCastException. The member type
     * for sessionTag is added before sending. Returns true at once, before the send completes, so
     * the result says nothing about success; failures show up only as toasts.
     */
    public boolean sendChatRoomMessage(IMMessage message) {
        ChatRoomMessage chatRoomMessage = (ChatRoomMessage) message;
        ChatRoomExtHelper.putMemberType(chatRoomMessage, sessionTag);
        NIMClient.getService(ChatRoomService.class).sendMessage(chatRoomMessage, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        handleSuccess(param);
                    }

                    @Override
                    public void onFailed(int code) {
                        // Each of these two codes gets its own string resource. Every other code,
                        // and any exception, shows the generic network message.
                        if (code == 13004) {
                            ToastUtils.showToast(activity.getText(R.string.you_already_mute).toString());
                        } else if (code == 13006) {
                            ToastUtils.showToast(activity.getText(R.string.all_mute).toString());
                        } else {
                            ToastUtils.showToast(activity.getText(R.string.network_fluctuation_pls_wait_try).toString());
                        }

                    }

                    @Override
                    public void onException(Throwable exception) {
                        ToastUtils.showToast(activity.getText(R.string.network_fluctuation_pls_wait_try).toString());
                    }


                    // Success needs no further handling here.
                    private void handleSuccess(Void param) {
                    }
                });
        return true;
    }

    public void release() {
        dismissRechargeDialog();
    }
}
