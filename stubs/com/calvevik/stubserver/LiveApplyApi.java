// Stand-in API server (stand-in for the app's HTTP API host): applying to become an anchor, link-mic applications of a room (accept, remove, disable) and a guest's seat type, voice-seat lock/mic state, room mutes, the 15-day guardian (fans) ranking, the in-room rankings (the hour ranking with the room anchor's standing and the hour's rewards).
package com.calvevik.stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.calvevik.date.http.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Anchor applications (one pending per user), link-mic applications kept per room in the order they came
 * in, and the guardian ranking of a user built from the gifts {@link LiveApi} recorded in the last 15 days.
 */
public final class LiveApplyApi {

    /** The user already has an anchor application waiting for review. */
    public static final int APPLY_PENDING = 605001;
    /** Room owners do not apply to their own link mic. */
    public static final int OWNER_APPLY = 605002;

    static final long GUARD_WINDOW_MS = 15L * 24 * 3600 * 1000;
    static final long MUTE_MS = 10L * 60 * 1000;

    /** An application to become an anchor. types: "1" personal, "3" voice chat, or "1,3". */
    public static class AnchorApply {
        public String userId;
        public String realName;
        public String idNumber;
        public String idcardFront;
        public String idcardBack;
        public String types;
        /** 0 waiting for review, 1 approved, 2 turned down. */
        public int status;
        public long time;
    }

    /** One link-mic application in a room. */
    public static class MicApply {
        public int id;
        public int roomId;
        public String userId;
        public int audioType;
        public long time;
    }

    /** An anchor's invitation to another live room to PK. */
    public static class PkInvite {
        public int id;
        /** The inviting room and the invited one. */
        public int rid;
        public int invitedRid;
        public long time;
    }

    /** All application data of one server. */
    public static class ApplyState {
        /** user id → their anchor application. */
        public final Map<String, AnchorApply> anchorApplies = new LinkedHashMap<>();
        /** application id → link-mic application, in arrival order. */
        public final Map<Integer, MicApply> micApplies = new LinkedHashMap<>();
        /** room id → users on link mic (accepted applications). */
        public final Map<Integer, Set<String>> linked = new HashMap<>();
        /** Reasons a host may give for taking a guest off the link mic: id → text. */
        public final Map<String, String> downReasons = new LinkedHashMap<>();
        /** "room id:user id" → id of the reason the guest was taken off with. */
        public final Map<String, String> takenDown = new HashMap<>();
        /** room id → locked (sealed) voice seats. */
        public final Map<Integer, Set<Integer>> lockedSeats = new HashMap<>();
        /** room id → voice seats whose mic the host closed. */
        public final Map<Integer, Set<Integer>> closedMics = new HashMap<>();
        /** "room id:user id" → until (ms) the user may not speak in the room's chat. */
        public final Map<String, Long> muted = new HashMap<>();
        /** "room id:user id" → the seat of a guest on link mic: 1 video, 0 voice. */
        public final Map<String, Integer> seatTypes = new HashMap<>();
        /** invite id → PK invitation, in the order sent. */
        public final Map<Integer, PkInvite> pkInvites = new LinkedHashMap<>();
        /** Coins the first, second and third anchor of an hour's ranking are rewarded with. */
        public final List<Integer> hourRewards = new ArrayList<>(List.of(500, 300, 100));
        private int nextMicApply = 1;
        private int nextPkInvite = 1;

        ApplyState() {
            downReasons.put("1", "画面不雅");
            downReasons.put("2", "言语不当");
            downReasons.put("3", "长时间无应答");
        }

        public Set<String> linkedIn(int roomId) {
            return linked.computeIfAbsent(roomId, k -> new LinkedHashSet<>());
        }

        /** The user's application in the room; a new one at the end of the queue when there is none. */
        public MicApply applyMic(int roomId, String userId, long time) {
            MicApply apply = micApplyOf(this, roomId, userId);
            if (apply == null) {
                apply = new MicApply();
                apply.id = nextMicApply++;
                apply.roomId = roomId;
                apply.userId = userId;
                apply.time = time;
                micApplies.put(apply.id, apply);
            }
            return apply;
        }
    }

    private static final Map<StubState, ApplyState> STATES = new WeakHashMap<>();

    private LiveApplyApi() {
    }

