/*
 * Base screen for a call: it sends the launch bundle to the shared VideoCallManager, registers
 * itself as a call listener in initData and starts the call. It unregisters on hang-up and on view
 * destruction. While no call is running, it attaches a VideoCoverModule that shows a preview of
 * the other user, and the cover's show and release events reach subclasses through
 * toggleLifecycleObservers. It also supplies a video-slot callback that picks a camera texture
 * view or an RTC view for each user. On back navigation it either asks for confirmation or cancels
 * the call.
 */
package com.calvevik.date.main.message.call;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleObserver;

import com.calvevik.common.log.Logger;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.main.live.room.CameraCapture;
import com.calvevik.date.main.live.room.LiveRoomManager;
import com.calvevik.date.main.live.room.RtcController;
import com.calvevik.date.main.live.view.CameraTextureView;
import com.calvevik.date.main.live.view.LiveVideoController;
import com.calvevik.date.main.message.bean.CallData;
import com.vellarex.live.agora.log.AgoraConfig;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCallFragment extends BaseLazyFragment implements LiveRoomCallback, CallEventListener {
    private VideoCoverModule coverModule;
    protected boolean enabled = true;

    @Override
    protected boolean hasBackHandler() {
        return true;
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);
        // VideoCallManager is a singleton, so the call data set here is what this fragment, the
        // cover module and CallActivity's state saving read later.
        VideoCallManager.getInstance().initCallData(bundle);

    }

    /**
     * The cover module is created only on the first call and reused after that, so repeated calls
     * return a new list that holds the same observer instance.
     */
    @Override
    protected List<LifecycleObserver> getLifecycleObservers() {
        List<LifecycleObserver> observers = new ArrayList<>();
        if (this.coverModule == null) {
            coverModule = new VideoCoverModule(this);
            coverModule.setCoverListener(new VideoCoverModule.CoverStateListener() {

                @Override
                public void onCoverStateChanged(boolean enabled) {
                    // Receives true when the cover preview is set up and false when its player is
                    // released.
                    toggleLifecycleObservers(enabled);
                }
            });
        }
        observers.add(coverModule);
        return observers;
    }

    /**
     * Empty hook that subclasses can override to react when the waiting cover starts or stops.
     */
    protected void toggleLifecycleObservers(boolean enabled) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug("onSaveInstanceState===>" + outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // After the process or activity is recreated, the call data is taken from the "call_data"
        // bundle saved by CallActivity.
        if (savedInstanceState != null) {
            Logger.debug("onViewCreated savedInstanceState== " + savedInstanceState);
            Bundle nestedBundle = savedInstanceState.getBundle("call_data");
            // The saved copy is used only when the manager holds no call data, so data for a call
            // that is still live is never overwritten.
            if (nestedBundle != null && VideoCallManager.getInstance().getCallData() == null) {
                VideoCallManager.getInstance().initCallData(nestedBundle);

            }
        }
        setupLayoutListener();
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Registers a one-shot listener on the activity content view, so onDisconnected runs after the
     * first global layout that follows view creation.
     */
    private void setupLayoutListener() {
        View content = this.requireActivity().findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ViewTreeObserver observer = content.getViewTreeObserver();
                // Removing the listener before anything else makes it fire once; without this,
                // every later layout pass would call onDisconnected again.
                observer.removeOnGlobalLayoutListener(this);
                // Stops the subclass callback once the host activity can no longer be used.
                if (isActivityUnavailable()) {
                    return;
                }
                onDisconnected();
            }
        });
    }

    protected abstract void onDisconnected();

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinish() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onHangUp() {
        // Unregisters before finishing the host, so call events that arrive during teardown no
        // longer reach this fragment.
        VideoCallManager.getInstance().removeCallListener(this);
        finishHostActivity();
    }

    @Override
    public void onModeChanged(int isEntertainmentMode) {

    }

    @Override
    public void onMicStateChanged(boolean isMicOpen) {

    }

    @Override
    public void onInviteSent(String gid, String otherUserId, boolean isVideo, ArrayList<UserDetailBean> memberList,
                             int isReject, boolean isTrue) {

    }

    @Override
    public void onUserJoined2(String uid) {

    }

    @Override
    public void onUserLeft2(String uid) {

    }

    @Override
    public void onUserKicked2(String uid) {

    }

    @Override
    public void onUserJoined(long uid) {

    }

    @Override
    public void onChatRoomMessage(ChatRoomMessage message) {

    }

    @Override
    public void onImMessage(IMMessage message) {

    }

    protected View createRemoteView(long uid, boolean isLocal) {
        return LiveRoomManager.getInstance().getRtcController().createVideoView(uid, isLocal);
    }

    /**
     * For the local user the local canvas is cleared by passing null. For a remote user a canvas
     * with no view and hidden render mode is set for that uid, with the uid narrowed to int.
     */
    protected void setupRemoteVideo(long uid, boolean isLocal) {
        if (isLocal) {
            LiveRoomManager.getInstance().getRtcController().setLocalCanvas(null);
        } else {
            LiveRoomManager.getInstance().getRtcController().setRemoteCanvas(new VideoCanvas(null,
                    VideoCanvas.RENDER_MODE_HIDDEN, (int) uid));
        }
    }

    protected final LiveVideoController.VideoViewCallback videoSlotListener = new LiveVideoController
            .VideoViewCallback() {

        @Override
        public void releaseVideoView(long uid, boolean isLocal) {
            // While AgoraConfig.enabled is set, remote views are left in place and only the local
            // view is reset.
            if (AgoraConfig.enabled && !isLocal) {
                return;
            }
            setupRemoteVideo(uid, isLocal);
        }

        @Override
        public void attachVideoView(View videoView, FrameLayout container, LiveVideoController controller) {

        }

        @Override
        public View createVideoView(long uid, boolean isLocal) {
            // While AgoraConfig.enabled is set, the local preview comes from a CameraTextureView.
            // All other views come from the RTC controller.
            if (AgoraConfig.enabled && isLocal) {
                return new CameraTextureView(requireContext());
            }
            return createRemoteView(uid, isLocal);
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The cover preview is considered only before a call is established.
        if (!VideoCallManager.getInstance().isInCalling()) {
            CallData callData = VideoCallManager.getInstance().getCallData();
            if (callData != null) {
                Logger.debug("callData rtc token=" + callData.rtcChannelName);
                Logger.debug("callData mScene=" + callData.mScene);
                // Scene 3 returns early, so no cover is attached.
                if (callData.mScene == 3)
                    return;
            }

            // coverModule is created in getLifecycleObservers, so it can still be null here if
            // that method has not run.
            if (coverModule != null) {
                coverModule.attachView(rootView);
            }
        }
    }

    @Override
    protected void initData() {
        // The listener is added before startCall, so events raised while the call starts already
        // reach this fragment.
        VideoCallManager.getInstance().addCallListener(this);
        VideoCallManager.getInstance().startCall();
    }

    @Override
    public void onDestroyView() {
        VideoCallManager.getInstance().removeCallListener(this);
        super.onDestroyView();
    }

    @Override
    protected void exitPage() {
        // Only a call that is both set up and in progress shows the confirmation dialog. Every
        // other state cancels the call directly.
        if (VideoCallManager.getInstance().isSetUp()) {
            if (VideoCallManager.getInstance().isInCalling()) {
                VideoCallManager.getInstance().showCallAlertDialog(requireActivity(), getCallType());
            } else {
                VideoCallManager.getInstance().cancelCall();
            }
        } else {
            VideoCallManager.getInstance().cancelCall();
        }
    }

    protected RtcController buildDialog() {
        return LiveRoomManager.getInstance().getRtcController();
    }

    protected CameraCapture getCallConfig() {
        return CameraCapture.getInstance();
    }

    /**
     * Call type passed to the confirmation dialog that exitPage shows during a live call.
     */
    protected abstract String getCallType();
}
