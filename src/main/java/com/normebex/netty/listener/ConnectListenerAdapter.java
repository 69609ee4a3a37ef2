/*
 * No-op ConnectListener, so callers can override only the status callbacks they need.
 */
package com.normebex.netty.listener;

public class ConnectListenerAdapter implements ConnectListener {

    @Override
    public void onUnconnected() {
    }

    @Override
    public void onConnectFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onConnected() {
    }
}