    /** The application data of a server state. */
    public static ApplyState of(StubState s) {
        synchronized (STATES) {
            ApplyState a = STATES.get(s);
            if (a == null) {
                a = new ApplyState();
                STATES.put(s, a);
            }
            return a;
        }
    }

    static void register(Router r) {
        r.on(ApiUrls.roomAuditApplyPath, SignedIn.of(LiveApplyApi::auditApply));
        r.on(ApiUrls.applyWheatPath, SignedIn.of(LiveApplyApi::applyWheat));
        r.on(ApiUrls.cancelWheatPath, SignedIn.of(LiveApplyApi::cancelWheat));
        r.on(ApiUrls.wheatListPath, SignedIn.of(LiveApplyApi::wheatList));
        r.on(ApiUrls.fansRankPath, SignedIn.of(LiveApplyApi::fansRank));
        // Registered after LiveApi: the app sends this path only with an application id (the host accepts).
        r.on(ApiUrls.roomV1UpperWheatPath, SignedIn.of(LiveApplyApi::acceptApply));
        r.on(ApiUrls.roomEditAudioPath, SignedIn.of(LiveApplyApi::editAudio));
        r.on(ApiUrls.roomDownWheatReasonPath, SignedIn.of(LiveApplyApi::downReasons));
        r.on(ApiUrls.roomAdminDownWheatPath, runner(LiveApplyApi::adminDownWheat));
        r.on(ApiUrls.voiceWheatStatusPath, runner(LiveApplyApi::seatStatus));
        r.on(ApiUrls.roomMutePath, runner(LiveApplyApi::mute));
        // In-room rankings (retrofit LiveApi of the app).
        r.on("/top/top/current", SignedIn.of(LiveApplyApi::currentTop));
        r.on("/top/top/anchor", SignedIn.of(LiveApplyApi::anchorTop));
        r.on(ApiUrls.topRealPath, SignedIn.of(LiveApplyApi::hourTop));
        // PK by invitation; accepting one starts the PK in LiveApi (registered after it).
        r.on(ApiUrls.pkSetInviteStatusPath, SignedIn.of(LiveApplyApi::pkInvite));
        r.on(ApiUrls.pkInvitedListPath, SignedIn.of(LiveApplyApi::pkInvitedList));
        r.on(ApiUrls.pkRewardInviteListPath, SignedIn.of(LiveApplyApi::pkFriendRooms));
        r.on(ApiUrls.pkInviteConfirmPath, LiveApplyApi::pkInviteConfirm);
    }

    /** pkSetInviteStatusPath: rid (the caller's live room), invited_rid, status 1 invite / 0 withdraw. */
    static ApiReply pkInvite(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room from = LiveApi.of(s).room(call.str("rid"));
        LiveApi.Room to = LiveApi.of(s).room(call.str("invited_rid"));
        if (from == null || to == null || !to.live || from == to) {
            return ApiReply.error(ApiReply.BAD_PARAM, "对方不在直播");
        }
        if (!from.ownerId.equals(u.id)) {
            return ApiReply.error(LiveApi.NOT_OWNER, "只有主播可以PK");
        }
        ApplyState a = of(s);
        a.pkInvites.values().removeIf(i -> i.rid == from.id && i.invitedRid == to.id);
        if (call.intParam("status", 1) == 1) {
            PkInvite invite = new PkInvite();
            invite.id = a.nextPkInvite++;
            invite.rid = from.id;
            invite.invitedRid = to.id;
            invite.time = s.now();
            a.pkInvites.put(invite.id, invite);
        }
        return ApiReply.ok(new JsonObject());
    }

