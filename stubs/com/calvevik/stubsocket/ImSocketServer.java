// Stand-in for the app's IM websocket server (the real one can't be had here): a netty websocket
// server on 127.0.0.1 that keeps one session per access token, answers nothing to heartbeats
// ({"cmd":13}), records read receipts ({"cmd":101}) and pushes command-12 frames to a user.
package com.calvevik.stubsocket;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.codec.http.websocketx.extensions.compression.WebSocketServerCompressionHandler;

public class ImSocketServer {

    private final NioEventLoopGroup group = new NioEventLoopGroup(2);
    private final Map<String, Channel> sessions = new ConcurrentHashMap<>();
    private final List<String> receipts = new CopyOnWriteArrayList<>();
    private final AtomicLong heartbeats = new AtomicLong();
    private final AtomicLong msgIds = new AtomicLong(1000);
    private Channel serverChannel;
    private int port;

    public static ImSocketServer start(int port) throws InterruptedException {
        ImSocketServer server = new ImSocketServer();
        server.bind(port);
        return server;
    }

    private void bind(int wantedPort) throws InterruptedException {
        serverChannel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                                new WebSocketServerCompressionHandler(),
                                new WebSocketServerProtocolHandler("/", null, true, 65536, false, true),
                                new FrameHandler());
                    }
                }).bind("127.0.0.1", wantedPort).sync().channel();
        port = ((java.net.InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    /** The socket URL prefix the app appends its access token to. */
    public String url() {
        return "ws://127.0.0.1:" + port + "/";
    }

    public boolean isOnline(String token) {
        Channel channel = sessions.get(token);
        return channel != null && channel.isActive();
    }

    /** Sends a command-12 push of the given type (1 group, 2 single, 3 all-net); false when offline. */
    public boolean push(String token, int type, String msg, String groupId) {
        Channel channel = sessions.get(token);
        if (channel == null || !channel.isActive()) {
            return false;
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("command", 12);
        frame.addProperty("type", type);
        frame.addProperty("msg", msg);
        frame.addProperty("msgId", msgIds.incrementAndGet());
        frame.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        if (groupId != null) {
            frame.addProperty("groupId", groupId);
        }
        channel.writeAndFlush(new TextWebSocketFrame(frame.toString()));
        return true;
    }

    public List<String> getReceipts() {
        return receipts;
    }

    public long getHeartbeats() {
        return heartbeats.get();
    }

    public void stop() {
        if (serverChannel != null) {
            serverChannel.close();
        }
        group.shutdownGracefully();
    }

    private class FrameHandler extends SimpleChannelInboundHandler<TextWebSocketFrame> {
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) {
                String uri = ((WebSocketServerProtocolHandler.HandshakeComplete) evt).requestUri();
                sessions.put(uri.substring(uri.lastIndexOf('/') + 1), ctx.channel());
            }
            super.userEventTriggered(ctx, evt);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame frame) {
            JsonObject message = JsonParser.parseString(frame.text()).getAsJsonObject();
            int cmd = message.has("cmd") ? message.get("cmd").getAsInt() : 0;
            if (cmd == 13) {
                heartbeats.incrementAndGet();
            } else if (cmd == 101) {
                receipts.add(frame.text());
            }
        }
    }
}
