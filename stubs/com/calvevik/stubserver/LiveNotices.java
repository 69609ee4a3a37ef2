// Stand-in API server (stand-in for the app's HTTP API host): notices the server posts into a room's NIM chat room.
package com.calvevik.stubserver;

import com.calvevik.date.message.model.CustomAttachParser;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;

/** Custom chat-room messages the server posts: live end (type 15), room manager (type 20), link-mic seat type (90, 91). */
final class LiveNotices {

    /** Type 0: the anchor ended the live; 1: banned, with the reason. */
    static void liveEnded(LiveApi.Room r, int type, String reason) {
        JsonObject data = new JsonObject();
        data.addProperty("sessionId", String.valueOf(r.chatRoomId));
        data.addProperty("uid", r.ownerId);
        data.addProperty("rid", String.valueOf(r.id));
        data.addProperty("sessionType", 0);
        data.addProperty("type", type);
        data.addProperty("ban_reason", reason);
        post(r, 15, data);
    }

    /** The room-manager message (type 20): the user became (status 1) or stopped being (0) a manager. */
    static void managerChanged(LiveApi.Room r, StubState.User target, int status) {
        JsonObject data = new JsonObject();
        data.addProperty("id", r.ownerId);
        data.addProperty("sessionId", String.valueOf(r.chatRoomId));
        data.addProperty("toId", target.id);
        data.addProperty("toName", target.nickname);
        data.addProperty("sessionType", 0);
        data.addProperty("status", status);
        data.addProperty("rid", r.id);
        post(r, 20, data);
    }

    /** The link-mic seat's type (a guest came on or switched): 91 video (videoSeat 1), 90 voice. */
    static void seatType(LiveApi.Room r, int videoSeat) {
        JsonObject data = new JsonObject();
        data.addProperty("sessionId", String.valueOf(r.chatRoomId));
        data.addProperty("rid", r.id);
        post(r, videoSeat == 1 ? 91 : 90, data);
    }

    private static void post(LiveApi.Room r, int type, JsonObject data) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.add("data", data);
        // The message travels as JSON; the receiving SDK rebuilds it with the app's registered parser.
        NIMClient.getService(ChatRoomService.class).postFromServer(String.valueOf(r.chatRoomId), "system",
                new CustomAttachParser().parse(json.toString()));
    }

    private LiveNotices() {
    }
}
