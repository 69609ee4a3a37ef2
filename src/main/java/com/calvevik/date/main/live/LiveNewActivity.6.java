package com.calvevik.date.main.live;

import android.animation.Animator;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.lifecycle.Observer;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.main.live.base.LiveRoomActivity;
import com.calvevik.date.main.live.model.RtmUserInfoAttr;
import com.calvevik.date.main.live.view.LiveVideoController;
import com.calvevik.date.main.live.viewmodel.LiveViewModel;
import com.calvevik.date.message.model.ModuleProxy;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.vellarex.live.LiveManager;
import com.vellarex.live.agora.log.config.AgoraConfig;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmAttribute;
import io.agora.rtm.RtmChannelMember;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Live room screen that drives an anchor seat and two guest seats (male and female) from RTC and
 * RTM callbacks. A seat whose isVideoMuted() is true is treated as empty throughout this class.
 */
@Deprecated
public class LiveNewActivity extends LiveRoomActivity implements Animator.AnimatorListener, View.OnClickListener, ModuleProxy {


    /**
     * 直播推流码率。
     */
    private int mSentBitrate;

    private LinearLayout applyLayout;
    private LinearLayout applyLayout2;

    private TextView countText;
    private TextView titleText;

    private TextView femaleApplyText;

    private TextView giftLabel;

    private ImageView mHostMaleMicIcon;
    private ImageView femaleLiveIcon;

    private FrameLayout floatContainer;
    private TextView floatCountText;

    private LiveVideoController anchorRenderer;
    private LiveVideoController femaleHostUi;
    private LiveVideoController mHostMaleSeat;

    private LiveViewModel liveViewModel;

    private List<String> mAudienceUserIds = new ArrayList<>();
    /**
     * RTC uids whose seat info is being loaded. Entries are unique because they are only added
     * after a contains() check. An async attribute result is applied only while its uid is still
     * listed here.
     */
    private List<Long> pendingUserIds = new ArrayList<>();

    /**
     * Reset to false only in initLiveRoom() when the local user is not the room owner.
     */
    private boolean hasApplied = false;

    /*
     * 缓存用户RTM属性，减少解析开支，读取失败的属性不缓存
     * */
    private LruCache<Long, RtmUserInfoAttr> userInfoCache = new LruCache<>(50);

    /**
     * 嘉宾麦克风状态，按rtc uid保存
     */
    private ArrayMap<Long, Integer> mHostAudioStates = new ArrayMap<>(3);

