/*
 * Passes incoming text to the HeartbeatProvider that ImsConnection.init sets; with no provider
 * set, each message is dropped.
 */
package com.normebex.netty.message;

import com.normebex.netty.listener.HeartbeatProvider;

public class MessageRelay {

    private HeartbeatProvider provider;

    public void setProvider(HeartbeatProvider provider) {
        this.provider = provider;
    }

    public void forward(String message) {
        if (provider == null) {
            return;
        }
        provider.deliverMessage(message);
    }
}
