/*
 * Keeps three video seats of a live room (the owner's anchor seat, a male guest seat and a female
 * guest seat) in step with the server seat list and with RTC join, leave and audio events. init
 * must run before anything else: it builds the three LiveVideoController objects that the other
 * methods read, and most methods skip a seat that is still null. A server list enters through
 * onSeatListChanged and is split by role. For each guest seat, the uid the seat shows is compared
 * with the uid the server reports, and the seat is taken, left, reset or refreshed. Seat moves by
 * the local user switch the RTC client role, the local mute flags and camera capture, and post a
 * value under 'live_audience', while SeatListener callbacks report the outcome. audienceUids and
 * audioStates are shared by the join, leave and audio paths.
 */
package com.calvevik.date.main.live.fragment.seat;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;

import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.main.bean.LiveSeatInfo;
import com.calvevik.date.main.bean.LiveSeatList;
import com.calvevik.date.main.live.room.CameraCapture;
import com.calvevik.date.main.live.room.LiveRoomManager;
import com.calvevik.date.main.live.room.RtcController;
import com.calvevik.date.main.live.view.LiveVideoController;
import com.vellarex.live.LiveManager;
import com.vellarex.live.LiveSettings;

import java.util.ArrayList;
import java.util.List;

public class SeatController {
    /**
     * Mute flags (1 or 0) cached by uid for users whose audio event came in while no seat showed
     * them. syncHostAudioState reads them back and removeAudienceUid drops them.
     */
    private ArrayMap<Long, Integer> audioStates = new ArrayMap<>(3);
    /**
     * Uids whose remote audio events are acted on; onRemoteAudioStateChanged ignores every other
     * uid. parseRemoteAnchorInfo adds a uid only if it is absent, but the three takeSeat* helpers
     * add the local uid unconditionally, so a uid can appear more than once.
     */
    private List<Long> audienceUids = new ArrayList<>();
    protected View rootView;
    /**
     * True when the local user runs the room as anchor. In this mode audienceTakeSeat returns at
     * once, and restoreSeats, refreshSeatsMute, cancelSeatMute and setSeatMuted act on the anchor
     * seat instead of a guest seat.
     */
    protected boolean anchorMode;
    /**
     * parseRemoteAnchorInfo and onRtcUserOffline compare incoming uids against this value to tell
     * the owner apart from guests.
     */
    protected long ownerRtcUid;
    protected String channelName;
    /**
     * Built by init. roomId on each seat holds the uid it shows. Throughout this class a seat
     * whose isMainVideoVisible() is false is treated as held by someone, and one where it is true
     * is treated as free.
     */
    protected LiveVideoController anchorSeat;
    protected LiveVideoController maleHostSeat;
    protected LiveVideoController femaleHostSeat;
    /**
     * Wall-clock millis of the latest local seat take; zero until the first take.
     */
    private long lastSeatTime;
    /**
     * Also moves the anchor seat's roomId to the new uid, so later uid comparisons against that
     * seat match. Before init the seat is null and only the field changes.
     */
    public void setOwnerRtcUid(long uid) {
        ownerRtcUid = uid;
        if (anchorSeat != null) {
            anchorSeat.roomId = uid;
        }
    }
    public long getOwnerRtcUid() {
        return ownerRtcUid;
    }
    protected SeatListener listener;
    /**
     * In these callbacks sex 1 means the male guest seat and 2 the female guest seat.
     * onAudioStateChanged also uses 0 for the anchor seat, and its audioState is 1 when the flag
     * given to the seat is true and 0 otherwise.
     */
    public interface SeatListener {
        void onKicked();
        void onHostJoined(int sex);
        void onAudioStateChanged(int sex, int audioState);
        void onUserLeft(long uid);
        void onAudienceLeft(long uid, int sex);
        void onAnchorSeatEmpty();

