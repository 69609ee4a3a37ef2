/*
 * Maps chat-room message attachment classes to the holder class that renders them. A static block
 * fills the table once when the class loads, and register can add or replace entries later.
 * getHolderClass sends text messages to TextMessageItem, looks other attachments up by exact class
 * and then up the attachment type hierarchy, and falls back to UnknownMessageItem.
 * getAllHolderClasses lists the registered holders plus those two fixed ones.
 */
package com.calvevik.date.chatroom.message;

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
import com.calvevik.date.message.model.ChatRoomMemberInAttachment;
import com.calvevik.date.message.model.RedPacketAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageHolderRegistry {
    // 注册自定义消息
    private static HashMap<Class<? extends MsgAttachment>, Class<? extends BaseChatRoomMessageHolder>> registry = new HashMap<>();

    static {
        register(ChatRoomNotificationAttachment.class, NotificationHolder.class);
        register(ChatRoomJoinHintAttachment.class, ChatRoomJoinHintMessageHolder.class);
        register(GiftAttachment.class, GiftMessageHolder.class);
        register(AttentionAttachment.class, AttentionMessageHolder.class);
        register(ExitChatRoomAttachment.class, ExitChatRoomMessageHolder.class);
        register(BlacklistAttachment.class, BlacklistMessageHolder.class);
        /**
         *  愿望单
         */
        register(OpenFinishWishListAttachment.class, WishListHolder.class);
        /**
         * 成员进房
         */
        register(ChatRoomMemberInAttachment.class, EnterRoomHolder.class);
        // 禁止连麦提醒
        register(DisableLinkMicAttachment.class, DisableLinkMicMessageHolder.class);

        // 房间管理员消息提醒
        register(RoomManagerAttachment.class, RoomManagerHolder.class);
        /**
         * 榜单提醒
         */
        register(HourListTopAttachment.class, HourListAttentionHolder.class);

        register(MagicWheelAttachment.class, MagicWheelMessageHolder.class);
        register(LuckyTurntableAttachment.class, LuckyTurntableHolder.class);
        register(RedPacketAttachment.class, RedPacketMessageItem.class);
    }

    //注册自定义消息
    public static void register(Class<? extends MsgAttachment> attach, Class<? extends BaseChatRoomMessageHolder> messageHolder) {
        // HashMap.put replaces an earlier holder for the same attachment class, so a later call
        // overrides a mapping from the static block.
        registry.put(attach, messageHolder);
    }

    public static Class<? extends BaseChatRoomMessageHolder> getHolderClass(ChatRoomMessage msg) {
        Class<? extends BaseChatRoomMessageHolder> holder = null;

        // Text messages are matched by type before any attachment lookup, so an attachment on a
        // text message is ignored here.
        if (msg.getMsgType() == MsgTypeEnum.text) {
            return TextMessageItem.class;
        }

        // 自定义消息
        if (null != msg.getAttachment()) {
            Class<? extends MsgAttachment> attach = msg.getAttachment().getClass();

            // 如果该消息类型还未注册，沿父类或接口向上查找
            while (holder == null && attach != null) {
                holder = registry.get(attach);
                if (holder == null) {
                    attach = resolveAttachmentParent(attach);
                }
            }
        }

        // A null attachment or a hierarchy with no registered type yields UnknownMessageItem, so
        // the result is never null.
        return holder == null ? UnknownMessageItem.class : holder;
    }

    // 自定义消息没有被注册时的处理
    private static Class<? extends MsgAttachment> resolveAttachmentParent(Class<? extends MsgAttachment> clazz) {
        Class<?> parent;
        Class<?>[] interfaces;

        // 先查找父类
        parent = clazz.getSuperclass();
        // The superclass is tried first and used only if it is itself a MsgAttachment type; Object
        // fails this check, which moves the search on to interfaces.
        if (parent != null && MsgAttachment.class.isAssignableFrom(parent)) {
            return (Class<? extends MsgAttachment>) parent;
        }

        // 父类查找失败，查找接口
        interfaces = clazz.getInterfaces();
        // Takes the first interface that is a MsgAttachment type, in the order getInterfaces
        // returns them.
        for (Class<?> inter : interfaces) {
            if (MsgAttachment.class.isAssignableFrom(inter)) {
                return (Class<? extends MsgAttachment>) inter;
            }
        }

        // 同时查找失败
        return null;
    }

    // 所有手动注册的消息项，包括自带的Holder
    public static List<Class<? extends BaseChatRoomMessageHolder>> getAllHolderClasses() {
        List<Class<? extends BaseChatRoomMessageHolder>> holders = new ArrayList<>();
        // Values come in HashMap iteration order, not registration order, and a holder registered
        // for several attachments appears once per attachment. With only the static block the list
        // has 16 entries, ending with UnknownMessageItem and TextMessageItem.
        holders.addAll(registry.values());
        holders.add(UnknownMessageItem.class);
        holders.add(TextMessageItem.class);
        return holders;
    }
}
