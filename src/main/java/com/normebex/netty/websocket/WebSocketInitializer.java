/*
 * Builds the pipeline of each new socket channel for a WebSocket client. It adds an optional TLS
 * layer, then HTTP encoding and decoding, message aggregation and WebSocket compression, and
 * finally the given message handler. ImsConnection.connect creates one initializer for each
 * bootstrap and passes in the handler to use.
 */
package com.normebex.netty.websocket;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.extensions.compression.WebSocketClientCompressionHandler;
import io.netty.handler.ssl.SslContext;

import java.net.URI;

public class WebSocketInitializer extends ChannelInitializer {

    private ImsConnection connection;
    private URI uri;
    private SslContext sslContext;
    private String host;
    private int port;
    private WebSocketClientHandler handler;

    @Override
    protected void initChannel(Channel ch) throws Exception {
        // The cast holds because ImsConnection.connect sets the bootstrap's channel type to
        // NioSocketChannel.
        configurePipeline((SocketChannel) ch);
    }

    WebSocketInitializer(ImsConnection connection, URI uri, SslContext sslContext, String host, int port, WebSocketClientHandler webSocketClientHandler) {
        this.connection = connection;
        this.uri = uri;
        this.sslContext = sslContext;
        this.host = host;
        this.port = port;
        this.handler = webSocketClientHandler;
    }

    protected void configurePipeline(SocketChannel channel) throws Exception {
        ChannelPipeline pipeline = channel.pipeline();
        // With no SslContext the connection is plain; host and port are given to the TLS handler
        // as the peer's address.
        if (sslContext != null) {
            pipeline.addLast(sslContext.newHandler(channel.alloc(), host, port));
        }

        // HttpObjectAggregator joins the parts of an HTTP message into one full message, allowing
        // at most 8192 bytes of content.
        pipeline.addLast(
                new HttpClientCodec(),
                new HttpObjectAggregator(8192),
                WebSocketClientCompressionHandler.INSTANCE
        );

        //消息处理handler
        pipeline.addLast(WebSocketClientHandler.class.getSimpleName(), handler);
    }
}
