package com.vellarex.live.agora.rtm;

/**
 * An RtmEventListener that cares only about the connection: subclasses override
 * onConnectionStateChanged and onTokenExpired; every room event is ignored.
 */
public abstract class RtmConnectionListener extends RtmEventAdapter {

    @Override
    public abstract void onConnectionStateChanged(int state, int reason);

    @Override
    public abstract void onTokenExpired();
}
