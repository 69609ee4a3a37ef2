/*
 * Main tabbed screen of the app. It hosts a five-page pager driven by a bottom tab indicator and
 * listens to several event sources: IM SDK online-status and custom-notification observers, a
 * websocket push dispatcher, EventBus messages and LiveData bus channels. These sources switch
 * pages, update badges and show dialogs on whichever activity is on top. About one second after
 * setup, or on the socket's onConnected callback, a startup chain begins: upgrade check, then
 * youth-mode dialog, then one-click chat, then continueHomeFlow, which schedules recharge activity
 * and checks new activities. Most steps are limited to once per day through timestamps stored per
 * account. Every HTTP request is added to one CompositeDisposable, and every registration made
 * during setup is undone in onDestroy.
 */
package com.calvevik.date.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.normebex.netty.config.ImsOptions;
import com.meldetro.thirdplatform.googlepay.billing.GooglePayHelper;
import com.meldetro.thirdplatform.googlepay.billing.listener.QueryPurchasesListener;
import com.meldetro.thirdplatform.googlepay.billing.model.BillingItem;
import com.meldetro.thirdplatform.googlepay.billing.model.BillingPurchase;
import com.meldetro.thirdplatform.googlepay.billing.model.BillingResult;
import com.calvevik.base.ActivityStack;
import com.calvevik.base.click.FileUriUtils;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.base.receiver.NetworkStatus;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.bottomnav.TabPageIndicator;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.ImMessageManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.business.download.VideoCacheManager;
import com.calvevik.date.business.upload.ShortVideoCache;
import com.calvevik.date.chatroom.constant.PushMicNotificationType;
import com.calvevik.date.dialog.ActivitiesDialogFragment;
import com.calvevik.date.dialog.OneClickChatDialog;
import com.calvevik.date.dialog.SignInDialogFragment;
import com.calvevik.date.dialog.TaskRewardDialogFragment;
import com.calvevik.date.dialog.UpgradeDialog;
import com.calvevik.date.dialog.WealthCharmUpgradeDialog;
import com.calvevik.date.dialog.YouthModeDialog;
import com.calvevik.date.eventbus.HomePageEvent;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.im.ImManager;
import com.calvevik.date.im.PushEventDispatcher;
import com.calvevik.date.im.PushMessageListener;
import com.calvevik.date.im.event.EventDispatcher;
import com.calvevik.date.im.event.ImEventBus;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.MainViewPagerAdapter;
import com.calvevik.date.main.bean.ActivitiesBean;
import com.calvevik.date.main.bean.FirstRechargeActivitiesBean;
import com.calvevik.date.main.bean.LiveInvitationBean;
import com.calvevik.date.main.bean.OneClickChatBean;
import com.calvevik.date.main.bean.SignInNewBean;
import com.calvevik.date.main.bean.SpeedMatchBean;
import com.calvevik.date.main.bean.SpeedMatchInviteMsg;
import com.calvevik.date.main.bean.SpeedMatchListData;
import com.calvevik.date.main.bean.UpgradeBean;
import com.calvevik.date.main.dynamic.DynamicFragment;
import com.calvevik.date.main.fragment.HomeFragment;
import com.calvevik.date.main.home.shortvideo.TransparentBarManager;
import com.calvevik.date.main.home.shortvideo.queue.VideoLikeQueue;
import com.calvevik.date.main.home.view.HomeActivitiesImpl;
import com.calvevik.date.main.home.viewmodel.HomeModel;
import com.calvevik.date.main.home.viewmodel.VoiceVideoNotificationModel;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.http.user.model.VIPInfo;
import com.calvevik.date.main.live.floatingview.InvitationLayout;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.live.view.HourListRewardManager;
import com.calvevik.date.main.match.SpeedMatchHomeFragment;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.MeFragment;
import com.calvevik.date.main.message.BaseMessageFragment;
import com.calvevik.date.main.message.bean.IntimacyUpgradeBean;
import com.calvevik.date.main.message.bean.LocTipsMsg;
import com.calvevik.date.main.message.bean.MsgUnreadNumData;
import com.calvevik.date.main.message.dialog.IntimacyUpgradeDialog;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.params.MessageExtraKeys;
import com.calvevik.date.main.viewmodel.MainViewModel;
import com.calvevik.date.main.webview.keys.PageRoutes;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.ViewPagerFixed;
import com.calvevik.date.view.dialog.AppActivity520PopupDialog;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.NewRechargeDialogFragment;
import com.calvevik.date.view.dialog.TaskRedPacketDialog;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.calvevik.date.message.notification.NotificationHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.NetCallAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.tencent.qcloud.ugckit.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the network-status and push listener interfaces; the push callbacks arrive through
 * the PushEventDispatcher created in initImEventHandler, which is given this activity as its
 * listener.
 */
public class MainActivity extends BaseLazyActivity implements NetworkStatus.NetworkListener, PushMessageListener {

    /**
     * The same array instance is passed to ImEventBus.register in initData and to unregister in
     * onDestroy, so both calls cover exactly these two push types.
     */
    private static final String[] chatMessageTypes = {"chat_group_message", "chat_single_message"};

    /**
     * Lifecycle-aware model created in onCreate and added as a lifecycle observer, so it follows
     * this activity's lifecycle without explicit calls.
     */
    private VoiceVideoNotificationModel voiceVideoModel;
    /**
     * Loaded once in initData from R.anim.anim_like_click.
     */
    private Animation likeAnimation;

    /**
     * Kept so onTabReselected can read its inner tab and routeToPage can scroll it; it is the
     * adapter page at index 1.
     */
    private DynamicFragment dynamicFragment;
    /**
     * Adapter page at index 2; routeToPage selects its inner page by chat type.
     */
    private SpeedMatchHomeFragment speedMatchFragment;
    /**
     * Floating invitation overlay; created in initViews, given resume and pause calls, and
     * released in onDestroy.
     */
    private InvitationLayout invitationLayout2;
    private HourListRewardManager liveRoomView;
    /**
     * Filled by loadFirstRechargeActivities; cleared in onCreate when the activity is rebuilt from
     * saved state.
     */
    private FirstRechargeActivitiesBean firstRechargeBean;
    /**
     * True only between a restore in onCreate and the end of initListeners, which resets it to
     * false.
     */
    private boolean savedStateRestored;
    /**
     * The latest wealth/charm dialog; wealthCharmRunnable shows whatever this field holds when the
     * delayed post runs.
     */
    private WealthCharmUpgradeDialog wealthCharmDialog;
    private EventDispatcher imEventHandler;
    /**
     * Non-null only when FeatureFlags.isDebugMode was true in onCreate; onDestroy ends the
     * connection only in that case.
     */
    private GooglePayHelper billingClient;

    /**
     * Created once in initData; its auto-show is turned on only while page 0 is selected.
     */
    private HomeActivitiesImpl homeActivities;
    private TabPageIndicator tabIndicator;
    private ViewPagerFixed viewPager;
    /**
     * False until the first successful activities request; after that, checkNewActivities sends a
     * request only while the "have_new_activity" preference is true.
     */
    private boolean activitiesChecked;

    /**
     * Selected page index, 0 to 4. It is saved as "page_position", restored in onCreate and handed
     * to the tab indicator in initData; onPageSelected ignores a selection equal to it.
     */
    private int currentPage = 0;
    private BaseMessageFragment messageFragment;
    private HomeModel homeModel;
    private MainViewModel mainViewModel;

    /**
     * upgradeChecking blocks any further checkAppUpgrade call once set and is reset only on a
     * request error. kickedOut is true while the kick-out dialog is pending, so event 44 does not
     * open a second one.
     */
    private boolean upgradeChecking, kickedOut;
    /**
     * Cleared the first time page 2 is selected.
     */
    private boolean firstTabPending = true;
    /**
     * The delayed upgrade-check runnable; kept so finish() can remove it from the pager's queue
     * before it runs.
     */
    private Runnable delayedTask;
    private double lastScaleFactor = -1;
    private double lastOffsetValue = -1;

    /**
     * Collects every HTTP request started here; disposing it in onDestroy drops their callbacks.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Written only by MsgEvent type 110 while the simple style is on.
     */
    private boolean mainBottomShown = false;
    private boolean bottomNavRequested = true;

    /**
     * Second observer on the "home_page_event" channel. initListeners also observes that channel
     * with a lambda that handles type 1, so each event reaches both handlers.
     */
    private final androidx.lifecycle.Observer<HomePageEvent> homePageObserver = new Observer<HomePageEvent>() {
        @Override
        public void onChanged(HomePageEvent homePageEvent) {
            onEvent(homePageEvent);
        }

        public void onEvent(HomePageEvent event) {
            if (event == null) {
                return;
            }
            // The flag is inverted: enabled == true hides the invitation float, and false shows it
            // again.
            if (event.type == 3) {
                Logger.d("mHomePageEventObserver ==" + event.enabled);
                if (event.enabled) {
                    setInvitationEnabled(false);
                } else {
                    setInvitationEnabled(true);
                }

            } else if (event.type == 5) {
                // Type 5 jumps to page 2, the speed-match page.
                if (viewPager != null) {
                    viewPager.setCurrentItem(2);
                }
            }
        }
    };

