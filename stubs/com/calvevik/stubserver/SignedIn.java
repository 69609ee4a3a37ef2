// Stand-in API server (stand-in for the app's HTTP API host): a handler for a signed-in user; without one the answer is "not logged in".
package com.calvevik.stubserver;

/** A handler that runs for the user of the call's access_token; a call without a valid token answers not logged in. */
interface SignedIn {

    ApiReply handle(ApiCall call, StubState s, StubState.User u);

    /** The router handler: the user of the token, else {@link UserApi#notLoggedIn()}. */
    static Router.Handler of(SignedIn h) {
        return (call, s) -> {
            StubState.User u = s.userByToken(call.token());
            return u == null ? UserApi.notLoggedIn() : h.handle(call, s, u);
        };
    }
}
