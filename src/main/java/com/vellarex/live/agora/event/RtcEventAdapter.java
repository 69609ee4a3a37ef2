/*
 * Implements every RtcEventListener callback as an empty method, so a subclass registered through
 * the dispatcher can override only the events it needs and silently ignore the rest. Callbacks
 * that identify users receive the uid after the dispatcher has widened it to an unsigned long.
 */
package com.vellarex.live.agora.event;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * IRtcEngineEventHandler的监听器适配器，所有回调均为空实现
 */
public class RtcEventAdapter implements RtcEventListener {


    @Override
    public void onChannelMediaRelayEvent(int event) {

    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {

    }

    /**
     * Unlike the other user callbacks, uid stays an int here because the dispatcher forwards it
     * without unsigned conversion.
     */
    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {

    }

    @Override
    public void onActiveSpeaker(long uid) {

    }

    @Override
    public void onUserJoined(long uid, int elapsed) {

    }

    @Override
    public void onNetworkQuality(long uid, int txQuality, int rxQuality) {

    }

    @Override
    public void onRemoteVideoStateChanged(long uid, int state, int reason, int elapsed) {

    }

    @Override
    public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {

    }

    @Override
    public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {

    }

    @Override
    public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    /**
     * The empty default ignores the warning, so nothing renews the token unless a subclass
     * overrides this method or onRequestToken.
     */
    @Override
    public void onTokenPrivilegeWillExpire(String token) {

    }

    @Override
    public void onJoinChannelSuccess(String channel, long uid, int elapsed) {

    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {

    }

    @Override
    public void onAudioRouteChanged(int routing) {

    }

    @Override
    public void onLocalVideoStateChanged(int state, int error) {

    }

    @Override
    public void onUserOffline(long uid, int reason) {

    }

    @Override
    public void onFirstRemoteVideoFrame(long uid, int width, int height, int elapsed) {

    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onRejoinChannelSuccess(String channel, long uid, int elapsed) {

    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onChannelMediaRelayStateChanged(int state, int error) {

    }

    @Override
    public void onRemoteAudioStateChanged(long uid, int state, int reason, int elapsed) {

    }

    @Override
    public void onNetworkTypeChanged(int type) {

    }

    /**
     * State and reason arrive exactly as the SDK reported them; only the uid-bearing callbacks
     * have their arguments changed.
     */
    @Override
    public void onConnectionStateChanged(int state, int reason) {

    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onRequestToken() {

    }
}
