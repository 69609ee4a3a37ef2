/*
 * Acts as the handler passed to RtcEngine.create, receiving RTC engine callbacks and fanning each
 * one out, in registration order, to the registered RtcEventListener objects. For callbacks that
 * carry a user id, it converts the SDK's signed int uid to its unsigned value as a long before
 * forwarding. Other arguments, including stats objects and arrays, are passed through as the same
 * references. The listeners live in a copy-on-write list, so they can be registered or removed
 * from any thread, even from inside a callback, without disturbing a dispatch in progress.
 * Callbacks not overridden here keep the base class behavior and reach no listener.
 */
package com.vellarex.live.agora.event;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IRtcEngineEventHandler的事件分发器
 */
public class RtcEventDispatcher extends IRtcEngineEventHandler {

    /**
     * 存储监听器集合
     */
    private CopyOnWriteArrayList<RtcEventListener> listeners = new CopyOnWriteArrayList<>();


    /**
     * contains compares with equals, so adding the same listener twice registers it once, and it
     * is notified once per event.
     */
    public void addListener(RtcEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    /**
     * Removing a listener that was never added does nothing. A dispatch already looping still
     * calls the removed listener, because it iterates a snapshot of the list.
     */
    public void removeListener(RtcEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        // Each loop walks a snapshot of the list, so a listener that adds or removes listeners
        // inside a callback affects only later events.
        for (RtcEventListener listener : listeners) {
            listener.onUserJoined(toUnsignedLong(uid), elapsed);
        }
    }

    @Override
    public void onConnectionLost() {
        for (RtcEventListener listener : listeners) {
            listener.onConnectionLost();
        }
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        for (RtcEventListener listener : listeners) {
            listener.onLeaveChannel(stats);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for (RtcEventListener listener : listeners) {
            listener.onUserOffline(toUnsignedLong(uid), reason);
        }
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        for (RtcEventListener listener : listeners) {
            listener.onConnectionStateChanged(state, reason);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (RtcEventListener listener : listeners) {
            listener.onJoinChannelSuccess(channel, toUnsignedLong(uid), elapsed);
        }
    }

    /**
     * uid is forwarded as the raw int to match the listener's int parameter, with no unsigned
     * conversion.
     */
    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
        for (RtcEventListener listener : listeners) {
            listener.onStreamMessage(uid, streamId, data);
        }
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        for (RtcEventListener listener : listeners) {
            listener.onRejoinChannelSuccess(channel, toUnsignedLong(uid), elapsed);
        }
    }

    @Override
    public void onLocalVideoStateChanged(int localVideoState, int error) {
        for (RtcEventListener listener : listeners) {
            listener.onLocalVideoStateChanged(localVideoState, error);
        }
    }

    /**
     * Only uid is converted; state, reason and elapsed pass through as the SDK's ints.
     */
    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        for (RtcEventListener listener : listeners) {
            listener.onRemoteVideoStateChanged(toUnsignedLong(uid), state, reason, elapsed);
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        for (RtcEventListener listener : listeners) {
            listener.onRtcStats(stats);
        }
    }

    @Override
    public void onChannelMediaRelayStateChanged(int state, int code) {
        for (RtcEventListener listener : listeners) {
            listener.onChannelMediaRelayStateChanged(state, code);
        }
    }

    @Override
    public void onChannelMediaRelayEvent(int code) {
        for (RtcEventListener listener : listeners) {
            listener.onChannelMediaRelayEvent(code);
        }
    }

    /**
     * Every listener receives the same speakers array, so a change one listener makes to it is
     * visible to the listeners after it.
     */
    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        for (RtcEventListener listener : listeners) {
            listener.onAudioVolumeIndication(speakers, totalVolume);
        }
    }

    @Override
    public void onActiveSpeaker(int uid) {
        for (RtcEventListener listener : listeners) {
            listener.onActiveSpeaker(toUnsignedLong(uid));
        }
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        for (RtcEventListener listener : listeners) {
            listener.onFirstLocalVideoFrame(width, height, elapsed);
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        for (RtcEventListener listener : listeners) {
            listener.onFirstRemoteVideoFrame(toUnsignedLong(uid), width, height, elapsed);
        }
    }

    @Override
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
        for (RtcEventListener listener : listeners) {
            listener.onRemoteAudioStateChanged(toUnsignedLong(uid), state, reason, elapsed);
        }
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        for (RtcEventListener listener : listeners) {
            listener.onRemoteVideoStats(stats);
        }
    }

    @Override
    public void onAudioRouteChanged(int routing) {
        for (RtcEventListener listener : listeners) {
            listener.onAudioRouteChanged(routing);
        }
    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {
        for (RtcEventListener listener : listeners) {
            listener.onTokenPrivilegeWillExpire(token);
        }
    }

    /**
     * txQuality and rxQuality pass through unchanged, and a uid of 0 is still 0 after conversion.
     */
    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        for (RtcEventListener listener : listeners) {
            listener.onNetworkQuality(toUnsignedLong(uid), txQuality, rxQuality);
        }
    }

    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {
        for (RtcEventListener listener : listeners) {
            listener.onLocalVideoStats(stats);
        }
    }

    @Override
    public void onLastmileQuality(int quality) {
        for (RtcEventListener listener : listeners) {
            listener.onLastmileQuality(quality);
        }
    }

    @Override
    public void onLastmileProbeResult(LastmileProbeResult result) {
        for (RtcEventListener listener : listeners) {
            listener.onLastmileProbeResult(result);
        }
    }

    @Override
    public void onRequestToken() {
        for (RtcEventListener listener : listeners) {
            listener.onRequestToken();
        }
    }

    @Override
    public void onNetworkTypeChanged(int type) {
        for (RtcEventListener listener : listeners) {
            listener.onNetworkTypeChanged(type);
        }
    }

    /**
     * 将 int 类型的 uid 按无符号数转换为 long
     */
    private long toUnsignedLong(int x) {
        // Widening an int to long extends the sign, and masking with 0xFFFFFFFF removes it: -1
        // becomes 4294967295 and -2147483648 becomes 2147483648, while non-negative ids are
        // unchanged.
        return x & 0x0ffffffffL;
    }
}
