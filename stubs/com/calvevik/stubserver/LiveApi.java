// Stand-in API server (stand-in for the app's HTTP API host): live rooms — list, enter/leave, seats, gifts, PK, red packets, wish list, rankings, managers.
package com.calvevik.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import com.calvevik.date.http.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Live rooms kept in memory per server state: rooms with members, seats, managers and a password; a gift
 * catalogue; every gift sent (it moves coins from the sender's balance and feeds the rankings, the wish
 * lists and a running PK); red packets split when created and grabbed one share at a time.
 */
public final class LiveApi {

    /** Balance too low for a gift or a red packet (the app opens recharge). */
    public static final int BALANCE_LOW = 600100;
    /** The room has a password and none was given (the app asks for it). */
    public static final int NEED_PASSWORD = 601001;
    /** The password given is wrong. */
    public static final int BAD_PASSWORD = 601002;
    public static final int ROOM_CLOSED = 601003;
    public static final int KICKED = 601004;
    public static final int SEAT_TAKEN = 602001;
    public static final int NOT_OWNER = 603001;
    public static final int RED_PACKET_EMPTY = 604001;
    public static final int RED_PACKET_GOT = 604002;

    /** One live room. type: 1/2 multi, 3 personal video, 4 private, 5 voice. */
    public static class Room {
        public int id;
        public String ownerId;
        public int type;
        public String title = "";
        public String theme = "";
        public String password = "";
        public int chatRoomId;
        public String channelName;
        public boolean live = true;
        public long startedAt;
        public long endedAt;
        public final Set<String> members = new LinkedHashSet<>();
        public final Set<String> managers = new LinkedHashSet<>();
        /** user id → until (ms) they may not enter. */
        public final Map<String, Long> kicked = new HashMap<>();
        /** seat position → user id. */
        public final TreeMap<Integer, String> seats = new TreeMap<>();
        /** Coins received in this live. */
        public long income;
        /** Everyone who entered during this live (the anchor's end-of-live count). */
        public final Set<String> viewers = new LinkedHashSet<>();
        /** Taps on the room's hour ranking. */
        public int topClicks;
        /** A private room: the guest's audio type (setAudioType). */
        public int audioType;
        /** The private room the anchor turned this live into (0 while none). */
        public int privateRid;
        /** Friends and groups the room was shared to in the app. */
        public int shareCount;
    }

    public static class Gift {
        public int id;
        public String name;
        public int coin;
        public String icon;
        /** 1: the gift can be sent again in a combo. */
        public int dbClick;

        Gift(int id, String name, int coin) {
            this.id = id;
            this.name = name;
            this.coin = coin;
            this.icon = "";
        }
    }

    /** One gift sent. */
    public static class GiftRecord {
        public int roomId;
        public String fromId;
        public String toId;
        public int giftId;
        public int num;
        public int coin;
        public long time;
    }

    public static class RedPacket {
        public long id;
        public int roomId;
        public String ownerId;
        public int coin;
        public int num;
        /** 1 now, 2 delayed. */
        public int type;
        public long createdAt;
        /** The shares not taken yet. */
        public final List<Integer> shares = new ArrayList<>();
        /** user id → coins taken. */
        public final Map<String, Integer> taken = new LinkedHashMap<>();
    }

    /**
     * A PK between two rooms; scores are the coins of gifts sent to either anchor during it. Once both anchors are
     * ready its time runs (PK_MS), then its result stands for as long again (settlement), then it is over.
     */
    public static class Pk {
        public int id;
        public int roomA;
        public int roomB;
        public long start;
        public boolean ended;
        public long scoreA;
        public long scoreB;
        public final Set<Integer> ready = new LinkedHashSet<>();
        /** When both anchors were ready and its time began (0 while they prepare). */
        public long begun;
        /** Its time is up and the result was told (settlement). */
        public boolean settled;
        /** Rooms whose anchor muted the other anchor. */
        public final Set<Integer> muting = new LinkedHashSet<>();
        /** The room whose anchor asked for another round in the settlement (0: none). */
        public int againFrom;
    }

    /** A PK's time, and its settlement's, as the app counts them (6 minutes). */
    public static final long PK_MS = 360000L;

    /** A wish of an anchor: a gift and how many of it they wish for. */
    public static class Wish {
        public int giftId;
        public int want;
        public int got;
    }

    /** All live data of one server. */
    public static class LiveState {
        public final Map<Integer, Room> rooms = new LinkedHashMap<>();
        public final Map<Integer, Gift> gifts = new LinkedHashMap<>();
        public final List<GiftRecord> records = new ArrayList<>();
        public final Map<Long, RedPacket> redPackets = new LinkedHashMap<>();
        public final Map<Integer, Pk> pks = new LinkedHashMap<>();
        /** Rooms waiting for a random PK match, in the order they asked. */
        public final List<Integer> pkMatching = new ArrayList<>();
        /** anchor id → wishes. */
        public final Map<String, List<Wish>> wishes = new HashMap<>();
        /** user id → PK wins. */
        public final Map<String, Integer> pkWins = new HashMap<>();
        /** The themes a voice room may take. */
        public final List<String> voiceThemes = new ArrayList<>(java.util.Arrays.asList("交友", "情感", "唱歌"));
        private int nextRoom = 10001;
        private int nextChatRoom = 880001;
        private int nextPacket = 1;
        private int nextPk = 1;

        LiveState() {
            addGift(1, "玫瑰", 1);
            addGift(2, "棒棒糖", 10);
            addGift(3, "爱心", 66);
            addGift(4, "跑车", 520);
            addGift(5, "城堡", 1314);
        }

        public Gift addGift(int id, String name, int coin) {
            Gift g = new Gift(id, name, coin);
            gifts.put(id, g);
            return g;
        }

        /** Opens a live room for the owner. */
        public Room openRoom(String ownerId, int type, String title) {
            Room r = new Room();
            r.id = nextRoom++;
            r.ownerId = ownerId;
            r.type = type;
            r.title = title == null ? "" : title;
            r.chatRoomId = nextChatRoom++;
            r.channelName = "live_" + r.id;
            rooms.put(r.id, r);
            return r;
        }

        public Room room(String rid) {
            try {
                return rooms.get(Integer.parseInt(rid.trim()));
            } catch (NumberFormatException | NullPointerException e) {
                return null;
            }
        }

        public Room roomOf(String ownerId) {
            for (Room r : rooms.values()) {
                if (r.live && r.ownerId.equals(ownerId)) {
                    return r;
                }
            }
            return null;
        }

        Pk runningPk(int roomId) {
            for (Pk p : pks.values()) {
                if (!p.ended && (p.roomA == roomId || p.roomB == roomId)) {
                    return p;
                }
            }
            return null;
        }
    }

    private static final Map<StubState, LiveState> STATES = new WeakHashMap<>();

