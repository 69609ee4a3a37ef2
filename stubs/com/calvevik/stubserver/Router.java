// Stand-in API server (stand-in for the app's HTTP API host): maps a path to its handler; unknown paths answer an error.
package com.calvevik.stubserver;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/** Path → handler. Area classes (UserApi, ConfigApi, HomeApi, ...) register their paths here. */
public class Router {

    /** Answers one path from the server state and the request. */
    public interface Handler {
        ApiReply handle(ApiCall call, StubState state);
    }

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    /** Registers a handler; a null or empty path (a constant not yet set) is skipped. */
    public Router on(String path, Handler handler) {
        String p = normalize(path);
        if (p != null) {
            routes.put(p, handler);
        }
        return this;
    }

    public ApiReply dispatch(ApiCall call, StubState state) {
        Handler h = routes.get(normalize(call.path));
        if (h == null) {
            return ApiReply.error(ApiReply.UNKNOWN_PATH, "unknown path: " + call.path);
        }
        try {
            synchronized (state) {
                return h.handle(call, state);
            }
        } catch (RuntimeException e) {
            return ApiReply.error(500, "server error: " + e);
        }
    }

    /** The registered paths, sorted (for the README and tests). */
    public Map<String, Handler> routes() {
        return Collections.unmodifiableMap(new TreeMap<>(routes));
    }

    static String normalize(String path) {
        if (path == null) {
            return null;
        }
        String p = path.trim();
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        if (p.isEmpty()) {
            return null;
        }
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }
}
