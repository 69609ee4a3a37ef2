/*
 * Netty inbound handler for a WebSocket client connection. On channelActive it starts the
 * handshake. The first response then completes it, settles handshakePromise and installs the
 * heartbeat on the ImsConnection. Text frames are broadcast and forwarded through the connection's
 * message relay, and a close frame closes the channel. Channel inactivity and exceptions both
 * close the channel, report ConnectFailed and ask the connection to reconnect.
 */
package com.normebex.netty.websocket;

import android.util.Log;

import com.normebex.netty.config.IMSConnectStatus;
import com.normebex.netty.log.core.Logger;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;
import io.netty.util.CharsetUtil;

@ChannelHandler.Sharable
public class WebSocketClientHandler extends SimpleChannelInboundHandler<Object> {
    private static final String TAG = WebSocketClientHandler.class.getSimpleName();
    /**
     * Created in handlerAdded, so it is null until the handler joins a pipeline; exceptionCaught
     * and channelRead0 depend on it being set.
     */
    private ChannelPromise handshakePromise;
    private final WebSocketClientHandshaker handshaker;
    private ImsConnection connection;

    WebSocketClientHandler(ImsConnection connection, WebSocketClientHandshaker handshaker) {
        this.connection = connection;
        this.handshaker = handshaker;
    }

    public ChannelFuture getHandshakePromise() {
        return handshakePromise;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        handshakePromise = ctx.newPromise();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        Log.d(TAG, "channelActive() ctx = " + ctx);
        handshaker.handshake(ctx.channel());
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Passes the event on to later handlers before reconnecting.
        super.channelInactive(ctx);
        Log.w(TAG, "channelInactive() ctx = " + ctx);
        closeAndReconnect(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        cause.printStackTrace();
        // Netty's setFailure throws IllegalStateException on an already completed promise, so only
        // an unsettled handshake is failed.
        if (!handshakePromise.isDone()) {
            handshakePromise.setFailure(cause);
        }
        Logger.error("ims exceptionCaught ======> "+ctx+"\tcause = "+cause);
        closeAndReconnect(ctx);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        Channel ch = ctx.channel();
        // Before the handshake completes, the incoming message is taken to be the HTTP upgrade
        // response and is cast directly.
        if (!handshaker.isHandshakeComplete()) {
            try {
                //ims连接成功
                handshaker.finishHandshake(ch, (FullHttpResponse) msg);
                // Heartbeat is installed only after the promise succeeds, so it runs only on an
                // upgraded channel.
                handshakePromise.setSuccess();
                connection.installHeartbeat(ch);
            } catch (WebSocketHandshakeException e) {
                System.out.println("WebSocket Client failed to connect");
                handshakePromise.setFailure(e);
            }
            // The handshake response is not a frame and must not reach the frame handling below.
            return;
        }

        if (msg instanceof FullHttpResponse) {
            FullHttpResponse response = (FullHttpResponse) msg;
            // After the handshake an HTTP response is unexpected; the exception goes to
            // exceptionCaught, which closes and reconnects.
            throw new IllegalStateException(
                    "Unexpected FullHttpResponse (getStatus=" + response.status() +
                            ", content=" + response.content().toString(CharsetUtil.UTF_8) + ')');
        }

        WebSocketFrame frame = (WebSocketFrame) msg;

        if (frame instanceof TextWebSocketFrame) {
            TextWebSocketFrame textFrame = (TextWebSocketFrame) frame;
            String txtMsg = textFrame.text();
            // Each text message goes both to the connection's broadcast and to its message relay.
            connection.broadcastMessage(txtMsg,false);
            connection.getMessageRelay().forward(txtMsg);
        } else if (frame instanceof PongWebSocketFrame) {
        } else if (frame instanceof CloseWebSocketFrame) {
            // Closing here fires channelInactive, which then runs closeAndReconnect.
            ch.close();
        }
    }

    /**
     * 关闭后重连
     *
     * @param ctx
     */
    private void closeAndReconnect(ChannelHandlerContext ctx) {
        Log.d(TAG,"准备关闭channel并重连");
        Channel ch = ctx.channel();
        if (ch != null) {
            ch.close();
        }

        // Status is reported before reconnect(false) is requested.
        connection.onStatusChanged(IMSConnectStatus.ConnectFailed);
        connection.reconnect(false);
    }
}
