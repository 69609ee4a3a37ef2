/*
 * Hands out the single shared ImsConnection as the public ImsClient.
 */
package com.normebex.netty.websocket;

import com.normebex.netty.api.ImsClient;

public class ImsClientProvider {

    public static ImsClient getInstance() {
        return ImsConnection.getInstance();
    }
}
