// Stand-in for NetEase NIM's MessageBuilder: makes outgoing messages for the in-memory IM stand-in.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NetCallAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {
    private static IMMessage create(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType) {
        IMMessage message = new IMMessage(sessionId, type, msgType);
        message.setFromAccount(NIMClient.getCurrentAccount());
        return message;
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        IMMessage message = create(sessionId, sessionType, MsgTypeEnum.text);
        message.setContent(text);
        return message;
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        return create(sessionId, sessionType, MsgTypeEnum.tip);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        IMMessage message = create(sessionId, sessionType, MsgTypeEnum.image);
        message.setAttachment(new ImageAttachment(file, displayName));
        return message;
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        IMMessage message = create(sessionId, sessionType, MsgTypeEnum.audio);
        message.setAttachment(new AudioAttachment(file, duration));
        return message;
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
                                               int width, int height, String displayName) {
        IMMessage message = create(sessionId, sessionType, MsgTypeEnum.video);
        message.setAttachment(new VideoAttachment(file, displayName, duration, width, height));
        return message;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        IMMessage message = create(sessionId, sessionType, MsgTypeEnum.custom);
        message.setAttachment(attachment);
        return message;
    }

    public static IMMessage createNrtcNetcallMessage(String sessionId, SessionTypeEnum sessionType, NetCallAttachment attachment) {
        IMMessage message = create(sessionId, sessionType, MsgTypeEnum.nrtc_netcall);
        message.setAttachment(attachment);
        return message;
    }

    // An empty message only marks a place in time (used to open a session at a point).
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        IMMessage message = new IMMessage(sessionId, sessionType, MsgTypeEnum.undef);
        message.setTime(time);
        return message;
    }
}
