// Stand-in for the Agora capture framework io.agora.capture.framework.modules.channels.VideoChannel: a thread that
// carries frames from the capture through the preprocessor to the consumers.
package io.agora.capture.framework.modules.channels;

import android.os.Handler;
import android.os.HandlerThread;

public class VideoChannel {
    public static class ChannelContext {
        private final VideoChannel channel;

        ChannelContext(VideoChannel channel) {
            this.channel = channel;
        }

        public VideoChannel getChannel() {
            return channel;
        }
    }

    private final HandlerThread thread;
    private final Handler handler;
    private final ChannelContext channelContext = new ChannelContext(this);

    public VideoChannel(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    public ChannelContext getChannelContext() {
        return channelContext;
    }

    public void release() {
        thread.quitSafely();
    }
}
