/*
 * Manages the two video seats of a live room: the host seat and a single guest seat, whose
 * renderer is built for the local user's sex. init must run first, because every other method uses
 * rootView, anchorSeat and guestRenderer. Server seat lists pass through handleSeatList into
 * displaySeatInfo. From there, host events go to the listener and guest seats are compared against
 * the renderer; a pending call type then triggers switchCallType. The isAnchorLayout flag records
 * whether the two renderers sit in their default containers, and most seat changes call
 * restoreLayout to put them back there.
 */
package com.calvevik.date.main.live.fragment.seat;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveSeatInfo;
import com.calvevik.date.main.bean.LiveSeatList;
import com.calvevik.date.main.live.view.LiveVideoController;

/**
 * 直播间麦位管理
 */
public class LiveSeatController extends SeatController {

    /**
     * 通话类型切换回调
     */
    public interface SeatCallback extends SeatListener {

        /**
         * Called from onContrastSeat after a remote guest's call type has been switched, and only
         * when the listener implements this interface; the value is 1 for video and any other
         * value for audio.
         */
        void onCallTypeSwitched(int callType);
    }

    /**
     * True when the host renderer holds the owner's uid in the first container and the guest
     * renderer holds the local uid in the second; setVisualAngle(false) clears it.
     */
    private boolean isAnchorLayout = true;

    /**
     * Alias for whichever of maleHostSeat or femaleHostSeat init created, so the rest of the class
     * works with one guest renderer regardless of sex.
     */
    private LiveVideoController guestRenderer;

    /**
     * Starts false, so a first setLocalAnchor call that passes false returns without doing
     * anything.
     */
    private boolean isLocalVideo; // 是否显示本地视频

    public LiveSeatController(boolean isOwner, String channelId, long ownerUid) {
        super(isOwner, channelId, ownerUid);
    }

    /**
     * Both possible guest renderers attach to the same audience container and the same overlay,
     * progress and frozen-text views; only the field that receives the instance differs.
     */
    @Override
    public void init(View view, Context context, LiveVideoController.VideoViewCallback callback) {
        rootView = view;
        anchorSeat = new LiveVideoController(context, ((FrameLayout) view.findViewById(R.id.video_renderer_anchor)), channelName,
                ownerRtcUid, callback);
        anchorSeat.setFrozenView(view.findViewById(R.id.video_renderer_anchor_overlay_iv));
        anchorSeat.setProgressBar(view.findViewById(R.id.video_renderer_anchor_pb));
        anchorSeat.setFrozenTextView(view.findViewById(R.id.video_renderer_anchor_frozen_tv));
        if (getUserProvider().getProfile().isMale()) {
            Logger.d("setupView male===>");
            maleHostSeat = new LiveVideoController(context, ((FrameLayout) view.findViewById(R.id.video_renderer_audience)), "", 0, callback);
            maleHostSeat.setFrozenTextView(view.findViewById(R.id.video_renderer_guests_man_frozen_tv));
            maleHostSeat.setFrozenView(view.findViewById(R.id.video_renderer_guests_man_overlay_iv));
            maleHostSeat.setProgressBar(view.findViewById(R.id.video_renderer_guests_man_pb));
            guestRenderer = maleHostSeat;
        } else {
            Logger.d("setupView female===>");
            femaleHostSeat = new LiveVideoController(context, ((FrameLayout) view.findViewById(R.id.video_renderer_audience)), "", 0, callback);
            femaleHostSeat.setFrozenTextView(view.findViewById(R.id.video_renderer_guests_man_frozen_tv));
            femaleHostSeat.setFrozenView(view.findViewById(R.id.video_renderer_guests_man_overlay_iv));
            femaleHostSeat.setProgressBar(view.findViewById(R.id.video_renderer_guests_man_pb));
            guestRenderer = femaleHostSeat;
        }
    }

