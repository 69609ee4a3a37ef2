/*
 * Turns Netty idle events into connection upkeep: a read timeout asks ImsConnection for a delayed
 * reconnect, and a write timeout sends a heartbeat. The timings come from the IdleStateHandler
 * that ImsConnection.installHeartbeat puts at the head of the pipeline. That handler fires
 * READER_IDLE after 60000 ms without input and WRITER_IDLE after 20000 ms without output.
 * Heartbeat sends run on the connection's secondary executor, not on the channel's event loop.
 */
package com.normebex.netty.websocket;

import com.normebex.netty.bean.HeartbeatMsgBean;
import com.normebex.netty.config.ImsOptions;
import com.google.gson.Gson;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * 自定义心跳检测
 *
 */
public class HeartbeatHandler extends ChannelInboundHandlerAdapter {

    private ImsConnection connection;
    private HeartbeatTask heartbeatTask;
    private ImsOptions options;

    public HeartbeatHandler(ImsConnection connection) {
        this.connection = connection;
        this.options = connection.getOptions();
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // Passing the event on first lets handlers later in the pipeline see it too.
        super.userEventTriggered(ctx, evt);
        if (evt instanceof IdleStateEvent) {
            IdleState state = ((IdleStateEvent) evt).state();
            switch (state) {
                case READER_IDLE: //重连
                    // reconnect(false) first waits the options' reconnect interval. It then
                    // proceeds only if the connection is not closed, not already reconnecting,
                    // still requested and not Connected.
                    connection.reconnect(false);
                    break;
                case WRITER_IDLE: //发送心跳
                    // One task is kept per handler and bound to the context of the first
                    // writer-idle event; installHeartbeat adds a new handler for each channel, so
                    // each channel gets its own task.
                    if (heartbeatTask == null) {
                        heartbeatTask = new HeartbeatTask(ctx);
                    }
                    connection.getExecutors().executeSecondary(heartbeatTask);
                    break;
                case ALL_IDLE: //读写空闲
                    break;
            }
        }
    }

    private class HeartbeatTask implements Runnable {

        private ChannelHandlerContext context;

        public HeartbeatTask(ChannelHandlerContext context) {
            this.context = context;
        }

        @Override
        public void run() {
            // The channel may have closed between the idle event and this run on the executor; a
            // null heartbeat from the provider also skips the beat.
            if (context.channel().isActive()) {
                HeartbeatMsgBean heartbeatMsgBean = connection.getHeartbeat();
                if (heartbeatMsgBean == null) {
                    return;
                }
                String heartbeatJson = new Gson().toJson(heartbeatMsgBean);
                // When broadcasting is enabled, the JSON is first echoed to local listeners marked
                // as sent, and then written to the socket.
                connection.broadcastMessage(heartbeatJson, true);
                connection.sendMessage(heartbeatJson, false);
            }
        }
    }
}
