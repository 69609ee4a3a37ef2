/*
 * Sets up the app process at launch: it initializes the IM client SDK in every process, and runs
 * the other setup only in the main process. That setup covers payments and sharing, image pools,
 * analytics and privacy-gated SDKs, HTTP, refresh-layout defaults and the live/video SDK.
 * Base-class lifecycle hooks drive the runtime part. On backgrounding during a call it starts a
 * call foreground service, and on return to the main activity it stops that service and replays
 * invites and speed-match messages stored in LiveDataHub. IM observers fill that shared store,
 * post notifications, show dialogs or hand messages to LiveFloatingManager. The mainProcessReady
 * flag is set once IM main-process init succeeds and gates later work.
 */
package com.calvevik.date.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.normebex.netty.bean.ReceiveMsgBean;
import com.calvevik.base.ActivityStack;
import com.calvevik.base.BaseApplication;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.ProcessUtils;
import com.calvevik.base.executor.ExecutorFactory;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.base.receiver.NetworkStatus;
import com.calvevik.common.base.MultiDexApp;
import com.calvevik.common.cache.CacheManager;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AccountManager;
import com.calvevik.date.account.AppConfig;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.ImMessageManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.business.download.VideoCacheManager;
import com.calvevik.date.camera.BeautyPreprocessor;
import com.calvevik.date.chatroom.constant.PushMicNotificationType;
import com.calvevik.date.dialog.CustomPickerDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.cache.strategy.CacheStrategy;
import com.calvevik.date.http.interceptor.AuthInterceptor;
import com.calvevik.date.http.interceptor.HeadersInterceptor;
import com.calvevik.date.http.model.HttpHeaders;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.im.ImManager;
import com.calvevik.date.im.event.MsgObserver;
import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.message.VideoCallActivity;
import com.calvevik.date.main.message.VoiceCallActivity;
import com.calvevik.date.main.message.call.CallActivity;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.helper.MessageVerifier;
import com.calvevik.date.main.message.service.CallForegroundService;
import com.calvevik.date.message.startup.MessageInitializer;
import com.calvevik.date.message.mixpush.NimMixPushHandler;
import com.calvevik.date.message.mixpush.PushPayloadBuilder;
import com.calvevik.date.message.notification.NotificationHelper;
import com.calvevik.date.message.notification.NotificationSender;
import com.calvevik.date.message.user.UserListenerImpl;
import com.calvevik.date.model.DialogStyleData;
import com.calvevik.date.model.SpeedMatchMsg;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.date.storage.NotificationPrefs;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.ui.style.PrimaryStyle;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.AntiFraudUtils;
import com.calvevik.date.utils.FrescoUtils;
import com.calvevik.date.view.dialog.AppAlertDialogFragment;
import com.calvevik.date.view.dialog.VideoVoiceAnswerDialogFragment;
import com.calvevik.date.view.refreshlayout.CustomRefreshHeader;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;
import com.meldetro.thirdplatform.callback.PayCallback;
import com.meldetro.thirdplatform.sdk.ThirdPlatformSdk;
import com.meldetro.thirdplatform.overseas.core.SandboxThirdPlatform;
import com.meldetro.thirdplatform.share.PayRecordManager;
import com.fm.openinstall.OpenInstall;
import com.google.common.util.concurrent.ExecutionError;
import com.google.gson.Gson;
import com.huawei.hms.support.common.ActivityMgr;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.lifecycle.SdkLifecycleObserver;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.pool.BitmapPool;
import com.pool.delegate.BitmapProvider;
import com.pool.delegate.DrawableProvider;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.vellarex.live.LiveManager;

import io.agora.capture.video.camera.CameraVideoManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;

/**
 * Overrides the MultiDexApp lifecycle hooks; the inherited isInBackground flag is read by the
 * call-service timers and both IM observers to choose between notifications and in-app UI.
 */
public class MainApplication extends MultiDexApp {
    /**
     * Assigned only inside initLiveSdk, which runs on a worker thread, so it is null until that
     * call has finished.
     */
    private CameraVideoManager cameraVideoManager;
    /**
     * Guard for initLiveSdk, which is synchronized; it is set before the SDK calls, so a failing
     * init is not retried by later calls.
     */
    private volatile boolean liveSdkInitialized;

    /**
     * Set true only by the IM main-process init observer when it reports success, and never reset;
     * onActivityVisible and onAppEnterBackground return early while it is false.
     */
    private boolean mainProcessReady;

    @Override
    public void onCreate() {
        super.onCreate();
        // Reads the boolean manifest meta-data "is_oversea" (default false) into
        // FeatureFlags.isDebugMode, which later picks the sandbox payment SDK and skips
        // OpenInstall and background tasks.
        boolean isOversea = AppUtils.getMetaBoolean(this, "is_oversea", false);
        FeatureFlags.isDebugMode = isOversea; //开启 true,关闭 false
        Logger.debug("MainApplication ====" + FeatureFlags.isDebugMode);
        // IM init runs before initOnMainProcess and in every process; initNimSdk limits only its
        // observers and push setup to the main process.
        initNimSdk();
        initOnMainProcess();
    }