    /**
     * CLEAR_TOP together with SINGLE_TOP lets an existing instance in the task take the intent
     * through onNewIntent instead of stacking a new copy. The room info and type extras are added
     * only when roomInfo is non-empty.
     */
    public static void startWithRoomInfo(Context context, String roomInfo, int type) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!TextUtils.isEmpty(roomInfo)) {
            intent.putExtra("extra_notify_room_info", roomInfo);
            intent.putExtra("type", type);
        }
        context.startActivity(intent);
    }

    /**
     * The extra set here is read by handleIntentExtras, which fetches call details only for a
     * video-call-invite payload.
     */
    public static void startWithVoiceVideoInfo(Context context, String voiceVideoInfo) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!TextUtils.isEmpty(voiceVideoInfo)) {
            intent.putExtra("extra_notify_voice_video_info", voiceVideoInfo);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Bar-related flags are set from stored preferences before super.onCreate, so they already
        // hold their values while the base class's onCreate runs.
        PreferenceStore.setBoolean("reopen", true);
        if (!TransparentBarManager.getInstance().getInitialized()) {
            // -1 is the default when the key was never stored; both keys must be stored for the
            // saved values to be used.
            int transparentBottomNav = (int) PreferenceHelper.getInstance(getApplicationContext()).get("transparent_bottomNav", -1);
            int transparentStatusBar = (int) PreferenceHelper.getInstance(getApplicationContext()).get("transparent_statusBar", -1);
            // True only when the stored value is exactly 1; the default of 0 and any other value
            // give false.
            FeatureFlags.isPaymentEnabled = (int) PreferenceHelper
                .getInstance(getApplicationContext())
                .get("is_bottom_nav_bar_enabled", 0) == 1;
            // With both values stored, each flag is set when its value equals 1, for example
            // statusBar 1 and bottomNav 0 give isPreviewMode true and isTestMode false. Otherwise
            // the display-height check decides isTestMode.
            if (transparentBottomNav != -1 && transparentStatusBar != -1) {
                TransparentBarManager.getInstance().setInitialized(true);
                FeatureFlags.isPreviewMode = transparentStatusBar == 1;
                FeatureFlags.isTestMode = transparentBottomNav == 1;
            } else {
                showWhiteScreenIfNeeded();
            }
        }
        super.onCreate(savedInstanceState);
        // Initialises the HTTP client lazily in case this activity is the first component to need
        // it.
        if (!HttpClient.isInitialized()) {
            HttpClient.init(getApplication());
        }
        // Both models are added as lifecycle observers. onDestroy removes homeModel explicitly.
        homeModel = new HomeModel(this, getSupportFragmentManager());
        getLifecycle().addObserver(homeModel);
        voiceVideoModel = new VoiceVideoNotificationModel(this);
        getLifecycle().addObserver(voiceVideoModel);
        // On recreation, only the page index survives, because onSaveInstanceState drops fragment
        // state. The first-recharge data is cleared and will be loaded again by initData.
        if (savedInstanceState != null) {
            firstRechargeBean = null;
            savedStateRestored = true;
            currentPage = savedInstanceState.getInt("page_position", 0);
        }
        Logger.i("onCreate ====== savedInstanceState=" + savedInstanceState);
        // Billing runs only under this flag: the helper's debug mode is turned off, the query
        // listener is attached and then the connection starts, so results reach
        // PurchaseQueryListener.
        if (FeatureFlags.isDebugMode) {
            billingClient = GooglePayHelper.getInstance(this);
            GooglePayHelper.setDebugMode(false);
            billingClient.setQueryListener(new PurchaseQueryListener());
            billingClient.startConnection();
        }
    }

    /**
     * Uses the real display size, which includes system decoration areas. isTestMode becomes true
     * when the real height is below 2200 pixels: a 1080x2160 screen gives true, and a 1080x2400
     * screen gives false.
     */
    private void showWhiteScreenIfNeeded() {
        Display display = getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);
        FeatureFlags.isTestMode = realSize.y < 2200;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super runs first because it writes the fragment keys; nulling them afterwards keeps
        // fragments from being restored, so initData builds fresh ones and only the page index
        // carries over.
        super.onSaveInstanceState(outState);
        // 丢弃已保存的Fragment状态，只保留当前页码
        outState.putParcelable("android:support:fragments", null);
        outState.putParcelable("android:fragments", null);
        outState.putInt("page_position", currentPage);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i("onNewIntent");
        if (intent != null) {
            String action = intent.getAction();
            // The kick-out action returns before setIntent, so getIntent() keeps the previous
            // intent and neither handleIntentExtras nor NotificationHelper.attach runs for it.
            if ("kick_out_action".equals(action)) {
                showKickOutDialog(intent.getStringExtra("content"));
                return;
            }
            // setIntent must come first because handleIntentExtras reads getIntent() rather than
            // the parameter.
            setIntent(intent);
            handleIntentExtras();
        }
        // Runs for every non-kick-out intent, including a null one.
        NotificationHelper.attach(this);
    }

    @Override
    protected boolean deferInit() {
        return super.deferInit();
    }

    @Override
    protected void initViews() {
        // The pager must be found here because initData and initListeners both use it without null
        // checks.
        viewPager = findViewById(R.id.main_vp);
        invitationLayout2 = new InvitationLayout();
        invitationLayout2.attachToActivity(this);
        // The float is offset by the bottom navigation height, so it sits above the tab bar.
        invitationLayout2.slideFloatY(getResources().getDimension(R.dimen.home_bottom_nav_height));
        invitationLayout2.setOnInvitationSelectListener(new InvitationLayout.OnInvitationSelectListener() {
            @Override
            public void onInvitationSelected(int position, LiveInvitationBean bean) {
                handleInvitation(bean);
            }
        });
        // When the float's selection listener fires, handleInvitation is called with the chosen
        // bean.
        invitationLayout2.releaseFloating();
        //如果是女生，先获取一次速配列表数据
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null && user.isFemale()) {
            // A null bean only refreshes the floating invitation list; handleInvitation opens a
            // page only for a non-null bean.
            handleInvitation(null);
        }
    }

    /**
     * Observes the speed-match list LiveData from homeModel with this activity as owner. If
     * homeModel or the LiveData is null, nothing happens, not even navigation for a selected bean.
     */
    private void handleInvitation(final LiveInvitationBean bean) {
        if (homeModel != null) {
            LiveData<LiveDataRespData<SpeedMatchListData>> liveData = homeModel.getSpeedMatchList();
            if (liveData != null) {
                liveData.observe(MainActivity.this, new Observer<LiveDataRespData<SpeedMatchListData>>() {
                    @Override
                    public void onChanged(LiveDataRespData<SpeedMatchListData> respData) {
                        handleSpeedMatchList(respData);
                    }

                    public void handleSpeedMatchList(LiveDataRespData<SpeedMatchListData> respData) {
                        // A successful response with a non-empty list replaces the floating
                        // invitations. An empty or null list ends processing here, and for a
                        // tapped invitation it also clears all invitations and shows an expiry
                        // toast.
                        if (respData.success) {
                            SpeedMatchListData data = respData.mData;
                            if (data != null) {
                                List<SpeedMatchBean> listBeans = data.list;
                                if (listBeans == null || listBeans.size() <= 0) {
                                    if (bean != null) {
                                        LiveFloatingManager.getInstance().clearAllInvitations();
                                        ToastUtils.show((Object) getString(R.string.invite_msg_expired));
                                    }
                                    return;
                                } else {
                                    LiveFloatingManager.getInstance().updateInvitations(listBeans);
                                }
                            }
                        }
                        // A non-null bean that gets this far opens the speed-match list, even when
                        // the response failed or had no data.
                        if (bean != null) {
                            // mediaType 2 opens inner tab 1; any other value, for example 1, opens
                            // tab 0.
                            int tab = bean.mediaType == 2 ? 1 : 0;
                            CommActivity.startSpeedMatchList(MainActivity.this, tab);
                            if (invitationLayout2 != null) {
                                invitationLayout2.hideNewMsgText();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void initData() {
        // FileUriUtils gets the main looper, and this activity registers with EventBus before any
        // page or listener that could post to it is created.
        FileUriUtils.init(Looper.getMainLooper());
        EventBus.getDefault().register(this);
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        // Offline, the global-config load is queued for later. Online, it loads right away, and
        // the user is refreshed if logged in.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            GlobalConfigManager.getInstance().enqueueGlobalConfigWork();
        } else {
            GlobalConfigManager.getInstance().loadGlobalConfig(false);
            if (UserSession.getInstance().isLoggedIn()) {
                UserSession.getInstance().refreshUser(false);
            }
        }

        // Clears two app-wide flags at each creation of this screen.
        PreferenceStore.setBoolean("first_blind_date", false);
        PreferenceStore.setBoolean("in_live_room", false);
        liveRoomView = new HourListRewardManager(this, 0, false, getSupportFragmentManager());
        messageFragment = BaseMessageFragment.newInstance();
        // Fragments are added in the order that fixes every page index used in this class: 0 home,
        // 1 dynamic, 2 speed match, 3 message, 4 me. The badge on 3, the dot on 1 and the targets
        // in routeToPage all depend on this order.
        MainViewPagerAdapter mainViewPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), 1, this);
        mainViewPagerAdapter.addFragment(HomeFragment.newInstance());
        speedMatchFragment = SpeedMatchHomeFragment.newInstance();
        dynamicFragment = DynamicFragment.newInstance();
        mainViewPagerAdapter.addFragment(dynamicFragment);
        mainViewPagerAdapter.addFragment(speedMatchFragment);
        mainViewPagerAdapter.addFragment(messageFragment);
        mainViewPagerAdapter.addFragment(MeFragment.newInstance());
        viewPager.setAdapter(mainViewPagerAdapter);
        // The limit equals the page count (5), so every page stays attached and is never destroyed
        // when off screen.
        viewPager.setOffscreenPageLimit(mainViewPagerAdapter.getCount());
        // Registers the IM status and custom-notification observers; onDestroy calls this with
        // false to unregister them.
        observeNimStatus(true);
        // Despite its name, this posts the delayed upgrade check that starts the startup dialog
        // chain.
        requestWhiteScreenConfig();
        removeUserObservers();
        // Handles the launch intent; later intents go through onNewIntent.
        handleIntentExtras();
        NotificationHelper.attach(this);
        connectWebSocket();
        // The handler must exist before the registration below, which passes it to ImEventBus.
        initImEventHandler();
        //通知相关推送监听
        ImEventBus.register(imEventHandler, chatMessageTypes);
        likeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_like_click);

        loadFirstRechargeActivities();
        NetworkStatus.getInstance().addListener(this);
        // The guard keeps the activities helper and its lifecycle observer from being added twice.
        if (homeActivities == null) {
            homeActivities = new HomeActivitiesImpl(this, true);
            getLifecycle().addObserver(homeActivities);
            homeActivities.showActivities();
        }
        tabIndicator = (TabPageIndicator) findViewOf(R.id.act_main_bottom_tab_indicator);
        tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                MainActivity.this.onTabReselected(position);
            }

            @Override
            public void onTabUnselected(int position) {

            }
        });
        tabIndicator.setViewPager(viewPager);
        // Selects the restored page, or page 0 on a fresh start, after the indicator is bound to
        // the pager.
        tabIndicator.setCurrentItem(currentPage);
        // Sets the initial dot on tab 1 from the current unread count; events 125 and 126 update
        // it later.
        checkUnreadInteraction();
    }

    private void requestWhiteScreenConfig() {
        // The task is kept in a field so finish() can cancel it, and posted through the pager so
        // it runs on the main thread after 1000 ms.
        delayedTask = new Runnable() {
            @Override
            public void run() {
                runDelayedUpgradeCheck();
            }
        };
        viewPager.postDelayed(delayedTask, 1000);
    }

    /**
     * Acts only on the voice/video extra. The payload must be JSON whose "id" equals the
     * video-call-invite code and which has a "cid"; that cid is then fetched from the server. JSON
     * parse errors are not caught here.
     */
    private void handleIntentExtras() {
        final Intent intent = getIntent();
        if (intent != null) {
            String notifyVoiceVideoInfo = intent.getStringExtra("extra_notify_voice_video_info");
            if (!TextUtils.isEmpty(notifyVoiceVideoInfo)) {
                JSONObject jsonObject = JSON.parseObject(notifyVoiceVideoInfo);
                if (jsonObject.containsKey("id") && jsonObject.getIntValue("id") == PushMicNotificationType.VIDEO_CALL_INVITE.getCode()) {
                    if (jsonObject.containsKey("cid")) {
                        int cid = jsonObject.getIntValue("cid");
                        fetchVideoCallInfo(cid);
                    }
                }
            }
        }
    }

    private void initImEventHandler() {
        // The dispatcher is created once and given this activity as push listener, so repeated
        // calls do not replace it.
        if (imEventHandler == null) {
            imEventHandler = new PushEventDispatcher();
            ((PushEventDispatcher) imEventHandler).setPushListener(this);
        }
    }

    @Override
    protected void initListeners() {
        // Handles only type 1 of the home-page events; types 3 and 5 go to homePageObserver,
        // registered below on the same channel.
        BusLiveDataManager.getInstance().getLiveData("home_page_event").observe(this, homePageEvent -> handleHomePageEvent((HomePageEvent) homePageEvent));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Repeat selections of the current page are dropped, and routeToPage skips
                // setCurrentItem for them for the same reason.
                if (currentPage == position) {
                    return;
                }

                currentPage = position;
                // Home-page activity popups and the unread-message plugin are shown only while
                // page 0 is selected.
                if (homeActivities != null) {// 首页的位置是0
                    homeActivities.setAutoShow(position == 0);
                }
                if (unreadMsgPlugin != null) {
                    unreadMsgPlugin.setShowEnabled(position == 0);
                }
                // The invitation float is hidden on page 4 and shown on all other pages, but only
                // while the float itself is on.
                setInvitationEnabled(position != 4);

                if (position == 2) {
                    updateFragmentState(true, true);

                    if (firstTabPending == true) {
                        firstTabPending = false;
                    }
                }

                // Selecting the message page triggers the daily sign-in check.
                if (position == 3) {
                    checkSignIn();
                }
                if (firstRechargeBean != null && !TextUtils.isEmpty(firstRechargeBean.getType())) {
                    int type = Integer.parseInt(firstRechargeBean.getType());
                }
            }
        });

        // The unread counts feed the badge on tab 3, the message page.
        LiveDataHub.getInstance().getUnreadNumData().observe(this, msgUnreadNumData -> MainActivity.this.updateUnreadBadge((MsgUnreadNumData) msgUnreadNumData));
        // The bus value is cast to boolean and passed on; setStatusBarColor ignores repeats.
        BusLiveDataManager.getInstance().getLiveData("status_bar_color").observe(this, lightMode -> MainActivity.this.setStatusBarColor((boolean) lightMode));
        BusLiveDataManager.getInstance().<HomePageEvent>getLiveData("home_page_event").observe(this, homePageObserver);
        registerObservers();
        // Cleared once all listeners are attached, which ends the restored-state window opened in
        // onCreate.
        savedStateRestored = false;
    }

    private void handleHomePageEvent(HomePageEvent homePageEvent) {
        // Type 1 turns swiping between pages on or off.
        if (homePageEvent.type == 1) {
            viewPager.setScrollEnabled(homePageEvent.enabled);
        }
    }

    /**
     * The badge shows the sum of both unread counters, for example 3 IM unread plus 2 external
     * unread gives 5 on tab 3. A null value is ignored.
     */
    private void updateUnreadBadge(MsgUnreadNumData msgUnreadNumData) {
        if (msgUnreadNumData != null) {
            int total = msgUnreadNumData.nimUnreadNum + msgUnreadNumData.extUnreadNum;
            if (tabIndicator != null) {
                tabIndicator.setBadgeCount(3, total);
            }
        }

    }

    /**
     * Reselecting a tab posts an event for that page. On the dynamic tab the event depends on the
     * inner tab (0 or 1), and nothing is posted for any other inner tab or for page 2. Pages 1 and
     * 3 post nothing while the simple style is set.
     */
    protected void onTabReselected(int position) {
        // One event object is filled in and posted at most once. Page 0 posts type 104 regardless
        // of style.
        MsgEvent event = new MsgEvent();
        if (position == 0) {
            event.setType(104);
            EventBus.getDefault().post(event);
        } else if (position == 2) {
        } else if (position == 1) {
            if (AppSettings.getInstance().isSimpleStyle()) {
                return;
            }
            if (dynamicFragment.getCurrentTab() == 0) {
                event.setType(66);
                EventBus.getDefault().post(event);
            } else if (dynamicFragment.getCurrentTab() == 1) {
                event.setType(67);
                EventBus.getDefault().post(event);
            }
        } else if (position == 3) {
            if (AppSettings.getInstance().isSimpleStyle()) {
                return;
            }
            event.setType(77);
            EventBus.getDefault().post(event);
        }
    }

    private void setInvitationEnabled(boolean enabled) {
        // No effect while the float is off, so page changes and events 3 cannot turn it on.
        if (invitationLayout2 != null && invitationLayout2.isInvitationOn()) {
            invitationLayout2.setVisibleAndAnimate(enabled);
        }
    }

    /**
     * Cached mode so the platform call is made only when it changes; it starts as true, so a first
     * request for light mode does nothing.
     */
    private boolean statusBarLight = true;

    private void setStatusBarColor(boolean light) {
        if (statusBarLight != light) {
            StatusBarUtils.setLightMode(this, light);
            statusBarLight = light;
        }
    }

    private void observeNimStatus(boolean register) {
        // The same final observer instances are passed when registering and unregistering; the SDK
        // pairs the two calls by observer.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, register);
    }

    private final com.netease.nimlib.sdk.Observer<StatusCode> userStatusObserver = new com.netease.nimlib.sdk.Observer<StatusCode>() {

        @Override
        public void onEvent(StatusCode statusCode) {
            onStatusChanged(statusCode);
        }

        public void onStatusChanged(StatusCode status) {
            Logger.i("===========" + status);
            // Any of these three statuses counts as a kick-out and reopens this activity with the
            // kick-out action; onNewIntent then shows the dialog.
            if (status == StatusCode.KICKOUT || status == StatusCode.KICK_BY_OTHER_CLIENT || status == StatusCode.PWD_ERROR) {
                Logger.d("userStatusObserver===" + status);
                showKickOutHint();

            } else if (status == StatusCode.FORBIDDEN) {
                // 被服务器禁号
                ActivityNavigator.startLoginFlow(MainActivity.this.getApplicationContext(), true, true, MainActivity.this);
            } else if (status == StatusCode.UNLOGIN) {
                UserSession.getInstance().isLoggedIn();
            }
        }
    };

    private void showKickOutHint() {
        Logger.d("kickOut=====>");
        // Goes through restartWithKickOut, so the dialog is always raised from onNewIntent.
        restartWithKickOut(getString(R.string.kickout_hint));
    }

    private final com.netease.nimlib.sdk.Observer<CustomNotification> customNotificationObserver = new com.netease.nimlib.sdk.Observer<CustomNotification>() {

        @Override
        public void onEvent(CustomNotification customNotification) {
            onNotification(customNotification);
        }

        // The content is parsed as JSON and dispatched on its "id" field. Any exception from
        // parsing or from a handler is caught and logged, so bad content only produces a log line.
        public void onNotification(CustomNotification notification) {
            if (notification == null) {
                return;
            }
            String jsonContent = notification.getContent();
            String sessionId = notification.getSessionId();
            String fromAccount = notification.getFromAccount();
            Logger.i(" CustomNotification = " + jsonContent + ": sessionId=" + sessionId + "; fromAccount=" + fromAccount);
            // With debug logging on, the raw content is also sent as an IM message for inspection.
            if (Logger.isDebug()) {
                ImMessageManager.getInstance().sendImMessage("nim msg=" + jsonContent, false);
            }
            try {
                JSONObject jsonObject = JSON.parseObject(jsonContent);
                int id = jsonObject.getIntValue("id");
                // These four ids need no handling here and end the chain of checks.
                if (id == PushMicNotificationType.ANCHOR_INVITE_USER_LINK_MIC.getCode()
                    || id == PushMicNotificationType.LIVE_HOUR_LIST.getCode()
                    || id == PushMicNotificationType.HOUR_LIST_TOP1_REWARD.getCode()
                    || id == PushMicNotificationType.USER_GIFT_GLOBAL.getCode()) {
                } else if (id == PushMicNotificationType.CANCEL_ATTENTION.getCode()) {// 取消关注了
                    LiveDataHub.getInstance().updateAttention(fromAccount, false);
                } else if (id == PushMicNotificationType.ANCHOR_LEVEL_UP.getCode()) {
                    UserSession.getInstance().updateAnchorLevel(jsonObject.getString("uid"));
                } else if (id == PushMicNotificationType.HAVE_NEW_ACTIVITY.getCode()) {
                    // Sets the flag that lets checkNewActivities fetch activities again after its
                    // first run.
                    PreferenceStore.setBoolean("have_new_activity", true);
                } else if (id == PushMicNotificationType.ATTENTION_ANCHOR_LIVE_NOTIFICATION.getCode()) {
                    handleAttentionLive(jsonObject);
                } else if (id == PushMicNotificationType.RED_PACKET_GLOBAL_MSG.getCode()) {
                } else if (id == PushMicNotificationType.LIKE_ACTION.getCode()) {
                    UserSession.getInstance().refreshUser(false);
                } else if (id == PushMicNotificationType.RECHARGE_ACTIVITY_REBATE.getCode()) {
                    // The rebate message is shown as a toast only when the "msg" key exists and is
                    // non-empty.
                    if (jsonObject.containsKey("msg")) {
                        String msg = (String) jsonObject.get("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.show((Object) msg);
                        }
                    }
                } else if (id == PushMicNotificationType.NO_FLOWER_COMPENSATE.getCode()) {
                    handlePaymentException(jsonObject);
                } else if (id == PushMicNotificationType.TASK_CENTER_COMPLETE_TASK.getCode()) {
                    handleTaskCompleteReward(jsonObject);
                } else if (id == PushMicNotificationType.TASK_RED_PACKET.getCode()) {
                    showTaskRedPacket(jsonObject);
                } else if (id == PushMicNotificationType.OPEN_VIP.getCode()) {
                    // Updates the cached user's membership in place, creating the VIP record if
                    // missing. With "days" present, state becomes 1 and the days are added, for
                    // example 10 held plus 30 pushed gives 40.
                    UserInfo userInfo = UserSession.getInstance().getUser();
                    if (userInfo != null) {
                        VIPInfo memberInfo = userInfo.mVIPInfo;
                        if (memberInfo == null) {
                            memberInfo = new VIPInfo();
                            userInfo.mVIPInfo = memberInfo;
                        }
                        if (jsonObject.containsKey("days")) {
                            memberInfo.vipState = 1;
                            memberInfo.days += jsonObject.getInteger("days");
                            memberInfo.expiration += System.currentTimeMillis() + memberInfo.days * 24 * 3600 * 1000L;
                        }
                    }
                    Logger.d("send open_vip msg=========>" + jsonObject);
                    // Posts event 112 and refreshes the user from the server after 3000 ms.
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(112);
                    EventBus.getDefault().post(msgEvent);
                    UserSession.getInstance().scheduleRefresh(3000L);
                } else if (id == PushMicNotificationType.INTIMACY_UPGRADE.getCode()) {
                    // The dialog is shown on whichever activity is on top, and only when that
                    // activity is a FragmentActivity.
                    Activity topActivity = ActivityStack.getInstance().getTopActivity();
                    if (topActivity instanceof FragmentActivity) {
                        int level = jsonObject.getInteger("level");
                        String unlockPrivilege = jsonObject.getString("level_msg");
                        String currLevel = jsonObject.getString("level_name");
                        String nextLevel = jsonObject.getString("level_last_name");
                        String toNextLevelVal = jsonObject.getString("level_last_disparity");
                        String toNickname = jsonObject.getString("to_name");
                        IntimacyUpgradeBean bean = new IntimacyUpgradeBean();
                        bean.currLevel = currLevel;
                        bean.nextLevel = nextLevel;
                        bean.toNickname = toNickname;
                        bean.toNextLevelVal = toNextLevelVal;
                        bean.unlockPrivilege = unlockPrivilege;
                        IntimacyUpgradeDialog
                            .newInstance(bean)
                            .show(((FragmentActivity) topActivity).getSupportFragmentManager(), "IntimacyUpgradeDialog");
                    }

                } else if (id == PushMicNotificationType.WEALTH_CHARM_LEVEL_UPGRADE.getCode()) {
                    showWealthCharmUpgrade(jsonObject);
                }
            } catch (Exception e) {
                Logger.i(e.toString());
            }

        }
    };
    /**
     * Shows the dialog held in the field when the post runs, on the activity on top at that
     * moment; nothing happens once this activity is finishing.
     */
    private final Runnable wealthCharmRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            if (topActivity instanceof FragmentActivity && wealthCharmDialog != null) {
                wealthCharmDialog.show(((FragmentActivity) topActivity).getSupportFragmentManager(), "wealthCharmUpgradeDialog");
            }
        }
    };

    /**
     * All three keys must be present. A dialog that is showing is dismissed, replaced by a new
     * one, and the pending post is restarted. With two notifications 400 ms apart, only the second
     * dialog appears, about 1000 ms after the second one arrives.
     */
    private void showWealthCharmUpgrade(JSONObject jsonObject) {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity instanceof FragmentActivity) {
            if (!jsonObject.containsKey("level")
                || !jsonObject.containsKey("sex")
                || !jsonObject.containsKey("avatar")
            ) {
                return;
            }
            int level = jsonObject.getIntValue("level");
            int sex = jsonObject.getIntValue("sex");
            String avatar = jsonObject.getString("avatar");
            if (wealthCharmDialog != null && wealthCharmDialog.getDialog() != null && wealthCharmDialog.getDialog().isShowing()) {
                wealthCharmDialog.dismiss();
            }
            wealthCharmDialog = WealthCharmUpgradeDialog.newInstance(level, sex, avatar);
            TaskExecutor.getInstance().removeFromMain(wealthCharmRunnable);
            TaskExecutor.getInstance().postToMainDelayed(wealthCharmRunnable, 1000L);
        }
    }

    /**
     * 任务中心完成任务，
     */
    private void handleTaskCompleteReward(JSONObject jsonObject) {
        // "data" holds a nested JSON string that is parsed again. Either key is enough; a missing
        // "coin" reads as 0, and a missing "name" is passed as null.
        if (jsonObject.containsKey("data")) {
            String dataStr = jsonObject.getString("data");
            JSONObject dataJson = JSONObject.parseObject(dataStr);
            if (dataJson.containsKey("name") || dataJson.containsKey("coin")) {
                String name = dataJson.getString("name");
                int coin = dataJson.getIntValue("coin");
                showTaskRewardDialog(name, coin);
            }
        }
    }

    private void showTaskRedPacket(JSONObject jsonObject) {
        if (jsonObject.containsKey("data")) {
            String dataStr = jsonObject.getString("data");
            JSONObject dataJson = JSONObject.parseObject(dataStr);
            // && binds tighter than ||, so the test is name OR (coin AND tid). For example
            // {"coin":5} alone fails, and {"name":"a"} passes with tid read as 0.
            if (dataJson.containsKey("name")
                || dataJson.containsKey("coin") && dataJson.containsKey("tid")) {
                String taskName = dataJson.getString("name");
                int taskId = dataJson.getIntValue("tid");
                Activity topActivity = ActivityStack.getInstance().getTopActivity();
                if (topActivity instanceof FragmentActivity) {
                    String task = dataJson.getString("task");
                    TaskRedPacketDialog dialog = TaskRedPacketDialog.newInstance(taskName, taskId, task);
                    dialog.show(((FragmentActivity) topActivity).getSupportFragmentManager(), "TaskRedPacketDialog");
                }

            }
        }
    }

    /**
     * Works like wealthCharmRunnable: it shows the dialog held in taskRewardDialog on the top
     * activity, unless this activity is finishing.
     */
    private final Runnable taskRewardRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            if (topActivity instanceof FragmentActivity && taskRewardDialog != null) {
                taskRewardDialog.show(((FragmentActivity) topActivity).getSupportFragmentManager(), "TaskRewardDialogFragment");
            }
        }
    };
    private TaskRewardDialogFragment taskRewardDialog;

    /**
     * A dialog that is showing is dismissed and the field is replaced, so only the newest reward
     * dialog is shown.
     */
    private void showTaskRewardDialog(String name, int coin) {
        if (taskRewardDialog != null && taskRewardDialog.getDialog() != null && taskRewardDialog.getDialog().isShowing()) {
            taskRewardDialog.dismiss();
        }
        taskRewardDialog = TaskRewardDialogFragment.newInstance(name, coin);
        // As on the wealth-charm path, an earlier pending post is removed first.
        TaskExecutor.getInstance().removeFromMain(taskRewardRunnable);
        TaskExecutor.getInstance().postToMainDelayed(taskRewardRunnable, 1000L);
    }

    private void checkAppUpgrade() {
        // The flag makes the delayed post and onConnected start the chain at most once between
        // errors. In debug mode nothing runs, the youth-mode chain included.
        if (upgradeChecking) {
            return;
        }
        if (FeatureFlags.isDebugMode) {
            return;
        }
        // The key includes the account id, so the daily limit is kept per account. When the
        // upgrade check already ran today, the request is skipped and the chain moves on to youth
        // mode.
        long timestamp = PreferenceStore.getLong2(AppFacade.getAccountId() + "version_upgrade_time", 0l);
        boolean day = TimeUtils.isSameDay(System.currentTimeMillis(), timestamp);
        if (day) {
            upgradeChecking = true;
            showYouthModeDialog();
            return;
        }
        upgradeChecking = true;
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return;
        }
        String accessToken = PreferenceStore.getString2("access_token");

        // Sends the installed versionCode and the stored access token. The result is handled only
        // while this activity is still alive.
        disposables.add(HttpClient
            .createRequest(ApiUrls.apiBaseUrl + ApiUrls.upgradePath)
            .param("id", "" + packageInfo.versionCode)
            .param("access_token", accessToken)
            .execute(new HttpCallback2<UpgradeBean>() {
                @Override
                public void onSuccess(UpgradeBean bean) {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    // When an upgrade is needed, type 2 shows no dialog and moves on to youth
                    // mode. Type 3 shows the dialog without storing today's time, so it appears at
                    // every check. Other types store the time first. In every upgrade case the
                    // chain stops at the dialog, which cannot be cancelled.
                    if (bean.getNeed_upgrade() == 1) {
                        if (bean.getNew_version().getType() != 2) {
                            if (bean.getNew_version().getType() != 3) {
                                PreferenceStore.setLong(AppFacade.getAccountId() + "version_upgrade_time", System.currentTimeMillis());
                            }
                            UpgradeDialog dialog = new UpgradeDialog(ActivityStack.getInstance().getTopActivity(), bean.getNew_version().getVersion(), bean.getNew_version().getDesc(),
                                bean.getNew_version().getType(), bean.getNew_version().getApp_url(), bean.getNew_version().getSize());
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            showYouthModeDialog();
                            return;
                        }
                    } else {
                        //不需要更新
                        showYouthModeDialog();
                        return;
                    }
                }

                @Override
                public void onError(ApiException e) {
                    // Resetting the flag lets a later call, such as onConnected, try again; the
                    // chain still continues to youth mode.
                    upgradeChecking = false;
                    showYouthModeDialog();
                }
            }
            ));
    }

    private void checkNewActivities() {
        // The first call always requests; later calls request only when a push has set
        // "have_new_activity".
        if (activitiesChecked) {
            boolean hasNewActivity = PreferenceStore.getBoolean2("have_new_activity", false);
            if (!hasNewActivity) {
                return;
            }
        }
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(HttpClient
            .createRequest(ApiUrls.apiBaseUrl + ApiUrls.activityAdPath)
            .param("access_token", accessToken)
            .execute(new HttpCallback2<ActivitiesBean>() {
                @Override
                public void onSuccess(ActivitiesBean bean) {
                    activitiesChecked = true;
                    handleActivities(bean);
                }

                public void handleActivities(ActivitiesBean bean) {
                    // The first item's rule decides: 1 shows the list on every request, and
                    // anything else shows it at most once per day under a key that is shared by
                    // all accounts.
                    if (bean.getList().size() > 0) {
                        if (bean.getList().get(0).getRule() == 1) {
                            ActivitiesDialogFragment.newInstance((ArrayList<ActivitiesBean.ListBean>) bean.getList())
                                .show(getSupportFragmentManager(), "ActivitiesDialogFragment");
                        } else {
                            long timestamp = PreferenceStore.getLong2("everyday_activities_time", 0l);
                            boolean day = TimeUtils.isSameDay(System.currentTimeMillis(), timestamp);
                            if (!day) {
                                PreferenceStore.setLong("everyday_activities_time", System.currentTimeMillis());
                                ActivitiesDialogFragment.newInstance((ArrayList<ActivitiesBean.ListBean>) bean.getList())
                                    .show(getSupportFragmentManager(), "ActivitiesDialogFragment");
                            }
                        }
                    }
                }

                @Override
                public void onError(ApiException e) {
                }
            }));

    }

    private void runDelayedUpgradeCheck() {
        // Target of the delayed post in requestWhiteScreenConfig.
        checkAppUpgrade();
    }

    /**
     * 版本更新检查后弹青少年模式弹框
     */
    private void showYouthModeDialog() {
        // Shown at most once per account per day, and the time is stored before showing. If it was
        // already shown today, the chain goes straight to one-click chat.
        long timestamp = PreferenceStore.getLong2(AppFacade.getAccountId() + "open_youth_mode", 0l);
        boolean day = TimeUtils.isSameDay(System.currentTimeMillis(), timestamp);
        if (day) {
            showOneClickChat();
            return;
        }
        PreferenceStore.setLong(AppFacade.getAccountId() + "open_youth_mode", System.currentTimeMillis());
        YouthModeDialog dialog = new YouthModeDialog(this);
        // onStart shows a hint toast and sends the user to the launcher's home screen; onStop
        // continues the chain with one-click chat.
        dialog.setListener(new AnimationCallback() {
            @Override
            public void onStart() {
                String alertTxt = getText(R.string.youth_mode_app_user_hint).toString();
                ToastUtils.show((Object) alertTxt);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }

            @Override
            public void onStop() {
                showOneClickChat();
            }
        });
        // The dialog cannot be dismissed by touch or back, so one of the two callbacks has to
        // finish it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void removeUserObservers() {
        // Removes every observer this activity owns on the user-info LiveData.
        UserSession.getInstance().getUserInfoLive().removeObservers(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (invitationLayout2 != null) {
            // Forwards the lifecycle change to the float; onPause does the same below.
            invitationLayout2.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (invitationLayout2 != null) {
            invitationLayout2.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        // Removes the pending upgrade check, so the chain never starts on a finishing activity.
        if (delayedTask != null && viewPager != null) {
            viewPager.removeCallbacks(delayedTask);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Undoes the setup from onCreate, initData and the billing start, and also resets two
        // app-wide feature flags to true.
        super.onDestroy();
        Logger.i("onDestroy-------------------");
        FeatureFlags.isAdEnabled = true;
        FeatureFlags.isUpdateEnabled = true;
        if (homeActivities != null) {
            getLifecycle().removeObserver(homeActivities);
        }
        // Disposing cancels the callbacks of all requests still in flight, so none of them reach a
        // destroyed activity.
        disposables.dispose();
        kickedOut = false;
        if (invitationLayout2 != null) {
            invitationLayout2.release();
        }
        if (homeModel != null) {
            getLifecycle().removeObserver(homeModel);
        }
        VideoCacheManager.getInstance().release();
        VideoLikeQueue.getInstance().clear();
        EventBus.getDefault().unregister(this);
        // Unregisters the same observer instances registered in initData.
        observeNimStatus(false);
        // Cancels all work queued in WorkManager for the app context, not only work queued from
        // this screen.
        WorkManager.getInstance(getApplicationContext()).cancelAllWork();
        ShortVideoCache.getInstance().setPaused(false);
        ImEventBus.unregister(imEventHandler, chatMessageTypes);
        if (billingClient != null) {
            billingClient.endConnection();
        }
        // Removes the delayed dialog posts, so no dialog is shown after destruction.
        if (taskRewardRunnable != null) {
            TaskExecutor.getInstance().removeFromMain(taskRewardRunnable);
        }
        if (wealthCharmRunnable != null) {
            TaskExecutor.getInstance().removeFromMain(wealthCharmRunnable);
        }
        Logger.d("====> onDestroy ===>");
    }

    /**
     * Subscribed with ThreadMode.MAIN, so every case may touch views directly. Unknown types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        switch (msgEvent.getType()) {
            case 40:
                showYouthModeDialog();
                break;
            case 44:
                // While a kick-out dialog is pending, further expiry events are ignored, so
                // dialogs do not stack.
                if (kickedOut) {
                    return;
                }
                Logger.d("showKickOutAlertDialog EventType.FORTY_FOUR =====>");
                restartWithKickOut(getString(R.string.you_login_status_expired_pls_login_again));
                break;
            case 92:
                // The content field holds the page route; the send type is used as the chat type
                // for the match-list routes.
                routeToPage(msgEvent.getContent(), msgEvent.getSendType());
                break;
            case 106:
                showNewRechargeDialog();
                break;
            case 110:
                // Event 110 is only acted on while the simple style is set.
                if (!AppSettings.getInstance().isSimpleStyle()) {
                    return;
                }
                // Stores whether the main bottom bar should be shown, as given by the event.
                if (msgEvent.isShowMainBottom()) {
                    mainBottomShown = true;
                } else {
                    mainBottomShown = false;
                }
                break;
            case 121:
                ViewPagerFixed viewPager = this.viewPager;
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case 125:
                // Events 125 and 126 turn the dot on tab 1 on and off.
                setInteractionBadge(true);
                break;
            case 126:
                setInteractionBadge(false);
                break;
        }
    }

    private void checkUnreadInteraction() {
        // A null contact or a zero unread count hides the dot on tab 1; any positive count shows
        // it.
        RecentContact query = NIMClient.getService(MsgService.class).queryRecentContact("tinteraction", SessionTypeEnum.P2P);
        if (query != null && query.getUnreadCount() > 0) {
            setInteractionBadge(true);
        } else {
            setInteractionBadge(false);
        }
    }

    private void setInteractionBadge(boolean isShow) {
        if (tabIndicator != null) {
            tabIndicator.setDotVisible(1, isShow);
        }
    }

    private void restartWithKickOut(String content) {
        // Sends the message back to this activity as an intent with the kick-out action, which
        // onNewIntent turns into the dialog.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("kick_out_action");
        intent.putExtra("content", content);
        startActivity(intent);
    }

    private void showKickOutDialog(String msg) {
        // The session is cleared before the dialog is shown, so the user is already logged out
        // while it is on screen.
        clearUserSession();
        kickedOut = true;
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity instanceof FragmentActivity) {
            FragmentActivity fa = (FragmentActivity) topActivity;
            Logger.d("showKickOutAlertDialog==" + fa + ": isFinished=" + fa.isFinishing());
            FragmentManager fm;
            // The top activity's fragment manager is used unless that activity is finishing or
            // destroyed; in that case this activity's manager is used.
            if (fa.isDestroyed() || fa.isFinishing()) {
                fm = getSupportFragmentManager();
            } else {
                fm = fa.getSupportFragmentManager();
            }
            TipsDialogFragment dialog = TipsDialogFragment.newInstance(false);
            dialog.setTipsText(msg);
            dialog.setCancelable(false);
            dialog.setDialogListener(new CommDialogFragment.CommDialogListener() {
                @Override
                public void onConfirm() {
                    //再进到登录界面逻辑中
                    kickedOut = false;
                    dialog.dismiss();
                    ActivityNavigator.startLoginFlow(MainActivity.this.getApplicationContext(), MainActivity.this, true);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.showSafely(fm, "KickOutFragment");
        } else {
            // Without a FragmentActivity on top, no dialog is shown and login starts at once.
            kickedOut = false;
            ActivityNavigator.startLoginFlow(getApplicationContext(), MainActivity.this, true);
        }
    }

    private void clearUserSession() {
        AppFacade.logout();
        // Both the account facade and the session are logged out.
        UserSession.getInstance().logout();
    }

    private void showNewRechargeDialog() {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity instanceof FragmentActivity) {
            // The dialog goes on the top activity; the argument 7 is passed as given.
            NewRechargeDialogFragment rechargeDialogFragment = NewRechargeDialogFragment.newInstance(7);
            rechargeDialogFragment.show(((FragmentActivity) topActivity).getSupportFragmentManager(), "NewRechargeDialogFragment");
        }
    }

    private void routeToPage(String page, int chatType) {
        // Empty routes and the two "ta" routes are ignored.
        if (TextUtils.isEmpty(page)
            || PageRoutes.taShow.equals(page)
            || PageRoutes.taLive.equals(page)) {
            return;
        }
        if (PageRoutes.squareDynamic.equals(page)) {
            // Pages are switched only when different from the current one, then the dynamic
            // fragment scrolls to the chosen first page.
            if (currentPage != 1) {
                ViewPagerFixed pager = this.viewPager;
                if (pager != null) {
                    pager.setCurrentItem(1);
                }
            }
            dynamicFragment.scrollToFirstPage(PageRoutes.squareDynamic);
        } else if (PageRoutes.squareEncounter.equals(page)) {
            if (currentPage != 1) {
                ViewPagerFixed pager = this.viewPager;
                if (pager != null) {
                    pager.setCurrentItem(1);
                }
            }
            dynamicFragment.scrollToFirstPage(PageRoutes.squareEncounter);
        } else if (PageRoutes.message.equals(page)) {
            if (currentPage != 3) {
                ViewPagerFixed pager = this.viewPager;
                if (pager != null) {
                    pager.setCurrentItem(3);
                }
            }
        } else if (PageRoutes.mine.equals(page)) {
            if (currentPage != 4) {
                ViewPagerFixed pager = this.viewPager;
                if (pager != null) {
                    pager.setCurrentItem(4);
                }
            }
        } else if (PageRoutes.recommendList.equals(page)) {
            //跳转到推荐列表
            if (currentPage != 0) {
                ViewPagerFixed pager = this.viewPager;
                if (pager != null) {
                    pager.setCurrentItem(0);
                }
            }
        } else if (PageRoutes.matchListVideo.equals(page)
            || PageRoutes.matchListVoice.equals(page)) {
            if (speedMatchFragment != null) {
                ViewPagerFixed pager = this.viewPager;
                // The pager must have more than two attached child views before page 2 is chosen;
                // then the speed-match fragment selects the inner page for the chat type.
                if (pager != null && pager.getChildCount() > 2) {
                    pager.setCurrentItem(2);
                    speedMatchFragment.selectPage(chatType);
                }
            }
        } else if (PageRoutes.recommendPage.equals(page)) {
            if (speedMatchFragment != null) {
                ViewPagerFixed pager = this.viewPager;
                // Goes to page 0 only when the speed-match fragment exists, more than two pages
                // are attached and page 0 is not already selected.
                if (pager != null && pager.getChildCount() > 2 && currentPage != 0) {
                    ViewPagerFixed pager1 = this.viewPager;
                    if (pager1 != null) {
                        pager1.setCurrentItem(0);
                    }
                }
            }
        }
    }

    private void connectWebSocket() {
        String accessToken = PreferenceStore.getString2("access_token");
        // The access token is appended directly to the socket base URL.
        String url = ApiUrls.imSocketUrl + accessToken;
        ImsOptions options = new ImsOptions.Builder()
            .setServerList(url)
            .build();
        //初始化并设置一些参数
        boolean initSucceed = ImManager.getInstance().init(getApplicationContext(), options);
        ImManager.getInstance().setDebug(Logger.isDebug());
        // connect() is called only when init returns true; otherwise only a log line is written.
        if (initSucceed) {
            ImManager.getInstance().connect();
        } else {
            Logger.d("connectWebSocket already initSucceed == >");
        }
    }

    @Override
    public void onConnected() {
        // A second trigger for the startup chain besides the delayed post; the upgradeChecking
        // flag lets only the first one run.
        checkAppUpgrade();
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onShakeReward(JSONObject jsonObject) {
        // Without "flower_num" nothing happens; the reward dialog is shown only on an
        // AppCompatActivity on top.
        if (jsonObject.containsKey("flower_num")) {
            int reward = jsonObject.getIntValue("flower_num");
            AppActivity520PopupDialog dialog = AppActivity520PopupDialog.newInstanceWithCoin(reward);
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            if (topActivity instanceof AppCompatActivity) {
                dialog.show(((AppCompatActivity) topActivity).getSupportFragmentManager(), "AppActivity520PopupDialog");
            }
        }
    }

    @Override
    public void onVideoCallInvite(JSONObject jsonObject) {
        Logger.d("onIMVideoCallInvite  content==>" + jsonObject);
        // The whole invite payload is handed to the navigator along with this activity.
        ActivityNavigator.handleVideoCallInvite(jsonObject, this);
    }

    @Override
    public void onVideoCallCancel(JSONObject jsonObject) {
        Logger.d("onIMVideoCallCancel==" + jsonObject);
        handleInviteCancel(jsonObject);
    }

    @Override
    public void onVideoCallServerCancel(JSONObject jsonObject) {
        Logger.d("onIMVideoCallSeverCancel==========>" + jsonObject);
        handleInviteCancel(jsonObject);
    }

    private void handleInviteCancel(JSONObject jsonObject) {
        // Shared by the cancel, server-cancel and abnormal-cancel callbacks. A payload with "cid"
        // becomes a cancel message for the floating manager, and one without it is ignored.
        if (jsonObject.containsKey("cid")) {
            SpeedMatchInviteMsg inviteEvent = new SpeedMatchInviteMsg(false, "0", 0);
            inviteEvent.cid = jsonObject.getString("cid");
            LiveFloatingManager.getInstance().postInviteMsg(inviteEvent);
        }
    }

    @Override
    public void onVideoCallAbnormalCancel(JSONObject jsonObject) {
        Logger.d("onIMVideoCallAbnormalCancel==========>" + jsonObject);
        handleInviteCancel(jsonObject);
    }

    @Override
    public void onVideoCallAnswer(JSONObject jsonObject) {
    }

    @Override
    public void onVideoCallTime(JSONObject jsonObject) {
    }

    private class PurchaseQueryListener implements QueryPurchasesListener {
        @Override
        public void onQueryResult(BillingResult result, List<BillingPurchase> purchases) {
            // The results are handled first, then each item is logged as sku:orderId on its own
            // line; an empty log is skipped.
            handlePurchaseQuery(result, purchases);
            Logger.i("查询有效订单:" + result.success + "***" + purchases.size());
            StringBuilder str = new StringBuilder();
            for (BillingPurchase purchase : purchases) {
                for (BillingItem item : purchase.getItems()) {
                    str.append(String.format(Locale.getDefault(), "%s:%s\n", item.getSku(), purchase.getOrderId()));
                }
            }
            if (!str.toString().isEmpty()) {
                Logger.i(str.toString());
            }
        }
    }

    private void handlePurchaseQuery(BillingResult result, List<BillingPurchase> purchases) {
        // Nothing is done when the query failed. Each purchase is first sent to the server for
        // checking, and then its items are processed by type.
        if (result.success) {
            for (BillingPurchase purchase : purchases) {
                verifyPurchase(purchase);
                if (purchase.hasItems()) {
                    for (BillingItem item : purchase.getItems()) {
                        String type = item.getType();
                        if (type == null) {
                            continue;
                        }
                        switch (type) {
                            // Consumable items are consumed by purchase token. Non-consumables and
                            // subscriptions are acknowledged only if not yet acknowledged. A null
                            // or unknown type is skipped.
                            case "inapp-consumable"://商品
                                billingClient.consumePurchase(purchase.getPurchaseToken());
                                break;
                            case "inapp-non-consumable"://商品
                            case "subs"://订阅
                                if (!purchase.isAcknowledged()) {
                                    billingClient.acknowledgePurchase(purchase.getPurchaseToken());
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    private void verifyPurchase(BillingPurchase purchase) {
        String accessToken = PreferenceStore.getString2("access_token");
        String url;
        // The first SKU picks the endpoint: one containing "flower" goes to recharge, one
        // containing "member" goes to member renewal, and any other sends nothing.
        if (purchase.getDetails().getSkus().get(0).contains("flower")) {
            url = ApiUrls.rechargePath;
        } else if (purchase.getDetails().getSkus().get(0).contains("member")) {
            url = ApiUrls.memberRenewPath;
        } else {
            return;
        }
        // Sends the fixed values pay_type 5 and order_src 1 along with the order id, package name,
        // first SKU and purchase token.
        disposables.add(HttpClient
            .createRequest(ApiUrls.apiBaseUrl + url)
            .param("access_token", accessToken)
            .param("pay_type", "5")
            .param("order_src", "1")
            .param("order_id", purchase.getOrderId())
            .param("package_name", purchase.getDetails().getPackageName())
            .param("product_id", purchase.getDetails().getSkus().get(0))
            .param("purchase_token", purchase.getPurchaseToken())
            .execute(new HttpCallback2<CommonBean>() {

                @Override
                public void onSuccess(CommonBean bean) {
                    handlePayResult(bean);
                }

                public void handlePayResult(CommonBean bean) {
                    if (purchase.getDetails().getSkus().get(0).contains("flower")) {
                        // For flower purchases, the user is refreshed after 5 × 1200 = 6000 ms.
                        UserSession.getInstance().scheduleRefresh(5 * 1200);
                    }
                }

                @Override
                public void onError(ApiException e) {
                }
            }));
    }

    private void handlePaymentException(JSONObject jsonObject) {
        UserInfo userInfo = UserSession.getInstance().getUser();
        // Acts only when the current user is female, her id equals "girl_user_id" and
        // "man_user_id" is present. The man's recent contact must exist.
        if (userInfo != null && userInfo.isFemale()
            && jsonObject.containsKey("girl_user_id")
            && TextUtils.equals(userInfo.getId(), jsonObject.getString("girl_user_id"))
            && jsonObject.containsKey("man_user_id")
        ) {
            RecentContact recentContact = NIMClient.getService(MsgService.class).queryRecentContact(((String) jsonObject.get("man_user_id")), SessionTypeEnum.P2P);
            if (recentContact != null) {
                Map<String, Object> extension = recentContact.getExtension();
                if (extension != null) {
                    // The time of the last tip is stored in the contact's extension and limits
                    // tips to one per 5 minutes (300000 ms). With the last tip at t, a notice at
                    // t+200000 does nothing, while one at t+310000 stores the new time and sends
                    // the tip.
                    if (extension.containsKey("payment_exception_time")
                        && extension.get("payment_exception_time") != null) {
                        long paymentExceptionTime = (long) extension.get("payment_exception_time");
                        if (System.currentTimeMillis() - paymentExceptionTime > 1000 * 60 * 5) {
                            extension.put("payment_exception_time", System.currentTimeMillis());
                            recentContact.setExtension(extension);
                            NIMClient.getService(MsgService.class).updateRecent(recentContact);
                            sendPaymentExceptionMessage(((String) jsonObject.get("man_user_id")));
                        }
                    } else {
                        // With no stored time yet, the time is stored and the tip is sent right
                        // away; the branch below does the same when the extension itself is
                        // missing.
                        extension.put("payment_exception_time", System.currentTimeMillis());
                        recentContact.setExtension(extension);
                        NIMClient.getService(MsgService.class).updateRecent(recentContact);
                        sendPaymentExceptionMessage(((String) jsonObject.get("man_user_id")));
                    }
                } else {
                    extension = new HashMap<>();
                    extension.put("payment_exception_time", System.currentTimeMillis());
                    recentContact.setExtension(extension);
                    NIMClient.getService(MsgService.class).updateRecent(recentContact);
                    sendPaymentExceptionMessage(((String) jsonObject.get("man_user_id")));
                }
            }
        }
    }

    private void sendPaymentExceptionMessage(String manUserId) {
        // The tip is stored only on this device, in the man's P2P session, as a netcall message of
        // the given attachment type.
        LocTipsMsg locTipsMsg = LocTipsMsg.newTempTips(getString(R.string.chat_payment_exception_prompt));
        NetCallAttachment.NetCallAttachmentBuilder builder = new NetCallAttachment.NetCallAttachmentBuilder();
        builder.withType(6666);
        IMMessage message = MessageBuilder.createNrtcNetcallMessage(manUserId, SessionTypeEnum.P2P, builder.build());
        Map<String, Object> localExtension = new HashMap<>();
        // The local extension carries the tip as JSON under the content key and type 14 under the
        // type key.
        localExtension.put(MessageExtraKeys.contentKey, JsonUtils.toJson(locTipsMsg));
        localExtension.put(MessageExtraKeys.typeKey, 14);
        message.setLocalExtension(localExtension);
        // Marked as successful, so it is treated as a finished message rather than one still
        // sending.
        message.setStatus(MsgStatusEnum.success);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;  // 该自定义消息设置为不计入消息未读数
        message.setConfig(config);
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(message, true, System.currentTimeMillis());
    }

    private void showOneClickChat() {
        String accessToken = PreferenceStore.getString2("access_token");
        // Every path ends in continueHomeFlow exactly once: on error, when the dialog is skipped,
        // or when the shown dialog is dismissed.
        disposables.add(HttpClient
            .createRequest(ApiUrls.anchorBaseUrl + ApiUrls.recScreenTodayFatePath)
            .param("access_token", accessToken)
            .execute(new HttpCallback2<OneClickChatBean>() {
                         @Override
                         public void onSuccess(OneClickChatBean bean) {
                             handleOneClickChat(bean);
                         }

                         @Override
                         public void onError(ApiException e) {
                             continueHomeFlow();
                         }

                         public void handleOneClickChat(OneClickChatBean bean) {
                             long timestamp = PreferenceStore.getLong2(AppFacade.getAccountId() + "one_click_strike_up_time", 0l);
                             boolean day = TimeUtils.isSameDay(System.currentTimeMillis(), timestamp);
                             // The dialog is shown only if it was not shown today for this account
                             // and the list has exactly 6 entries; 5 or 7 entries skip it.
                             if (day || bean.getList().size() != 6) {
                                 continueHomeFlow();
                             } else {
                                 PreferenceStore.setLong(AppFacade.getAccountId() + "one_click_strike_up_time", System.currentTimeMillis());
                                 OneClickChatDialog dialog = OneClickChatDialog.newInstance((ArrayList<OneClickChatBean.ListBean>) bean.getList());
                                 dialog.setDismissListener(new BaseDialogFragment.DismissListener() {
                                     @Override
                                     public void onDismiss() {
                                         continueHomeFlow();
                                     }
                                 });
                                 dialog.show(getSupportFragmentManager(), "OneClickChatDialog");
                             }

                         }
                     }
            ));
    }

    private void continueHomeFlow() {
        if (firstRechargeBean != null && !TextUtils.isEmpty(firstRechargeBean.getType())) {
            int type = Integer.parseInt(firstRechargeBean.getType());
        }
        // With homeModel present, recharge activity is scheduled there; otherwise event 116 is
        // posted. The chain then ends with the new-activities check.
        if (homeModel != null) {
            homeModel.scheduleRechargeActivity();
        } else {
            MsgEvent msgEvent = new MsgEvent();
            msgEvent.setType(116);
            EventBus.getDefault().post(msgEvent);
        }
        checkNewActivities();
    }

    private void checkSignIn() {
        // Returns early when no user is loaded or the user is female.
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null) {
            return;
        }
        if (userInfo.isFemale()) {
            return;
        }
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(HttpClient
            .createRequest(ApiUrls.anchorBaseUrl + ApiUrls.signRecordListPath)
            .param("access_token", accessToken)
            .execute(new HttpCallback2<SignInNewBean>() {

                @Override
                public void onSuccess(SignInNewBean bean) {
                    handleSignIn(bean);
                }

                public void handleSignIn(SignInNewBean bean) {
                    // The dialog appears only when today is unsigned and it was not already shown
                    // today for this account; the time is stored before showing.
                    if (bean.getTodaySign() == 0) {
                        //今天没有签到则弹窗
                        long timestamp = PreferenceStore.getLong2(AppFacade.getAccountId() + "sign_in_time", 0l);
                        boolean day = TimeUtils.isSameDay(System.currentTimeMillis(), timestamp);
                        if (day) {
                            return;
                        } else {
                            PreferenceStore.setLong(AppFacade.getAccountId() + "sign_in_time", System.currentTimeMillis());
                        }
                        SignInDialogFragment.newInstance((ArrayList<SignInNewBean.UserSignVOListBean>) bean.getUserSignVOList(), bean.getTodaySign(), bean.getSignDays(), false)
                            .show(getSupportFragmentManager(), "SignInDialogFragment");
                    }
                }

                @Override
                public void onError(ApiException e) {
                }
            }));
    }

    private void loadFirstRechargeActivities() {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(HttpClient
            .createRequest(ApiUrls.apiBaseUrl + ApiUrls.rechargeFirstPath)
            .param("access_token", accessToken)
            .execute(new HttpCallback2<FirstRechargeActivitiesBean>() {
                @Override
                public void onSuccess(FirstRechargeActivitiesBean bean) {
                    handleFirstRecharge(bean);
                }

                // Stores the bean as received; an error keeps the previous value.
                public void handleFirstRecharge(FirstRechargeActivitiesBean bean) {
                    firstRechargeBean = bean;
                }

                @Override
                public void onError(ApiException e) {
                }
            }));
    }

    private void fetchVideoCallInfo(int cid) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(HttpClient
            .createRequest(ApiUrls.apiBaseUrl + ApiUrls.callDetailPath)
            .param("access_token", accessToken)
            .param("cid", String.valueOf(cid))
            .execute(new HttpCallback2<String>() {
                @Override
                public void onSuccess(String response) {
                    handleVideoCallResponse(response);
                }

                // Empty responses are ignored. "info" is itself a JSON string that is parsed a
                // second time before being passed to the call screen.
                public void handleVideoCallResponse(String response) {
                    Logger.i(response);
                    if (!TextUtils.isEmpty(response)) {

                        JSONObject object = JSONObject.parseObject(response);
                        if (object.containsKey("info")) {
                            JSONObject infoJson = JSONObject.parseObject(object.getString("info"));
                            ActivityNavigator.startCallFromPush(infoJson, MainActivity.this);
                        }
                    }
                }

                @Override
                public void onError(ApiException e) {
                }
            }));
    }

    /**
     * These push callbacks take no action on this screen.
     */
    @Override
    public void onOneToOneChatGift(JSONObject jsonObject) {

    }

    @Override
    public void onUserGiftGlobal(JSONObject jsonObject) {

    }

    @Override
    public void onHourListTop1Reward(JSONObject jsonObject) {

    }

    @Override
    public void onChatMoreThanTenTip(JSONObject jsonObject) {

    }

    @Override
    public void onCallFlowerNotEnoughTip(JSONObject jsonObject) {

    }

    @Override
    public void onCallFlowerNotEnoughHangUp(JSONObject jsonObject) {

    }

    @Override
    protected boolean hasUnreadMsgPlugin() {
        return true;
    }

    @Override
    protected boolean hasSpeedMatchPlugin() {
        return true;
    }

    private void registerObservers() {

    }

    private void updateFragmentState(boolean prevStatus, boolean pageStatus) {
    }

    private void handleAttentionLive(JSONObject object) {
    }

    @Override
    public void onVoiceVideoViolation(JSONObject object) {

    }

    /**
     * This layout must contain main_vp and act_main_bottom_tab_indicator, which initViews and
     * initData look up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
}