    @Override
    protected void handleSeatList(LiveSeatList seatList) {
        // Placeholder entries with isSeatEnabled false stand in for seats missing from the list;
        // displaySeatInfo treats them as empty seats.
        LiveSeatInfo ownerInfo = new LiveSeatInfo();
        ownerInfo.unique_id = String.valueOf(ownerRtcUid);
        ownerInfo.role = 3;
        ownerInfo.isSeatEnabled = false;
        LiveSeatInfo remoteSeatInfo = new LiveSeatInfo();
        remoteSeatInfo.isSeatEnabled = false;
        remoteSeatInfo.role = 1;
        // Any entry whose role is not 3 counts as the guest seat, so if several such entries
        // arrive, the last one wins; the default layout is restored only when a list was actually
        // received.
        if (seatList != null && seatList.list != null) {
            for (LiveSeatInfo seat : seatList.list) {
                if (seat.role == 3) {
                    seat.isSeatEnabled = true;
                    ownerInfo = seat;
                } else {
                    seat.isSeatEnabled = true;
                    remoteSeatInfo = seat;
                }
            }
            restoreLayout();
        }
        Logger.d("服务器端返回的麦上信息  mOwnerInfo==");
        displaySeatInfo(ownerInfo);
        // While a PK is active the guest seat is left untouched, so only the host seat is
        // refreshed.
        if (listener == null || !listener.isPkActive()) {
            displaySeatInfo(remoteSeatInfo);
        }
    }

    /**
     * Role 3 is the host seat and every other role is the guest seat; unique_id must hold a
     * decimal number or parseLong throws.
     */
    @Override
    protected void displaySeatInfo(LiveSeatInfo seatInfo) {
        long uid = Long.parseLong(seatInfo.unique_id);
        int role = seatInfo.role;
        long userAgoraUid = getUserProvider().getProfile().getAgoraUid();
        if (role == 3) { // 主播
            if (seatInfo.isSeatEnabled) {
                parseRemoteAnchorInfo(uid, getUserProvider().getProfile().getSex());
            } else {
                // In host mode, an empty server seat is reported only while the main video is not
                // visible, so a host whose stream is still showing gets no prompt.
                if (anchorMode) {
                    FileLogger.d("displaySeatInfo 提示红娘 没有在服务器端上麦，点击结束直播 isVideoMuted=" + anchorSeat.isMainVideoVisible());
                    if (!anchorSeat.isMainVideoVisible() && listener != null) {
                        listener.onAnchorSeatEmpty();
                    }
                } else {
                    Logger.e("直播已结束==================>");
                    FileLogger.d("isOwner = false 直播已结束==================>");
                    if (listener != null) {
                        listener.onOwnerSeatEmpty();
                    }
                }
            }
        } else { // 嘉宾
            FileLogger.d("displaySeatInfo 男嘉宾 info.isSeatEnabled==" + seatInfo.isSeatEnabled + ": audio_type=" + seatInfo.audio_type);
            Logger.d("displaySeatInfo 男嘉宾 info.isSeatEnabled==" + seatInfo.isSeatEnabled + ": audio_type =" + seatInfo.audio_type);
            if (seatInfo.isSeatEnabled) {
                // audio_type is stored as the renderer's pending status code before
                // contrastSeatInfo runs; onContrastSeat later compares this code with the current
                // video type.
                guestRenderer.setStatusCode(Integer.parseInt(seatInfo.audio_type));
                contrastSeatInfo(guestRenderer, uid, getUserProvider().getProfile().getSex(), seatInfo);
            } else {
                // A disabled guest seat is reconciled against the local user's Agora uid instead
                // of a uid from the server.
                syncServiceSeatInfo(guestRenderer, userAgoraUid);
            }
        }
    }

    /**
     * A status code of -1 means no call type is pending. For example, with code 1 and video type 0
     * on a remote guest's seat, the renderer switches to video, the code resets to -1 and the
     * callback fires. When the seat belongs to the local user, the pending code is kept.
     */
    @Override
    protected void onContrastSeat(LiveVideoController controller, long uid, int roomId, LiveSeatInfo seatInfo) {
        super.onContrastSeat(controller, uid, roomId, seatInfo);
        int cacheSeatMode = controller.getStatusCode();
        if (cacheSeatMode != -1 && controller.getVideoType() != cacheSeatMode) {
            long myUid = getUserProvider().getProfile().getAgoraUid();
            if (myUid != uid) {
                switchCallType(cacheSeatMode);
                Logger.d("verifyAudienceSeatInfo cacheSeatMode ===>" + cacheSeatMode);
                controller.setStatusCode(-1);
                if (listener instanceof SeatCallback) {
                    ((SeatCallback) listener).onCallTypeSwitched(cacheSeatMode);
                }
            }
        }
    }

