package com.calvevik.date.main.message.session;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSON;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.log.FragmentNavigator;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.db.repository.RepositoryFactory;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.home.view.HomeActivitiesImpl;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.message.bean.MsgUnreadNumData;
import com.calvevik.date.main.message.dialog.IntimacyDetailDialogFragment;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.helper.PollTimer;
import com.calvevik.date.main.message.params.MsgEventInfo;
import com.calvevik.date.main.message.session.fragment.GroupMessageFragment;
import com.calvevik.date.main.message.session.fragment.MsgSettingFragment;
import com.calvevik.date.main.message.viewmodel.ChatDataSourceViewModel;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.message.helper.ContactDisplayNames;
import com.calvevik.date.message.user.FriendListener;
import com.calvevik.date.message.user.UserStatusListener;
import com.calvevik.date.message.user.UserInfoObserver;
import com.calvevik.date.model.SessionConfig;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.CircleImageView;
import com.gyf.immersionbar.ImmersionBar;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.Set;

/**
 * 单聊界面
 * <p/>
 */
public class P2PMessageActivity extends BaseLazyActivity {

    // 聊天的用户id
    protected String sessionId;
    private ChatDataSourceViewModel chatViewModel;
    private GroupMessageFragment messageFragment;

    //所有可见视图
    private ImageView chatBgImage;
    private View chatBgView;
    private TextView nicknameText;
    private TextView intimacyText;
    private ImageView moreButton;
    private LinearLayout topPromptLayout;
    private FrameLayout topRootLayout;
    private ImageView backButton;

    private boolean isResumed = false;
    private LinearLayout attentionLayout;
    private ImageView attentionIcon;
    private TextView attentionText;
    private TextView unreadText;
    private CircleImageView otherAvatar;
    private View onlineStateView;
    private CircleImageView avatarView;
    private FrameLayout intimacyLayout;

    private HomeActivitiesImpl homeActivities;


    private int blacklistState = -1;
    private int savedState = -1;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private boolean isFollowed;
    private boolean isSuper;
    private boolean fromLive;
    private boolean chatSendGift;
    // 配置是否完成
    private boolean configLoaded;
    private boolean suppressTips;

    private UserStatusListener onlineStatusListener = new UserStatusListener() {
        @Override
        public void onAccountsChanged(Set<String> uids) {
            if (!uids.contains(sessionId)) {
                return;
            }
            showWhiteScreenIfNeeded();
        }
    };

    private FriendListener relationListener = new FriendListener() {
        @Override
        public void onAddedOrUpdatedFriends(List<String> friendUids) {
            requestWhiteScreenConfig();
        }

        @Override
        public void onDeletedFriends(List<String> friendUids) {
            requestWhiteScreenConfig();
        }

        @Override
        public void onAddUserToBlackList(List<String> uids) {
            requestWhiteScreenConfig();
        }

        @Override
        public void onRemoveUserFromBlackList(List<String> uids) {
            requestWhiteScreenConfig();
        }
    };

    private UserInfoObserver userInfoListener = new UserInfoObserver() {
        @Override
        public void onUserInfoChanged(List<String> accounts) {
            if (!accounts.contains(sessionId)) {
                return;
            }

            requestWhiteScreenConfig();
        }
    };

