/*
 * Runs a single WebSocket client over Netty for the whole process. It connects on request, keeps
 * the link alive with heartbeats driven by idle events and follows network changes. init stores
 * the context, options, listener and heartbeat provider and registers for network callbacks; start
 * then marks a connection as requested and calls reconnect, which queues a ReconnectTask on the
 * primary executor. Losing the network tears down the channel, the bootstrap and the primary
 * executor, and getting it back calls reconnect again. Network callbacks, executor threads and
 * Netty handlers all read the volatile status and flags, and each status change reaches the
 * ConnectListener once.
 */
package com.normebex.netty.websocket;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.normebex.netty.api.ImsClient;
import com.normebex.netty.listener.ConnectListener;
import com.normebex.netty.listener.HeartbeatProvider;
import com.normebex.netty.listener.SendCallback;
import com.normebex.netty.bean.HeartbeatMsgBean;
import com.normebex.netty.message.MessageRelay;
import com.normebex.netty.config.IMSConnectStatus;
import com.normebex.netty.config.ImsOptions;
import com.normebex.netty.net.NetworkMonitor;
import com.normebex.netty.util.log.ImsLogger;
import com.normebex.netty.log.core.LogcatPrinter;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * 长连接客户端
 *
 */
public class ImsConnection implements ImsClient, NetworkMonitor.NetworkListener {

    private static final String TAG = ImsConnection.class.getSimpleName();

    private Context context;
    private ConnectivityManager connectivityManager;
    private ImsOptions options;
    /**
     * Replaced by connect and nulled by shutdownBootstrap; each bootstrap owns the event loop
     * group that connect creates for it.
     */
    private volatile Bootstrap bootstrap;
    /**
     * The one live channel, set by setChannel and nulled by closeChannel.
     */
    private Channel channel;
    private ConnectListener connectListener;
    private HeartbeatProvider heartbeatProvider;
    private MessageRelay messageRelay;
    private ExecutorManager executors;
    /**
     * ims 当前状态
     */
    private volatile IMSConnectStatus status;
    /**
     * ims 网络是否可用
     */
    private volatile boolean networkAvailable = false;
    /**
     * 连接状态是否关闭
     */
    private volatile boolean closed = true;

    /**
     * Set before a ReconnectTask is queued, so concurrent reconnect calls and network-available
     * callbacks back off; stop and onNetworkUnavailable clear it.
     */
    private volatile boolean reconnecting = false;
    /**
     * 是否已初始化
     */
    private boolean initialized = false;
    /**
     * 是否已开启连接
     */
    private boolean connectRequested = false;
    /**
     * 是否广播消息
     */
    private boolean broadcastEnabled;
    /**
     * 心跳
     */
    private int heartbeatInterval = 20 * 1000;

    private ImsConnection() {
    }

    /**
     * Holder class: the JVM creates the instance once, on the first getInstance call, through
     * thread-safe class initialization.
     */
    private static final class InstanceHolder {
        private static final ImsConnection INSTANCE = new ImsConnection();
    }

    public static ImsConnection getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /*************************** 网络 ***************************/
    @Override
    public void onNetworkAvailable() {
        Log.d(TAG, "onNetworkAvailable ========>");
        // The flag is recorded even when no connection was requested, so a later start can
        // connect.
        networkAvailable = true;
        if (!connectRequested) { //关闭ims
            return;
        }
        // No second reconnect is queued while one is pending.
        if (reconnecting) {
            return;
        }
        Log.d(TAG, "网络可用，启动ims");
        // closed must be cleared first, or reconnect would return at its closed check.
        closed = false;
        //首次连接ims
        reconnect(true);
    }

    @Override
    public void onNetworkUnavailable() {
        // A loss callback can arrive while the active network still reports connected or
        // connecting; such a callback is ignored and the connection stays up.
        boolean connect = isNetworkConnected();
        LogcatPrinter.debug("onNetworkUnavailable networkConnect========>" + connect);
        if (connect) {
            LogcatPrinter.debug("onNetworkUnavailable 网络还处于可连接========>");
            return;
        }
        networkAvailable = false;
        if (!connectRequested) { //关闭ims
            return;
        }
        Log.d(TAG, "网络不可用，关闭ims");
        //断开连接
        closed = true;
        reconnecting = false;
        //关闭线程池
        synchronized (this) {
            // Only the primary executor is shut down, which interrupts a running ReconnectTask;
            // the secondary heartbeat executor is left running.
            if (executors != null) {
                executors.shutdownPrimary();
            }
        }
        // The status is reported before teardown; closeChannel then drops the channel, and
        // shutdownBootstrap stops the bootstrap's event loop group.
        onStatusChanged(IMSConnectStatus.ConnectFailed_NetworkUnavailable);
        closeChannel();
        shutdownBootstrap();
    }