    /** pkInvitedListPath: rid, page, limit. The invitations to the room, first sent first. */
    static ApiReply pkInvitedList(ApiCall call, StubState s, StubState.User viewer) {
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        if (room == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        List<PkInvite> mine = new ArrayList<>();
        for (PkInvite i : of(s).pkInvites.values()) {
            if (i.invitedRid == room.id) {
                mine.add(i);
            }
        }
        JsonArray list = new JsonArray();
        for (PkInvite i : Paging.page(mine, call, 20)) {
            LiveApi.Room from = LiveApi.of(s).rooms.get(i.rid);
            StubState.User owner = from == null ? null : s.user(from.ownerId);
            JsonObject o = new JsonObject();
            o.addProperty("piId", i.id);
            o.addProperty("avatar", owner == null ? "" : owner.avatar);
            o.addProperty("userName", owner == null ? "" : owner.nickname);
            o.addProperty("pkType", 1);
            list.add(o);
        }
        return Paging.list(list, mine.size());
    }

    /** pkRewardInviteListPath: rid, page, limit. The live personal rooms of those the anchor follows, and whether rid invited each. */
    static ApiReply pkFriendRooms(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room from = LiveApi.of(s).room(call.str("rid"));
        if (from == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        List<LiveApi.Room> rooms = new ArrayList<>();
        for (String id : MeApi.state(s).follows.getOrDefault(u.id, new LinkedHashSet<>())) {
            LiveApi.Room r = LiveApi.of(s).roomOf(id);
            if (r != null && r.type == 3 && r != from) {
                rooms.add(r);
            }
        }
        JsonArray list = new JsonArray();
        for (LiveApi.Room r : Paging.page(rooms, call, 10)) {
            StubState.User owner = s.user(r.ownerId);
            JsonObject o = new JsonObject();
            o.addProperty("rid", r.id);
            o.addProperty("avatar", owner.avatar);
            o.addProperty("user_name", owner.nickname);
            o.addProperty("age", owner.age(s.currentYear()));
            o.addProperty("province", owner.province);
            o.addProperty("invite_status", of(s).pkInvites.values().stream()
                    .anyMatch(i -> i.rid == from.id && i.invitedRid == r.id) ? 1 : 0);
            list.add(o);
        }
        return Paging.list(list, rooms.size());
    }

    /** pkInviteConfirmPath: rid (the invited room), pi_id, status 1. Accepting starts the PK between the two rooms. */
    static ApiReply pkInviteConfirm(ApiCall call, StubState s) {
        if (!call.has("pi_id")) {
            return LiveApi.pkStart(call, s);
        }
        ApplyState a = of(s);
        PkInvite invite = a.pkInvites.get(call.intParam("pi_id", -1));
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        if (invite == null || room == null || invite.invitedRid != room.id) {
            return ApiReply.error(ApiReply.NOT_FOUND, "邀请已失效");
        }
        if (call.intParam("status", 1) != 1) {
            a.pkInvites.remove(invite.id);
            return ApiReply.ok(new JsonObject());
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("access_token", call.token());
        params.put("rid", String.valueOf(room.id));
        params.put("other_rid", String.valueOf(invite.rid));
        ApiReply started = LiveApi.pkStart(new ApiCall(call.method, call.path, params, new HashMap<>()), s);
        if (started.isOk()) {
            a.pkInvites.remove(invite.id);
        }
        return started;
    }

    /** /top/top/current: room_id [, uid receiver]. Who gave the most coins in the room during this live. */
    static ApiReply currentTop(ApiCall call, StubState s, StubState.User viewer) {
        LiveApi.Room room = LiveApi.of(s).room(call.str("room_id"));
        if (room == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        String to = call.str("uid");
        return rewardList(s, call, g -> g.roomId == room.id && g.time >= room.startedAt && (to.isEmpty() || to.equals(g.toId)), g -> g.fromId);
    }

    /** /top/top/anchor: anchor_id. Who gave the anchor the most coins, all time. */
    static ApiReply anchorTop(ApiCall call, StubState s, StubState.User viewer) {
        String anchor = call.str("anchor_id");
        return rewardList(s, call, g -> g.toId.equals(anchor), g -> g.fromId);
    }

    /**
     * topRealPath (/top/top/hour): rid. Anchors by coins received this hour (rank, and is_follow of the viewer);
     * cur: where the room's anchor stands (rank 0 off the list) and how far they are from the first (type 1) and from
     * the one above (type 2); act: the hour's rewards of the first places.
     */
    static ApiReply hourTop(ApiCall call, StubState s, StubState.User viewer) {
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        if (room == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        long hourStart = s.now() - s.now() % 3600000L;
        java.util.function.Predicate<LiveApi.GiftRecord> keep = g -> g.time >= hourStart;
        JsonObject info = rewardList(s, call, keep, g -> g.toId).info.getAsJsonObject();
        Set<String> follows = MeApi.state(s).follows.getOrDefault(viewer.id, Set.of());
        for (com.google.gson.JsonElement e : info.getAsJsonArray("list")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("rank", o.get("ranking").getAsInt());
            o.addProperty("is_follow", follows.contains(o.get("uid").getAsString()) ? 1 : 0);
        }
        Map<String, Integer> sums = sums(s, keep, g -> g.toId);
        List<String> ids = new ArrayList<>(sums.keySet());
        int at = ids.indexOf(room.ownerId);
        int above = at < 0 ? ids.size() : at;
        int mine = sums.getOrDefault(room.ownerId, 0);
        JsonArray detail = new JsonArray();
        if (above > 0) {
            detail.add(distance(1, 1, sums.get(ids.get(0)) - mine));
        }
        if (above > 1) {
            detail.add(distance(2, above, sums.get(ids.get(above - 1)) - mine));
        }
        StubState.User anchor = s.user(room.ownerId);
        JsonObject cur = new JsonObject();
        cur.addProperty("name", anchor == null ? "" : anchor.nickname);
        cur.addProperty("avatar", anchor == null ? "" : anchor.avatar);
        cur.addProperty("rank", at + 1);
        cur.add("detail", detail);
        info.add("cur", cur);
        JsonArray act = new JsonArray();
        List<Integer> rewards = of(s).hourRewards;
        for (int i = 0; i < rewards.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("top", i + 1);
            o.addProperty("coin", rewards.get(i));
            act.add(o);
        }
        info.add("act", act);
        return ApiReply.ok(info);
    }

    /** How far (coins) from the one at rank: type 1 the first, 2 the one above. */
    private static JsonObject distance(int type, int rank, int coin) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("rank", rank);
        o.addProperty("coin", String.valueOf(coin));
        return o;
    }

    /** The coins of the gift records kept, summed by who (giver or receiver), most first. */
    private static Map<String, Integer> sums(StubState s, java.util.function.Predicate<LiveApi.GiftRecord> keep,
            java.util.function.Function<LiveApi.GiftRecord, String> who) {
        Map<String, Integer> sums = new LinkedHashMap<>();
        for (LiveApi.GiftRecord g : LiveApi.of(s).records) {
            if (keep.test(g)) {
                sums.merge(who.apply(g), g.coin, Integer::sum);
            }
        }
        List<String> ids = new ArrayList<>(sums.keySet());
        ids.sort((x, y) -> Integer.compare(sums.get(y), sums.get(x)));
        Map<String, Integer> sorted = new LinkedHashMap<>();
        for (String id : ids) {
            sorted.put(id, sums.get(id));
        }
        return sorted;
    }

    /**
     * The coins of the gift records kept, summed by who (giver or receiver), most first: uid, from_uid, name,
     * avatar, coin, ranking, and their live room (rid, room).
     */
    private static ApiReply rewardList(StubState s, ApiCall call, java.util.function.Predicate<LiveApi.GiftRecord> keep,
            java.util.function.Function<LiveApi.GiftRecord, String> who) {
        Map<String, Integer> sums = sums(s, keep, who);
        List<String> ids = new ArrayList<>(sums.keySet());
        int from = (Math.max(1, call.intParam("page", 1)) - 1) * Math.max(1, call.intParam("limit", 20));
        JsonArray list = new JsonArray();
        List<String> shown = Paging.page(ids, call, 20);
        for (int i = 0; i < shown.size(); i++) {
            String id = shown.get(i);
            StubState.User u = s.user(id);
            LiveApi.Room live = LiveApi.of(s).roomOf(id);
            JsonObject o = new JsonObject();
            o.addProperty("uid", id);
            o.addProperty("from_uid", id);
            o.addProperty("name", u == null ? "" : u.nickname);
            o.addProperty("avatar", u == null ? "" : u.avatar);
            o.addProperty("coin", sums.get(id));
            o.addProperty("ranking", from + i + 1);
            o.addProperty("rid", live == null ? 0 : live.id);
            o.addProperty("room", live == null ? 0 : live.id);
            o.addProperty("status", live == null ? 0 : 1);
            o.addProperty("is_shadow", 0);
            list.add(o);
        }
        return Paging.list(list, ids.size());
    }

    /** A handler for the owner or a manager of the live room rid. */
    private interface RoomRunner {
        ApiReply handle(ApiCall call, StubState s, StubState.User u, LiveApi.Room room);
    }

    /** Runs h for a signed-in user who owns or manages the room rid; others are refused. */
    private static Router.Handler runner(RoomRunner h) {
        return SignedIn.of((call, s, u) -> {
            LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
            if (room == null) {
                return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
            }
            if (!room.ownerId.equals(u.id) && !room.managers.contains(u.id)) {
                return ApiReply.error(LiveApi.NOT_OWNER, "没有权限");
            }
            return h.handle(call, s, u, room);
        });
    }

    /** roomV1UpperWheatPath: aid (application id). The room's owner accepts: the applicant goes on link mic. */
    static ApiReply acceptApply(ApiCall call, StubState s, StubState.User u) {
        ApplyState a = of(s);
        MicApply apply = a.micApplies.get(call.intParam("aid", -1));
        if (apply == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "申请已取消");
        }
        LiveApi.Room room = LiveApi.of(s).rooms.get(apply.roomId);
        if (room == null || !room.live) {
            return ApiReply.error(LiveApi.ROOM_CLOSED, "直播已结束");
        }
        if (!room.ownerId.equals(u.id)) {
            return ApiReply.error(LiveApi.NOT_OWNER, "没有权限");
        }
        a.micApplies.remove(apply.id);
        a.linkedIn(room.id).add(apply.userId);
        a.seatTypes.put(room.id + ":" + apply.userId, apply.audioType);
        // The room learns the guest's seat (video or voice): the guest's app takes it.
        LiveNotices.seatType(room, apply.audioType);
        JsonObject info = new JsonObject();
        info.addProperty("aid", apply.id);
        info.addProperty("uid", apply.userId);
        return ApiReply.ok(info);
    }

    /**
     * roomEditAudioPath: aid, audio_type 1 video / 0 voice. The guest on link mic switches their seat; the room
     * is told the seat's new type. (The app sends as aid a target id that nothing sets: the guest is the caller.)
     */
    static ApiReply editAudio(ApiCall call, StubState s, StubState.User u) {
        ApplyState a = of(s);
        for (Map.Entry<Integer, Set<String>> e : a.linked.entrySet()) {
            LiveApi.Room room = LiveApi.of(s).rooms.get(e.getKey());
            if (e.getValue().contains(u.id) && room != null && room.live) {
                int type = call.intParam("audio_type", 0) == 1 ? 1 : 0;
                a.seatTypes.put(room.id + ":" + u.id, type);
                LiveNotices.seatType(room, type);
                return ApiReply.ok(new JsonObject());
            }
        }
        return ApiReply.error(ApiReply.BAD_PARAM, "你不在连麦中");
    }

    /** roomDownWheatReasonPath: the reasons a guest may be taken off the link mic with. */
    static ApiReply downReasons(ApiCall call, StubState s, StubState.User viewer) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : of(s).downReasons.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getKey());
            o.addProperty("reason", e.getValue());
            list.add(o);
        }
        return Paging.list(list);
    }

