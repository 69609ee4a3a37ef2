/*
 * Drives one chat screen for either a one-to-one (P2P) session or a team session; initData picks
 * the mode from the "type" argument. Every outgoing text, sticker, image, video and audio message
 * goes through sendMessageWithCheck and then handleOutgoingMessage. That path stamps charge flags,
 * push options and the environment onto the message and shows it in the MessageListPanel. It then
 * sends the message through LiveDataHub or hands it to MessageVerifier, whose verdicts come back
 * through observeMsgVerify. Incoming messages, receipts and custom notifications arrive through IM
 * SDK observers that initData registers and onDestroy removes; they feed the list panel, queue
 * gift SVGA animations and update shared state such as flowCoin, intimacy, sessionConfig and
 * chatEntity. Voice input, pictures and calls first pass through RxPermissions requests, and
 * AudioRecorder callbacks implemented here drive voice recording.
 */
package com.calvevik.date.main.message.session.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldetro.thirdplatform.api.ThirdPlatformCallback;
import com.meldetro.thirdplatform.manager.ThirdPlatformManager;
import com.calvevik.base.ActivityStack;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.glide.GlideEngine;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.account.AppConfig;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.constant.PushMicNotificationType;
import com.calvevik.date.db.repository.RepositoryFactory;
import com.calvevik.date.db.entity.ChatEntity;
import com.calvevik.date.dialog.ChatMoreThanTenDialogFragment;
import com.calvevik.date.dialog.RechargeDialogFragment;
import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.eventbus.SessionEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.ApiRequest;
import com.calvevik.date.im.PushEventDispatcher;
import com.calvevik.date.im.PushMessageListener;
import com.calvevik.date.im.event.EventDispatcher;
import com.calvevik.date.im.event.ImEventBus;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.MsgDetectionState;
import com.calvevik.date.main.bean.MsgVerifyResult;
import com.calvevik.date.main.home.adapter.FragmentFactory;
import com.calvevik.date.main.http.comm.model.IntimacyConf;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.live.gift.dialog.GiftDialogFragment;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.message.CommWordsChatActivity;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.helper.MessageVerifier;
import com.calvevik.date.main.message.helper.PollTimer;
import com.calvevik.date.main.message.helper.VideoSender;
import com.calvevik.date.main.message.adapter.EmotionFragmentPagerAdapter;
import com.calvevik.date.main.message.bean.CreateCallBean;
import com.calvevik.date.main.message.bean.LocTipsMsg;
import com.calvevik.date.main.message.call.CallActivity;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.main.message.params.MessageConfigKeys;
import com.calvevik.date.main.message.params.MessageExtraKeys;
import com.calvevik.date.main.message.session.GroupMessageActivity;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.main.message.session.SessionInputListener;
import com.calvevik.date.main.message.session.module.ChatExtModule;
import com.calvevik.date.main.message.viewmodel.ChatDataSourceViewModel;
import com.calvevik.date.main.b.ObjectQueue;
import com.calvevik.date.message.image.ImageSelectHelper;
import com.calvevik.date.message.mention.MentionWatcher;
import com.calvevik.date.message.dialog.ChatSendPicHintDialog;
import com.calvevik.date.message.dialog.VoiceVideoChatDialogFragment;
import com.calvevik.date.message.mixpush.PushPayloadProvider;
import com.calvevik.date.message.model.ChatCustomEmojiAttachment;
import com.calvevik.date.message.model.ChatGiftAttachment;
import com.calvevik.date.message.model.Container;
import com.calvevik.date.message.model.list.MessageListPanel;
import com.calvevik.date.message.newemoji.MessageTextFormatter;
import com.calvevik.date.message.user.TeamQueryCallback;
import com.calvevik.date.message.util.ListUtils;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.model.LocChatSetting;
import com.calvevik.date.model.SessionConfig;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.NumberMasker;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.PictureStyles;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.dialog.NewRechargeDialogFragment;
import com.effective.android.panel.PanelSwitchHelper;
import com.effective.android.panel.view.panel.PanelContainer;
import com.effective.android.panel.view.panel.PanelView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NetCallAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMessageFragment extends BaseDataFragment implements PushMessageListener, SessionInputListener, IAudioRecordCallback {
    /**
     * The two event type names this fragment's imEventHandler listens for. onDataLoaded registers
     * it with ImEventBus for this array and onDestroy unregisters it for the same array, so both
     * calls must keep using this one constant.
     */
    private static final String[] sessionEventTypes = {
            "chat_group_message",
            "chat_single_message",
    };

    // p2p对方的id 群组sessionId就是群组id
    private String sessionId;

    // 聊天类型：单聊或群组
    private SessionTypeEnum sessionType;

    // 语音录制器
    protected AudioRecorder audioRecorder;
    // 录制的语音文件
    private File recordFile;
    // 是否中途取消录音
    private boolean cancelRecord = false;
    // 是否是正在录音状态
    private boolean recording = false;
    // 是否是正在手指摁住状态
    private boolean pressingVoice = false;
    /**
     * Created lazily by getVideoRecorder the first time a picked video has to be sent. Its
     * onVideoReady callback builds the video message and passes it to sendMessage.
     */
    protected transient VideoSender videoRecorder;
    /**
     * Message handed to onSendSuccess when a verified send succeeds (state 0 in observeMsgVerify).
     * handleOutgoingMessage resets it to null at the start of every send, then fills it with
     * checkMaleFirstMessage's result only for a chargeable male-to-female P2P send.
     */
    private IMMessage pendingMessage = null;

    /**
     * Key under which initData reads sessionId from the fragment arguments; the other argument
     * keys are literal strings inside initData.
     */
    public String chatIdKey = "chat_id";


    /**
     * Root view kept after inflation so that onContentReady, onDataLoaded and the MessageListPanel
     * constructor can look up views that createContentView does not store in fields.
     */
    private View contentView;

    /**
     * Push event dispatcher built in initImEventHandler with this fragment as listener.
     * onDestroyView detaches the listener, and onDestroy unregisters the dispatcher from
     * ImEventBus.
     */
    private EventDispatcher imEventHandler;

    /**
     * When non-null and holding active keys, turns into a forced-push MemberPushOption in
     * attachMemberPushOption; handleOutgoingMessage resets it after each send.
     */
    protected MentionWatcher groupMemberProvider;

    /**
     * Subscription of the 300 ms amplitude timer. onSubscribe stores it, and stopVoiceRecord
     * disposes it and sets it to null so the mic level icon stops updating after the finger is
     * lifted.
     */
    private Disposable recordDisposable;

    // 界面相关
    private RecyclerView messageRecyclerView;

    private EditText inputEditText;
    /**
     * addIcon and sendButton swap visibility by input state: with text present sendButton shows
     * and addIcon hides; with empty input sendButton hides and addIcon shows only in team
     * sessions.
     */
    private ImageView voiceKeyboardIcon, addIcon, emojiIcon, defaultEmojiIcon, customEmojiIcon, emojiDeleteIcon, sendPicIcon, videoVoiceCallIcon, giftIcon;
    private Button voiceButton, sendButton;
    private TextView albumText, giftText;
    private FrameLayout voiceRecordLayout;
    private ImageView voiceRecordIcon;
    private TextView voiceRecordText;

    /**
     * Overlay that plays gift animations one at a time, fed from the giftManager URL queue; it is
     * made visible on enqueue and hidden again by onGiftAnimationFinished once the queue is empty.
     */
    private SVGAImageView giftSvgaView;
    /**
     * groupBottomHint and groupBottomInput are mutually exclusive and are switched by
     * setTeamHintVisible when the user is not a member of the team.
     */
    private TextView groupBottomHint;
    private LinearLayout groupBottomInput;
    private LinearLayout chatBottomBg;
    private LinearLayout singleBottomOptions;

    /**
     * Two-page emoji pager: page 0 shows the standard emoji fragment and page 1 the custom sticker
     * fragment, with defaultEmojiIcon and customEmojiIcon acting as its tabs.
     */
    private ViewPager2 emotionViewPager;


    /**
     * Grant flags collected across the separate emissions of a requestEach call with what == 1.
     * Voice input mode opens only once both are true, and both flags then reset to false.
     */
    private boolean hasStoragePermission, hasAudioPermission;
    /**
     * Counts emissions of the current requestPermissions call; the permission tips are shown when
     * it reaches the number of permissions requested (1 for what 0, 2 for what 1).
     */
    private int permissionRequestCount;
    private int permissionRequestCountMulti;
    /**
     * One flag per permission of requestCallPermissions (a to d). They are cleared only after all
     * four are true and startCall runs, so grants from an earlier request that ended in a denial
     * carry over into the next request.
     */
    private boolean permissionGrantedA, permissionGrantedB, permissionGrantedC, permissionGrantedD;

    /**
     * Set to 1 whenever a non-tip message from the peer arrives; in this class it is only read for
     * logging in sendMessageWithCheck.
     */
    private int replyToMeFlag = 1;
    private boolean fromLive;
    private boolean sendGiftOnStart;
    /**
     * Local copy of the intimacy value with the peer, set by setIntimacy and onIntimacyChanged. It
     * is compared against the image unlock threshold and against follow_intimacy in
     * isFreeOrFollowing.
     */
    private int intimacy;
    /**
     * Local mirror of the user's coin balance. It is restored from saved state, refreshed from
     * user info and notification "balance" fields, and reduced locally by deductChatFee and
     * checkMaleResendStatus; checkMaleResendStatus compares it with chat_money.
     */
    private int flowCoin;
    /**
     * When true, isChargeable returns false, so no paid-chat rules, fee deductions or verification
     * apply to this session.
     */
    private boolean isSuperSession;
    /**
     * Last panel-or-keyboard visibility forwarded by setPanelShown; keeping it means chatExtModule
     * and the activity are told only about actual changes.
     */
    private boolean panelShown;
    /**
     * Activity-scoped view model, so it shares user info, session config and the chat entity with
     * the hosting activity. initData creates it only for P2P sessions, so every path through
     * refreshSessionConfig assumes a P2P session.
     */
    private ChatDataSourceViewModel chatViewModel;
    /**
     * Cached paid-chat configuration. It is reloaded from chatViewModel by refreshSessionConfig
     * before nearly every use and can be null until the view model has loaded it.
     */
    private SessionConfig sessionConfig;
    private String peerName;
    private ChatExtModule chatExtModule;
    protected MessageListPanel messageListPanel;
    /**
     * FIFO of gift SVGA URLs waiting to be played; initData creates it only for P2P sessions.
     */
    private ObjectQueue giftManager;
    private ChatMoreThanTenDialogFragment moreThanTenDialog;
    /**
     * Persisted chat record whose mContent holds a JSON LocChatSetting. Its flags ensure the
     * first-send charge prompt and the intimacy prompt are each inserted once per chat.
     */
    private ChatEntity chatEntity;
    private PanelSwitchHelper panelSwitchHelper;

    private boolean pendingMaleCharge;

    /**
     * Decides whether a touch on the voice button counts as a drag away from it. The touch is
     * outside when its screen x is left of the button's left edge or right of its right edge, or
     * its y is more than 40 px above the top; a drag below the button still counts as inside.
     * Example: button top at y 1800, finger at y 1750, so 1750 < 1760 and the release cancels the
     * recording.
     */
    private static boolean isTouchOutside(View bar, MotionEvent event) {
        int[] l = {0, 0};
        bar.getLocationOnScreen(l);
        int left = l[0],
                top = l[1],
                right = left + bar.getWidth();
        return event.getRawX() < left
                || event.getRawX() > right
                || event.getRawY() < top - 40;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        // The view is kept in contentView because later setup (initData, onDataLoaded, the message
        // list panel and chatExtModule) looks views up from it.
        contentView = LayoutInflater.from(requireContext())
                .inflate(R.layout.fragment_group_message, container, false);

        messageRecyclerView = contentView.findViewById(R.id.rv_group_message_content);
        voiceKeyboardIcon = contentView.findViewById(R.id.iv_input_panel_voice_keyboard);
        inputEditText = contentView.findViewById(R.id.et_input_panel);
        voiceButton = contentView.findViewById(R.id.btn_input_panel_voice);
        emojiIcon = contentView.findViewById(R.id.iv_input_panel_emoji);
        addIcon = contentView.findViewById(R.id.iv_input_panel_add);
        sendButton = contentView.findViewById(R.id.btn_input_panel_send);

        PanelContainer panelContainer = contentView.findViewById(R.id.panel_container);
        PanelView emotionPanel = contentView.findViewById(R.id.panel_emotion);
        PanelView additionPanel = contentView.findViewById(R.id.panel_addition);
        emotionViewPager = contentView.findViewById(R.id.vp_panel_emotion);
        defaultEmojiIcon = contentView.findViewById(R.id.iv_panel_emotion_default_emoji);
        customEmojiIcon = contentView.findViewById(R.id.iv_panel_emotion_cus_emoji);
        emojiDeleteIcon = contentView.findViewById(R.id.iv_panel_emotion_del);
        albumText = contentView.findViewById(R.id.tv_chat_add_album);
        giftText = contentView.findViewById(R.id.tv_chat_add_gift);
        voiceRecordLayout = contentView.findViewById(R.id.fl_voice_record);
        voiceRecordIcon = contentView.findViewById(R.id.iv_voice_record);
        voiceRecordText = contentView.findViewById(R.id.tv_voice_record);
        giftSvgaView = contentView.findViewById(R.id.svgaimg_chat_message);
        groupBottomHint = contentView.findViewById(R.id.tv_group_message_bottom_hint);
        groupBottomInput = contentView.findViewById(R.id.ll_group_message_bottom_input);
        chatBottomBg = contentView.findViewById(R.id.ll_chat_bottom_bg);
        // Making the bottom bar clickable lets it consume taps in its empty areas instead of
        // letting them reach the views beneath it.
        chatBottomBg.setClickable(true);
        sendPicIcon = contentView.findViewById(R.id.iv_chat_send_pic);
        videoVoiceCallIcon = contentView.findViewById(R.id.iv_chat_video_voice_call);
        giftIcon = contentView.findViewById(R.id.iv_chat_gift);
        singleBottomOptions = contentView.findViewById(R.id.ll_chat_single_bottom_options);
        return contentView;

    }

    @Override
    protected void onContentReady() {
        // chatExtModule is created in getLifecycleObservers, so the null check covers the case
        // where it does not exist yet; once created, it finds its views inside the inflated
        // contentView.
        if (chatExtModule != null) {
            chatExtModule.initViews(contentView);
        }
    }

    @Override
    protected void initData() {
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // initData from failing; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this); // 注册eventbus
        }

        // Without arguments sessionType stays null, so neither the P2P nor the Team branch below
        // runs and the later team-only checks are skipped.
        if (getArguments() != null) {
            sessionId = getArguments().getString(chatIdKey);
            fromLive = getArguments().getBoolean("from_live", false);
            sendGiftOnStart = getArguments().getBoolean("chat_send_gift", false);
            sessionType = (SessionTypeEnum) getArguments().getSerializable("type");
        }

        // P2P setup: the gift queue is created, pending gifts are fetched unless the peer is an
        // official account, and the peer's name is bound from the shared view model or from its
        // first non-null update.
        if (sessionType == SessionTypeEnum.P2P) {
            giftManager = new ObjectQueue();
            if (!LiveDataHub.isOfficialAccount(sessionId)) {
                fetchGiftList(true);
            }
            chatViewModel = ViewModelProviders.of(requireActivity(), RepositoryFactory.createChatViewModelFactory(requireActivity())).get(ChatDataSourceViewModel.class);
            UserInfo userInfo = chatViewModel.getUserInfo().getValue();
            bindUserInfo(userInfo);
            observeUserInfo();
        } else if (sessionType == SessionTypeEnum.Team) {
            // Team chats hide the one-to-one option row (picture, call, gift) and always show the
            // emoji and add buttons.
            singleBottomOptions.setVisibility(View.GONE);
            emojiIcon.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.VISIBLE);
        }

        // The panel helper must exist before onDataLoaded, because the touch and click listeners
        // set up there call panelSwitchHelper directly.
        initPanel();

        // One EmojiFragment instance is made up front so page 0 always returns it with its insert
        // listener attached; page 1 gets a new EmojiCustomizeFragment each time the adapter asks
        // for it.
        EmojiFragment emojiFragment = EmojiFragment.newInstance();
        emojiFragment.setListener(emoji -> insertEmojiText(emoji));
        emotionViewPager.setOffscreenPageLimit(2);
        EmotionFragmentPagerAdapter emotionFragmentPagerAdapter = new EmotionFragmentPagerAdapter(requireActivity(), new FragmentFactory<Integer>() {
            @Override
            public Fragment createFragment(Integer integer, int position) {
                if (position == 0) {
                    return emojiFragment;
                } else {
                    return EmojiCustomizeFragment.newInstance(sessionId);
                }
            }
        });

        // The items only give the adapter a count of two pages; createFragment decides by
        // position, not by the Integer value.
        List<Integer> list = new ArrayList<>(2);
        list.add(0);
        list.add(1);
        emotionFragmentPagerAdapter.setItems(list);
        emotionViewPager.setAdapter(emotionFragmentPagerAdapter);


        Container container = new Container(requireActivity(), sessionId, fromLive, sessionType, this, true);
        // A panel that already exists is reloaded with the new Container instead of being rebuilt;
        // the constructor receives the current isSuperSession value, and later changes reach it
        // through setSuperSession.
        if (messageListPanel == null) {
            messageListPanel = new MessageListPanel(container, contentView, null, false, false, isSuperSession, this);
        } else {
            messageListPanel.reload(container, null);
        }

        if (getArguments() != null) {
            // session_sex defaults to -1 and only values of 1 or more are passed on, so a missing
            // or zero value leaves the panel's own sex detection in place.
            int sessionSex = getArguments().getInt("session_sex", -1);
            if (sessionSex >= 1) {
                messageListPanel.setSessionUserSex(sessionSex);
            }
        }

        // Registers the receive, custom notification and, if enabled in config, receipt observers;
        // onDestroy makes the matching call with false.
        registerMessageObservers(true);

        giftText.setVisibility(sessionType == SessionTypeEnum.Team ? View.GONE : View.VISIBLE);
        if (sessionType == SessionTypeEnum.Team) {
            // Team membership is checked asynchronously and can replace the input bar with a hint
            // if the user is no longer a member.
            checkTeamMembership();
        }

        // Official accounts get no input bar at all.
        if (LiveDataHub.isOfficialAccount(sessionId)) {
            chatBottomBg.setVisibility(View.GONE);
        }
        observeMsgVerify();

        // Arguments can ask for the gift dialog to open as soon as the chat is set up.
        if (sendGiftOnStart) {
            showGiftDialog();
        }
    }


    /**
     * 表情到输入框
     *
     * @param value 表情
     */
    private void insertEmojiText(String value) {
        // Guards against running after the host activity is gone, since the emoji callback can
        // fire late.
        if (isActivityUnavailable()) return;

        Editable editable = inputEditText.getText();
        // Replaces the current selection with the emoji. getSelectionStart can be -1 without a
        // cursor, so start is clamped to 0, and the method returns if end is still before start.
        // Example: "hi" with the cursor at 2 gives start = end = 2 and appends the emoji;
        // selecting both characters (0..2) replaces them.
        int start = inputEditText.getSelectionStart();
        int end = inputEditText.getSelectionEnd();
        start = Math.max(start, 0);
        if (end < start) return;
        Logger.info("start==" + start + "; end=" + end);
        editable.replace(start, end, value);

    }

    private void observeMsgVerify() {
        // The observer is tied to this fragment's lifecycle. Each result is acted on once and then
        // cleared by posting null, so a later observer is not given a stale verdict replayed from
        // LiveData.
        LiveDataHub.getInstance().getMsgVerifyResult().observe(this, new androidx.lifecycle.Observer<MsgVerifyResult>() {
            @Override
            public void onChanged(MsgVerifyResult result) {
                if (result == null || messageListPanel == null) return;
                switch (result.msgState) {
                    // States -1 and -2 refresh the list, passing false and true respectively to
                    // refreshMessageList.
                    case -1:
                        messageListPanel.refreshMessageList(false);
                        break;
                    case -2:
                        messageListPanel.refreshMessageList(true);
                        break;
                    case 0:
                        MsgTypeEnum msgTypeEnum = null;
                        // The verifier reports the message type as an int, so the enum is found by
                        // linear search on getValue(); an unknown value returns early, which also
                        // skips the null reset at the end.
                        for (MsgTypeEnum typeEnum : MsgTypeEnum.values()) {
                            if (typeEnum.getValue() == result.msgType) {
                                msgTypeEnum = typeEnum;
                                break;
                            }
                        }
                        if (msgTypeEnum == null) {
                            return;
                        }
                        // A successful verified send is reported and charged through
                        // onSendSuccess, using the pendingMessage captured at send time.
                        onSendSuccess(msgTypeEnum, pendingMessage);
                        // Audio and image messages are re-sorted after a verified send.
                        if (msgTypeEnum == MsgTypeEnum.audio || msgTypeEnum == MsgTypeEnum.image) {
                            messageListPanel.sortMsgNotifyDataChange();
                        }
                        break;
                    case -3:
                        MsgTypeEnum messageTypeEnum = null;
                        for (MsgTypeEnum typeEnum : MsgTypeEnum.values()) {
                            if (typeEnum.getValue() == result.msgType) {
                                messageTypeEnum = typeEnum;
                                break;
                            }
                        }
                        if (messageTypeEnum == null) {
                            return;
                        } else {
                            onSendFailed(result.errorCode, messageTypeEnum, result.errorMsg);
                        }
                        break;
                    case -6:
                        messageListPanel.notifyItemStateChange(result.msgUid);
                        break;
                    case -5: // 服务器返回充值提示
                        // The recharge tip is stored locally with type 11 and no notify,
                        // timestamped at anchorMsgTime + 1 so sorting places it right after the
                        // message that triggered it.
                        LocTipsMsg locTipsMsg = LocTipsMsg.newTempTips(getString(R.string.one_to_one_recharge_prompt));
                        IMMessage imMessage = createGiftNetCallMessage(JsonUtils.toJson(locTipsMsg), 11, false, result.anchorMsgTime + 1);
                        messageListPanel.onMsgSend(imMessage, false);
                        messageListPanel.sortMsgNotifyDataChange();
                        break;
                    default:
                        break;
                }
                LiveDataHub.getInstance().postResult((MsgVerifyResult) null);
            }
        });
    }

    private void bindUserInfo(UserInfo userInfo) {
        // If the view model already holds the peer, its name is used at once. Otherwise a one-shot
        // observer removes itself on the first non-null value, so later updates do not overwrite a
        // name set through setPeerName.
        if (userInfo != null) {
            peerName = userInfo.getName();
        } else {
            chatViewModel.getUserInfo().observe(this, new androidx.lifecycle.Observer<UserInfo>() {
                @Override
                public void onChanged(UserInfo userInfo) {
                    if (userInfo != null) {
                        chatViewModel.getUserInfo().removeObserver(this);
                        peerName = userInfo.getName();
                    }
                }
            });
        }
    }

    public void onFlowCoinText(String flowCoinText) {
        // A non-empty string must be numeric, because Integer.parseInt throws
        // NumberFormatException otherwise; an empty string asks UserSession for a fresh user,
        // whose coin reaches flowCoin through onUserInfoChanged.
        if (!TextUtils.isEmpty(flowCoinText)) {
            flowCoin = Integer.parseInt(flowCoinText);
            Logger.debug("我的花花=== " + flowCoin);
        } else {
            UserSession.getInstance().refreshUserInfo(false, true);
        }
    }

    public void setSuperSession(boolean isSuperSession) {
        // Can be called before or after initData: the field is passed to the MessageListPanel
        // constructor there, and an existing panel is updated directly here.
        this.isSuperSession = isSuperSession;
        if (messageListPanel != null) {
            messageListPanel.setSessionIsSuper(isSuperSession);
        }
    }


    /**
     * 初始化
     */
    @Override
    protected void initView(Bundle mSavedInstanceState) {
        super.initView(mSavedInstanceState);

        // Restores the balance written by onSaveInstanceState under the same "my_flow_coin" key,
        // so a recreated fragment does not start from zero before user info arrives.
        if (mSavedInstanceState != null) {
            flowCoin = mSavedInstanceState.getInt("my_flow_coin", 0);
        }
    }

    @Override
    public void onInputPanelChanged(boolean isShow) {
        if (chatExtModule != null) {
            chatExtModule.onQuickReplyChanged(isShow);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle mSavedInstanceState) {
        super.onSaveInstanceState(mSavedInstanceState);

        mSavedInstanceState.putInt("my_flow_coin", flowCoin);
    }

    // 添加自动需要监听生命周期组件
    @Override
    protected List<LifecycleObserver> getLifecycleObservers() {
        List<LifecycleObserver> lifecycleObservers = new ArrayList<LifecycleObserver>(1);
        // This is the only place in this class that creates chatExtModule, so its null checks
        // elsewhere depend on the base fragment having asked for lifecycle observers first.
        if (chatExtModule == null) {
            chatExtModule = new ChatExtModule(requireActivity(), this);
        }
        lifecycleObservers.add(chatExtModule);
        return lifecycleObservers;
    }

    public void setPeerName(String peerName) {
        // Empty names are ignored so a blank caller value cannot wipe a name already bound from
        // user info.
        if (!TextUtils.isEmpty(peerName)) {
            this.peerName = peerName;
        }
    }

    private boolean isP2PSession() {
        return sessionType == SessionTypeEnum.P2P;
    }

    private void openCommWords() {
        // Request code 6868 must match the check in onActivityResult, which sends the chosen
        // common phrase as a text message.
        CommWordsChatActivity.start(this, sessionId, 6868);
    }

    @Override
    protected void onDataLoaded() {
        contentView.findViewById(R.id.chat_comm_words_iv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent128);
                openCommWords();
            }
        });

        // Tapping an avatar in the list posts a SessionEvent; the sender's profile opens with
        // source value 6.
        BusLiveDataManager.getInstance().<SessionEvent>getLiveData("session_avatar_action").observe(this, (androidx.lifecycle.Observer<SessionEvent>) sessionEvent -> {
            if (sessionEvent != null && sessionEvent.message != null) {
                LiveDataHub.getInstance().openUserPage(requireContext(), sessionEvent.message.getFromAccount(), 6);
            }
        });


        messageRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moving or releasing a finger on the message list collapses the keyboard or
                // panel. Returning false leaves scrolling and item clicks to the RecyclerView.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        panelSwitchHelper.resetState();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        panelSwitchHelper.resetState();
                    }
                }
                return false;
            }
        });


        // 按住说话切换键盘动画
        voiceKeyboardIcon.setOnClickListener(v -> {
            // Visible voice button: switch back to text input, raise the keyboard and restore the
            // send/add buttons from the current text. Otherwise voice mode is wanted, and it opens
            // only after both permissions are granted in requestPermissions.
            if (voiceButton.getVisibility() == View.VISIBLE) {
                voiceButton.setVisibility(View.GONE);
                panelSwitchHelper.toKeyboardState();
                inputEditText.setVisibility(View.VISIBLE);
                inputEditText.requestFocus();
                if (TextUtils.isEmpty(inputEditText.getText())) {
                    addIcon.setVisibility(sessionType == SessionTypeEnum.P2P ? View.GONE : View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                } else {
                    addIcon.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }
                voiceKeyboardIcon.setImageResource(R.drawable.chat_voice_black);
            } else {
                // Voice messages cannot be recorded during an active call, so the toggle stops
                // here with a toast.
                if (VideoCallManager.getInstance().isCalling()) {
                    ToastUtils.show((Object) getString(R.string.calling_state));
                    return;
                }
                requestPermissions(1, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        });


        inputEditText.addTextChangedListener(new TextWatcher() {
            // onTextChanged stores where text changed and how many characters were inserted, so
            // afterTextChanged can apply emoji spans only to that range. Example: pasting three
            // characters at index 5 gives changeStart 5 and changeCount 3.
            private int changeStart;
            private int changeCount;

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                changeStart = start;
                changeCount = count;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isActivityUnavailable()) return;

                MessageTextFormatter.applyEmojiSpans(requireActivity(), editable, changeStart, changeCount);
                int length = editable.length();
                // Any content, even spaces, shows the send button; an empty field brings back the
                // add button in team chats only.
                if (length > 0) {
                    addIcon.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    addIcon.setVisibility(sessionType == SessionTypeEnum.P2P ? View.GONE : View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });


        emotionViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Highlights the tab of the selected page and dims the other one.
                if (position == 0) {
                    defaultEmojiIcon.setImageResource(R.drawable.chat_emoji_select);
                    customEmojiIcon.setImageResource(R.drawable.chat_emoji_cus_unselect);
                } else {
                    defaultEmojiIcon.setImageResource(R.drawable.chat_emoji_unselect);
                    customEmojiIcon.setImageResource(R.drawable.chat_emoji_cus_select);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // During a call the gesture is ignored, and the toast appears only on release or
                // cancel, so one press produces one toast.
                boolean calling = VideoCallManager.getInstance().isCalling();
                if (calling) {
                    if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        ToastUtils.show((Object) getString(R.string.calling_state));
                    }
                    return false;
                }


                // DOWN creates the recorder if needed and starts it; UP or CANCEL stops it,
                // cancelling when the finger ended outside; MOVE only updates the cancel hint.
                // pressingVoice tells onRecordStart whether the finger is still down when
                // recording actually begins.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressingVoice = true;
                    initVoiceRecorder();
                    startVoiceRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    pressingVoice = false;
                    boolean outside = isTouchOutside(view, event);
                    stopVoiceRecord(outside);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    pressingVoice = true;
                    boolean outside = isTouchOutside(view, event);
                    updateRecordCancel(outside);
                }
                return false;
            }
        });


        emojiDeleteIcon.setOnClickListener(v -> {
            // A synthetic DEL key press lets the EditText delete one unit at the cursor the same
            // way the keyboard would, instead of this code editing the text itself.
            inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        });


        defaultEmojiIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                emotionViewPager.setCurrentItem(0);
            }
        });
        customEmojiIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                emotionViewPager.setCurrentItem(1);
            }
        });

        sendButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                String content = null;
                // Input that is empty after trimming is not sent; the trimmed text is what gets
                // sent, and the field is cleared only if the send is accepted.
                if (TextUtils.isEmpty(inputEditText.getText().toString().trim())) return;
                content = inputEditText.getText().toString().trim();
                sendTextMessage(content, true);

            }
        });

        albumText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                requestPermissions(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        });

        sendPicIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Picture sending is a P2P-only feature gated by intimacy for chargeable sessions:
                // the config's img value is parsed as the threshold. Example: img "5" and intimacy
                // 3 in a chargeable chat shows the unlock toast; at intimacy 5 or more, or when
                // not chargeable, the hint dialog or picker follows.
                if (sessionType == SessionTypeEnum.P2P) {
                    com.calvevik.date.business.AppConfig config = GlobalConfigManager.getInstance().getAppConfig();
                    if (config != null) {
                        IntimacyConf intimacyConf = config.getIntimacyConf();
                        int img = intimacyConf != null ? Integer.parseInt(intimacyConf.getImg()) : 0;
                        if (intimacy < img && isChargeable()) {
                            ToastUtils.show((Object) getString(R.string.intimacy_temp_five_unlock_pic_function, img));
                        } else {
                            // The per-account preference decides whether the picker opens directly
                            // or the hint dialog appears first, with the storage request fired
                            // when that dialog is dismissed.
                            if (PreferenceStore.getBoolean2(AppFacade.getAccountId() + "chat_send_pic_hint", false)) {
                                requestPermissions(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            } else {
                                ChatSendPicHintDialog dialog = new ChatSendPicHintDialog(requireActivity());
                                dialog.setDismissListener(new AnimationCallback() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onStop() {
                                        requestPermissions(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                    }
                                });
                                dialog.show();
                            }
                        }
                    } else {
                        // Without the global config the tap only starts loading it; the user has
                        // to tap again once it is available.
                        GlobalConfigManager.getInstance().loadGlobalConfig(false);
                    }

                }
            }
        });

        giftText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showGiftDialog();
            }
        });


        giftIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showGiftDialog();
            }
        });


        giftSvgaView.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                // Each finished animation lets onGiftAnimationFinished play the next queued gift
                // or hide the overlay.
                onGiftAnimationFinished();
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onRepeat() {
                Logger.debug("onRepeat");
            }

            @Override
            public void onStep(int currentFrame, double percentage) {

            }
        });

        videoVoiceCallIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Call setup needs the network, so the dialog is not opened offline.
                if (!NetworkUtils.isNetworkAvailable(requireContext().getApplicationContext())) {
                    ToastUtils.show(requireActivity().getString(R.string.not_network_to_call));
                    return;
                }

                showVoiceVideoChat();
            }
        });

        // The push listener is attached after all views are wired, because push callbacks such as
        // onChatMoreThanTenTip show dialogs from this fragment.
        initImEventHandler();
        ImEventBus.register(imEventHandler, sessionEventTypes);

    }

    private void observeUserInfo() {
        // The observer is lifecycle-bound to this fragment, and each emitted user overwrites
        // flowCoin with that user's coin field.
        UserSession.getInstance().getUserInfoLive().observe(this, userInfoEvent -> onUserInfoChanged(userInfoEvent));
    }

    private void onUserInfoChanged(Event<UserInfo> userInfoEvent) {
        Logger.debug("observerUserInfoData");

        // peekContent reads the event value without consuming it, so other observers of the same
        // Event still see it.
        UserInfo userInfo = userInfoEvent != null ? userInfoEvent.peekContent() : null;
        if (userInfo != null) {
            Logger.debug("userInfo update");
            flowCoin = userInfo.getCoin();
        }
    }

    private void showGiftDialog() {
        // The gift dialog opens at once even if the peer's avatar is not loaded yet; in that case
        // the avatar argument is null and a user info load is started for later use.
        String avatarUrl = null;
        if (chatViewModel != null) {
            UserInfo chatUserInfo = chatViewModel.getUserInfo().getValue();
            if (chatUserInfo != null) {
                avatarUrl = chatUserInfo.getAvatar();
            } else {
                chatViewModel.loadUserInfo(sessionId, true);
            }
        }
        GiftDialogFragment dialog = GiftDialogFragment.newGiftToUserInstance(sessionId, avatarUrl);
        dialog.show(getChildFragmentManager(), "GiftDialogFragment");
    }

    @Override
    public void onConnected() {
        showGiftDialog();
    }

    @Override
    public void onDisconnected() {
        if (chatExtModule != null) {
            chatExtModule.showFirstSendGift();
        }
    }

    public void sendChatNumber(int number, int count) {
        // The number is sent as the gift id with the given count.
        sendGift(String.valueOf(number), count);
    }

    @Override
    public void setResendMessageRemoteExt(IMMessage imMessage) {
        // A resent message gets the same charge flags, mention push option and push payload as a
        // new send, but not the environment tag that setEnvironment adds.
        attachMemberPushConfig(imMessage);
        attachMemberPushOption(imMessage);
        attachMemberPush(imMessage);
    }

    @Override
    public void checkIsSendPaidMessage(long messageTimestamp) {
        // Only for chargeable P2P chats with non-official peers and a loaded config: once the
        // stored intimacy reaches follow_intimacy, the one-time intimacy prompt is inserted at
        // messageTimestamp. Example: follow_intimacy 10 and intimacy 12 insert the prompt,
        // provided the top activity is a FragmentActivity.
        if (sessionType == SessionTypeEnum.P2P) {
            if (!LiveDataHub.isOfficialAccount(sessionId)) {
                if (isChargeable()) {
                    refreshSessionConfig();
                    if (sessionConfig == null || sessionConfig.mChatUserDetail == null || sessionConfig.mChatConfig == null || chatEntity == null) {
                        return;
                    }
                    if (!isFreeOrFollowing(sessionConfig.follow_intimacy)) {
                        sessionConfig.isFreeStatus();
                    }
                    if (sessionConfig.intimacy >= sessionConfig.follow_intimacy) {
                        Activity activity = ActivityStack.getInstance().getTopActivity();
                        if (activity instanceof FragmentActivity) {
                            if (sessionConfig == null || messageListPanel == null) {
                                return;
                            }
                            sendIntimacyPrompt(sessionConfig.follow_intimacy, messageTimestamp);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void openCallVoiceVideo(int what) {
        // Calls need storage, camera, microphone and phone state; startCall runs only after all
        // four are granted, with what passed through as the call type.
        requestCallPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, what);
    }

    private void onGiftAnimationFinished() {
        // Chains gift playback: a non-empty queue plays the next URL, otherwise the overlay is
        // hidden.
        if (giftManager.size() > 0) {
            playGiftSvga();
        } else {
            giftManager.clear();
            giftSvgaView.setVisibility(View.GONE);
        }
    }

    public void setDisabledResentMsg(boolean disabled) {
        if (messageListPanel != null) {
            messageListPanel.setDisabledResentMsg(disabled);
        }
    }

    @SuppressWarnings("all")
    private final Observer<List<MessageReceipt>> receiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            onReceipts(messageReceipts);
        }

        public void onReceipts(List<MessageReceipt> receipts) {
            messageListPanel.receiveReceipt();
        }
    };

    /**
     * 消息接收观察者
     */
    private final Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        // For chargeable P2P chats every incoming batch restarts the PollTimer before the messages
        // are processed.
        @Override
        public void onEvent(List<IMMessage> messages) {
            onMessages(messages);
        }

        public void onMessages(List<IMMessage> messages) {
            if (isP2PSession() && isChargeable()) {
                PollTimer.getInstance().refresh();
            }
            handleIncomingMessages(messages);
        }

    };


    private void registerMessageObservers(boolean register) {
        // The same boolean registers or unregisters all observers. Because the observers are final
        // fields, onDestroy passes the very instances that were registered. The receipt observer
        // follows the config flag in both directions.
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(messageObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, register);
        if (AppCore.getConfig().messageReceiptEnabled) {
            service.observeMessageReceipt(receiptObserver, register);
        }
    }

    /**
     * Forwards custom (non-chat) notifications from the IM SDK to handleCustomNotification.
     */
    private final Observer<CustomNotification> notificationObserver = notification -> {
        handleCustomNotification(notification);
    };

    private void handleCustomNotification(CustomNotification notification) {
        if (notification == null) return;
        Logger.debug(notification.getContent() + "***" + notification.getTime());
        String content = notification.getContent();
        // The content is parsed as JSON and dispatched on its integer "id"; any parse or
        // conversion exception is caught and printed, so a malformed notification is dropped
        // without affecting the chat.
        try {
            JSONObject object = JSON.parseObject(content);
            int id = object.getIntValue("id");
            // An intimacy-level upgrade can carry a new chat_money, which is written into the
            // cached sessionConfig so later fee checks use the new price; this only happens once
            // the config is loaded.
            if (id == PushMicNotificationType.INTIMACY_LEVEL_UPGRADE.getCode()) {
                if (object.containsKey("chat_config")) {
                    JSONObject chatConfig = object.getJSONObject("chat_config");
                    if (chatConfig.containsKey("chat_money")) {
                        refreshSessionConfig();
                        if (sessionConfig == null || sessionConfig.mChatConfig == null) {
                            return;
                        }
                        sessionConfig.mChatConfig.chat_money = Integer.parseInt(chatConfig.getString("chat_money"));
                    }
                }

            } else if (id == PushMicNotificationType.NO_FLOWER_COMPENSATE.getCode() || id == PushMicNotificationType.INTIMACY_ACHIEVE_TARGET.getCode()) {  // 亲密度值改变
                // These two notification ids can also carry the new balance, which replaces
                // flowCoin directly.
                if (object.containsKey("balance")) {
                    flowCoin = object.getInteger("balance");
                }
                if (object.containsKey("chat_config")) {
                    JSONObject chatConfig = object.getJSONObject("chat_config");
                    if (chatConfig.containsKey("chat_money")) {
                        refreshSessionConfig();
                        if (sessionConfig == null || sessionConfig.mChatConfig == null) {
                            return;
                        }
                        sessionConfig.mChatConfig.chat_money = Integer.parseInt(chatConfig.getString("chat_money"));
                    }
                }

                // Intimacy changes apply only when this chat's peer is either party in the
                // notification; otherwise the notification is about another conversation.
                if (object.containsKey("follow_intimacy") && object.containsKey("intimacy") && object.containsKey("girl_user_id") && object.containsKey("man_user_id")) {
                    if (TextUtils.equals(sessionId, object.getString("girl_user_id")) || TextUtils.equals(sessionId, object.getString("man_user_id"))) {
                        onIntimacyChanged(object.getInteger("follow_intimacy"), object.getInteger("intimacy"));
                    }
                }

            } else if (id == PushMicNotificationType.BECOME_FRIENDS.getCode() && object.containsKey("user_id")) {
                // A become-friends notice for this peer marks the session as a good friend, which
                // isFreeOrFollowing then uses.
                if (TextUtils.equals(sessionId, object.getString("user_id"))) {
                    LiveDataHub.getInstance().setGoodFriend(sessionId, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onIntimacyChanged(int followIntimacy, int intimacy) {
        Logger.debug(followIntimacy + "***" + intimacy);

        // Stores the new values, pushes follow_intimacy into the cached config, and for chargeable
        // P2P chats inserts the one-time intimacy prompt when the threshold is met. Example:
        // followIntimacy 20 and intimacy 25 insert the prompt and report the target as reached;
        // intimacy 15 only reports false.
        this.intimacy = intimacy;
        refreshSessionConfig();
        if (sessionConfig != null) {
            sessionConfig.follow_intimacy = followIntimacy;
        }

        if (intimacy >= followIntimacy && sessionType == SessionTypeEnum.P2P) {
            if (isChargeable()) {
                sendIntimacyPrompt(followIntimacy, System.currentTimeMillis());
            }
        }

        LiveDataHub.getInstance().setIntimacyReached(sessionId, intimacy >= followIntimacy);
    }

    private void handleIncomingMessages(List<IMMessage> messages) {
        // An empty or null batch is ignored.
        if (ListUtils.isEmpty(messages)) return;


        boolean isReplyToMe = false;
        boolean charmMessage = false;

        if (sessionType == SessionTypeEnum.P2P) {
            // The per-message checks look only at messages from this peer or from the user;
            // messages from other accounts are skipped here but still reach the panel below with
            // the whole batch.
            for (IMMessage msg : messages) {
                String fromAccount = msg.getFromAccount();
                if (!TextUtils.equals(fromAccount, sessionId) && !TextUtils.equals(fromAccount, AppFacade.getAccountId())) {
                    continue;
                }

                Logger.debug("message.getMsgType()=" + msg.getMsgType() + ": message=" + msg.getContent() + ": account=" + fromAccount);

                if (msg.getMsgType() != MsgTypeEnum.tip && !TextUtils.isEmpty(fromAccount) && TextUtils.equals(sessionId, fromAccount)) {
                    isReplyToMe = true;

                    // A peer message younger than 8 seconds counts as fresh. Example: sent 5000 ms
                    // ago gives 5000 / 1000 = 5, which is below 8.
                    long diffTime = System.currentTimeMillis() - msg.getTime();
                    Logger.debug("diff time =" + diffTime + ": message.getMsgType()=" + msg.getMsgType());
                    if (diffTime / 1000 < 8) {
                        charmMessage = true;
                    }
                }
                handleAttentionTip(msg);

                MsgAttachment attachment = msg.getAttachment();
                if (attachment != null) {
                    // Gift messages queue their animation. If nothing is playing, playback starts
                    // now; otherwise the SVGA finish callback picks the URL up later. Gift
                    // messages also clear both reply flags.
                    if (attachment instanceof ChatGiftAttachment) {
                        ChatGiftAttachment giftAttachment = (ChatGiftAttachment) attachment;
                        if (!giftSvgaView.isAnimating()) {
                            giftManager.enqueue(giftAttachment.getGiftUrl());
                            giftSvgaView.setVisibility(View.VISIBLE);
                            playGiftSvga();
                        } else {
                            giftManager.enqueue(giftAttachment.getGiftUrl());
                            giftSvgaView.setVisibility(View.VISIBLE);
                        }

                        // With false the gift list request still runs, but its onSuccess returns
                        // immediately.
                        fetchGiftList(false);
                        isReplyToMe = false;
                        charmMessage = false;
                    }
                }
                if (charmMessage) {
                    FragmentActivity activity = requireActivity();
                    if (activity instanceof P2PMessageActivity) {
                        P2PMessageActivity p2PMessageActivity = (P2PMessageActivity) activity;
                    }
                }
                if (isReplyToMe) {
                    replyToMeFlag = 1;
                }
            }
        }


        // The panel gets the full, unfiltered batch, and a receipt is sent for it afterwards.
        messageListPanel.onIncomingMessage(messages);
        messageListPanel.sendReceipt();
    }

    private void handleAttentionTip(IMMessage msg) {
        // A tip message whose remote extension has type "1" marks its session as a good friend;
        // other tips and extension errors change nothing.
        if (msg.getMsgType() == MsgTypeEnum.tip) {
            Map<String, Object> remoteExtension = msg.getRemoteExtension();
            Logger.debug("parseAttentionMsg =" + remoteExtension);
            if (remoteExtension != null) {
                try {
                    JSONObject remoteExtensionJson = new JSONObject(remoteExtension);
                    if (remoteExtensionJson.containsKey("type")) {
                        String type = remoteExtensionJson.getString("type");
                        Logger.info("onMessageIncoming tip=====>" + msg.getContent() + ": remoteExtension type=" + type);
                        if ("1".equals(type)) {
                            LiveDataHub.getInstance().setGoodFriend(msg.getSessionId(), true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void sendTextMessage(String content, boolean clear) {
        if (isActivityUnavailable()) return;

        // A null message means local anti-spam rejected the content. The push text is replaced
        // with a fixed hidden-content string, and the field is cleared only when clear is true and
        // the send is accepted.
        IMMessage message = createTextMessage(content);
        if (message == null) return;
        message.setPushContent(getText(R.string.nim_status_bar_hidden_msg_content).toString());
        if (sendMessageWithCheck(message, clear) && clear) {
            clearInputText(clear);
        }
    }

    private void clearInputText(boolean clear) {
        if (clear) {
            // Looks the input up again by id rather than using the inputEditText field.
            EditText editTextMessage = (EditText) findView(R.id.et_input_panel);
            editTextMessage.setText("");
        }
    }

    protected IMMessage createTextMessage(String content) {
        if (!FeatureFlags.isLoginEnabled) {
            // Local anti-spam only runs when FeatureFlags.isLoginEnabled is false. Operator 2
            // blocks the content with a toast; operators 0 and 1 let it through unchanged.
            LocalAntiSpamResult localRes = NIMClient.getService(MsgService.class).checkLocalAntiSpam(content, "");
            switch (localRes.getOperator()) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    ToastUtils.show((Object) getText(R.string.content_violation_pls_input_again).toString());
                    return null;
            }
        }


        // Digits are masked by NumberMasker before the message is built, so the masked text is
        // what is both shown and sent.
        String processedContent = NumberMasker.maskNumbers(content);
        return MessageBuilder.createTextMessage(sessionId, sessionType, processedContent);
    }

    private void initVoiceRecorder() {
        // The recorder is built once, with record type and maximum duration from AppCore's config,
        // and reports back to this fragment through IAudioRecordCallback.
        if (audioRecorder == null) {
            AppConfig c = AppCore.getConfig();
            Logger.debug("===========" + c.maxDuration);
            audioRecorder = new AudioRecorder(requireActivity(), c.recordType, c.maxDuration, this);
        }
    }

    private void startVoiceRecord() {
        // 录音时屏幕常亮
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.startRecord();
        // cancelRecord is reset for the new gesture, while recording only becomes true in
        // onRecordStart, so MOVE events before that callback are ignored by updateRecordCancel.
        cancelRecord = false;
    }

    /**
     * 停止语音录制
     *
     * @param cancel 是否取消录制
     */
    private void stopVoiceRecord(boolean cancel) {

        // The amplitude timer is disposed first so it cannot touch voiceRecordIcon after the
        // recorder stops. completeRecord then ends in onRecordSuccess or onRecordCancel depending
        // on cancel.
        if (recordDisposable != null && !recordDisposable.isDisposed()) {
            recordDisposable.dispose();
            recordDisposable = null;
        }
        recording = false;
        requireActivity().getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.completeRecord(cancel);
        voiceButton.setText(getText(R.string.hold_talk).toString());
        voiceButton.setBackgroundResource(R.drawable.gray_line_gray_bg_fifteen_shape);
        voiceRecordLayout.setVisibility(View.GONE);

    }

    /**
     * 手指移动时的录制取消提示状态显示
     *
     * @param is 手指是否移出按钮区域
     */
    private void updateRecordCancel(boolean is) {
        // Drag updates before recording has started are ignored, and the UI is redrawn only when
        // the inside/outside state actually flips.
        if (!recording) {
            return;
        }

        if (cancelRecord == is) {
            return; // 取消状态没变化，直接返回
        }

        cancelRecord = is;
        showRecordCancelState(cancelRecord);
    }

    /**
     * 显示录制取消的状态
     */
    private void showRecordCancelState(boolean cancle) {
        // Both states show the overlay: the cancel icon and text when the finger is outside, the
        // level icon and the slide-up-to-cancel hint when inside.
        if (cancle) {
            voiceRecordLayout.setVisibility(View.VISIBLE);
            voiceRecordIcon.setImageResource(R.drawable.voice_cancel);
            voiceRecordText.setText(getString(R.string.release_your_finger_to_cancel_sending));
            voiceButton.setText((getString(R.string.release_your_finger_to_cancel_sending)));
        } else {
            voiceRecordLayout.setVisibility(View.VISIBLE);
            voiceRecordIcon.setImageResource(R.drawable.voice_record_one);
            voiceRecordText.setText(getString(R.string.swipe_up_to_cancel_sending));
            voiceButton.setText(getString(R.string.release_the_end));
        }
    }

    private void initPanel() {
        // The panel helper is built once per fragment instance; it routes keyboard, focus, click
        // and panel-change events to the handlers below.
        if (panelSwitchHelper == null) {
            panelSwitchHelper = new PanelSwitchHelper.Builder(this)
                    .addKeyboardStateListener((com.effective.android.panel.interfaces.listener.OnKeyboardStateListener) (b, i) -> onPanelScroll(b, i))
                    .addEditTextFocusChangeListener((com.effective.android.panel.interfaces.listener.OnEditFocusChangeListener) (v, h) -> {
                        onPanelKeyboard(v, h);
                    })
                    .addViewClickListener(v -> {
                        onPanelViewClick((View) v);
                    })
                    .addPanelChangeListener(new com.effective.android.panel.interfaces.listener.OnPanelChangeListener() {
                        @Override
                        public void onPanelSizeChange(com.effective.android.panel.view.panel.IPanelView panelView, boolean isToBottom, int defaultHeight, int panelHeight, int keyboardHeight, int offset) {

                        }

                        @Override
                        public void onPanel(com.effective.android.panel.view.panel.IPanelView panelView) {
                            Logger.debug("onPanel");
                            // Showing an emoji or add panel counts as "shown" for setPanelShown,
                            // and the emoji button is selected only for the emotion panel.
                            setPanelShown(true);
                            if (panelView instanceof PanelView) {
                                emojiIcon.setSelected(((PanelView) panelView).getId() == R.id.panel_emotion);
                                if (sessionType == SessionTypeEnum.P2P) {
                                    sendPicIcon.setImageResource(R.drawable.chat_send_pic_black);
                                    voiceKeyboardIcon.setImageResource(R.drawable.chat_voice_black);
                                    emojiIcon.setImageResource(R.drawable.chat_emoji_black);
                                }
                            }
                        }

                        @Override
                        public void onNone() {
                            Logger.debug("onNone");
                            // With neither keyboard nor panel open, the shown state clears and the
                            // emoji button is deselected.
                            setPanelShown(false);
                            emojiIcon.setSelected(false);
                        }

                        @Override
                        public void onKeyboard() {
                            setPanelShown(true);
                            emojiIcon.setSelected(false);
                            Logger.debug("onKeyboard");
                            if (sessionType == SessionTypeEnum.P2P) {
                                sendPicIcon.setImageResource(R.drawable.chat_send_pic_black);
                                voiceKeyboardIcon.setImageResource(R.drawable.chat_voice_black);
                                emojiIcon.setImageResource(R.drawable.chat_emoji_black);
                            }
                        }

                    })
                    .logTrack(false)
                    .contentScrollOutsideEnable(false)
                    .build();
        }
    }

    private void onPanelScroll(boolean keyboardVisible, int height) {
        // When the keyboard closes while the list can still scroll up, the helper is sent back to
        // keyboard state; when it opens, its height is passed to chatExtModule.
        if (!keyboardVisible) {
            if (messageRecyclerView.canScrollVertically(-1)) {
                panelSwitchHelper.toKeyboardState(true);
                return;
            }
        } else {
            if (chatExtModule != null) {
                chatExtModule.setKeyboardHeight(height);
            }
        }
    }

    private void onPanelKeyboard(View view, boolean visible) {
        // Focus on the input scrolls the list to the newest message so it stays visible above the
        // keyboard.
        if (visible) {
            messageListPanel.scrollToBottom();
        }
    }

    private void onPanelViewClick(View view) {
        // Emoji and add clicks leave voice mode before the helper shows their panel. The emoji
        // case also restores the send/add buttons and the voice icon from the current text.
        switch (view.getId()) {
            case R.id.iv_input_panel_emoji:
                if (voiceButton.getVisibility() == View.VISIBLE) {
                    voiceButton.setVisibility(View.GONE);
                    inputEditText.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(inputEditText.getText())) {
                        addIcon.setVisibility(sessionType == SessionTypeEnum.P2P ? View.GONE : View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                    } else {
                        addIcon.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                    }
                    voiceKeyboardIcon.setImageResource(R.drawable.chat_voice_black);
                }
                messageListPanel.scrollToBottom();
                break;
            case R.id.iv_input_panel_add:
                if (voiceButton.getVisibility() == View.VISIBLE) {
                    voiceButton.setVisibility(View.GONE);
                    inputEditText.setVisibility(View.VISIBLE);
                }
                messageListPanel.scrollToBottom();
                break;
        }
    }

    private void setPanelShown(boolean shown) {
        // Only real changes are forwarded: chatExtModule learns the keyboard state, and a
        // P2PMessageActivity host hides its home activities while the panel or keyboard is open.
        if (this.panelShown != shown) {
            this.panelShown = shown;
            if (chatExtModule != null) {
                chatExtModule.setKeyboardVisible(panelShown);
            }
            FragmentActivity activity = requireActivity();
            if (activity instanceof P2PMessageActivity) {
                ((P2PMessageActivity) activity).setHomeActivitiesHidden(panelShown);
            }
        }
    }

    private void sendCustomEmoji(String sticker) {
        // Sticker messages carry only the sticker value in a custom attachment and go through
        // sendMessage without touching the input field.
        ChatCustomEmojiAttachment attachment = new ChatCustomEmojiAttachment();
        attachment.setSticker(sticker);
        IMMessage customMessage = MessageBuilder.createCustomMessage(sessionId, sessionType, attachment);
        sendMessage(customMessage);
    }


    public boolean sendMessageWithCheck(IMMessage message, boolean clear) {
        // For P2P media and text messages, only the reply flag and good-friend state are logged
        // here; the charge rules run in handleOutgoingMessage.
        if (isP2PSession()) {
            if (message.getMsgType() == MsgTypeEnum.audio || message.getMsgType() == MsgTypeEnum.image || message.getMsgType() == MsgTypeEnum.text || message.getMsgType() == MsgTypeEnum.video) {
                Logger.info("isReplyToMe ==" + replyToMeFlag + "; isGoodFriends=" + LiveDataHub.getInstance().isGoodFriend(sessionId));
            }
        }

        UserInfo userInfo = UserSession.getInstance().getUser();
        // Without a current user nothing is sent and a refresh starts, so the user has to retry
        // once it finishes.
        if (userInfo == null) {
            UserSession.getInstance().refreshUserInfo(false, true);
            return false;
        }

        // A missing peer profile only starts a background load; the send continues without waiting
        // for it.
        if (!LiveDataHub.isOfficialAccount(sessionId) && chatViewModel != null) {
            UserInfo sessionUserInfo = chatViewModel.getUserInfo().getValue();
            if (sessionUserInfo == null) {
                chatViewModel.loadUserInfo(sessionId, false);
            }
        }

        // Returns true once the panel's list is initialised and the message has been handed on;
        // that means accepted, not delivered, since delivery is reported later through saveAndSend
        // or observeMsgVerify.
        boolean canSend = messageListPanel != null && messageListPanel.isMsgListInit();
        if (canSend) {
            handleOutgoingMessage(message);
            return true;
        }
        return false;
    }

    @Override
    public boolean sendMessage(IMMessage message) {
        return sendMessageWithCheck(message, false);
    }

    private void handleOutgoingMessage(IMMessage message) {
        pendingMessage = null;
        // Chargeable P2P checks: female senders without real-person certification get the message
        // stored as failed with a tip and nothing is sent; male-to-female sends go through
        // checkMaleFirstMessage, and a set pendingMaleCharge stops the send here.
        if (sessionType == SessionTypeEnum.P2P) {
            if (isChargeable()) {
                attachMemberPushConfig(message);
                UserInfo userInfo = UserSession.getInstance().getUser();
                if (userInfo != null && userInfo.getSex() == 2) { // 女
                    if (!userInfo.isRealPersonCer()) {
                        reportChatMessage(message.getMsgType(), false, getString(R.string.not_real_person_auth));
                        markMessageFailed(message);
                        return;
                    }
                } else if (userInfo != null && userInfo.getSex() == 1) {
                    if (isMaleToFemale()) {
                        FileLogger.write("checkMaleConfig===========>");
                        pendingMessage = checkMaleFirstMessage(message);
                        if (pendingMaleCharge) {
                            pendingMaleCharge = false;
                            return;
                        }
                    }
                }
            }
        }

        // Push option, push payload and environment are attached before the panel shows the
        // message, so the stored and sent copies carry them.
        attachMemberPushOption(message);
        attachMemberPush(message);
        setEnvironment(message);

        IMMessage temIMMessage = pendingMessage;


        // The first-send charge prompt is inserted before the message itself is shown.
        sendFirstMessagePrompt(message);
        messageListPanel.onMsgSend(message);


        // 非收费消息则正常发送
        if (!isChargeable()) {
            saveAndSend(message, temIMMessage, false);
        } else if (FeatureFlags.isLoginEnabled) {
            if (message.getMsgType() == MsgTypeEnum.custom && message.getAttachment() != null && message.getAttachment() instanceof ChatCustomEmojiAttachment) {
                MessageVerifier.getInstance().saveLocally(message, true);
            } else {
                MessageVerifier.getInstance().submitForVerify(message);
            }
        } else {
            saveAndSend(message, temIMMessage, false);
        }


        if (groupMemberProvider != null) {
            groupMemberProvider.reset();
        }
    }

    private void saveAndSend(IMMessage message1, IMMessage message2, boolean isSendMsgForFemale) {
        // The returned LiveData is observed with this fragment's lifecycle, so a result that
        // arrives after the fragment is destroyed is not delivered; message2 only travels to
        // onSendSuccess.
        LiveDataHub.getInstance().sendMessage(message1, isSendMsgForFemale).observe(this, new androidx.lifecycle.Observer<LiveDataRespData<Void>>() {
            @Override
            public void onChanged(LiveDataRespData<Void> result) {
                if (result.success) {
                    onSendSuccess(message1.getMsgType(), message2);
                } else {
                    onSendFailed(result.mException.getCode(), message1.getMsgType(), result.mException.getMessage());
                }
            }
        });
    }

    private void onSendFailed(int code, MsgTypeEnum msgType, String errorMsg) {
        // Code -1 is reported with the server's message. Codes 7101 and 403 are reported and
        // toasted with fixed strings; any other code is only logged.
        if (code == -1) {
            reportChatMessage(msgType, false, errorMsg);
        } else {
            Logger.debug("onFailed" + code);
            if (code == 7101) {
                reportChatMessage(msgType, false, getString(R.string.in_black_list));
                ToastUtils.show((Object) getString(R.string.in_black_list));
            } else if (code == 403) {
                reportChatMessage(msgType, false, getString(R.string.is_not_goods_friend));
                ToastUtils.show((Object) getString(R.string.is_not_goods_friend));
            }
        }
    }

    private void onSendSuccess(MsgTypeEnum msgType, IMMessage message) {
        // A success is reported to analytics, charged locally, and for chargeable P2P chats
        // restarts the PollTimer.
        reportChatMessage(msgType, true, "");
        deductChatFee();
        if (sessionType == SessionTypeEnum.P2P && isChargeable()) {
            PollTimer.getInstance().refresh();
        }
        Logger.debug("onSuccess");
    }

    private void sendFirstMessagePrompt(IMMessage message) {
        String content;
        // 收费聊天首次发送男士提醒信息提示付费聊天注意事项
        if (sessionType == SessionTypeEnum.P2P) {
            if (!LiveDataHub.isOfficialAccount(sessionId)) {
                if (isMaleToFemale() && isChargeable()) { // 只对收费环境就进行检测
                    if (!messageListPanel.getIsFirstSendMessage()) {
                        return;
                    }

                    com.calvevik.date.business.AppConfig appConfig = GlobalConfigManager.getInstance().getAppConfig();
                    if (appConfig == null) {
                        return;
                    }

                    if (appConfig.getCustomCharge() != 1) {
                        return;
                    }
                    refreshSessionConfig();
                    if (sessionConfig == null || sessionConfig.mChatConfig == null || chatEntity == null) {
                        return;
                    }
                    LocChatSetting chatSettingData = getChatSetting();
                    if (chatSettingData != null) {
                        if (!chatSettingData.isFirstSendMsgPrompt) { // 没有发过提醒信息
                            content = JsonUtils.toJson(LocTipsMsg.newTempTips(getString(R.string.other_set_message_charge_prompt, sessionConfig.mChatConfig.chat_money)));
                            IMMessage imMessage = createGiftNetCallMessage(content, 15, false, System.currentTimeMillis());
                            messageListPanel.onMsgSend(imMessage, false);

                            if (chatViewModel != null) {
                                chatSettingData.isFirstSendMsgPrompt = true;
                                chatEntity.mContent = JsonUtils.toJson(chatSettingData);
                                FileLogger.write("isFirstSendMsgPrompt locSettingData==" + chatSettingData);
                                chatViewModel.saveChatEntity(chatEntity);
                            }
                        }
                    } else {
                        // With no stored settings the notice is inserted and a fresh
                        // LocChatSetting holding only this flag is saved; the flag is persisted
                        // only when chatViewModel exists.
                        content = JsonUtils.toJson(LocTipsMsg.newTempTips(getString(R.string.other_set_message_charge_prompt, sessionConfig.mChatConfig.chat_money)));
                        IMMessage imMessage = createGiftNetCallMessage(content, 15, false, System.currentTimeMillis());
                        messageListPanel.onMsgSend(imMessage, false);

                        if (chatViewModel != null) {
                            chatSettingData = new LocChatSetting();
                            chatSettingData.isFirstSendMsgPrompt = true;
                            chatEntity.mContent = JsonUtils.toJson(chatSettingData);
                            FileLogger.write("isFirstSendMsgPrompt locSettingData==" + chatSettingData);
                            chatViewModel.saveChatEntity(chatEntity);
                        }
                    }
                }
            }
        }
    }


    private IMMessage checkMaleFirstMessage(IMMessage message) {
        if (LiveDataHub.isOfficialAccount(sessionId)) {
            return null;
        }

        // Clears pendingMaleCharge and reloads sessionConfig and chatEntity; the value returned
        // becomes pendingMessage in handleOutgoingMessage.
        pendingMaleCharge = false;

        IMMessage temIMMessage = null;
        refreshSessionConfig();
        if (sessionConfig == null || sessionConfig.mChatUserDetail == null || sessionConfig.mChatConfig == null || chatEntity == null) { // 未加载配置
            return null;
        }

        boolean attentionStatus = isFreeOrFollowing(sessionConfig.follow_intimacy);

        return temIMMessage;
    }


    private void deductChatFee() {
        // Applied after a successful male-to-female chargeable send: a free use is consumed if any
        // remain, otherwise chat_money is subtracted from the local balance. Example: flowCoin 100
        // and chat_money 20 leave 80.
        if (sessionType == SessionTypeEnum.P2P && isChargeable()) {
            // 男发信息扣费
            UserInfo userInfo = UserSession.getInstance().getUser();
            if (userInfo != null && userInfo.getSex() == 1) {
                if (isMaleToFemale()) {
                    FileLogger.write("cancelChatFee===========>");
                    if (sessionConfig != null && sessionConfig.mChatConfig != null) {
                        if (sessionConfig.isFreeStatus()) {
                            sessionConfig.consumeFreeTimes();
                            Logger.debug("consumeFreeTimes == ");
                        } else {
                            int money = sessionConfig.mChatConfig.chat_money;
                            Logger.debug("mMyFlowCoin == " + flowCoin + ": money=" + money);
                            flowCoin -= money;
                        }
                    }
                }
            }
        }
    }

    private void reportChatMessage(MsgTypeEnum msgType, boolean isSuccess, String reason) {
        // Reports only P2P sends, and only once both the user and the peer details in
        // sessionConfig are known.
        if (sessionType != SessionTypeEnum.P2P) {
            return;
        }
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null) {
            return;
        }
        if (sessionConfig == null || sessionConfig.mChatUserDetail == null) {
            return;
        }

        String myUserId = userInfo.getId();
        String myNickname = userInfo.getName();
        int myLevel = userInfo.getLevel();
        int myLiveLevel = userInfo.getLive_level();
        // The message type label defaults to the text label; audio, image and video get their own
        // labels.
        String messageType = getString(R.string.word);
        if (msgType == MsgTypeEnum.text) {
            messageType = getString(R.string.word);
        } else if (msgType == MsgTypeEnum.audio) {
            messageType = getString(R.string.voice);
        } else if (msgType == MsgTypeEnum.image) {
            messageType = getString(R.string.picture);
        } else if (msgType == MsgTypeEnum.video) {
            messageType = getString(R.string.video);
        }

        // A send counts as free unless every paid condition holds: chargeable, the sender's sex
        // value is 1, male-to-female, and no free status. Example: a sender with sex value 2
        // always counts as free.
        boolean isFree = !isChargeable() || userInfo.getSex() != 1 || !isMaleToFemale() || sessionConfig.isFreeStatus();
        String targetNickname = sessionConfig.mChatUserDetail.name;
        String targetSex = sessionConfig.mChatUserDetail.isFemale() ? getString(R.string.woman) : getString(R.string.man);

        AnalyticsTracker.getInstance().trackPrivateChat(myUserId, myNickname, myLevel, myLiveLevel, messageType, intimacy, isFree, sessionConfig.mChatConfig.chat_money, isSuccess, reason, sessionId, targetNickname, targetSex);
    }

    private void sendIntimacyPrompt(int intimacyPoint, long messageTimestamp) {
        String content;
        // Inserts the follow-intimacy notice (local type 13) at messageTimestamp once per chat,
        // guarded by isIntimacyReachedAttentionFreeMsg in chatEntity's JSON; without stored
        // settings a new object holding only this flag is saved.
        LocChatSetting chatSettingData = getChatSetting();
        if (chatSettingData != null) {
            if (!chatSettingData.isIntimacyReachedAttentionFreeMsg) { // 没有发过关注点提示则进行发送
                content = JsonUtils.toJson(LocTipsMsg.newTempTips(getString(R.string.intimacy_reached_attention_free_prompt, intimacyPoint)));
                IMMessage imMessage = createGiftNetCallMessage(content, 13, false, messageTimestamp);
                messageListPanel.onMsgSend(imMessage, false);
                if (chatViewModel != null) {
                    chatSettingData.isIntimacyReachedAttentionFreeMsg = true;
                    chatEntity.mContent = JsonUtils.toJson(chatSettingData);
                    FileLogger.write("isIntimacyReachedAttentionFreeMsg locSettingData==" + chatSettingData);
                    chatViewModel.saveChatEntity(chatEntity);
                }
            }
        } else { // 本地没有聊天设置时直接发送
            content = JsonUtils.toJson(LocTipsMsg.newTempTips(getString(R.string.intimacy_reached_attention_free_prompt, intimacyPoint)));
            IMMessage imMessage = createGiftNetCallMessage(content, 13, false, messageTimestamp);
            messageListPanel.onMsgSend(imMessage, false);
            if (chatViewModel != null) {
                chatSettingData = new LocChatSetting();
                chatSettingData.isIntimacyReachedAttentionFreeMsg = true;
                chatEntity.mContent = JsonUtils.toJson(chatSettingData);
                FileLogger.write("isIntimacyReachedAttentionFreeMsg locSettingData==" + chatSettingData);
                chatViewModel.saveChatEntity(chatEntity);
            }
        }
    }

    private void attachMemberPushConfig(IMMessage temIMMessage) {
        // Free flag "1" or "0" plus an expiry go into the remote extension. Only a male-to-female
        // chat with loaded config, not free by friendship or intimacy and without free status gets
        // "0"; a missing config falls back to "1" with a one-day expiry.
        if (isMaleToFemale()) {
            refreshSessionConfig();
            if (sessionConfig == null || sessionConfig.mChatUserDetail == null || sessionConfig.mChatConfig == null || chatEntity == null) { // 配置未加载
                appendExtConfig(temIMMessage, "1", MessageConfigKeys.oneDayMillis);
                return;
            }

            if (isFreeOrFollowing(sessionConfig.follow_intimacy)) { // 大状态是自由或者个性化点关注的状态
                appendExtConfig(temIMMessage, "1", sessionConfig.expiredDurationMills);
            } else if (sessionConfig.isFreeStatus()) {
                appendExtConfig(temIMMessage, "1", sessionConfig.expiredDurationMills);
            } else {
                appendExtConfig(temIMMessage, "0", sessionConfig.expiredDurationMills);
            }
        } else {
            refreshSessionConfig();
            if (sessionConfig == null || sessionConfig.mChatUserDetail == null || sessionConfig.mChatConfig == null || chatEntity == null) {
                appendExtConfig(temIMMessage, "1", MessageConfigKeys.oneDayMillis);
            } else {
                appendExtConfig(temIMMessage, "1", sessionConfig.expiredDurationMills);
            }
        }
    }

    private boolean isFreeOrFollowing(int intimacyPoint) {
        // Free when the session is not chargeable, or when the peer is a good friend and intimacy
        // has reached the given point. Example: point 10, good friend, intimacy 9 gives false in a
        // chargeable chat.
        boolean isGoodFriend = LiveDataHub.getInstance().isGoodFriend(sessionId);
        return (isGoodFriend && intimacy >= intimacyPoint) || !isChargeable();
    }

    // 未实名认证时将消息标记为发送失败并插入提示
    private void markMessageFailed(IMMessage message) {
        // The message is stored locally as failed so it shows with a failure mark, and the
        // certification tip (type 10) is saved just after it at time + 1.
        message.setStatus(MsgStatusEnum.fail);
        CustomMessageConfig config = new CustomMessageConfig();
        message.setConfig(config);
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(message, true, message.getTime());
        LocTipsMsg tips = LocTipsMsg.newTempTips(getString(R.string.real_person_auth_prompt));
        String content = JsonUtils.toJson(tips);
        createGiftNetCallMessage(content, 10, true, message.getTime() + 1);
    }

    private boolean isChargeable() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        // Official accounts, super sessions and super users are never charged, and neither case is
        // charged before the current user is known.
        return !LiveDataHub.isOfficialAccount(sessionId) && !isSuperSession && userInfo != null && !TextUtils.equals(userInfo.getIs_super(), "1");
    }

    private LocChatSetting getChatSetting() {
        if (chatEntity != null) {
            String content = chatEntity.mContent;
            // Returns null when there is no entity or its content is not JSON; callers then create
            // a fresh LocChatSetting.
            if (JsonUtils.isJson(content)) {
                return JsonUtils.fromJson(content, LocChatSetting.class);
            }
        }
        return null;
    }

    private void refreshSessionConfig() {
        // Pulls the latest cached config and entity from the view model. A missing config only
        // starts an asynchronous load, so this call's caller still sees null and skips its paid
        // logic.
        sessionConfig = chatViewModel.getSessionConfig();
        if (sessionConfig == null) {
            FileLogger.write("配置信息未加载==============>");
            chatViewModel.loadSessionConfig(sessionId);
        }
        chatEntity = chatViewModel.getChatEntity();
    }

    /**
     * 设置消息的远程推送
     */
    private void attachMemberPush(IMMessage messages) {
        // No mix-push config means no change; empty push content and a null payload are not
        // applied, so values set earlier on the message, such as sendTextMessage's hidden push
        // text, stay.
        PushPayloadProvider mixPush = AppCore.getMixPushConfig();
        if (mixPush == null) return;
        String pushContent = mixPush.getPushContent(messages);
        Map<String, Object> pushPayload = mixPush.buildPushPayload(messages);
        if (!TextUtils.isEmpty(pushContent)) {
            messages.setPushContent(pushContent);
        }
        if (pushPayload != null) {
            messages.setPushPayload(pushPayload);
        }
    }

    private void setEnvironment(IMMessage imMessage) {
        // The http_mode manifest meta-data picks the environment tag, and a missing value defaults
        // to 3, which falls into the prod branch. Example: value 4 gives "uatchinese".
        int value = AppUtils.getMetaInt(requireActivity(), "http_mode", 3);
        if (value == 1) { // dev
            imMessage.setEnv("devchinese");
        } else if (value == 2) { // test
            imMessage.setEnv("testchinese");
        } else if (value == 4) { // uat
            imMessage.setEnv("uatchinese");
        } else { // prod
            imMessage.setEnv("prodchinese");
        }
    }

    /**
     * 设置消息的远程配置选项
     */
    private void appendExtConfig(IMMessage message, String charge, long running) {
        Logger.debug("appendExtConfig");
        // The remote extension is replaced by this new three-key map, so anything set on it
        // earlier is lost; message type key is always 2.
        Map<String, Object> configMap = new HashMap<>();
        configMap.put(MessageConfigKeys.messageTypeKey, 2);
        configMap.put(MessageConfigKeys.isFreeKey, charge); // 设置是否免费
        configMap.put(MessageConfigKeys.overTimeKey, running); // 设置过期时长
        message.setRemoteExtension(configMap);
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long-press menus on messages are disabled while a voice recording is in progress.
        return !isRecording();
    }

    @Override
    public boolean checkMaleResendStatus() {
        // 判断余额
        refreshSessionConfig();
        if (sessionConfig == null || sessionConfig.mChatUserDetail == null || sessionConfig.mChatConfig == null || chatEntity == null) { // 未加载配置不能发送信息
            return false;
        }

        boolean attentionStatus = isFreeOrFollowing(sessionConfig.follow_intimacy);
        if (!attentionStatus) {
            if (!sessionConfig.isFreeStatus()) { // 没有免费次数
                int money = sessionConfig.mChatConfig.chat_money;
                if (money > flowCoin) {
                    ToastUtils.show((Object) getString(R.string.flower_not_enough));
                    return false;
                }

                if (!FeatureFlags.isLoginEnabled) {
                    flowCoin -= money;
                }
            }
        }

        return true;
    }

    public boolean isRecording() {
        return audioRecorder != null && audioRecorder.isRecording();
    }

    /**
     * 设置消息的@提醒选项
     */
    private void attachMemberPushOption(IMMessage messages) {
        // Only when mentions are active does the message get a forced push with the fixed
        // hidden-content text.
        if (groupMemberProvider == null) {
            return;
        }

        List<String> aitAccounts = groupMemberProvider.getActiveKeys();
        if (aitAccounts == null || aitAccounts.isEmpty()) {
            return;
        }

        MemberPushOption option = new MemberPushOption();
        option.setForcePush(true);
        option.setForcePushContent(getText(R.string.nim_status_bar_hidden_msg_content).toString());
        messages.setMemberPushOption(option);
    }

    private void fetchGiftList(boolean isFetch) {
        // The first gift URL from the list is queued and played, or only queued if an animation is
        // running; with isFetch false the result is ignored, errors are ignored, and the
        // disposable is tied to the fragment's composite.
        String token = PreferenceStore.getString2("access_token");
        getCompositeDisposable().add(((ApiRequest) HttpClient.createRequest(ApiUrls.BASE_URL + ApiUrls.USER_GIFT_LIST)
                .params("access_token", token)
                .params("user_id", sessionId))
                .execute(new HttpCallback2<GiftBean>() {
                    @Override
                    public void onSuccess(GiftBean o) {

                        if (!isFetch) return;

                        if (o.getList().size() > 0) {
                            if (!giftSvgaView.isAnimating()) {
                                giftManager.enqueue(o.getList().get(0).getUrl());
                                giftSvgaView.setVisibility(View.VISIBLE);
                                playGiftSvga();
                            } else {
                                giftManager.enqueue(o.getList().get(0).getUrl());
                                giftSvgaView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                }));
    }


    private void playGiftSvga() {
        // The fragment must still be attached because SVGA parsing needs the activity. Each call
        // pops one URL; an empty URL goes straight to onGiftAnimationFinished, which moves on to
        // the next entry or hides the overlay.
        if (!isAdded()) return;
        SVGAParser svgaParser = new SVGAParser(requireActivity());

        try {
            String giftUrl = (String) giftManager.pop();
            Logger.info("playSvga ===" + giftUrl);
            if (TextUtils.isEmpty(giftUrl)) {
                onGiftAnimationFinished();
                return;
            }

            URL url = new URL(giftUrl);

            // Decoding is asynchronous: success starts the animation, whose finish callback
            // continues the queue, and a decode error continues the queue directly.
            svgaParser.decodeFromURL(url, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    giftSvgaView.setVideoItem(videoItem);
                    giftSvgaView.startAnimation();
                }

                @Override
                public void onError() {
                    onGiftAnimationFinished();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this session as the one being viewed in the IM SDK while resumed; onPause resets
        // it with SessionTypeEnum.None. Volume keys control the music stream for voice playback.
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
        requireActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (!FeatureFlags.isDebugMode) {
            ThirdPlatformManager.getInstance().registerCallback(new ThirdPlatformCallback() {
            });
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Also pauses the panel.
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, SessionTypeEnum.None);
        if (messageListPanel != null) {
            messageListPanel.onPause();
        }
    }


    @Override
    public void onDestroy() {
        // The recorder is released before the base teardown. The verifier's detection state is
        // cleared, the IM observers are removed with the same instances used at registration, and
        // both event buses are unregistered.
        if (audioRecorder != null) {
            audioRecorder.destroyAudioRecorder();
        }
        super.onDestroy();
        MessageVerifier.getInstance().setDetectionState((MsgDetectionState) null);
        registerMessageObservers(false);
        if (messageListPanel != null) {
            messageListPanel.onDestroy();
        }

        EventBus.getDefault().unregister(this);

        ImEventBus.unregister(imEventHandler, sessionEventTypes);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 1) { // 选了图片或者视频
            List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
            // The first item's MIME type decides the whole result: image picks go through the
            // image helper, video picks send every item. On Android Q and later the transformed
            // path is preferred, with the real path as fallback.
            if (medias.get(0).getMimeType().startsWith("image/")) {
                selectImageFromIntent(data);
            } else if (medias.get(0).getMimeType().startsWith("video/")) {
                for (LocalMedia media : medias) {
                    if (SdkVersionUtils.checkedAndroid_Q()) {
                        getVideoRecorder().sendVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getRealPath() : media.getAndroidQToPath());
                    } else {
                        getVideoRecorder().sendVideo(media.getPath());
                    }
                }
            }
        } else {
            // Common-phrase results are sent as text without clearing the input field.
            if (6868 == requestCode) {
                String commWords = data.getStringExtra("comm_words_result");
                if (!TextUtils.isEmpty(commWords)) {
                    sendTextMessage(commWords, false);
                }
            }
        }
    }


    private VideoSender getVideoRecorder() {
        // Lazily builds the video sender on first use.
        if (videoRecorder == null) {
            initVideoRecorder();
        }
        return videoRecorder;
    }

    private void initVideoRecorder() {
        videoRecorder = new VideoSender(getActivity(), new VideoSender.Callback2() {
            @Override
            public void onVideoReady(File videoFile, String attachment) {
                // Duration and dimensions are read with a temporary MediaPlayer, released at once;
                // if it cannot be created all three values are 0 and the video is sent anyway.
                MediaPlayer mp = createPlayerForFile(videoFile);
                long duration = mp == null ? 0 : mp.getDuration();
                int height = mp == null ? 0 : mp.getVideoHeight();
                int width = mp == null ? 0 : mp.getVideoWidth();
                if (mp != null) {
                    mp.release();
                }
                IMMessage message = MessageBuilder.createVideoMessage(sessionId, sessionType, videoFile, duration, width, height, attachment);
                sendMessage(message);
            }
        });
    }

    private MediaPlayer createPlayerForFile(File video) {
        try {
            // MediaPlayer.create returns null when the file cannot be prepared, and other
            // exceptions also yield null.
            return MediaPlayer.create(getActivity(), Uri.fromFile(video));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void selectImageFromIntent(Intent data) {
        if (data == null) {
            ToastUtils.show((Object) getString(R.string.error_getting_picture));
            return;
        }

        // The helper resolves the chosen image to a File and its callback sends it as an image
        // message.
        handleImageIntent(data);
    }

    private void handleImageIntent(Intent data) {
        ImageSelectHelper.handleSelectedImage(getActivity(), data, new ImageSelectHelper.Callback() {
            @Override
            public void onImageSelected(File file, boolean autoRotateImage) {
                sendImageFile(file);
            }
        });
    }

    protected void sendImageFile(File file) {
        // The file name becomes the image's display name.
        sendMessage(MessageBuilder.createImageMessage(sessionId, sessionType, file, file.getName()));
    }

    private void openPictureSelector() {
        // Single-image picker without GIFs; request code 1 must match the image/video branch in
        // onActivityResult.
        PictureSelector.create(this)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .setPictureStyle(PictureStyles.createPictureStyle(getActivity()))
                .isWeChatStyle(true)
                .imageSpanCount(4)
                .isGif(false)
                .maxSelectNum(1)
                .minimumCompressSize(1)
                .isOriginalImageControl(false)
                .selectionMode(1)
                .isAndroidQTransform(true)
                .isPreviewVideo(true)
                .isOpenClickSound(true)
                .isMaxSelectEnabledMask(false)
                .isPreviewImage(false)
                .forResult(1);
    }

    private void showVoiceInputMode() {
        // Switches the input bar to hold-to-talk, collapses any panel or keyboard, and turns the
        // toggle into a keyboard icon.
        inputEditText.setVisibility(View.GONE);
        voiceButton.setVisibility(View.VISIBLE);
        addIcon.setVisibility(sessionType == SessionTypeEnum.P2P ? View.GONE : View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        panelSwitchHelper.resetState();
        voiceKeyboardIcon.setImageResource(R.drawable.chat_keyboard);
    }

    private void requestPermissions(int what, String... permissions) {
        // The counter resets per call, but the grant flags do not. what 0 opens the picker when
        // storage is granted; what 1 opens voice mode once storage and audio are both granted.
        // Example for what 1: audio granted (count 1), then storage granted (count 2), so voice
        // mode opens and the tips get an empty refused list.
        permissionRequestCount = 0;
        List<String> refusedPermissionGroup = new ArrayList<>();
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(permissions).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission p) throws Exception {
                permissionRequestCount++;
                if (p.granted) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p.name)) {
                        if (what == 0) {
                            openPictureSelector();
                        } else if (what == 1) {
                            hasStoragePermission = true;
                        }
                    } else if (Manifest.permission.RECORD_AUDIO.equals(p.name)) {
                        hasAudioPermission = true;
                    }
                    if (hasStoragePermission && hasAudioPermission && what == 1) {
                        showVoiceInputMode();
                        hasStoragePermission = false;
                        hasAudioPermission = false;
                    }
                } else {
                    if (p.shouldShowRequestPermissionRationale) {
                        refusedPermissionGroup.add(PermissionSettingsUtils.getPermissionName(p.name));
                    } else {
                        refusedPermissionGroup.add(PermissionSettingsUtils.getPermissionName(p.name));
                    }
                }

                // Tips are shown after the last expected emission, with whatever refused
                // permission names were collected.
                if (what == 0 && permissionRequestCount == 1) {
                    PermissionSettingsUtils.showPermissionTips(requireActivity(), new ArrayList<>(refusedPermissionGroup));
                } else if (what == 1 && permissionRequestCount == 2) {
                    PermissionSettingsUtils.showPermissionTips(requireActivity(), new ArrayList<>(refusedPermissionGroup));
                }
            }
        });
    }


    private void requestCallPermissions(String a, String b, String c, String d, int what) {
        // startCall runs once all four flags are set, and the flags then reset. After the fourth
        // emission the refused permission names are passed to showPermissionTips.
        permissionRequestCountMulti = 0;
        List<String> refusedPermissionGroup = new ArrayList<>();
        RxPermissions rxPermissions = new RxPermissions(this);
        getCompositeDisposable().add(rxPermissions.requestEach(a, b, c, d).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission p) throws Exception {
                permissionRequestCountMulti++;
                if (p.granted) {
                    if (p.name.equals(a)) {
                        permissionGrantedA = true;
                    } else if (p.name.equals(b)) {
                        permissionGrantedB = true;
                    } else if (p.name.equals(c)) {
                        permissionGrantedC = true;
                    } else if (p.name.equals(d)) {
                        permissionGrantedD = true;
                    }

                    if (permissionGrantedA && permissionGrantedB && permissionGrantedC && permissionGrantedD) {
                        permissionGrantedA = false;
                        permissionGrantedB = false;
                        permissionGrantedC = false;
                        permissionGrantedD = false;
                        startCall(what);
                    }
                } else {
                    if (p.shouldShowRequestPermissionRationale) {
                        refusedPermissionGroup.add(PermissionSettingsUtils.getPermissionName(p.name));
                    } else {
                        refusedPermissionGroup.add(PermissionSettingsUtils.getPermissionName(p.name));
                    }
                }

                if (permissionRequestCountMulti == 4) {
                    PermissionSettingsUtils.showPermissionTips(requireActivity(), new ArrayList<>(refusedPermissionGroup));
                }
            }
        }));
    }


    private void startCall(int what) {
        // Refuses to start a second call while one is active; otherwise creates the call on the
        // server with what as its type, showing a loading dialog.
        boolean calling = VideoCallManager.getInstance().isCalling();
        if (calling) {
            ToastUtils.show((Object) getString(R.string.calling_state));
            return;
        }

        String token = PreferenceStore.getString2("access_token");
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireContext());
            }
        };
        ((ApiRequest) HttpClient.createRequest(ApiUrls.BASE_URL + ApiUrls.CREATE_CALL)
                .params("access_token", token)
                .params("uid", sessionId)
                .params("type", what + ""))
                .execute(new ResponseCallback<CreateCallBean>(dialogProvider, true, true) {
                    @Override
                    public void onSuccess(CreateCallBean data) {
                        Logger.debug(UserSession.getInstance().getAgoraUid());
                        // The server's call data becomes the bundle for CallActivity.
                        CallActivity.start(requireContext(), ActivityNavigator.buildCallBundleFromBean(data, true));
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // Error code 600100 also opens the recharge dialog with type 5, after the
                        // base callback's own error handling.
                        if (e.getCode() == 600100) {
                            NewRechargeDialogFragment dialog = NewRechargeDialogFragment.newInstance(5);
                            dialog.show(getChildFragmentManager(), "NewRechargeDialogFragment");
                        }
                    }
                });
    }


    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        if (isActivityUnavailable()) return;

        // Recording is marked active as soon as the recorder starts. If the finger was already
        // lifted, the recording UI is not shown and the amplitude timer is not started.
        recordFile = audioFile;
        recording = true;
        if (!pressingVoice) {
            return;
        }
        voiceButton.setText(getString(R.string.release_the_end));
        voiceButton.setBackgroundResource(R.drawable.gray_line_gray_bg_fifteen_shape);
        showRecordCancelState(false);
        startRecordAmplitudeTimer();
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        if (isActivityUnavailable()) return;

        // Recordings under 1000 ms are dropped with a toast instead of being sent. Example: 800 ms
        // shows "too short".
        if (audioLength >= 1000) {
            voiceRecordLayout.setVisibility(View.GONE);
            sendMessage(MessageBuilder.createAudioMessage(sessionId, sessionType, audioFile, audioLength));
            recordFile = null;
        } else {
            ToastUtils.show((Object) getString(R.string.recording_time_is_too_short));
            voiceRecordLayout.setVisibility(View.GONE);
            voiceRecordLayout.setVisibility(View.GONE);
            recordFile = null;
        }
    }

    @Override
    public void onRecordFail() {
        if (isActivityUnavailable()) return;

        // The failure toast appears only if recording had actually started.
        if (recording) {
            recordFile = null;
            voiceRecordLayout.setVisibility(View.GONE);
            ToastUtils.show((Object) getString(R.string.recording_failed_pls_try_again));
        }
    }

    @Override
    public void onRecordCancel() {
        if (isActivityUnavailable()) return;
        voiceRecordLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {
        if (isActivityUnavailable()) return;

        // At the time limit the recorded file is sent with maxTime as its length, and recordFile
        // is cleared.
        voiceRecordLayout.setVisibility(View.GONE);
        if (recordFile != null) {
            sendMessage(MessageBuilder.createAudioMessage(sessionId, sessionType, recordFile, maxTime));
            recordFile = null;
        }
    }

    public void startRecordAmplitudeTimer() {
        // Polls the recorder every 300 ms on the main thread and maps maximum amplitude / 4000 to
        // one of five icons; no update while the cancel hint is shown. Example: 9000 / 4000 = 2
        // picks the third icon, anything from 16000 up picks the fifth.
        Observable.interval(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is stored here so stopVoiceRecord can dispose it.
                        recordDisposable = d;
                    }

                    @Override
                    public void onNext(Long tick) {
                        if (!cancelRecord) {
                            int amplitude = audioRecorder.getCurrentRecordMaxAmplitude() / 4000;
                            switch (amplitude) {
                                case 0:
                                    voiceRecordIcon.setImageResource(R.drawable.voice_record_one);
                                    break;
                                case 1:
                                    voiceRecordIcon.setImageResource(R.drawable.voice_record_two);
                                    break;
                                case 2:
                                    voiceRecordIcon.setImageResource(R.drawable.voice_record_three);
                                    break;
                                case 3:
                                    voiceRecordIcon.setImageResource(R.drawable.voice_record_four);
                                    break;
                                default:
                                    voiceRecordIcon.setImageResource(R.drawable.voice_record_five);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 检查自己是否在该群中，不在时显示提示
     */
    private void checkTeamMembership() {
        // The cached team answers immediately; otherwise a remote query is made, and the hint is
        // shown only if it succeeds and says the user is not a member.
        Team team = AppFacade.getUserStore().getTeamById(sessionId);
        if (team == null) {
            AppFacade.getUserStore().queryTeamById(sessionId, new TeamQueryCallback<Team>() {
                @Override
                public void onResult(boolean success, Team result, int code) {
                    if (success && result != null && !result.isMyTeam()) {
                        setTeamHintVisible(true);
                    }
                }
            });
        } else if (!team.isMyTeam()) {
            setTeamHintVisible(true);
        }
    }

    public void setTeamHintVisible(boolean notInTeam) {
        // true shows the not-in-team hint in place of the input bar; false restores the input bar.
        if (notInTeam) {
            groupBottomInput.setVisibility(View.GONE);
            groupBottomHint.setVisibility(View.VISIBLE);
        } else {
            groupBottomInput.setVisibility(View.VISIBLE);
            groupBottomHint.setVisibility(View.GONE);
        }
    }

    private IMMessage createGiftNetCallMessage(String content, int type, boolean send, long id) {
        // Builds a local-only tip message on a netcall attachment of type 6666 and stores the tip
        // JSON and its type in the local extension. It is marked successful, excluded from unread
        // counts and saved at timestamp id with send passed through. The caller adds it to the
        // panel.
        NetCallAttachment.NetCallAttachmentBuilder netCallAttachmentBuilder = new NetCallAttachment.NetCallAttachmentBuilder();
        netCallAttachmentBuilder.withType(6666);
        IMMessage netCallMessage = MessageBuilder.createNrtcNetcallMessage(sessionId, sessionType, netCallAttachmentBuilder.build());
        Map<String, Object> paidSignMap = new HashMap<>();
        paidSignMap.put(MessageExtraKeys.contentKey, content);
        paidSignMap.put(MessageExtraKeys.typeKey, type);
        netCallMessage.setLocalExtension(paidSignMap);
        netCallMessage.setStatus(MsgStatusEnum.success);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        netCallMessage.setConfig(config);
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(netCallMessage, send, id);
        return netCallMessage;
    }

    /**
     * 检测是否是男送女
     */
    private boolean isMaleToFemale() {
        // The panel's answer wins. Otherwise the peer's sex comes from the view model, then from
        // the IM user info; if it is still unknown (0 or less) the result is false. True only when
        // the peer's value is 2 and the current user is not female.
        if (messageListPanel != null) {
            return messageListPanel.isMaleToFemale();
        }

        UserInfo userInfo = UserSession.getInstance().getUser();
        int sessionUserSex = -1;
        if (chatViewModel != null) {
            UserInfo chatUserInfo = chatViewModel.getUserInfo().getValue();
            if (chatUserInfo != null) {
                sessionUserSex = chatUserInfo.getSex();
            }
        }


        if (sessionUserSex <= 0) {
            NimUserInfo imUserInfo = NIMClient.getService(UserService.class).getUserInfo(sessionId);
            if (imUserInfo != null) {
                sessionUserSex = imUserInfo.getGenderEnum().getValue();
            }
        }
        if (sessionUserSex <= 0) {
            return false;
        }
        return userInfo != null && (sessionUserSex) == 2 && !userInfo.isFemale();
    }

    /**
     * 处理 EventBus 发来的消息事件
     *
     * @param event 消息事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        // Event types are handled by value. 27 sends a sticker, only for this session's peer. 25
        // opens the given user's chat from P2P. 19 shows recharge only while resumed. 117 restarts
        // the PollTimer for chargeable P2P. 122 and 88 open the gift dialog. 123 starts a call
        // with type 2. 124 adds a winning tip.
        if (event.getType() == 27) {
            if (TextUtils.equals(sessionId, event.getUserId())) {
                sendCustomEmoji(event.getContent());
            }
        } else if (event.getType() == 25) {
            if (event.isBooleanResult() && sessionType == SessionTypeEnum.P2P) {
                GroupMessageActivity.openChat(requireActivity(), event.getUserId(), false);
            }
        } else if (event.getType() == 19) {
            if (!isResumed()) return;

            RechargeDialogFragment dialog = RechargeDialogFragment.newInstance(event.mRechargeType);
            dialog.show(getChildFragmentManager(), "RechargeDialogFragment");
        } else if (event.getType() == 107) {
            // If the user is in the link-mic list a wait toast is shown; otherwise the user goes
            // to real-person certification, or to its result page when already certified.
            if (LiveLinkMicData.getInstance().getLinkMicData().size() > 0) {
                boolean isContains = false;
                for (int i = 0; i < LiveLinkMicData.getInstance().getLinkMicData().size(); i++) {
                    if (TextUtils.equals(LiveLinkMicData.getInstance().getLinkMicData().get(i).getId(), AppFacade.getAccountId())) {
                        isContains = true;
                        break;
                    }
                }
                if (isContains) {
                    ToastUtils.show((Object) getString(R.string.living_pls_wait_flag));
                } else {
                    if (UserSession.getInstance().getUser().getRealPersonCer() == 0) {
                        CommActivity.startRealCertification(requireActivity());
                    } else {
                        CommActivity.startRealCertificationResult(requireActivity(), "");
                    }
                }
            } else {
                if (UserSession.getInstance().getUser().getRealPersonCer() == 0) {
                    CommActivity.startRealCertification(requireActivity());
                } else {
                    CommActivity.startRealCertificationResult(requireActivity(), "");
                }
            }
        } else if (event.getType() == 117) {
            if (isP2PSession() && isChargeable()) {
                PollTimer.getInstance().refresh();
            }
        } else if (event.getType() == 122) {
            showGiftDialog();
        } else if (event.getType() == 123) {
            openCallVoiceVideo(2);
        } else if (event.getType() == 124) {
            if (messageListPanel != null) {
                LocTipsMsg tips = LocTipsMsg.newTempTips(getString(R.string.private_msg_winning_tips, event.coin));
                messageListPanel.addLocTipsMsg(tips, 23);
            }
        } else if (event.getType() == 88) {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (activity instanceof FragmentActivity) {
                String sendGiftAvatarUrl = null;
                if (chatViewModel != null) {
                    UserInfo chatUserInfo = chatViewModel.getUserInfo().getValue();
                    if (chatUserInfo != null) {
                        sendGiftAvatarUrl = chatUserInfo.getAvatar();
                    } else {
                        chatViewModel.loadUserInfo(sessionId, true);
                    }
                }
                GiftDialogFragment giftDialogFragment = GiftDialogFragment.newGiftToUserInstance(sessionId, sendGiftAvatarUrl);
                // Shown on the top activity's fragment manager rather than this fragment's child
                // manager.
                giftDialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "GiftDialogFragment");
                return;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener stops push events from reaching this fragment once its views are
        // gone; P2P chats also refresh the current user's data.
        if (imEventHandler != null) {
            imEventHandler.setPushListener(null);
        }
        if (sessionType == SessionTypeEnum.P2P) {
            UserSession.getInstance().refreshUser(false);
        }
    }

    public void setFromLive(boolean fromLive) {
        this.fromLive = fromLive;
    }


    public void setSendGiftOnStart(boolean sendGiftOnStart) {
        this.sendGiftOnStart = sendGiftOnStart;
    }

    public void setIntimacy(int intimacy) {
        this.intimacy = intimacy;
    }

    private void onShowChatMoreThanTen(JSONObject data) {
        // Skipped once the activity or view is gone or the fragment is detached. Reads the gift's
        // name and id from the "gift" object of the push payload.
        if (isActivityUnavailable() || viewDestroyed || !isAdded()) return;

        JSONObject giftJson = data.getJSONObject("gift");
        String giftName = giftJson.getString("name");
        int giftId = giftJson.getInteger("id");

        moreThanTenDialog = ChatMoreThanTenDialogFragment.newInstance(giftName, giftId);
        moreThanTenDialog.setCancelable(false);
        moreThanTenDialog.setCancelListener(new ChatMoreThanTenDialogFragment.ChatMoreThanTenListener() {
            @Override
            public void onGiveClick(int number) {
                // The chosen number is sent as the gift id with a count of 1; the dialog cannot be
                // cancelled and is closed from onGiftSent.
                sendGift(String.valueOf(number), 1);
            }

            @Override
            public void onSingleClick() {

            }
        });
        // showSafely is used when not resumed, where a normal show could fail after state has been
        // saved.
        if (isResumed()) {
            moreThanTenDialog.show(getChildFragmentManager(), "ChatMoreThanTenDialogFragment");
        } else {
            moreThanTenDialog.showSafely(getChildFragmentManager(), "ChatMoreThanTenDialogFragment");
        }
    }


    public void sendGift(String id, int count) {
        String token = UserSession.getInstance().getAccessToken();
        // Success refreshes the user and closes the more-than-ten dialog; errors go to
        // handleSendGiftError. The disposable is tracked by the fragment's composite.
        getCompositeDisposable().add(io.reactivex.Single.fromObservable(((ApiRequest) HttpClient.createRequest(ApiUrls.BASE_URL + ApiUrls.SEND_GIFT)
                .params("access_token", token).params("id", id)
                .params("uid", sessionId)
                .params("num", String.valueOf(count))).asObservable(CommonBean.class))
                .compose(new ResponseTransformer<>())
                .subscribe((Consumer<CommonBean>) this::onGiftSent, GroupMessageFragment::handleSendGiftError));
    }

    private void onGiftSent(CommonBean commonBean) throws Exception {
        Logger.info("sendGift  bean ====>");
        UserSession.getInstance().refreshUser(false);
        if (moreThanTenDialog != null && moreThanTenDialog.getDialog() != null && moreThanTenDialog.getDialog().isShowing()) {
            moreThanTenDialog.dismissAllowingStateLoss();
        }
    }

    private static void handleSendGiftError(Throwable e) throws Exception {
        // Shows the server message if present. Code 600100 posts a type 19 MsgEvent, which
        // onMsgEvent turns into a recharge dialog if this fragment is resumed.
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            String errorMessage = apiException.getMessage();
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastUtils.show(errorMessage);
            }

            if (apiException.getCode() == 600100) {
                MsgEvent event = new MsgEvent();
                event.setType(19);
                EventBus.getDefault().post(event);
            }
        }
    }

    private void initImEventHandler() {
        // The dispatcher is kept across view recreation, and this fragment is re-attached as its
        // listener each time.
        if (imEventHandler == null) {
            imEventHandler = new PushEventDispatcher();
        }
        imEventHandler.setPushListener(this);
    }


    @Override
    public void onVideoCallInvite(JSONObject object) {

    }

    @Override
    public void onVideoCallAnswer(JSONObject object) {

    }

    @Override
    public void onVideoCallCancel(JSONObject object) {

    }

    @Override
    public void onVideoCallTime(JSONObject object) {

    }

    @Override
    public void onVideoCallServerCancel(JSONObject object) {

    }

    @Override
    public void onVideoCallAbnormalCancel(JSONObject object) {

    }


    @Override
    public void onOneToOneChatGift(JSONObject object) {

    }

    @Override
    public void onCallFlowerNotEnoughTip(JSONObject object) {

    }

    @Override
    public void onCallFlowerNotEnoughHangUp(JSONObject object) {

    }

    @Override
    public void onChatMoreThanTenTip(JSONObject object) {
        // Of the push callbacks, this one acts: it opens the more-than-ten gift dialog with the
        // payload.
        onShowChatMoreThanTen(object);
    }


    @Override
    public void onAitMessage(String screenName, String account) {

    }

    @Override
    public void onUserGiftGlobal(JSONObject object) {

    }

    @Override
    public void onShakeReward(JSONObject object) {

    }

    @Override
    public void onHourListTop1Reward(JSONObject object) {

    }

    @Override
    public void onInputPanelExpand() {

    }

    @Override
    public void shouldCollapseInputPanel() {

    }

    @Override
    public void onUpdateShockTime() {

    }

    @Override
    public void onItemFooterClick(IMMessage message) {

    }

    @Override
    public void onItemReplayClick(String id) {

    }

    @Override
    public void sendGroupSendTextMessage(String text) {

    }

    @Override
    public void sendGroupSendAudioMessage(File audioFile, long audioLength) {

    }

    @Override
    public void onVoiceVideoViolation(JSONObject msgBean) {

    }

    @Override
    public void onRecordReady() {

    }

    private void showVoiceVideoChat() {
        // Official accounts, super users and super sessions open a free-call dialog without asking
        // the server.
        boolean calling = VideoCallManager.getInstance().isCalling();
        if (calling) {
            ToastUtils.show((Object) getString(R.string.calling_state));
            return;
        }

        if (LiveDataHub.isOfficialAccount(sessionId) || UserSession.getInstance().isSuper() || isSuperSession) {
            dismissLoading();
            VoiceVideoChatDialogFragment dialog = VoiceVideoChatDialogFragment.newFreeCallInstance(sessionId);
            dialog.show(getChildFragmentManager(), "VoiceVideoChatDialogFragment");
            return;
        }

        String token = UserSession.getInstance().getAccessToken();
        // Otherwise the chat config is fetched. Without at least two intimacy_config entries
        // nothing is shown. Entry 1's value is the unlock threshold. Example: intimacy 3 and
        // threshold 5 make belowUnlockIntimacy true.
        getCompositeDisposable().add(((ApiRequest) HttpClient.createRequest(ApiUrls.BASE_URL + ApiUrls.CHAT_CONFIG)
                .params("access_token", token)
                .params("user_id", sessionId))
                .execute(new HttpCallback2<SessionConfig>() {
                    @Override
                    public void onSuccess(SessionConfig sessionConfig) {

                        dismissLoading();
                        if (sessionConfig.getIntimacy_config() == null || sessionConfig.getIntimacy_config().size() <= 1) {
                            return;
                        }

                        boolean belowUnlockIntimacy = sessionConfig.intimacy < sessionConfig.getIntimacy_config().get(1).getValue();
                        if (chatViewModel != null) {
                            // The fresh config is shared through the view model so paid-chat
                            // checks use it.
                            chatViewModel.setSessionConfig(sessionConfig);
                        }

                        int videoConsumption = 0, voiceConsumption = 0;
                        if (sessionConfig.mChatConfig != null) {
                            videoConsumption = sessionConfig.mChatConfig.video_money;
                            voiceConsumption = sessionConfig.mChatConfig.voice_money;
                        }

                        VoiceVideoChatDialogFragment dialog = VoiceVideoChatDialogFragment.newInstance(sessionId,
                                belowUnlockIntimacy,
                                videoConsumption,
                                voiceConsumption, 11, sessionConfig.getIntimacy_config().get(1).getValue(), sessionConfig.voice_free_flag, sessionConfig.video_free_flag);
                        dialog.setCancelListener(new VoiceVideoChatDialogFragment.CallActionListener() {
                            @Override
                            public void onCancel() {
                                // Cancelling the call dialog opens the gift dialog.
                                showGiftDialog();
                            }

                            @Override
                            public void onUnlock() {

                            }
                        });
                        dialog.show(getChildFragmentManager(), "VoiceVideoChatDialogFragment");
                    }

                    @Override
                    public void onError(ApiException e) {

                        dismissLoading();
                        ToastUtils.show((Object) e.getMessage());
                    }
                }));


    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping the fragment hides the recording overlay and cancels any recording in progress,
        // so nothing is sent.
        if (voiceRecordLayout != null) {
            voiceRecordLayout.setVisibility(View.GONE);
        }

        if (audioRecorder != null && audioRecorder.isRecording()) {
            stopVoiceRecord(true);
        }
    }
}
