// Stand-in API server (stand-in for the app's HTTP API host): the live lists by room type, the go-live check, voice
// themes, and in-room requests (hour-rank clicks, whether a viewer sent a gift, presence, wish lists, kicks, the
// running income of a room).
package com.calvevik.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.calvevik.date.http.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Answers from {@link LiveApi}'s rooms, gifts and wishes and {@link LiveApplyApi}'s anchor applications. */
final class LiveRoomsApi {

    /** Kicked members stay out of the room this long. */
    static final long KICK_MS = 60L * 60 * 1000;

    private LiveRoomsApi() {
    }

    static void register(Router r) {
        r.on(ApiUrls.roomListV1Path, SignedIn.of(LiveRoomsApi::list));
        r.on(ApiUrls.roomV1AuthPath, SignedIn.of(LiveRoomsApi::auth));
        r.on(ApiUrls.voiceThemePath, SignedIn.of(LiveRoomsApi::voiceThemes));
        r.on(ApiUrls.roomCountTopClickPath, SignedIn.of(LiveRoomsApi::topClick));
        r.on(ApiUrls.roomHasGiftPath, SignedIn.of(LiveRoomsApi::hasGift));
        r.on(ApiUrls.roomInRoomPath, SignedIn.of(LiveRoomsApi::inRoom));
        r.on(ApiUrls.SET_WISH_LIST, SignedIn.of(LiveRoomsApi::setWishes));
        r.on(ApiUrls.roomWishEndPath, SignedIn.of(LiveRoomsApi::endWishes));
        r.on(ApiUrls.roomKickPath, SignedIn.of(LiveRoomsApi::kick));
        r.on(ApiUrls.roomRealTimeIncomePath, SignedIn.of(LiveRoomsApi::income));
        r.on(ApiUrls.SEND_FLOWER, SignedIn.of(LiveApi::sendGift));
        r.on(ApiUrls.isEnterLivePath, SignedIn.of(LiveApi::enter));
        r.on(ApiUrls.HANG_UP, SignedIn.of(LiveRoomsApi::hangUp));
        r.on(ApiUrls.SET_AUDIO_TYPE, SignedIn.of(LiveRoomsApi::audioType));
        r.on(ApiUrls.roomHasPrivatePath, SignedIn.of(LiveRoomsApi::hasPrivate));
        r.on(ApiUrls.userLevelIndexPath, SignedIn.of(LiveRoomsApi::giftLevel));
    }

    private static ApiReply noRoom() {
        return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
    }

    /** roomV1/list: type (3 video, 4 private, 5 voice; 0 all). The live rooms of the type, busiest first, paged. */
    static ApiReply list(ApiCall call, StubState s, StubState.User u) {
        int type = call.intParam("type", 0);
        List<LiveApi.Room> rooms = new ArrayList<>();
        for (LiveApi.Room room : LiveApi.of(s).rooms.values()) {
            if (room.live && (type == 0 || room.type == type)) {
                rooms.add(room);
            }
        }
        rooms.sort(Comparator.comparingInt((LiveApi.Room room) -> -room.members.size()).thenComparingInt(room -> room.id));
        JsonArray out = new JsonArray();
        for (LiveApi.Room room : Paging.page(rooms, call, 20)) {
            out.add(LiveApi.roomJson(s, room));
        }
        return Paging.list(out, rooms.size());
    }

    /**
     * roomV1/auth: may the caller go live? link_level 1 once their anchor application was approved; else 0 with
     * audit_status 0 (never applied), 1 (waiting for review) or 2 (turned down).
     */
    static ApiReply auth(ApiCall call, StubState s, StubState.User u) {
        LiveApplyApi.AnchorApply apply = LiveApplyApi.of(s).anchorApplies.get(u.id);
        boolean approved = apply != null && apply.status == 1;
        JsonObject info = new JsonObject();
        info.addProperty("link_level", approved ? 1 : 0);
        info.addProperty("audit_status", apply == null ? "0" : apply.status == 0 ? "1" : approved ? "0" : "2");
        boolean lived = false;
        for (LiveApi.Room room : LiveApi.of(s).rooms.values()) {
            lived |= room.ownerId.equals(u.id);
        }
        info.addProperty("is_first", lived ? "0" : "1");
        info.addProperty("is_white", "0");
        info.addProperty("is_maker", "0");
        JsonArray types = new JsonArray();
        for (String t : apply == null ? new String[0] : apply.types.split(",")) {
            if (!t.trim().isEmpty()) {
                types.add(Integer.parseInt(t.trim()));
            }
        }
        info.add("allow_type", types);
        return ApiReply.ok(info);
    }

    /** voice/theme: the themes a voice room may take. */
    static ApiReply voiceThemes(ApiCall call, StubState s, StubState.User u) {
        JsonArray list = new JsonArray();
        for (String theme : LiveApi.of(s).voiceThemes) {
            JsonObject o = new JsonObject();
            o.addProperty("theme", theme);
            o.addProperty("select", false);
            list.add(o);
        }
        return Paging.list(list);
    }

    /** countTopClick: rid. Counts a tap on the room's hour ranking. */
    static ApiReply topClick(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        if (room == null) {
            return noRoom();
        }
        JsonObject info = new JsonObject();
        info.addProperty("count", ++room.topClicks);
        return ApiReply.ok(info);
    }

    /** hasGift: rid. status 1 when the caller sent a gift in the room (the app offers a flower while 0). */
    static ApiReply hasGift(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        if (room == null) {
            return noRoom();
        }
        boolean sent = false;
        for (LiveApi.GiftRecord g : LiveApi.of(s).records) {
            sent |= g.roomId == room.id && g.fromId.equals(u.id);
        }
        JsonObject info = new JsonObject();
        info.addProperty("status", sent ? 1 : 0);
        return ApiReply.ok(info);
    }

