// Stand-in API server (stand-in for the app's HTTP API host): gift categories, the backpack, the free flower, sharing a live for flowers, an anchor's fan group, the real-object likes.
package com.calvevik.stubserver;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import com.calvevik.date.http.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Backpack items per user (gift id → count) are sent with packUseGoodsPath: the item is used up, no coins
 * move from the sender. Gift id 0 on roomSendGiftPath is one flower (1 coin). Sharing a live earns flowers
 * while the share activity is on and the user has shares left today.
 */
public final class LiveGiftApi {

    /** Gift id 0: the flower sent from the bottom bar (and after a share). */
    static final LiveApi.Gift FLOWER = new LiveApi.Gift(0, "鲜花", 1);
    /** Not enough of the backpack item. */
    public static final int PACK_EMPTY = 605001;

    /** Gift data of one server: backpacks and the share-for-flowers activity. */
    public static class GiftState {
        /** user id → gift id → count in the backpack. */
        public final Map<String, Map<Integer, Integer>> packs = new HashMap<>();
        public boolean shareActivity = true;
        public int sharesPerDay = 3;
        public int flowersPerShare = 1;
        /** user id → day → shares that earned flowers. */
        public final Map<String, Map<Long, Integer>> shares = new HashMap<>();
        /** Every share reported (user ids, in order). */
        public final java.util.List<String> shareLog = new java.util.ArrayList<>();
        /** Name of the real-object label (type 2) of the panel; null: none. */
        public String realObjectLabel;
        /** Users who liked the real objects (on its web page). */
        public final java.util.Set<String> realObjectVotes = new java.util.HashSet<>();

        public void putInPack(String userId, int giftId, int count) {
            packs.computeIfAbsent(userId, k -> new LinkedHashMap<>()).merge(giftId, count, Integer::sum);
        }

        public int inPack(String userId, int giftId) {
            return packs.getOrDefault(userId, new HashMap<>()).getOrDefault(giftId, 0);
        }
    }

    private static final Map<StubState, GiftState> STATES = new WeakHashMap<>();

    private LiveGiftApi() {
    }