    private Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            handleNotification(message);
        }

        public void handleNotification(CustomNotification message) {
            if (!sessionId.equals(message.getSessionId()) || message.getSessionType() != SessionTypeEnum.P2P) {
                return;
            }
            P2PMessageActivity.this.onCustomNotification(message);
        }
    };

    public static void start(Context context, String account, IMMessage anchor) {
        start(context, account, anchor, false);
    }

    public static void start(Context context, String account, int fromType) {
        start(context, account, null, false, false, false, fromType);
    }

    public static void start(Context context, String account, IMMessage anchor, boolean fromLiveRoom) {
        start(context, account, anchor, fromLiveRoom, true);
    }

    public static void start(Context context, String account, IMMessage anchor, boolean fromLiveRoom, boolean clearTop) {
        start(context, account, anchor, fromLiveRoom, clearTop, false, -1);
    }

    public static void start(Context context, String account, IMMessage anchor, boolean fromLiveRoom, boolean clearTop, boolean sendGift, int fromType) {
        if (TextUtils.isEmpty(account)) {  // 帐号为空退出
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("chat_id", account);
        intent.putExtra("from_live", fromLiveRoom);
        intent.putExtra("session_sex", fromType);
        intent.putExtra("chat_send_gift", sendGift);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, P2PMessageActivity.class);

        //不是从直播跳转，则做栈的处理
        if (!fromLiveRoom && clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        if (homeActivities == null) {
            homeActivities = new HomeActivitiesImpl(this, false);
            getLifecycle().addObserver(homeActivities);
        }
        if (!AppFacade.isInitialized()) {
            AppFacade.setContext(getApplication());
        }
    }

    public void setHomeActivitiesHidden(boolean hidden) {
        if (homeActivities != null) {
            homeActivities.setAutoShow(!hidden);
        }
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }

    @Override
    protected boolean deferInit() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_p2p;
    }

    @Override
    protected boolean requiresUserInfo() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        chatBgImage = findViewById(R.id.iv_single_chat_bg);
        chatBgView = findViewById(R.id.view_chat_single_bg);
        topPromptLayout = findViewById(R.id.ll_message_session_top_prompt);
        topRootLayout = findViewById(R.id.fl_single_chat_top_root);
        backButton = findViewById(R.id.iv_single_chat_top_back);
        nicknameText = findViewById(R.id.tv_single_chat_top_nickname);
        intimacyText = findViewById(R.id.tv_single_chat_top_intimacy);
        moreButton = findViewById(R.id.iv_single_chat_top_more);
        attentionLayout = findViewById(R.id.ll_single_chat_top_attention);
        attentionIcon = findViewById(R.id.iv_single_chat_top_attention_icon);
        attentionText = findViewById(R.id.tv_single_chat_top_attention);
        unreadText = findViewById(R.id.tv_single_chat_top_unread);
        otherAvatar = findViewById(R.id.civ_single_chat_top_avatar_other);
        onlineStateView = findViewById(R.id.view_single_chat_top_online_state);
        avatarView = findViewById(R.id.civ_single_chat_top_avatar);
        intimacyLayout = findViewById(R.id.fl_single_chat_top_intimacy);

        //正在输入...提示状态
        TextView typeTipsView = (TextView) findViewOf(R.id.msg_tips_tv);
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.message_top_prompt_icon);
        if (drawable != null) {
            drawable.setColorFilter(getResources().getColor(R.color.color_333333), PorterDuff.Mode.SRC_IN);
            typeTipsView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        }

        moreButton.setColorFilter(getResources().getColor(R.color.color_333333), PorterDuff.Mode.SRC_IN);
    }


    /**
     * 读取启动参数
     */
    private void onDisconnected() {
        Intent intent = getIntent();
        sessionId = intent.getStringExtra("chat_id");
        fromLive = intent.getBooleanExtra("from_live", false);
        chatSendGift = intent.getBooleanExtra("chat_send_gift", false);
    }

    @Override
    protected void initData() {
        onDisconnected();
        Logger.log("会话ID========" + sessionId);
        if (LiveDataHub.isOfficialAccount(sessionId)) {
            nicknameText.setVisibility(View.VISIBLE);
        } else {
            intimacyLayout.setVisibility(View.VISIBLE);
        }

        //初始化
        chatViewModel = ViewModelProviders
                .of(this, RepositoryFactory.createChatViewModelFactory(this))
                .get(ChatDataSourceViewModel.class);

        //根据会话ID，检查是否为通知消息会话
        if (LiveDataHub.isOfficialAccount(sessionId)) {
            nicknameText.setTextColor(ContextCompat.getColor(this, R.color.black_pale));
            chatBgView.setVisibility(View.GONE);
            topRootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            ImmersionBar.with(this).titleBar(topRootLayout).statusBarDarkFont(true).init();
            moreButton.setVisibility(View.GONE);
            backButton.setImageResource(R.drawable.back_black);
        } else {
            backButton.setImageResource(R.drawable.back_black);
            ImmersionBar.with(this).titleBar(topRootLayout).init();
            if (LiveDataHub.isOfficialAccount(sessionId)) {
                moreButton.setVisibility(View.GONE);
            }
        }

        blacklistState = NIMClient.getService(FriendService.class).isInBlackList(sessionId) ? 1 : 0;

        //设置昵称
        requestWhiteScreenConfig();
        // 刷新在线状态
        showWhiteScreenIfNeeded();
        // 监听事件
        observeNotifications(true);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle)
            bundle.putSerializable("type", SessionTypeEnum.P2P);

        if (!LiveDataHub.isOfficialAccount(sessionId)) {
            if (TextUtils.isEmpty(sessionId)) {//空会话防止奔溃
                finish();
                return;
            }
            topPromptLayout.setVisibility(View.VISIBLE);
            chatViewModel.loadChatData(UserSession.getInstance().getAccount(), sessionId);
            if (messageFragment == null) {
                messageFragment = new GroupMessageFragment();
                messageFragment.setFromLive(fromLive);
                messageFragment.setSendGiftOnStart(chatSendGift);
                messageFragment.setArguments(bundle);
                messageFragment.setSuperSession(isSuper);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.act_message_psp_container, messageFragment, "content")
                        .commitAllowingStateLoss();
            }
            //状态配置信息
            chatViewModel.getSessionConfigLiveData().observe(this, new androidx.lifecycle.Observer<SessionConfig>() {
                @Override
                public void onChanged(SessionConfig config) {
                    Logger.info("getSessionConfigData===========>" + config);
                    if (config == null) {
                        Logger.info("获取聊天配置信息失败===========>");
                        if (!LiveDataHub.isOfficialAccount(sessionId)) {
                            ToastUtils.show((Object) getString(R.string.network_fluctuation_pls_wait_try));
                        }
                    } else {
                        //取消订阅
                        chatViewModel.getSessionConfigLiveData().removeObserver(this);
                        configLoaded = true;
                        isSuper = config.mChatUserDetail.isSuper();
                        if (messageFragment != null) {
                            messageFragment.onFlowCoinText(config.money);
                            messageFragment.setPeerName(config.mChatUserDetail.name);
                            messageFragment.setSuperSession(isSuper);
                        }
                        isFollowed = config.is_follow;
                        if (isFollowed) {
                            attentionIcon.setVisibility(View.GONE);
                            attentionText.setText(getString(R.string.already_attention));
                        }

                        if (config.intimacy >= config.follow_intimacy) {
                            attentionLayout.setVisibility(View.VISIBLE);
                        }
                        loadIntimacy(false);

                        //显示活动入口
                        if (homeActivities != null && !LiveDataHub.isOfficialAccount(sessionId) && !LiveDataHub.isOfficialAccount(UserSession.getInstance().getAccount())) {
                            homeActivities.showActivities();
                        }
                    }
                }
            });
            //获取会话配置信息
            chatViewModel.loadSessionConfig(sessionId);
            //监听用户信息，可能会为空，没有信息时发起请求
            chatViewModel.getUserInfo().observe(this, this::updateUserInfo);
            chatViewModel.loadUserInfo(sessionId, false);
        } else {
            messageFragment = new GroupMessageFragment();
            messageFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.act_message_psp_container, messageFragment, "content")
                    .commitAllowingStateLoss();
        }

        //获取消息数据源
        observeMsgLiveData();
        LiveDataHub.getInstance().getUnreadNumLiveData().observe(this, new androidx.lifecycle.Observer<MsgUnreadNumData>() {
            @Override
            public void onChanged(MsgUnreadNumData msgUnreadNumData) {
                if (msgUnreadNumData != null) {
                    int count = msgUnreadNumData.nimUnreadNum + msgUnreadNumData.extUnreadNum;
                    setUnreadCount(count);
                }
            }
        });
        MsgUnreadNumData msgUnreadNumData = LiveDataHub.getInstance().getUnreadNumLiveData().getValue();
        //刚进界面可能有值，读一次初始化数据
        if (msgUnreadNumData != null) {
            setUnreadCount(msgUnreadNumData.nimUnreadNum + msgUnreadNumData.extUnreadNum);
        }
    }

    private void updateUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            String uid = userInfo.getId();
            //设置头像
            loadAvatars(userInfo.getAvatar());
            // The IM profile cache, which the top bar and the remark dialog read, learns the member's name.
            AppFacade.getUserInfoCache().put(new com.netease.nimlib.sdk.uinfo.model.UserInfo() {
                @Override
                public String getAccount() {
                    return uid;
                }

                @Override
                public String getName() {
                    return userInfo.getName();
                }

                @Override
                public String getAvatar() {
                    return userInfo.getAvatar();
                }
            });
            //获取用户信息有值时，处理一下我和他的关注关系变化
            if (UserSession.getInstance().isAccountChanged(uid) && !LiveDataHub.isOfficialAccount(uid)) {
                boolean friendRelation = UserSession.getInstance().isTrueValue(userInfo.getIs_friend());
                //修改关注与被关注关系
                LiveDataHub.getInstance().setGoodFriend(uid, friendRelation);
                boolean isFollow = UserSession.getInstance().isTrueValue(userInfo.getIs_follow());
                LiveDataHub.getInstance().updateFollowState(uid, isFollow);
            }
        }
    }

    /**
     * 设置未读
     */
    protected void setUnreadCount(int count) {
        if (count > 0) {
            unreadText.setVisibility(View.VISIBLE);
            unreadText.setText(String.valueOf(count));
        } else {
            unreadText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        nicknameText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                UserInfo userInfo = UserSession.getInstance().getUser();
                if (userInfo != null && userInfo.isFemale() && !TextUtils.isEmpty(sessionId)) {
                    WebViewActivity.startWebView(P2PMessageActivity.this, ApiUrls.intimateRuleUrl);
                }
            }
        });
        intimacyText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                UserInfo userInfo = UserSession.getInstance().getUser();
                if (userInfo != null && userInfo.isFemale() && !TextUtils.isEmpty(sessionId)) {
                    WebViewActivity.startWebView(P2PMessageActivity.this, ApiUrls.intimateRuleUrl);
                }
            }
        });
        moreButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (chatViewModel != null) {

                    /**
                     * 有用户数据才打开设置，没有则请求用户数据
                     */
                    if (chatViewModel.getUserInfo().getValue() != null) {
                        setHomeActivitiesHidden(true);
                        FragmentNavigator.showFragment(getSupportFragmentManager(), MsgSettingFragment.newInstance(sessionId), R.id.act_p2p_msg_container);
                    } else {
                        chatViewModel.loadUserInfo(sessionId, true);
                    }
                }
            }
        });
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                finish();
            }
        });
        attentionLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                onConnected();
            }
        });
        intimacyLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                IntimacyDetailDialogFragment.newInstance(sessionId).show(getSupportFragmentManager(), "IntimacyDetailDialogFragment");
            }
        });
        PollTimer.getInstance().setListener(new PollTimer.Listener() {
            @Override
            public void onTick() {
                loadIntimacy(false);
            }
        });
    }

    private void loadAvatars(String otherPath) {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            ImageLoader.load(this, userInfo.getAvatar(), avatarView);
        } else {
            com.netease.nimlib.sdk.uinfo.model.UserInfo userInfo1 = AppFacade.getUserProvider().getUserInfo(AppFacade.getAccountId());
            if (userInfo1 != null) {
                ImageLoader.load(this, userInfo1.getAvatar(), avatarView);
            }
        }
        ImageLoader.load(this, otherPath, otherAvatar);
    }

    private void loadIntimacy(boolean showErrorToast) {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null && TextUtils.equals(userInfo.getIs_super(), "1")) {
            return;
        }

        if (!configLoaded) {
            return;
        }

        if (LiveDataHub.isOfficialAccount(sessionId)) {
            return;
        }

        if (isSuper) {
            return;
        }

        String token = PreferenceStore.getString("access_token");
        disposables.add(((LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.callIntimacyPath).param("access_token", token)
                .param("uid", sessionId))
                .execute(new HttpCallback2<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean data) {
                        applyIntimacy((CommonBean) data);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        if (showErrorToast) {
                            ToastUtils.show((Object) exception.getMessage());
                        }
                    }

                    public void applyIntimacy(CommonBean commonBean) {
                        if (!TextUtils.isEmpty(commonBean.getIntimacy())) {
                            //通知UI设置亲密度
                            if (messageFragment != null) {
                                messageFragment.setIntimacy(Integer.parseInt(commonBean.getNum()));
                            }
                            intimacyText.setVisibility(View.VISIBLE);
                            intimacyText.setText(commonBean.getIntimacy() + getString(R.string.temp_text));
                        } else {
                            intimacyText.setVisibility(View.GONE);
                        }
                    }
                }));
    }

    private void onConnected() {
        showLoading(false);
        String action = isFollowed ? String.valueOf(0) : String.valueOf(1);
        chatViewModel.changeFollow(UserSession.getInstance().getAccessToken(), sessionId, action)
                .observe(this, this::onFollowResult);
    }

    private void onFollowResult(Boolean success) {
        hideLoading();
        if (success) {
            boolean isFriend = !isFollowed;
            isFollowed = isFriend;
            if (isFriend) {
                attentionIcon.setVisibility(View.GONE);
                attentionText.setText(getString(R.string.already_attention));
            } else {
                attentionIcon.setVisibility(View.VISIBLE);
                attentionText.setText(getString(R.string.attention));
            }
            //修改关注与被关注关系
            LiveDataHub.getInstance().setGoodFriend(sessionId, isFriend);
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    private void observeNotifications(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, register);

        // 注册昵称、头像、在线状态变化通知
        AppFacade.getUserInfoCache().registerObserver(userInfoListener, register);

        AppFacade.getRelationCache().observeFriends(relationListener, register);

        if (AppFacade.isOnlineStateEnabled()) {
            AppFacade.getFriendCache().registerStatusListener(onlineStatusListener, register);
        }
    }

    private void showWhiteScreenIfNeeded() {
        if (!AppCore.isOnlineStateEnabled()) {
            return;
        }

        if (TextUtils.equals(sessionId, "tdate")) {
            return;
        }

        String state = AppCore.getOnlineStateProvider().getOnlineState(sessionId);
        if (TextUtils.isEmpty(state) || !TextUtils.equals(getString(R.string.on_line), state)) {
            onlineStateView.setVisibility(View.GONE);
        } else {
            onlineStateView.setVisibility(View.VISIBLE);
        }
    }

    protected void onCustomNotification(CustomNotification message) {
        if (!isResumed) {
            return;
        }

        String presentContent = message.getContent();

        try {
            JSON.parseObject(presentContent).getIntValue("id");
        } catch (Exception e) {
        }
    }

    private void requestWhiteScreenConfig() {
        //设置昵称
        nicknameText.setText(ContactDisplayNames.getDisplayName(sessionId, SessionTypeEnum.P2P));
    }


    private void observeMsgLiveData() {
        LiveDataHub.getInstance().getMsgEventLiveData().observe(this, event -> onMsgLiveEvent(event));
        LiveDataHub.getInstance().getMsgEventLiveData().observe(this, event -> onMsgLiveEvent(event));
    }

    private void onMsgLiveEvent(Event<MsgEventInfo> liveEvent) {
        if (liveEvent == null) {
            return;
        }
        MsgEventInfo eventInfo = liveEvent.getContentIfNotHandled();
        if (eventInfo == null) {
            return;
        }
        String userId = eventInfo.userId;
        Logger.debug("getMsgLiveData ===>" + eventInfo + ": sessionId =" + sessionId);
        if (!TextUtils.isEmpty(sessionId) && sessionId.equals(userId)) {
            switch (eventInfo.actionType) {
                case 5:
                    UserInfo value1 = chatViewModel == null ? null : chatViewModel.getUserInfo().getValue();
                    if (value1 != null) {
                        value1.setIn_blacklist("1");
                    }
                    blacklistState = 1;
                    if (messageFragment != null) {
                        messageFragment.setDisabledResentMsg(true);
                    }
                    break;
                case 6:
                    UserInfo value2 = chatViewModel == null ? null : chatViewModel.getUserInfo().getValue();
                    if (value2 != null) {
                        value2.setIn_blacklist("0");
                    }
                    blacklistState = 0;
                    if (messageFragment != null) {
                        messageFragment.setDisabledResentMsg(false);
                    }
                    break;
                case 7:
                    if (suppressTips) {
                        return;
                    }
                    updateTipsVisibility(false);
                    break;
                case 8:
                    if (suppressTips) {
                        return;
                    }
                    break;
                case 9:
                    attentionLayout.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    attentionLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void updateTipsVisibility(boolean show) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isResumed) {
            UserSession.getInstance().refreshUser(false);
        }
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homeActivities != null) {
            getLifecycle().removeObserver(homeActivities);
        }
        observeNotifications(false);
        PollTimer.getInstance().release();
        disposables.dispose();
    }

}
