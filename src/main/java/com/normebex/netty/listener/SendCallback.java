/*
 * Marker type for send callbacks; it declares no methods.
 */
package com.normebex.netty.listener;

public interface SendCallback {
}
