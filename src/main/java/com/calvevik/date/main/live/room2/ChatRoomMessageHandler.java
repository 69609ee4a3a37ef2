/*
 * Routes NetEase chat room traffic for one room to a single ChatRoomCallback. onCustomNotification
 * parses the notification content as JSON, maps its "id" to a PushMicNotificationType and forwards
 * the raw content to the matching callback method. Some of those types are forwarded only when the
 * payload's numeric rid or string roomid matches this room. onMessages walks a batch, skips other
 * sessions, dispatches by attachment type to specific callbacks and then gives every message not
 * marked handled to onMessageReceived. sessionId and roomId are fixed at construction. Each
 * listener call is guarded, so nothing is delivered while no callback is set.
 */
package com.calvevik.date.main.live.room2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.chatroom.constant.PushMicNotificationType;
import com.calvevik.date.chatroom.model.AttentionAttachment;
import com.calvevik.date.chatroom.model.DisableLinkMicAttachment;
import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.chatroom.model.HourListTopAttachment;
import com.calvevik.date.chatroom.model.LuckyTurntableAttachment;
import com.calvevik.date.chatroom.model.MagicWheelAttachment;
import com.calvevik.date.chatroom.model.OpenFinishWishListAttachment;
import com.calvevik.date.chatroom.model.RoomManagerAttachment;
import com.calvevik.date.chatroom.model.SeatAudioTypeAttachment;
import com.calvevik.date.chatroom.model.SeatVideoTypeAttachment;
import com.calvevik.date.main.live.nim.callback.ChatRoomCallback;
import com.calvevik.date.main.live.nim.callback.ChatRoomListener;
import com.calvevik.date.message.model.ChatRoomMemberInAttachment;
import com.calvevik.date.message.model.CustomLiveEndAttachment;
import com.calvevik.date.message.model.HangupAudienceAttachment;
import com.calvevik.date.message.model.LiveOnlineUserAttachment;
import com.calvevik.date.message.model.RedPacketAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.List;
import java.util.Map;

public class ChatRoomMessageHandler implements ChatRoomListener {
    /**
     * Compared with message session ids, attachment session ids and the string "roomid" field of
     * notifications, while roomId is compared with the numeric rid values.
     */
    private final String sessionId;
    private final int roomId;
    /**
     * May be null or replaced at any time; events that arrive while it is null are dropped, not
     * queued.
     */
    private ChatRoomCallback listener;

    @Override
    public void setCallback(ChatRoomCallback callback) {
        this.listener = callback;
    }

    public ChatRoomMessageHandler(String sessionId, int rid) {
        this.sessionId = sessionId;
        this.roomId = rid;
    }