    /**
     * 是否有观众上麦
     */
    @Override
    public boolean hasOnSeatUser() {
        // Returns false until init has created both renderers.
        if (anchorSeat != null && guestRenderer != null) {
            long agoraUid = getUserProvider().getProfile().getAgoraUid();
            boolean isMyVideoOnSeat = (agoraUid == guestRenderer.roomId && !guestRenderer.isVideoMuted())
                    || (agoraUid == anchorSeat.roomId && !anchorSeat.isVideoMuted());
            // A guest seat in audio mode (video type 0) counts as occupied whether or not any
            // video is showing.
            boolean isCallType = guestRenderer.getVideoType() == 0;
            if (anchorMode) { // 主播
                return !anchorSeat.isMainVideoVisible() || isMyVideoOnSeat || isCallType;
            } else { // 观众
                return isMyVideoOnSeat || isCallType;
            }
        }
        return false;
    }

    /**
     * 切换本地视频窗口
     */
    public void setLocalAnchor(FrameLayout videoContainer, long uid, boolean isLocalVideo, boolean isAudience) {
        // Repeated calls with the same isLocalVideo value are ignored, so the frozen-text view,
        // video option and layout change only on a real toggle.
        if (this.isLocalVideo == isLocalVideo) {
            return;
        }
        this.isLocalVideo = isLocalVideo;
        if (isLocalVideo) { // 设置本地视频
            if (isAudience) {
                getSeatOps().applyVideoOption(getUserProvider().getLocalVideoOption());
            }
            anchorSeat.setFrozenTextView(rootView.findViewById(R.id.video_renderer_local_anchor_frozen_tv));
        } else { // 设置网络视频
            if (isAudience) {
                getSeatOps().applyVideoOption(getUserProvider().getRemoteVideoOption());
            }
            anchorSeat.setFrozenTextView(rootView.findViewById(R.id.video_renderer_anchor_frozen_tv));
        }
        // A muted host video is refreshed with detail code -1 before the renderer moves, so the
        // frozen state follows it into the new container.
        if (anchorSeat.isVideoMuted()) {
            notifyUserDetailParsed(ownerRtcUid, -1);
        }
        // For an audience member the last argument is false; for the host it is true.
        anchorSeat.switchLayout(videoContainer, uid, !isAudience);
    }

    /**
     * 设置上麦窗口
     */
    public void setGuestVideo(FrameLayout videoContainer, long uid, boolean isAnchor) {
        // The encoder video option is applied only in host mode; an audience member only has its
        // frozen-text view swapped.
        if (isAnchor) {
            if (anchorMode) {
                getSeatOps().applyVideoOption(getUserProvider().getLocalVideoOption());
            }
            guestRenderer.setFrozenTextView(rootView.findViewById(R.id.video_renderer_proxy_anchor_frozen_tv));
        } else {
            if (anchorMode) {
                getSeatOps().applyVideoOption(getUserProvider().getRemoteVideoOption());
            }
            guestRenderer.setFrozenTextView(rootView.findViewById(R.id.video_renderer_guests_man_frozen_tv));
        }
        guestRenderer.switchLayout(videoContainer, uid, true);
    }

    /**
     * 上麦
     */
    public void audienceTakeSeat() {
        super.audienceTakeSeat();
    }

