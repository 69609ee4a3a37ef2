/*
 * Shows a small draggable floating window for an ongoing audio or video call while the call is
 * minimized, and removes it when the call engine is released. VideoCallManager decides whether the
 * panel attaches, which layout it inflates and what it shows, and call events add or remove the
 * remote video view and cover image. The window position is shared as an x,y string in LiveData:
 * the resumed instance writes it while dragging, and paused instances follow it.
 */
package com.calvevik.date.main.plugin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.live.room.LiveRoomManager;
import com.calvevik.date.main.message.bean.CallData;
import com.calvevik.date.main.message.call.CallActivity;
import com.calvevik.date.main.message.call.CallEventListener;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.utils.TimeUtils;

public final class AudioVideoCallingPlugin extends PanelPluginLayout implements CallEventListener, TouchEventListener {
    /**
     * Used for attaching, for starting CallActivity and as the lifecycle owner of the countdown
     * observer.
     */
    private final FragmentActivity activity;
    /**
     * Set only in the voice layout and null for video calls, so countdown updates are skipped
     * then.
     */
    private TextView durationText;
    private ImageView zoomView;
    /**
     * Video layout only: hosts the remote user's video view, which is added only when the
     * container is empty.
     */
    private FrameLayout remoteContainer;
    /**
     * Video layout only: shows the anchor avatar while no remote video frame is visible.
     */
    private ImageView coverView;

    /**
     * Registered with observeForever in the constructor, so it keeps receiving until onDestroy
     * removes it; positions are ignored while the panel is detached.
     */
    private final Observer<String> positionObserver = new Observer<String>() {

        public void handlePosition(String position) {
            if (isAttached()) {
                AudioVideoCallingPlugin.this.updatePosition(position,false);
            }
        }

        @Override
        public void onChanged(String position) {
            handlePosition(position);
        }
    };

    public AudioVideoCallingPlugin(FragmentActivity activity) {
        this.activity = activity;
        // If a minimized call is already running when the plugin is created, the panel attaches
        // right away instead of waiting for the engine callback.
        if (VideoCallManager.getInstance().isCalling() && VideoCallManager.getInstance().isZoomMode()) {
            onEngineSetup();
        }
        LiveFloatingManager.getInstance().getLayoutMoveLiveData().observeForever(positionObserver);
        VideoCallManager.getInstance().addCallListener(this);
        // Bound to the activity lifecycle, so unlike the position observer it needs no manual
        // removal.
        VideoCallManager.getInstance().getCountdownData().observe(activity, new Observer<Long>() {
            public void handleCountdown(Long duration) {
                if (isAttached() && duration != null && durationText != null) {
                    // Resets the text size to 15dip, undoing the 11dip that setupViews uses for
                    // the connecting label.
                    durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    durationText.setText(TimeUtils.formatDuration(duration));
                }
            }

            @Override
            public void onChanged(Long duration) {
                handleCountdown(duration);
            }
        });
    }

    /**
     * Applies a shared x,y position to the window. Without force, it moves only while this
     * instance is paused, because while resumed the value came from this window's own drag through
     * onPositionChanged. For example, 120.0,640.5 moves the window to (120.0, 640.5); a value
     * without a comma is ignored, and nothing moves while mTouchHandler is null.
     */
    private void updatePosition(String position,boolean force) {
        Logger.log("updateLayoutPosition ==" + position + ": mIsResume=" + mIsResume);
        if (mTouchHandler != null && !TextUtils.isEmpty(position)) {
            if (position.contains(",") && (force ? true:!mIsResume)) {
                String[] offsets = position.split(",");
                float offsetX = Float.parseFloat(offsets[0]);
                float offsetY = Float.parseFloat(offsets[1]);
                mTouchHandler.moveTo(offsetX, offsetY, false);
            }
        }
    }

    /**
     * Created in setupViews with this plugin as its listener, which is how onSingleTap and
     * onPositionChanged get called; release sets it back to null.
     */
    private EdgeSwipeTouchHandler mTouchHandler;

