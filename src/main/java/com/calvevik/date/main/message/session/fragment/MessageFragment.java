/*
 * Shows one chat session: it reads the session account and type from the fragment arguments,
 * builds the message list and input panels, and listens to the NIM SDK for incoming messages and
 * read receipts. Gift URLs come from incoming gift messages and from a best-gift request. They go
 * into a queue that the SVGA view plays one at a time, taking the next URL each time an animation
 * finishes. For P2P sessions, user info and message-hub events drive a top bar that offers either
 * following the user or entering their live room. onResume and onPause set and clear the SDK
 * chatting account, and onDestroy releases every subscription made at setup.
 */
package com.calvevik.date.main.message.session.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppConfig;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.b.ObjectQueue;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.OpenLiveBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.viewmodel.UserDetailsViewModel;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.params.MsgEventInfo;
import com.calvevik.date.message.emoji.ConversationInputPanel;
import com.calvevik.date.message.emoji.widget.InputAwareLayout;
import com.calvevik.date.message.mention.MentionWatcher;
import com.calvevik.date.message.model.ChatGiftAttachment;
import com.calvevik.date.message.model.Container;
import com.calvevik.date.message.model.ModuleProxy;
import com.calvevik.date.message.model.list.MessageListPanelEx;
import com.calvevik.date.message.util.ListUtils;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.LiveStatusView;
import com.calvevik.date.view.dialog.LoadingDialogFragment;
import com.meldetro.thirdplatform.api.ThirdPlatformCallback;
import com.meldetro.thirdplatform.manager.ThirdPlatformManager;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class MessageFragment extends TFragment implements ConversationInputPanel.StateChangeListener,
        ModuleProxy {
    /**
     * Account id of the other party, read from the "account" argument. It keys the blacklist
     * check, the recent contact, the gift request and the hub events handled here.
     */
    protected String sessionAccount;
    protected SessionTypeEnum sessionType;

    /**
     * Created once in initArguments. If it already exists, initArguments reloads it with the new
     * container and anchor instead.
     */
    protected MessageListPanelEx messageListPanel;
    protected ConversationInputPanel inputPanel;
    protected MentionWatcher sessionPlugin;

    /**
     * Kept from onCreateView because initArguments passes it to both the list panel and the input
     * panel.
     */
    private View rootView;
    /**
     * Read from the "from_live" argument. When true, tapping the live action only shows a toast
     * instead of entering the room.
     */
    private boolean fromLive;
    private LinearLayout contentLayout;
    private InputAwareLayout inputRootLayout;
    /**
     * Stays null until the ViewStub is inflated. It serves as the "bar already shown" marker, so
     * showTopFollowBar runs at most once.
     */
    private View topFollowView;
    private SVGAImageView giftImageView;
    private UserDetailsViewModel userDetailsViewModel;
    private LoadingDialogFragment loadingDialog;
    /**
     * Pending SVGA URLs, filled by incoming gift messages and by loadGiftInfo, and drained by
     * playGiftAnimation.
     */
    private ObjectQueue giftQueue;
    /**
     * Set only when the user info carries a live room. Once true, the bar runs in live mode, and
     * hub events 7 and 8 are ignored.
     */
    private boolean isInLiveRoom;
    private LiveStatusView liveStatusView;

    /**
     * dismissLoading runs first and nulls the field, so each call creates a new dialog with the
     * given cancelable flag.
     */
    protected void showLoading(boolean cancelable) {
        dismissLoading();
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFragment.newInstance();
            loadingDialog.setCancelable(cancelable);
        }
        loadingDialog.show(getChildFragmentManager(), "LoadingDialogFragment");
    }

    /**
     * Does nothing when no dialog is held. Clearing the field makes the next showLoading build a
     * fresh instance.
     */
    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Message Observer 消息变更观察者
     */
    private Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {

        // Registered and unregistered through observeMessages. It hands each received batch to
        // onIncomingMessages.
        @Override
        public void onEvent(List<IMMessage> messages) {
            onIncomingMessages(messages);
        }
    };

    /**
     * 阅读回执监听
     */
    private Observer<List<MessageReceipt>> receiptObserver = new Observer<List<MessageReceipt>>() {
        // Registered only when receipts are enabled in the app config. It asks the list panel to
        // refresh its receipt state.
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            messageListPanel.receiveReceipt();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as onCreateView requires. The fragment
        // manager adds the returned view.
        this.rootView = inflater.inflate(R.layout.fragment_msg_layout, container, false);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are looked up here so that onActivityCreated can use them in initArguments and
        // initGiftView.
        inputPanel = findView(R.id.inputPanel_single_message);
        contentLayout = findView(R.id.ll_single_message_content);
        inputRootLayout = findView(R.id.ll_single_message_root);
        giftImageView = findView(R.id.svgaimg_single_message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. initArguments sets sessionType and messageListPanel, and
        // registerSession reads the type while handleUserInfo later uses the panel.
        initArguments();
        registerSession();
        initGiftView();
    }

    private void registerSession() {
        // The queue is created before loadGiftInfo(true) so its success callback has somewhere to
        // enqueue. The EventBus registration is undone in onDestroy.
        giftQueue = new ObjectQueue();
        EventBus.getDefault().register(this);
        // Only P2P sessions observe user state. For other types userDetailsViewModel stays null,
        // which onLiveMessageEvent checks before reloading user info.
        if (SessionTypeEnum.P2P == sessionType) {
            observeUserState();
        }
        loadGiftInfo(true);
    }

    private void initGiftView() {
        giftImageView.setCallback(new SVGACallback() {
            @Override
            public void onRepeat() {

            }

            @Override
            public void onFinished() {
                // When the queue still holds URLs, the next gift plays at once. Otherwise the view
                // is hidden, so queued gifts play back to back.
                if (giftQueue.size() > 0) {
                    playGiftAnimation();
                } else {
                    giftQueue.clear();
                    giftImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onStep(int i, double v) {

            }
        });
    }

    private void observeUserState() {
        // The ViewModel is scoped to the activity, so its user info is shared with the host
        // activity. The observers are tied to this fragment's lifecycle.
        userDetailsViewModel = ViewModelProviders.of(requireActivity()).get(UserDetailsViewModel.class);
        LiveDataHub.getInstance().getMsgEventLiveData().observe(this, this::onLiveMessageEvent);
        LiveDataHub.getInstance().getMsgEventLiveData().observe(this, this::onLiveMessageEvent);
        userDetailsViewModel.getUserInfo().observe(this, this::handleUserInfo);
    }

    /**
     * Three cases, for a user who is not an official account. With a live room, follow is stored
     * as false, isInLiveRoom becomes true and the bar opens in live mode. With no live room and
     * is_follow false, the bar opens in follow mode. With no live room and a true is_follow, no
     * bar is shown.
     */
    private void handleUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            String userId = userInfo.getId();
            if (UserSession.getInstance().isAccountChanged(userId) && !LiveDataHub.isOfficialAccount(userId)) {
                // The follow state from is_follow is recorded first. The live-room branch below
                // overwrites it with false.
                LiveDataHub.getInstance().setFollow(userId,
                        UserSession.getInstance().isTrueValue(userInfo.getIs_follow()));
                OpenLiveBean liveRoom = userInfo.getLive_room();
                boolean show = false;
                if (liveRoom != null) {
                    show = true;
                    LiveDataHub.getInstance().setFollow(userId, false);
                    isInLiveRoom = true;
                } else if (!UserSession.getInstance().isTrueValue(userInfo.getIs_follow())) {
                    show = true;
                }
                if (show && topFollowView == null) {
                    showTopFollowBar(userInfo);
                }
            }
        }
    }

    private void showTopFollowBar(UserInfo userInfo) {
        messageListPanel.refreshTopItem();
        ViewStub viewStub = findView(R.id.layout_message_session_top_vs);
        // A ViewStub can be inflated only once, because it removes itself from the hierarchy. The
        // topFollowView check in the callers prevents a second call.
        topFollowView = viewStub.inflate();
        TextView nicknameTv = findView(R.id.msg_session_top_follow_nickname_tv);
        TextView actionTv = findView(R.id.msg_session_top_follow_action_tv);
        if (isInLiveRoom) {
            liveStatusView = findView(R.id.msg_session_top_live_status_lsv);
            liveStatusView.setVisibility(View.VISIBLE);
            // onResume applies the same value again, and onPause switches it to 3 while the
            // fragment is not visible.
            liveStatusView.setPlaying(2);
            actionTv.setText(getString(R.string.go_and_see));
            nicknameTv.setText(getString(R.string.msg_top_live_hint));
        } else {
            if (liveStatusView != null) {
                liveStatusView.setVisibility(View.GONE);
            }
            nicknameTv.setText(getString(R.string.attention) + userInfo.getName());
        }
        // In live mode, a tap either shows a toast (when opened from a live room) or requests
        // entry. In follow mode, a tap sends a follow request.
        actionTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (isInLiveRoom) {
                    if (fromLive) {
                        ToastUtils.show(getString(R.string.yor_in_live_room));
                    } else {
                        requestEnterLive();
                    }
                } else {
                    requestFollow();
                }
            }
        });
    }

    /**
     * A non-cancelable loading dialog stays up until onEnterLiveResult dismisses it.
     */
    private void requestEnterLive() {
        showLoading(false);
        userDetailsViewModel.checkEnterCurrentLive(UserSession.getInstance().getAccessToken())
                .observe(this, this::onEnterLiveResult);
    }

    /**
     * On success, it opens the live room only if the cached user info still has one, using the
     * type from the IsEnterLiveBean info, and then finishes the host activity. An errorCode of -1
     * shows a failure toast, and any other failure only closes the loading dialog.
     */
    private void onEnterLiveResult(CommRespData respData) {
        dismissLoading();
        if (respData.success) {
            UserInfo userInfo = userDetailsViewModel.getUserInfo().getValue();
            if (userInfo != null && userInfo.getLive_room() != null) {
                ActivityNavigator.startLiveRoom(requireActivity(), respData,
                        ((IsEnterLiveBean) respData.mData).getInfo().getType(),
                        false,
                        0, false);
                requireActivity().finish();
            }
        } else if (respData.errorCode == -1) {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    /**
     * Sends the session account with "1" through queryLiveBoolean, and the result arrives in
     * onFollowResult as a Boolean.
     */
    private void requestFollow() {
        showLoading(false);
        userDetailsViewModel.queryLiveBoolean(UserSession.getInstance().getAccessToken(),
                        sessionAccount, String.valueOf(1))
                .observe(this, this::onFollowResult);
    }

    /**
     * On success, it records the follow in the hub and hides the bar. On failure, the bar stays
     * and a toast is shown.
     */
    private void onFollowResult(Boolean result) {
        dismissLoading();
        if (result) {
            LiveDataHub.getInstance().setFollow(sessionAccount, true);
            setTopFollowVisible(false);
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    /**
     * Does nothing until the bar has been inflated. Each toggle also refreshes the list's top
     * item.
     */
    private void setTopFollowVisible(boolean visible) {
        if (topFollowView != null) {
            topFollowView.setVisibility(visible ? View.VISIBLE : View.GONE);
            messageListPanel.refreshTopItem();
        }
    }

    /**
     * getContentIfNotHandled delivers each event at most once, and only events whose userId equals
     * this session's account are acted on. Codes 5 and 6 feed updateBlacklistState, while 7 hides
     * and 8 shows the follow bar.
     */
    private void onLiveMessageEvent(Event<MsgEventInfo> event) {
        if (event != null) {
            MsgEventInfo obj = event.getContentIfNotHandled();
            if (obj != null) {
                String userId = obj.userId;
                Logger.debug("getMsgLiveData ===>" + obj + ": sessionId =" + sessionAccount);
                if (!TextUtils.isEmpty(sessionAccount) && sessionAccount.equals(userId)) {
                    switch (obj.actionType) {
                        case 6:
                            updateBlacklistState(false);
                            break;
                        case 5:
                            updateBlacklistState(true);
                            break;
                        case 7:
                            // In live mode the bar stays as it is, so 7 and 8 return without
                            // touching it.
                            if (isInLiveRoom) {
                                return;
                            }
                            setTopFollowVisible(false);
                            break;
                        case 8:
                            if (isInLiveRoom) {
                                return;
                            }
                            // If the bar was never inflated, it reloads user info. The observer
                            // then runs handleUserInfo, which decides whether to inflate the bar.
                            if (topFollowView == null) {
                                if (userDetailsViewModel != null) {
                                    userDetailsViewModel.loadUserInfo(sessionAccount, false);
                                }
                            } else {
                                setTopFollowVisible(true);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Requires non-null arguments. The "type" and "anchor" values are cast from Serializable, and
     * the anchor may be null.
     */
    private void initArguments() {
        Bundle arguments = getArguments();
        IMMessage anchor;
        sessionAccount = arguments.getString("account");
        fromLive = arguments.getBoolean("from_live");
        sessionType = (SessionTypeEnum) arguments.getSerializable("type");
        anchor = (IMMessage) arguments.getSerializable("anchor");
        Container container = new Container(getActivity(), sessionAccount, false, sessionType, this, true);
        if (messageListPanel == null) {
            messageListPanel = new MessageListPanelEx(container, rootView, anchor, false, false);
        } else {
            messageListPanel.reload(container, anchor);
        }

        inputPanel.setup(this, inputRootLayout, rootView, container);
        // Official accounts get a hidden input panel and no state listener, so they are read-only.
        if (LiveDataHub.isOfficialAccount(sessionAccount)) {
            inputPanel.setVisibility(View.GONE);
        } else {
            inputPanel.setOnConversationInputPanelStateChangeListener(this);
        }
        initSessionPlugin();
        observeMessages(true);
        // The blacklist state is read once from the SDK's local friend data when the session is
        // set up.
        boolean isInBlack = NIMClient.getService(FriendService.class).isInBlackList(sessionAccount);
        Logger.debug("isInBlackList ===>" + isInBlack);
        updateBlacklistState(isInBlack);
    }

    /**
     * Only a true value acts, disabling resend. A false value leaves the panel's current resend
     * state as it is, so event 6 changes nothing here.
     */
    private void updateBlacklistState(boolean isInBlack) {
        if (isInBlack) {
            messageListPanel.setDisabledResentMsg(true);
        }
    }

    /**
     * The mention watcher exists only when mentions are enabled. The team id is passed only for
     * Team sessions with team mentions on, so a P2P session gets a null team id.
     */
    private void initSessionPlugin() {
        AppConfig appConfig = AppCore.getConfig();
        if (appConfig.mentionEnabled) {
            boolean mentionedAll =
                    appConfig.teamMentionEnabled && sessionType == SessionTypeEnum.Team;
            String teamId = mentionedAll ? sessionAccount : null;
            sessionPlugin = new MentionWatcher(getContext(), teamId, appConfig.mentionOption);
            inputPanel.setTextWatcher(sessionPlugin);
            sessionPlugin.setListener(inputPanel);
        }
    }

    /**
     * The same flag registers (true) or unregisters (false). The receipt observer is paired only
     * while receiptEnabled holds, so the flag must read the same at setup and in onDestroy.
     */
    private void observeMessages(boolean observe) {
        MsgServiceObserve observer = NIMClient.getService(MsgServiceObserve.class);
        observer.observeReceiveMessage(incomingMessageObserver, observe);
        if (AppCore.getConfig().receiptEnabled) {
            observer.observeMessageReceipt(receiptObserver, observe);
        }
    }

    /**
     * Each gift attachment queues its URL. Playback starts only when the view is idle; otherwise
     * the finish callback picks the URL up later. loadGiftInfo(false) here returns early in its
     * success callback.
     */
    private void onIncomingMessages(List<IMMessage> messages) {
        if (ListUtils.isEmpty(messages)) {
            return;
        }
        for (IMMessage message : messages) {
            MsgAttachment attachment = message.getAttachment();
            if (attachment != null && attachment instanceof ChatGiftAttachment) {
                ChatGiftAttachment giftAttachment = (ChatGiftAttachment) message.getAttachment();
                if (!giftImageView.isAnimating()) {
                    giftQueue.enqueue(giftAttachment.getGiftUrl());
                    giftImageView.setVisibility(View.VISIBLE);
                    playGiftAnimation();
                } else {
                    giftQueue.enqueue(giftAttachment.getGiftUrl());
                    giftImageView.setVisibility(View.VISIBLE);
                }
                loadGiftInfo(false);
            }
        }
        // The whole batch, gifts included, reaches the list panel, followed by a read receipt and
        // a recent-contact check.
        messageListPanel.onIncomingMessage(messages);
        messageListPanel.sendReceipt();
        inputPanel.ensureRecentContact();
    }

    @Override
    public void onPanelShown() {

    }

    @Override
    public void onPanelHidden() {

    }

    @Override
    public void onInputPanelExpand() {

    }

    @Override
    public void shouldCollapseInputPanel() {

    }

    @Override
    public boolean checkMaleResendStatus() {
        return false;
    }

    @Override
    public void checkIsSendPaidMessage(long time) {

    }

    /**
     * Long-press menus are disabled while a voice message is being recorded.
     */
    @Override
    public boolean isLongClickEnabled() {
        return !inputPanel.isVoiceRecording();
    }

    @Override
    public void onItemFooterClick(IMMessage message) {

    }

    @Override
    public void onItemReplayClick(String accid) {
        inputPanel.setInputContent(accid);
    }

    @Override
    public void onUpdateShockTime() {
        updateShockTime();
    }

    /**
     * Stores the current time under "shock_time" in the recent contact's extension, creating the
     * map if it is null. The lookup always uses P2P as the session type. It does nothing when no
     * recent contact exists.
     */
    private void updateShockTime() {
        RecentContact contact =
                NIMClient.getService(MsgService.class).queryRecentContact(sessionAccount, SessionTypeEnum.P2P);
        if (contact != null) {
            Map<String, Object> extra = contact.getExtension();
            if (extra == null) {
                extra = new HashMap<>();
            }
            extra.put("shock_time", System.currentTimeMillis());
            contact.setExtension(extra);
            NIMClient.getService(MsgService.class).updateRecent(contact);
        }
    }

    @Override
    public void onAitMessage(String sendAccount, String aitAccount) {

    }

    /**
     * The message is added to the list through onMsgSend before the SDK reports back, and the
     * method always returns true. Success re-enables resend. Codes 7101 and 403 disable resend and
     * show the blacklist or not-friend hint, and any other code is only logged.
     */
    @Override
    public boolean sendMessage(IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessage(message, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        messageListPanel.setDisabledResentMsg(false);
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.error("onFailed" + code);
                        if (code == 7101) {
                            messageListPanel.setDisabledResentMsg(true);
                            ToastUtils.showMessage(getString(R.string.send_msg_blacklist_hint));
                        } else if (code == 403) {
                            messageListPanel.setDisabledResentMsg(true);
                            ToastUtils.showMessage(getString(R.string.send_msg_not_friend_hint));
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Logger.error(exception.toString());
                    }
                });
        messageListPanel.onMsgSend(message);
        if (sessionPlugin != null) {
            sessionPlugin.reset();
        }
        return true;
    }

    @Override
    public void sendGroupSendTextMessage(String text) {

    }

    @Override
    public void sendGroupSendAudioMessage(File audioFile, long duration) {

    }

    @Override
    public void setResendMessageRemoteExt(IMMessage message) {

    }

    @Override
    public void openCallVoiceVideo(int callType) {

    }


    /**
     * The result goes to the mention watcher, if one exists, and then always to the list panel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sessionPlugin != null) {
            sessionPlugin.onActivityResult(requestCode, resultCode, data);
        }
        messageListPanel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the chatting account that onResume set, so the SDK no longer treats this session as
     * the one on screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (liveStatusView != null) {
            liveStatusView.setPlaying(3);
        }
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
        messageListPanel.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (liveStatusView != null) {
            liveStatusView.setPlaying(2);
        }
        messageListPanel.onResume();

        NIMClient.getService(MsgService.class).setChattingAccount(sessionAccount, sessionType);
        // Outside debug mode, an empty ThirdPlatformCallback is registered on every resume.
        if (!FeatureFlags.isDebugMode) {
            ThirdPlatformManager.getInstance().registerCallback(new ThirdPlatformCallback() {
            });
        }
    }

    /**
     * Releases what setup created: the EventBus registration, the hub data for this account, the
     * list panel and the message observers. The input draft is saved before the observers are
     * removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LiveDataHub.getInstance().clearSession(sessionAccount);
        messageListPanel.onDestroy();
        inputPanel.saveDraft();
        observeMessages(false);
        if (sessionPlugin != null) {
            sessionPlugin.reset();
        }
    }

    /**
     * Pops one URL and decodes it asynchronously. When decoding completes, the animation starts,
     * and its finish callback comes back here for the next URL. A malformed URL or a failed pop is
     * caught and printed.
     */
    private void playGiftAnimation() {
        SVGAParser parser = new SVGAParser(requireActivity());
        try {
            String url = (String) giftQueue.pop();
            parser.decodeFromURL(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    giftImageView.setVideoItem(videoItem);
                    giftImageView.startAnimation();
                }

                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the access token from preferences and the session account. When showGift is true, only
     * the first returned gift is queued. Errors are ignored.
     */
    private void loadGiftInfo(boolean showGift) {
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.bestGiftsPath)
                .params("access_token", accessToken)
                .params("user_id", sessionAccount);

        request.requestResult(new HttpCallback2<GiftBean>() {
            @Override
            public void onSuccess(GiftBean data) {
                if (!showGift) {
                    return;
                }
                if (data.getList().size() > 0) {
                    if (!giftImageView.isAnimating()) {
                        giftQueue.enqueue(data.getList().get(0).getUrl());
                        giftImageView.setVisibility(View.VISIBLE);
                        playGiftAnimation();
                    } else {
                        giftQueue.enqueue(data.getList().get(0).getUrl());
                        giftImageView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    /**
     * Runs on the main thread. Only type 19 calls refreshSession; all other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        if (event.getType() == 19) {
            refreshSession();
        }
    }

    private void refreshSession() {
        
    }

}
