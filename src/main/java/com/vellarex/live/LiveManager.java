package com.vellarex.live;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.elvishew.xlog.a.c;
import com.elvishew.xlog.e;
import com.vellarex.live.agora.AgoraClient;
import com.vellarex.live.agora.event.RtcEventListener;
import com.vellarex.live.agora.log.LogDir;
import com.vellarex.live.agora.proxy.AgoraProxy;
import com.vellarex.live.agora.proxy.struts.model.LoginState;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmAttribute;
import io.agora.rtm.RtmClient;

import java.util.List;

/**
 * Process-wide singleton around a single AgoraClient.
 */
public class LiveManager {

    private static final LiveManager INSTANCE = new LiveManager();

    private LiveManager() {

    }

    public static LiveManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null until initSettings() has run.
     */
    public LiveSettings getSettings() {
        return settings;
    }

    private AgoraClient agora;
    private LiveSettings settings;

    /**
     * Ignored while a client exists, even with a different appId. Call release() first to switch.
     */
    public void init(Context context, String appId) {
        if (agora == null) {
            agora = new AgoraClient(context, appId);
        }
    }

    /**
     * Returns null before init() or after release().
     */
    public RtcEngine getRtcEngine() {
        return agora != null ? agora.getRtcEngine() : null;
    }

    public RtmClient getRtmClient() {
        return agora != null ? agora.getRtmClient() : null;
    }

    public boolean isInitialized() {
        return agora != null;
    }

    public AgoraProxy getProxy() {
        return AgoraProxy.getInstance();
    }

    /**
     * Goes to the AgoraProxy singleton and does not depend on init().
     */
    public void setChannel(String channel) {
        getProxy().init(channel);
    }

    /**
     * Unlike the getters, this and the calls below use the client without a null check. They must
     * come after init() and before release().
     */
    public void addListener(RtcEventListener listener) {
        agora.addEventListener(listener);
    }

    public void removeListener(RtcEventListener listener) {
        agora.removeEventListener(listener);
    }

    /**
     * Does nothing when uninitialized. Clearing the field lets a later init() create a new client.
     */
    public void release() {
        if (isInitialized()) {
            agora.release();
            agora = null;
        }
    }

    /**
     * Does nothing when uninitialized.
     */
    public void logout() {
        if (isInitialized())
            agora.logoutRtm();
    }

    public LiveData<LoginState> login(String rtmToken, String userId) {
        return agora.login(rtmToken, userId);
    }

    public LiveData<Boolean> joinRoom(String channelName, String id) {
        return agora.updateLocalUserAttribute(channelName, id);
    }

    public LiveData<List<RtmAttribute>> getAttributes(String channelName) {
        return agora.getUserAttributes(channelName);
    }

    public boolean isConnected() {
        return agora.isLoggedIn();
    }

    public void setMuted(boolean mute) {
        agora.setLoggedIn(mute);
    }

    public void initSettings(Context context) {
        settings = new LiveSettings(context);
    }

    public void initLogging(Context context) {
        // Console printer plus a file printer: 1 GiB per file, files older than 2 hours cleaned up
        e.a(new com.elvishew.xlog.a_2.a()
                .a(4)
                .a("AgoraLive")
                .b(1)
                .a(new com.elvishew.xlog.formatter.b.a.a())
                .a(new com.elvishew.xlog.formatter.b.d.a())
                .a(new com.elvishew.xlog.formatter.b.c.a())
                .a(new com.elvishew.xlog.formatter.d.a())
                .a(new com.elvishew.xlog.formatter.c.a())
                .a(),
                new com.elvishew.xlog.d.a_2(),
                new com.elvishew.xlog.d.a.a_2.a(LogDir.getLogDirPath(context))
                        .a(new com.elvishew.xlog.d.a.c.b())
                        .a(new com.elvishew.xlog.d.a.a.b(1073741824L))
                        .a(new com.elvishew.xlog.d.a.b.b(7200000L))
                        .a(new c("{d yy/MM/dd HH:mm:ss} {l}|{t}: {m}")).a()
        );
    }
}
