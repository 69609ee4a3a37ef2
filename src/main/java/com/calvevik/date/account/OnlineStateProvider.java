package com.calvevik.date.account;

/**
 * Gives the display text of a user's online state (e.g. "在线"), set on AppCore by the host.
 */
public interface OnlineStateProvider {
    String getOnlineState(String account);
}