        void onUserDetailParsed(long uid, @Deprecated int sex);
        void onSelfSeatReleased();
        void onOwnerSeatEmpty();
        void onTakeSeatRequested();
        /**
         * onRtcUserOffline queries this and ignores a guest going offline while it returns true.
         */
        boolean isPkActive();

    }
    /**
     * A null listener is allowed; the callback sites check for it before firing, except the
     * isPkActive query.
     */
    public void setListener(SeatListener listener) {
        this.listener = listener;
    }
    /**
     * Only stores the values. No seat objects exist until init runs, so the seat getters return
     * null before then.
     */
    public SeatController(boolean anchorMode, String channelName, long ownerRtcUid) {
        this.anchorMode = anchorMode;
        this.ownerRtcUid = ownerRtcUid;
        this.channelName = channelName;
    }
    /**
     * Binds each seat's LiveVideoController to its renderer FrameLayout and to the frozen image,
     * progress bar and frozen text views found under root. The anchor seat starts with the channel
     * name and the owner uid. The guest seats start with an empty channel and uid 0 until a join
     * writes roomId.
     */
    public void init(View root, final Context context, LiveVideoController.VideoViewCallback callback) {
        final View view;
        rootView = root;
        // Outline clipping needs API 21, so older devices keep square corners. The radius is read
        // once and captured by the provider.
        if (Build.VERSION.SDK_INT >= 21) {
            final int radius = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
            view = root.findViewById(R.id.rl_live_anchor);
            // The outline is computed from the view's current size each time it is requested, so a
            // resize keeps the rounding.
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View v, Outline outline) {
                    outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
                }
            });
            view.setClipToOutline(true);
        }
        FrameLayout anchorLayout = root.findViewById(R.id.video_renderer_anchor);
        FrameLayout maleHost = root.findViewById(R.id.video_renderer_guests_man);
        FrameLayout femaleHost = root.findViewById(R.id.video_renderer_guests_woman);
        anchorSeat = new LiveVideoController(context, anchorLayout, channelName, ownerRtcUid,callback);
        anchorSeat.setFrozenView(root.findViewById(R.id.video_renderer_anchor_overlay_iv));
        anchorSeat.setProgressBar(root.findViewById(R.id.video_renderer_anchor_pb));
        anchorSeat.setFrozenTextView(root.findViewById(R.id.video_renderer_anchor_frozen_tv));

        maleHostSeat = new LiveVideoController(context, maleHost, "", 0, callback);
        maleHostSeat.setFrozenTextView(root.findViewById(R.id.video_renderer_guests_man_frozen_tv));
        maleHostSeat.setFrozenView(root.findViewById(R.id.video_renderer_guests_man_overlay_iv));
        maleHostSeat.setProgressBar(root.findViewById(R.id.video_renderer_guests_man_pb));

        femaleHostSeat = new LiveVideoController(context, femaleHost, "", 0, callback);
        femaleHostSeat.setFrozenTextView(root.findViewById(R.id.video_renderer_guests_female_frozen_tv));
        femaleHostSeat.setFrozenView(root.findViewById(R.id.video_renderer_guests_woman_overlay_iv));
        femaleHostSeat.setProgressBar(root.findViewById(R.id.video_renderer_guests_woman_pb));
    }
    protected LiveVideoController getAnchorSeat() {
        return anchorSeat;
    }
    protected LiveVideoController getFemaleHostSeat() {
        return femaleHostSeat;
    }
    protected LiveVideoController getMaleHostSeat() {
        return maleHostSeat;
    }
    /**
     * Entry point for the server seat list. The list is dropped until init has built the anchor
     * seat. A non-null list with is_kick equal to 1 only fires onKicked and skips seat handling. A
     * null list still reaches handleSeatList, which then treats every seat as empty.
     */
    public void onSeatListChanged(LiveSeatList liveSeatInfos) {
boolean mOwnerUIManager = anchorSeat != null ;
        if (!mOwnerUIManager) {
            FileLogger.log("服务器端返回的麦上信息 mOwnerUIManager= null =  liveSeatInfos=" + liveSeatInfos);
            return;
        }
        FileLogger.log("服务器端返回的麦上信息==" + liveSeatInfos);
        if (liveSeatInfos != null && liveSeatInfos.is_kick == 1) {
            if (listener != null) {
                listener.onKicked();
            }
            return;
        }
        handleSeatList(liveSeatInfos);
    }

    /**
     * Starts with one placeholder per role with isSeatEnabled false, so a role missing from the
     * list is handled as an empty seat. The anchor placeholder carries ownerRtcUid as its id. A
     * list entry with role 3, 1 or 2 is marked enabled and replaces its placeholder; a later entry
     * of the same role overwrites an earlier one, and other roles are ignored. Seats are then
     * processed in the order anchor, male, female.
     */
    protected void handleSeatList(LiveSeatList liveSeatInfos) {
        LiveSeatInfo anchorInfo = new LiveSeatInfo();
        anchorInfo.unique_id = String.valueOf(ownerRtcUid);
        anchorInfo.role = 3;
        anchorInfo.isSeatEnabled = false;
        LiveSeatInfo maleInfo = new LiveSeatInfo();
        maleInfo.isSeatEnabled = false;
        maleInfo.role = 1;
        LiveSeatInfo femaleInfo = new LiveSeatInfo();
        femaleInfo.isSeatEnabled = false;
        femaleInfo.role = 2;

        if (liveSeatInfos != null && liveSeatInfos.list != null) {
            int i;
            int count = liveSeatInfos.list.size();
            LiveSeatInfo info;
            for (i = 0; i < count; ++i) {
                info = liveSeatInfos.list.get(i);
                if (info.role == 3) {
                    info.isSeatEnabled = true;
                    anchorInfo = info;
                } else if (info.role == 1) {
                    info.isSeatEnabled = true;
                    maleInfo = info;
                } else if (info.role == 2) {
                    info.isSeatEnabled = true;
                    femaleInfo = info;
                }
            }
        }

        displaySeatInfo(anchorInfo);
        displaySeatInfo(maleInfo);
        displaySeatInfo(femaleInfo);
    }
    /**
     * Dispatches on role: 3 is the anchor seat, 1 the male seat and 2 the female seat; unique_id
     * is parsed as a decimal long. An enabled guest entry goes to contrastSeatInfo, which
     * reconciles the uid the seat holds. A disabled guest entry goes to syncServiceSeatInfo, which
     * clears the local seat if it is still held.
     */
    protected void displaySeatInfo(LiveSeatInfo info) {
        long uuid = Long.parseLong(info.unique_id);
        int sex = info.role;
        long currentUid = getUserProvider().getProfile().getAgoraUid();
        if (sex == 3) {
            if (info.isSeatEnabled) {
                // An enabled anchor entry is handled as a remote join, and the local profile's sex
                // is passed with it.
                parseRemoteAnchorInfo(uuid, getUserProvider().getProfile().getSex());
            } else {
                // An anchor is told onAnchorSeatEmpty only when its own seat also shows free. A
                // viewer gets onOwnerSeatEmpty whenever the anchor entry is missing or disabled.
                if (anchorMode) {
                    FileLogger.log("displaySeatInfo 提示红娘 没有在服务器端上麦，点击结束直播 isSeatDisabled="+anchorSeat.isMainVideoVisible());
                    if (anchorSeat != null && !anchorSeat.isMainVideoVisible() && listener != null) {
                        listener.onAnchorSeatEmpty();
                    }
                } else {
                    if (listener != null) {
                        listener.onOwnerSeatEmpty();
                    }
                }
            }
        } else if (sex == 1) {
            FileLogger.log("displaySeatInfo 男嘉宾 info.isSeatEnabled==" + info.isSeatEnabled);
            if (info.isSeatEnabled) {
                contrastSeatInfo(maleHostSeat, uuid, 1, info);
            } else {
                syncServiceSeatInfo(maleHostSeat, currentUid);
            }
        } else if (sex == 2) {
            Logger.debug("displaySeatInfo info.isSeatEnabled==" + info.isSeatEnabled);
            FileLogger.log("displaySeatInfo 女嘉宾 info.isSeatEnabled==" + info.isSeatEnabled);
            if (info.isSeatEnabled) {
                contrastSeatInfo(getFemaleHostSeat(), uuid, 2, info);
            } else {
                syncServiceSeatInfo(getFemaleHostSeat(), currentUid);
            }
        }

    }
    /**
     * Compares the uid a guest seat shows with the uid the server reports. On a mismatch with the
     * seat held, the holder is removed and reported as left (the local user is first dropped to
     * the audience), then the server uid is joined. On a mismatch with the seat free, the local
     * user takes the seat if the server names them; otherwise the server uid is joined. On a
     * match, a free seat is reloaded the same way, and a held seat goes to the onContrastSeat
     * hook.
     */
    protected void contrastSeatInfo(LiveVideoController seatUIManager, long uid, int sex, LiveSeatInfo info) {
        Logger.debug("contrastSeatInfo uid==" + uid + ": sex=" + sex);
        if (seatUIManager == null) {
            return;
        }
        long currentUid = getUserProvider().getProfile().getAgoraUid();
        if (seatUIManager.roomId != uid) {
            FileLogger.log("contrastSeatInfo 当前麦上的嘉宾不是服务端返回的嘉宾");
            FileLogger.log("contrastSeatInfo = seatUIManager.isSeatDisabled()=" + seatUIManager.isMainVideoVisible()+": seatUIManager.rtcUid="+ seatUIManager.roomId+"; uid=" + uid);
            Logger.debug("contrastSeatInfo = seatUIManager.isSeatDisabled()=" + seatUIManager.isMainVideoVisible()+": seatUIManager.rtcUid="+ seatUIManager.roomId+"; uid=" + uid);
            if (!seatUIManager.isMainVideoVisible()) {
                FileLogger.log("contrastSeatInfo 当前麦上有人,移除当前麦上的嘉宾 =");
                // When the holder is the local user, leaveSeat switches it back to the audience
                // role and stops local media before the seat view is reset below.
                if (seatUIManager.roomId == currentUid) {
                    FileLogger.log("contrastSeatInfo 当前麦上用户是自己,将自己切换成观众角色 =");
                    if (!seatUIManager.isMainVideoVisible()) {
                        leaveSeat(seatUIManager);
                    }
                }
                removeSeatByUid(seatUIManager.roomId);
                // resetSeatState leaves roomId unchanged, so this still reports the uid of the
                // removed holder, not the incoming one.
                notifyAudienceLeave(seatUIManager.roomId, sex);
            } else {
                // The server names the local user for a seat that shows free, so the local take
                // runs and returns, skipping the remote join below.
                if (uid == currentUid) {
                    //当前用户是自己
                    Logger.debug("contrastSeatInfo 当前用户是自己uid==" + uid);
                    FileLogger.log("contrastSeatInfo 当前用户是自己uid==" + uid+" ; seatUIManager.rtcUid="+seatUIManager.roomId);
                    audienceTakeSeat();
                    return;
                }
            }
            // Reached both after a different holder was removed and when the seat was free and the
            // server uid belongs to someone else.
            parseRemoteAnchorInfo(uid, sex);
        } else {
            Logger.debug("seatUIManager getSeatMode=" + seatUIManager.getVideoType() + "; ==" + seatUIManager.isVideoMuted() + ": cacheMode=" + seatUIManager.getStatusCode());
            if (seatUIManager.isMainVideoVisible()) {
                Logger.debug("contrastSeatInfo 当前麦上用户是同一个用户，并已下麦,重新加载数据= seatUIManager.isSeatDisabled()=" + seatUIManager.isMainVideoVisible());
                if (uid == currentUid) {
                    //当前用户是自己
                    Logger.debug("contrastSeatInfo 当前用户是自己uid==" + uid);
                    FileLogger.log("contrastSeatInfo 上一个用户是同一个用户，并已下麦,重新加载数据 当前用户是自己uid==" + uid);
                    audienceTakeSeat();
                    return;
                }
                parseRemoteAnchorInfo(uid, sex);
            } else {
                onContrastSeat(seatUIManager, uid, sex, info);
                Logger.debug("contrastSeatInfo 当前麦上用户是同一个用户，没有下麦，不用处理 ");
                FileLogger.log("contrastSeatInfo 当前麦上用户是同一个用户，没有下麦，不用处理 ");
            }
        }
    }
    /**
     * Empty hook for subclasses. It is called when the server and the seat agree on a uid that
     * still holds the seat.
     */
    protected void  onContrastSeat( LiveVideoController seatUIManager, long uid, int role, LiveSeatInfo info) {

    }
    private void notifyAudienceLeave(long uid, int sex) {
        Logger.debug("notifyAudienceLeave =="+uid+": sex="+sex);
        if (listener != null) {
            listener.onAudienceLeft(uid, sex);
        }
    }
    /**
     * Resets at most one guest seat, checking the male seat first. A uid held by neither seat is
     * ignored.
     */
    private void removeSeatByUid(long uid) {
        if (getMaleHostSeat() != null && getMaleHostSeat().roomId == uid) {
            resetSeatState(getMaleHostSeat());
        } else if (getFemaleHostSeat() != null && getFemaleHostSeat().roomId == uid) {
            resetSeatState(getFemaleHostSeat());
        }
    }
    /**
     * Resets a seat that is held or whose video type is 0: status becomes -1 and video type 1,
     * progress is hidden, rendering stops and video is muted. It returns true only then. A null
     * seat, or a free seat of type 1, returns false, and onRtcUserOffline uses that result to
     * decide whether a departing uid held a seat.
     */
    private boolean resetSeatState(LiveVideoController seatManager) {
        if (seatManager == null) {
            return false;
        }
        if (!seatManager.isMainVideoVisible() || seatManager.getVideoType() == 0) {
            seatManager.setStatusCode(-1);
            seatManager.setVideoType(1);
            seatManager.setProgressVisible(false);
            seatManager.renderVideo(false);
            seatManager.setVideoMuted(true);
            return true;
        }
        return false;
    }
    /**
     * Empty hook for subclasses. onRtcUserOffline runs it for every guest departure it handles,
     * before any seat is reset.
     */
    protected void onAudienceLeave(long uid) {

    }
    /**
     * Puts the local viewer on the guest seat that matches their profile sex. A free seat is taken
     * directly. A held seat is taken over only when its roomId is not the local uid, and its video
     * is muted first. If the local user already holds it, or the seat is null, only a log line is
     * written. Each take fires onTakeSeatRequested.
     */
    protected void audienceTakeSeat() {
        if (anchorMode) {
            return;
        }
        FileLogger.log("audienceTakeSeat start ===>");
        Logger.debug("audienceTakeSeat start ===>");
        long currentUid = getUserProvider().getProfile().getAgoraUid();
        if (getUserProvider().getProfile().isMale()) {//用户是男嘉宾
            if (getMaleHostSeat() != null && getMaleHostSeat().isMainVideoVisible()) {
                takeSeat(getMaleHostSeat());
                notifySeatTaken();
            } else {
                if (getMaleHostSeat() != null && getMaleHostSeat().roomId != currentUid) {
                    getMaleHostSeat().setVideoMuted(true);
                    takeSeat(getMaleHostSeat());
                    notifySeatTaken();
                } else {
                    Logger.debug("位置已占用 是自己===>");
                    FileLogger.log("audienceTakeSeat 位置已占用 是自己===>");
                }
            }
        } else {//用户是女嘉宾
            if (getFemaleHostSeat() != null && getFemaleHostSeat().isMainVideoVisible()) {
                takeSeat(getFemaleHostSeat());
                notifySeatTaken();
            } else {
                if (getFemaleHostSeat() != null && getFemaleHostSeat().roomId != currentUid) {
                    getFemaleHostSeat().setVideoMuted(true);
                    takeSeat(getFemaleHostSeat());
                    notifySeatTaken();
                } else {
                    Logger.debug("女嘉宾位置已占用 是自己===>");
                    FileLogger.log("audienceTakeSeat 女嘉宾位置已占用 是自己===>");
                }
            }
        }
    }
    /**
     * Status code 0 picks takeSeatRecorded, which restores the seat as video type 0 without
     * starting the camera. Any other code uses takeSeatAsAudience, which occupies the seat and
     * starts capture.
     */
    private void takeSeat(LiveVideoController uiManager) {
        if (uiManager.getStatusCode() == 0) {
            takeSeatRecorded(uiManager);
        } else {
            takeSeatAsAudience(uiManager);
        }
    }
    private void notifySeatTaken() {
        if (listener != null) {
            listener.onTakeSeatRequested();
        }
    }
    /**
     * Records the local uid, occupies the seat, stamps lastSeatTime and reports the seat's roomId
     * with the local sex. The stamp and the report happen even when occupySeat left the seat alone
     * because its video was not muted.
     */
    private void takeSeatAsAudience(LiveVideoController uiManager) {
        audienceUids.add(getUserProvider().getProfile().getAgoraUid());
        occupySeat(uiManager);
        lastSeatTime = System.currentTimeMillis();
        notifyUserDetailParsed(uiManager.roomId, getUserProvider().getProfile().getSex());
    }
    /**
     * Same as takeSeatAsAudience, except that the camera starts only when reload is true.
     */
    private void takeSeatWithReload(LiveVideoController uiManager, boolean reload) {
        audienceUids.add(getUserProvider().getProfile().getAgoraUid());
        occupySeatWithReload(uiManager, reload);
        lastSeatTime = System.currentTimeMillis();
        notifyUserDetailParsed(uiManager.roomId, getUserProvider().getProfile().getSex());
    }
    /**
     * Same sequence through restoreSeat, which acts only on a seat that shows free and leaves that
     * seat's video muted.
     */
    private void takeSeatRecorded(LiveVideoController uiManager) {
        audienceUids.add(getUserProvider().getProfile().getAgoraUid());
        restoreSeat(uiManager);
        lastSeatTime = System.currentTimeMillis();
        notifyUserDetailParsed(uiManager.roomId, getUserProvider().getProfile().getSex());
    }

    public long getLastSeatTime() {
        return this.lastSeatTime;
    }
    /**
     * Runs when the server lists no one for a guest seat. If the local user still holds the seat,
     * they are demoted, reported as left and onSelfSeatReleased fires. A remote holder is sent
     * through onRtcUserOffline with reason 0 so it takes the normal departure path. A free or null
     * seat is left alone.
     */
    protected void syncServiceSeatInfo(LiveVideoController seatUIManager, long currentUid) {
        if (seatUIManager == null) {
            return;
        }
        if (!seatUIManager.isMainVideoVisible()) {
            if (seatUIManager.roomId == currentUid) {//当前位置是自己
                FileLogger.log("syncServiceSeatInfo  当前位置是自己 切换成观众角色 提示自动下麦信息");
                leaveSeat(seatUIManager);
                notifyAudienceLeave(currentUid, getUserProvider().getProfile().getSex());
                if (listener != null) {
                    listener.onSelfSeatReleased();
                }
            } else {//当前位置是别人
                FileLogger.log("syncServiceSeatInfo  当前位置是别人 调用 onRtcUserOffline 下麦");
                onRtcUserOffline(seatUIManager.roomId, 0);
            }
        }
    }

    /**
     * Registers uid in audienceUids so its later audio events are handled, then routes it. A uid
     * other than ownerRtcUid goes to the guest seat for sex. The owner uid only revives the anchor
     * seat while that seat shows free: its video is unmuted, the progress and frozen views are
     * shown and the owner's detail is reported.
     */
    protected void parseRemoteAnchorInfo(long uid, int sex) {
        FileLogger.log("parseRemoteAnchorInfo=== uid ="+uid +"; ownerRtcUid="+ownerRtcUid);
        if (!audienceUids.contains(uid)) {
            audienceUids.add(uid);
        }
        if (ownerRtcUid != uid) {
            //非主播
            onRtcUserJoined(sex, uid);
        } else {//主播
            if (getAnchorSeat() != null && getAnchorSeat().isMainVideoVisible()) {
                getAnchorSeat().setProgressVisible(true);
                getAnchorSeat().setFrozenVisible(true);
                getAnchorSeat().setVideoMuted(false);
                notifyUserDetailParsed(ownerRtcUid, sex);
            } else {
                FileLogger.log("parseRemoteAnchorInfo=== getOwnerUIManager().isSeatDisabled() =  false =");
                Logger.debug("parseRemoteAnchorInfo=== getOwnerUIManager().isSeatDisabled() =  false =");
            }
        }
    }
    /**
     * Any sex other than 1 goes to the female seat. A seat is filled only while it shows free: the
     * cached mute state is replayed first, then the seat is pointed at uid, and the listener gets
     * onHostJoined followed by onUserDetailParsed. A held seat stays unchanged.
     */
    private void onRtcUserJoined(int sex, long uid) {
        if (sex == 1) {
            Logger.debug("onRtcUserJoined===mHostMaleUIManager.rtcUid>"+maleHostSeat.roomId+";mHostMaleUIManager.videoMuted="+maleHostSeat.isMainVideoVisible());
            FileLogger.log("onRtcUserJoined  hostUserJoined ===mHostMaleUIManager.rtcUid>"+maleHostSeat.roomId+";mHostMaleUIManager.videoMuted="+maleHostSeat.isMainVideoVisible());
            //男嘉宾
            Logger.debug("当前已有男嘉宾 mHostMaleUIManager====> "+maleHostSeat);
            if (maleHostSeat != null && getMaleHostSeat().isMainVideoVisible()) {
                syncHostAudioState(uid, sex);
                showGuestVideoPage(getMaleHostSeat(), uid);
                if (listener != null) {
                    listener.onHostJoined(sex);
                    listener.onUserDetailParsed(uid, sex);
                    Logger.debug("onParseUserDetailInfo =="+uid+": sex="+sex);
                }
            } else {
                Logger.debug("当前已有男嘉宾====>");
                FileLogger.log("hostUserJoined  当前已有男嘉宾====>");
            }
        } else {
            //女嘉宾
            Logger.debug("onRtcUserJoined===mHostFemaleUIManager.rtcUid>"+femaleHostSeat.roomId+";mHostFemaleUIManager.videoMuted="+femaleHostSeat.isMainVideoVisible());
            FileLogger.log("onRtcUserJoined===mHostFemaleUIManager.rtcUid>"+femaleHostSeat.roomId+";mHostFemaleUIManager.videoMuted="+femaleHostSeat.isMainVideoVisible());
            if (femaleHostSeat != null && getFemaleHostSeat().isMainVideoVisible()) {
                syncHostAudioState(uid, sex);
                showGuestVideoPage(getFemaleHostSeat(), uid);
                if (listener != null) {
                    listener.onHostJoined(sex);
                    listener.onUserDetailParsed(uid, sex);
                    Logger.debug("onParseUserDetailInfo =="+uid+": sex="+sex);
                }
            } else {
                FileLogger.log("hostUserJoined  当前已有女嘉宾====>");
                Logger.debug("当前已有女嘉宾====>");
            }
        }
    }
    /**
     * Points the seat at uid in audio-only mode, with the progress and frozen overlays showing.
     * Status code 0 gives video type 0 with video muted; any other code gives type 1 with video
     * unmuted. The status code is then set to -1, so a second call on the same seat follows the
     * type 1 path.
     */
    private void showGuestVideoPage(LiveVideoController seatUIManager, final long uid) {
        Logger.debug("showGuestVideoPage uid =="+uid+"; getCacheSeatMode ="+seatUIManager.getStatusCode());
        seatUIManager.roomId = uid;
        seatUIManager.setProgressVisible(true);
        seatUIManager.setFrozenVisible(true);
        seatUIManager.setAudioOnlyMode(true);
        if (seatUIManager.getStatusCode() == 0) {
            seatUIManager.setVideoType(0);
            seatUIManager.setVideoMuted(true);
        } else {
            seatUIManager.setVideoType(1);
            seatUIManager.setVideoMuted(false);
        }
        seatUIManager.setStatusCode(-1);
    }
    /**
     * Replays a mute state cached by onRemoteAudioStateChanged for a uid that had no seat at the
     * time. With nothing cached, the listener is not called. The entry stays cached until
     * removeAudienceUid.
     */
    private void syncHostAudioState(long uid, int sex) {
        Integer audioState = audioStates.get(uid);
        if (audioState != null) {
            Logger.debug("syncHostAudioState  同步主播麦克风状态===" + uid + "; sex=" + sex);
            FileLogger.log("syncHostAudioState  同步主播麦克风状态===" + uid + "; sex=" + sex);
            int state = audioState;
            if (listener != null) {
                listener.onAudioStateChanged(sex, state);
            }
        }
    }

    /**
     * For an anchor, clearSeatState unmutes the anchor seat and local media and starts the camera,
     * and the owner's detail is reported. For a viewer, enableBeauty is called on the RTC
     * controller and the anchor seat is set to audio-only with progress shown.
     */
    public void restoreSeats() {
        if (anchorMode) {
            clearSeatState(getAnchorSeat(), true);
            notifyUserDetailParsed(ownerRtcUid, getUserProvider().getProfile().getSex());
        } else {
            getSeatOps().enableBeauty();
            if (anchorSeat != null) {
                getAnchorSeat().setAudioOnlyMode(true);
                getAnchorSeat().setProgressVisible(true);
            }
        }
    }
    /**
     * Same as restoreSeats, but an anchor starts the camera only when refresh is true.
     */
    public void refreshSeatsMute(boolean refresh) {
        if (anchorMode) {
            clearSeatState(getAnchorSeat(), refresh);
            notifyUserDetailParsed(ownerRtcUid, getUserProvider().getProfile().getSex());
        } else {
            getSeatOps().enableBeauty();
            if (anchorSeat != null) {
                getAnchorSeat().setAudioOnlyMode(true);
                getAnchorSeat().setProgressVisible(true);
            }
        }
    }
    /**
     * Package-private, so other classes in this package can fire the same callback. The debug log
     * runs only when a listener exists.
     */
    void notifyUserDetailParsed(long uid, int sex) {
        if (listener != null) {
            listener.onUserDetailParsed(uid, sex);
            Logger.debug("onParseUserDetailInfo ownerRtcUid="+uid+": sex="+sex);
        }
    }
    /**
     * Hides the progress and frozen overlays on the seat the local user holds, and does nothing
     * when hasOnSeatUser is false. An anchor uses the anchor seat. A viewer uses the male seat if
     * its roomId is the local uid, otherwise the female seat under the same test.
     */
    public void cancelSeatMute() {
        if (hasOnSeatUser()) {
            if (anchorMode) {
                if (anchorSeat != null) {
                    getAnchorSeat().setProgressVisible(false);
                    getAnchorSeat().setFrozenVisible(false);
                }
            } else {
                long currentUid = getUserProvider().getProfile().getAgoraUid();
                if (getMaleHostSeat() != null && getMaleHostSeat().roomId == currentUid) {
                    getMaleHostSeat().setProgressVisible(false);
                    getMaleHostSeat().setFrozenVisible(false);
                } else {
                    if (getFemaleHostSeat() != null && getFemaleHostSeat().roomId == currentUid) {
                        getFemaleHostSeat().setProgressVisible(false);
                        getFemaleHostSeat().setFrozenVisible(false);
                    }
                }
            }
        }
    }
    //判断当前用户是否在麦上
    public boolean hasOnSeatUser() {
        // Stays false until all three seats exist. It becomes true when the local uid holds the
        // male or female seat, or when in anchor mode the anchor seat is held, whatever uid it
        // shows.
        boolean ret = false;
        if (anchorSeat != null && femaleHostSeat != null && maleHostSeat != null) {
            boolean isGuest = false;
            long currentUid = getUserProvider().getProfile().getAgoraUid();
            if ((currentUid == maleHostSeat.roomId && !maleHostSeat.isMainVideoVisible()) ||
                    currentUid == femaleHostSeat.roomId && !femaleHostSeat.isMainVideoVisible()) {
                isGuest = true;
            }
            if ((anchorMode && !anchorSeat.isMainVideoVisible())
                    || isGuest) {
                ret = true;
            }
        }
        return ret;
    }
    //收到嘉宾videojoin 判断当前是否刷新麦位
    public void checkGuestJoined(long uid) {
        // If uid already holds a guest seat, this only logs. Otherwise, when uid is the anchor
        // seat's roomId, it is processed as the owner joining, with the local profile sex. Any
        // other uid is ignored.
        boolean mFlag = false;
        if (femaleHostSeat != null && femaleHostSeat.roomId == uid && !femaleHostSeat.isMainVideoVisible()) {
            mFlag = true;
        } else if (maleHostSeat != null && maleHostSeat.roomId == uid && !maleHostSeat.isMainVideoVisible()) {
            mFlag = true;
        }
        if (mFlag) {
            FileLogger.log("onRtcUserJoined 当前嘉宾已在麦上=="+uid);
            Logger.debug("onRtcUserJoined 当前嘉宾已在麦上=="+uid);
        } else {
            if (this.anchorSeat != null && this.anchorSeat.roomId == uid) {
                parseRemoteAnchorInfo(uid, getUserProvider().getProfile().getSex());
            }
        }
    }

    /**
     * The female seat is used only when the male seat is null, so after init every uid goes to the
     * male seat.
     */
    public void showHostVideo(long uid) {
        if (maleHostSeat != null) {
            showGuestVideoPage(maleHostSeat, uid);
        } else if (femaleHostSeat != null) {
            showGuestVideoPage(femaleHostSeat, uid);
        }
    }
    /**
     * Returns false when the event is ignored: reason 1 for the owner or a guest, or a guest
     * leaving while the listener reports PK. The switch only writes logs. The owner leaving clears
     * its cache and fires onUserLeft, then onOwnerSeatEmpty, without resetting the anchor seat
     * view. A guest leaving clears its cache, runs onAudienceLeave and resets a seat showing it.
     * Any other reason returns true, even when no seat matched.
     */
    public boolean onRtcUserOffline(long uid, int reason) {
        //reason 0用户主动离开
        Logger.debug("onRtcUserOffline =="+uid+"; reason="+reason+": ownerRtcUid=="+ownerRtcUid + "; thread="+Thread.currentThread());
        FileLogger.log("onRtcUserOffline =="+uid+"; reason="+reason+": ownerRtcUid=="+ownerRtcUid);
        int sex = -1;
        switch (reason) {
            case 0:
                Logger.debug("onRtcUserOffline 用户主动离开==");
                FileLogger.log("onRtcUserOffline 用户主动离开==");
                break;
            case 1:
                Logger.debug("onRtcUserOffline 因过长时间收不到对方数据包，超时掉线。注意：由于 SDK 使用的是不可靠通道，也有可能对方主动离开本方没收到对方离开消息而误判为超时掉线==");
                FileLogger.log("onRtcUserOffline 因过长时间收不到对方数据包，超时掉线。注意：由于 SDK 使用的是不可靠通道，也有可能对方主动离开本方没收到对方离开消息而误判为超时掉线==");
                break;
            case 2:
                Logger.debug("onRtcUserOffline 直播场景下，用户身份从主播切换为观众");
                FileLogger.log("onRtcUserOffline 直播场景下，用户身份从主播切换为观众");
                break;
        }

        if (ownerRtcUid == uid) {//主播退出
            if (reason == 1) {
                FileLogger.log("onRtcUserOffline 红娘不是主动离开");
                return false;
            }
            removeAudienceUid(uid);
            if (listener != null) {
                listener.onUserLeft(uid);
            }
            if (listener != null) {
                listener.onOwnerSeatEmpty();
            }
        } else {//嘉宾退出
            if (reason == 1) {
                FileLogger.log("onRtcUserOffline 嘉宾不是主动离开");
                return false;
            }
            if (this.listener.isPkActive()) {//已在pk状态下，则不处理
                Logger.debug("onRtcUserOffline 直播场景下，用户身份从主播切换为观众 pk 状态下，不处理");
                return false;
            }
            removeAudienceUid(uid);
            onAudienceLeave(uid);
            //判断是不是已经在麦上的
            if (resetSeatIfMatch(maleHostSeat, uid)) {
                sex = 1;
            } else if (resetSeatIfMatch(femaleHostSeat, uid)) {
                sex = 2;
            }

            if (listener != null && sex != -1) {
                notifyAudienceLeave(uid, sex);
                listener.onUserLeft(uid);
            }
        }
        return true;
    }
    /**
     * Drops the cached mute state and one occurrence of uid from audienceUids. If no other copy
     * remains, its audio events are ignored from then on until it is added again.
     */
    private void removeAudienceUid(long uid) {
        audioStates.remove(uid);
        audienceUids.remove(uid);
    }
    /**
     * Applies to each held seat whose roomId equals mCurrentLiveId. Rendering turns on when
     * unmuted and off when muted, but only where isFrozenAllowed is true.
     */
    public void updateLocalAudio(boolean mute, long mCurrentLiveId) {
        updateSeatAudio(anchorSeat, mCurrentLiveId, mute);
        updateSeatAudio(femaleHostSeat, mCurrentLiveId, mute);
        updateSeatAudio(maleHostSeat, mCurrentLiveId, mute);
    }
    private void updateSeatAudio(LiveVideoController seatUIManager, long mCurrentLiveId, boolean mute) {
        if (seatUIManager == null) {
            return;
        }
        if (seatUIManager.roomId == mCurrentLiveId && !seatUIManager.isMainVideoVisible()) {
            if (seatUIManager.isFrozenAllowed()) {
                seatUIManager.renderVideo(!mute);
            }
        }
    }
    /**
     * Ignores uids that are not in audienceUids. For the first seat that shows uid (anchor, then
     * female, then male), it sets the seat flag and reports seat 0, 2 or 1, with 1 for a true flag
     * and 0 for false.
     */
    public void onRemoteAudioStateChanged(boolean audioState, long uid) {
        if (!audienceUids.contains(uid)) {
            Logger.debug( "onRtcRemoteAudioStateChanged no host uid=" + uid + "; mHostMaleUIManager.rtcUid=" + maleHostSeat.roomId + ": mHostFemaleUIManager.rtcUid=" + femaleHostSeat.roomId);
            FileLogger.log( "onRtcRemoteAudioStateChanged no host uid=" + uid + "; ="+audienceUids);
            return;
        }
        FileLogger.log("onRtcRemoteAudioStateChanged 远端主播 audioState close uid =" + uid + ": mAudienceDatas=" + audienceUids);
        Logger.debug("onRtcRemoteAudioStateChanged 远端主播 audioState close uid =" + uid + ": mAudienceDatas=" + audienceUids);
        if (anchorSeat != null && anchorSeat.roomId == uid) {
            anchorSeat.setFlagVisible(audioState);
            notifyAudioState(0, audioState ? 1 : 0);
        } else if (getFemaleHostSeat() != null && femaleHostSeat.roomId == uid) {
            femaleHostSeat.setFlagVisible(audioState);
            notifyAudioState(2, audioState ? 1 : 0);
        } else if (maleHostSeat != null && maleHostSeat.roomId == uid) {
            notifyAudioState(1, audioState ? 1 : 0);
            maleHostSeat.setFlagVisible(audioState);
        } else {
            Logger.debug("onRtcRemoteAudioStateChanged close 当前没有找到指定的嘉宾====>");
            FileLogger.log("onRtcRemoteAudioStateChanged close 当前没有找到指定的嘉宾====>");
            // A uid not yet on a seat has its state cached from the incoming flag.
            // syncHostAudioState replays the cached value once that uid joins a guest seat.
            audioStates.put(uid, audioState ? 1 : 0);
        }
    }
    /**
     * True only when the seat shows uid and resetSeatState actually reset it.
     */
    private boolean resetSeatIfMatch(LiveVideoController seatManager, long uid) {
        if (seatManager == null) {
            return false;
        }
        if (seatManager.roomId == uid) {
            return resetSeatState(seatManager);
        } else {
            return false;
        }
    }
    /**
     * Keeps only uid on the seats. A held anchor seat showing another uid has its video muted. A
     * held guest seat showing another uid goes through onRtcUserOffline with reason 0, which also
     * fires the departure callbacks unless PK is active.
     */
    public void releaseStaleSeats(long uid) {
        if (anchorSeat != null && !anchorSeat.isMainVideoVisible() && anchorSeat.roomId != uid) {
            anchorSeat.setVideoMuted(true);
        }
        if (maleHostSeat != null && !maleHostSeat.isMainVideoVisible() && maleHostSeat.roomId != uid) {
            onRtcUserOffline(maleHostSeat.roomId, 0);
        }
        if (femaleHostSeat != null && !femaleHostSeat.isMainVideoVisible() && femaleHostSeat.roomId != uid) {
            onRtcUserOffline(femaleHostSeat.roomId, 0);
        }
    }
    /**
     * Finds the first seat showing uid, in the order anchor, male, female, and hides its loading
     * overlays.
     */
    public void releaseSeatByUid(final long uid) {
        if (anchorSeat != null && getAnchorSeat().roomId == uid) {
            releaseSeatDelayed(anchorSeat, uid);
        } else if (maleHostSeat != null && maleHostSeat.roomId == uid) {
            releaseSeatDelayed(maleHostSeat, uid);
        } else if (femaleHostSeat != null && femaleHostSeat.roomId == uid) {
            releaseSeatDelayed(femaleHostSeat, uid);
        }
    }
    /**
     * A free seat hides its progress bar at once. A held seat waits 500 ms on the layout's message
     * queue. After that it hides progress and the frozen view if it still shows the same uid and
     * is still held, hides progress only if it has become free, and does nothing if roomId has
     * changed.
     */
    private void releaseSeatDelayed( final LiveVideoController seat, final long uid) {
        if (seat.isMainVideoVisible()) {
            seat.setProgressVisible(false);
        } else {
            seat.getUserLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (seat.roomId == uid) {
                        if (!seat.isMainVideoVisible()) {
                            seat.setProgressVisible(false);
                            seat.setFrozenVisible(false);
                        } else {
                            seat.setProgressVisible(false);
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Shortcut that always restarts camera capture.
     */
    protected void clearSeat(LiveVideoController uiManager) {
        clearSeatState(uiManager, true);
    }
    /**
     * Leaves audio-only mode, clears the seat flag and unmutes the seat video. It also unmutes
     * local audio on the RTC controller and local audio and video in the settings. When
     * startCapture is false, the camera is not restarted.
     */
    protected void clearSeatState(LiveVideoController uiManager, boolean startCapture) {
        if (uiManager == null) {
            return;
        }
        uiManager.setAudioOnlyMode(false);
        getSeatOps().muteLocalAudio(false);
        uiManager.setFlagVisible(false);
        uiManager.setVideoMuted(false);
        getUserProvider().setLocalVideoMuted(false);
        getUserProvider().setLocalAudioMuted(false);
        if (startCapture) {
            getRoomHelper().startCameraCapture();
        }
    }
    /**
     * Chooses the seat by profile sex. leftHost is captured before leaveSeat changes the seat, so
     * the leave notice fires only if the seat was held when the call began. It reports roomId,
     * which leaveSeat leaves unchanged.
     */
    public void leaveOwnSeat() {
        LiveVideoController targetSeat = getUserProvider().getProfile().isMale() ? getMaleHostSeat() : getFemaleHostSeat();
        boolean leftHost = targetSeat != null && !targetSeat.isMainVideoVisible();
        leaveSeat(targetSeat);
        if (leftHost) {
            notifyAudienceLeave(targetSeat.roomId, getUserProvider().getProfile().getSex());
        }
    }
    /**
     * Acts only on a held seat. It clears the holder's audio tracking, mutes and resets the seat
     * view, sets RTC client role 2 (taking a seat sets 1), mutes local video and audio, stops the
     * camera and posts true under 'live_audience'. roomId is kept.
     */
    private void leaveSeat(LiveVideoController uiManager) {
        if (uiManager != null && !uiManager.isMainVideoVisible()) {
            removeAudienceUid(uiManager.roomId);
            uiManager.setVideoMuted(true);
            uiManager.setStatusCode(-1);
            uiManager.setVideoType(1);
            getSeatOps().setClientRole2(2);
            getUserProvider().setLocalVideoMuted(true);
            getUserProvider().setLocalAudioMuted(true);
            getRoomHelper().stopCameraCapture();
            postAudienceStatus(true);
        }
    }
    /**
     * Takes the guest seat matching the profile sex through takeSeatAsAudience, which occupies it
     * with the local uid and starts the camera if its video is muted.
     */
    public void releaseMySeat() {
        LiveVideoController seat = getUserProvider().getProfile().isMale() ? getMaleHostSeat() : getFemaleHostSeat();
        takeSeatAsAudience(seat);
    }
    /**
     * Occupies the anchor seat with the local uid through takeSeatAsAudience, and the camera
     * starts as well.
     */
    public void releaseAnchorSeat() {
        takeSeatAsAudience(getAnchorSeat());
    }
    /**
     * Same as releaseAnchorSeat, except that the camera starts only when reload is true.
     */
    public void reloadAnchorSeat(boolean reload) {
        takeSeatWithReload(getAnchorSeat(), reload);
    }
    /**
     * Takes the own-sex seat through takeSeatRecorded: the seat must show free, it ends as video
     * type 0 with video muted, and the camera is not started here.
     */
    public void toggleOwnSeat() {
        LiveVideoController seat = getUserProvider().getProfile().isMale() ? getMaleHostSeat() : getFemaleHostSeat();
        takeSeatRecorded(seat);
    }
    /**
     * Each seat is reset only under resetSeatState's condition, and null seats are skipped.
     */
    public void resetAllSeats() {
        resetSeatState(anchorSeat);
        resetSeatState(femaleHostSeat);
        resetSeatState(maleHostSeat);
    }
    /**
     * Runs only when the seat's video is muted. It posts false under 'live_audience' and switches
     * to RTC client role 1 before writing the local uid into roomId. The seat is then shown as
     * video type 1 with progress visible, local media is unmuted and the camera starts.
     */
    private void occupySeat(LiveVideoController uiManager) {
        if (uiManager != null && uiManager.isVideoMuted()) {
            postAudienceStatus(false);
            getSeatOps().setClientRole2(1);
            uiManager.roomId =  getUserProvider().getProfile().getAgoraUid();
            uiManager.setAudioOnlyMode(false);
            uiManager.setStatusCode(-1);
            uiManager.setVideoType(1);
            uiManager.setFlagVisible(false);
            uiManager.setVideoMuted(false);
            uiManager.setProgressVisible(true);
            getUserProvider().setLocalVideoMuted(false);
            getUserProvider().setLocalAudioMuted(false);
            getRoomHelper().startCameraCapture();
        }
    }
    /**
     * Identical to occupySeat, except that camera capture depends on reload.
     */
    private void occupySeatWithReload(LiveVideoController uiManager, boolean reload) {
        if (uiManager != null && uiManager.isVideoMuted()) {
            postAudienceStatus(false);
            getSeatOps().setClientRole2(1);
            uiManager.roomId = getUserProvider().getProfile().getAgoraUid();
            uiManager.setAudioOnlyMode(false);
            uiManager.setStatusCode(-1);
            uiManager.setVideoType(1);
            uiManager.setFlagVisible(false);
            uiManager.setVideoMuted(false);
            uiManager.setProgressVisible(true);
            getUserProvider().setLocalVideoMuted(false);
            getUserProvider().setLocalAudioMuted(false);
            if (reload) {
                getRoomHelper().startCameraCapture();
            }
        }
    }
    /**
     * Unlike occupySeat, this requires the seat to show free, sets video type 0, keeps the seat
     * video muted and does not start the camera. The local audio and video flags are still
     * unmuted.
     */
    private void restoreSeat(LiveVideoController uiManager) {
        if (uiManager != null && uiManager.isMainVideoVisible()) {
            postAudienceStatus(false);
            getSeatOps().setClientRole2(1);
            uiManager.setStatusCode(-1);
            uiManager.setVideoType(0);
            uiManager.roomId = getUserProvider().getProfile().getAgoraUid();
            uiManager.setAudioOnlyMode(false);
            uiManager.setFlagVisible(false);
            uiManager.setVideoMuted(true);
            uiManager.setProgressVisible(true);
            getUserProvider().setLocalVideoMuted(false);
            getUserProvider().setLocalAudioMuted(false);
        }
    }
    /**
     * Posts true when the local user leaves a seat and false when they take one. Observers of the
     * 'live_audience' key receive the value.
     */
    private void postAudienceStatus(boolean flag) {
        BusLiveDataManager.getInstance().getLiveData("live_audience").setValue(flag);
    }
    /**
     * As anchor, it acts only when muted differs from the current flagVisible: it sets the flag,
     * local video mute and RTC audio mute, and reports seat 0. As viewer, it acts on the guest
     * seat the local uid holds and reports seat 1 or 2, skipping the RTC audio mute while
     * MainApplication.isInBackground is true. Example: a viewer on the female seat passing true
     * gets the flag on, local video muted and onAudioStateChanged(2, 1).
     */
    public void setSeatMuted(boolean muted) {
        if (anchorMode) {
            if (anchorSeat != null && muted != anchorSeat.flagVisible) {
                anchorSeat.setFlagVisible(muted);
                getUserProvider().setLocalVideoMuted(muted);
                getSeatOps().muteLocalAudio(muted);
                notifyAudioState(0, muted ? 1 : 0);
            }
        } else {
            long currentUid = getUserProvider().getProfile().getAgoraUid();
            if (maleHostSeat != null && currentUid == maleHostSeat.roomId && !maleHostSeat.isMainVideoVisible()) {
                maleHostSeat.setFlagVisible(muted);
                getUserProvider().setLocalVideoMuted(muted);
                notifyAudioState(1, muted ? 1 : 0);
                if (!MainApplication.isInBackground) {
                    getSeatOps().muteLocalAudio(muted);
                }
            } else if (femaleHostSeat != null && currentUid == femaleHostSeat.roomId && !femaleHostSeat.isMainVideoVisible()) {
                femaleHostSeat.setFlagVisible(muted);
                getUserProvider().setLocalVideoMuted(muted);
                notifyAudioState(2, muted ? 1 : 0);
                if (!MainApplication.isInBackground) {
                    getSeatOps().muteLocalAudio(muted);
                }
            }
        }
    }
    private void notifyAudioState(int sex, int audioState) {
        if (listener != null) {
            listener.onAudioStateChanged(sex, audioState);
        }
    }
    /**
     * Sex 1 checks the male seat; any other value checks the female seat. A null seat counts as
     * free.
     */
    public boolean isGuestSeatOccupied(int sex) {
        boolean occupied = false;
        if (sex == 1) {
            occupied = maleHostSeat != null && !maleHostSeat.isMainVideoVisible();
        } else {
            occupied = femaleHostSeat != null && !femaleHostSeat.isMainVideoVisible();
        }
        return occupied;
    }
    /**
     * Uid 0 is never reported as seated, which also rules out the 0 that guest seats are created
     * with.
     */
    public boolean isUidOnSeat(long uid) {
        return uid != 0 && (isSeatUid(anchorSeat, uid) || isSeatUid(maleHostSeat, uid)
                || isSeatUid(femaleHostSeat, uid));
    }
    /**
     * show is true when either mode or videoMode is 4, 5 or 6. For example, (1, 5) gives true and
     * (1, 2) gives false. The value is passed to playSvga on every held seat whose roomId equals
     * uid.
     */
    public void updateSeatState(long uid, int mode, int videoMode) {
        if (uid == 0) {
            return;
        }
        boolean show = mode == 4 || mode == 5 || mode == 6
                || videoMode == 4 || videoMode == 5 || videoMode == 6;
        updateSeatVideo(uid, anchorSeat, show);
        updateSeatVideo(uid, femaleHostSeat, show);
        updateSeatVideo(uid, maleHostSeat, show);
    }
    private void updateSeatVideo(long uid, LiveVideoController uiManager, boolean show) {
        if (uiManager == null) {
            return;
        }
        if (uid == uiManager.roomId
                && !uiManager.isMainVideoVisible()) {
            uiManager.playSvga(show);
        }
    }
    private boolean isSeatUid(LiveVideoController uiManager, long uid) {
        return uiManager != null && !uiManager.isMainVideoVisible() && uiManager.roomId == uid;
    }
    /**
     * Fetched from the LiveRoomManager singleton on every call rather than kept in a field.
     */
    protected RtcController getSeatOps() {
        return LiveRoomManager.getInstance().getRtcController();
    }
    /**
     * The local profile and the local mute flags come from the LiveManager settings, fetched on
     * every call.
     */
    public LiveSettings getUserProvider() {
        return LiveManager.getInstance().getSettings();
    }
    protected CameraCapture getRoomHelper() {
        return CameraCapture.getInstance();
    }
}