    /**
     * 根据 {@code unread} 切换视频（1）或音频通话
     */
    public void switchCallType(int unread) {
        Logger.d("switchCallType ===" + unread);
        restoreLayout();
        // Each branch acts only when the renderer is in the opposite mode, so asking for the
        // current type does nothing. In the video branch the type is 0, which makes hasOnSeatUser
        // true through its audio check; the full-video path is therefore taken exactly when this
        // is not host mode and the guest seat holds the local uid.
        if (unread == 1) { // video
            if (guestRenderer.getVideoType() == 0) {
                // The local guest also turns its camera on; anyone else only renders the guest in
                // audio-only mode.
                if (hasOnSeatUser() && !anchorMode && guestRenderer.roomId == getUserProvider().getProfile().getAgoraUid()) {
                    Logger.d("switchCallType video isMeLive true===");
                    guestRenderer.setAudioOnlyMode(false);
                    guestRenderer.setVideoMuted(false);
                    getSeatOps().enableLocalVideo2(true);
                } else {
                    Logger.d("switchCallType video isMeLive false ===");
                    guestRenderer.setAudioOnlyMode(true);
                    guestRenderer.setVideoMuted(false);
                }
                guestRenderer.setVideoType(1);
            }
        } else {
            // Here the type is 1, so hasOnSeatUser depends on the local uid having unmuted video
            // on a seat; only then is the local camera turned off.
            if (guestRenderer.getVideoType() == 1) {
                if (hasOnSeatUser() && !anchorMode && guestRenderer.roomId == getUserProvider().getProfile().getAgoraUid()) {
                    Logger.d("switchCallType audio isMeLive true===");
                    guestRenderer.setAudioOnlyMode(false);
                    guestRenderer.setVideoMuted(true);
                    getSeatOps().enableLocalVideo2(false);
                } else {
                    Logger.d("switchCallType audio isMeLive false===");
                    guestRenderer.setAudioOnlyMode(true);
                    guestRenderer.setVideoMuted(true);
                }
                guestRenderer.setVideoType(0);
            }
        }
    }

    /**
     * Returns the guest renderer's current type, which switchCallType sets to 1 for video and 0
     * for audio.
     */
    public int notifySeatTaken() {
        return guestRenderer.getVideoType();
    }


    @Override
    protected void onAudienceLeave(long uid) {
        super.onAudienceLeave(uid);
        restoreLayout();
    }

    /**
     * Unlike onAudienceLeave, the layout is restored before the parent releases the seats.
     */
    @Override
    public void releaseStaleSeats(long unread) {
        restoreLayout();
        super.releaseStaleSeats(unread);
    }

    /**
     * Uses the two default containers from rootView; it does nothing when the layout is already
     * the default.
     */
    private void restoreLayout() {
        if (!isAnchorLayout) {
            isAnchorLayout = true;
            applyLayout(rootView.findViewById(R.id.video_renderer_anchor), rootView.findViewById(R.id.video_renderer_audience));
        }
    }

    /**
     * 切换视觉角度 - 切换窗口显示
     */
    public void setVisualAngle(FrameLayout guestParent, FrameLayout anchorParent, boolean isAnchorLayout) {
        Logger.d("switchVisualAngle ==" + isAnchorLayout);
        if (this.isAnchorLayout == isAnchorLayout) {
            return;
        }
        this.isAnchorLayout = isAnchorLayout;
        // Swapped view: the host renderer is keyed to the local uid and the guest renderer to the
        // owner's uid, reversing the pairing that applyLayout sets.
        if (!isAnchorLayout) {
            anchorSeat.switchLayout(guestParent, getUserProvider().getProfile().getAgoraUid(), false);
            guestRenderer.switchLayout(anchorParent, ownerRtcUid, true);
        } else {
            applyLayout(guestParent, anchorParent);
        }
    }

    /**
     * Forces the default layout into the given containers when the swapped view is active; with
     * the default layout already active it returns early.
     */
    public void ensureVisualAngle(FrameLayout guestParent, FrameLayout anchorParent) {
        if (this.isAnchorLayout) {
            return;
        }
        applyLayout(guestParent, anchorParent);
        this.isAnchorLayout = true;
    }

    /**
     * The first container receives the anchor renderer keyed by ownerRtcUid. The second receives the
     * guest renderer keyed by the local Agora uid.
     */
    private void applyLayout(FrameLayout guestParent, FrameLayout anchorParent) {
        anchorSeat.switchLayout(guestParent, ownerRtcUid, true);
        guestRenderer.switchLayout(anchorParent, getUserProvider().getProfile().getAgoraUid(), false);
    }
}