    @Override
    protected void onMainActivityShown(Activity activity) {
        super.onMainActivityShown(activity);

        // Female users with a pending speed match go to the match list here; male users get theirs
        // through onActivityVisible, since each handler returns early for the other gender.
        openPendingMatchForFemale(activity);
        // Runs after the pending-match step; it consumes a video/voice invite that the custom
        // notification observer stored while the app was in the background.
        handleVideoVoiceInvite(activity);
        Logger.debug("appForeground===" + mainProcessReady);
        // Removes every posted notification, including background invite and speed-match
        // notifications whose messages were just replayed above.
        NotificationHelper.clearAll(this);
        // The 1500 ms delay re-checks both call state and foreground state before stopping the
        // service, so a call that ended or an app that went back to the background in the meantime
        // is left alone.
        if (VideoCallManager.getInstance().isCalling()) {
            TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (VideoCallManager.getInstance().isCalling() && !BaseApplication.isInBackground) {
                        stopCallForegroundService();
                    }
                }
            }, 1500);
        }
    }

    /**
     * Stops the call service only when its static isRunning flag reports it running, so repeated
     * foreground events do not send extra stop requests.
     */
    private void stopCallForegroundService() {
        if (CallForegroundService.isRunning) {
            try {
                stopService(new Intent(this, CallForegroundService.class));
            } catch (ExecutionError e) {
            }
        }
    }

    /**
     * Starts the service once; callType is 2 for a video call and 1 otherwise, with an empty
     * notification_msg extra.
     */
    private void startCallForegroundService() {
        if (!CallForegroundService.isRunning) {
            Intent intent = new Intent(this, CallForegroundService.class);
            intent.putExtra("callType", VideoCallManager.getInstance().isVideoCall() ? 2 : 1);
            intent.putExtra("notification_msg", "");
            // From API 26 an app in the background must use startForegroundService, which is the
            // state this method is reached in; older versions use startService.
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    /**
     * The stored invite is cleared before the login check, so it is handled at most once and is
     * dropped when no user is logged in.
     */
    private void handleVideoVoiceInvite(Activity activity) {
        String handleVideoCallInviteMsg = LiveDataHub.getInstance().getVideoInviteMsg();
        Logger.info("handleVideoVoiceInviteMsg==" + handleVideoCallInviteMsg);
        if (!TextUtils.isEmpty(handleVideoCallInviteMsg)) {
            LiveDataHub.getInstance().setVideoInviteMsg(null);
            UserInfo user = UserSession.getInstance().getUser();
            if (user != null) {
                // The stored text is the raw custom notification content, parsed again here with
                // fastjson before it is passed to the navigator.
                JSONObject jsonObject = JSONObject.parseObject(handleVideoCallInviteMsg);
                ActivityNavigator.handleVideoCallInvite(jsonObject, activity);
            }
        }
    }

    @Override
    protected void onActivityVisible(Activity activity) {
        super.onActivityVisible(activity);
        // Skips pending speed matches until IM main-process init has succeeded.
        if (!mainProcessReady) {
            return;
        }
        // Only MainActivity shows a pending speed match; showPendingSpeedMatch then handles male
        // users only.
        if (LiveDataHub.getInstance().getPendingSpeedMatch() != null && activity instanceof MainActivity) {
            showPendingSpeedMatch((FragmentActivity) activity);
        }
    }

    @Override
    protected void onAppEnterBackground(Activity activity) {
        super.onAppEnterBackground(activity);
        // 音视频通话中 App 进入后台，延迟启动前台服务
        if (VideoCallManager.getInstance().isCalling()) {
            TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (VideoCallManager.getInstance().isCalling() && BaseApplication.isInBackground) {
                        startCallForegroundService();
                    }
                }
            }, 500);
        }
        Logger.debug("appBackground===" + mainProcessReady);
        if (!mainProcessReady) {
            return;
        }
        boolean isInBackground = MainApplication.isInBackground;
    }

    /**
     * Handles a pending speed match for male users: no user clears it, a female user leaves it for
     * openPendingMatchForFemale, and otherwise it is cleared and shown if fresh.
     */
    private void showPendingSpeedMatch(FragmentActivity currentAct) {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null) {
            LiveDataHub.getInstance().setPendingSpeedMatch(null);
            return;
        }
        SpeedMatchMsg pendingSpeedMatchMsg = LiveDataHub.getInstance().getPendingSpeedMatch();
        if (pendingSpeedMatchMsg == null || userInfo.isFemale()) {
            return;
        }
        // Cleared before the age and switch checks, so an expired or suppressed message is dropped
        // instead of retried on the next visible activity.
        LiveDataHub.getInstance().setPendingSpeedMatch(null);
        // Messages 60 seconds or older are ignored; for example a cTime of now minus 61000 ms
        // gives 61000, which is not below 60000, so no dialog.
        if (System.currentTimeMillis() - pendingSpeedMatchMsg.cTime >= 60 * 1000L) {
            return;
        }
        //是否允许速配
        if (GlobalConfigManager.getInstance().isSwitchMatchPop()) {
            return;
        }
        showVideoVoiceAnswerDialog(pendingSpeedMatchMsg, currentAct);
    }

    /**
     * Female counterpart of showPendingSpeedMatch, with the same clearing and 60 second rules.
     */
    private void openPendingMatchForFemale(Context currentAct) {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null) {
            LiveDataHub.getInstance().setPendingSpeedMatch(null);
            return;
        }
        SpeedMatchMsg pendingSpeedMatchMsg = LiveDataHub.getInstance().getPendingSpeedMatch();
        if (pendingSpeedMatchMsg == null || !userInfo.isFemale()) {
            return;
        }
        LiveDataHub.getInstance().setPendingSpeedMatch(null);
        if (System.currentTimeMillis() - pendingSpeedMatchMsg.cTime >= 60 * 1000L) {
            return;
        }
        // mediaType 2 opens the list with argument 1; any other media type passes 0.
        CommActivity.startSpeedMatchList(currentAct, pendingSpeedMatchMsg.mediaType == 2 ? 1 : 0);
    }

    /**
     * Installs a global creator so every picker from this library builds a new CustomPickerDialog
     * instead of its default dialog.
     */
    private void initPickerView() {
        org.jaaksi.pickerview.picker.BasePicker.sDefaultDialogCreator = new org.jaaksi.pickerview.dialog.IGlobalDialogCreator() {
            @Override
            public org.jaaksi.pickerview.dialog.IPickerDialog create(Context context) {
                return new CustomPickerDialog();
            }
        };
    }

    private void initOnMainProcess() {
        String processName = ProcessUtils.getProcessName(getApplicationContext());
        // The main process is the one whose name equals the package name; other processes of the
        // app skip all of the setup below.
        boolean mainProcess = getPackageName().equals(processName);
        if (mainProcess) {
            // Real payment and sharing SDK with the account id when not in debug mode; the sandbox
            // platform otherwise.
            if (!FeatureFlags.isDebugMode) {
                initThirdPlatformPay();
                String wxSecretKey = "YOUR_APP_KEY";
                ThirdPlatformSdk.init(this, wxSecretKey, false, AppFacade.getAccountId());
            } else {
                SandboxThirdPlatform.init(getApplicationContext());
            }
            com.faceunity.nama.FURenderer.initFURenderer(getApplicationContext());

            initImageLoaders();
            initAnalyticsAndPrivacy();
            initPickerView();

            LiveManager.getInstance().initSettings(getApplicationContext());
            // Live SDK init and the HTTP response cache run on a worker thread to keep them off
            // the main thread during launch.
            TaskExecutor.getInstance().getWorkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    initLiveSdk();
                    installHttpCache();
                }
            });

            emptyInitStep();
            emptyInitHook();
            VideoCacheManager.getInstance().init(getApplicationContext());
            // Initialize SmartRefreshLayout
            initSmartRefreshDefaults();
            runBackgroundTasks();
            initUtils();
            // Cancels every WorkManager job left from an earlier run of the app each time the main
            // process starts.
            WorkManager.getInstance(this).cancelAllWork();
            //toast
            ToastUtils.init(this, new PrimaryStyle(this));
            // Toasts appear at the bottom with a y offset of 300.
            ToastUtils.setGravity(Gravity.BOTTOM, 0, 300);
            initCommonComponents();
            // Runs after initAnalyticsAndPrivacy, which switches ApiUrls to the chosen
            // environment, so the base URL read here matches that environment.
            initHttpClient();
            initRxErrorHandler();
            initSensorsData();
        }
    }

    /**
     * Starts the analytics SDK with the environment's analytics URL, which was switched earlier by
     * initAnalyticsAndPrivacy.
     */
    private void initSensorsData() {
        String SA_SERVER_URL = ServerConfig.analyticsUrl;
        SAConfigOptions saConfigOptions = new SAConfigOptions(SA_SERVER_URL);
        // The auto-tracked event types are OR-ed into one bit mask: app start, click, screen view
        // and app end.
        saConfigOptions.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_START | SensorsAnalyticsAutoTrackEventType.APP_CLICK | SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN | SensorsAnalyticsAutoTrackEventType.APP_END)
                .enableAutoAddChannelCallbackEvent(true)
                .enableLog(false);
        SensorsDataAPI.startWithConfigOptions(this, saConfigOptions);
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("AppName", getString(R.string.sensors_app_name));
            json.put("name_type", getString(R.string.sensors_common_app_name));
            json.put("platform_type", "Android");
            // Super properties are attached to every later event; a JSONException from put is
            // printed and registration is skipped.
            SensorsDataAPI.sharedInstance().registerSuperProperties(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers one callback for payment and share results on PayRecordManager.
     */
    private void initThirdPlatformPay() {
        PayRecordManager.getInstance().setCallback(new PayCallback() {
            @Override
            public void onPayResult(boolean payResult, int code) {
                if (payResult) {
                    ToastUtils.show((Object) getText(R.string.pay_success));
                    MsgEvent event = new MsgEvent();
                    // Event type 23 is posted on the default EventBus after a successful payment.
                    event.setType(23);
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);
                } else {
                    // Code -2 fails without a toast; any other failure code shows the failure
                    // toast.
                    if (code != -2) {
                        ToastUtils.show((Object) getText(R.string.pay_failure));
                    }
                    UserInfo userInfo = UserSession.getInstance().getUser();
                    if (userInfo != null) {
                        // A failed recharge is tracked with the user's fields and the order data
                        // recorded in PayRecordManager, only when a user is logged in.
                        AnalyticsTracker.trackRechargeResult(
                                userInfo.getId(),
                                userInfo.getName(),
                                userInfo.getSex(),
                                PayRecordManager.getInstance().payType,
                                PayRecordManager.getInstance().orderId,
                                PayRecordManager.getInstance().productId,
                                PayRecordManager.getInstance().transactionNo,
                                false,
                                "wechatPayResult code=" + code,
                                "微信");
                    }
                }
                // Cleared after both outcomes and only after tracking, since tracking reads the
                // recorded payType, orderId, productId and transactionNo.
                PayRecordManager.getInstance().clearRecord();
            }

            @Override
            public void onShareSuccess(String platform) {
                // The "is_live_share" preference is a one-shot flag: success or cancel posts event
                // 1001 and resets it, while a denied share leaves it set.
                if (PreferenceStore.getBoolean("is_live_share", false)) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(1001);
                    org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
                    PreferenceStore.setBoolean("is_live_share", false);
                }
                // A non-empty platform is also sent as event 39 with the platform as content.
                if (!TextUtils.isEmpty(platform)) {//记录分享出去的渠道
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(39);
                    msgEvent.setContent(platform);
                    org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
                }
            }

            @Override
            public void onShareDenied() {
                ToastUtils.show((Object) getString(R.string.deny_authorization));
            }

            @Override
            public void onShareCancel() {
                if (PreferenceStore.getBoolean("is_live_share", false)) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(1001);
                    org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
                    PreferenceStore.setBoolean("is_live_share", false);
                }
            }
        });
    }

    /**
     * Routes the BitmapPool library's bitmap and array requests into Glide's pools, so both
     * libraries share one set of recycled buffers.
     */
    private void initImageLoaders() {
        BitmapPool.init(getApplicationContext(), new BitmapProvider() {
            @Override
            public void putBitmap(Bitmap bitmap) {
                // Each call looks up the Glide instance through Glide.get on the application
                // context.
                Glide.get(getApplicationContext()).getBitmapPool().put(bitmap);
            }

            @Override
            public Bitmap getBitmap(int width, int height, Bitmap.Config config) {
                return Glide.get(getApplicationContext()).getBitmapPool().get(width, height, config);
            }
        }, new DrawableProvider() {
            @Override
            public <T> void put(T obj) {
                Glide.get(getApplicationContext()).getArrayPool().put(obj);
            }

            @Override
            public <T> T get(int size, Class<T> clazz) {
                return Glide.get(getApplicationContext()).getArrayPool().get(size, clazz);
            }

        });

        // The SVGA parser reuses the shared executor; the cast requires ExecutorFactory to return
        // a ThreadPoolExecutor, otherwise it throws ClassCastException.
        com.opensource.svgaplayer.SVGAParser.Companion.setThreadPoolExecutor((ThreadPoolExecutor) ExecutorFactory.getInstance().getExecutor());
        com.opensource.svgaplayer.SVGAParser.Companion.shareParser().init(getApplicationContext());
    }

    /**
     * Synchronized together with the volatile flag so that concurrent callers run the live SDK
     * setup only once; later callers return at once.
     */
    public synchronized void initLiveSdk() {
        if (liveSdkInitialized) {
            return;
        }
        liveSdkInitialized = true;
        LiveManager.getInstance().initLogging(getApplicationContext());
        LiveManager.getInstance().init(getApplicationContext(), ServerConfig.licenseKey);
        // The beauty preprocessor is built first because CameraVideoManager takes it as a
        // constructor argument.
        BeautyPreprocessor mPreprocessor = new BeautyPreprocessor(getInstance());
        cameraVideoManager = new CameraVideoManager(getInstance(), mPreprocessor);
    }

    /**
     * Reads manifest flags, switches the server environment, and initializes SDKs only after the
     * user has accepted one of the two privacy agreements.
     */
    private void initAnalyticsAndPrivacy() {
        boolean disableExamine = AppUtils.getMetaBoolean(getApplicationContext(), "disabled_sms_verify", false);//true 屏蔽下方短信认证,false 不屏蔽
        boolean enabledLog = AppUtils.getMetaBoolean(getApplicationContext(), "is_enabled_log", false); //控制打印日志
        // http_mode defaults to 3 and is passed to MessageVerifier, ApiUrls and ServerConfig, so
        // all three use the same environment code.
        int mCode = AppUtils.getMetaInt(getApplicationContext(), "http_mode", 3);
        MessageVerifier.getInstance().setEnvCode(mCode);

        Logger.enabled = enabledLog;
        ApiUrls.switchEnvironment(mCode);
        ServerConfig.switchEnvironment(mCode);

        // In mode 3 the analytics SDK is always pre-initialized; its full init, page
        // auto-collection, anti-fraud and OpenInstall wait for a stored privacy consent.
        if (mCode == 3) {
            UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", getChannelName()); //预初始化UmSDK
            if (PreferenceStore.getBoolean("is_agree_privacy", false) || PreferenceStore.getBoolean("is_agree_quick_privacy", false)) {
                UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);  //初始化UmSDK
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                AntiFraudUtils.initAntiFraud(this);

                if (!FeatureFlags.isDebugMode) {
                    OpenInstall.init(this);//初始化OpenInstall
                }
            }
        } else {
            // In other modes, registerReceiver2 runs only when logging is enabled from the
            // is_enabled_log flag.
            if (Logger.isEnabled()) {
                ImMessageManager.getInstance().registerReceiver2();
            }
            if (PreferenceStore.getBoolean("is_agree_privacy", false) || PreferenceStore.getBoolean("is_agree_quick_privacy", false)) {
                if (!FeatureFlags.isDebugMode) {
                    OpenInstall.init(this);//初始化OpenInstall
                }
            }
        }
        // Uses the base URL already switched above as the live SDK channel.
        LiveManager.getInstance().setChannel(ApiUrls.apiBaseUrl);

        // FeatureFlags.isShareEnabled takes the value of the disabled_sms_verify meta-data,
        // default false.
        FeatureFlags.isShareEnabled = disableExamine;
    }

    private void initUtils() {
        FrescoUtils.initFresco(this);
    }

    private void runBackgroundTasks() {
        // Returns immediately in debug mode, so no worker task is queued.
        if (FeatureFlags.isDebugMode) {
            return;
        }
        //异步线程
        TaskExecutor.getInstance().getWorkExecutor().execute(() -> {
            placeholderTask();
        });
    }

    private void initSmartRefreshDefaults() {
        // Lets AppCompat load vector drawables from resources on platform versions without native
        // support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // These setters are static, so every SmartRefreshLayout made afterwards gets this
        // initializer and these header and footer creators.
        SmartRefreshLayout.setDefaultRefreshInitializer((context, layout) -> {
            configureRefreshLayout(context, layout);
        });
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            return createRefreshHeader(context, layout);
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            return createRefreshFooter(context, layout);
        });

        // CustomSmartRefreshLayout has its own creators, so its header and footer differ from the
        // plain layout's.
        CustomSmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            return createCustomRefreshHeader(context, layout);
        });
        CustomSmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            return createCustomRefreshFooter(context, layout);
        });
    }

    /**
     * Default behavior for each new layout: bounce and auto load-more on, over-scroll drag off,
     * and no load-more when content does not fill the view.
     */
    private static void configureRefreshLayout(Context context, com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
        layout.setEnableOverScrollBounce(true);
        layout.setEnableHeaderTranslationContent(true);
        layout.setEnableOverScrollDrag(false);
        layout.setEnableScrollContentWhenLoaded(true);
        layout.setEnableAutoLoadMore(true);
        layout.setEnablePureScrollMode(false);
        layout.setEnableFooterFollowWhenLoadFinished(false);
        layout.setEnableLoadMoreWhenContentNotFull(false);
        layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
        // Sets the string tag on the layout's own view.
        layout.getLayout().setTag("close egg");
    }

    /**
     * Sets the primary colors again, to black and white, and a header inset of 10 dp in pixels,
     * for example 30 px at density 3.0.
     */
    private com.scwang.smartrefresh.layout.api.RefreshHeader createRefreshHeader(Context context, com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
        layout.setPrimaryColorsId(R.color.black, android.R.color.white);
        layout.setHeaderInsetStart(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        MaterialHeader header = new MaterialHeader(context);
        header.setColorSchemeResources(R.color.black);
        return header;
    }

    private static com.scwang.smartrefresh.layout.api.RefreshFooter createRefreshFooter(Context context, com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
        // Plain layouts get a white classic footer.
        return new ClassicsFooter(context).setPrimaryColor(Color.WHITE);
    }

    private static com.scwang.smartrefresh.layout.api.RefreshHeader createCustomRefreshHeader(Context context, com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
        return new CustomRefreshHeader(context);
    }

    private static com.scwang.smartrefresh.layout.api.RefreshFooter createCustomRefreshFooter(Context context, com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
        // Custom layouts get a white classic footer with title size 14 and a gray accent parsed
        // from "#999999".
        return new ClassicsFooter(context).setTextSizeTitle(14f).setAccentColor(Color.parseColor("#999999")).setPrimaryColor(Color.WHITE);
    }

    private static void placeholderTask() {
    }

    private void emptyInitStep() {
    }

    private void emptyInitHook() {
    }

    private void enableBusinessFeature() {
        // Runs on a worker thread through initCommonAndNetworkStatus and loads the global config
        // with the argument true.
        GlobalConfigManager.getInstance().loadGlobalConfig(true);
    }

    /**
     * initCache runs on the calling thread; the context-based cache init, network status and
     * config load follow on a worker thread.
     */
    private void initCommonComponents() {
        CacheManager.getInstance().initCache();
        TaskExecutor.getInstance().getWorkExecutor().execute(() -> {
            initCommonAndNetworkStatus();
        });
    }

    private void initCommonAndNetworkStatus() {
        CacheManager.getInstance().init(getApplicationContext());
        NetworkStatus.getInstance().init(getApplicationContext());
        enableBusinessFeature();
    }

    private void initRxErrorHandler() {
        // Every error that reaches RxJava's global hook is passed to onRxError, whose empty body
        // means such errors are not rethrown to the thread's uncaught-exception handler.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(error -> {
            onRxError(error);
        });
    }

    private static void onRxError(Throwable error) throws Exception {
    }

    /**
     * Configures the shared HTTP client; it reads ApiUrls.apiBaseUrl, so it must run after the
     * environment switch.
     */
    private void initHttpClient() {
        HttpClient.init(this);
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpParams httpParams = new HttpParams();
        // Timeouts are 15000 ms each; one retry after 500 ms plus 500 ms per retry; the cache
        // holds 50 MiB, 52428800 bytes, under cache version 1.
        HttpClient.getInstance()
                .setBaseTag("RxEasyHttp", false)
                .setConnectTimeout(1000 * 15)  //connection  超时
                .setReadTimeout(1000 * 15) // read 超时
                .setWriteTimeout(1000 * 15) //write 超时
                .setRetryCount(1) //超时重试的次数
                .setRetryDelay(500) //超时重试的延迟时间
                .setRetryIncreaseDelay(500) //超时重试叠加延时
                .setBaseUrl(ApiUrls.apiBaseUrl)
                //设置缓存策略
                .setCacheStrategy(new CacheStrategy())
                //设置缓存最大值
                .setCacheMaxSize(50 * 1024 * 1024L)
                //设置缓存版本号
                .setCacheVersion(1)
                .setHostnameVerifier(new UnsafeHostnameVerifier(ApiUrls.apiBaseUrl))//全局访问规则
                .setCertificates(new InputStream[0])
                .addInterceptor(new AuthInterceptor())
                .addInterceptor(new HeadersInterceptor());

    }

    /**
     * Initializes the IM SDK with the saved login info; in the main process it also registers a
     * one-shot init observer, push services, notification settings and message observers.
     */
    private void initNimSdk() {
        // SDK初始化（启动后台服务，若已经存在用户登录信息，SDK 将完成自动登录）
        NIMClient.init(this, UserSession.getInstance().buildLoginInfo(), NimSdkConfig.buildSdkOptions(this));
        if (NIMUtil.isMainProcess(this)) {
            // The observer unregisters itself with false on its first event, so mainProcessReady
            // is set from one result only and stays false on a null or false result.
            NIMClient.getService(SdkLifecycleObserver.class).observeMainProcessInitCompleteResult(new Observer<Boolean>() {
                @Override
                public void onEvent(Boolean result) {
                    onMainProcessInit(result);
                }

                public void onMainProcessInit(Boolean result) {
                    NIMClient.getService(SdkLifecycleObserver.class).observeMainProcessInitCompleteResult(this, false);
                    Logger.debug("NIMClient MainProcessInitComplete========>");
                    if (result == null || !result) {
                        return;
                    }
                    if (!mainProcessReady) {
                        mainProcessReady = true;
                    }
                }
            }, true);

            // Runs before the notification toggle and the push handler registration.
            initPushServices();
            // 初始化消息提醒
            NIMClient.toggleNotification(NotificationPrefs.isNotifyToggle());
            AccountManager.getInstance().setPushEnabled(true);
            ActivityMgr.INST.init(BaseApplication.getInstance());
            com.heytap.msp.push.HeytapPushManager.init(this.getApplicationContext(), true);
            NIMPushClient.registerMixPushMessageHandler(new NimMixPushHandler());
            registerNimObservers();
        }
    }

    private void registerNimObservers() {

        // speedMatchObserver is a field initialized with the object, so it exists by the time this
        // method runs from onCreate.
        ImManager.getInstance().getEventHandler().observeChatSingle(speedMatchObserver, true);
        // Custom notifications are parsed as JSON; in the background some types become system
        // notifications, and every parsed object is then forwarded to ImManager.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification result) {
                onCustomNotification(result);
            }

            public void onCustomNotification(CustomNotification result) { //自定义通知消息 普通文本消息
                if (result == null) {
                    return;
                }
                String content = result.getContent();
                try {
                    JSONObject jsonObject = JSON.parseObject(content);
                    // Background only: an invite is stored for replay in handleVideoVoiceInvite
                    // and posted as a notification; chat_type 2 selects the video text, others the
                    // voice text.
                    if (isInBackground && jsonObject != null && jsonObject.containsKey("id")) {//app后台时拨打进来的视频消息显示
                        int id = jsonObject.getIntValue("id");
                        if (id == PushMicNotificationType.VIDEO_CALL_INVITE.getCode()) {//视频邀请
                            String userName = jsonObject.getString("user_name");
                            String msg = jsonObject.getInteger("chat_type") == 2 ? getString(R.string.dt_invite_video_call) : getString(R.string.dt_invite_voice_call);
                            LiveDataHub.getInstance().setVideoInviteMsg(content);
                            NotificationSender.showNotification(BaseApplication.getInstance(), PushMicNotificationType.VIDEO_CALL_INVITE.getCode(), userName, msg, jsonObject.toString());
                        } else if (id == PushMicNotificationType.VIDEO_CALL_CANCEL.getCode() ||
                                id == PushMicNotificationType.VIDEO_CALL_SEVER_CANCEL.getCode() ||
                                id == PushMicNotificationType.VIDEO_CALL_ABNORMAL_CANCEL.getCode()) {
                            //收到取消邀请消息
                            LiveDataHub.getInstance().setVideoInviteMsg(null);
                        } else if (id == PushMicNotificationType.OTHER_ONLINE_MSG.getCode()) {
                            if (jsonObject.containsKey("msg")) {
                                NotificationSender.showTextNotification(BaseApplication.getInstance(), PushMicNotificationType.OTHER_ONLINE_MSG.getCode(),
                                        getString(R.string.app_name), jsonObject.getString("msg"));
                            }
                        }
                    }
                    // The other-online message is shown in the foreground too, so it produces a
                    // notification in both states.
                    if (!isInBackground && jsonObject != null && jsonObject.containsKey("id") && jsonObject.getIntValue("id") == PushMicNotificationType.OTHER_ONLINE_MSG.getCode()) {
                        if (jsonObject.containsKey("msg")) {
                            NotificationSender.showTextNotification(BaseApplication.getInstance(), PushMicNotificationType.OTHER_ONLINE_MSG.getCode(),
                                    getString(R.string.app_name), jsonObject.getString("msg"));
                        }
                    }
                    // Each parsed object is wrapped as command 12, type 2 and passed to ImManager
                    // as Gson JSON; a parse exception skips this step for that message.
                    if (jsonObject != null) {
                        ReceiveMsgBean receiveMsgBean = new ReceiveMsgBean();
                        receiveMsgBean.setCommand(12);
                        receiveMsgBean.setType(2);
                        receiveMsgBean.setMsg(jsonObject.toString());
                        String msg = new Gson().toJson(receiveMsgBean);
                        Logger.info(" receiveMsg  msg= " + msg);
                        ImManager.getInstance().receiveMessage(msg);
                    }
                } catch (Exception e) {
                }

            }
        }, true);
    }

    /**
     * Routes IM speed-match messages by id: new matches, invalidated matches and large recharge
     * tips.
     */
    private final MsgObserver<JSONObject> speedMatchObserver = new MsgObserver<JSONObject>() {

        @Override
        public void onMessage(JSONObject message) {
            Logger.debug("receiver msg ===" + message);
            // The whole message maps to SpeedMatchMsg, and its id field picks the branch below.
            SpeedMatchMsg speedMatchMsg = message.toJavaObject(SpeedMatchMsg.class);
            if (speedMatchMsg.id == PushMicNotificationType.SPEED_MATCH_MSG.getCode()) {
                UserInfo userInfo = UserSession.getInstance().getUser();
                if (userInfo == null) {
                    return;
                }
                // With speed match off or the pop switch on, only the floating manager is updated;
                // dispatchSpeedMatch acts for female users only.
                if (!AppSettings.getInstance().isSpeedMatchEnabled()) {
                    Logger.debug("速配弹窗已关闭===============>");
                    dispatchSpeedMatch(speedMatchMsg, userInfo, true, false);
                    return;
                }

                if (GlobalConfigManager.getInstance().isSwitchMatchPop()) {
                    Logger.debug("已弹出速配弹窗===============>");
                    dispatchSpeedMatch(speedMatchMsg, userInfo, true, false);
                    return;
                }
                // A match from a user who already has an invitation only refreshes it, with the
                // floating call flag false.
                if (LiveFloatingManager.getInstance().hasInvitation(speedMatchMsg.user_id)) {
                    Logger.debug("receiver speedMatchMsg 消息已存在 更新消息列表===");
                    dispatchSpeedMatch(speedMatchMsg, userInfo, false, false);
                    return;
                }
                // A female user in the background gets a notification, and the message is saved
                // for openPendingMatchForFemale.
                if (isInBackground && userInfo.isFemale()) {
                    showSpeedMatchNotification(message, speedMatchMsg, true);
                }
                Activity currentAct = ActivityStack.getInstance().getTopActivity();
                Logger.debug("MainApplication.isAppBackground==" + isInBackground);
                // With no usable FragmentActivity on top, a male user in the background gets a
                // notification and the message is saved for showPendingSpeedMatch.
                if (!(currentAct instanceof FragmentActivity) || currentAct.isFinishing()) {
                    if (!userInfo.isFemale() && isInBackground) {
                        showSpeedMatchNotification(message, speedMatchMsg, true);
                    }
                    Logger.debug("currentAct  ==" + currentAct);
                } else {
                    // During a call no dialog is shown; control falls through to the dispatch at
                    // the end.
                    if (currentAct instanceof VoiceCallActivity || currentAct instanceof VideoCallActivity || currentAct instanceof CallActivity) {
                        Logger.debug("当前用户正在通话中===============>");
                    } else {
                        // A female user in the foreground gets the floating handler with its
                        // notification flag set; in the background she falls through to the plain
                        // dispatch.
                        if (userInfo.isFemale()) {
                            if (!isInBackground) {//在前台
                                dispatchSpeedMatch(speedMatchMsg, userInfo, true, true);
                                return;
                            }
                        } else {
                            // A male user gets the answer dialog directly; in the background a
                            // notification is posted too, but not saved, since the dialog already
                            // shows the match.
                            if (isInBackground) {
                                showSpeedMatchNotification(message, speedMatchMsg, false);
                            }
                            showVideoVoiceAnswerDialog(speedMatchMsg, (FragmentActivity) currentAct);
                            return;
                        }
                    }
                }
                // Example: a female user in the background with MainActivity on top gets the saved
                // notification above, then reaches this call with true and false.
                dispatchSpeedMatch(speedMatchMsg, userInfo, true, false);
            } else if (speedMatchMsg.id == PushMicNotificationType.SPEED_MATCH_INVALID_MSG.getCode()) {
                // The invalid match is removed by matchId. The speed match notification is
                // cancelled in any state, since one may have been posted earlier while in the
                // background, then the floating invite is updated.
                LiveDataHub.getInstance().removeSpeedMatch(speedMatchMsg.matchId);
                NotificationHelper.cancel(getInstance(), PushMicNotificationType.SPEED_MATCH_MSG.getCode());
                Logger.debug("速配邀请已失效===============>" + speedMatchMsg);
                LiveFloatingManager.getInstance().updateMatchInvite(speedMatchMsg);
            } else if (speedMatchMsg.id == PushMicNotificationType.LARGE_RECHARGE_TIPS.getCode()) {
                //大额充值提醒
                TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity currentAct = ActivityStack.getInstance().getTopActivity();
                        if (currentAct instanceof FragmentActivity) {
                            FragmentActivity fragmentActivity = (FragmentActivity) currentAct;
                            DialogStyleData dialogStyleData = new DialogStyleData();
                            dialogStyleData.singleBtn = true;
                            dialogStyleData.msg = getString(R.string.consume_reminder);
                            dialogStyleData.msgColor = androidx.core.content.ContextCompat.getColor(fragmentActivity, R.color.color_333333);
                            dialogStyleData.singleBtnSelected = true;
                            dialogStyleData.singleBtnText = getString(R.string.i_know_l);
                            dialogStyleData.singleBtnColor = androidx.core.content.ContextCompat.getColor(fragmentActivity, R.color.color_BCBCC4);
                            AppAlertDialogFragment.newInstanceWithStyle(dialogStyleData)
                                    .show(fragmentActivity.getSupportFragmentManager(), "AppAlertDialogFragment");
                        }
                    }
                }, 1000 * 8);
            }
        }
    };

    /**
     * The dialog cannot be cancelled by back or outside taps; showSafely takes the fragment
     * manager and a fixed tag.
     */
    private void showVideoVoiceAnswerDialog(SpeedMatchMsg speedMatchMsg, FragmentActivity fragmentActivity) {
        VideoVoiceAnswerDialogFragment dialogFragment = VideoVoiceAnswerDialogFragment.newInstance(speedMatchMsg);
        dialogFragment.setCancelable(false);
        dialogFragment.showSafely(fragmentActivity.getSupportFragmentManager(), "VideoVoiceAnswerDialogFragment");
    }

    /**
     * isSaveData stores the message as the pending match, so it is replayed when the app returns
     * to the foreground.
     */
    private void showSpeedMatchNotification(JSONObject message, SpeedMatchMsg speedMatchMsg, boolean isSaveData) {
        Context applicationContext = getInstance();
        boolean isSpeedMatchInvite = speedMatchMsg.isSpeedMatchInvite();
        if (isSaveData) {
            LiveDataHub.getInstance().setPendingSpeedMatch(speedMatchMsg);
        }
        // The title is the app name, and the text depends on isSpeedMatchInvite; the full message
        // JSON is the payload.
        NotificationSender.showCustomNotification(getInstance(), PushMicNotificationType.SPEED_MATCH_MSG.getCode(), getInstance().getString(R.string.app_name),
                isSpeedMatchInvite ? applicationContext.getString(R.string.receiver_first_speed_match_msg) : applicationContext.getString(R.string.receiver_speed_match_msg), message.toJSONString());
    }

    /**
     * Forwards to the floating manager for female users only; for male users it does nothing.
     */
    private void dispatchSpeedMatch(SpeedMatchMsg speedMatchMsg, UserInfo userInfo, boolean isCallFloating, boolean showNotification) {
        if (userInfo.isFemale()) {
            LiveFloatingManager.getInstance().handleSpeedMatchMsg(speedMatchMsg, isCallFloating, showNotification);
        }
    }

    private void initPushServices() {
        // AppFacade is initialized with the storage config before MessageInitializer, the mix push
        // config and the user listener are set.
        AppConfig config = createCacheConfig();
        AppFacade.init(this, config);
        MessageInitializer.init();
        AppFacade.setMixPushConfig(new PushPayloadBuilder());
        AppFacade.setUserListener(new UserListenerImpl());
    }

    private AppConfig createCacheConfig() {
        AppConfig config = new AppConfig();
        // The storage root is the NIM storage root path with "/calvevik" appended.
        config.rootPath = NimSdkConfig.getStorageRootPath(this) + "/calvevik";
        return config;
    }

    /**
     * Installs the platform HttpURLConnection response cache in the app cache directory with 128
     * MiB, 134217728 bytes; on IOException the trace is printed and no cache is installed.
     */
    private void installHttpCache() {
        try {
            HttpResponseCache.install(getCacheDir(), 128 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        //释放SDK
        LiveManager.getInstance().release();
    }

    /**
     * Returns null until the worker thread started in initOnMainProcess has finished initLiveSdk.
     */
    public CameraVideoManager getCameraVideoManager() {
        return cameraVideoManager;
    }


    /**
     * 获取渠道名称
     */
    private String getChannelName() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The meta-data key is the text of the calvevik_channel string resource. An empty string
            // is returned only when the package lookup fails.
            return appInfo.metaData.getString(getText(R.string.calvevik_channel).toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The stored host appears only in log lines; verify logs both names and returns whatever the
     * platform default hostname verifier decides for that hostname and session.
     */
    public static class UnsafeHostnameVerifier implements HostnameVerifier {
        private final String host;

        UnsafeHostnameVerifier(String host) {
            this.host = host;
            Logger.info("###############　UnSafeHoHeytapPushManagerstnameVerifier " + host);
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            Logger.info("############### verify " + hostname + " " + host);
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