    @Override
    protected void setupViews() {
        if (isVideoCall()) {
            remoteContainer = findViewById(R.id.video_calling_remote_container_fl);
            AppUtils.setRoundCorner(rootView, activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_5));
            zoomView = findViewById(R.id.video_calling_plugin_zoom_iv);
            coverView = findViewById(R.id.video_calling_plugin_cover_iv);
            CallData callData = VideoCallManager.getInstance().getCallData();
            if (callData != null) {
                Glide.with(coverView).load(callData.mAnchorAvatar).into(coverView);
                // The remote view is added only when the call is connected, the container is still
                // empty and the remote camera state is not 1; otherwise the cover stays visible.
                if (VideoCallManager.getInstance().isInCalling() && remoteContainer.getChildCount() == 0) {
                    if (callData.remoteCameraState != 1) {
                        addRemoteView(callData);
                    }
                }
            }
        } else {
            durationText = findViewById(R.id.voice_calling_plugin_duration_tv);
            // Shows the current countdown at once rather than waiting for the next change; before
            // any value exists, a smaller connecting label is shown.
            Long countdown = VideoCallManager.getInstance().getCountdownData().getValue();
            if (countdown != null) {
                durationText.setText(TimeUtils.formatDuration(countdown));
            } else {
                durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                durationText.setText(activity.getString(R.string.voice_call_connection));
            }
        }
        mTouchHandler = new EdgeSwipeTouchHandler(rootView, activity, this);
        String position = LiveFloatingManager.getInstance().getLayoutMoveLiveData().getValue();
        // With no shared position yet, the window starts at the right edge, twice sw_dp_67 above
        // the bottom of the screen.
        if (TextUtils.isEmpty(position)) {
            mTouchHandler.moveTo(mTouchHandler.getScreenWidth(), mTouchHandler.getScreenHeight() - context.getResources().getDimensionPixelSize(R.dimen.sw_dp_67) * 2, false);
        } else {
            updatePosition(position,true);// 第一次 还是需要设置下的
        }
    }

    private void addRemoteView(CallData callData) {
        // Asks the RTC controller for the remote user's video view and hosts it; hideRemoteView
        // undoes this with clearVideoView.
        View remoteView = LiveRoomManager.getInstance().getRtcController().createVideoView(callData.remoteUid, false);
        remoteContainer.addView(remoteView);
    }

    @Override
    protected int getLayoutId() {
        // Decided at inflation time, so the layout matches the call type when the panel attaches.
        return isVideoCall() ? R.layout.layout_video_calling_plugin : R.layout.layout_voice_calling_plugin;
    }

    private boolean isVideoCall() {
        return VideoCallManager.getInstance().isVideoCall();
    }

    @Override
    public void onSingleTap(MotionEvent e) {
        Logger.log("onItemClick==============>");
        // For video calls the tap also needs the panel attached with its video views found, which
        // a non-null zoomView shows. Voice calls open CallActivity directly. Missing call data, or
        // no active call, releases the panel instead.
        if (VideoCallManager.getInstance().isCalling()) {
            if (isVideoCall()) {
                if (isAttached() && zoomView != null) {
                    CallData data = VideoCallManager.getInstance().getCallData();
                    if (data != null) {
                        CallActivity.start(activity, data.args);
                    } else {
                        release();
                    }
                }
            } else {
                CallData data = VideoCallManager.getInstance().getCallData();
                if (data != null) {
                    CallActivity.start(activity, data.args);
                } else {
                    release();
                }
            }
        } else {
            release();
        }
    }

    @Override
    public void onPositionChanged(float x, float y) {
        // Only the resumed instance publishes positions; paused instances then follow them through
        // updatePosition.
        if (mIsResume) {
            LiveFloatingManager.getInstance().getLayoutMoveLiveData().setValue(x + "," + y);
        }
    }

    /**
     * True between onResume and onPause; it gates position publishing and the remote-video
     * handlers.
     */
    private boolean mIsResume;

    @Override
    public void onResume() {
        super.onResume();
        mIsResume = true;
        // Attaches a panel for a call that was minimized while this screen was in the background;
        // otherwise restores the video window that onPause hid.
        if (!isAttached()) {
            if (VideoCallManager.getInstance().isCalling() && VideoCallManager.getInstance().isZoomMode()) {
                Logger.log("onResume  setupLayout==============>");
                attachToActivity(activity);
            }
        } else {
            if (isVideoCall() && VideoCallManager.getInstance().isInCalling()&& VideoCallManager.getInstance().isZoomMode()) {
                rootView.setVisibility(View.VISIBLE);// 可能是临时隐藏的，暂时显示一下
                if (VideoCallManager.getInstance().getCallData().remoteCameraState != 1) {
                    showRemoteView();
                }
            }
        }
    }

    private void showRemoteView() {
        if (remoteContainer != null) {
            if (remoteContainer.getChildCount() == 0) {
                coverView.setVisibility(View.GONE);
                CallData callData = VideoCallManager.getInstance().getCallData();
                if (callData != null) {
                    addRemoteView(callData);
                }
            } else {
                // 假如从缩小界面 到大界面其实 是返回了的，有可能remoteContainer有值，只需隐藏封面
                coverView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsResume = false;

        if (isAttached()) {
            if (isVideoCall() && VideoCallManager.getInstance().isInCalling() && VideoCallManager.getInstance().isZoomMode()) {
                rootView.setVisibility(View.GONE);// 隐藏界面，等到onResume()再显示回去
                hideRemoteView();// 隐藏掉了，暂时把远程视频也给移除了，重新进入时再复原
            }
        }
    }

    /**
     * Removes the remote view, shows the cover in its place and clears the RTC view for the remote
     * uid; does nothing when no view is hosted.
     */
    private void hideRemoteView() {
        if (remoteContainer != null) {
            if (remoteContainer.getChildCount() > 0) {
                remoteContainer.removeAllViews();
                coverView.setVisibility(View.VISIBLE);
                CallData callData = VideoCallManager.getInstance().getCallData();
                if (callData != null) {
                    LiveRoomManager.getInstance().getRtcController().clearVideoView(callData.remoteUid, false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
        VideoCallManager.getInstance().removeCallListener(this);
        // The position observer was registered with observeForever, so it must be removed here or
        // the destroyed plugin would keep reacting to position changes.
        LiveFloatingManager.getInstance().getLayoutMoveLiveData().removeObserver(positionObserver);
    }

    @Override
    public void onRemoteAudioChanged(boolean available, long uid) {
        if (mIsResume && isAttached()) {
            // 可能对方一直不视频，后面又开始了
            if (remoteContainer != null && remoteContainer.getChildCount() == 0) {
                CallData callData = VideoCallManager.getInstance().getCallData();
                if (callData != null) {
                    addRemoteView(callData);
                }
            }
        }
    }

    @Override
    public void onFirstFrame(long uid, int width, int height) {
        if (mIsResume && isAttached()) {
            if (coverView != null) {
                coverView.setVisibility(View.GONE);// 收到首帧再把封面隐藏
            }
        }
    }

    @Override
    public void onVideoStateChanged(int cameraState) {
        // A camera state of 1 removes the remote view while resumed; any other state re-adds it if
        // the container is empty.
        if (isAttached()) {
            if (cameraState == 1) {
                if (mIsResume) {
                    hideRemoteView();// 隐藏掉了，暂时把远程视频也给移除了，重新进入时再复原
                }
            } else {
                if (mIsResume && remoteContainer != null && remoteContainer.getChildCount() == 0) {
                    CallData callData = VideoCallManager.getInstance().getCallData();
                    if (callData != null) {
                        addRemoteView(callData);
                    }
                }
            }
        }
    }

    @Override
    public void onEngineSetup() {
        Logger.log("onSetupEngine=========>");
        // The attached check keeps repeated engine callbacks from inflating a second window.
        if (!isAttached() && VideoCallManager.getInstance().isZoomMode()) {
            Logger.log("setupLayout==============>");
            attachToActivity(activity);
        }
    }

    @Override
    public void onEngineReleased() {
        Logger.log("onCloseEngine=========>");
        if (!VideoCallManager.getInstance().isCalling() && isAttached()) {// 再次显示了大界面，就无需释放成员了
            // Locks dragging and snaps a running drag to the edge, then fades the window out over
            // 300 ms; release runs whether the fade ends or is cancelled.
            if (mTouchHandler != null) {
                mTouchHandler.setLocked(true);
                if (mTouchHandler.isAnimating()) {
                    mTouchHandler.snapToEdge(true);
                }
            }

            rootView.animate()
                    .alpha(0f)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            release();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            release();
                        }
                    })
                    .start();
        }
    }

    /**
     * Hides and detaches the window, drops any remote view and clears the touch handler so later
     * positions are ignored. The panel can attach again on a later onResume or onEngineSetup while
     * a minimized call exists.
     */
    private void release() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        hideRemoteView();
        removeRootView();
        setAttached(false);
        mTouchHandler = null;
    }
}
