package com.calvevik.date.main.message.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvevik.common.livedatabus.Event;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.dynamic.state.PostState;
import com.calvevik.date.main.bean.MsgVerifyResult;
import com.calvevik.date.main.message.bean.MsgUnreadNumData;
import com.calvevik.date.main.message.params.MsgEventInfo;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.model.SpeedMatchMsg;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The message area's shared state: unread counts, user relation events (MsgEventInfo action 5/6
 * blacklisted or not, 7/8 followed or not, 9/10 show or hide the follow bar), follow/friend/like
 * caches, the content-check result, pending call and speed-match invites, and sending through NIM.
 * Official accounts (ids starting with "t", e.g. customer service "t88888888") are special
 * everywhere: free, read-only, never deleted or verified.
 */
public class LiveDataHub {
    public static final int ACTION_BLACK = 5;
    public static final int ACTION_UNBLACK = 6;
    public static final int ACTION_FOLLOW = 7;
    public static final int ACTION_UNFOLLOW = 8;
    public static final int ACTION_SHOW_FOLLOW_BAR = 9;
    public static final int ACTION_HIDE_FOLLOW_BAR = 10;

    private static volatile LiveDataHub instance;

    private final MutableLiveData<MsgUnreadNumData> unreadNum = new MutableLiveData<>(new MsgUnreadNumData());
    private final MutableLiveData<Event<MsgEventInfo>> msgEvents = new MutableLiveData<>();
    private final MutableLiveData<MsgVerifyResult> msgVerifyResult = new MutableLiveData<>();
    private final Map<String, Boolean> followStates = new ConcurrentHashMap<>();
    private final Set<String> goodFriends = ConcurrentHashMap.newKeySet();
    private final Set<String> intimacyReached = ConcurrentHashMap.newKeySet();
    private final Set<String> liked = ConcurrentHashMap.newKeySet();
    private final List<SpeedMatchMsg> speedMatchMsgs = new ArrayList<>();
    private volatile SpeedMatchMsg pendingSpeedMatch;
    private volatile String videoInviteMsg;

