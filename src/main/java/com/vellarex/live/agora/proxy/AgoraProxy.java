/*
 * Process-wide singleton that passes the host to one TokenRequester, turns request types into
 * plain or refresh token fetches, and relays listener registration. Results arrive only through
 * TokenCallback listeners.
 */
package com.vellarex.live.agora.proxy;

public class AgoraProxy {

    private static volatile AgoraProxy instance;
    private TokenRequester requester;
    private long requestCounter = 1;

    private AgoraProxy() {
        requester = new TokenRequester();
    }

    public static AgoraProxy getInstance() {
        if (instance == null) {
            synchronized (AgoraProxy.class) {
                if (instance == null) {
                    instance = new AgoraProxy();
                }
            }
        }
        return instance;
    }

    public void init(String host) {
        requester.init(host);
    }

    /**
     * Types 1 and 2 fetch without the refresh flag and type 3 fetches with it. Any other type
     * sends nothing but still uses up a counter value: the first call returns 1 and the next
     * returns 2.
     */
    public long sendRequest(int requestType, Object request) {
        switch (requestType) {
            case 1:
            case 2:
                requester.requestToken(requestType, request, false);
                break;
            case 3:
                requester.requestToken(requestType, request, true);
                break;
        }
        return requestCounter++;
    }

    public void addListener(TokenCallback listener) {
        requester.addListener(listener);
    }

    public void removeListener(TokenCallback listener) {
        requester.removeListener(listener);
    }

}
