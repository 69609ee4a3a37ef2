/*
 * Gives callers a public entry point that forwards each call unchanged to AppCore, so both classes
 * share the same static state and the same call order applies: init first, then login and the
 * cache getters. enterChatRoom is the only method that adds its own logic, a null guard. init here
 * is the two-argument form, so the default user provider and status listener are always used. Some
 * AppCore methods, such as markReady, setOnlineStateProvider and setMessageListener, can be
 * reached only on AppCore directly.
 */
package com.calvevik.date.account;

import android.content.Context;

import com.calvevik.date.chatroom.member.ChatRoomMemberNotifier;
import com.calvevik.date.chatroom.member.ChatRoomMemberProvider;
import com.calvevik.date.message.holder.MsgViewHolderBase;
import com.calvevik.date.message.mixpush.PushPayloadProvider;
import com.calvevik.date.message.user.CustomUserListener;
import com.calvevik.date.message.user.FriendCache;
import com.calvevik.date.message.user.UserDataCache;
import com.calvevik.date.message.user.UserInfoCache;
import com.calvevik.date.message.user.UserManager;
import com.calvevik.date.message.user.UserProvider;
import com.calvevik.date.message.user.UserRelationCache;
import com.calvevik.date.message.user.UserStatusListener;
import com.calvevik.date.message.user.UserStore;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class AppFacade {
    /**
     * The returned future can abort the request; on success the account is switched and messages
     * are loaded before the callback runs.
     */
    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        return AppCore.login(loginInfo, callback);
    }

    public static void init(Context context, AppConfig config) {
        AppCore.init(context, config);
    }

    public static boolean isInitialized() {
        return AppCore.isInitialized();
    }

    /**
     * Stores the context as given; after this call, isInitialized returns true even without init.
     */
    public static void setContext(Context context) {
        AppCore.setContext(context);
    }

    public static AppConfig getConfig() {
        return AppCore.getConfig();
    }

    public static UserInfoCache getUserInfoCache() {
        return AppCore.getUserInfoCache();
    }

    /**
     * The account id is not cleared by logout.
     */
    public static void logout() {
        AppCore.logout();
    }

    public static String getAccountId() {
        return AppCore.getAccountId();
    }

    public static UserDataCache getUserDataCache() {
        return AppCore.getUserDataCache();
    }

    public static UserRelationCache getRelationCache() {
        return AppCore.getRelationCache();
    }

    public static UserStatusListener getStatusListener(){
        return AppCore.getStatusListener();
    }

    public static boolean hasUserListener(){
        return AppCore.hasUserListener();
    }

    /**
     * Becomes true only after AppCore.setOnlineStateProvider is called, and this class does not
     * expose that setter.
     */
    public static boolean isOnlineStateEnabled() {
        return AppCore.isOnlineStateEnabled();
    }
    /**
     * 获取好友列表
     */
    public static FriendCache getFriendCache() {
        return AppCore.getFriendCache();
    }
    /**
     * 设置用户相关资料提供者
     */
    public static void setUserListener(CustomUserListener userListener) {
        AppCore.setUserListener(userListener);
    }

    /**
     * 进入聊天室后保存成员信息
     *
     * @param room 进入群时的服务器返回结果
     */
    public static void enterChatRoom(EnterChatRoomResultData room, boolean isLoginSuccess) {
        // AppCore.enterChatRoom dereferences room without a check, so a null result is stopped
        // here.
        if (room == null) {
            return;
        }
        AppCore.enterChatRoom(room, isLoginSuccess);
    }

    public static ChatRoomMemberNotifier getChatRoomCache() {
        return AppCore.getChatRoomCache();
    }
    public static void leaveChatRoom(String roomId) {
        AppCore.leaveChatRoom(roomId);
    }
    public static UserProvider getUserProvider() {
        return AppCore.getUserProvider();
    }
    public static UserStore getUserStore() {
        return AppCore.getUserStore();
    }
    public static ChatRoomMemberProvider getChatRoomService() {
        return AppCore.getChatRoomService();
    }

    /**
     * 注册自定义消息类型对应的 ViewHolder
     */
    public static void registerMsgViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        AppCore.registerMsgViewHolder(attach, viewHolder);
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        AppCore.registerTipMsgViewHolder(viewHolder);
    }
    public static UserManager getUserManager() {
        return AppCore.getUserManager();
    }
    /**
     * 设置混合推送配置
     */
    public static void setMixPushConfig(PushPayloadProvider provider) {
        // The provider is read back through AppCore.getMixPushConfig; this class has no getter for
        // it.
        AppCore.setMixPushConfig(provider);
    }
}
