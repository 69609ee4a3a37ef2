/*
 * Keeps a nine-seat voice-room layout in step with seat data from three sources: full seat lists
 * given to updateSeats, single-seat messages given to handleSeatMessage, and direct actions such
 * as blockSeat, hangUp and updateSeatAudioState. Model state lives in the seats array, and each
 * index maps to the VoiceRoomSeat view at the same index, with index 0 as the host seat. When the
 * current account is found on a seat or removed from one, the panel switches the RTC client role
 * and local mute through the room's RtcController and reports the change through SeatEvent. Clicks
 * on seat views become SeatEvent callbacks chosen by seat state and by whether the viewer is the
 * host. Clicks are ignored until setInit(true), setHostInfo supplies the anchor id and host flag,
 * and release undoes the setup.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.calvevik.base.receiver.NetworkStatus;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.LiveSeatInfo;
import com.calvevik.date.main.bean.LiveSeatList;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.bean.Seat;
import com.calvevik.date.main.live.bean.SeatUser;
import com.calvevik.date.main.live.room.LiveRoomManager;
import com.calvevik.date.main.live.room.RtcController;
import com.calvevik.date.tools.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VoiceRoomHostPanel extends LinearLayout {

    /**
     * Id of the room anchor. It is compared with seat users to set the anchor flag in
     * getAnchorList and to keep the anchor's name and avatar out of shadow display.
     */
    public String anchorUserId;
    /**
     * True when the viewer owns the room. It makes clicks on idle or closed seats call
     * onSeatStateAction, stops the live_audience bus post, and lets updateSeats report a lost seat
     * without a reconnect.
     */
    public boolean isHost;
    private boolean initialized;
    /**
     * Views for the nine seats: index 0 is the host seat and 1 to 8 are the guest seats. The order
     * must match seats, because every method indexes both arrays with the same position.
     */
    private final VoiceRoomSeat[] seatViews = new VoiceRoomSeat[9];
    /**
     * Model for each seat, null until data arrives for that position. refreshSeatViews treats null
     * as an empty seat and onSeatClick treats it as idle.
     */
    private final Seat[] seats = new Seat[9]; // 麦位信息
    private SeatEvent seatEvent;
    /**
     * Set when the network listener reports a disconnect and cleared at the end of every
     * updateSeats call, so only the first seat list after a drop is flagged. It is volatile so
     * that writes are visible across threads.
     */
    private volatile boolean networkReconnected;

    public VoiceRoomHostPanel(Context context) {
        super(context);
        initView();
    }

    public VoiceRoomHostPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VoiceRoomHostPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setSeatEvent(SeatEvent seatEvent) {
        this.seatEvent = seatEvent;
    }

    /**
     * Inflation must come before bindSeatViews, because findViewById searches the inflated
     * children. The panel starts invisible and only becomes visible on the first refreshSeatViews.
     */
    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_voice_room_host_panel, this);
        bindSeatViews();
        bindSeatListeners();
        setVisible(false);
    }

    /**
     * Passing true registers the network listener. Passing false only clears the click gate; the
     * listener is removed in release.
     */
    public void setInit(boolean isInit) {
        initialized = isInit;
        // 监听网络状态
        if (isInit) {
            NetworkStatus.getInstance().addListener(networkListener);
        }
    }

    private void setVisible(final boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * 绑定麦位
     */
    private void bindSeatViews() {
        seatViews[0] = (VoiceRoomSeat) findViewById(R.id.voice_room_host_vrs);
        seatViews[1] = (VoiceRoomSeat) findViewById(R.id.voice_room_guest_1_vrs);
        seatViews[2] = (VoiceRoomSeat) findViewById(R.id.voice_room_guest_2_vrs);
        seatViews[3] = (VoiceRoomSeat) findViewById(R.id.voice_room_guest_3_vrs);
        seatViews[4] = (VoiceRoomSeat) findViewById(R.id.voice_room_guest_4_vrs);
        seatViews[5] = (VoiceRoomSeat) findViewById(R.id.voice_room_guest_5_vrs);
        seatViews[6] = (VoiceRoomSeat) findViewById(R.id.voice_room_guest_6_vrs);
        seatViews[7] = (VoiceRoomSeat) findViewById(R.id.voice_room_guest_7_vrs);
        seatViews[8] = (VoiceRoomSeat) findViewById(R.id.voice_room_guest_8_vrs);
    }

    private void bindSeatListeners() {
        // Every view reports clicks to the shared seatClickListener, which receives the seat index
        // as position.
        for (VoiceRoomSeat seat : seatViews) {
            seat.setSeatListener(seatClickListener);
        }
    }

    private NetworkStatus.NetworkListener networkListener = new NetworkStatus.NetworkListener() {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {
            // Only disconnects are recorded. The next updateSeats passes this flag to its
            // callbacks and uses it to decide whether a lost seat is reported.
            networkReconnected = true;
        }
    };

    /**
     * 麦位点击处理逻辑
     * 麦位状态：1 空闲，2 封闭，3 上麦
     */
    private final VoiceRoomSeat.OnSeatClickListener seatClickListener = new VoiceRoomSeat.OnSeatClickListener() {
        @Override
        public void onSeatClick(int position) {
            // Clicks that arrive before setInit(true) are logged and dropped.
            if (!initialized) {
                Logger.log("onSeatClick===" + position + ":参数未初始化===> " + anchorUserId);
                return;
            }
            // The clicked view's index is used directly as an index into the model array.
            Seat seat = seats[position]; // 麦位
            String myAccount = UserSession.getInstance().getAccount(); // 我的userId
            // A seat with no model counts as idle.
            if (seat == null || seat.state == 1) {
                boolean isAnchor = isUserOnSeat(myAccount);
                Logger.log("onSeatClick===" + position + ":麦位为空闲状态 isAnchor===> " + isAnchor);
                // A non-host who already occupies any seat only gets a toast. The host falls
                // through even when seated.
                if (isAnchor && !isHost) {
                    ToastUtils.show(getContext().getString(R.string.is_already_anchor));
                } else {
                    if (isHost) {
                        Logger.log("onSeatClick===" + position + ":房主点击===> ");
                        // With no model, the audio state defaults to 1, the unmuted value. For
                        // example, the host clicking seat 5 with no data calls
                        // onSeatStateAction(5, 1, 1).
                        int state = seat != null ? seat.audioState : 1;
                        if (seatEvent != null) {
                            seatEvent.onSeatStateAction(position, 1, state);
                        }
                    } else {
                        Logger.log("onSeatClick===" + position + ":申请上麦===> ");
                        if (seatEvent != null) {
                            seatEvent.requestSeat(position);
                        }
                    }
                }
            } else if (seat.state == 2) {
                Logger.log("onSeatClick===" + position + ":麦位封闭状态===> ");
                // Closed seats react only for the host; other viewers get no callback.
                if (isHost) {
                    if (seatEvent != null) {
                        seatEvent.onSeatStateAction(position, seat.state, seat.audioState);
                    }
                }
            } else {
                // Every remaining state, 3 and any unrecognised value, is handled as an occupied
                // seat.
                boolean onseat = false;
                // getSeatPositionOfUser only matches seats in state 3, so a stale self entry on an
                // idle seat does not count as self.
                if (getSeatPositionOfUser(myAccount) == position) {
                    // 当前麦位是自己
                    onseat = true;
                    if (seatEvent != null) {
                        int audioState = seat.audioState;
                        SeatUser seatUser = seat.mSeatUser;
                        // The self click also needs a seat user object; without one nothing is
                        // reported.
                        if (seatUser != null) {
                            seatEvent.onSeatUserClick(myAccount, true, isHost, audioState, position, seat.mSeatUser.is_shadow, seat.mVersion);
                        }
                    }
                }
                if (!onseat) {
                    SeatUser seatUser = seat.mSeatUser;
                    // Another user's seat is reported only when it has a non-empty userId;
                    // otherwise the click is just logged.
                    if (seatEvent != null && seatUser != null && !TextUtils.isEmpty(seatUser.userId)) {
                        Logger.log("onSeatClick===" + position + ":当前麦上有用户 seatUser.userId===>" + seatUser.userId);
                        seatEvent.onSeatUserClick(seatUser.userId, false, isHost, seat.audioState, position, seat.mSeatUser.is_shadow, seat.mVersion);
                    } else {
                        Logger.log("onSeatClick===" + position + ":当前麦上有用户 seatUser.userId===>" + seatUser);
                    }
                }
            }
        }
    };

    /**
     * 当前用户是否在麦位上
     */
    public boolean isUserOnSeat(final String userId) {
        // An empty or null id never matches.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        for (final Seat seat : seats) {
            if (seat == null) {
                continue;
            }
            // Only seats in state 3 count. An idle or closed seat that still holds user fields
            // does not.
            if (seat.state == 3 && seat.mSeatUser != null && userId.equals(seat.mSeatUser.userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取麦位状态
     */
    public int getSeatState(final int position) {
        // Returns -1 for an out-of-range position or a missing model, so updateSeats can pass the
        // -1 from getSeatPositionOfUser straight in.
        if (position < 0 || position >= seats.length || seats[position] == null) {
            return -1;
        }
        return seats[position].state;
    }

    /**
     * 设置主播信息
     */
    public void setHostInfo(final String hostId, final boolean isHost) {
        anchorUserId = hostId;
        this.isHost = isHost;
    }

    /**
     * 获取我的麦位位置
     */
    public int getSeatPositionOfUser(final String userId) {
        // userId must not be null, since equals is called on it. The stored seat.position is
        // returned; it equals the array index because every Seat here is built with the index it
        // is stored at.
        for (final Seat seat : seats) {
            if (seat == null || seat.mSeatUser == null) {
                continue;
            }
            if (userId.equals(seat.mSeatUser.userId) && seat.state == 3) {
                return seat.position;
            }
        }
        return -1;
    }

    /** True when the seat at position is taken by the user with this rtc uid. */
    public boolean isSeatOfRtcUid(int position, long rtcUid) {
        // The RTC uid is masked to unsigned 32 bits before comparison. For example, -1 becomes
        // "4294967295" and is compared with the stored rtcUid string.
        Seat seat = position < seats.length ? seats[position] : null;
        return seat != null && seat.state == 3 && seat.mSeatUser != null
                && String.valueOf(rtcUid & 0xffffffffL).equals(seat.mSeatUser.rtcUid);
    }

    public Seat getSeatOfUser(final String userId) {
        // Uses the same rule as getSeatPositionOfUser, but returns the model itself or null.
        for (final Seat seat : seats) {
            if (seat == null || seat.mSeatUser == null) {
                continue;
            }
            if (userId.equals(seat.mSeatUser.userId) && seat.state == 3) {
                return seat;
            }
        }
        return null;
    }

    /**
     * 判断座位是否被指定用户占用
     */
    public boolean isSeatOccupiedBy(int position, String userId) {
        // Unlike isUserOnSeat, this ignores seat state, so an idle seat that still carries the
        // user's fields also matches.
        Seat seat = seats[position];
        return (seat != null) && seat.mSeatUser != null && userId.equals(seat.mSeatUser.userId);
    }

    /**
     * Applies a server seat list. Entries update or create models at their positions; seats
     * missing from a non-empty list keep their previous data.
     */
    public void updateSeats(final LiveSeatList seatList) {
        if (seatList != null) {
            List<LiveSeatInfo> seats = seatList.list;
            if (seats != null && seats.size() > 0) {
                //保存的信息
                String userId_mine = UserSession.getInstance().getAccount();
                int position_mine = getSeatPositionOfUser(userId_mine);
                int state_mine = getSeatState(position_mine);
                final int size = seats.size();

                for (int index = 0; index < size; index++) {
                    LiveSeatInfo seatInfo = seats.get(index);
                    // seatInfo.position indexes the array directly, so it must be within 0 to 8.
                    Seat seat = this.seats[seatInfo.position];
                    if (seat == null) {
                        seat = new Seat(seatInfo.position);
                        this.seats[seatInfo.position] = seat;
                    }
                    int sourceSeatState = seat.state;
                    int newSeatState = seatInfo.voice_status;

                    // 我之前在麦上，但新数据中该麦位已不是我
                    if (state_mine != -1 // 我之前在某个麦位上
                            && position_mine == seatInfo.position // 更新后的状态的麦位跟我要更新的麦位一致
                            && state_mine == 3 // 我之前的状态为上麦
                    ) {
                        if (newSeatState != 3 // 更新后的状态不为上麦
                                || // 或者更新的消息不是我
                                (newSeatState == 3 && (!userId_mine.equals(seatInfo.user_id)))) {
                            // 重连之后或者我是房主
                            if (networkReconnected || isHost) {
                                if (seatEvent != null) {
                                    seatEvent.onHostSeatChanged(position_mine, isHost);
                                }
                            }
                        }
                    }

                    // dataChange runs only on a transition into state 3. For example, 1 to 3 fires
                    // it, while 3 to 3 does not.
                    if (sourceSeatState != 3 && newSeatState == 3) {
                        // 非上麦 -> 上麦, 通知数据刷新
                        seat.dataChange();
                    }
                    seat.state = seatInfo.voice_status;
                    seat.audioState = seatInfo.voice_switch;
                    // The SeatUser is reused and overwritten for every entry whatever the state,
                    // so idle and closed seats can carry user fields.
                    if (seat.mSeatUser == null) {
                        seat.mSeatUser = new SeatUser();
                    }
                    seat.mSeatUser.age = seatInfo.age;
                    seat.mSeatUser.avatar = seatInfo.avatar;
                    seat.mSeatUser.userName = seatInfo.name;
                    seat.mSeatUser.nobleId = seatInfo.noble_id;
                    seat.mSeatUser.userId = seatInfo.user_id;
                    seat.mSeatUser.height = seatInfo.height;
                    seat.mSeatUser.sex = seatInfo.sex;
                    seat.mSeatUser.isOnline = seatInfo.is_online;
                    seat.mSeatUser.linkLevel = seatInfo.link_level;
                    seat.mSeatUser.level = seatInfo.level;
                    seat.mSeatUser.live_level = seatInfo.live_level;
                    seat.mSeatUser.is_shadow = seatInfo.is_shadow;
                    seat.mSeatUser.is_guard = seatInfo.is_guard;
                    seat.mSeatUser.place = seatInfo.place;
                    seat.mSeatUser.rtcUid = seatInfo.unique_id;

                }
            } else {
                // For an empty list, the callback receives the reconnect flag before the models
                // are cleared, and the following refresh resets every view.
                if (seatEvent != null) {
                    seatEvent.onSeatListLoaded(networkReconnected);
                }
                // 麦位列表为空，清空麦位数据
                clearSeats();
            }
            // 刷新麦位列表
            refreshSeatViews();
        } else {
            // A null list only triggers the callback; models and views are left untouched.
            if (seatEvent != null) {
                seatEvent.onSeatListLoaded(networkReconnected);
            }
        }
        // The reconnect flag is consumed on all three paths.
        networkReconnected = false;
    }

    /**
     * 刷新麦位列表
     */
    private void refreshSeatViews() {
        // Rebuilds every view from the models and decides the local role.
        setVisible(true);
        final int size = seats.length;
        // Stays true unless the current account occupies a seat in state 3.
        boolean isAudience = true;
        for (int index = 0; index < size; index++) {
            final Seat seat = seats[index];
            if (seat == null) {
                seatViews[index].reset();
                continue;
            }
            VoiceRoomSeat seatView = seatViews[index];
            switch (seat.state) {
                case 1:
                    // 空闲
                    seatView.reset();
                    // An idle seat can still show the mute icon when its audioState is not 1.
                    seatView.setAudioMuteVisible(seat.audioState != 1);
                    break;
                case 2:
                    // 封闭
                    seatView.reset();
                    seatView.setStateIcon(false);
                    seatView.setAudioMuteVisible(false);
                    break;
                case 3:
                    // 上麦
                    SeatUser seatUser = seat.mSeatUser;
                    if (seatUser != null) {
                        // Finding the own seat switches to broadcaster, reports true, and sets
                        // local mute from audioState: 1 unmutes, any other value mutes. This runs
                        // on every refresh while seated.
                        if (!TextUtils.isEmpty(seatUser.userId) && seatUser.userId.equals(UserSession.getInstance().getAccount())) {
                            isAudience = false;
                            becomeBroadcast();
                            if (seatEvent != null) {
                                seatEvent.onBroadcastStateChanged(true);
                            }
                            if (seat.audioState != 1) {
                                getLiveController().muteLocalAudio(true);
                            } else {
                                getLiveController().muteLocalAudio(false);
                            }
                        }
                        seatView.setOccupied();
                        // Shadow display applies only to users with is_shadow 1 who are not the
                        // anchor.
                        boolean isAnchor = TextUtils.equals(seatUser.userId, anchorUserId);
                        seatView.setSeatName(seatUser.userName, (seatUser.is_shadow == 1) && !isAnchor);
                        seatView.setNobleFrame(seatUser.nobleId);
                        seatView.setAvatar(seatUser.avatar, (seatUser.is_shadow == 1) && !isAnchor);
                        seatView.setAudioMuteVisible(seat.audioState != 1);
                    }
                    break;
                default:
                    break;
            }
        }

        // With no own seat, every refresh switches to audience and reports false.
        if (isAudience) {
            becomeAudience();
            if (seatEvent != null) {
                seatEvent.onBroadcastStateChanged(false);
            }
        }

    }

    /**
     * 释放资源
     */
    public void release() {
        // Removes the listener that setInit(true) added, resets views, drops models and hides the
        // panel.
        NetworkStatus.getInstance().removeListener(networkListener);
        for (VoiceRoomSeat seat : seatViews) {
            if (seat != null) {
                seat.reset();
            }
        }
        clearSeats();
        setInit(false);
        setVisible(false);
    }

    /**
     * 清空麦位数据
     */
    private void clearSeats() {
        // Only the models are nulled. Views keep their content until a refresh or reset.
        Arrays.fill(seats, 0, seats.length, null);
    }

    /**
     * 获取麦上的所有人
     */
    public ArrayList<UserDetailBean> getAnchorList() {
        // Seats in any state are included when they carry a non-empty userId, not only occupied
        // ones.
        ArrayList<UserDetailBean> list = new ArrayList<>(9);
        for (final Seat seat : seats) {
            if (seat == null) {
                continue;
            }
            final SeatUser seatUser = seat.mSeatUser;
            if (seatUser != null && !TextUtils.isEmpty(seatUser.userId)) {
                final String userId = seatUser.userId;
                // The host's list includes the host's own entry; other viewers' lists leave out
                // their own account.
                if (isHost || !userId.equals(UserSession.getInstance().getAccount())) {
                    UserDetailBean anchor = new UserDetailBean();
                    anchor.position = seat.position;
                    anchor.setId(userId);
                    anchor.setAnchor(userId.equals(anchorUserId));
                    anchor.setName(seatUser.userName);
                    anchor.setAge(seatUser.age);
                    // isGuest is always the inverse of the anchor flag set just above.
                    anchor.isGuest = !anchor.isAnchor();
                    anchor.setIs_guard(seatUser.is_guard);
                    anchor.setIs_shadow(seatUser.is_shadow);
                    anchor.setAvatar(seatUser.avatar);
                    anchor.setNoble_id(seatUser.nobleId);
                    anchor.setLevel(seatUser.level);
                    list.add(anchor);
                }
            }
        }
        return list;
    }

    /**
     * 展示主播讲话
     */
    public void showSpeaking(int position, int uid) {
        // rtc 传递的 uid 按无符号数处理
        long unsignedUid = uid & 0xffffffffL;
        // A uid of 0 stands for the local user and lights up the own seat. If the user is not
        // seated, the search below looks for an rtcUid of "0".
        if (uid == 0) {
            // uid 为 0 时，取自己所在的麦位
            String myUserId = UserSession.getInstance().getAccount();
            int selfSeat = getSeatPositionOfUser(myUserId);
            if (selfSeat != -1) {
                VoiceRoomSeat selfSeatView = seatViews[selfSeat];
                selfSeatView.startSpread();
                return;
            }
        }
        Seat seat;
        VoiceRoomSeat seatView;
        final int size = seats.length;
        for (int i = 0; i < size; i++) {
            seatView = seatViews[i];
            seat = seats[i];
            // Only the first seat whose rtcUid matches the unsigned uid string is animated.
            if (seatView != null && seat != null && seat.mSeatUser != null && String.valueOf(unsignedUid).equals(seat.mSeatUser.rtcUid)) {
                seatView.startSpread();
                break;
            }
        }
    }

    /**
     * Role changes and mute go to the RtcController held by the LiveRoomManager singleton.
     */
    private RtcController getLiveController() {
        return LiveRoomManager.getInstance().getRtcController();
    }

    /**
     * 成为主播
     */
    public void becomeBroadcast() {
        Logger.log("becomeBroadcast=====>");
        // Posts the audience flag before switching the RTC role. Role code 1 is used here and 2 in
        // becomeAudience.
        postAudienceState(false);
        getLiveController().updateClientRole(1);
    }

    /**
     * 成为观众
     */
    public void becomeAudience() {
        Logger.log("becomeAudience=====>");
        postAudienceState(true);
        getLiveController().updateClientRole(2);
    }

    private void postAudienceState(boolean isAudience) {
        // The host never posts the live_audience value.
        if (isHost) {
            return;
        }
        BusLiveDataManager.getInstance()
                .getLiveData("live_audience")
                .setValue(isAudience);
    }

    /**
     * 如果当前用户是主播，在创建房间时，需要直接设置位房主麦位。
     */
    public void setSelfOnHostSeat() {
        // Seat 0 is overwritten as occupied without looking at existing data. If no session user
        // exists, it stays occupied with no user and no refresh happens.
        Seat mine = new Seat(0);
        mine.state = 3;
        seats[0] = mine;
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            SeatUser seatUser = new SeatUser();
            mine.mSeatUser = seatUser;
            seatUser.userId = user.getId();
            seatUser.userName = user.getName();
            seatUser.avatar = user.getAvatar();
            seatUser.nobleId = user.getNoble_id();
            seatUser.age = user.getAge();
            seatUser.height = String.valueOf(user.getHeight());
            seatUser.is_shadow = user.isShadow;
            seatUser.place = user.getPlace();
            seatUser.sex = user.getSex();
            seatUser.level = user.getLevel();
            seatUser.live_level = user.getLive_level();
            seatUser.linkLevel = user.getLink_level();

            // The session RTC uid is stored so that showSpeaking and isSeatOfRtcUid can match the
            // host's seat.
            seatUser.rtcUid = UserSession.getInstance().getAgoraUid();
            // 刷新麦位
            refreshSeatViews();
        }
    }

    /**
     * 锁麦处理
     */
    public void blockSeat(int position, boolean blockSeat) {
        Logger.log("blockSeat position=" + position + ": blockSeat=" + blockSeat);
        Seat seat = seats[position];
        if (seat == null) {
            seat = new Seat(position);
            seats[position] = seat;
        } else {
            // 不为空的解锁处理，重置数据，头像设置为空
            seatViews[position].reset();
        }
        // 状态设置为锁麦-->封闭状态
        seat.state = blockSeat ? 2 : 1;
        // 设置是否封闭状态图标
        seatViews[position].setStateIcon(!blockSeat);

        if (seat.state == 2) {
            // 不为空，锁麦则需要设置禁麦状态
            seatViews[position].setAudioMuteVisible(false);
        } else {
            // 解锁时按麦位禁麦状态显示
            seatViews[position].setAudioMuteVisible(seat.audioState != 1);
        }
        // The seat user is dropped in both directions.
        seat.mSeatUser = null;
    }

    /**
     * 更新麦位禁麦等状态
     */
    public void updateSeatAudioState(int seatPosition, boolean audioState, boolean local) {
        // audioState true means mute. A missing model is created so the audio state can be stored.
        Logger.log("updateSeatAudioState seatPosition==>" + seatPosition + "; muteAudio=" + audioState + "; isMySelf=" + local);
        Seat seat = seats[seatPosition];
        if (seat == null) {
            seat = new Seat(seatPosition);
            seats[seatPosition] = seat;
        }
        if (audioState) {
            // 禁麦
            if (local) {
                // A local mute stores 2, a remote mute stores 3 and unmuting stores 1. Only local
                // changes touch the RTC engine.
                seat.audioState = 2;
            } else {
                seat.audioState = 3;
            }
            if (local) {
                getLiveController().muteLocalAudio(true);
            }
        } else {
            if (local) {
                getLiveController().muteLocalAudio(false);
            }
            seat.audioState = 1;
        }

        // A closed seat always hides the mute icon, whatever was stored.
        if (seat.state == 2) {
            seatViews[seatPosition].setAudioMuteVisible(false);
        } else {
            seatViews[seatPosition].setAudioMuteVisible(audioState);
        }
    }

    public void hangUp(int seatPosition, String userId, boolean local) {
        // Version -1 turns off the version check in the full overload.
        this.hangUp(seatPosition, userId, local, -1);
    }

    /**
     * 用户下麦/强制下麦后的处理
     */
    public void hangUp(int seatPosition, String userId, boolean local, int version) {
        Logger.log("==hangUp ==>" + seatPosition + ": isMySelf=" + local);
        Seat seat = seats[seatPosition];
        if (seat != null) {
            // 传入了版本号，并且麦位当前版本号不等于传入的版本号
            if ((version != -1) && (version != seat.mVersion)) {
                Logger.log("==hangUp 麦位=" + seatPosition + ": 操作的版本不一致" + " oldV=" + version + ": newV=" + seat.mVersion);
                return;
            }
            // 麦位用户对象不为空，并且传入的userId不为空，并且麦位的用户Id与传入的用户Id不一致，直接返回
            if (seat.mSeatUser != null && !TextUtils.isEmpty(userId) && !userId.equals(seat.mSeatUser.userId)) {
                Logger.log("==hangUp 麦位=" + seatPosition + ": 操作的不是同一个用户====>" + local + "; oldV=" + version + ": newV=" + seat.mVersion);
                return;
            }
            // 麦位当前用户设置为空
            seat.mSeatUser = null;
            // 当前要下麦的麦位状态不为上麦状态，直接返回
            if (seat.state != 3) {
                Logger.log("==hangUp 麦位=" + seatPosition + ": 已挂断处理====>" + local + "; oldV=" + version + ": newV=" + seat.mVersion);
                return;
            }
        }
        // 麦位视图数据全部重置
        seatViews[seatPosition].reset();

        if (seat != null) {
            // 当前要下麦的麦位不为空，并且麦位状态不为锁麦状态，返回true；若为锁麦状态，返回false。用于设置要下麦的麦位状态表情。
            boolean flag = seat.state != 2;
            seatViews[seatPosition].setStateIcon(flag);
            if (flag) {
                // 不为锁定，是否禁麦情况根据当前麦位禁麦状态来设置
                seatViews[seatPosition].setAudioMuteVisible(seat.audioState != 1);
            } else {
                // 若为锁麦状态，则设置禁麦状态为false
                seatViews[seatPosition].setAudioMuteVisible(false);
            }
            // 设置麦位状态为：空麦位
            seat.state = 1;
        }

        // A local hang-up switches to audience even when no model existed for the seat.
        if (local) {
            becomeAudience();
            if (seatEvent != null) {
                seatEvent.onBroadcastStateChanged(false);
            }
        }
    }

    /**
     * 根据麦位消息处理麦位逻辑
     */
    public void handleSeatMessage(int seatPosition, String authUid, String avatar, String name, int newSeatState,
                                  int newSeatAudioState, String is_shadow, String noble_id, String userId) {
        // This reference is taken before the switch and may be null. A model created in case 3 is
        // held separately in seat1.
        final Seat seat = seats[seatPosition];
        boolean isMySelfOnSeat = seat != null && seat.state == 3 && seat.mSeatUser != null
                && TextUtils.equals(seat.mSeatUser.userId, UserSession.getInstance().getAccount());
        // Starts as whether the current account occupied this seat before the message; case 3
        // recomputes it from the message.
        boolean local = isMySelfOnSeat;

        Logger.log("handleMessage newSeatState=" + newSeatState + ": seatPosition=" + seatPosition);
        switch (newSeatState) {
            case 1:
                // 空闲状态
                if (local) {
                    becomeAudience();
                    if (seatEvent != null) {
                        seatEvent.onBroadcastStateChanged(false);
                    }
                }
                seatViews[seatPosition].reset();
                if (seat != null) {
                    // 麦位用户置空
                    seat.mSeatUser = null;
                    seat.audioState = newSeatAudioState;
                    // 状态图标
                    seatViews[seatPosition].setAudioMuteVisible(seat.audioState != 1);
                }
                break;
            case 2:
                // 封麦
                if (local) {
                    becomeAudience();
                    if (seatEvent != null) {
                        seatEvent.onBroadcastStateChanged(false);
                    }
                }
                // blockSeat creates a model if needed, sets state 2, clears the user and updates
                // the icons.
                blockSeat(seatPosition, true);
                if (seat != null) {
                    seat.mSeatUser = null;
                    seat.audioState = newSeatAudioState;
                }
                break;
            case 3:
                // 上麦
                if (!TextUtils.isEmpty(authUid)) {
                    // Local when the RTC uid matches the session. Otherwise the userId is checked
                    // with isAccountChanged, which covers an RTC uid that has not switched yet.
                    local = authUid.equals(UserSession.getInstance().getAgoraUid());
                    if (!local && !TextUtils.isEmpty(userId)) { // 防止rtc还没更改过来，先查看userId是否与账号一致
                        local = !UserSession.getInstance().isAccountChanged(userId);
                    }
                    Seat seat1 = seats[seatPosition];
                    if (seat1 == null) {
                        seat1 = new Seat(seatPosition);
                        seats[seatPosition] = seat1;
                    }
                    if (seat1.state != 3) {
                        // 已知麦位的状态变化,通知dataBus
                        seat1.dataChange();
                    }
                    seat1.state = 3;
                    // User fields, views and the broadcaster switch are only applied when no user
                    // is recorded, so repeat messages for an occupied seat only update audio.
                    if (seat1.mSeatUser == null || TextUtils.isEmpty(seat1.mSeatUser.userId)) {
                        SeatUser m = new SeatUser();
                        seat1.mSeatUser = m;
                        m.userId = userId;
                        m.userName = name;
                        m.avatar = avatar;
                        seatViews[seatPosition].setOccupied();
                        // Only the string "1" counts as shadow; anything else, null included,
                        // gives 0.
                        int shadow = "1".equals(is_shadow) ? 1 : 0;
                        m.is_shadow = shadow;
                        boolean isAnchor = anchorUserId.equals(userId);
                        seatViews[seatPosition].setSeatName(m.userName, (shadow != 0) && !isAnchor);
                        seatViews[seatPosition].setAvatar(m.avatar, (shadow != 0) && !isAnchor);
                        if (!TextUtils.isEmpty(noble_id)) {
                            // A non-empty noble_id is parsed as a decimal integer.
                            m.nobleId = Integer.parseInt(noble_id);
                            seatViews[seatPosition].setNobleFrame(m.nobleId);
                        }
                        if (local) {
                            // 如果是我上麦了就需要成为主播
                            becomeBroadcast();
                            if (seatEvent != null) {
                                seatEvent.onBroadcastStateChanged(true);
                            }
                        }
                    }
                    seat1.audioState = newSeatAudioState;
                    // State 2 shows the icon without touching RTC, 3 mutes locally when local, and
                    // 1 unmutes. Other values store the state but change no view.
                    switch (newSeatAudioState) {
                        case 2:
                            seatViews[seatPosition].setAudioMuteVisible(true);
                            break;
                        case 3:
                            // 禁麦
                            if (local) {
                                getLiveController().muteLocalAudio(true);
                            }
                            seatViews[seatPosition].setAudioMuteVisible(true);
                            break;
                        case 1:
                            // 正常状态
                            if (local) {
                                getLiveController().muteLocalAudio(false);
                            }
                            seatViews[seatPosition].setAudioMuteVisible(false);
                            break;
                    }
                }
                break;
            default:
                break;
        }

        // The final state write only reaches a model that existed before the message. In case 1
        // with no prior model, the position stays null.
        if (seat != null) {
            seat.state = newSeatState;
        }
    }

    /**
     * Callbacks to the panel's owner. Every call site checks seatEvent for null, so without a
     * listener the events are skipped.
     */
    public interface SeatEvent {

        /**
         * 申请上麦
         *
         * @param position 申请的麦位
         */
        void requestSeat(int position);

        /**
         * 房主点击空闲或封闭的麦位
         *
         * @param position   当前麦位
         * @param state      麦位状态
         * @param audioState 麦位禁麦状态
         */
        void onSeatStateAction(int position, int state, int audioState);

        /**
         * 我所在的麦位已不再是我
         *
         * @param position 我原来的麦位
         * @param isHost   是否房主
         */
        void onHostSeatChanged(int position, boolean isHost);

        /**
         * 点击有用户的麦位
         *
         * @param userId      当前麦位用户userId
         * @param self        是否为自己
         * @param isHost      是否房主
         * @param audioState  麦位禁麦状态
         * @param position    当前麦位
         * @param is_shadow   当前用户fake状态
         * @param seatVersion 当前麦位版本号
         */
        void onSeatUserClick(String userId, boolean self, boolean isHost, int audioState, int position, int is_shadow, int seatVersion);

        /**
         * 麦位列表为空时回调
         *
         * @param reconnect 是否网络重连后
         */
        void onSeatListLoaded(boolean reconnect);

        /**
         * 角色状态改变（主播或者观众）
         *
         * @param isOnSeat 当前角色是否上麦，
         *                 true：主播；false：观众；
         */
        void onBroadcastStateChanged(boolean isOnSeat);

    }
}