    /**
     * Runs off the UI thread, so all seat work is posted to it. Only the seat whose roomId equals
     * uid changes.
     */
    @Override
    public void onRemoteVideoStateChanged(final long uid, final int state, final int reason, int elapsed) {
        Logger.debug("onRtcRemoteVideoStateChanged===>state==" + state + ": uid=" + uid + ": reason=" + reason);
        FileLogger.write("onRtcRemoteVideoStateChanged===>state==" + state + ": uid=" + uid + ": reason=" + reason);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The posted runnable can run after the activity has started finishing, when the
                // seats must not be touched.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // 远端视频停止、卡住或失败，且原因为 5 或 7 时，按关闭画面处理
                if (state == 3 || state == 4 || state == 0) {
                    if (reason == 7 || reason == 5) {
                        updateSeatVideo(anchorRenderer, uid, false);
                        updateSeatVideo(mHostMaleSeat, uid, false);
                        updateSeatVideo(femaleHostUi, uid, false);
                        return;
                    }
                }
                // Any other state and reason pair, including recovery, takes this path and clears
                // the frozen state on the matching seat.
                updateSeatVideo(anchorRenderer, uid, true);
                updateSeatVideo(mHostMaleSeat, uid, true);
                updateSeatVideo(femaleHostUi, uid, true);
            }
        });
    }

    /**
     * The flag is inverted before use. false shows the frozen state and true clears it. Seats that
     * are empty, belong to another uid, or do not allow frozen are left alone.
     */
    private void updateSeatVideo(LiveVideoController seatUiManager, long uid, boolean videoMuted) {
        if (seatUiManager == null) {
            return;
        }
        if (seatUiManager.roomId == uid) {
            if (!seatUiManager.isVideoMuted()) {
                if (seatUiManager.isFrozenAllowed()) {
                    seatUiManager.updateFrozenState(!videoMuted);
                }
            }
        }
    }


    /**
     * Disposed and cleared when the anchor's first remote frame arrives. Setting it to null stops
     * a later frame from disposing it twice.
     */
    private Disposable eventDisposable;

    /**
     * 网络质量回调，本地网络不佳时显示提示
     */
    @Override
    public void onNetworkQuality(final long uid, int txQuality, int rxQuality) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 发起直播
                if (uid == 0 && isRoomOwner) {
                    // uid 0 is the local user, so remote users' quality is ignored. For the owner,
                    // txQuality 3 shows the title. 4 to 6 shows the bitrate overlay instead. Every
                    // other value hides both.
                    if (txQuality == 3) {
                        titleText.setVisibility(View.VISIBLE);
                        floatContainer.setVisibility(View.GONE);
                    } else if (txQuality == 4 || txQuality == 5 || txQuality == 6) {
                        titleText.setVisibility(View.GONE);
                        floatContainer.setVisibility(View.VISIBLE);
                        // Uses the last value from onLocalVideoStats. Before any stats arrive this
                        // shows "0Kbps".
                        floatCountText.setText(mSentBitrate + "Kbps");
                    } else {
                        titleText.setVisibility(View.GONE);
                        floatContainer.setVisibility(View.GONE);
                    }
                } else if (uid == 0) {
                    // For a non-owner, poor upload or download (4 to 6) shows the title. The
                    // bitrate overlay is never touched here.
                    if (txQuality == 4 || txQuality == 5 || txQuality == 6 || rxQuality == 4 || rxQuality == 5 || rxQuality == 6) {
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        titleText.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    @Override
    public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {
        // Called off the UI thread. It only stores the value that the owner's network overlay
        // reads.
        mSentBitrate = stats.sentBitrate;
    }

    @Override
    protected void onRtcReconnectJoined() {
        Logger.debug("onRtcReconnectJoinChannelSuccess===>");
        FileLogger.write("onRtcReconnectJoinChannelSuccess===>");

        // After rejoining, only seats held by the local user keep their state. Every other
        // occupied seat is cleared. All three seat fields must already be set here.
        long localUid = getLiveSession().getUserInfo().getAgoraUid();
        if (!anchorRenderer.isVideoMuted()) {
            if (anchorRenderer.roomId != localUid) {
                // The anchor seat is only marked empty. It does not go through onUserOffline(), so
                // the owner exit flow does not run.
                anchorRenderer.setVideoMuted(true);
            }
        }
        if (!mHostMaleSeat.isVideoMuted()) {
            if (mHostMaleSeat.roomId != localUid) {
                // Reason 0 is not USER_OFFLINE_DROPPED, so the guest's audio state and pending
                // entry are removed and the seat is reset.
                onUserOffline(mHostMaleSeat.roomId, 0);
            }
        }
        if (!femaleHostUi.isVideoMuted()) {
            if (femaleHostUi.roomId != localUid) {
                onUserOffline(femaleHostUi.roomId, 0);
            }
        }
    }

    @Override
    protected void hasRequiredPermissions() {
        Logger.debug("onRtcReconnectJoinChannelSuccess===>");
        FileLogger.write("onRtcReconnectJoinChannelSuccess===>");
        // isExitRoom is true, so confirming always leaves the room.
        showTipsDialog(getString(R.string.live_network_error_audience), true);
    }

    /**
     * 本地设备与服务器网络连接中断。
     */
    @Override
    public void onConnectionLost() {
        FileLogger.write("onRtcConnectionLost =====>");
    }

    @Override
    protected void initLiveRoom() {
        Logger.debug("onConnectionChangedBannedByServer ===>" + isRoomOwner);
        // Only a non-owner with an active renderer has its controls and user info reset.
        if (hasActiveRenderer()) {
            if (!isRoomOwner) {
                int localSex = getLiveSession().getUserInfo().getSex();
                refreshModeControls(false);
                hideUserInfo(localSex);
                hasApplied = false;
            }
        } else {
            Logger.debug("onConnectionChangedBannedByServer 当前用户不是主播 ===>");
        }
    }

    /**
     * 显示不可取消的提示框，确认后退出直播间
     */
    private void showTipsDialog(String msg, boolean isExitRoom) {
        // The dialog cannot be dismissed by back or an outside touch. Only its buttons close it.
        TipsDialogFragment dialogFragment1 = TipsDialogFragment.newInstance(false);
        dialogFragment1.setCancelable(false);
        dialogFragment1.setContent(msg);
        dialogFragment1.setOnClickListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                dialogFragment1.dismiss();
                if (isExitRoom) {
                    finishLiveRoom(0);
                } else {
                    // When isExitRoom is false, confirming leaves the room only for the owner.
                    // Other users just dismiss it.
                    if (isRoomOwner) {
                        finishLiveRoom(0);
                    }
                }
            }

            @Override
            public void onCancel() {
                dialogFragment1.dismiss();
            }
        });
        dialogFragment1.showSafely(getSupportFragmentManager(), "TipsDialogFragment");
    }

    /********************************************************以下视频相关的回调*****************************************************/


    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        Logger.debug("onRtcFirstLocalVideoFrame===>width==" + width + ": height=" + height + ": elapsed=" + elapsed);
        FileLogger.write("onRtcFirstLocalVideoFrame===>width==" + width + ": height=" + height + ": elapsed=" + elapsed);

        refreshLocalVideo();
    }

    @Override
    public void onLocalVideoStateChanged(int localVideoState, int error) {
        super.onLocalVideoStateChanged(localVideoState, error);
        // With AgoraConfig disabled, only onFirstLocalVideoFrame() clears the local seat's
        // indicators. Repeated calls only hide views again.
        if (AgoraConfig.enabled) {
            if (localVideoState == Constants.LOCAL_VIDEO_STREAM_STATE_CAPTURING) { //采集成功
                if (error == 0) {
                    refreshLocalVideo();
                }
            }
        }
    }

    private void refreshLocalVideo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The owner's local video is always on the anchor seat. A non-owner's is on
                // whichever guest seat holds the local uid.
                if (hasActiveRenderer()) {
                    if (isRoomOwner) {
                        anchorRenderer.setProgressVisible(false);
                        anchorRenderer.setFrozenVisible(false);
                    } else {
                        long localUid = getLiveSession().getUserInfo().getAgoraUid();
                        // The male seat is checked first. If both seats held the local uid, only
                        // the male seat would be cleared.
                        if (mHostMaleSeat.roomId == localUid) {
                            mHostMaleSeat.setProgressVisible(false);
                            mHostMaleSeat.setFrozenVisible(false);
                        } else if (femaleHostUi.roomId == localUid) {
                            femaleHostUi.setProgressVisible(false);
                            femaleHostUi.setFrozenVisible(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * 收到远端用户的首帧视频
     */
    @Override
    public void onFirstRemoteVideoFrame(final long uid, final int state, final int reason, final int elapsed) {
        Logger.debug("onRtcFirstRemoteVideoFrame===>" + uid + ": state=" + state + ": reason=" + reason);
        FileLogger.write("onRtcFirstRemoteVideoFrame===>" + uid + ": state=" + state + ": reason=" + reason);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Seats are matched in the order anchor, male, female, and only the first match is
                // handled.
                if (anchorRenderer.roomId == uid) {
                    delayHideSeatVideo(anchorRenderer, uid);
                    if (eventDisposable != null) {
                        eventDisposable.dispose();
                        eventDisposable = null;
                    }
                } else if (mHostMaleSeat.roomId == uid) {
                    delayHideSeatVideo(mHostMaleSeat, uid);
                } else if (femaleHostUi.roomId == uid) {
                    delayHideSeatVideo(femaleHostUi, uid);
                }
            }
        });
    }

    /**
     * 延迟隐藏麦位的菊花和锁图标
     */
    private void delayHideSeatVideo(final LiveVideoController seat, final long uid) {
        // An empty seat only loses its spinner. The frozen icon stays.
        if (seat.isVideoMuted()) {
            seat.setProgressVisible(false);
            return;
        }
        seat.getUserLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-checked after the 500 ms delay because the seat may have been given to
                // another uid or emptied in the meantime.
                if (seat.roomId == uid) {
                    if (!seat.isVideoMuted()) {
                        seat.setProgressVisible(false);
                        seat.setFrozenVisible(false);
                    } else {
                        seat.setProgressVisible(false);
                    }
                }
            }
        }, 500);
    }


    /**
     * 其他用户加入当前房间。
     */
    @Override
    public void onUserJoined(final long uid, int elapsed) {
        Logger.debug("onRtcUserJoined ==" + uid + "; elapsed=" + elapsed);
        FileLogger.write("onRtcUserJoined ==" + uid + "; elapsed=" + elapsed);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An occupied guest seat already belongs to this uid, so rebinding is skipped and
                // no seat info is requested.
                if ((femaleHostUi.roomId == uid && !femaleHostUi.isVideoMuted()) || (mHostMaleSeat.roomId == uid && !mHostMaleSeat.isVideoMuted())) {
                    //嘉宾已在麦上
                    FileLogger.write("onRtcUserJoined 当前嘉宾已在麦上==" + uid + "; elapsed=" + elapsed);
                    Logger.debug("onRtcUserJoined 当前嘉宾已在麦上==" + uid + "; elapsed=" + elapsed);
                    return;
                }
                if (anchorRenderer.roomId == uid) {
                    // Seat info is still requested below for the anchor uid as well as for guests.
                    handleAnchorJoined(uid);
                }
                //嘉宾上线，拉去嘉宾信息
                liveViewModel.requestSeatInfo(String.valueOf(uid));
            }
        });
    }

    /**
     * 主播信息
     *
     */
    private void handleAnchorJoined(final long uid) {
        FileLogger.write("parseRemoteAnchorInfo=== uid =" + uid + "; ownerRtcUid=" + ownerRtcUid);
        // Must happen before loadHostInfo(), whose async result is dropped unless the uid is
        // listed.
        if (!pendingUserIds.contains(uid)) {
            pendingUserIds.add(uid);
        }
        // The seat may carry a uid other than the owner's RTC uid. That user is loaded as a guest.
        if (ownerRtcUid != uid) {
            //需要去获取用户信息
            loadHostInfo(uid);
        } else {
            // The spinner and frozen icon stay up until the first remote frame hides them through
            // delayHideSeatVideo().
            if (anchorRenderer.isVideoMuted()) {
                anchorRenderer.setProgressVisible(true);
                anchorRenderer.setFrozenVisible(true);
                anchorRenderer.setVideoMuted(false);
            }
        }
    }

    /************************************************rtm回调开始************************************************/

    @Override
    public void onMemberJoined(RtmChannelMember rtmChannelMember) {
        // Any member change reloads the whole online list.
        loadOnlineUsers(true);
    }

    /**
     * 成员离开回调
     */
    @Override
    public void onMemberLeft(final RtmChannelMember member) {
        Logger.info("onRtmMemberLeft");
        FileLogger.write("onRtmMemberLeft  ==>" + member.getUserId() + " channel_id=" + member.getChannelId());
        loadOnlineUsers(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //成员离开，移除其用户id（主播除外）
                LiveManager.getInstance().getAttributes(String.valueOf(member.getUserId())).observe(LiveNewActivity.this, new Observer<List<RtmAttribute>>() {
                    @Override
                    public void onChanged(List<RtmAttribute> channelAttrUserInfoBeans) {
                        // Every attribute of the leaving member is parsed. Entries that fail to
                        // parse are skipped, and the anchor's own streamKey is never removed.
                        if (channelAttrUserInfoBeans != null && channelAttrUserInfoBeans.size() > 0) {
                            for (RtmAttribute rtmAttribute : channelAttrUserInfoBeans) {
                                String attrKey = rtmAttribute.getValue();
                                RtmUserInfoAttr channelAttrUserInfoBean = JsonUtils.fromJson(attrKey, RtmUserInfoAttr.class);
                                if (channelAttrUserInfoBean != null) {
                                    if (anchorRenderer != null) {
                                        if (!TextUtils.equals(anchorRenderer.streamKey, channelAttrUserInfoBean.user_id)) {
                                            mAudienceUserIds.remove(channelAttrUserInfoBean.user_id);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * 获取麦上嘉宾信息
     */
    private void loadHostInfo(final long uid) {
        // A cache hit goes straight to onHostJoined() and skips the pendingUserIds check.
        RtmUserInfoAttr cache = userInfoCache.get(uid);
        if (cache != null) {
            onHostJoined(cache.sex, cache.user_id, uid);
            return;
        }
        LiveManager.getInstance().getAttributes(String.valueOf(uid)).observe(LiveNewActivity.this, new Observer<List<RtmAttribute>>() {
            @Override
            public void onChanged(List<RtmAttribute> channelAttrUserInfoBeans) {
                // The result arrives asynchronously. If the uid left in between, it is no longer
                // listed and the result is only logged.
                if (pendingUserIds.contains(uid)) {  //当前播主在麦上
                    if (channelAttrUserInfoBeans != null) {
                        // 只解析第一个属性
                        Iterator<RtmAttribute> iterator = channelAttrUserInfoBeans.iterator();
                        // An empty attribute list does nothing here. There is no fallback to
                        // loadUserDetail().
                        if (iterator.hasNext()) {
                            RtmAttribute channelAttrUser = iterator.next();
                            String attrKey = channelAttrUser.getValue();
                            channelAttrUser.getKey();
                            RtmUserInfoAttr channelAttrUserInfoBean = JsonUtils.fromJson(attrKey, RtmUserInfoAttr.class);
                            if (channelAttrUserInfoBean != null && !TextUtils.isEmpty(channelAttrUserInfoBean.user_id)) {
                                // Only entries that parse with a non-empty user_id are cached. The
                                // cache holds 50 uids and evicts the least recently used.
                                userInfoCache.put(uid, channelAttrUserInfoBean);
                                onHostJoined(channelAttrUserInfoBean.sex, channelAttrUserInfoBean.user_id, uid);
                            } else {
                                // Parse failure or an empty user_id falls back to
                                // loadUserDetail(). Nothing is cached.
                                loadUserDetail(uid, 1, true);
                            }
                        }
                    } else {
                        Logger.debug("获取用户信息失败======>");
                        FileLogger.write("getGuestHostInfo 获取用户信息失败======>");
                        loadUserDetail(uid, 1, true);
                    }
                } else {
                    //已下麦
                    FileLogger.write("getGuestHostInfo getRtmUserAttributes  mAudienceDatas 没有当前uid======>mAudienceDatas=" + pendingUserIds + "; uid=" + uid);
                }
            }
        });
    }

    private void onHostJoined(int sex, String attr_key, long uid) {
        // Only sex 1 goes to the male seat. Any other value, including unknown ones, goes to the
        // female seat.
        if (sex == 1) {
            //男嘉宾
            Logger.debug("onRtcUserJoined===mHostMaleUIManager.rtcUid>" + mHostMaleSeat.roomId + ";mHostMaleUIManager.videoMuted=" + mHostMaleSeat.isVideoMuted());
            FileLogger.write("onRtcUserJoined  hostUserJoined ===mHostMaleUIManager.rtcUid>" + mHostMaleSeat.roomId + ";mHostMaleUIManager.videoMuted=" + mHostMaleSeat.isVideoMuted());
            // A guest is seated only on an empty seat. If it is taken, the newcomer is only
            // logged.
            if (mHostMaleSeat.isVideoMuted()) {
                // Applies a microphone state that may have been received before the guest was
                // seated.
                syncHostMicState(uid, sex);
                bindSeatUser(mHostMaleSeat,attr_key,uid);
                giftLabel.setVisibility(View.GONE);
                loadUserDetail(uid, 0, true);
            } else {
                Logger.debug("当前已有男嘉宾====>");
                FileLogger.write("hostUserJoined  当前已有男嘉宾====>");
            }
        } else {
            Logger.debug("onRtcUserJoined===mHostFemaleUIManager.rtcUid>" + femaleHostUi.roomId + ";mHostFemaleUIManager.videoMuted=" + femaleHostUi.isVideoMuted());
            FileLogger.write("onRtcUserJoined===mHostFemaleUIManager.rtcUid>" + femaleHostUi.roomId + ";mHostFemaleUIManager.videoMuted=" + femaleHostUi.isVideoMuted());
            if (femaleHostUi.isVideoMuted()) {
                syncHostMicState(uid, sex);
                bindSeatUser(femaleHostUi, attr_key, uid);
                femaleApplyText.setVisibility(View.GONE);
                loadUserDetail(uid, 0, true);
            } else {
                FileLogger.write("hostUserJoined  当前已有女嘉宾====>");
                Logger.debug("当前已有女嘉宾====>");
            }
        }
    }

    private void bindSeatUser(LiveVideoController seatUiManager, String attr_key, long rtcUid) {
        // Binds the stream key and RTC uid to the seat. The seat shows the spinner and frozen icon
        // until its first remote frame arrives.
        seatUiManager.streamKey = attr_key;
        seatUiManager.roomId = rtcUid;
        seatUiManager.audioOnlyMode = true;
        seatUiManager.setProgressVisible(true);
        seatUiManager.setFrozenVisible(true);
        // Marks the seat occupied, so later isVideoMuted() checks treat it as taken.
        seatUiManager.setVideoMuted(false);
    }

    /**
     * 同步嘉宾音频状态
     */
    private void syncHostMicState(long uid, int sex) {
        // Nothing changes if no state was recorded for this uid. State 1 hides the mic icon, and
        // any other value shows it.
        Integer audioState = mHostAudioStates.get(uid);
        if (audioState != null) {
            Logger.debug("syncHostAudioState  同步主播麦克风状态===" + uid + "; sex=" + sex);
            FileLogger.write("syncHostAudioState  同步主播麦克风状态===" + uid + "; sex=" + sex);
            if (sex == 1) {
                mHostMaleMicIcon.setVisibility(audioState == 1 ? View.GONE : View.VISIBLE);
            } else {
                femaleLiveIcon.setVisibility(audioState == 1 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * 用户下线了
     */
    @Override
    public void onUserOffline(final long uid, int reason) {
        Logger.debug("onRtcUserOffline ==" + uid + "; reason=" + reason + ": ownerRtcUid==" + ownerRtcUid);
        FileLogger.write("onRtcUserOffline ==" + uid + "; reason=" + reason + ": ownerRtcUid==" + ownerRtcUid);
        // This switch only logs. Unknown reasons fall through without a log.
        switch (reason) {
            case Constants.USER_OFFLINE_QUIT://用户主动离开
                Logger.debug("onRtcUserOffline 用户主动离开==");
                FileLogger.write("onRtcUserOffline 用户主动离开==");
                break;
            case Constants.USER_OFFLINE_DROPPED://超时掉线
                Logger.debug("onRtcUserOffline 因过长时间收不到对方数据包，超时掉线。注意：由于 SDK 使用的是不可靠通道，也有可能对方主动离开本方没收到对方离开消息而误判为超时掉线==");
                FileLogger.write("onRtcUserOffline 因过长时间收不到对方数据包，超时掉线。注意：由于 SDK 使用的是不可靠通道，也有可能对方主动离开本方没收到对方离开消息而误判为超时掉线==");
                break;
            case Constants.USER_OFFLINE_BECOME_AUDIENCE://用户身份从主播切换为观众（直播场景下）
                Logger.debug("onRtcUserOffline 直播场景下，用户身份从主播切换为观众");
                FileLogger.write("onRtcUserOffline 直播场景下，用户身份从主播切换为观众");
                break;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The owner is matched by ownerRtcUid, not by the anchor seat's roomId.
                if (ownerRtcUid == uid) {//主播离开
                    // A dropped user keeps their seat, audio state and pending entry. Any other
                    // reason clears all three.
                    if (reason != Constants.USER_OFFLINE_DROPPED) {
                        mHostAudioStates.remove(uid);
                        pendingUserIds.remove(uid);
                        liveViewModel.removeSeat(String.valueOf(uid));
                        onOwnerExited();
                    } else {
                        FileLogger.write("onRtcUserOffline 红娘不是主动离开");
                    }
                } else {//嘉宾离开
                    if (reason != Constants.USER_OFFLINE_DROPPED) {
                        mHostAudioStates.remove(uid);
                        pendingUserIds.remove(uid);
                        liveViewModel.removeSeat(String.valueOf(uid));
                        resetSeatByUid(uid);
                    } else {
                        FileLogger.write("onRtcUserOffline 嘉宾不是主动离开");
                    }
                }
            }
        });
    }

}
