package com.calvevik.date.im;

import android.content.Context;

import com.calvevik.common.log.Logger;
import com.calvevik.date.im.event.ImEventBus;
import com.calvevik.date.im.message.MessageObservable;
import com.normebex.netty.config.ImsOptions;
import com.normebex.netty.listener.ConnectListener;
import com.normebex.netty.websocket.ImsClientProvider;

/**
 * Entry point of the IM long connection: joins the netty client to the app's push pipeline, and
 * lets observers hear chat pushes whether they came over the socket or from NIM.
 */
public class ImManager implements ConnectListener {

    private static final String[] CHAT_EVENTS = {"chat_group_message", "chat_single_message"};

    private final MsgEventDispatcher msgEventDispatcher = new MsgEventDispatcher();
    private final NettyHeartbeatHandler heartbeatProvider = new NettyHeartbeatHandler();

    private ImManager() {
        ImEventBus.register(msgEventDispatcher, CHAT_EVENTS);
    }

    private static final class Holder {
        private static final ImManager INSTANCE = new ImManager();
    }

    public static ImManager getInstance() {
        return Holder.INSTANCE;
    }

    public boolean init(Context context, ImsOptions options) {
        return ImsClientProvider.getInstance().init(context, options, this, heartbeatProvider);
    }

    /**
     * In debug, every frame sent or received is also broadcast for the IM debug screen.
     */
    public void setDebug(boolean debug) {
        ImsClientProvider.getInstance().setBroadcastEnabled(debug);
    }

    public void connect() {
        ImsClientProvider.getInstance().start();
    }

    public void logout() {
        ImsClientProvider.getInstance().stop();
    }

    public void sendMessage(String message) {
        ImsClientProvider.getInstance().sendMessage(message);
    }

    /**
     * A push that arrived another way (a NIM custom notification) enters the same pipeline as a
     * socket frame.
     */
    public void receiveMessage(String message) {
        heartbeatProvider.deliverMessage(message);
    }

    public MessageObservable getMsgManager() {
        return msgEventDispatcher;
    }

    public MessageObservable getMsgCenter() {
        return msgEventDispatcher;
    }

    public MessageObservable getEventHandler() {
        return msgEventDispatcher;
    }

    @Override
    public void onUnconnected() {
        Logger.d("im unconnected");
    }

    @Override
    public void onConnectFailed(int errorCode, String errorMsg) {
        Logger.d("im connect failed " + errorCode + " " + errorMsg);
    }

    @Override
    public void onConnecting() {
        Logger.d("im connecting");
    }

    @Override
    public void onConnected() {
        Logger.d("im connected");
    }
}