    /** roomAdminDownWheatPath: rid, uid, br_id (reason). The owner or a manager takes the guest off the link mic. */
    static ApiReply adminDownWheat(ApiCall call, StubState s, StubState.User u, LiveApi.Room room) {
        ApplyState a = of(s);
        String reason = call.str("br_id");
        if (!a.downReasons.containsKey(reason)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请选择原因");
        }
        String guest = call.str("uid");
        if (!a.linkedIn(room.id).remove(guest)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "该用户不在连麦中");
        }
        a.takenDown.put(room.id + ":" + guest, reason);
        JsonObject info = new JsonObject();
        info.add("list", new JsonArray());
        return ApiReply.ok(info);
    }

    /**
     * voiceWheatStatusPath: rid, position, type. Owner or manager. The app sends the action, from the seat's
     * current state: 1 lock (seat open now), 2 unlock, 3 close the mic (mic open now), 4 open it.
     */
    static ApiReply seatStatus(ApiCall call, StubState s, StubState.User u, LiveApi.Room room) {
        int pos = call.intParam("position", -1);
        int type = call.intParam("type", 0);
        if (pos < 0 || pos > 8 || type < 1 || type > 4) {
            return ApiReply.error(ApiReply.BAD_PARAM, "参数错误");
        }
        ApplyState a = of(s);
        Set<Integer> locked = a.lockedSeats.computeIfAbsent(room.id, k -> new LinkedHashSet<>());
        Set<Integer> closed = a.closedMics.computeIfAbsent(room.id, k -> new LinkedHashSet<>());
        if (type == 1 && room.seats.containsKey(pos)) {
            return ApiReply.error(LiveApi.SEAT_TAKEN, "该麦位已有人");
        }
        if (type == 1) {
            locked.add(pos);
        } else if (type == 2) {
            locked.remove(pos);
        } else if (type == 3) {
            closed.add(pos);
        } else {
            closed.remove(pos);
        }
        return ApiReply.ok(new JsonObject());
    }

    /** A seat of the room's seat list: voice_status 2 when a free seat is locked; voice_switch 1 mic open, 3 closed by the host. */
    static void seatLockAndMic(StubState s, int roomId, int pos, JsonObject seat) {
        ApplyState a = of(s);
        if (seat.get("voice_status").getAsInt() == 1 && a.lockedSeats.getOrDefault(roomId, java.util.Collections.emptySet()).contains(pos)) {
            seat.addProperty("voice_status", 2);
        }
        seat.addProperty("voice_switch", a.closedMics.getOrDefault(roomId, java.util.Collections.emptySet()).contains(pos) ? 3 : 1);
    }

    /** roomMutePath: rid, uid, status 1 mute for ten minutes / 0 lift. Owner or manager; not the owner. */
    static ApiReply mute(ApiCall call, StubState s, StubState.User u, LiveApi.Room room) {
        String target = call.str("uid");
        if (s.user(target) == null || target.equals(room.ownerId)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "不能禁言该用户");
        }
        String key = room.id + ":" + target;
        if (call.intParam("status", 1) == 1) {
            of(s).muted.put(key, s.now() + MUTE_MS);
        } else {
            of(s).muted.remove(key);
        }
        return ApiReply.ok(new JsonObject());
    }

    /** roomAuditApplyPath: real_name, number (ID card), idcard_front, idcard_back, types. */
    static ApiReply auditApply(ApiCall call, StubState s, StubState.User u) {
        String name = call.str("real_name").trim();
        String number = call.str("number").trim();
        if (name.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请填写真实姓名");
        }
        if (number.length() != 18) {
            return ApiReply.error(ApiReply.BAD_PARAM, "身份证号码格式不正确");
        }
        if (call.str("idcard_front").isEmpty() || call.str("idcard_back").isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请上传身份证正反面照片");
        }
        ApplyState a = of(s);
        AnchorApply old = a.anchorApplies.get(u.id);
        if (old != null && old.status == 0) {
            return ApiReply.error(APPLY_PENDING, "申请正在审核中");
        }
        AnchorApply apply = new AnchorApply();
        apply.userId = u.id;
        apply.realName = name;
        apply.idNumber = number;
        apply.idcardFront = call.str("idcard_front");
        apply.idcardBack = call.str("idcard_back");
        apply.types = call.str("types");
        apply.time = s.now();
        a.anchorApplies.put(u.id, apply);
        JsonObject info = new JsonObject();
        info.addProperty("status", 0);
        return ApiReply.ok(info);
    }

    /** applyWheatPath: aid (the anchor's user id: their live room) or rid, audio_type 1 video seat / 0 voice seat. Answers the application id. */
    static ApiReply applyWheat(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room room = call.has("rid") ? LiveApi.of(s).room(call.str("rid")) : LiveApi.of(s).roomOf(call.str("aid"));
        if (room == null || !room.live) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        if (room.ownerId.equals(u.id)) {
            return ApiReply.error(OWNER_APPLY, "房主不能申请连麦");
        }
        ApplyState a = of(s);
        MicApply apply = a.applyMic(room.id, u.id, s.now());
        apply.audioType = call.intParam("audio_type", 0);
        JsonObject info = new JsonObject();
        info.addProperty("aid", apply.id);
        return ApiReply.ok(info);
    }

    /** cancelWheatPath: rid, uid (default: the caller). Drops that user's application in the room. */
    static ApiReply cancelWheat(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        if (room == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        String userId = call.has("uid") ? call.str("uid") : u.id;
        // Only the applicant or the room owner may withdraw an application.
        if (!userId.equals(u.id) && !room.ownerId.equals(u.id)) {
            return ApiReply.error(LiveApi.NOT_OWNER, "没有权限");
        }
        ApplyState a = of(s);
        MicApply apply = micApplyOf(a, room.id, userId);
        if (apply != null) {
            a.micApplies.remove(apply.id);
        }
        // A guest already on link mic leaves it.
        a.linkedIn(room.id).remove(userId);
        return ApiReply.ok(new JsonObject());
    }

    /** wheatListPath: rid, page, limit. The room's applications, first come first. */
    static ApiReply wheatList(ApiCall call, StubState s, StubState.User viewer) {
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        if (room == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        ApplyState a = of(s);
        List<MicApply> all = new ArrayList<>();
        for (MicApply m : a.micApplies.values()) {
            if (m.roomId == room.id) {
                all.add(m);
            }
        }
        JsonArray list = new JsonArray();
        for (MicApply m : Paging.page(all, call, 20)) {
            StubState.User applicant = s.user(m.userId);
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("user_id", m.userId);
            o.addProperty("sex", applicant == null ? 0 : applicant.sex);
            o.addProperty("is_shadow", 0);
            o.addProperty("avatar", applicant == null ? "" : applicant.avatar);
            o.addProperty("name", applicant == null ? "" : applicant.nickname);
            o.addProperty("province", applicant == null ? "" : applicant.province);
            o.addProperty("age", applicant == null ? 0 : age(applicant.birthYear));
            o.addProperty("status", m.audioType);
            list.add(o);
        }
        return Paging.list(list, all.size());
    }

    /**
     * fansRankPath: user_id, page, limit. Who sent user_id the most gift coins in the last 15 days; the
     * first sender is the honoured guardian. gift_detail counts each gift that sender gave.
     */
    static ApiReply fansRank(ApiCall call, StubState s, StubState.User viewer) {
        String userId = call.str("user_id");
        if (userId.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "缺少用户");
        }
        LiveApi.LiveState l = LiveApi.of(s);
        long since = s.now() - GUARD_WINDOW_MS;
        Map<String, Integer> totals = new LinkedHashMap<>();
        Map<String, Map<Integer, Integer>> giftCounts = new HashMap<>();
        for (LiveApi.GiftRecord g : l.records) {
            if (!userId.equals(g.toId) || g.time < since) {
                continue;
            }
            totals.merge(g.fromId, g.coin, Integer::sum);
            giftCounts.computeIfAbsent(g.fromId, k -> new LinkedHashMap<>()).merge(g.giftId, g.num, Integer::sum);
        }
        List<String> senders = new ArrayList<>(totals.keySet());
        senders.sort((x, y) -> Integer.compare(totals.get(y), totals.get(x)));
        int from = (Math.max(1, call.intParam("page", 1)) - 1) * Math.max(1, call.intParam("limit", 20));
        JsonArray list = new JsonArray();
        List<String> shown = Paging.page(senders, call, 20);
        for (int i = 0; i < shown.size(); i++) {
            String sender = shown.get(i);
            StubState.User u = s.user(sender);
            JsonObject o = new JsonObject();
            o.addProperty("user_id", sender);
            o.addProperty("name", u == null ? "" : u.nickname);
            o.addProperty("avatar", u == null ? "" : u.avatar);
            o.addProperty("sex", u == null ? 0 : u.sex);
            o.addProperty("total", totals.get(sender));
            o.addProperty("is_honor", from + i == 0 ? 1 : 0);
            JsonArray detail = new JsonArray();
            for (Map.Entry<Integer, Integer> e : giftCounts.get(sender).entrySet()) {
                LiveApi.Gift gift = l.gifts.get(e.getKey());
                JsonObject d = new JsonObject();
                d.addProperty("gift_icon", gift == null ? "" : gift.icon);
                d.addProperty("count", e.getValue());
                detail.add(d);
            }
            o.add("gift_detail", detail);
            list.add(o);
        }
        return Paging.list(list);
    }

    private static MicApply micApplyOf(ApplyState a, int roomId, String userId) {
        for (MicApply m : a.micApplies.values()) {
            if (m.roomId == roomId && m.userId.equals(userId)) {
                return m;
            }
        }
        return null;
    }

    private static int age(int birthYear) {
        return birthYear <= 0 ? 0 : Calendar.getInstance().get(Calendar.YEAR) - birthYear;
    }

    // ---- the multi-host (blind-date) room of LiveNewActivity (nothing in the first commit opens it) ----

    /** Its older paths for the same link-mic application: apply (aid: the anchor) and withdraw or leave (rid, uid). */
    static void registerBlindDate(Router r) {
        r.on(ApiUrls.APPLY_LINK_MIC, SignedIn.of(LiveApplyApi::applyWheat));
        r.on(ApiUrls.LINK_MIC_EXIT, SignedIn.of(LiveApplyApi::cancelWheat));
    }
}