    public static GiftState of(StubState s) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(s, k -> new GiftState());
        }
    }

    static void register(Router r) {
        r.on(ApiUrls.giftCategoriesPath, SignedIn.of(LiveGiftApi::categories));
        r.on(ApiUrls.packIndexPath, SignedIn.of(LiveGiftApi::packIndex));
        r.on(ApiUrls.packUseGoodsPath, SignedIn.of(LiveGiftApi::useGoods));
        r.on(ApiUrls.shareIndexPath, SignedIn.of(LiveGiftApi::shareIndex));
        r.on(ApiUrls.USER_ACTIVITIES, SignedIn.of(LiveGiftApi::shareIndex));
        r.on(ApiUrls.shareLivePath, SignedIn.of(LiveGiftApi::shareLive));
        r.on(ApiUrls.shareRoomPath, SignedIn.of(LiveGiftApi::shareRoom));
        r.on(ApiUrls.giftVotePath, SignedIn.of(LiveGiftApi::realObjectVote));
    }

    /** The anchor's fan group: the first group they own, 0 when none. */
    static int fanTeamOf(StubState s, String ownerId) {
        for (MessageApi.Team t : MessageApi.teams(s).values()) {
            if (t.ownerId.equals(ownerId)) {
                return Integer.parseInt(t.id);
            }
        }
        return 0;
    }

    /** giftCategoriesPath: one label for the whole catalogue (the backpack is a page of its own), then the real-object label if any. */
    static ApiReply categories(ApiCall call, StubState s, StubState.User u) {
        JsonObject label = new JsonObject();
        label.addProperty("id", 1);
        label.addProperty("name", "礼物");
        label.addProperty("type", 1);
        label.addProperty("is_read", "1");
        JsonArray list = new JsonArray();
        list.add(label);
        String realObject = of(s).realObjectLabel;
        if (realObject != null) {
            JsonObject o = new JsonObject();
            o.addProperty("id", 2);
            o.addProperty("name", realObject);
            o.addProperty("type", 2);
            o.addProperty("is_read", "1");
            list.add(o);
        }
        return Paging.list(list);
    }

    /** giftVotePath: whether the caller has liked the real objects (is_vote 1) or not (0). */
    static ApiReply realObjectVote(ApiCall call, StubState s, StubState.User u) {
        JsonObject info = new JsonObject();
        info.addProperty("is_vote", of(s).realObjectVotes.contains(u.id) ? 1 : 0);
        return ApiReply.ok(info);
    }

    /** packIndexPath: the caller's backpack items still held. */
    static ApiReply packIndex(ApiCall call, StubState s, StubState.User u) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> e : of(s).packs.getOrDefault(u.id, new HashMap<>()).entrySet()) {
            LiveApi.Gift g = LiveApi.of(s).gifts.get(e.getKey());
            if (g == null || e.getValue() <= 0) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("name", g.name);
            o.addProperty("coin", g.coin);
            o.addProperty("icon", g.icon);
            o.addProperty("type", 1);
            o.addProperty("status", 1);
            o.addProperty("use_number", e.getValue());
            list.add(o);
        }
        return Paging.list(list);
    }

    /** packUseGoodsPath: id, to_user, number, scene (1 room), rid. Uses up the items; the receiver gets their value. */
    static ApiReply useGoods(ApiCall call, StubState s, StubState.User u) {
        int giftId = call.intParam("id", -1);
        int num = Math.max(1, call.intParam("number", 1));
        LiveApi.Gift g = LiveApi.of(s).gifts.get(giftId);
        StubState.User to = s.user(call.str("to_user"));
        if (g == null || to == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "礼物或用户不存在");
        }
        GiftState gs = of(s);
        if (gs.inPack(u.id, giftId) < num) {
            return ApiReply.error(PACK_EMPTY, "背包礼物数量不足");
        }
        gs.putInPack(u.id, giftId, -num);
        to.coin += (long) g.coin * num;
        LiveApi.GiftRecord rec = new LiveApi.GiftRecord();
        LiveApi.Room r = "1".equals(call.str("scene")) ? LiveApi.of(s).room(call.str("rid")) : null;
        rec.roomId = r == null ? 0 : r.id;
        rec.fromId = u.id;
        rec.toId = to.id;
        rec.giftId = giftId;
        rec.num = num;
        rec.coin = g.coin * num;
        rec.time = s.now();
        LiveApi.of(s).records.add(rec);
        if (r != null && to.id.equals(r.ownerId)) {
            r.income += rec.coin;
        }
        JsonObject info = new JsonObject();
        info.addProperty("giftId", String.valueOf(giftId));
        info.addProperty("toUserId", to.id);
        info.addProperty("num", num);
        info.addProperty("coin", u.coin);
        return ApiReply.ok(info);
    }

    private static int sharedToday(GiftState gs, StubState s, String userId) {
        return gs.shares.getOrDefault(userId, new HashMap<>()).getOrDefault(s.now() / 86_400_000L, 0);
    }

    /** shareIndexPath / USER_ACTIVITIES: the share-for-flowers activity and the shares left today. */
    static ApiReply shareIndex(ApiCall call, StubState s, StubState.User u) {
        GiftState gs = of(s);
        long day = s.now() / 86_400_000L;
        JsonObject info = new JsonObject();
        info.addProperty("activity_flag", gs.shareActivity);
        info.addProperty("surplus_num", gs.shareActivity ? gs.sharesPerDay - sharedToday(gs, s, u.id) : 0);
        // The activity runs today, from its first to its last millisecond (the app reads both in ms).
        ZonedDateTime today = Instant.ofEpochMilli(s.now()).atZone(ZoneId.systemDefault()).toLocalDate()
                .atStartOfDay(ZoneId.systemDefault());
        info.addProperty("start_time", today.toInstant().toEpochMilli());
        info.addProperty("end_time", today.plusDays(1).toInstant().toEpochMilli() - 1);
        // The app shows sum_flower as the number of people taking part: the users who shared today.
        info.addProperty("sum_flower", gs.shares.values().stream().filter(d -> d.getOrDefault(day, 0) > 0).count());
        return ApiReply.ok(info);
    }

    /** shareLivePath: a share of a live; earns flowers while the activity is on and shares are left today. */
    static ApiReply shareLive(ApiCall call, StubState s, StubState.User u) {
        GiftState gs = of(s);
        gs.shareLog.add(u.id);
        int used = sharedToday(gs, s, u.id);
        JsonObject info = new JsonObject();
        if (!gs.shareActivity || used >= gs.sharesPerDay) {
            info.addProperty("flag", false);
            info.addProperty("msg", "");
            info.addProperty("surplus_num", 0);
            return ApiReply.ok(info);
        }
        gs.shares.computeIfAbsent(u.id, k -> new HashMap<>()).put(s.now() / 86_400_000L, used + 1);
        u.coin += gs.flowersPerShare;
        info.addProperty("flag", true);
        info.addProperty("msg", "分享成功，获得" + gs.flowersPerShare + "朵鲜花");
        info.addProperty("surplus_num", gs.sharesPerDay - used - 1);
        return ApiReply.ok(info);
    }

    /** shareRoomPath: rid, user_ids and team_ids (comma-separated) the live is shared to in the app. */
    static ApiReply shareRoom(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room r = LiveApi.of(s).room(call.str("rid"));
        int count = DynamicApi.recipients(call);
        if (r == null || !r.live) {
            return ApiReply.error(LiveApi.ROOM_CLOSED, "直播已结束");
        }
        if (count == 0) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请选择分享的好友");
        }
        r.shareCount += count;
        return ApiReply.ok(new JsonObject());
    }
}
