/*
 * Turns the JSON text of a custom message attachment into the matching attachment object, and
 * builds that text back. parse reads the outer type number and data object, picks a subclass for
 * the type in a switch, and lets the subclass fill itself from data through
 * CustomAttachment.fromJson. packData builds the same outer shape, and CustomAttachment.toJson
 * calls it when a message is sent. Any exception during parsing is swallowed, so callers see null
 * or a partly filled attachment rather than an error.
 */
package com.calvevik.date.message.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvevik.common.log.Logger;
import com.calvevik.date.chatroom.model.AttentionAttachment;
import com.calvevik.date.chatroom.model.BlacklistAttachment;
import com.calvevik.date.chatroom.model.ChatRoomJoinHintAttachment;
import com.calvevik.date.chatroom.model.DisableLinkMicAttachment;
import com.calvevik.date.chatroom.model.ExitChatRoomAttachment;
import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.chatroom.model.HourListTopAttachment;
import com.calvevik.date.chatroom.model.LuckyTurntableAttachment;
import com.calvevik.date.chatroom.model.MagicWheelAttachment;
import com.calvevik.date.chatroom.model.OpenFinishWishListAttachment;
import com.calvevik.date.chatroom.model.RoomManagerAttachment;
import com.calvevik.date.chatroom.model.SeatAudioTypeAttachment;
import com.calvevik.date.chatroom.model.SeatVideoTypeAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * 自定义消息附件解析器
 */
public class CustomAttachParser implements MsgAttachmentParser {

    /**
     * The outer object uses these two keys, which parse and packData share.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {

        // Declared outside the try so that an instance created before a later failure is still
        // returned by the final line.
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            // getInteger is unboxed, so null json, malformed text or a missing type all throw, and
            // the result is null.
            int type = object.getInteger(KEY_TYPE);
            JSONObject data = object.getJSONObject(KEY_DATA);
            // Logging data.toString() also throws when the data key is absent, so an object with
            // only a type yields null even though fromJson would accept null data.
            Logger.log(data.toString());
            switch (type) {
                case CustomAttachmentType.RED_PACKET_END:
                case CustomAttachmentType.RED_PACKET_START:
                    // Two type codes share this class, so the code that was read is passed to its
                    // constructor.
                    attachment = new RedPacketAttachment(type);
                    break;
                case CustomAttachmentType.VIDEO_VOICE_CALL:
                    attachment = new VideoVoiceCallAttachment();
                    break;
                case CustomAttachmentType.LiveChatRoomManager:
                    attachment = new RoomManagerAttachment();
                    break;
                case CustomAttachmentType.LiveChatRoomMemberIn:
                    attachment = new ChatRoomMemberInAttachment();
                    break;
                case CustomAttachmentType.LiveOnlineUser:
                    attachment = new LiveOnlineUserAttachment();
                    break;
                case CustomAttachmentType.LiveEnd:
                    attachment = new CustomLiveEndAttachment();
                    break;
                case CustomAttachmentType.HangupAudience:
                    attachment = new HangupAudienceAttachment();
                    break;
                case CustomAttachmentType.Gift:
                    attachment = new GiftAttachment();
                    break;
                case CustomAttachmentType.Attention:
                    attachment = new AttentionAttachment();
                    break;
                case CustomAttachmentType.ExitChatRoom:
                    attachment = new ExitChatRoomAttachment();
                    break;
                case CustomAttachmentType.ChatroomJoinHint:
                    attachment = new ChatRoomJoinHintAttachment();
                    break;
                case CustomAttachmentType.CustomEmoji:
                    attachment = new ChatCustomEmojiAttachment();
                    break;
                case CustomAttachmentType.HOUR_LIST_JUMP_LIVE:
                    attachment = new HourListTopAttachment();
                    break;
                case CustomAttachmentType.ChatGift:
                    attachment = new ChatGiftAttachment();
                    break;
                case CustomAttachmentType.GROUP_INVITE:
                    attachment = new GroupInviteAttachment();
                    break;
                case CustomAttachmentType.SHARE_LIVE_ROOM:
                    attachment = new ShareLiveRoomAttachment();
                    break;
                case CustomAttachmentType.ACTIVITY_ASSISTANT:
                    attachment = new ActivityAssistantAttachment();
                    break;
                case CustomAttachmentType.BLACKLIST_KICK_OUT_BY_ANCHOR:
                    attachment = new BlacklistAttachment();
                    break;
                case CustomAttachmentType.AUDIENCE_OPEN_FINISH_WISH_LIST:
                    attachment = new OpenFinishWishListAttachment();
                    break;
                case CustomAttachmentType.LUCKY_TURNTABLE:
                    attachment = new LuckyTurntableAttachment();
                    break;
                case CustomAttachmentType.MAGIC_WHEEL:
                    attachment = new MagicWheelAttachment();
                    break;
                case CustomAttachmentType.SHARE_SHORT_VIDEO:
                    attachment = new ShareShortVideoAttachment();
                    break;
                case CustomAttachmentType.DISABLE_LINK_MIC_BY_MANAGER:
                    attachment = new DisableLinkMicAttachment();
                    break;
                case CustomAttachmentType.CLOSE_CAMERA:
                    attachment = new ChatRoomCloseCameraAttachment();
                    break;
                case CustomAttachmentType.DYNAMIC_SHARE:
                    attachment = new DynamicShareAttachment();
                    break;
                case CustomAttachmentType.SEAT_TYPE_AUDIO:
                    attachment = new SeatAudioTypeAttachment();
                    break;
                case CustomAttachmentType.SEAT_TYPE_VIDEO:
                    attachment = new SeatVideoTypeAttachment();
                    break;

                // Codes without a case leave attachment null, including codes declared in
                // CustomAttachmentType such as BusinessCard or ONE_TO_ONE_PROMPT.
                default:
                    break;
            }

            if (attachment != null) {
                // fromJson runs only after the subclass exists. A throw inside parseData stops
                // filling at that field, but the instance is still returned.
                attachment.fromJson(data);
            } else {
                Logger.log("attachment为NULL");
            }
        } catch (Exception e) {
        }
        // Null here means an unknown type or a failure before the instance was created.
        return attachment;
    }

    /**
     * Static so that the base class can reuse it. With type 14 and data holding sticker s, it
     * gives an object whose type is 14 and whose data holds sticker s. Null data drops the data
     * key entirely.
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
