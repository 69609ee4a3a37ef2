/*
 * Process-wide access point to one AgoraClient. init creates the client once, and most other
 * methods pass their calls to it for RTC and RTM engine access, RTM login, channel user
 * attributes, event listeners and the logged-in flag. release drops the client so that a later
 * init can build a new one. Settings are a separate LiveSettings object that exists only after
 * initSettings, and initLogging configures XLog independently of the client. setChannel goes to
 * the AgoraProxy singleton and does not touch the client.
 */
package com.vellarex.live;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.PatternFlattener;
import com.elvishew.xlog.formatter.message.json.DefaultJsonFormatter;
import com.elvishew.xlog.formatter.message.throwable.DefaultThrowableFormatter;
import com.elvishew.xlog.formatter.message.xml.DefaultXmlFormatter;
import com.elvishew.xlog.formatter.stacktrace.DefaultStackTraceFormatter;
import com.elvishew.xlog.formatter.thread.DefaultThreadFormatter;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.vellarex.live.agora.AgoraClient;
import com.vellarex.live.agora.event.RtcEventListener;
import com.vellarex.live.agora.log.LogDir;
import com.vellarex.live.agora.proxy.AgoraProxy;
import com.vellarex.live.agora.proxy.struts.model.LoginState;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmAttribute;
import io.agora.rtm.RtmClient;

import java.util.List;

public class LiveManager {

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final LiveManager INSTANCE = new LiveManager();

    private LiveManager() {

    }

    public static LiveManager getInstance() {
        return INSTANCE;
    }

    public LiveSettings getSettings() {
        return settings;
    }

    private AgoraClient agora;
    private LiveSettings settings;

    /**
     * Calls are ignored while a client exists, so a second call with a different appId has no
     * effect until release runs.
     */
    public void init(Context context, String appId) {
        if (agora == null) {
            agora = new AgoraClient(context, appId);
        }
    }

    /**
     * Returns null before init or after release; getRtmClient below behaves the same way.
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

    public void setChannel(String channel) {
        getProxy().init(channel);
    }

    public void addListener(RtcEventListener listener) {
        // Unlike the getters, this dereferences the client with no null check, so init must have
        // run. login, joinRoom, getAttributes, isConnected and setConnected below have the same
        // precondition.
        agora.addEventListener(listener);
    }

    public void removeListener(RtcEventListener listener) {
        agora.removeEventListener(listener);
    }

    /**
     * Clearing the field makes isInitialized false and lets the next init create a fresh client.
     */
    public void release() {
        if (isInitialized()) {
            agora.release();
            agora = null;
        }
    }

    /**
     * Safe to call before init: it does nothing when no client exists.
     */
    public void logout() {
        if (isInitialized())
            agora.logoutRtm();
    }

    public LiveData<LoginState> login(String rtmToken, String userId) {
        return agora.login(rtmToken, userId);
    }

    /**
     * Updates the local user's attribute for the channel with the given id and exposes the result
     * through the returned LiveData.
     */
    public LiveData<Boolean> joinRoom(String channelName, String id) {
        return agora.updateLocalUserAttribute(channelName, id);
    }

    public LiveData<List<RtmAttribute>> getAttributes(String channelName) {
        return agora.getUserAttributes(channelName);
    }

    public boolean isConnected() {
        return agora.isLoggedIn();
    }

    public void setConnected(boolean connected) {
        agora.setLoggedIn(connected);
    }

    /**
     * getSettings returns null until this runs; each call replaces the settings with a new
     * instance reloaded from preferences.
     */
    public void initSettings(Context context) {
        settings = new LiveSettings(context);
    }

    /**
     * Logs INFO and above under one tag, with a stack trace depth of 1, to logcat and to
     * date-named files in the app log directory, one line per message: timestamp, level, tag, then
     * text.
     */
    public void initLogging(Context context) {
        // Console printer plus a file printer: 1 GiB per file, files older than 2 hours cleaned up
        XLog.init(new LogConfiguration.Builder()
                .logLevel(LogLevel.INFO)
                .tag("AgoraLive")
                .enableStackTrace(1)
                .jsonFormatter(new DefaultJsonFormatter())
                .xmlFormatter(new DefaultXmlFormatter())
                .throwableFormatter(new DefaultThrowableFormatter())
                .threadFormatter(new DefaultThreadFormatter())
                .stackTraceFormatter(new DefaultStackTraceFormatter())
                .build(),
                new AndroidPrinter(),
                new FilePrinter.Builder(LogDir.getLogDirPath(context))
                        .fileNameGenerator(new DateFileNameGenerator())
                        .backupStrategy(new FileSizeBackupStrategy(1073741824L))
                        .cleanStrategy(new FileLastModifiedCleanStrategy(7200000L))
                        .flattener(new PatternFlattener("{d yy/MM/dd HH:mm:ss} {l}|{t}: {m}")).build()
        );
    }
}
