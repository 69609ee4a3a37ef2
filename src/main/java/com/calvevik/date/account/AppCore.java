/*
 * Holds process-wide static state for the messaging layer: the application context, config,
 * current account id, a ready flag, and the listeners, providers and caches built around them.
 * init must run first. It restores any stored account, keeps the context and config, and sets up
 * helpers and the image cache. Unless the config is chat-room-only, it also installs the user-side
 * defaults and starts the observers, then loads messages if an account is known. login and
 * onAccountChanged switch the account, load the message cache and mark ready, while logout clears
 * those caches. Most other caches are created on first get with whatever appContext holds at that
 * moment, so init or setContext must come before them.
 */
package com.calvevik.date.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calvevik.common.log.Logger;
import com.calvevik.date.chatroom.cache.ChatRoomEventHandler;
import com.calvevik.date.chatroom.member.ChatRoomMemberNotifier;
import com.calvevik.date.chatroom.member.ChatRoomMemberProvider;
import com.calvevik.date.chatroom.member.ChatRoomMemberProviderImpl;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.message.cache.MessageCache;
import com.calvevik.date.message.cache.TeamCache;
import com.calvevik.date.message.holder.MsgViewHolderBase;
import com.calvevik.date.message.holder.MsgViewHolderFactory;
import com.calvevik.date.message.image.ImageCacheManager;
import com.calvevik.date.message.listener.MessageListener;
import com.calvevik.date.message.listener.MessageObserver;
import com.calvevik.date.message.listener.MessageObserverImpl;
import com.calvevik.date.message.listener.ReadyListener;
import com.calvevik.date.message.model.DefaultRecentCustomization;
import com.calvevik.date.message.model.RecentCustomization;
import com.calvevik.date.message.mixpush.PushPayloadProvider;
import com.calvevik.date.message.user.CustomUserListener;
import com.calvevik.date.message.user.FriendCache;
import com.calvevik.date.message.user.UserDataCache;
import com.calvevik.date.message.user.UserInfoCache;
import com.calvevik.date.message.user.UserManager;
import com.calvevik.date.message.user.UserManagerImpl;
import com.calvevik.date.message.user.UserProvider;
import com.calvevik.date.message.user.UserProviderImpl;
import com.calvevik.date.message.user.UserRelationCache;
import com.calvevik.date.message.user.UserSettings;
import com.calvevik.date.message.user.UserStatusListener;
import com.calvevik.date.message.user.UserStatusListenerImpl;
import com.calvevik.date.message.user.UserStore;
import com.calvevik.date.message.user.UserStoreImpl;
import com.calvevik.date.message.util.DpUtil;
import com.calvevik.date.message.util.NotificationUtil;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * IM SDK设置类
 */
public class AppCore {
    /**
     * Set by init to the application context, or by setContext to the context exactly as given;
     * isInitialized only checks that it is non-null.
     */
    private static volatile Context appContext;
    private static AppConfig config;
    private static UserProvider userProvider;
    private static MessageListener messageListener;
    private static CustomUserListener userListener;
    private static RecentCustomization recentCustomization;
    private static UserStore userStore;
    private static UserDataCache userDataCache;
    private static UserRelationCache relationCache;
    private static UserInfoCache userInfoCache;
    private static FriendCache friendCache;
    /**
     * 聊天室群成员信息缓存管理器
     */
    private static ChatRoomMemberNotifier chatRoomCache;
    /**
     * Set true by the synchronous load in init, by onAccountChanged and by markReady.
     */
    private static boolean ready;
    /**
     * Comes from the stored "account" preference at init, from a successful login, or from
     * enterChatRoom when isLoginSuccess is true.
     */
    private static String accountId;
    private static UserStatusListener statusListener;
    private static MessageObserver messageObserver;
    private static ReadyListener readyListener;
    private static ImageCacheManager imageCache;
    private static PushPayloadProvider mixPushConfig;
    private static UserManager userManager;
    private static ChatRoomMemberProvider chatRoomService;
    private static OnlineStateProvider onlineStateProvider;