    /**
     * 初始化
     *
     * @param context           context
     * @param options           imsOptions
     * @param connectListener   连接状态监听
     * @param heartbeatProvider 心跳
     */
    @Override
    public boolean init(Context context, ImsOptions options, ConnectListener connectListener, HeartbeatProvider heartbeatProvider) {
        // A null context or options also clears initialized, even after an earlier successful
        // init, so start and stop refuse to run until init succeeds again.
        if (context == null) {
            Log.d(TAG, "初始化失败：Context is null.");
            initialized = false;
            return false;
        }
        if (options == null) {
            Log.d(TAG, "初始化失败：IMSOptions is null.");
            initialized = false;
            return false;
        }
        // A repeat init only swaps in the new options; the context, listener, provider, relay and
        // executors from the first call stay in place.
        if (initialized) {
            this.options = options;
            Log.d(TAG, "已初始化===>");
            return true;
        }
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.context = context;
        this.options = options;
        this.connectListener = connectListener;
        this.heartbeatProvider = heartbeatProvider;
        // The relay passes incoming messages to the same provider that supplies heartbeats.
        this.messageRelay = new MessageRelay();
        this.messageRelay.setProvider(heartbeatProvider);
        this.executors = new ExecutorManager();
        executors.startPrimary();
        //注册网络状态监听
        NetworkMonitor.getInstance().register(context, this);
        initialized = true;
        closed = false;
        // status was null until now, so the listener's onUnconnected fires after the first
        // successful init.
        onStatusChanged(IMSConnectStatus.Unconnected);
        return true;
    }

