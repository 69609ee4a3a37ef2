/*
 * Holds the live-room floating state for the whole process as one lazily created singleton. Gift
 * banners go into a FIFO queue and are published one at a time on a bus LiveData, with isGiftBusy
 * holding back the next until the consumer calls onGiftMsgConsumed and then nextGiftListMsg.
 * Invitation methods edit a shared list and announce each change on bus channels: true when a new
 * entry was inserted at the front, false for updates and removals, plus invite-button state
 * messages. A repeating audio player is also created on first request.
 */
package com.calvevik.date.main.live.floatingview;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvevik.common.livedatabus.BusLiveData;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.log.Logger;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.main.bean.GiftListFloatingBean;
import com.calvevik.date.main.bean.LiveInvitationBean;
import com.calvevik.date.main.bean.SpeedMatchBean;
import com.calvevik.date.main.bean.SpeedMatchInviteMsg;
import com.calvevik.date.model.SpeedMatchMsg;
import com.vellarex.audio.player.controller.AudioPlayer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LiveFloatingManager {
    /**
     * Stays null until addOrUpdateInvitation creates it. Readers treat null as empty, and
     * updateInvitations does nothing while it is null.
     */
    private List<LiveInvitationBean> invitations;
    private LinkedList<GiftListFloatingBean> giftQueue;
    /**
     * True from publishing a gift until onGiftMsgConsumed; while it is true, nextGiftListMsg
     * publishes nothing.
     */
    private boolean isGiftBusy;                               // 当前礼物消息是否尚未消费完

    private BusLiveData<GiftListFloatingBean> giftListData; // 礼物飘屏数据
    private BusLiveData<SpeedMatchInviteMsg> inviteMsgData; // 邀请通话按钮数据
    private BusLiveData<Boolean> invitationChangedData;        // 邀请列表变化
    private BusLiveData<SpeedMatchMsg> speedMatchData;      // 速配弹窗数据
    private BusLiveData<String> layoutMoveData;             // 布局移动事件

    private AudioPlayer audioPlayer;
    /**
     * Defaults to false, so addGiftListMsg drops gifts until setEnabled(true) is called.
     */
    private boolean isEnabled;                       // 是否处理礼物飘屏消息

    void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    /**
     * Created once on the application instance with repeat mode on, then reused.
     */
    public AudioPlayer getAudioPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(MainApplication.getInstance());
            audioPlayer.toggleRepeatMode(true);
        }
        return audioPlayer;
    }

    /**
     * Rebuilds the existing list from the match list with countInvite reset to 0, then posts false
     * because the list was replaced, not extended.
     */
    public void updateInvitations(List<SpeedMatchBean> matchList) {
        if (invitations == null) return;
        invitations.clear();
        for (SpeedMatchBean match : matchList) {
            LiveInvitationBean bean = new LiveInvitationBean();
            bean.avatar = match.avatar;
            bean.age = match.age;
            bean.nickname = match.nickName;
            bean.anchorUserId = match.userId;
            bean.countInvite = 0;
            bean.matchId = match.matchId;
            bean.mediaType = match.mediaType;
            invitations.add(bean);
        }
        invitationChangedData.postValue(false);
    }

    /*** 内部类实现单例 */
    private static final class InstanceHolder {
        private static final LiveFloatingManager INSTANCE = new LiveFloatingManager();
    }

    /**
     * 获得类的实例
     */
    public static LiveFloatingManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 私有化构造函数
     */
    private LiveFloatingManager() {
        initLiveData();
    }

    /**
     * Binds each field to its named bus channel once, when the instance is constructed.
     */
    private void initLiveData() {
        giftQueue = new LinkedList<>();
        giftListData = BusLiveDataManager.getInstance().getLiveData("gift_list_floating_msg");
        inviteMsgData = BusLiveDataManager.getInstance().getLiveData("invitation_new_msg");
        invitationChangedData = BusLiveDataManager.getInstance().getLiveData("live_invitation_msg");
        layoutMoveData = BusLiveDataManager.getInstance().getLiveData("live_invitation_layout_move_event");
        speedMatchData = BusLiveDataManager.getInstance().getLiveData("speed_match_msg");
    }

    /**
     * 监听速配消息
     */
    public LiveData<SpeedMatchMsg> getSpeedMatchLiveData() {
        return speedMatchData;
    }

    /**
     * 布局移动事件
     */
    public BusLiveData<String> getLayoutMoveLiveData() {
        return layoutMoveData;
    }

    /**
     * 监听邀请 按钮 状态
     */
    public LiveData<SpeedMatchInviteMsg> getInviteLiveData() {
        return inviteMsgData;
    }

    /**
     * 发送邀请按钮状态消息
     */
    public void postInviteMsg(SpeedMatchInviteMsg msg) {
        inviteMsgData.postValue(msg);
    }

    /**
     * 监听礼物飘屏
     */
    public LiveData<GiftListFloatingBean> getGiftListLiveData() {
        return giftListData;
    }

    /**
     * 监听主动邀请历史列表
     */
    public LiveData<Boolean> getInvitationChangedLiveData() {
        return invitationChangedData;
    }

    /**
     * 获取邀请历史列表
     */
    public List<LiveInvitationBean> getInvitations() {
        return invitations;
    }

    /**
     * 重置消息消费状态，表示可以消费下一条消息
     */
    public void onGiftMsgConsumed() {
        isGiftBusy = false;
    }

    /**
     * 发送下一个飘屏礼物消息（自动从队列中取出并推送到 LiveData）
     */
    public void nextGiftListMsg() {
        // Uses setValue, so it must run on the main thread. For two gifts added back to back, the
        // first is published and the second waits in the queue until the consumer calls
        // onGiftMsgConsumed and nextGiftListMsg.
        if (isGiftBusy) return;
        GiftListFloatingBean data = giftQueue.pollFirst();
        if (data != null) {
            isGiftBusy = true;
            Logger.log("nextGiftListMsg send data===>");
            giftListData.setValue(data);
        } else {
            Logger.log("nextGiftListMsg no data===>");
        }
    }

    /**
     * 添加一个礼物飘屏消息到队列中
     */
    public void addGiftListMsg(GiftListFloatingBean data) {
        // A null gift is not queued but still calls nextGiftListMsg, which publishes whatever is
        // already waiting.
        if (isEnabled) {
            if (data != null) {
                giftQueue.addLast(data);
            }
            nextGiftListMsg();
        } else {
            Logger.log("飘屏信息不处理====>");
        }
    }

    /**
     * 解析邀请请求列表 消息
     */
    public void handleSpeedMatchMsg(SpeedMatchMsg msg, boolean isMyLive, boolean showIcon) {
        if (msg == null) return;
        LiveInvitationBean bean = new LiveInvitationBean();
        bean.avatar = msg.avatar;
        bean.age = msg.age;
        bean.isNewMsg = isMyLive;
        bean.nickname = msg.nick_name;
        bean.anchorUserId = msg.user_id;
        bean.countInvite = msg.countInvite;
        bean.matchId = msg.matchId;
        bean.mediaType = msg.mediaType;
        bean.firstStatus = msg.firstStatus;
        // On the user's own live room with the icon shown, the message goes to the speed-match
        // popup channel and the built bean is not stored; otherwise the bean is added to or
        // updated in the list.
        if (isMyLive && showIcon) {
            speedMatchData.setValue(msg);
        } else {
            addOrUpdateInvitation(bean);
        }

    }

    /**
     * 添加新邀请用户(没有用户时会先添加)
     */
    public void addOrUpdateInvitation(LiveInvitationBean bean) {
        if (invitations == null) {
            invitations = new ArrayList<>();
        }
        if (bean == null) {
            return;
        }
        // Matching uses LiveInvitationBean's equals. An existing entry is replaced in place and
        // false is posted; a new entry goes to index 0, so the newest is first, and true is
        // posted. postValue hands delivery to the main thread, so this can be called from any
        // thread.
        int index = invitations.indexOf(bean);
        if (index != -1) {
            invitations.set(index, bean);
            invitationChangedData.postValue(false);
        } else {
            Logger.log("notifyLiveInvitationMsg===>" + Thread.currentThread().getName());
            invitations.add(0, bean);
            invitationChangedData.postValue(true);
        }
        // Every call that gets past the null check ends by posting an active button state for this
        // match.
        SpeedMatchInviteMsg inviteMsg = new SpeedMatchInviteMsg(true, bean.matchId, bean.countInvite);
        inviteMsg.mediaType = bean.mediaType;


        inviteMsgData.postValue(inviteMsg);
    }

    /**
     * 查询是否存在已发送邀请记录
     */
    public boolean hasInvitation(String id) {
        // Linear search by anchorUserId; id must be non-null because equals is called on it.
        int count = invitations == null ? 0 : invitations.size();
        for (int i = 0; i < count; i++) {
            String userId = invitations.get(i).anchorUserId;
            if (id.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 解析收到的邀请信息(主播)
     */
    public void parseInvitation(JSONObject json) {
        String name = json.getString("anchor_name");
        String accountId = json.getString("anchor_account");
        String avatar = json.getString("anchor_avatar");
        // getInteger values are unboxed into int, so anchor_age, room_type, aid and rid must be
        // present. anchor_place is itself a JSON string, and only its province is read.
        int age = json.getInteger("anchor_age");
        String place = "";
        if (json.containsKey("anchor_place")) {
            String place_location = json.getString("anchor_place");
            if (!TextUtils.isEmpty(place_location)) {
                JSONObject place_object = JSON.parseObject(place_location);
                place = place_object.getString("province");
            }
        }
        String chatRoomId = json.getString("chat_room_id");
        int room_type = json.getInteger("room_type");
        int aid = json.getInteger("aid");
        int rid = json.getInteger("rid");
        String title = json.getString("name");
        LiveInvitationBean bean = new LiveInvitationBean();
        bean.age = age;
        bean.aid = aid;
        bean.avatar = avatar;
        bean.anchorUserId = accountId;
        bean.nickname = name;
        bean.roomId = rid;
        bean.roomType = room_type;
        bean.loc = place;
    }

    /**
     * 接受或拒绝促发的操作
     */
    public void updateMatchInvite(SpeedMatchMsg speedMatchMsg) {
        int size = invitations == null ? 0 : invitations.size();
        for (int i = 0; i < size; i++) {
            LiveInvitationBean bean = invitations.get(i);
            // The first entry with this matchId gets the new counts and is removed;
            // removeInvitation posts its own messages. The inactive button message below is posted
            // whether or not a match was found.
            if (speedMatchMsg.matchId.equals(bean.matchId)) {
                bean.countInvite = speedMatchMsg.countInvite;
                bean.firstStatus = speedMatchMsg.firstStatus;
                removeInvitation(bean);
                break;
            }
        }
        SpeedMatchInviteMsg msg = new SpeedMatchInviteMsg(false, speedMatchMsg.matchId, speedMatchMsg.countInvite);
        msg.mediaType = speedMatchMsg.mediaType;
        inviteMsgData.postValue(msg);
    }

    /**
     * 移除邀请列表的某个用户
     */
    public void removeInvitation(LiveInvitationBean bean) {

        // remove matches by equals, and messages are posted only when an entry was actually
        // removed.
        if (invitations != null && invitations.remove(bean)) {
            SpeedMatchInviteMsg inviteMsg = new SpeedMatchInviteMsg(false, bean.matchId, bean.countInvite);
            inviteMsg.mediaType = bean.mediaType;
            inviteMsgData.postValue(inviteMsg);
            invitationChangedData.postValue(false);
        }
    }

    /**
     * 批量移除邀请用户列表
     */
    public void removeInvitations(List<LiveInvitationBean> bean) {
        if (invitations != null && invitations.removeAll(bean)) {
            invitationChangedData.postValue(false);
        }
    }

    /**
     * 根据 aid 移除与之相关的信息记录
     */
    public void removeInvitationByAid(int aid) {
        // Removes only the first entry with this aid. The break also stops the loop from indexing
        // past the shortened list.
        int size = invitations == null ? 0 : invitations.size();
        for (int i = 0; i < size; i++) {
            if (aid == invitations.get(i).aid) {
                invitations.remove(i);
                invitationChangedData.postValue(false);
                break;
            }
        }
    }

    /**
     * 清除所有邀请信息
     */
    public void clearAllInvitations() {
        // Unlike clearInvitationList, this also tells observers that the list changed.
        clearInvitationList();
        invitationChangedData.postValue(false);
    }

    public void clearInvitationList() {
        if (invitations != null) {
            invitations.clear();
        }
    }
}