    /** The server's clock for PKs: every second it looks for a PK whose time or settlement is up. */
    private static final java.util.concurrent.ScheduledExecutorService PK_CLOCK =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "stand-in PK clock");
                t.setDaemon(true);
                return t;
            });

    static {
        PK_CLOCK.scheduleWithFixedDelay(LiveApi::pkTimeUp, 1, 1, java.util.concurrent.TimeUnit.SECONDS);
    }

    private LiveApi() {
    }

    /** The live data of a server state (tests open rooms and set balances through it). */
    public static LiveState of(StubState s) {
        synchronized (STATES) {
            LiveState l = STATES.get(s);
            if (l == null) {
                l = new LiveState();
                STATES.put(s, l);
            }
            return l;
        }
    }

    static void register(Router r) {
        r.on(ApiUrls.roomV1RecommendsPath, SignedIn.of(LiveApi::recommends));
        r.on(ApiUrls.createRoomPathAlias, SignedIn.of(LiveApi::create));
        r.on(ApiUrls.roomV1AllowEnterAltPath, SignedIn.of(LiveApi::enter));
        r.on(ApiUrls.roomV1OutCountPath, SignedIn.of(LiveApi::leave));
        r.on(ApiUrls.roomV1DowncastPath, SignedIn.of(LiveApi::close));
        r.on(ApiUrls.roomChatRoomUserPath, LiveApi::members);
        r.on(ApiUrls.voiceUpperWheatPath, SignedIn.of(LiveApi::takeSeat));
        r.on(ApiUrls.roomV1UpperWheatPath, SignedIn.of(LiveApi::takeSeat));
        r.on(ApiUrls.voiceDownWheatPath, SignedIn.of(LiveApi::leaveSeat));
        r.on(ApiUrls.roomV1DownWheatPath, SignedIn.of(LiveApi::leaveSeat));
        r.on(ApiUrls.voiceWheatVoiceUserPath, LiveApi::seats);
        r.on(ApiUrls.roomV1WheatUserPath, LiveApi::seats);
        r.on(ApiUrls.roomGiftListPath, SignedIn.of(LiveApi::giftList));
        r.on(ApiUrls.roomSendGiftPath, SignedIn.of(LiveApi::sendGift));
        r.on(ApiUrls.roomGiftRankPath, LiveApi::roomGiftRank);
        r.on(ApiUrls.pkInviteConfirmPath, LiveApi::pkStart);
        r.on(ApiUrls.pkInfoPath, LiveApi::pkInfo);
        r.on(ApiUrls.pkReadyStatusPath, LiveApi::pkReady);
        r.on(ApiUrls.pkEndPath, LiveApi::pkEnd);
        r.on(ApiUrls.pkRewardInfoPath, LiveApi::pkRewardInfo);
        r.on(ApiUrls.pkMatchPath, SignedIn.of(LiveApi::pkMatch));
        r.on(ApiUrls.pkMatchResultPath, SignedIn.of(LiveApi::pkMatchResult));
        r.on(ApiUrls.pkCancelMatchPath, SignedIn.of(LiveApi::pkCancelMatch));
        r.on(ApiUrls.pkMutePath, SignedIn.of(LiveApi::pkMute));
        r.on(ApiUrls.pkAgainPath, SignedIn.of(LiveApi::pkAgain));
        r.on(ApiUrls.redPacketCreatePath, SignedIn.of(LiveApi::redPacketCreate));
        r.on(ApiUrls.redPacketListPath, SignedIn.of(LiveApi::redPacketList));
        r.on(ApiUrls.redPacketGetPath, SignedIn.of(LiveApi::redPacketGet));
        r.on(ApiUrls.redPacketDetailPath, LiveApi::redPacketDetail);
        r.on(ApiUrls.roomWishIndexPath, LiveApi::wishIndex);
        r.on(ApiUrls.topCharmPath, SignedIn.of((c, s, u) -> ranking(c, s, u, true)));
        r.on(ApiUrls.topRichPath, SignedIn.of((c, s, u) -> ranking(c, s, u, false)));
        r.on(ApiUrls.topPkPath, SignedIn.of(LiveApi::pkRanking));
        r.on(ApiUrls.roomManagerListPath, SignedIn.of(LiveApi::managerList));
        r.on(ApiUrls.roomManagerSetPath, SignedIn.of(LiveApi::managerSet));
    }

    // ---- rooms ----

    static JsonObject roomJson(StubState s, Room r) {
        StubState.User owner = s.user(r.ownerId);
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("type", r.type);
        o.addProperty("title", r.title);
        o.addProperty("theme", r.theme);
        o.addProperty("uid", r.ownerId);
        o.addProperty("user_name", owner == null ? "" : owner.nickname);
        o.addProperty("avatar", owner == null ? "" : owner.avatar);
        o.addProperty("unique_id", owner == null ? "" : owner.uniqueId);
        o.addProperty("address", owner == null ? "" : owner.city);
        o.addProperty("user_num", r.members.size());
        o.addProperty("status", r.live ? 1 : 0);
        // status_room: 1 live, 0 resting (lists show the resting label and open the profile).
        o.addProperty("status_room", r.live ? 1 : 0);
        o.addProperty("chat_room_id", r.chatRoomId);
        o.addProperty("channel_name", r.channelName);
        return o;
    }

    /** roomV1RecommendsPath: live rooms of a type (0 or absent: all), busiest first, paged. */
    static ApiReply recommends(ApiCall call, StubState s, StubState.User u) {
        LiveState l = of(s);
        int type = call.intParam("type", 0);
        List<Room> list = new ArrayList<>();
        for (Room r : l.rooms.values()) {
            if (r.live && (type == 0 || r.type == type)) {
                list.add(r);
            }
        }
        list.sort(Comparator.comparingInt((Room r) -> -r.members.size()).thenComparingInt(r -> r.id));
        JsonArray out = new JsonArray();
        for (Room r : Paging.page(list, call, 20)) {
            out.add(roomJson(s, r));
        }
        return Paging.list(out);
    }

    /** createRoomPathAlias: opens (or returns) the caller's live room, answered flat. */
    static ApiReply create(ApiCall call, StubState s, StubState.User u) {
        LiveState l = of(s);
        if (call.intParam("type", 3) == 4) {
            return createPrivate(call, s, u);
        }
        Room r = l.roomOf(u.id);
        if (r == null) {
            r = l.openRoom(u.id, call.intParam("type", 3), call.first("title", "room_name"));
        }
        r.password = call.str("password");
        r.theme = call.str("theme");
        // The start-live screen saved the title and password first (roomSetSettingPath).
        LiveSettingApi.Setting set = LiveSettingApi.of(s, u.id);
        if (set != null) {
            r.title = set.title;
            r.password = set.password;
        }
        r.startedAt = s.now();
        r.members.add(u.id);
        toAgora(s, r, u);
        return ApiReply.ok(createReply(s, r, u));
    }

    /** The create answer: the room flat, as the app's OpenLiveBean reads it. */
    private static JsonObject createReply(StubState s, Room r, StubState.User u) {
        JsonObject o = enterInfo(s, r, u);
        o.addProperty("name", r.title);
        o.addProperty("room_name", r.title);
        return o;
    }

    /**
     * createRoomPathAlias with type 4: the host turns the guest of their live room (the latest accepted
     * one-to-one application, else a linked guest) into a new private room holding both. Answers the room flat.
     */
    private static ApiReply createPrivate(ApiCall call, StubState s, StubState.User u) {
        LiveState l = of(s);
        Room from = null;
        for (Room r : l.rooms.values()) {
            if (r.live && r.type != 4 && r.ownerId.equals(u.id)) {
                from = r;
            }
        }
        if (from == null) {
            return ApiReply.error(NOT_OWNER, "你没有在直播");
        }
        String guest = null;
        for (LiveOneOnOneApi.Apply a : LiveOneOnOneApi.of(s).applies.values()) {
            if (a.roomId == from.id && a.status == 1) {
                guest = a.userId;
            }
        }
        if (guest == null && !LiveApplyApi.of(s).linkedIn(from.id).isEmpty()) {
            guest = LiveApplyApi.of(s).linkedIn(from.id).iterator().next();
        }
        if (guest == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "没有连麦嘉宾");
        }
        Room r = l.openRoom(u.id, 4, call.first("title", "room_name"));
        from.privateRid = r.id;
        r.startedAt = s.now();
        r.members.add(u.id);
        r.members.add(guest);
        r.viewers.add(guest);
        toAgora(s, r, u);
        return ApiReply.ok(createReply(s, r, u));
    }

    private static JsonObject enterInfo(StubState s, Room r, StubState.User u) {
        JsonObject o = roomJson(s, r);
        // aid: the anchor's user id (the app applies for link mic with it and matches invitations' anchorUserId).
        o.addProperty("aid", r.ownerId);
        o.addProperty("rtc_token", "rtc-" + r.channelName + "-" + u.id);
        o.addProperty("team_id", LiveGiftApi.fanTeamOf(s, r.ownerId));
        LiveSettingApi.Setting fees = LiveSettingApi.of(s, r.ownerId);
        o.addProperty("live_call_fee", String.valueOf(fees == null ? 0 : fees.callFee));
        o.addProperty("live_private_fee", String.valueOf(fees == null ? 0 : fees.privateFee));
        o.addProperty("user_unique_id", u.uniqueId);
        // pk_info only while a PK runs, with the other side's anchor.
        LiveState l = of(s);
        Pk pk = l.runningPk(r.id);
        if (pk != null) {
            Room other = l.rooms.get(pk.roomA == r.id ? pk.roomB : pk.roomA);
            StubState.User otherOwner = other == null ? null : s.user(other.ownerId);
            JsonObject pkInfo = new JsonObject();
            pkInfo.addProperty("status", 1);
            pkInfo.addProperty("start_time", pk.start / 1000);
            JsonObject otherInfo = new JsonObject();
            otherInfo.addProperty("user_id", other == null ? "" : other.ownerId);
            otherInfo.addProperty("unique_id", otherOwner == null ? "0" : otherOwner.uniqueId);
            pkInfo.add("other_info", otherInfo);
            o.add("pk_info", pkInfo);
        }
        return o;
    }

    /** The enter answer: the room, and the caller's standing in it. */
    private static JsonObject enterReply(StubState s, Room r, StubState.User u) {
        JsonObject user = new JsonObject();
        user.addProperty("level", 0);
        MeApi.MeState.Profile me = MeApi.state(s).profile(u.id);
        user.addProperty("noble_id", me.nobleUntil > s.now() ? me.nobleId : 0);
        user.addProperty("is_guard", 0);
        user.addProperty("is_shadow", me.nobleShadow ? 1 : 0);
        JsonObject info = new JsonObject();
        info.add("info", enterInfo(s, r, u));
        info.add("user", user);
        info.addProperty("is_super", "0");
        // A user muted in the room may not chat until the mute runs out.
        info.addProperty("allow_chat", LiveApplyApi.of(s).muted.getOrDefault(r.id + ":" + u.id, 0L) > s.now() ? 0 : 1);
        info.addProperty("coin", u.coin);
        info.addProperty("is_manager", r.managers.contains(u.id));
        return info;
    }

    /** roomV1AllowEnterAltPath: rid [, password]. Enters the caller into the room's member list. */
    static ApiReply enter(ApiCall call, StubState s, StubState.User u) {
        Room r = of(s).room(call.str("rid"));
        if (r == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        if (!r.live) {
            return ApiReply.error(ROOM_CLOSED, "直播已结束");
        }
        Long until = r.kicked.get(u.id);
        if (until != null && until > s.now()) {
            return ApiReply.error(KICKED, "你已被踢出房间，1小时内无法进入");
        }
        if (!r.password.isEmpty() && !r.ownerId.equals(u.id)) {
            if (!call.has("password")) {
                return ApiReply.error(NEED_PASSWORD, "请输入房间密码");
            }
            if (!r.password.equals(call.str("password"))) {
                return ApiReply.error(BAD_PASSWORD, "房间密码错误");
            }
        }
        r.members.add(u.id);
        r.viewers.add(u.id);
        toAgora(s, r, u);
        return ApiReply.ok(enterReply(s, r, u));
    }

    /** The owner broadcasts into the room's Agora channel from their own device (seen by others, not by themself). */
    private static void toAgora(StubState s, Room r, StubState.User caller) {
        StubState.User owner = s.user(r.ownerId);
        List<Integer> uids = new ArrayList<>();
        if (r.live && owner != null && owner != caller) {
            uids.add(Integer.parseInt(owner.uniqueId));
        }
        io.agora.rtc.RtcEngine.setRemoteBroadcasters(r.channelName, uids);
    }

    /** roomV1OutCountPath: the caller leaves the room (and any seat). */
    static ApiReply leave(ApiCall call, StubState s, StubState.User u) {
        Room r = of(s).room(call.str("rid"));
        if (r == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        r.members.remove(u.id);
        r.seats.values().removeIf(u.id::equals);
        JsonObject info = new JsonObject();
        info.addProperty("count", r.members.size());
        return ApiReply.ok(info);
    }

    /** roomV1DowncastPath: the owner ends the live; it answers the live's totals. */
    static ApiReply close(ApiCall call, StubState s, StubState.User u) {
        LiveState l = of(s);
        Room r = call.has("rid") ? l.room(call.str("rid")) : l.roomOf(u.id);
        if (r == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        if (!r.ownerId.equals(u.id)) {
            return ApiReply.error(NOT_OWNER, "只有主播可以结束直播");
        }
        end(s, r, u);
        JsonObject info = new JsonObject();
        info.addProperty("income", r.income);
        info.addProperty("duration", (s.now() - r.startedAt) / 1000);
        return ApiReply.ok(info);
    }

    /** The live ends: its members and seats are cleared and the audience is told. */
    static void end(StubState s, Room r, StubState.User owner) {
        r.live = false;
        r.endedAt = s.now();
        r.members.clear();
        r.seats.clear();
        toAgora(s, r, owner);
        LiveNotices.liveEnded(r, 0, "");
    }

    /** roomChatRoomUserPath: the room's members, managers and owner first. */
    static ApiReply members(ApiCall call, StubState s) {
        Room r = of(s).room(call.str("rid"));
        if (r == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        JsonArray list = new JsonArray();
        List<String> ids = new ArrayList<>(r.members);
        ids.sort(Comparator.comparingInt(id -> id.equals(r.ownerId) ? 0 : r.managers.contains(id) ? 1 : 2));
        for (String id : Paging.page(ids, call, 20)) {
            list.add(userJson(s, id));
        }
        return Paging.list(list, r.members.size());
    }

    // ---- seats ----

    /** upperWheat: rid, position (1..8; 0 is the host's). A member takes a free seat; one seat per user. */
    static ApiReply takeSeat(ApiCall call, StubState s, StubState.User u) {
        Room r = of(s).room(call.str("rid"));
        if (r == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        if (!r.members.contains(u.id)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请先进入直播间");
        }
        int pos = call.intParam("position", -1);
        if (pos < 1 || pos > 8) {
            return ApiReply.error(ApiReply.BAD_PARAM, "麦位不存在");
        }
        String who = r.seats.get(pos);
        if (who != null && !who.equals(u.id)) {
            return ApiReply.error(SEAT_TAKEN, "该麦位已有人");
        }
        r.seats.values().removeIf(u.id::equals);
        r.seats.put(pos, u.id);
        return seats(call, s);
    }

    static ApiReply leaveSeat(ApiCall call, StubState s, StubState.User u) {
        Room r = of(s).room(call.str("rid"));
        if (r == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        // The owner or a manager may take someone else down (uid); others only themselves.
        String target = call.has("uid") ? call.str("uid") : u.id;
        if (!target.equals(u.id) && !r.ownerId.equals(u.id) && !r.managers.contains(u.id)) {
            return ApiReply.error(NOT_OWNER, "没有权限");
        }
        r.seats.values().removeIf(target::equals);
        return seats(call, s);
    }

    /** The nine seats of a room: 0 the host (the owner), 1..8 guests; voice_status 1 free, 3 taken. */
    static ApiReply seats(ApiCall call, StubState s) {
        Room r = of(s).room(call.str("rid"));
        if (r == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        JsonArray list = new JsonArray();
        for (int pos = 0; pos <= 8; pos++) {
            String id = pos == 0 ? r.ownerId : r.seats.get(pos);
            JsonObject o = id == null ? new JsonObject() : userJson(s, id);
            StubState.User u = id == null ? null : s.user(id);
            o.addProperty("position", pos);
            o.addProperty("status", id == null ? 0 : 1);
            o.addProperty("voice_status", id == null ? 1 : 3);
            LiveApplyApi.seatLockAndMic(s, r.id, pos, o);
            o.addProperty("unique_id", u == null ? "0" : u.uniqueId);
            // role: 3 the anchor (seat 0), a guest by sex (1 man, 2 woman), as the video rooms read it.
            o.addProperty("role", pos == 0 ? 3 : u == null ? 0 : u.sex);
            list.add(o);
        }
        return Paging.list(list);
    }

    // ---- gifts ----

    /** roomGiftListPath: the catalogue and the caller's balance. */
    static ApiReply giftList(ApiCall call, StubState s, StubState.User u) {
        JsonArray list = new JsonArray();
        for (Gift g : of(s).gifts.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("name", g.name);
            o.addProperty("coin", g.coin);
            o.addProperty("icon", g.icon);
            o.addProperty("status", 1);
            o.addProperty("is_db_click", g.dbClick);
            list.add(o);
        }
        JsonObject user = new JsonObject();
        user.addProperty("coin", u.coin);
        JsonObject info = new JsonObject();
        info.add("user", user);
        info.add("list", list);
        info.addProperty("count", list.size());
        return ApiReply.ok(info);
    }

    /**
     * roomSendGiftPath: id (gift), uid (receiver), rid, num. Takes coin × num from the sender's balance
     * (600100 when it is too low) and gives it to the receiver; counts for rankings, wishes and PK.
     */
    static ApiReply sendGift(ApiCall call, StubState s, StubState.User u) {
        if (!call.has("rid")) {
            return MessageApi.userGift(call, s); // a gift in a one-to-one chat, outside any room
        }
        LiveState l = of(s);
        Gift g;
        try {
            int giftId = Integer.parseInt(call.str("id"));
            g = giftId == 0 ? LiveGiftApi.FLOWER : l.gifts.get(giftId);
        } catch (NumberFormatException e) {
            g = null;
        }
        if (g == null) {
            return ApiReply.error(ApiReply.BAD_PARAM, "礼物不存在");
        }
        Room r = l.room(call.str("rid"));
        if (r == null || !r.live) {
            return ApiReply.error(ROOM_CLOSED, "直播已结束");
        }
        String toId = call.has("uid") ? call.str("uid") : r.ownerId;
        StubState.User to = s.user(toId);
        if (to == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        int num = Math.max(1, call.intParam("num", 1));
        int cost = g.coin * num;
        if (u.coin < cost) {
            return ApiReply.error(BALANCE_LOW, "鲜花不足，请先充值");
        }
        u.coin -= cost;
        to.coin += cost;
        GiftRecord rec = new GiftRecord();
        rec.roomId = r.id;
        rec.fromId = u.id;
        rec.toId = toId;
        rec.giftId = g.id;
        rec.num = num;
        rec.coin = cost;
        rec.time = s.now();
        l.records.add(rec);
        if (toId.equals(r.ownerId)) {
            r.income += cost;
        }
        for (Wish w : l.wishes.getOrDefault(toId, Collections.<Wish>emptyList())) {
            if (w.giftId == g.id) {
                w.got = Math.min(w.want, w.got + num);
                if (toId.equals(r.ownerId)) {
                    pushWishes(s, r); // the room's banners take the new count (RTM 122)
                }
            }
        }
        Pk pk = l.runningPk(r.id);
        if (pk != null && !pk.settled) {
            Room a = l.rooms.get(pk.roomA);
            if (a != null && toId.equals(a.ownerId)) {
                pk.scoreA += cost;
            } else if (toId.equals(l.rooms.get(pk.roomB).ownerId)) {
                pk.scoreB += cost;
            }
            pushPkGiftInfo(s, l, pk);
        }
        JsonObject info = new JsonObject();
        info.addProperty("giftId", String.valueOf(g.id));
        info.addProperty("toUserId", toId);
        info.addProperty("rid", String.valueOf(r.id));
        info.addProperty("num", num);
        info.addProperty("coin", u.coin);
        info.addProperty("has_upgrade", false);
        return ApiReply.ok(info);
    }

    /** roomGiftRankPath: givers of a room by coins given, most first. */
    static ApiReply roomGiftRank(ApiCall call, StubState s) {
        Room r = of(s).room(call.str("rid"));
        if (r == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        Map<String, Long> sums = new HashMap<>();
        for (GiftRecord rec : of(s).records) {
            if (rec.roomId == r.id) {
                sums.merge(rec.fromId, (long) rec.coin, Long::sum);
            }
        }
        return ApiReply.ok(rankList(s, sums, call));
    }

    // ---- rankings ----

    /**
     * topCharmPath / topRichPath: coins received / given in the span of date_type, as the rankings' tabs send it:
     * 4 this hour (小时榜), 1 yesterday (昨日榜), 2 last week (上周榜), 3 last month (上月榜), else all.
     */
    static ApiReply ranking(ApiCall call, StubState s, StubState.User u, boolean charm) {
        long[] span = span(s, call.intParam("date_type", 0));
        Map<String, Long> sums = new HashMap<>();
        for (GiftRecord rec : of(s).records) {
            if (rec.time >= span[0] && rec.time < span[1]) {
                sums.merge(charm ? rec.toId : rec.fromId, (long) rec.coin, Long::sum);
            }
        }
        return ApiReply.ok(rankList(s, sums, call));
    }

    static ApiReply pkRanking(ApiCall call, StubState s, StubState.User u) {
        Map<String, Long> sums = new HashMap<>();
        for (Map.Entry<String, Integer> e : of(s).pkWins.entrySet()) {
            sums.put(e.getKey(), (long) e.getValue());
        }
        JsonObject info = rankList(s, sums, call);
        for (com.google.gson.JsonElement el : info.getAsJsonArray("list")) {
            JsonObject o = el.getAsJsonObject();
            o.addProperty("win", o.get("total").getAsString());
        }
        return ApiReply.ok(info);
    }

    /** The span [from, to) of a ranking's date_type on the server's clock (weeks start on Monday). */
    private static long[] span(StubState s, int dateType) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(s.now());
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        if (dateType == 4) {
            return new long[]{c.getTimeInMillis(), Long.MAX_VALUE};
        }
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        int field;
        switch (dateType) {
            case 1:
                field = java.util.Calendar.DAY_OF_MONTH;
                break;
            case 2:
                c.add(java.util.Calendar.DAY_OF_MONTH, -((c.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7));
                field = java.util.Calendar.WEEK_OF_YEAR;
                break;
            case 3:
                c.set(java.util.Calendar.DAY_OF_MONTH, 1);
                field = java.util.Calendar.MONTH;
                break;
            default:
                return new long[]{0, Long.MAX_VALUE};
        }
        long to = c.getTimeInMillis();
        c.add(field, -1);
        return new long[]{c.getTimeInMillis(), to};
    }

    private static JsonObject rankList(StubState s, Map<String, Long> sums, ApiCall call) {
        List<Map.Entry<String, Long>> entries = new ArrayList<>(sums.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        StubState.User me = s.userByToken(call.token());
        LiveState l = of(s);
        JsonArray list = new JsonArray();
        int rank = 0;
        for (Map.Entry<String, Long> e : entries) {
            JsonObject o = userJson(s, e.getKey());
            o.addProperty("rank", ++rank);
            o.addProperty("total", String.valueOf(e.getValue()));
            Room room = l.roomOf(e.getKey());
            o.addProperty("room", room == null ? 0 : room.id);
            o.addProperty("is_follow", 0);
            list.add(o);
        }
        JsonObject info = new JsonObject();
        info.add("list", list);
        if (me != null) {
            Long mine = sums.get(me.id);
            info.addProperty("my_total", mine == null ? 0 : mine);
        }
        return info;
    }

    // ---- PK ----

    /** pkInviteConfirmPath: rid (caller's room) accepts a PK with other_rid; both must be live. */
    static ApiReply pkStart(ApiCall call, StubState s) {
        StubState.User u = s.userByToken(call.token());
        if (u == null) {
            return UserApi.notLoggedIn();
        }
        LiveState l = of(s);
        Room a = l.room(call.str("rid"));
        Room b = l.room(call.first("other_rid", "pk_rid", "to_rid"));
        if (a == null || b == null || !a.live || !b.live || a == b) {
            return ApiReply.error(ApiReply.BAD_PARAM, "对方不在直播");
        }
        if (!a.ownerId.equals(u.id)) {
            return ApiReply.error(NOT_OWNER, "只有主播可以PK");
        }
        if (l.runningPk(a.id) != null || l.runningPk(b.id) != null) {
            return ApiReply.error(ApiReply.BAD_PARAM, "正在PK中");
        }
        return ApiReply.ok(pkJson(s, l, newPk(s, l, a.id, b.id, 0), a.id));
    }

    /** A new PK between two rooms; both are told (RTM 109) so that their anchors prepare (is_again 1: another round). */
    private static Pk newPk(StubState s, LiveState l, int roomA, int roomB, int again) {
        Pk pk = new Pk();
        pk.id = l.nextPk++;
        pk.roomA = roomA;
        pk.roomB = roomB;
        pk.start = s.now();
        l.pks.put(pk.id, pk);
        for (int rid : new int[] {roomA, roomB}) {
            JsonObject data = pkPush(pk, rid);
            data.addProperty("is_again", again);
            data.addProperty("avatar", s.user(l.rooms.get(rid == roomA ? roomB : roomA).ownerId).avatar);
            push(l, rid, 109, data);
        }
        return pk;
    }

    /** The data of a PK message to one of its rooms. */
    private static JsonObject pkPush(Pk pk, int rid) {
        JsonObject data = new JsonObject();
        data.addProperty("rid", rid);
        data.addProperty("pkId", pk.id);
        return data;
    }

    /** Tells a room's RTM channel a message of the type. */
    private static void push(LiveState l, int rid, int type, JsonObject data) {
        JsonObject msg = new JsonObject();
        msg.addProperty("messageType", type);
        msg.add("data", data);
        io.agora.rtm.RtmChannel.postFromServer(l.rooms.get(rid).channelName, "system", msg.toString());
    }

    /**
     * pk/match: rid (the caller's live room), step 1 asks whether it may match, step 2 joins the waiting rooms: the
     * first other room still live and out of PK is matched with it and their PK starts, else it waits.
     */
    static ApiReply pkMatch(ApiCall call, StubState s, StubState.User u) {
        LiveState l = of(s);
        Room a = l.room(call.str("rid"));
        if (a == null || !a.live) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        if (!a.ownerId.equals(u.id)) {
            return ApiReply.error(NOT_OWNER, "只有主播可以PK");
        }
        if (l.runningPk(a.id) != null) {
            return ApiReply.error(ApiReply.BAD_PARAM, "正在PK中");
        }
        if ("2".equals(call.str("step")) && !l.pkMatching.contains(a.id)) {
            l.pkMatching.removeIf(rid -> !l.rooms.get(rid).live || l.runningPk(rid) != null);
            if (l.pkMatching.isEmpty()) {
                l.pkMatching.add(a.id);
            } else {
                newPk(s, l, l.pkMatching.remove(0), a.id, 0);
            }
        }
        return ApiReply.ok(new JsonObject());
    }

    /** pk/matchResult: rid. Once matched: the room, its PK and the other anchor (rid 0 while still waiting). */
    static ApiReply pkMatchResult(ApiCall call, StubState s, StubState.User u) {
        LiveState l = of(s);
        Room r = l.room(call.str("rid"));
        Pk pk = r == null ? null : l.runningPk(r.id);
        JsonObject o = new JsonObject();
        if (pk != null) {
            StubState.User other = s.user(l.rooms.get(pk.roomA == r.id ? pk.roomB : pk.roomA).ownerId);
            o.addProperty("rid", r.id);
            o.addProperty("pkId", pk.id);
            o.addProperty("user_id", other.id);
            o.addProperty("name", other.nickname);
            o.addProperty("avatar", other.avatar);
        }
        return ApiReply.ok(o);
    }

    /** pk/cancelMatch: rid. The room stops waiting for a match. */
    static ApiReply pkCancelMatch(ApiCall call, StubState s, StubState.User u) {
        Room r = of(s).room(call.str("rid"));
        if (r == null || !r.ownerId.equals(u.id)) {
            return ApiReply.error(NOT_OWNER, "只有主播可以PK");
        }
        of(s).pkMatching.remove(Integer.valueOf(r.id));
        return ApiReply.ok(new JsonObject());
    }

    /** A PK seen from one of its rooms: its side's score first, the other anchor and the channel to relay into. */
    private static JsonObject pkJson(StubState s, LiveState l, Pk pk, int rid) {
        Room r = l.rooms.get(rid);
        Room other = l.rooms.get(rid == pk.roomA ? pk.roomB : pk.roomA);
        long mine = rid == pk.roomA ? pk.scoreA : pk.scoreB;
        long theirs = rid == pk.roomA ? pk.scoreB : pk.scoreA;
        JsonObject o = new JsonObject();
        o.addProperty("pk_id", pk.id);
        o.addProperty("rid", rid);
        o.addProperty("other_rid", other.id);
        o.addProperty("status", pk.ended ? 2 : pk.settled ? 3 : 1);
        o.addProperty("start_time", pk.begun);
        o.addProperty("score", mine);
        o.addProperty("other_score", theirs);
        o.addProperty("ready_num", pk.ready.size());
        o.addProperty("is_ready", pk.ready.contains(rid) ? 1 : 0);
        o.addProperty("is_winner", mine == theirs ? 2 : mine > theirs ? 1 : 0);
        o.addProperty("is_mute_opponent", pk.muting.contains(rid) ? 1 : 0);
        o.addProperty("channel_name", r.channelName);
        StubState.User otherOwner = s.user(other.ownerId);
        JsonObject info = new JsonObject();
        info.addProperty("user_id", other.ownerId);
        info.addProperty("unique_id", otherOwner == null ? "0" : otherOwner.uniqueId);
        info.addProperty("channel_name", other.channelName);
        info.addProperty("src_rtc_token", "rtc-" + r.channelName + "-relay");
        info.addProperty("dest_rtc_token", "rtc-" + other.channelName + "-relay");
        o.add("other_info", info);
        return o;
    }

    /** pkInfoPath: the running PK of the room (status 3 in its settlement), seen from that room. */
    static ApiReply pkInfo(ApiCall call, StubState s) {
        LiveState l = of(s);
        Room r = l.room(call.str("rid"));
        if (r == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        Pk pk = l.runningPk(r.id);
        if (pk == null) {
            JsonObject none = new JsonObject();
            none.addProperty("status", 0);
            return ApiReply.ok(none);
        }
        return ApiReply.ok(pkJson(s, l, pk, r.id));
    }

    /** pkRewardInfoPath: the coins and top givers of the room's running PK, the room's own side as current. */
    static ApiReply pkRewardInfo(ApiCall call, StubState s) {
        LiveState l = of(s);
        Room r = l.room(call.str("rid"));
        Pk pk = r == null ? null : l.runningPk(r.id);
        if (pk == null) {
            return ApiReply.error(ApiReply.BAD_PARAM, "当前没有PK");
        }
        return ApiReply.ok(pkGiftInfo(s, l, pk, r.id));
    }

    /** Tells both rooms of the PK over RTM (channel message 114) its coins and top givers, each from its side. */
    private static void pushPkGiftInfo(StubState s, LiveState l, Pk pk) {
        for (int rid : new int[] {pk.roomA, pk.roomB}) {
            JsonObject data = pkPush(pk, rid);
            data.add("info", pkGiftInfo(s, l, pk, rid));
            push(l, rid, 114, data);
        }
    }

    private static JsonObject pkGiftInfo(StubState s, LiveState l, Pk pk, int rid) {
        JsonObject o = new JsonObject();
        o.add("current", pkSide(s, l, pk, rid));
        o.add("other", pkSide(s, l, pk, rid == pk.roomA ? pk.roomB : pk.roomA));
        return o;
    }

    /** One side of a PK: its anchor's coins in it and the top five who gave them. */
    private static JsonObject pkSide(StubState s, LiveState l, Pk pk, int rid) {
        String anchorId = l.rooms.get(rid).ownerId;
        Map<String, Long> sums = new HashMap<>();
        for (GiftRecord rec : l.records) {
            if (rec.time >= pk.start && rec.toId.equals(anchorId) && (rec.roomId == pk.roomA || rec.roomId == pk.roomB)) {
                sums.merge(rec.fromId, (long) rec.coin, Long::sum);
            }
        }
        List<Map.Entry<String, Long>> givers = new ArrayList<>(sums.entrySet());
        givers.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Long> e : givers.subList(0, Math.min(5, givers.size()))) {
            JsonObject u = userJson(s, e.getKey());
            u.addProperty("is_shadow", 0);
            list.add(u);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_coin", String.valueOf(rid == pk.roomA ? pk.scoreA : pk.scoreB));
        o.add("rank_list", list);
        return o;
    }

    /** pkReadyStatusPath: the room's anchor is ready; once both are, the PK's time begins (RTM 110 to both rooms). */
    static ApiReply pkReady(ApiCall call, StubState s) {
        LiveState l = of(s);
        Room r = l.room(call.str("rid"));
        Pk pk = r == null ? null : l.runningPk(r.id);
        if (pk == null) {
            return ApiReply.error(ApiReply.BAD_PARAM, "当前没有PK");
        }
        pk.ready.add(r.id);
        if (pk.begun == 0 && pk.ready.size() == 2) {
            pk.begun = s.now();
            for (int rid : new int[] {pk.roomA, pk.roomB}) {
                JsonObject data = pkPush(pk, rid);
                data.addProperty("start_time", pk.begun);
                push(l, rid, 110, data);
            }
        }
        return ApiReply.ok(pkJson(s, l, pk, r.id));
    }

    /** pkEndPath: ends the room's PK; the anchor with more coins wins (a draw has no winner). */
    static ApiReply pkEnd(ApiCall call, StubState s) {
        LiveState l = of(s);
        Room r = l.room(call.str("rid"));
        Pk pk = r == null ? null : l.runningPk(r.id);
        if (pk == null) {
            return ApiReply.error(ApiReply.BAD_PARAM, "当前没有PK");
        }
        pk.ended = true;
        String winner = pk.settled ? winner(l, pk) : win(l, pk);
        JsonObject o = pkJson(s, l, pk, r.id);
        o.addProperty("win_uid", winner);
        return ApiReply.ok(o);
    }

    /** The anchor with more coins in the PK ("" for a draw). */
    private static String winner(LiveState l, Pk pk) {
        return pk.scoreA == pk.scoreB ? "" : l.rooms.get(pk.scoreA > pk.scoreB ? pk.roomA : pk.roomB).ownerId;
    }

    /** Counts the PK's win for its winner. */
    private static String win(LiveState l, Pk pk) {
        String winner = winner(l, pk);
        if (!winner.isEmpty()) {
            l.pkWins.merge(winner, 1, Integer::sum);
        }
        return winner;
    }

    /**
     * The PK clock's tick, for every server: a PK whose time is up is settled (its win counted, both rooms told
     * the result, RTM 115); one whose settlement is up too is over.
     */
    private static void pkTimeUp() {
        Map<StubState, LiveState> states;
        synchronized (STATES) {
            states = new HashMap<>(STATES);
        }
        for (Map.Entry<StubState, LiveState> e : states.entrySet()) {
            synchronized (e.getKey()) {
                long now = e.getKey().now();
                LiveState l = e.getValue();
                for (Pk pk : l.pks.values()) {
                    if (pk.ended || pk.begun == 0 || now < pk.begun + PK_MS) {
                        continue;
                    }
                    if (!pk.settled) {
                        pk.settled = true;
                        String winner = win(l, pk);
                        JsonArray result = new JsonArray();
                        for (int rid : new int[] {pk.roomA, pk.roomB}) {
                            JsonObject side = new JsonObject();
                            side.addProperty("uid", l.rooms.get(rid).ownerId);
                            side.addProperty("is_winner", winner.isEmpty() ? 2 : winner.equals(l.rooms.get(rid).ownerId) ? 1 : 0);
                            result.add(side);
                        }
                        for (int rid : new int[] {pk.roomA, pk.roomB}) {
                            JsonObject data = pkPush(pk, rid);
                            data.add("pk_result", result);
                            push(l, rid, 115, data);
                        }
                    }
                    pk.ended = now >= pk.begun + 2 * PK_MS;
                }
            }
        }
    }

    /** pk/mute: rid, is_mute_opponent 1/0. The anchor mutes (or hears again) the other anchor; the room is told (RTM 127). */
    static ApiReply pkMute(ApiCall call, StubState s, StubState.User u) {
        LiveState l = of(s);
        Room r = l.room(call.str("rid"));
        Pk pk = r == null ? null : l.runningPk(r.id);
        if (pk == null) {
            return ApiReply.error(ApiReply.BAD_PARAM, "当前没有PK");
        }
        if (!r.ownerId.equals(u.id)) {
            return ApiReply.error(NOT_OWNER, "只有主播可以静音");
        }
        int mute = call.intParam("is_mute_opponent", 0);
        if (mute == 1) {
            pk.muting.add(r.id);
        } else {
            pk.muting.remove(r.id);
        }
        JsonObject data = pkPush(pk, r.id);
        data.addProperty("uid", u.id);
        data.addProperty("is_mute_opponent", mute);
        push(l, r.id, 127, data);
        return ApiReply.ok(new JsonObject());
    }

    /**
     * pk/again: rid, status. In the settlement an anchor asks for another round (0), the other anchor accepts (1),
     * and a new PK between the two rooms begins to prepare, or declines (2). Both rooms are told (RTM 119, 109).
     */
    static ApiReply pkAgain(ApiCall call, StubState s, StubState.User u) {
        LiveState l = of(s);
        Room r = l.room(call.str("rid"));
        Pk pk = r == null ? null : l.runningPk(r.id);
        if (pk == null || !pk.settled) {
            return ApiReply.error(ApiReply.BAD_PARAM, "PK结算后才能再来一局");
        }
        if (!r.ownerId.equals(u.id)) {
            return ApiReply.error(NOT_OWNER, "只有主播可以PK");
        }
        int status = call.intParam("status", 0);
        if (status == 0) {
            pk.againFrom = r.id;
        } else if (pk.againFrom == 0 || pk.againFrom == r.id) {
            return ApiReply.error(ApiReply.BAD_PARAM, "对方没有邀请再来一局");
        } else if (status == 1) {
            pk.ended = true;
            newPk(s, l, pk.roomA, pk.roomB, 1);
            return ApiReply.ok(new JsonObject());
        }
        String asker = l.rooms.get(pk.againFrom).ownerId;
        if (status != 0) {
            pk.againFrom = 0;
        }
        for (int rid : new int[] {pk.roomA, pk.roomB}) {
            JsonObject data = pkPush(pk, rid);
            data.addProperty("click_uid", asker);
            data.addProperty("status", status == 0 ? 1 : 2);
            push(l, rid, 119, data);
        }
        return ApiReply.ok(new JsonObject());
    }

    // ---- red packets ----

    /** redPacketCreatePath: coin, num, type, rid. Takes the coins from the sender and splits them. */
    static ApiReply redPacketCreate(ApiCall call, StubState s, StubState.User u) {
        LiveState l = of(s);
        Room r = l.room(call.str("rid"));
        if (r == null || !r.live) {
            return ApiReply.error(ROOM_CLOSED, "直播已结束");
        }
        int coin = call.intParam("coin", 0);
        int num = call.intParam("num", 0);
        if (num < 1 || coin < num) {
            return ApiReply.error(ApiReply.BAD_PARAM, "每个红包至少1鲜花");
        }
        if (u.coin < coin) {
            return ApiReply.error(BALANCE_LOW, "鲜花不足，请先充值");
        }
        u.coin -= coin;
        RedPacket p = new RedPacket();
        p.id = l.nextPacket++;
        p.roomId = r.id;
        p.ownerId = u.id;
        p.coin = coin;
        p.num = num;
        p.type = call.intParam("type", 1);
        p.createdAt = s.now();
        // Random split: every share at least 1, the shares add up to coin.
        int left = coin - num;
        for (int i = 0; i < num; i++) {
            int extra = i == num - 1 ? left : left == 0 ? 0 : s.nextInt(left + 1);
            left -= extra;
            p.shares.add(1 + extra);
        }
        Collections.shuffle(p.shares, new java.util.Random(p.id));
        l.redPackets.put(p.id, p);
        JsonObject info = new JsonObject();
        info.addProperty("rp_id", String.valueOf(p.id));
        info.addProperty("coin", u.coin);
        return ApiReply.ok(info);
    }

    static ApiReply redPacketList(ApiCall call, StubState s, StubState.User u) {
        LiveState l = of(s);
        Room r = l.room(call.str("rid"));
        JsonArray list = new JsonArray();
        for (RedPacket p : l.redPackets.values()) {
            if (r != null && p.roomId == r.id) {
                list.add(packetJson(s, p, u));
            }
        }
        return Paging.list(list, list.size());
    }

    private static JsonObject packetJson(StubState s, RedPacket p, StubState.User me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("rp_id", String.valueOf(p.id));
        o.addProperty("coin", p.coin);
        o.addProperty("num", p.num);
        o.addProperty("get_num", p.taken.size());
        o.addProperty("status", p.shares.isEmpty() ? 2 : 1);
        o.addProperty("type", p.type);
        o.addProperty("ctime", p.createdAt / 1000);
        o.addProperty("user_id", p.ownerId);
        o.addProperty("start_time", p.createdAt / 1000);
        // A delayed packet (type 2) opens a minute after it was sent.
        long opensAt = p.createdAt + (p.type == 2 ? 60000L : 0L);
        o.addProperty("surplus_sec", Math.max(0L, (opensAt - s.now()) / 1000));
        o.addProperty("has_got", me != null && p.taken.containsKey(me.id));
        Integer got = me == null ? null : p.taken.get(me.id);
        o.addProperty("get_coin", got == null ? 0 : got);
        o.add("user", userJson(s, p.ownerId));
        return o;
    }

    /** redPacketGetPath: rp_id. The caller takes one share, once. */
    static ApiReply redPacketGet(ApiCall call, StubState s, StubState.User u) {
        RedPacket p = packet(s, call);
        if (p == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "红包不存在");
        }
        if (p.taken.containsKey(u.id)) {
            return ApiReply.error(RED_PACKET_GOT, "你已经领过了");
        }
        if (p.shares.isEmpty()) {
            return ApiReply.error(RED_PACKET_EMPTY, "红包已被抢完");
        }
        if (p.type == 2 && s.now() < p.createdAt + 60000L) {
            return ApiReply.error(ApiReply.BAD_PARAM, "红包还未开始");
        }
        int share = p.shares.remove(0);
        p.taken.put(u.id, share);
        u.coin += share;
        JsonObject info = new JsonObject();
        info.addProperty("rp_id", String.valueOf(p.id));
        info.addProperty("coin", share);
        return ApiReply.ok(info);
    }

    static ApiReply redPacketDetail(ApiCall call, StubState s) {
        StubState.User u = s.userByToken(call.token());
        RedPacket p = packet(s, call);
        if (p == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "红包不存在");
        }
        int best = 0;
        for (int v : p.taken.values()) {
            best = Math.max(best, v);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : p.taken.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("user_id", e.getKey());
            o.addProperty("coin", e.getValue());
            o.addProperty("is_max", p.shares.isEmpty() && e.getValue() == best ? 1 : 0);
            o.add("user", userJson(s, e.getKey()));
            list.add(o);
        }
        JsonObject info = new JsonObject();
        info.add("list", list);
        info.add("rp", packetJson(s, p, u));
        return ApiReply.ok(info);
    }

    private static RedPacket packet(StubState s, ApiCall call) {
        try {
            return of(s).redPackets.get(Long.parseLong(call.first("rp_id", "id")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- wish list ----

    /**
     * roomWishIndexPath: the anchor's wishes (uid, else the room's owner) with progress and, per wish, who
     * gave that gift to the anchor (most first). Wishes are today's; yesterday's list is kept empty.
     */
    static ApiReply wishIndex(ApiCall call, StubState s) {
        LiveState l = of(s);
        String anchor = call.str("uid");
        if (anchor.isEmpty()) {
            Room r = l.room(call.str("rid"));
            anchor = r == null ? "" : r.ownerId;
        }
        return ApiReply.ok(wishList(s, anchor));
    }

    /** Tells the room (RTM 122) its anchor's wish list, as wish/index answers it. */
    static void pushWishes(StubState s, Room r) {
        JsonObject data = new JsonObject();
        data.add("wishList", wishList(s, r.ownerId));
        push(of(s), r.id, 122, data);
    }

    /** The anchor's wish list as wish/index answers it. */
    private static JsonObject wishList(StubState s, String anchor) {
        LiveState l = of(s);
        JsonArray today = new JsonArray();
        int id = 0;
        for (Wish w : l.wishes.getOrDefault(anchor, Collections.<Wish>emptyList())) {
            Gift g = l.gifts.get(w.giftId);
            JsonObject o = new JsonObject();
            o.addProperty("id", ++id);
            o.addProperty("gift_id", w.giftId);
            o.addProperty("target_num", String.valueOf(w.want));
            o.addProperty("current_num", String.valueOf(w.got));
            o.addProperty("status", w.got >= w.want ? 1 : 0);
            o.addProperty("task", "");
            JsonObject gift = new JsonObject();
            gift.addProperty("id", w.giftId);
            gift.addProperty("name", g == null ? "" : g.name);
            gift.addProperty("coin", g == null ? 0 : g.coin);
            gift.addProperty("icon", g == null ? "" : g.icon);
            o.add("gift_info", gift);
            Map<String, Long> givers = new HashMap<>();
            for (GiftRecord rec : l.records) {
                if (rec.giftId == w.giftId && rec.toId.equals(anchor)) {
                    givers.merge(rec.fromId, (long) rec.num, Long::sum);
                }
            }
            List<Map.Entry<String, Long>> sorted = new ArrayList<>(givers.entrySet());
            sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            JsonArray contributions = new JsonArray();
            for (Map.Entry<String, Long> e : sorted) {
                StubState.User u = s.user(e.getKey());
                JsonObject c = new JsonObject();
                c.addProperty("from_uid", e.getKey());
                c.addProperty("name", u == null ? "" : u.nickname);
                c.addProperty("avatar", u == null ? "" : u.avatar);
                c.addProperty("is_shadow", 0);
                c.addProperty("total", String.valueOf(e.getValue()));
                contributions.add(c);
            }
            o.add("rank_list", contributions);
            today.add(o);
        }
        JsonObject info = new JsonObject();
        info.add("list", today);
        info.add("yesterday_list", new JsonArray());
        return info;
    }

    // ---- managers ----

    static ApiReply managerList(ApiCall call, StubState s, StubState.User u) {
        LiveState l = of(s);
        Room r = call.has("rid") ? l.room(call.str("rid")) : l.roomOf(u.id);
        if (r == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        JsonArray list = new JsonArray();
        for (String id : Paging.page(new ArrayList<>(r.managers), call, 20)) {
            JsonObject o = new JsonObject();
            o.addProperty("ctime", String.valueOf(r.startedAt / 1000));
            o.add("user", userJson(s, id));
            list.add(o);
        }
        return Paging.list(list);
    }

    /** roomManagerSetPath: user_id, status 1 appoint / 0 remove, rid. Only the owner may. */
    static ApiReply managerSet(ApiCall call, StubState s, StubState.User u) {
        LiveState l = of(s);
        Room r = call.has("rid") ? l.room(call.str("rid")) : l.roomOf(u.id);
        if (r == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        if (!r.ownerId.equals(u.id)) {
            return ApiReply.error(NOT_OWNER, "只有主播可以设置房管");
        }
        String target = call.first("user_id", "uid");
        if (s.user(target) == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        if (call.intParam("status", 1) == 1) {
            r.managers.add(target);
        } else {
            r.managers.remove(target);
        }
        LiveNotices.managerChanged(r, s.user(target), r.managers.contains(target) ? 1 : 0);
        JsonObject info = new JsonObject();
        info.addProperty("status", r.managers.contains(target) ? 1 : 0);
        return ApiReply.ok(info);
    }

    // ---- helpers ----

    private static JsonObject userJson(StubState s, String id) {
        StubState.User u = s.user(id);
        JsonObject o = new JsonObject();
        o.addProperty("uid", id);
        o.addProperty("id", id);
        o.addProperty("user_id", id);
        o.addProperty("name", u == null ? "" : u.nickname);
        o.addProperty("user_name", u == null ? "" : u.nickname);
        o.addProperty("avatar", u == null ? "" : u.avatar);
        o.addProperty("sex", u == null ? 0 : u.sex);
        return o;
    }

    // ---- the live-records screen (nothing in the first commit opens it) ----

    /** Its path: the blind dates the caller was in. */
    static void registerLiveRecords(Router r) {
        r.on(ApiUrls.liveRecordMsgPath, SignedIn.of(LiveApi::liveRecords));
    }

    /**
     * liveRecord: the members the caller met in blind-date rooms (multi-host, types 1 and 2): the anchor of a room
     * she entered, the viewers of a room she hosted; newest first, paged by end_time.
     */
    static ApiReply liveRecords(ApiCall call, StubState s, StubState.User u) {
        List<JsonObject> rows = new ArrayList<>();
        for (Room r : of(s).rooms.values()) {
            if (r.type != 1 && r.type != 2) {
                continue;
            }
            for (String id : r.ownerId.equals(u.id) ? r.viewers : r.viewers.contains(u.id) ? Collections.singleton(r.ownerId) : Collections.<String>emptySet()) {
                if (!id.equals(u.id) && s.user(id) != null) {
                    rows.add(MeApi.timedRow(s.user(id), r.startedAt));
                }
            }
        }
        return MeApi.timedPage(call, rows);
    }
}