    /**
     * A call to setContext alone also makes this true, even though no config has been stored.
     */
    public static boolean isInitialized() {
        return appContext != null;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Passes null provider and listener, so init installs UserProviderImpl and
     * UserStatusListenerImpl unless the config is chat-room-only.
     */
    public static void init(Context context, AppConfig config) {
        init(context, config, null, null);
    }

    public static void init(Context context, AppConfig config, UserProvider userProvider, UserStatusListener statusListener) {
        // The account is restored first so the account check at the end of init can start loading
        // messages; an empty stored value leaves accountId as it was.
        if (!TextUtils.isEmpty(PreferenceStore.getString("account", ""))) {
            AppCore.setAccount(PreferenceStore.getString("account", ""));
        }
        // Only the application context is kept in the static field, so no Activity is held past
        // its lifetime.
        AppCore.appContext = context.getApplicationContext();
        AppCore.config = config;
        // config is read here and below, so it must be non-null.
        NotificationUtil.init(context, config.appCacheDir);
        DpUtil.init(context);
        // getExternalCacheDir may return null when external storage is unavailable; any exception
        // while setting up logging is caught so init still finishes.
        try {
            LogUtil.init(context.getExternalCacheDir().getAbsolutePath(), Log.DEBUG);
        } catch (Exception e) {
        }
        AppCore.imageCache = new ImageCacheManager(context);

        // A chat-room-only config skips the user provider, status listener, recent customization,
        // message observer and the three observers, but the chat room event handler below is
        // initialised in both cases.
        if (!config.chatRoomOnly) {
            AppCore.setUserProvider(userProvider);
            AppCore.setStatusListener(statusListener);
            AppCore.initDefaultCustomization();
            AppCore.initMessageObserver();
            UserSettings.getInstance().observe(true);
            MessageCache.observe(true);
            TeamCache.getInstance().observe(true);
        }
        ChatRoomEventHandler.init();

        // Messages are loaded only when an account is known. The asynchronous path leaves ready
        // unset here, and markReady is the method that sets it and notifies the ready listener.
        // The image cache is built on both paths.
        if (!TextUtils.isEmpty(AppCore.getAccountId())) {
            if (config.asyncLoad) {
                MessageCache.loadAsync();
            } else {
                MessageCache.load();
                AppCore.ready = true;
            }
            AppCore.getImageCache().buildCache();
        }
    }

    /**
     * An existing customization is kept; the default is created only when none has been set.
     */
    private static void initDefaultCustomization() {
        if (recentCustomization == null) {
            Logger.log("initDefaultSessionCustomization");
            recentCustomization = new DefaultRecentCustomization();
        } else {
            Logger.log("initDefaultSessionCustomization=========");
        }
    }

    /**
     * Starts the SDK login and returns the future so the caller can abort it. The caller's
     * callback is wrapped: on success the account is switched first and then the result is
     * forwarded, while failure codes and exceptions are passed through unchanged. callback is
     * called directly, so it must be non-null.
     */
    public static AbortableFuture<LoginInfo> login(final LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> loginRequest = NIMClient.getService(AuthService.class).login(loginInfo);
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                notifyLoginSuccess(param);
            }

            /**
             * 通知登录已经成功
             */
            private void notifyLoginSuccess(LoginInfo param) {
                // Account state and caches are updated before the caller hears of success, so
                // getAccountId already returns the new account inside the caller's onSuccess.
                AppCore.onAccountChanged(param.getAccount());
                callback.onSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        });
        return loginRequest;
    }

    /**
     * Loads the message cache synchronously, marks ready and builds the image cache; imageCache is
     * created in init, so init must have run.
     */
    public static void onAccountChanged(String account) {
        AppCore.setAccount(account);
        MessageCache.load();
        AppCore.ready = true;
        AppCore.getImageCache().buildCache();
    }

    /**
     * Clears the message cache, logs out of the SDK, then clears chat room data, the image cache
     * and user settings. accountId and ready are left unchanged, so getAccountId still returns the
     * previous account until setAccount is called.
     */
    public static void logout() {
        MessageCache.clear();
        NIMClient.getService(AuthService.class).logout();
        ChatRoomEventHandler.clearAll();
        AppCore.getImageCache().clearCache();
        UserSettings.getInstance().reset();
    }

    /** Same as logout (name used before a new login flow starts). */
    public static void logout2() {
        logout();
    }

    /** Same as logout (name used when the stored account is missing). */
    public static void prepareLogout() {
        logout();
    }

    /**
     * Only stores the id; nothing is loaded.
     */
    public static void setAccount(String account) {
        AppCore.accountId = account;
    }

    public static UserProvider getUserProvider() {
        return userProvider;
    }

    public static AppConfig getConfig() {
        return config;
    }


    public static MessageListener getMessageListener() {
        return messageListener;
    }

    public static void setMessageListener(MessageListener messageListener) {
        AppCore.messageListener = messageListener;
    }

    public static boolean hasUserListener() {
        return AppCore.userListener != null;
    }

    public static CustomUserListener getUserListener() {
        return AppCore.userListener;
    }


    public static RecentCustomization getRecentCustomization() {
        return recentCustomization;
    }

    /**
     * Created on first call and reused after that; getUserManager and getChatRoomService follow
     * the same pattern.
     */
    public static UserStore getUserStore() {
        if (userStore == null) {
            userStore = new UserStoreImpl();
        }
        return userStore;
    }

    public static UserDataCache getUserDataCache() {
        if (userDataCache == null) {
            // The cache is built with appContext as it is at first call, so a null context at that
            // point stays in the cached instance.
            userDataCache = new UserDataCache(appContext);
        }
        return userDataCache;
    }

    public static UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManagerImpl();
        }
        return userManager;
    }

    public static UserRelationCache getRelationCache() {
        if (relationCache == null) {
            relationCache = new UserRelationCache(appContext);
        }
        return relationCache;
    }

    public static UserInfoCache getUserInfoCache() {
        if (userInfoCache == null) {
            userInfoCache = new UserInfoCache(appContext);
        }
        return userInfoCache;
    }

    public static void setUserListener(CustomUserListener userListener) {
        AppCore.userListener = userListener;
    }

    /**
     * 获取好友列表
     */
    public static FriendCache getFriendCache() {
        if (friendCache == null) {
            friendCache = new FriendCache(appContext);
        }
        return friendCache;
    }

    /**
     * A null argument is replaced by UserProviderImpl, so getUserProvider is non-null after a full
     * init.
     */
    private static void setUserProvider(UserProvider userProvider) {
        if (userProvider == null) {
            userProvider = new UserProviderImpl();
        }
        AppCore.userProvider = userProvider;
    }

    /**
     * The flag is set before the listener runs, so the listener already sees the ready state; with
     * no listener, only the flag changes.
     */
    public static void markReady() {
        ready = true;
        if (AppCore.readyListener != null) {
            AppCore.readyListener.onReady();
        }
    }

    private static void setStatusListener(UserStatusListener listener) {
        if (listener == null) {
            listener = new UserStatusListenerImpl();
        }
        AppCore.statusListener = listener;
    }

    public static UserStatusListener getStatusListener() {
        return AppCore.statusListener;
    }

    /**
     * Online states are shown only once a provider is set.
     */
    public static void setOnlineStateProvider(OnlineStateProvider provider) {
        AppCore.onlineStateProvider = provider;
    }

    public static OnlineStateProvider getOnlineStateProvider() {
        return AppCore.onlineStateProvider;
    }

    /**
     * True exactly while a provider is set; passing null to setOnlineStateProvider turns online
     * states off again.
     */
    public static boolean isOnlineStateEnabled() {
        return AppCore.onlineStateProvider != null;
    }

    /**
     * Creates the observer only once, so a repeated init keeps the existing instance.
     */
    private static void initMessageObserver() {
        if (messageObserver == null) {
            messageObserver = new MessageObserverImpl();
        }
    }


    /**
     * Returns null until init has run.
     */
    public static ImageCacheManager getImageCache() {
        return imageCache;
    }

    /**
     * 注册自定义消息类型对应的 ViewHolder
     */
    public static void registerMsgViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        MsgViewHolderFactory.register(attach, viewHolder);
    }

    public static PushPayloadProvider getMixPushConfig() {
        return mixPushConfig;
    }

    public static void setMixPushConfig(PushPayloadProvider mixPushConfig) {
        AppCore.mixPushConfig = mixPushConfig;
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        MsgViewHolderFactory.registerTipMsgViewHolder(viewHolder);
    }

    public static String getAccountId() {
        return AppCore.accountId;
    }

    /**
     * A room result with no room info returns without saving the member. On login success, the
     * account becomes the room's account and that room's messages are loaded. The member is always
     * tagged with the room id before it is saved, so the saved member carries the room it belongs
     * to.
     */
    public static void enterChatRoom(EnterChatRoomResultData room, boolean isLoginSuccess) {
        ChatRoomInfo roomInfo = room.getRoomInfo();
        if (roomInfo == null) {
            return;
        }
        if (isLoginSuccess) {
            AppCore.setAccount(room.getAccount());
            MessageCache.loadRoom(roomInfo.getRoomId());
        }
        ChatRoomMember chatRoomMember = room.getMember();
        chatRoomMember.setRoomId(roomInfo.getRoomId());
        ChatRoomEventHandler.saveMember(chatRoomMember);
    }

    public static ChatRoomMemberNotifier getChatRoomCache() {
        if (chatRoomCache == null) {
            chatRoomCache = new ChatRoomMemberNotifier(appContext);
        }
        return chatRoomCache;
    }

    /**
     * Clears the data for the given room only; other rooms are left as they are.
     */
    public static void leaveChatRoom(String roomId) {
        ChatRoomEventHandler.clearRoom(roomId);
    }

    public static ChatRoomMemberProvider getChatRoomService() {
        if (chatRoomService == null) {
            chatRoomService = new ChatRoomMemberProviderImpl();
        }
        return chatRoomService;
    }
}
