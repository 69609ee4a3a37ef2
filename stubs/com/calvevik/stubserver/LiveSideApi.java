// Stand-in API server (stand-in for the app's HTTP API host): live paths outside the room screens — which invited rooms are still live, the anchor's live cover.
package com.calvevik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** Paths the invitation cards and the cover screen call; the covers are kept per server state. */
public final class LiveSideApi {

    private static final Map<StubState, Map<String, String>> COVERS = new WeakHashMap<>();

    private LiveSideApi() {
    }

    /** user id → live cover URL of a server state (tests read it). */
    public static Map<String, String> covers(StubState s) {
        synchronized (COVERS) {
            return COVERS.computeIfAbsent(s, k -> new HashMap<>());
        }
    }

    static void register(Router r) {
        r.on("/room/room/realRoomIds", SignedIn.of(LiveSideApi::realRoomIds));
        r.on("/room/roomV1/upUserHead", SignedIn.of(LiveSideApi::upUserHead));
    }

    /** /room/room/realRoomIds: of the comma-separated room ids, those still live. */
    static ApiReply realRoomIds(ApiCall call, StubState s, StubState.User u) {
        LiveApi.LiveState live = LiveApi.of(s);
        JsonArray out = new JsonArray();
        for (String id : call.str("ids").split(",")) {
            LiveApi.Room room = live.room(id);
            if (room != null && room.live) {
                out.add(String.valueOf(room.id));
            }
        }
        return Paging.list(out);
    }

    /** /room/roomV1/upUserHead: the caller's live cover becomes the given URL (portrait). */
    static ApiReply upUserHead(ApiCall call, StubState s, StubState.User u) {
        String url = call.str("portrait");
        if (url.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "封面地址为空");
        }
        covers(s).put(u.id, url);
        return ApiReply.ok(new JsonObject());
    }
}
