/*
 * Keeps the signed-in user's session in one process-wide object: access token, account id, the
 * in-memory UserInfo, and the Agora uid and RTM token. The token and account are reloaded from
 * PreferenceStore when they are empty, and the Agora values when they are null. refreshUserInfo
 * fetches the profile through ApiRepository, and a UserInfoObserver writes the result back with
 * setUser, publishes it on the shared user_info bus, and posts an enabled StateFlag for the first
 * non-cached result. Profile edits and uploads use the current token. logout tears down calls, IM,
 * live state, the cache and preferences, and then posts a disabled flag.
 */
package com.calvevik.date.business.account;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.calvevik.base.click.FileUriUtils;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.cache.CacheManager;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.date.account.AppCore;
import com.calvevik.base.BaseApplication;
import com.calvevik.date.im.ImManager;
import com.calvevik.date.login.LoginActivity;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.model.UploadPicModel;
import com.calvevik.date.model.UserAction;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.AesUtils;
import com.vellarex.live.LiveManager;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class UserSession {
    /**
     * Both LiveData objects are taken from the bus by key, so every holder of the same key sees
     * the same values.
     */
    private final MutableLiveData<UserAction> userActionLive = BusLiveDataManager.getInstance().getLiveData("user_action");
    private final MutableLiveData<Event<UserInfo>> userInfoLive = BusLiveDataManager.getInstance().getLiveData("user_info");

    private String session;
    /**
     * This LiveData is private to the session, not on the bus, and is written only through
     * postFlag, which calls setValue.
     */
    private final MutableLiveData<Event<StateFlag>> flagLive = new MutableLiveData<>();
    private String account;
    // --- 核心属性 ---
    private UserInfo user;
    /**
     * Becomes true on the first network (non-cached) profile after login and is reset by logout,
     * so postFlag(true) fires at most once per session.
     */
    private boolean profileSynced;

    // --- 会话管理 ---
    private String agoraUid;
    private String agoraRtmToken;

    // 延迟刷新是否已排期
    private boolean refreshScheduled;
    /**
     * Guards refreshUserInfo against overlapping fetches. It is cleared by the observer, by
     * resetSyncingTask after 1000 ms, or by logout.
     */
    private volatile boolean syncing = false;
    private final Runnable resetSyncingTask = new Runnable() {
        @Override
        public void run() {
            UserSession.this.syncing = false;
        }
    };


    /**
     * Writes through to preferences, unlike setAgoraUid, which only changes memory.
     */
    public void setAgoraRtmToken(String agoraRtmToken) {
        this.agoraRtmToken = agoraRtmToken;
        PreferenceStore.setString("agora_rtm_token", agoraRtmToken);
    }

    public void setAgoraUid(String agoraUid) {
        // The uid changes only when the new value is non-empty and differs; for example, a current
        // "a" with a new "" stays "a".
        if (TextUtils.isEmpty(this.agoraUid) || !this.agoraUid.equals(agoraUid)) {
            if (!TextUtils.isEmpty(agoraUid)) {
                this.agoraUid = agoraUid;
            }
        }
    }

    public String getAgoraRtmToken() {
        if (agoraRtmToken == null) {
            // Loads from preferences only while the field is null; logout sets it to null so the
            // next read goes back to storage.
            agoraRtmToken = PreferenceStore.getString("agora_rtm_token");
        }
        return agoraRtmToken;
    }

    public String getAgoraUid() {
        if (agoraUid == null) {
            agoraUid = PreferenceStore.getString("agora_uid");
        }
        return agoraUid;
    }

    private UserSession() {
    }

    // ========== 单例 ==========
    private static final class InstanceHolder {
        static final UserSession instance = new UserSession();
    }

    public static UserSession getInstance() {
        return UserSession.InstanceHolder.instance;
    }

    public LiveData<UserAction> getUserActionLive() {
        return userActionLive;
    }

    public LiveData<Event<UserInfo>> getUserInfoLive() {
        return userInfoLive;
    }

    public LiveData<Event<StateFlag>> getFlagLive() {
        return flagLive;
    }

    public void postFlag(boolean state) {
        Event<StateFlag> flag = new Event<>(StateFlag.of(state));
        // setValue must run on the main thread, so every caller of postFlag, including logout, has
        // to be on the main thread.
        flagLive.setValue(flag);
    }

    public void postUserAction(UserAction userAction) {
        // setValue on the main thread delivers the action synchronously; on other threads
        // postValue is used because setValue is restricted to the main thread.
        if (FileUriUtils.isMainThread()) {
            userActionLive.setValue(userAction);
        } else {
            userActionLive.postValue(userAction);
        }
    }

    public boolean isFemale() {
        if (user != null) return user.isFemale();
        return false;
    }

    /**
     * Observes one fetch forever but holds the session only weakly, so a pending request does not
     * keep the session alive through this observer.
     */
    private static final class UserInfoObserver implements Observer<UserInfo> {
        private final WeakReference<UserSession> userRef;
        private final LiveData<UserInfo> source;
        private final String token;

        @Override
        public void onChanged(UserInfo data) {
            handleUserInfo(data);
        }

        private UserInfoObserver(LiveData<UserInfo> source, UserSession user) {
            this.userRef = new WeakReference<>(user);
            this.source = source;
            // Captures the token in use when the fetch starts; results that arrive after the token
            // has changed are discarded.
            this.token = user.session;
        }

        public void handleUserInfo(UserInfo info) {
            // 缓存数据之后还会收到网络数据，届时再移除观察者
            if (info == null || !info.cacheData) {
                source.removeObserver(this);
            }
            UserSession session = userRef.get();
            if (session == null) return;
            // TextUtils.equals accepts nulls; a token that changed through logout or a new login
            // detaches the observer without touching the session.
            if (!TextUtils.equals(token, session.session)) {
                source.removeObserver(this);
                return;
            }
            // Clears the guard as soon as data arrives, so a new refresh can start before the 1000
            // ms reset runs.
            session.syncing =false;
            if (info != null) {
                Event<UserInfo> event = new Event<>(info);
                session.setUser(info);
                // Cached data never marks the profile as synced; only the first network result
                // after login posts the enabled flag.
                if (!session.profileSynced && !info.cacheData) {
                    session.profileSynced = true;
                    session.postFlag(true);
                }
                // LiveData observers are dispatched on the main thread, so setValue is allowed
                // here.
                session.userInfoLive.setValue(event);
            } else {
                session.userInfoLive.setValue(null);
            }
        }
    }

    /**
     * 获取Token，内存为空时从SP读取
     */
    public String getAccessToken() {
        // An empty value, including the "" left by logout, causes the preference to be read again
        // on every call until a token is stored.
        if (TextUtils.isEmpty(session)) {
            session = PreferenceStore.getString("access_token");
        }
        return session;
    }

    /**
     * "1" and "true" in any letter case count as true; null, "", "0" and "yes" count as false.
     */
    public boolean isTrueValue(String value) {
        return !TextUtils.isEmpty(value) &&
                (String.valueOf(1).equals(value) || value.toLowerCase().equals("true"));
    }

    public String getAccount() {
        if (TextUtils.isEmpty(account)) {
            account = PreferenceStore.getStringOrDefault("account","");
        }
        return account;
    }

    /**
     * 更新当前用户（内存）
     */
    public void setUser(UserInfo user) {
        // Carries isShadow over from the previous user, so a refreshed profile keeps the old flag
        // instead of the value in the new data.
        if (this.user != null && user != null) {
            user.isShadow = this.user.isShadow;
        }
        this.user = user;
        if (null != user && !TextUtils.isEmpty(user.unique_id)) {
            setAgoraUid(user.unique_id);
        }

        // 更新账号
        if (this.user != null) {
            // The account always follows the id of the latest non-null user; setting null leaves
            // the previous account in place.
            this.account = user.getId();
        }
    }

    /**
     * 标记认证状态，并同步到缓存
     */
    public void markIdentified() {
        // The flag is set only in memory, and saveUserInfo then writes it to the cache under the
        // current token. Action code 5 is posted even when there is no user.
        if (user != null) {
            user.setIs_identified(1);
        }
        saveUserInfo();
        UserSession.getInstance().postAction(5);
    }

    public void postAction(int action) {
        UserAction userAction = new UserAction();
        userAction.action = action;
        postUserAction(userAction);
    }


    /**
     * 更新发帖数量（内存），并同步缓存与通知
     */
    public void updatePostCount(boolean increase) {
        // Does nothing without a user; a missing statistic object is created before the count
        // changes, and action code 7 is posted before the cache write is queued.
        if (user != null) {
            UserInfo.StatisticBean statistic = user.getStatistic();
            if (null == statistic) {
                statistic = new UserInfo.StatisticBean();
                user.setStatistic(statistic);
            }
            if (increase) {
                statistic.setPost_count(statistic.getPost_count() + 1);
            } else {
                statistic.setPost_count(statistic.getPost_count() - 1);
            }
            // 通知UI
            UserSession.getInstance().postAction(7);
            saveUserInfo();
        }
    }

    /**
     * 异步缓存本地用户信息
     */
    public void saveUserInfo() {
        // Both a user and a token are required; the cache is keyed by token and holds the user as
        // JSON.
        if (user != null && !TextUtils.isEmpty(this.session)) {
            // Copies the fields into locals so the worker writes the values captured now, even if
            // logout changes the fields before it runs.
            final UserInfo finalInfo = this.user;
            final String finalToken = this.session;
            if (TextUtils.isEmpty(finalToken) || finalInfo == null) return;
            TaskExecutor.getInstance().getWorkExecutor().execute(() ->
                    CacheManager.getInstance().getCache().put(finalToken, JsonUtils.toJson(finalInfo))
            );
        }
    }

    /**
     * 异步清除缓存
     */
    public void clearUserInfo() {
        // Overwrites the token's cache entry with "" rather than deleting it; it needs the token,
        // so it must run before the session is emptied.
        if (!TextUtils.isEmpty(this.session)) {
            final String finalToken = this.session;
            TaskExecutor.getInstance().getWorkExecutor().execute(() ->
                    CacheManager.getInstance().getCache().put(finalToken, "")
            );
        }
    }

    /**
     * 获取当前用户（内存）
     */
    public UserInfo getUser() {
        return user;
    }


    // --- 状态校验 ---
    public boolean isLoggedIn() {
        // Being logged in depends only on a non-empty token, whether it is in memory or in
        // preferences.
        return !TextUtils.isEmpty(getAccessToken());
    }

    /**
     * Side effect: when no account is saved, this forces a full logout, opens the login screen as
     * a new task and reports a change.
     */
    public boolean isAccountChanged(String account) {
        String saveAccount = getAccount();
        if (TextUtils.isEmpty(saveAccount)) {
            AppCore.prepareLogout();
            UserSession.getInstance().logout();
            ActivityNavigator.startActivityNewTask(BaseApplication.getInstance(), LoginActivity.class);
            return true;
        }
        return !saveAccount.equals(account);
    }

    // --- 用户数据刷新 ---
    public void refreshUserInfo(boolean isAsync, boolean isReverse) {
        // isReverse skips the in-flight guard; an empty token returns before the guard is set.
        if (syncing && !isReverse) return;
        if (TextUtils.isEmpty(session)) return;
        syncing = true;
        // 1秒后自动解除同步标记
        TaskExecutor.getInstance().removeFromMain(resetSyncingTask);
        TaskExecutor.getInstance().postToMainDelayed(resetSyncingTask, 1000);
        LiveData<UserInfo> source = ApiRepository.getInstance().fetchUserInfo(session, isAsync);
        // Each call attaches a new observer, which detaches itself after the network result or
        // when the token has changed.
        source.observeForever(new UserInfoObserver(source, this));
    }

    public void refreshUser(boolean isAsync) {
        refreshUserInfo(isAsync, false);
    }

    /**
     * An anchor level-up push: when it is about the signed-in user, the profile is fetched again.
     */
    public void updateAnchorLevel(String uid) {
        if (!TextUtils.isEmpty(uid) && uid.equals(getAccount())) {
            refreshUser(false);
        }
    }

    /**
     * Merges repeated requests: calls made while one is pending are dropped. Calls at 0 ms and
     * 1000 ms with 3000 give a single refresh at 3000 ms.
     */
    public void scheduleRefresh(long delayMs) {
        if (refreshScheduled) return;
        refreshScheduled = true;
        TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                refreshScheduled = false;
                // The scheduled refresh is still subject to the syncing guard, so it is skipped if
                // a fetch is already in flight.
                refreshUser(false);
            }
        }, delayMs);
    }

    // --- 更新API ---
    public LiveData<Boolean> updateUserFields(String field, String value,
                                              String pendant_url2_header,
                                              String pendant_url,
                                              String nick,
                                              String birthday,
                                              String headUrl) {
        // The arguments are forwarded by position, after the session token.
        return ApiRepository.getInstance().updateUserProfile(
                session, field, value, pendant_url2_header, pendant_url, nick, birthday, headUrl);
    }

    public LiveData<Boolean> updateUserFieldsFull(String name, String city, String gender, String birthday, String selectLanguage, String height, String match, String selectPersonalityTags,String imagesArr,String currentCode,String currentAddress) {
        return ApiRepository.getInstance().updateUserProfileFull(session, name, city, gender, birthday, selectLanguage, height, match, selectPersonalityTags,imagesArr,currentCode,currentAddress);
    }

    public LiveData<String> fetchSessionText(String url) {
        return ApiRepository.getInstance().fetchStatusText(session, url);
    }

    public LiveData<String> fetchSessionLabel(String url) {
        return ApiRepository.getInstance().fetchLabelText(session, url);
    }

    public LiveData<String> fetchSessionNotice(String url) {
        return ApiRepository.getInstance().fetchNoticeText(session, url);
    }

    public LiveData<UploadPicModel> uploadSessionPictures(List<String> paths) {
        return ApiRepository.getInstance().uploadPictures(session, paths);
    }

    public LiveData<Boolean> updateSessionFlag(String url, String flag) {
        return ApiRepository.getInstance().verifyStatus(session, url, flag);
    }

    /**
     * 设置登录凭证（内存）
     */
    public void setCredentials(String token, String userId) {
        // Only memory is updated; preferences are untouched, so after a restart getAccessToken and
        // getAccount read whatever was stored there.
        this.session = token;
        this.account = userId;
    }

    public boolean isSuper() {
        // is_super is read through isTrueValue, so only "1" or "true" in any case makes the user a
        // super user.
        if (null != user) return isTrueValue(user.getIs_super());
        return false;
    }

    // --- 登出 ---
    public void logout() {
        // External services are shut down first, then local state; clearUserInfo runs before the
        // session is emptied because it keys the cache by token.
        VideoCallManager.getInstance().cancelCall();
        ImManager.getInstance().logout();
        LiveFloatingManager.getInstance().clearInvitationList();
        LiveManager.getInstance().logout();
        profileSynced = false;
        BusLiveDataManager.getInstance().getLiveData("selected_gift_event").setValue(null);
        // postValue is used here, unlike the setValue in postFlag below.
        userInfoLive.postValue(null);
        clearUserInfo();
        clearPreferences();
        account = "";
        syncing = false;
        user = null;
        saveUserInfo();
        session = "";
        postFlag(false);
        agoraUid = null;
        agoraRtmToken = null;
    }

    /**
     * Resets each key to "", 0, 0L, false or null, according to the type that key is stored with.
     */
    private void clearPreferences() {
        PreferenceStore.setString("access_token", "");

        PreferenceStore.setInt("login_sex", 0);
        PreferenceStore.setString("name", "");
        PreferenceStore.setString("birth_year", "");
        PreferenceStore.setString("province", "");
        PreferenceStore.setString("city", "");
        PreferenceStore.setString("city_code", "");

        PreferenceStore.setString("account", "");

        PreferenceStore.setString("token", "");
        PreferenceStore.setString("token_encrypt", "");

        PreferenceStore.setBoolean("send_flower_not_hint", false);
        PreferenceStore.setString("agora_rtm_token", "");
        PreferenceStore.setString("agora_uid", "");
        PreferenceStore.setString("date", "");
        PreferenceStore.setString("alipay_account", null);
        PreferenceStore.setString("alipay_nick_name", null);
        PreferenceStore.setString("private_message_true_pwd", null);
        PreferenceStore.setString("private_message_fake_pwd", null);
        PreferenceStore.setString("add_private_group", null);
        PreferenceStore.setString("now_city_code","");
        PreferenceStore.setLong("live_share_activities_frame_hint_time",0L);
        PreferenceStore.setLong("recharge_activities_frame_hint_time",0L);
        PreferenceStore.setBoolean("is_show_improve_user_info_dialog",false);
        PreferenceStore.setString("invitation_code", "");
        PreferenceStore.setString("login_temp_id", "");
    }


    /**
     * Reads preferences directly rather than the in-memory fields. It falls back to decrypting
     * token_encrypt when the plain token is empty, and returns null unless both the account and
     * the token are non-empty.
     */
    public LoginInfo buildLoginInfo() {
        String account = PreferenceStore.getStringOrDefault("account", "");
        String token = PreferenceStore.getStringOrDefault("token", "");

        if (TextUtils.isEmpty(token)) {
            token = AesUtils.decryptBase64(PreferenceStore.getStringOrDefault("token_encrypt", ""));
        }

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            return null;
        }

        return new LoginInfo(account, token);
    }

    public boolean isTypeThree(int typeId) {
        return 3 == typeId;
    }


}
