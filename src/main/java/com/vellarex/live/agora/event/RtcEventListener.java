package com.vellarex.live.agora.event;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * IRtcEngineEventHandler的监听器
 */
public interface RtcEventListener {

    /**
     * 远端用户加入频道回调
     * @param uid 用户 ID（无符号转换后的值）
     * @param elapsed 耗时（毫秒）
     */
    void onUserJoined(final long uid, final int elapsed);

    /**
     * 网络连接丢失回调
     */
    void onConnectionLost();

    /**
     * 退出频道回调
     * @param stats 本次通话的统计信息
     */
    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

    /**
     * 远端用户离开频道回调
     * @param uid 用户 ID（无符号转换后的值）
     * @param reason 离开原因
     */
    void onUserOffline(long uid, int reason);

    /**
     * 网络连接状态已改变回调
     * @param state 当前网络连接状态
     * @param reason 网络连接状态改变的原因
     */
    void onConnectionStateChanged(int state, int reason);

    /**
     * 成功加入频道回调
     * @param channel 频道名。
     * @param uid 用户 ID（无符号转换后的值）
     * @param elapsed 耗时（毫秒）
     */
    void onJoinChannelSuccess(String channel, final long uid, int elapsed);

    /**
     * 收到远端用户发来的数据流回调
     * @param uid 发送数据流的远端用户 ID
     * @param streamId 数据流 ID
     * @param data 收到的数据
     */
    void onStreamMessage(int uid, int streamId, byte[] data);

    /**
     * 重新加入频道成功回调
     * @param channel 频道名
     * @param uid 用户 ID（无符号转换后的值）
     * @param elapsed 耗时（毫秒）
     */
    void onRejoinChannelSuccess(final String channel, final long uid, int elapsed);

    /**
     * 本地视频状态发生改变回调
     * @param localVideoState 本地视频状态
     * @param errorReason 错误原因
     */
    void onLocalVideoStateChanged(int localVideoState, int errorReason);

    /**
     * 远端视频状态发生改变回调
     * @param uid 用户 ID（无符号转换后的值）
     * @param state 远端视频状态
     * @param reason 状态改变的原因
     * @param elapsed 耗时（毫秒）
     */
    void onRemoteVideoStateChanged(final long uid, int state, int reason, int elapsed);

    /**
     * 通话相关的统计信息回调
     * @param stats 当前的统计信息。
     */
    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);

    /**
     * 跨频道媒体流转发状态改变回调。
     *
     * @param state 媒体流转发状态
     * @param code 错误码
     */
    void onChannelMediaRelayStateChanged(int state, int code);

    /**
     * 跨频道媒体流转发事件回调。
     *
     * @param code 事件代码
     */
    void onChannelMediaRelayEvent(int code);

    /**
     * 说话者音量提示回调。
     *
     * @param speakers 说话用户的音量信息
     * @param totalVolume 混音后的总音量
     */
    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    /**
     * 本地音频路由已改变回调。
     * @param routing 当前的音频输出路由
     */
    void onAudioRouteChanged(int routing);


    /**
     * 活跃用户回调
     * @param uid 用户 ID（无符号转换后的值）
     */
    void onActiveSpeaker(final long uid);

    /**
     * Token 即将过期回调
     * @param token 即将过期的 Token
     */
    void onTokenPrivilegeWillExpire(String token);

    /**
     * 需要重新获取 Token 时回调
     */
    void onRequestToken();

    /**
     * 第一帧本地视频显示在视图上时，本地视频的宽度和高度
     */
    void onFirstLocalVideoFrame(int width, int height, int elapsed);

    /**
     * 远程视频首帧绘制回调
     */
    void onFirstRemoteVideoFrame(long uid, int width, int height, int elapsed);

    /**
     * 远端音频状态发生改变回调
     * @param uid 用户 ID（无符号转换后的值）
     * @param state 远端音频状态
     * @param reason 状态改变的原因
     * @param elapsed 耗时（毫秒）
     */
    void onRemoteAudioStateChanged(long uid, int state, int reason, int elapsed);

    /**
     * 远端视频流的统计信息回调。
     */
    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats);


    /**
     * 本地视频流的统计信息回调
     */
    void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats);


    /**
     * 最后一英里网络探测结果回调。
     *
     * @param result 最后一英里的网络探测结果
     */
    void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);

    /**
     * 网络上下行质量回调。
     * @param uid 用户 ID（无符号转换后的值）
     * @param txQuality 上行网络质量
     * @param rxQuality 下行网络质量
     */
    void onNetworkQuality(long uid, int txQuality, int rxQuality);

    /**
     * 最后一英里网络质量回调。
     *
     * @param quality 网络质量
     */
    void onLastmileQuality(int quality);

    /**
     * 网络类型改变回调。
     *
     * @param type 网络类型
     */
    void onNetworkTypeChanged(int type);
}
