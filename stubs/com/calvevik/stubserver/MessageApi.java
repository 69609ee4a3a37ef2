// Stand-in API server (stand-in for the app's HTTP API host): messages — the user's custom emoji (sticker) list and its edits.
package com.calvevik.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.calvevik.date.http.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The message-area paths. Each user's stickers are a list of image URLs in display order; an edit replaces the
 * whole list with the JSON array the app sends ("sticker").
 */
public final class MessageApi {

    private static final Map<StubState, Map<String, List<String>>> STICKERS = new WeakHashMap<>();

    private MessageApi() {
    }

    /** The sticker lists (user id → URLs) that go with a server state; tests read and set them. */
    public static synchronized Map<String, List<String>> stickers(StubState s) {
        return STICKERS.computeIfAbsent(s, k -> new HashMap<>());
    }

    public static void register(Router r) {
        r.on(ApiUrls.stickerListPath, MessageApi::stickerList);
        r.on(ApiUrls.stickerEditPath, MessageApi::stickerEdit);
    }

    static ApiReply stickerList(ApiCall call, StubState s) {
        StubState.User user = s.userByToken(call.token());
        if (user == null) {
            return UserApi.notLoggedIn();
        }
        JsonArray list = new JsonArray();
        for (String url : stickers(s).getOrDefault(user.id, new ArrayList<>())) {
            list.add(url);
        }
        JsonObject info = new JsonObject();
        info.add("list", list);
        return ApiReply.ok(info);
    }

    static ApiReply stickerEdit(ApiCall call, StubState s) {
        StubState.User user = s.userByToken(call.token());
        if (user == null) {
            return UserApi.notLoggedIn();
        }
        List<String> urls = new ArrayList<>();
        try {
            JsonElement e = JsonParser.parseString(call.str("sticker"));
            if (!e.isJsonArray()) {
                return ApiReply.error(ApiReply.BAD_PARAM, "sticker must be a JSON array");
            }
            for (JsonElement u : e.getAsJsonArray()) {
                urls.add(u.getAsString());
            }
        } catch (RuntimeException ex) {
            return ApiReply.error(ApiReply.BAD_PARAM, "sticker must be a JSON array");
        }
        stickers(s).put(user.id, urls);
        return ApiReply.ok(new JsonObject());
    }
}