    /** inRoom: rid. Whether the caller is in the live room. */
    static ApiReply inRoom(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        if (room == null || !room.live) {
            return noRoom();
        }
        JsonObject info = new JsonObject();
        info.addProperty("in_room", room.members.contains(u.id) ? 1 : 0);
        return ApiReply.ok(info);
    }

    /** wish/set: rid, list [{gift_id, target_num}]. The room's anchor sets their wishes anew. */
    static ApiReply setWishes(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        if (room == null) {
            return noRoom();
        }
        if (!room.ownerId.equals(u.id)) {
            return ApiReply.error(LiveApi.NOT_OWNER, "只有主播可以设置心愿单");
        }
        List<LiveApi.Wish> wishes = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(call.str("list")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            LiveApi.Wish w = new LiveApi.Wish();
            w.giftId = o.get("gift_id").getAsInt();
            w.want = Integer.parseInt(o.get("target_num").getAsString());
            if (!LiveApi.of(s).gifts.containsKey(w.giftId) || w.want <= 0) {
                return ApiReply.error(ApiReply.BAD_PARAM, "心愿礼物不正确");
            }
            wishes.add(w);
        }
        LiveApi.of(s).wishes.put(u.id, wishes);
        LiveApi.pushWishes(s, room);
        return ApiReply.ok(new JsonObject());
    }

    /** wish/end: rid. The room's anchor ends their wish list. */
    static ApiReply endWishes(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        if (room == null) {
            return noRoom();
        }
        if (!room.ownerId.equals(u.id)) {
            return ApiReply.error(LiveApi.NOT_OWNER, "只有主播可以结束心愿单");
        }
        LiveApi.of(s).wishes.remove(u.id);
        LiveApi.pushWishes(s, room);
        return ApiReply.ok(new JsonObject());
    }

    /** room/kick: rid, uid. The owner or a manager puts a member out of the room for an hour. */
    static ApiReply kick(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        StubState.User target = s.user(call.str("uid"));
        if (room == null) {
            return noRoom();
        }
        if (target == null || target.id.equals(room.ownerId)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        if (!room.ownerId.equals(u.id) && !room.managers.contains(u.id)) {
            return ApiReply.error(LiveApi.NOT_OWNER, "没有权限");
        }
        room.kicked.put(target.id, s.now() + KICK_MS);
        room.members.remove(target.id);
        room.seats.values().removeIf(target.id::equals);
        return ApiReply.ok(UserApi.userJson(target, u, s));
    }

    /** hangUp: rid. A member of a private room ends it (the guest's flowers ran out). */
    static ApiReply hangUp(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        if (room == null || !room.live) {
            return noRoom();
        }
        if (!room.members.contains(u.id)) {
            return ApiReply.error(LiveApi.NOT_OWNER, "你不在该房间");
        }
        LiveApi.end(s, room, s.user(room.ownerId));
        return ApiReply.ok(new JsonObject());
    }

    /** setAudioType: rid, audio_type. The guest's audio type in a private room. */
    static ApiReply audioType(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        if (room == null || !room.members.contains(u.id)) {
            return noRoom();
        }
        room.audioType = call.intParam("audio_type", 0);
        return ApiReply.ok(new JsonObject());
    }

    /** hasPrivate: rid. The private room the anchor turned this live into (rid 0 while none), and whether it is live. */
    static ApiReply hasPrivate(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        if (room == null) {
            return noRoom();
        }
        LiveApi.Room made = LiveApi.of(s).rooms.get(room.privateRid);
        JsonObject info = new JsonObject();
        info.addProperty("rid", made != null && made.live && made.members.contains(u.id) ? made.id : 0);
        info.addProperty("roomStatus", room.live ? 1 : 0);
        return ApiReply.ok(info);
    }

    /** Coins of gifts sent that make one gift level. */
    static final int LEVEL_COINS = 1000;

    /** levelIndex: the caller's gift level, from the coins of all the gifts they sent. */
    static ApiReply giftLevel(ApiCall call, StubState s, StubState.User u) {
        int sum = giftCoins(s, u.id);
        int level = sum / LEVEL_COINS;
        JsonObject info = new JsonObject();
        info.addProperty("level", level);
        info.addProperty("sum", sum);
        info.addProperty("cur_score", level * LEVEL_COINS);
        info.addProperty("next_score", (level + 1) * LEVEL_COINS);
        info.addProperty("next_surplus", (level + 1) * LEVEL_COINS - sum);
        info.addProperty("coin", u.coin);
        return ApiReply.ok(info);
    }

    /** The coins of all the gifts the user sent. */
    static int giftCoins(StubState s, String userId) {
        int sum = 0;
        for (LiveApi.GiftRecord g : LiveApi.of(s).records) {
            sum += g.fromId.equals(userId) ? g.coin : 0;
        }
        return sum;
    }

    /** realTimeIncome: rid. The coins the room took in, its seconds live and charged, and the anchor's price per minute. */
    static ApiReply income(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        if (room == null) {
            return noRoom();
        }
        int seconds = room.startedAt == 0 ? 0 : (int) ((s.now() - room.startedAt) / 1000);
        JsonObject info = new JsonObject();
        info.addProperty("up_reward", String.valueOf(room.income));
        info.addProperty("live_time", seconds);
        info.addProperty("charge_time", room.type == 4 ? seconds : 0);
        info.addProperty("money", String.valueOf(MeApi.state(s).profile(room.ownerId).prices[2]));
        return ApiReply.ok(info);
    }
}
