/*
 * Runs one connection attempt as a Runnable. It checks the server string in the options, derives
 * the scheme, host, port and TLS context, and then tries connectOnce up to the reconnect count.
 * Each try is reported as Connecting and then Connected or ConnectFailed. Whatever the outcome,
 * the connection's reconnecting flag is cleared at the end, so another task can be started.
 */
package com.normebex.netty.websocket;

import android.text.TextUtils;

import com.normebex.netty.config.IMSConnectStatus;
import com.normebex.netty.log.core.LogcatPrinter;

import java.net.URI;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

/**
 * Opens the websocket to the server in the options, trying up to the reconnect count, and reports
 * each step through the connection's status.
 */
public class ReconnectTask implements Runnable {

    private final ImsConnection connection;

    public ReconnectTask(ImsConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            String server = connection.getOptions().getServerList();
            if (TextUtils.isEmpty(server)) {
                connection.onStatusChanged(IMSConnectStatus.ConnectFailed_ServerListEmpty);
                return;
            }
            URI uri;
            try {
                uri = new URI(server);
            } catch (Exception e) {
                connection.onStatusChanged(IMSConnectStatus.ConnectFailed_ServerIllegitimate);
                return;
            }
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (host == null || !("ws".equalsIgnoreCase(scheme) || "wss".equalsIgnoreCase(scheme))) {
                connection.onStatusChanged(IMSConnectStatus.ConnectFailed_ServerIllegitimate);
                return;
            }
            boolean secure = "wss".equalsIgnoreCase(scheme);
            int port = uri.getPort() != -1 ? uri.getPort() : (secure ? 443 : 80);
            SslContext sslContext = secure
                    ? SslContextBuilder.forClient().build()
                    : null;
            // A count of 0 or less still gives one try. The sleep runs only between tries, never
            // before the first, and the loop stops early once the connection is closed.
            int tries = Math.max(1, connection.getOptions().getReconnectCount());
            for (int i = 0; i < tries && !connection.isClosed(); i++) {
                if (i > 0) {
                    Thread.sleep(connection.getOptions().getReconnectInterval());
                }
                connection.onStatusChanged(IMSConnectStatus.Connecting);
                if (connectOnce(uri, sslContext, host, port)) {
                    connection.onStatusChanged(IMSConnectStatus.Connected);
                    return;
                }
                connection.onStatusChanged(IMSConnectStatus.ConnectFailed);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored and no failure status is sent, so an interrupted task
            // ends quietly.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            LogcatPrinter.debug("ims reconnect failed: " + e);
            connection.onStatusChanged(IMSConnectStatus.ConnectFailed);
        } finally {
            // This runs on every exit path, including the early returns after a bad server string.
            connection.setReconnecting(false);
        }
    }

    /**
     * Builds a fresh handshaker and handler for each try and gives them to the connection before
     * reading its bootstrap back; a null bootstrap counts as a failed try.
     */
    private boolean connectOnce(URI uri, SslContext sslContext, String host, int port) throws InterruptedException {
        WebSocketClientHandshaker handshaker = WebSocketClientHandshakerFactory.newHandshaker(
                uri, WebSocketVersion.V13, null, true, new DefaultHttpHeaders());
        WebSocketClientHandler handler = new WebSocketClientHandler(connection, handshaker);
        connection.connect(uri, sslContext, host, port, handler);
        Bootstrap bootstrap = connection.getBootstrap();
        if (bootstrap == null) {
            return false;
        }
        try {
            Channel channel = bootstrap.connect(host, port).sync().channel();
            connection.setChannel(channel);
            // A TCP connect is not enough: the try succeeds only once the websocket handshake
            // promise completes with success.
            return handler.getHandshakePromise().sync().isSuccess();
        } catch (InterruptedException e) {
            // Interruption is rethrown, unlike other errors, so that run stops the whole retry
            // loop instead of counting one failed try.
            throw e;
        } catch (Exception e) {
            LogcatPrinter.debug("ims connect to " + uri + " failed: " + e);
            return false;
        }
    }
}