    @Override
    public void onCustomNotification(CustomNotification customNotification) {
        if (customNotification == null) return;
        String content = customNotification.getContent();
        FileLogger.log("CustomNotification ==" + content);
        // A parse failure, a missing field or a bad number anywhere in this block is caught below,
        // so a malformed notification is printed as a stack trace and otherwise ignored.
        try {
            JSONObject json = JSON.parseObject(content);
            int id = json.getIntValue("id");
            // If fromCode yields null, the switch throws NullPointerException, which the catch
            // absorbs; enum values with no case here have no effect.
            PushMicNotificationType type = PushMicNotificationType.fromCode(id);
            switch (type) {
                // Queue and mic-connect events need a matching numeric rid; disconnect and reject
                // events below are forwarded without any room check.
                case JOIN_QUEUE:
                    if (isRidMatch(json)) {
                        // userinfo is itself JSON text and is parsed a second time; only its
                        // avatar is passed alongside the full raw content.
                        JSONObject data = JSON.parseObject(json.getString("userinfo"));
                        if (listener != null) {
                            listener.onJoinQueue(content, data.getString("avatar"));
                        }
                    }
                    break;
                case EXIT_QUEUE:
                    if (isRidMatch(json) && listener != null) {
                        listener.onExitQueue(content);
                    }
                    break;
                case CONNECTING_MIC:
                    if (isRidMatch(json) && listener != null) {
                        listener.onConnectingMic(content);
                    }
                    break;
                case DISCONNECT_MIC:
                    if (listener != null) {
                        listener.onDisconnectMic(content);
                    }
                    break;
                case REJECT_CONNECTING:
                    if (listener != null) {
                        listener.onRejectConnecting(content);
                    }
                    break;
                // Mute, unmute and forced-end notices are checked against sessionId through the
                // string roomid rather than rid.
                case ANCHOR_NOTICE_USER_SET_MUTE:
                    if (isRoomMatch(json) && listener != null) {
                        listener.onNotifyUserMicMute(content);
                    }
                    break;
                case ANCHOR_NOTICE_USER_CANCEL_MUTE:
                    if (isRoomMatch(json) && listener != null) {
                        listener.onNotifyUserCancelMicMute(content);
                    }
                    break;
                case SUPER_NOTIFY_END_LIVE:
                    if (isRoomMatch(json) && listener != null) {
                        listener.onSuperEndLive(content);
                    }
                    break;
                // From here on, every type is forwarded with no room check at all.
                case USER_OPEN_NOBLE:
                    if (listener != null) {
                        listener.onUserOpenNoble(content);
                    }
                    break;
                case SERVER_RECHARGE_SUCCESS:
                    if (listener != null) {
                        listener.onServerRechargeSuccess(content);
                    }
                    break;
                case SERVER_NOTICE_FLOWER_NOT_ENOUGH:
                    if (listener != null) {
                        listener.onFlowerNotEnough(content);
                    }
                    break;
                case SERVER_NOTICE_FLOWER_NOT_ENOUGH_HANGUP:
                    if (listener != null) {
                        listener.onFlowerNotEnoughHangup(content);
                    }
                    break;
                case USER_GIFT_GLOBAL:
                    if (listener != null) {
                        listener.onUserGiftGlobalMessage(content);
                    }
                    break;
                case HOUR_LIST_TOP1_REWARD:
                    if (listener != null) {
                        listener.onLiveHourListTop1Reward( content);
                    }
                    break;
                case HOUR_LIST_TOP23_REWARD:
                    if (listener != null) {
                        listener.onLiveHourListTop23Reward(content);
                    }
                    break;
                case LIVE_OUT_OF_TIME_HINT:
                    if (listener != null) {
                        listener.onLiveOutOfTimeHint( content);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when roomid is absent, so a notice without the key is never treated as
     * matching.
     */
    private boolean isRoomMatch(JSONObject json) {
        return json.containsKey("roomid") && TextUtils.equals(json.getString("roomid"), sessionId);
    }

    /**
     * Example: rid "42" with roomId 42 gives true. Integer.parseInt throws on empty or non-numeric
     * text, and the catch in onCustomNotification then drops the notification.
     */
    private boolean isRidMatch(JSONObject json) {
        return json.containsKey("rid") && roomId == Integer.parseInt(json.getString("rid"));
    }


    @Override
    public void onMessages(List<ChatRoomMessage> messages) {
        // A null or empty batch does nothing.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        for (ChatRoomMessage message : messages) {
            // Messages from other chat rooms are skipped before their attachments are inspected.
            if (!TextUtils.equals(message.getSessionId(), sessionId)) {
                continue;
            }
            MsgAttachment rawAttachment = message.getAttachment();
            Map map = message.getRemoteExtension();
            Logger.log("rawAttachment=>" + rawAttachment);
            Logger.log("remoteExtension=>" + map);
            // A handled message is not passed on to onMessageReceived
            boolean handled = false;
            // Each branch may continue, which drops the message with no callback at all, or set
            // handled, which keeps it out of onMessageReceived; a branch that does neither only
            // filters, and the message still reaches onMessageReceived.
            if (rawAttachment instanceof GiftAttachment) {
                GiftAttachment attachment = (GiftAttachment) message.getAttachment();
                if (!TextUtils.equals(sessionId, attachment.getSessionId())) {
                    continue;
                }
                // Gifts are reported here and then also reach onMessageReceived, because handled
                // stays false.
                if (listener != null) {
                    listener.onGiftReceived(attachment);
                }
            } else if (rawAttachment instanceof CustomLiveEndAttachment) {
                FileLogger.log("CustomLiveEndAttachment " + rawAttachment.toString());
                Logger.log("CustomLiveEndAttachment " + rawAttachment);
                CustomLiveEndAttachment attachment = (CustomLiveEndAttachment) message.getAttachment();
                if (listener != null) {
                    // handled is set only when a listener exists; with no listener nothing is
                    // called either way.
                    handled = true;
                    listener.onLiveEnded(attachment);
                }
            } else if (rawAttachment instanceof HangupAudienceAttachment) {
                FileLogger.log("HangupAudienceAttachment " + rawAttachment);
                Logger.log("HangupAudienceAttachment " + rawAttachment);
                HangupAudienceAttachment attachment = (HangupAudienceAttachment) message.getAttachment();
                if (!TextUtils.equals(sessionId, attachment.getSessionId())) {
                    continue;
                }
                // rid arrives as text and is parsed here; non-numeric text throws
                // NumberFormatException out of onMessages, which has no catch, so the rest of the
                // batch is not processed.
                if (Integer.parseInt(attachment.getRid()) != roomId) {
                    continue;
                }
                if (listener != null) {
                    handled = true;
                    listener.onAudienceHangup(attachment);
                }
            } else if (rawAttachment instanceof LiveOnlineUserAttachment) {
                if (listener != null) {
                    LiveOnlineUserAttachment attachment = (LiveOnlineUserAttachment) rawAttachment;
                    handled = true;
                    listener.onOnlineUsersUpdated(attachment);
                }
            } else if (rawAttachment instanceof AttentionAttachment) {
                AttentionAttachment attachment = (AttentionAttachment) message.getAttachment();
                // Marked handled only when name equals toName (two nulls also count as equal), so
                // those messages skip onMessageReceived and all other follow notices pass through.
                handled = TextUtils.equals(attachment.getName(), attachment.getToName());
            } else if (rawAttachment instanceof ChatRoomMemberInAttachment) {
                // Member-join attachments are only filtered by session and rid, and then go on to
                // onMessageReceived.
                ChatRoomMemberInAttachment attachment = (ChatRoomMemberInAttachment) message.getAttachment();
                if (!TextUtils.equals(sessionId, attachment.getSessionId())) {
                    continue;
                }
                if (attachment.getRid() != roomId) {
                    continue;
                }
            } else if (rawAttachment instanceof ChatRoomNotificationAttachment) {
                // The SDK's own member enter and exit notifications are swallowed; other
                // notification types reach onMessageReceived.
                handled = ((ChatRoomNotificationAttachment) rawAttachment).getType() == NotificationType.ChatRoomMemberExit
                        || ((ChatRoomNotificationAttachment) rawAttachment).getType() == NotificationType.ChatRoomMemberIn;
            } else if (rawAttachment instanceof SeatAudioTypeAttachment) {
                if (listener != null) {
                    handled = true;
                    // 0 marks audio seats and 1 marks video seats, the only two values this
                    // handler passes.
                    listener.onSeatMediaTypeChanged(0);
                }
            } else if (rawAttachment instanceof SeatVideoTypeAttachment) {
                if (listener != null) {
                    handled = true;
                    listener.onSeatMediaTypeChanged(1);
                }
            } else if (rawAttachment instanceof OpenFinishWishListAttachment) {
                // Wish list, link-mic, hour list, magic wheel and lucky turntable attachments have
                // no dedicated callback: after the session and rid checks they reach the listener
                // only through onMessageReceived.
                OpenFinishWishListAttachment attachment = (OpenFinishWishListAttachment) message.getAttachment();
                // For this type the session comes from getRoom_id instead of getSessionId.
                if (!TextUtils.equals(sessionId, attachment.getRoom_id())) {
                    continue;
                }
                if (attachment.getRid() != roomId) {
                    continue;
                }
            } else if (rawAttachment instanceof DisableLinkMicAttachment) {
                DisableLinkMicAttachment attachment = (DisableLinkMicAttachment) message.getAttachment();
                if (!TextUtils.equals(sessionId, attachment.getSessionId())) {
                    continue;
                }
                if (attachment.getRid() != roomId) {
                    continue;
                }
            } else if (rawAttachment instanceof RoomManagerAttachment) {
                RoomManagerAttachment attachment = (RoomManagerAttachment) message.getAttachment();
                if (!TextUtils.equals(sessionId, attachment.getSessionId())) {
                    continue;
                }
                if (attachment.getRid() != roomId) {
                    continue;
                }
                // Status 0 is reported to onRoomManagerChanged but kept out of onMessageReceived.
                // Any other status reaches both callbacks.
                handled = attachment.getStatus() == 0;
                if (listener != null) {
                    listener.onRoomManagerChanged(attachment.getToId(), attachment.getStatus());
                }
            } else if (rawAttachment instanceof HourListTopAttachment) {
                HourListTopAttachment attachment = (HourListTopAttachment) message.getAttachment();
                if (!TextUtils.equals(sessionId, attachment.getSessionId())) {
                    continue;
                }
                if (attachment.getRid() != roomId) {
                    continue;
                }
            } else if (rawAttachment instanceof MagicWheelAttachment) {
                MagicWheelAttachment attachment = (MagicWheelAttachment) message.getAttachment();
                if (!TextUtils.equals(sessionId, attachment.getSessionId())) {
                    continue;
                }
                if (attachment.getRid() != roomId) {
                    continue;
                }
            } else if (rawAttachment instanceof LuckyTurntableAttachment) {
                LuckyTurntableAttachment attachment = (LuckyTurntableAttachment) message.getAttachment();
                if (!TextUtils.equals(sessionId, attachment.getSessionId())) {
                    continue;
                }
                if (attachment.getRid() != roomId) {
                    continue;
                }
            } else if (rawAttachment instanceof RedPacketAttachment) {
                RedPacketAttachment attachment = (RedPacketAttachment) rawAttachment;
                // Red packets are checked against rid only. Like gifts, they still reach
                // onMessageReceived after onRedPacketReceived.
                if (roomId != attachment.rid) {
                    continue;
                }

                if (listener != null) {
                    listener.onRedPacketReceived();
                }
            }
            // Final step for each message that passed the filters. Example: a gift calls
            // onGiftReceived and then onMessageReceived, while a live-end notice calls only
            // onLiveEnded.
            if (!handled && listener != null) {
                listener.onMessageReceived(message);
            }
        }
    }
}