    private boolean isNetworkConnected() {
        if (connectivityManager == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when no network is active; a network that is still
        // connecting counts as connected here.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void setBroadcastEnabled(boolean broadcast) {
        this.broadcastEnabled = broadcast;
    }

    /*************************** ims 操作 ***************************/
    @Override
    public void start() {
        if (!initialized) {
            Log.w(TAG, "IMS初始化失败，请查看日志");
            return;
        }
        // Only a Connected status is skipped; calling start while connecting still reaches
        // reconnect, which returns if a reconnect is already pending.
        if (status == IMSConnectStatus.Connected) {
            Log.w(TAG, "IMS已连接成功=========>");
            return;
        }
        connectRequested = true;
        // isFirst is true, so no reconnect delay applies.
        reconnect(true);
    }

    @Override
    public synchronized void stop() {
        LogcatPrinter.debug("disconnect===========>");
        if (!initialized) {
            Log.w(TAG, "IMS初始化失败，请查看日志");
            return;
        }
        // Cleared first so that reconnect calls and network callbacks arriving during teardown
        // return early.
        connectRequested = false;
        closeChannel();
        shutdownBootstrap();
        if (executors != null) {
            // shutdownNow interrupts any running reconnect or heartbeat task; later execute calls
            // create the executors again on demand.
            executors.shutdownPrimary();
            executors.shutdownSecondary();
        }
        setReconnecting(false);
        // If the status is already Unconnected, no callback fires.
        onStatusChanged(IMSConnectStatus.Unconnected);
    }

    /**
     * ims 重连
     *
     * @param isFirst 是否是第一次连接， 第一次连接不需要 sleep
     */
    void reconnect(boolean isFirst) {
        if (!initialized || !isNetworkAvailable() || !connectRequested) {
            LogcatPrinter.warn("reconnect 未初始化 或网络未连接 isExecConnect=" + connectRequested + ": initialized=" + (initialized));
            return;
        }
        if (!isFirst) {
            try {
                Log.w(TAG, String.format("非首次连接，延时%1$dms再次尝试重连", options.getReconnectInterval()));
                // The sleep runs on the caller's thread and outside the lock. An interrupt ends
                // the wait early, and the attempt then goes on.
                Thread.sleep(options.getReconnectInterval());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A quick check before taking the lock, because the state may have changed during the
        // sleep.
        if (isClosed() || reconnecting) {
            return;
        }
        synchronized (this) {
            // Checked again under the lock so two callers cannot both queue a ReconnectTask.
            if (closed || reconnecting || !connectRequested || status == IMSConnectStatus.Connected) {
                return;
            }
            LogcatPrinter.debug("NettyWebSocketReconnectTask sk reconnect isReconnecting ===" + reconnecting
                    + "; isClosed=" + closed + "; isReconnecting=" + reconnecting
                    + ": imsConnectStatus=" + status.getErrorMessage()
                    + "; Thread=" + Thread.currentThread().getName());

            // The flag is set and the old channel is closed before the task is queued, so the task
            // starts with no channel.
            setReconnecting(true);
            closeChannel();
            if (executors != null) {
                // executePrimary creates the primary executor again if a network loss or stop shut
                // it down.
                executors.executePrimary(new ReconnectTask(
                        this));
            }
        }
    }

    @Override
    public void sendMessage(String message) {
        // The one-argument send passes broadcast as true and no callback.
        sendMessageWithCallback(message, null, true);
    }

    public void sendMessage(String message, boolean broadcast) {
        sendMessageWithCallback(message, null, broadcast);
    }

    public void sendMessageWithCallback(String message, SendCallback sendCallback, boolean broadcast) {
        if (!initialized) {
            Log.w(TAG, "IMS初始化失败，请查看日志");
            return;
        }
        // With no live channel, for example before connecting or after closeChannel, the message
        // is printed to standard output and dropped.
        if (channel == null){
            System.out.println("发送消息失败，channel为空" + "\t" + "message=" + message);
            return;
        }
        TextWebSocketFrame frame = new TextWebSocketFrame(message);
        try {
            LogcatPrinter.debug("im send msg ======>" + message);
            // The write finishes asynchronously; only exceptions thrown by the call itself are
            // caught here.
            channel.writeAndFlush(frame);
        } catch (Exception e) {
            // When broadcasting is enabled, the failure text goes to local listeners with the send
            // flag set.
            broadcastMessage("im send msg fail=" + e.getMessage(), true);
            LogcatPrinter.debug("im send msg fail , reason ======>" + e.getMessage() + "\t" + "message=" + message);
        }
    }

    /**
     * Returns null before init or when no provider was given; HeartbeatTask then skips the beat.
     */
    public HeartbeatMsgBean getHeartbeat() {
        if (heartbeatProvider == null) {
            return null;
        }
        return heartbeatProvider.nextHeartbeat();
    }

    @Override
    public MessageRelay getMessageRelay() {
        return messageRelay;
    }

    /**
     * Delivers only to receivers in this process through LocalBroadcastManager, using the context
     * stored by init. Receivers listen for the action intent_im_msg; time is the wall-clock time
     * in milliseconds.
     */
    public void broadcastMessage(String message, boolean send) {
        if (!broadcastEnabled) {
            return;
        }
        Intent intent = new Intent("intent_im_msg");
        intent.putExtra("send", send);
        intent.putExtra("im_msg", message);
        intent.putExtra("time", System.currentTimeMillis());
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Only prepares the bootstrap and opens no connection. Any earlier bootstrap's group is shut
     * down first, then a new group with 4 threads is created, and the initializer builds the
     * pipeline of each channel.
     */
    synchronized void connect(URI uri, SslContext sslContext, String host, int port, WebSocketClientHandler webSocketClientHandler) {
        shutdownBootstrap();
        NioEventLoopGroup group = new NioEventLoopGroup(4);
        bootstrap = new Bootstrap();
        bootstrap.group(group)
                .channel(NioSocketChannel.class)
                .handler(new WebSocketInitializer(this, uri, sslContext, host, port, webSocketClientHandler));
    }

    private synchronized void closeChannel() {
        //关闭 channel
        try {
            if (channel != null) {
                // Handlers are removed by name before closing, so the idle and heartbeat handlers
                // no longer get events from this channel.
                removeHandler(HeartbeatHandler.class.getSimpleName());
                removeHandler(WebSocketClientHandler.class.getSimpleName());
                removeHandler(IdleStateHandler.class.getSimpleName());
                // Closing the channel and shutting down its event loop are tried separately, so a
                // failure in one still lets the other run.
                try {
                    channel.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Stops the event loop that this channel was registered on.
                    channel.eventLoop().shutdownGracefully();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // null out the single reference to this channel.
            channel = null;
        }
    }

    /**
     * 重连时需要添加心跳handler,必须先添加idleStateHandler
     *
     * @param channel channel
     */
    public void installHeartbeat(Channel channel) {
        if (channel == null || !channel.isActive() || channel.pipeline() == null) {
            return;
        }
        try {
            // Any earlier IdleStateHandler is removed so two sets of timers never run; addFirst
            // then puts the new one at the head of the pipeline.
            if (channel.pipeline().get(IdleStateHandler.class.getSimpleName()) != null) {
                channel.pipeline().remove(IdleStateHandler.class.getSimpleName());
            }
            // Reader idle after heartbeatInterval * 3 = 60000 ms, writer idle after 20000 ms, and
            // the 0 turns off the all-idle check.
            channel.pipeline().addFirst(IdleStateHandler.class.getSimpleName(),
                    new IdleStateHandler(heartbeatInterval * 3, heartbeatInterval, 0, TimeUnit.MILLISECONDS));
            // The old HeartbeatHandler is removed because Netty rejects a second handler under the
            // same name.
            if (channel.pipeline().get(HeartbeatHandler.class.getSimpleName()) != null) {
                channel.pipeline().remove(HeartbeatHandler.class.getSimpleName());
            }
            // Without a WebSocketClientHandler in the pipeline, no HeartbeatHandler is added.
            if (channel.pipeline().get(WebSocketClientHandler.class.getSimpleName()) != null) {
                channel.pipeline().addBefore(
                        WebSocketClientHandler.class.getSimpleName(),
                        HeartbeatHandler.class.getSimpleName(),
                        new HeartbeatHandler(this));
            }
        } catch (Exception e) {
            // A pipeline error is logged and swallowed; any handler changes already made stay in
            // place.
            e.printStackTrace();
            System.err.println("添加心跳消息管理handler失败，reason：" + e.getMessage());
        }
    }

    /**
     * closeChannel calls this only after checking that channel is not null; a missing handler is
     * skipped, and errors are logged, not thrown.
     */
    private void removeHandler(String name) {
        try {
            ChannelPipeline channelPipeline = channel.pipeline();
            if (channelPipeline.get(name) != null) {
                channelPipeline.remove(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "移除handler失败：" + name);
        }
    }

    synchronized void shutdownBootstrap() {
        try {
            if (bootstrap != null) {
                // Stops the whole event loop group created in connect, ending every channel on it;
                // bootstrap is nulled even if the shutdown throws.
                bootstrap.config().group().shutdownGracefully();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bootstrap = null;
        }
    }

    /*********************** 连接状态回调 ***********************/
    /**
     * ims连接状态回调
     *
     * @param imsConnectStatus ims 连接状态
     */
    void onStatusChanged(IMSConnectStatus imsConnectStatus) {
        Log.d(TAG, "回调ims连接状态：" + imsConnectStatus);
        ImsLogger.error("callback ims connect state ======> " + imsConnectStatus);
        // A repeat of the current status is ignored. For example, two network-loss callbacks in a
        // row report ConnectFailed_NetworkUnavailable only once.
        if (status == imsConnectStatus) {
            Log.w(TAG, "连接状态与上一次相同，无需执行任何操作");
            return;
        }
        status = imsConnectStatus;
        switch (imsConnectStatus) {
            case Unconnected:
                Log.w(TAG, "IMS未连接");
                if (connectListener != null) {
                    connectListener.onUnconnected();
                }
                break;
            case Connected:
                Log.d(TAG, "IMS连接成功");
                if (connectListener != null) {
                    connectListener.onConnected();
                }
                break;
            case Connecting:
                Log.d(TAG, "IMS连接中");
                if (connectListener != null) {
                    connectListener.onConnecting();
                }
                break;
            case ConnectFailed:
            case ConnectFailed_IMSClosed:
            case ConnectFailed_ServerListEmpty:
            case ConnectFailed_ServerEmpty:
            case ConnectFailed_ServerIllegitimate:
            // Every failure status goes to onConnectFailed with the code and message that the
            // status itself carries.
            case ConnectFailed_NetworkUnavailable: {
                int errCode = imsConnectStatus.getErrorCode();
                String errMsg = imsConnectStatus.getErrorMessage();
                Log.w(TAG, "errCode = " + errCode + "\terrMsg = " + errMsg);
                if (connectListener != null) {
                    connectListener.onConnectFailed(errCode, errMsg);
                }
                break;
            }
        }
    }

    /*********************** getter or setter ***************************************/
    /**
     * 线程池
     */
    synchronized ExecutorManager getExecutors() {
        return executors;
    }

    boolean isNetworkAvailable() {
        return networkAvailable;
    }

    boolean isClosed() {
        return closed;
    }

    ImsOptions getOptions() {
        return options;
    }

    synchronized Bootstrap getBootstrap() {
        return bootstrap;
    }

    void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * stop and onNetworkUnavailable also clear the flag, which lets the next reconnect queue a new
     * task.
     */
    void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }
}
