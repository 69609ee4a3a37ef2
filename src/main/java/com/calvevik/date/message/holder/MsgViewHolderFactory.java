/*
 * Picks the view holder class that renders each message. Text, tip and network-call messages are
 * decided by message type alone. For any other message, the attachment's runtime class is looked
 * up in a static map that is filled once at class load. If there is no entry, the lookup walks up
 * through supertypes that are still attachments until a registered one turns up, and falls back to
 * the unknown holder. register and registerTipMsgViewHolder change shared static state, so they
 * affect every later lookup. getAllViewHolders reports every class a lookup could return at that
 * moment.
 */
package com.calvevik.date.message.holder;

import com.calvevik.date.message.model.ActivityAssistantAttachment;
import com.calvevik.date.message.model.ChatCustomEmojiAttachment;
import com.calvevik.date.message.model.ChatGiftAttachment;
import com.calvevik.date.message.model.DynamicShareAttachment;
import com.calvevik.date.message.model.GroupInviteAttachment;
import com.calvevik.date.message.model.ShareLiveRoomAttachment;
import com.calvevik.date.message.model.ShareShortVideoAttachment;
import com.calvevik.date.message.model.VideoVoiceCallAttachment;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息项ViewHolder Factory
 */
public class MsgViewHolderFactory {

    /**
     * Keyed by exact attachment class; registering an existing key replaces the earlier holder,
     * since HashMap.put overwrites it.
     */
    private static HashMap<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders = new HashMap<>();

    static {
        register(ImageAttachment.class, MsgViewHolderPicture.class);
        register(ChatGiftAttachment.class, MsgViewHolderGift.class);
        register(ChatCustomEmojiAttachment.class, MsgViewHolderCustomEmoji.class);
        register(GroupInviteAttachment.class, MsgViewHolderGroupInvite.class);
        register(ShareLiveRoomAttachment.class, MsgViewHolderShareLiveRoom.class);
        register(ShareShortVideoAttachment.class, MsgViewHolderShareShortVideo.class);
        register(AudioAttachment.class, MsgViewHolderAudio.class);
        register(VideoAttachment.class, MsgViewHolderVideo.class);
        register(NotificationAttachment.class, MsgViewHolderNotification.class);
        register(VideoVoiceCallAttachment.class, MsgViewHolderVideoVoiceCall.class);
        register(DynamicShareAttachment.class, MsgViewHolderDynamicShare.class);
        register(ActivityAssistantAttachment.class, MsgViewHolderActivityAssistant.class);
    }

    /**
     * Stays null until registerTipMsgViewHolder is called, and while it is null, tip messages get
     * MsgViewHolderUnknown.
     */
    private static Class<? extends MsgViewHolderBase> tipMsgViewHolder;

    public static void register(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(attach, viewHolder);
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        tipMsgViewHolder = viewHolder;
    }

    public static Class<? extends MsgViewHolderBase> getViewHolderByType(IMMessage message) {

        // Message type is checked before the attachment, so a text, tip or network-call message
        // never reaches the map lookup, whatever attachment it carries.
        if (message.getMsgType() == MsgTypeEnum.text){
            return MsgViewHolderText.class;
        }

        if (message.getMsgType() == MsgTypeEnum.tip) {
            return tipMsgViewHolder == null ? MsgViewHolderUnknown.class : tipMsgViewHolder;
        }

        if (message.getMsgType() == MsgTypeEnum.nrtc_netcall){
            return MsgViewHolderOneToOnePrompt.class;
        }

        Class<? extends MsgViewHolderBase> result = null;
        Class<? extends MsgAttachment> attach = null;
        // A message with no attachment leaves attach null, skips the loop and ends with
        // MsgViewHolderUnknown.
        if (message.getAttachment() != null) {
            attach = message.getAttachment().getClass();
        }
        // For an unregistered subclass of a registered attachment class, the first get returns
        // null, getSuperClass yields the registered parent, and the next pass returns its holder.
        while (result == null && attach != null) {
            result = viewHolders.get(attach);
            if (result == null) {
                attach = getSuperClass(attach);
            }
        }
        if (result == null) {
            result = MsgViewHolderUnknown.class;
        }
        return result;
    }

    private static Class<? extends MsgAttachment> getSuperClass(Class<? extends MsgAttachment> attach) {
        // The superclass is tried before interfaces; an interface has a null superclass, and a
        // superclass outside the attachment hierarchy, such as Object, is skipped.
        Class<?> root = attach.getSuperclass();
        if (root != null && MsgAttachment.class.isAssignableFrom(root)) {
            return (Class<? extends MsgAttachment>) root;
        }
        Class<?>[] roots = attach.getInterfaces();
        // Only the first attachment-typed interface in declaration order is followed, so a class
        // reachable through several such interfaces is matched along that one path.
        for (Class<?> c : roots) {
            if (MsgAttachment.class.isAssignableFrom(c)) {
                return (Class<? extends MsgAttachment>) c;
            }
        }
        // Null ends the walk in getViewHolderByType, so each lookup climbs a finite chain of
        // supertypes.
        return null;
    }

    /**
     * Returns a fresh list on each call; a holder class mapped from several attachments, or also
     * set as the tip holder, appears more than once.
     */
    public static List<Class<? extends MsgViewHolderBase>> getAllViewHolders() {
        List<Class<? extends MsgViewHolderBase>> list = new ArrayList<>();
        list.addAll(viewHolders.values());
        if (tipMsgViewHolder != null) {
            list.add(tipMsgViewHolder);
        }
        list.add(MsgViewHolderUnknown.class);
        list.add(MsgViewHolderText.class);
        list.add(MsgViewHolderOneToOnePrompt.class);
        return list;
    }
}
