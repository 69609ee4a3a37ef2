/*
 * Builds the remote-extension map attached to outgoing chat room messages, so receivers can see
 * the sender's role in the room and, optionally, profile and badge data. Each method looks up the
 * sender's member record in the room through the chat room service. If that record or its member
 * type is missing, the method returns early and the message is left untouched. Every call builds a
 * fresh map and sets it as the message's remote extension, so earlier extension data is not merged
 * in.
 */
package com.calvevik.date.chatroom.format;

import android.text.TextUtils;

import com.calvevik.common.log.Logger;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.business.account.UserSession;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天室角色类型
 */
public class ChatRoomExtHelper {
    /**
     * Sets only the "type" key, which holds the numeric value of the current account's member type
     * in the room identified by roomId.
     */
    public static void putMemberType(ChatRoomMessage message, String roomId) {
        Map<String, Object> remoteExt = new HashMap<>();
        ChatRoomMember member = AppFacade.getChatRoomService().getMember(roomId, AppFacade.getAccountId());
        if (member == null || member.getMemberType() == null) {
            return;
        }
        remoteExt.put("type", member.getMemberType().getValue());
        message.setRemoteExtension(remoteExt);
    }

    /**
     * Same as putMemberType, and also copies isSuper as given into "is_super".
     */
    public static void putMemberTypeAndSuper(ChatRoomMessage message, String roomId, String isSuper) {
        Map<String, Object> remoteExt = new HashMap<>();
        ChatRoomMember member = AppFacade.getChatRoomService().getMember(roomId, AppFacade.getAccountId());
        if (member == null || member.getMemberType() == null) {
            return;
        }
        remoteExt.put("type", member.getMemberType().getValue());
        remoteExt.put("is_super", isSuper);
        message.setRemoteExtension(remoteExt);
    }

    /**
     * Resolves the sender's identity from the user provider first. If that has nothing, it falls
     * back to the cached session user. If both are empty, it asks the session to refresh and gives
     * up for this message. isGuard must be a decimal integer string, because it is parsed with
     * Integer.parseInt and anything else throws NumberFormatException.
     */
    public static void putUserExtension(ChatRoomMessage message, String roomId, String isSuper,
                                        int userLevel, int userNobleId, String isGuard,
                                        int isShadow, int isManager) {
        UserInfo userInfo = AppFacade.getUserProvider().getUserInfo(AppCore.getAccountId());
        String avatar = null;
        // The default account is the app core id, so the member lookup still has a key when no
        // profile source supplies one.
        String account = AppCore.getAccountId();
        String name = null;
        if (userInfo != null){
            avatar = userInfo.getAvatar();
            name = userInfo.getName();
            account = userInfo.getAccount();
        }else {
            com.calvevik.date.main.http.user.model.UserInfo info = UserSession.getInstance().getUser();
            if (info != null){
                account = info.getId();
                name = info.getName();
                avatar = info.getAvatar();
            }else {
                // The refresh is started with the argument false and its result is not awaited, so
                // name stays null and the method returns below. Only a later call can benefit from
                // the refreshed user.
                UserSession.getInstance().refreshUser(false);
            }
        }

        // A missing or empty name aborts the whole extension, so no partial profile is ever
        // attached.
        if (TextUtils.isEmpty(name)){
            Logger.log("buildMemberTypeInRemoteExt 用户信息加载失败===>");
            return;
        }

        Map<String, Object> remoteExt = new HashMap<>();
        // The member is looked up by the resolved account, which may come from either profile
        // source, not always the app core id.
        ChatRoomMember member = AppFacade.getChatRoomService().getMember(roomId, account);
        if (member == null || member.getMemberType() == null) {
            return;
        }
        remoteExt.put("type", member.getMemberType().getValue());
        remoteExt.put("is_super", isSuper);
        remoteExt.put("userLevel", userLevel);//用户等级
        remoteExt.put("userNobleId", userNobleId);//用户贵族
        // For example, "1" is stored as the integer 1, while null or "" throws here before the
        // extension is set.
        remoteExt.put("isGuard", Integer.parseInt(isGuard));
        remoteExt.put("isShadow", isShadow);
        remoteExt.put("avatar",avatar);
        remoteExt.put("name",name);
        remoteExt.put("id",account);
        remoteExt.put("is_manager",isManager);
        message.setRemoteExtension(remoteExt);
    }
}