    private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> contacts) {
            refreshUnread();
        }
    };

    public static LiveDataHub getInstance() {
        if (instance == null) {
            synchronized (LiveDataHub.class) {
                if (instance == null) {
                    instance = new LiveDataHub();
                }
            }
        }
        return instance;
    }

    private LiveDataHub() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
    }

    // ---- accounts ----

    /** Official/system accounts: customer service and notices. */
    public static boolean isOfficialAccount(String id) {
        return !TextUtils.isEmpty(id) && id.charAt(0) == 't';
    }

    public static boolean isFriend(String id) { return isOfficialAccount(id); }
    public static boolean isOfficialUser(String id) { return isOfficialAccount(id); }
    public static boolean isManagerUser(String id) { return isOfficialAccount(id); }
    public static boolean isSpecialAccount(String id) { return isOfficialAccount(id); }
    public static boolean isChatting(String id) { return isOfficialAccount(id); }
    public static boolean isChatLocked(String id) { return isOfficialAccount(id); }
    public static boolean isChatExemptAccount(String id) { return isOfficialAccount(id); }

    // ---- unread ----

    public LiveData<MsgUnreadNumData> getUnreadNumLiveData() {
        return unreadNum;
    }

    public LiveData<MsgUnreadNumData> getUnreadNumData() { return unreadNum; }

    /** Recounts the IM unread messages from the recent contacts. */
    public void refreshUnread() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                if (result == null) return;
                int total = 0;
                for (RecentContact c : result) {
                    total += c.getUnreadCount();
                }
                MsgUnreadNumData old = unreadNum.getValue();
                MsgUnreadNumData data = new MsgUnreadNumData();
                data.nimUnreadNum = total;
                data.extUnreadNum = old == null ? 0 : old.extUnreadNum;
                setValue(unreadNum, data);
            }
        });
    }

    /** Sets the visitor + system unread count. */
    public void setExtUnreadNum(int num) {
        MsgUnreadNumData old = unreadNum.getValue();
        MsgUnreadNumData data = new MsgUnreadNumData();
        data.nimUnreadNum = old == null ? 0 : old.nimUnreadNum;
        data.extUnreadNum = Math.max(0, num);
        setValue(unreadNum, data);
    }

    /** Marks messages read: type 0 the IM messages, otherwise visitors/system; all clears the count. */
    public void markRead(int type, boolean all) {
        MsgUnreadNumData old = unreadNum.getValue();
        MsgUnreadNumData data = new MsgUnreadNumData();
        data.nimUnreadNum = old == null ? 0 : old.nimUnreadNum;
        data.extUnreadNum = old == null ? 0 : old.extUnreadNum;
        if (type == 0) {
            data.nimUnreadNum = all ? 0 : Math.max(0, data.nimUnreadNum - 1);
        } else {
            data.extUnreadNum = all ? 0 : Math.max(0, data.extUnreadNum - 1);
        }
        setValue(unreadNum, data);
    }

    // ---- relation events ----

    public LiveData<Event<MsgEventInfo>> getMsgEventLiveData() {
        return msgEvents;
    }

    public LiveData<Event<MsgEventInfo>> getMessageEvents() { return msgEvents; }
    public LiveData<Event<MsgEventInfo>> getBlacklistEvents() { return msgEvents; }
    public LiveData<Event<MsgEventInfo>> getUserEvents() { return msgEvents; }
    public LiveData<Event<MsgEventInfo>> getRelationEvents() { return msgEvents; }
    public LiveData<Event<MsgEventInfo>> getFollowEvents() { return msgEvents; }
    public LiveData<Event<MsgEventInfo>> getBlockEvents() { return msgEvents; }

    private void postEvent(String userId, int action) {
        MsgEventInfo info = new MsgEventInfo();
        info.userId = userId;
        info.actionType = action;
        setValue(msgEvents, new Event<>(info));
    }

    public void setBlacklist(String userId, boolean black) {
        postEvent(userId, black ? ACTION_BLACK : ACTION_UNBLACK);
    }

    public void notifyBlacklistChanged(String userId, boolean black) { setBlacklist(userId, black); }
    public void notifyBlackChanged(String userId, boolean black) { setBlacklist(userId, black); }

    /** The user followed or unfollowed someone. */
    public void setFollow(String userId, boolean follow) {
        if (userId == null) return;
        followStates.put(userId, follow);
        postEvent(userId, follow ? ACTION_FOLLOW : ACTION_UNFOLLOW);
        // The post pages (feed and detail) take it as PostState level 7: content the user id, collected followed.
        PostState state = new PostState();
        state.accessLevel = 7;
        state.content = userId;
        state.collected = follow;
        EventBus.getDefault().post(state);
    }

    public void notifyFollowChanged(String userId, boolean follow) { setFollow(userId, follow); }
    public void updateFollow(String userId, boolean follow) { setFollow(userId, follow); }
    public void updateFollowStatus(String userId, boolean follow) { setFollow(userId, follow); }
    public void updateAttention(String userId, boolean follow) { setFollow(userId, follow); }
    public void postFollowState(String userId, boolean follow) { setFollow(userId, follow); }

    /** The follow state learnt from the server: the chat's follow bar shows while not following. */
    public void updateFollowState(String userId, boolean follow) {
        if (userId == null) return;
        followStates.put(userId, follow);
        postEvent(userId, follow ? ACTION_HIDE_FOLLOW_BAR : ACTION_SHOW_FOLLOW_BAR);
    }

    /** The known follow state, or null. */
    public Boolean getFollowState(String userId) {
        return userId == null ? null : followStates.get(userId);
    }

    public void setGoodFriend(String userId, boolean friend) {
        if (userId == null) return;
        if (friend) goodFriends.add(userId);
        else goodFriends.remove(userId);
    }

    public boolean isGoodFriend(String userId) {
        return userId != null && goodFriends.contains(userId);
    }

    public void setIntimacyReached(String userId, boolean reached) {
        if (userId == null) return;
        if (reached) intimacyReached.add(userId);
        else intimacyReached.remove(userId);
    }

    public boolean isIntimacyReached(String userId) {
        return userId != null && intimacyReached.contains(userId);
    }

    public void markLiked(String userId) {
        if (userId != null) liked.add(userId);
    }

    public void notifyLiked(String userId) { markLiked(userId); }
    public void onUserLiked(String userId) { markLiked(userId); }

    public boolean isLiked(String userId) {
        return userId != null && liked.contains(userId);
    }

    /** Forgets what is cached about one chat partner. */
    public void clearSession(String userId) {
        if (userId == null) return;
        followStates.remove(userId);
        goodFriends.remove(userId);
        intimacyReached.remove(userId);
    }

    // ---- navigation ----

    // The screens are started by class name with the extras their own start methods put:
    // P2PMessageActivity ("chat_id"...) and UserDetailActivity ("USER_ID", "from_sensors").
    private static final String P2P_ACTIVITY = "com.calvevik.date.main.message.session.P2PMessageActivity";
    private static final String USER_DETAIL_ACTIVITY = "com.calvevik.date.main.me.detail.UserDetailActivity";

    /** Opens the one-to-one chat with the user (nothing for an empty id). */
    public void openChat(Context context, String userId) {
        if (context == null || TextUtils.isEmpty(userId)) return;
        Intent intent = new Intent().setClassName(context, P2P_ACTIVITY);
        intent.putExtra("chat_id", userId);
        intent.putExtra("from_live", false);
        intent.putExtra("session_sex", -1);
        intent.putExtra("chat_send_gift", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void openFriend(Context context, String userId) { openChat(context, userId); }
    public void startP2PChat(Context context, String userId) { openChat(context, userId); }

    public void openUserPage(Context context, String userId) {
        openUserPage(context, userId, 0);
    }

    /** The user page, telling it where it was opened from (nothing for an empty id). */
    public void openUserPage(Context context, String userId, int from) {
        if (context == null || TextUtils.isEmpty(userId)) return;
        Intent intent = new Intent().setClassName(context, USER_DETAIL_ACTIVITY);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("from_sensors", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void openUserProfile(Context context, String userId) { openUserPage(context, userId); }
    public void open(Context context, String userId) { openUserPage(context, userId); }

    // ---- content check and sending ----

    public LiveData<MsgVerifyResult> getMsgVerifyResult() {
        return msgVerifyResult;
    }

    /** Publishes a content-check result (null clears it), from any thread. */
    public void postResult(MsgVerifyResult result) {
        setValue(msgVerifyResult, result);
    }

    /** Sends through NIM; the answer says whether it was sent, with the NIM code when not. */
    public LiveData<LiveDataRespData<Void>> sendMessage(IMMessage message, boolean resend) {
        final MutableLiveData<LiveDataRespData<Void>> result = new MutableLiveData<>();
        NIMClient.getService(MsgService.class).sendMessage(message, resend).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void data, Throwable exception) {
                LiveDataRespData<Void> resp = new LiveDataRespData<>();
                resp.success = code == ResponseCode.RES_SUCCESS && exception == null;
                if (!resp.success) {
                    resp.mException = exception != null ? new ApiException(exception, code) : new ApiException(code, "send failed: " + code);
                }
                result.setValue(resp);
            }
        });
        return result;
    }

    // ---- pending invites ----

    public String getVideoInviteMsg() {
        return videoInviteMsg;
    }

    public void setVideoInviteMsg(String msg) {
        videoInviteMsg = msg;
    }

    public SpeedMatchMsg getPendingSpeedMatch() {
        return pendingSpeedMatch;
    }

    public void setPendingSpeedMatch(SpeedMatchMsg msg) {
        pendingSpeedMatch = msg;
    }

    public synchronized void addSpeedMatchMsg(SpeedMatchMsg msg) {
        if (msg != null) speedMatchMsgs.add(msg);
    }

    public synchronized List<SpeedMatchMsg> getSpeedMatchMsgs() {
        return new ArrayList<>(speedMatchMsgs);
    }

    /** Drops the invites of a match that is no longer valid (also the pending one). */
    public synchronized void removeSpeedMatch(String matchId) {
        for (int i = speedMatchMsgs.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(speedMatchMsgs.get(i).matchId, matchId)) speedMatchMsgs.remove(i);
        }
        SpeedMatchMsg pending = pendingSpeedMatch;
        if (pending != null && TextUtils.equals(pending.matchId, matchId)) pendingSpeedMatch = null;
    }

    public void removeByMatchId(String matchId) { removeSpeedMatch(matchId); }

    private static <T> void setValue(MutableLiveData<T> data, T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.setValue(value);
        } else {
            data.postValue(value);
        }
    }
}
