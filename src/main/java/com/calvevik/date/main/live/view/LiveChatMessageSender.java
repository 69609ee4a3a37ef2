/*
 * Handles outgoing chat for one live room. sendMemberInMessage builds a member-entry custom
 * message, passes it to the room callback, and may also notify a MemberInListener. enqueueMessage
 * feeds messages into the chatSession inherited from LiveChatController, and startDrain drains
 * that session and then releases it. removeUsersOnAttrChange updates the inherited mutedNames from
 * a user's RTM attributes. roomId and memberType are read on every send, so values changed through
 * the setters apply to later calls.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.calvevik.common.log.JsonUtils;
import com.calvevik.date.R;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.main.live.model.RtmUserInfoAttr;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.message.model.ChatRoomMemberInAttachment;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.vellarex.live.LiveManager;

import io.agora.rtm.RtmAttribute;

import java.util.List;
import java.util.Map;

/**
 * The constructor casts the context to FragmentActivity, so only an activity of that type may
 * create this sender.
 */
public class LiveChatMessageSender extends LiveChatController {

    private FragmentActivity activity;
    protected String roomId;
    private int memberType;
    private LiveRoomCallback liveRoomCallback;
    /**
     * Stays null until setMemberInListener is called; while it is null, sendMemberInMessage skips
     * the listener step.
     */
    private MemberInListener memberInListener;
    public interface MemberInListener {
        void onMemberIn(ChatRoomMemberInAttachment attachment);
    }


    public LiveChatMessageSender(Context context, String roomId, int memberType, LiveRoomCallback liveRoomCallback) {
        this.activity = (FragmentActivity) context;
        this.roomId = roomId;
        this.liveRoomCallback = liveRoomCallback;
        this.memberType = memberType;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    /**
     * Returns at once; the removal happens later, on the UI thread, each time the attribute
     * LiveData emits.
     */
    public void removeUsersOnAttrChange(String userId) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The observer is bound to the activity's lifecycle, and each call registers one
                // more observer.
                LiveManager.getInstance().getAttributes(String.valueOf(userId)).observe(activity, new Observer() {
                    @Override
                    public void onChanged(Object list) {
                        List<RtmAttribute> attributes = (List<RtmAttribute>) list;
                        // A null or empty attribute list leaves mutedNames unchanged.
                        if (attributes != null && attributes.size() > 0) {
                            for (RtmAttribute attr : attributes) {
                                RtmUserInfoAttr infoAttr = JsonUtils.fromJson(attr.getValue(), RtmUserInfoAttr.class);
                                // Attribute values that do not parse into RtmUserInfoAttr are
                                // skipped.
                                if (infoAttr != null) {
                                    mutedNames.remove(infoAttr.user_id);
                                }
                            }
                        }
                    }
                });
            }
        });


    }


    public void sendMemberInMessage(int brainLevel, int vipLevel, String cUid, String cIsGuard, int cIsSuper, int noble_id, String userAvatar, String nickName) {
        ChatRoomMemberInAttachment attachment = NimChatRoomManager.getInstance().createLiveAttachment(brainLevel, vipLevel, cUid, cIsGuard, cIsSuper, roomId, memberType, noble_id, userAvatar, nickName);
        // No message is sent and no listener is called when the room manager cannot build an
        // attachment.
        if (attachment == null) {
            return;
        }

        ChatRoomMessage chatRoomMessage = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, attachment);
        // The message goes to the local callback before either check below, so it is delivered
        // even when allowSuperMessage is set.
        liveRoomCallback.onImMessage((IMMessage) chatRoomMessage);
        if (allowSuperMessage) {
            return;
        }

        if (memberInListener != null) {
            // Only notable entrants reach the listener. For example, vipLevel 1, brainLevel 11 and
            // cIsGuard "0" still qualify, because brainLevel is at least 11.
            if (vipLevel > 1 || brainLevel >= 11 || TextUtils.equals("1", cIsGuard)) {
                memberInListener.onMemberIn(attachment);
            }
        }
    }

    public void enqueueMessage(ChatRoomMessage text) {
        // With no session, such as after startDrain has released it, the message is dropped.
        if (chatSession == null) {
            return;
        }
        Map<String, Object> rep = text.getRemoteExtension();
        if (rep != null && rep.containsKey("is_super")) {
            String isSuper = (String) rep.get("is_super");
            // A message whose remote extension has is_super "1" is never queued; the user only
            // sees a toast.
            if (TextUtils.equals(isSuper, "1")) {
                ToastUtils.showToast(activity.getString(R.string.already_dialog_notify_the_anchor));
                return;
            }
        }

        chatSession.enqueueMessage(text);


    }

    public void startDrain() {
        if (chatSession == null) {
            return;
        }
        // After draining, the session is released and cleared, so later enqueueMessage and
        // startDrain calls do nothing.
        chatSession.startDrain();
        if (chatSession != null) {
            chatSession.release();
            chatSession = null;
        }
    }

    public void setMemberInListener(MemberInListener memberInListener) {
        this.memberInListener = memberInListener;
    }

}
