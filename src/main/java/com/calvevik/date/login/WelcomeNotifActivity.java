/*
 * Acts as the launch screen: it decides whether to end itself, reads any deep link, and routes to
 * login, advertising, registration or the main screen. On a first launch in the process,
 * navigation waits 300 ms after initData and finishes instead if the screen is no longer resumed;
 * later launches route from onCreate directly. Routing depends on stored login tokens and the
 * advertising list, and for logged-in users on notification extras in the current intent. A
 * one-time layout listener also compares the visible content height with the display height and
 * publishes the result to FeatureFlags, a preference and TransparentBarManager.
 */
package com.calvevik.date.login;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.main.home.shortvideo.TransparentBarManager;
import com.calvevik.date.message.util.ListUtils;
import com.calvevik.date.model.AppBootEvent;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityHelper;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.QuickLoginHelper;
import com.calvevik.date.utils.StatusBarUtils;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.qcloud.ugckit.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeNotifActivity extends BaseActivity {

    private Handler mainHandler;
    private boolean resumed;
    private boolean delayScheduled;
    /**
     * Set only by markNavigated on a first launch, so onNewIntent then leaves routing to the
     * delayed runnable instead of routing twice.
     */
    private boolean navigated = false;
    /**
     * Static, so it outlives this instance for the rest of the process; initData clears it when it
     * schedules the delayed navigation.
     */
    private static boolean firstLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate===");
        // True means the activity already called finish, so no further setup runs.
        if (initDialogProvider()) return;
        setupNavBarDetection();
        if (savedInstanceState != null) {
            // A recreated activity gets an empty intent so its old deep link and notification
            // extras are not handled a second time.
            setIntent(new Intent());
        }
        if (getIntent() != null) {
            parseDeepLink(getIntent());
        }
        // Only a first launch relies on the delayed runnable from initData; otherwise routing
        // happens now.
        if (!firstLaunch) {
            navigateNext();
        } else {
            markNavigated();
        }
    }

    private boolean initDialogProvider() {
        // Not being the task root means the app already has a task below this screen; an empty
        // action keeps the normal flow.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            Logger.debug("intent action===" + action);
            if (TextUtils.isEmpty(action)) {
                Logger.debug("intent not ACTION_MAIN===" + action);
                return false;
            }
            // A launcher MAIN intent or any of the three invite actions finishes this screen
            // instead of starting a new flow.
            boolean isMainAction = intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN);
            if (!isMainAction) {
                isMainAction = TextUtils.equals(action, "speed_match_invite_msg_action");
            }
            if (!isMainAction) {
                isMainAction = TextUtils.equals(action, "video_voice_invite_msg_action");
            }
            if (!isMainAction) {
                isMainAction = TextUtils.equals(action, "other_onlive_msg_action");
            }
            if (isMainAction) {
                mainActivityShown = true;
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("onNewIntent===");
        setIntent(intent);
        parseDeepLink(intent);
        // While navigated is true the new intent is only stored; the delayed runnable later reads
        // it through getIntent.
        if (!navigated) {
            navigateNext();
        }
    }

    private void markNavigated() {
        navigated = true;
    }

    private void setupNavBarDetection() {
        final View content = findViewById(android.R.id.content);
        final ViewTreeObserver viewTreeObserver = content.getViewTreeObserver();

        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call so the measurement runs once per activity.
                    content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    final Rect rect = new Rect();
                    content.getGlobalVisibleRect(rect);
                    final int visibleHeight = rect.bottom - rect.top;
                    Point point = new Point();
                    getWindowManager().getDefaultDisplay().getRealSize(point);
                    // Example: a real display height of 2400 and visible content of 2280 set the
                    // flag true; equal heights set it false.
                    if (visibleHeight != point.y) {
                        FeatureFlags.isPaymentEnabled = true;
                    } else {
                        FeatureFlags.isPaymentEnabled = false;
                    }
                    // The flag is persisted as 1 or 0 under "is_bottom_nav_bar_enabled".
                    PreferenceHelper.getInstance(MainApplication.getInstance()).put("is_bottom_nav_bar_enabled", FeatureFlags.isPaymentEnabled ? 1 : 0);
                    int statusBar = StatusBarUtils.getStatusBarHeight(WelcomeNotifActivity.this);
                    final int defaultVolumeHeight = Math.round(getResources().getDimension(R.dimen.sw_dp_38));
                    // Passes the visible height, the status bar height and the sw_dp_38 dimension
                    // rounded to pixels.
                    TransparentBarManager.getInstance().updateTransparentBars(visibleHeight, statusBar, defaultVolumeHeight);
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        resumed = true;
        // A stored non-empty account is passed to the Sensors analytics login.
        if (!TextUtils.isEmpty(PreferenceStore.getString3("account", ""))) {
            SensorsDataAPI.sharedInstance().login(PreferenceStore.getString2("account"));
        }
        // Only the first instance in the process schedules the delay; delayScheduled also stops a
        // second initData call on this instance from scheduling another.
        if (!delayScheduled && firstLaunch) {
            firstLaunch = false;
            delayScheduled = true;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the user left or the activity is closing when the 300 ms pass, it
                    // finishes instead of routing.
                    if (isFinishing() || isDestroyed() || !resumed) {
                        finish();
                        return;
                    }
                    navigateNext();
                }
            }, 300);
        }
    }

    private void navigateNext() {
        String accessToken = PreferenceStore.getString3("access_token", "");
        String loginTempId = PreferenceStore.getString3("login_temp_id", "");
        // No access token and no temporary login id means the user is not logged in.
        if (TextUtils.isEmpty(accessToken) && TextUtils.isEmpty(loginTempId)) {
            String advertisingList = PreferenceStore.getString3("advertising_list", "");
            if (TextUtils.isEmpty(advertisingList)) {
                if (!FeatureFlags.isDebugMode) {
                    // In this branch the activity stays open and is attached to ActivityHelper;
                    // onDestroy detaches it.
                    QuickLoginHelper quickLoginHelper = new QuickLoginHelper(this, false, true, false, false);
                    quickLoginHelper.startQuickLogin();
                    ActivityHelper.attach(this);
                } else {
                    ActivityNavigator.startActivity(this, LoginSelectActivity.class);
                    finish();
                }
            } else {
                ActivityNavigator.startActivity(this, AdvertisingActivity.class);
                finish();
            }
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                // Any one of these five extras counts as an opened notification.
                if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT") ||
                        intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_SESSION_CONTENT") ||
                        intent.hasExtra("extra_notify_room_info") ||
                        intent.hasExtra("extra_notify_id") ||
                        intent.hasExtra("extra_notify_notice_info")) {
                    handleNotification(intent);
                } else {
                    goToHome();
                }
            } else {
                goToHome();
            }
        }
    }

    /**
     * 跳转链接 跳转 app
     */
    private void parseDeepLink(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();  // Get scheme
            String host = uri.getHost();  // Get host
            String path = uri.getPath();  // Get path
            if ("calvevik".equals(scheme) && "jp.app".equals(host) && "/openwith".equals(path)) {
                Set<String> propertyNames = uri.getQueryParameterNames();
                if (propertyNames != null) {
                    AppBootEvent event = null;
                    // Example: ?type=3&params=abc posts an event with type 3 and params abc; a
                    // type key that is present but empty keeps the event with its default type.
                    if (propertyNames.contains("type")) {
                        String value = uri.getQueryParameter("type");
                        event = new AppBootEvent();
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                event.type = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                Logger.debug("parseNotifyIntent invalid type==" + value);
                                // A non-numeric type drops the event, so params is then ignored as
                                // well.
                                event = null;
                            }
                        }
                    }
                    if (propertyNames.contains("params")) {
                        String value = uri.getQueryParameter("params");
                        // Params without a type key are discarded because no event exists yet.
                        if (event != null) {
                            if (!TextUtils.isEmpty(value)) {
                                event.params = value;
                            }
                        }
                    }
                    if (event != null) {
                        Logger.debug("parseNotifyIntent ==" + event);
                        GlobalConfigManager.getInstance().postBootEvent(event);
                    }
                    Logger.debug("parseNotifyIntent getData==>" + uri + " scheme =" + scheme + ": host=" + host + "; path=" + path + "; queryParameterNames=" + propertyNames);
                }
            }
        }
    }

    /**
     * 进入首页
     */
    private void goToHome() {
        String advertisingList = PreferenceStore.getString3("advertising_list", "");
        // A non-empty advertising list goes to AdvertisingActivity first; otherwise the
        // unfinished-profile flag picks RegisterInfoActivity over MainActivity.
        if (TextUtils.isEmpty(advertisingList)) {
            boolean isNotComplete = PreferenceStore.getBoolean2("login_not_complete_user_info", false);
            if (isNotComplete) {
                ActivityNavigator.startActivity(this, RegisterInfoActivity.class);
            } else {
                ActivityNavigator.startActivity(this, MainActivity.class);
            }
            finish();
        } else {
            ActivityNavigator.startActivity(this, AdvertisingActivity.class);
            finish();
        }
    }

    /**
     * 处理推送
     */
    private void handleNotification(Intent intent) {
        String roomInfo = null;
        String type = null;
        String noticeInfo = null;
        try {
            // The three string extras are read before the IM content, so a failure while parsing
            // that content still leaves them available for routing.
            if (intent.hasExtra("extra_notify_notice_info")) {
                noticeInfo = intent.getStringExtra("extra_notify_notice_info");
            }
            if (intent.hasExtra("extra_notify_room_info")) {
                roomInfo = intent.getStringExtra("extra_notify_room_info");
            }
            if (intent.hasExtra("extra_notify_id")) {
                type = intent.getStringExtra("extra_notify_id");
            }
            if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
                if (!ListUtils.isEmpty(messages) && messages.size() <= 1) {
                    IMMessage message = messages.get(0);
                }
            } else if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_SESSION_CONTENT")) {
                String info = intent.getStringExtra("com.netease.nim.EXTRA.NOTIFY_SESSION_CONTENT");
                JSONArray array = new JSONArray(info);
                if (array.length() > 0 && array.length() < 2) {
                    JSONObject object = array.optJSONObject(0);
                    String uuid = object.optString("uuid");
                    String sessionId = object.optString("sessionId");
                    int sessionTypeValue = object.optInt("sessionType");
                    SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(sessionTypeValue);
                    long time = object.optLong("time");
                    IMMessage message = MessageBuilder.createEmptyMessage(sessionId, sessionType, time);
                }
            }
        } catch (Throwable throwable) {
            // Malformed extras are ignored; navigate with whatever was read
        }
        // Priority is notice info, then room info, then id "103"; for example, room info together
        // with id "103" opens the room info in mode 1.
        if (!TextUtils.isEmpty(noticeInfo)) {
            MainActivity.startWithVoiceVideoInfo(this, noticeInfo);
            finish();
        } else if (!TextUtils.isEmpty(roomInfo)) {
            MainActivity.startWithRoomInfo(this, roomInfo, 1);
            finish();
        } else if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "103")) {
            // Mode 2 passes the id itself instead of room info.
            MainActivity.startWithRoomInfo(this, type, 2);
            finish();
        } else {
            goToHome();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed is read by the delayed runnable to choose between routing and finishing.
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with ActivityHelper.attach in the quick-login branch.
        ActivityHelper.detach(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        if (mainHandler != null) {
            // Dropping pending callbacks keeps the delayed navigation from running after finish.
            mainHandler.removeCallbacksAndMessages(null);
        }
        super.finish();
    }
}
