/*
 * Shows a live camera preview where the user can open a beauty-filter dialog, and starts and stops
 * camera capture around the activity lifecycle. initView builds the screen and, when
 * AgoraConfig.enabled, starts capture and binds the preview to the TextureView. onStepReady runs
 * initView again and sets isSwitch, which onStart needs before it restarts capture. Every stop
 * path, whether in onStop, finish, the preview, the capture or leaving the channel, is skipped
 * while a video call is in progress.
 */
package com.calvevik.date.main.me.setting;

import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.dialog.BeautyDialogFragment;
import com.calvevik.date.main.live.base.LiveBaseActivity;
import com.calvevik.date.main.live.room.CameraCapture;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.faceunity.nama.FURenderer;
import com.gyf.immersionbar.ImmersionBar;
import com.vellarex.live.agora.log.AgoraConfig;
import com.vellarex.live.agora.rtm.model.PeerMessageData;

import io.agora.rtc.IRtcEngineEventHandler;

public class BeautySettingActivity extends LiveBaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_beauty_layout);
        setStatusBarDark(true);
        TextureView textureView = findViewById(R.id.local_video_view);
        findViewById(R.id.ll_start_live_open_beauty).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // The capture singleton's face unit is cast to FURenderer and handed to the
                // dialog, so slider changes act on the renderer that feeds this preview.
                FURenderer faceUnity = (FURenderer) CameraCapture.getInstance().getFaceUnit();
                BeautyDialogFragment beautyDialogFragment = new BeautyDialogFragment(faceUnity);
                beautyDialogFragment.show(getSupportFragmentManager(), "BeautyDialogFragment");
            }
        });

        findViewById(R.id.iv_start_live_close).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                finish();
            }
        });
        // Pushes the close button down by the status bar height so it sits below the bar instead
        // of under it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.iv_start_live_close).getLayoutParams();
        layoutParams.topMargin = ImmersionBar.getStatusBarHeight(this);
        findViewById(R.id.iv_start_live_close).setLayoutParams(layoutParams);

        // If the live session had local video muted, both the session flag and the RTC engine's
        // local video are switched back on, keeping the two in step before capture starts.
        if(getLiveSession().isLocalVideoMuted()){
            getLiveSession().setLocalVideoMuted(false);
            getRtcEngine().enableLocalVideo(true);
        }
        if(AgoraConfig.enabled){
            startCameraCapture();
            getCameraManager().setLocalPreview(textureView);
        }

    }
    /**
     * Stays false until onStepReady runs, so onStart does not restart capture on the first start,
     * before initView has set the camera up.
     */
    private boolean isSwitch;

    @Override
    protected void onStepReady(int step) {
        // Reruns initView, which inflates the layout again and rebinds the preview and click
        // listeners.
        Logger.info(step+"====================");
        isSwitch = true;
        initView();
    }

    @Override
    public void onLastmileQuality(int quality) {
    }

    @Override
    public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {
    }

    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }

    @Override
    public void onAudienceJoined(PeerMessageData.PeerMessage message) {
    }

    @Override
    public void onStart() {
        super.onStart();
        if(isSwitch){
            if(AgoraConfig.enabled){
                getCameraManager().startCapture();
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if(AgoraConfig.enabled){
            // Capture is not stopped here when the activity is finishing; finish() has already
            // gone through stopCameraCapture.
            if(!isFinishing){
                if(!VideoCallManager.getInstance().isCalling() || !VideoCallManager.getInstance().isVideoCall()){
                    getCameraManager().stopCapture();
                }
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        Logger.debug("finish====>");
        if(AgoraConfig.enabled){
            stopCameraCapture();
        }

    }

    @Override
    protected boolean useRtm() {
        return false;
    }

    @Override
    protected boolean isStatusBarDark() {
        return false;
    }

    // The camera is left running while a video call is in progress
    @Override
    protected void stopLocalPreview() {
        if(!VideoCallManager.getInstance().isCalling() || !VideoCallManager.getInstance().isVideoCall()){
            super.stopLocalPreview();
        }
    }

    @Override
    protected void stopCameraCapture() {
        // The gate is true unless the user is calling and the call is a video call, so an
        // audio-only call still stops capture.
        if(!VideoCallManager.getInstance().isCalling() || !VideoCallManager.getInstance().isVideoCall()){
            super.stopCameraCapture();
        }

    }

    @Override
    protected boolean shouldLeaveRtcChannel() {
        // The same gate as the two stop methods, so the RTC channel is kept only during a video
        // call.
        return !VideoCallManager.getInstance().isCalling() || !VideoCallManager.getInstance().isVideoCall();
    }
}
