/*
 * Receives connection status changes; each failure carries an error code and message.
 */
package com.normebex.netty.listener;

public interface ConnectListener {

    void onUnconnected();

    void onConnectFailed(int errorCode, String errorMsg);

    void onConnecting();

    void onConnected();
}
