// Stand-in API server (stand-in for the app's HTTP API host): applying to become an anchor, link-mic applications of a room, the 15-day guardian (fans) ranking.
package com.calvevik.stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

    /** An application to become an anchor. types: "1" personal, "3" voice chat, or "1,3". */
    public static class AnchorApply {
        public String userId;
        public String realName;
        public String idNumber;
        public String idcardFront;
        public String idcardBack;
        public String types;
        /** 0 waiting for review. */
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

    /** All application data of one server. */
    public static class ApplyState {
        /** user id → their anchor application. */
        public final Map<String, AnchorApply> anchorApplies = new LinkedHashMap<>();
        /** application id → link-mic application, in arrival order. */
        public final Map<Integer, MicApply> micApplies = new LinkedHashMap<>();
        private int nextMicApply = 1;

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
        r.on(ApiUrls.roomAuditApplyPath, LiveApplyApi::auditApply);
        r.on(ApiUrls.applyWheatPath, LiveApplyApi::applyWheat);
        r.on(ApiUrls.cancelWheatPath, LiveApplyApi::cancelWheat);
        r.on(ApiUrls.wheatListPath, LiveApplyApi::wheatList);
        r.on(ApiUrls.fansRankPath, LiveApplyApi::fansRank);
    }

    /** roomAuditApplyPath: real_name, number (ID card), idcard_front, idcard_back, types. */
    static ApiReply auditApply(ApiCall call, StubState s) {
        StubState.User u = s.userByToken(call.token());
        if (u == null) {
            return UserApi.notLoggedIn();
        }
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

    /** applyWheatPath: aid (or rid) is the room, audio_type 1 audio only. Answers the application id. */
    static ApiReply applyWheat(ApiCall call, StubState s) {
        StubState.User u = s.userByToken(call.token());
        if (u == null) {
            return UserApi.notLoggedIn();
        }
        LiveApi.Room room = LiveApi.of(s).room(call.first("aid", "rid"));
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
    static ApiReply cancelWheat(ApiCall call, StubState s) {
        StubState.User u = s.userByToken(call.token());
        if (u == null) {
            return UserApi.notLoggedIn();
        }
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
        return ApiReply.ok(new JsonObject());
    }

    /** wheatListPath: rid, page, limit. The room's applications, first come first. */
    static ApiReply wheatList(ApiCall call, StubState s) {
        if (s.userByToken(call.token()) == null) {
            return UserApi.notLoggedIn();
        }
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
        for (MicApply m : page(all, call)) {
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
        JsonObject info = new JsonObject();
        info.add("list", list);
        info.addProperty("total", all.size());
        return ApiReply.ok(info);
    }

    /**
     * fansRankPath: user_id, page, limit. Who sent user_id the most gift coins in the last 15 days; the
     * first sender is the honoured guardian. gift_detail counts each gift that sender gave.
     */
    static ApiReply fansRank(ApiCall call, StubState s) {
        if (s.userByToken(call.token()) == null) {
            return UserApi.notLoggedIn();
        }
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
        List<String> shown = page(senders, call);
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
        JsonObject info = new JsonObject();
        info.add("list", list);
        return ApiReply.ok(info);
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

    private static <T> List<T> page(List<T> all, ApiCall call) {
        int page = Math.max(1, call.intParam("page", 1));
        int limit = Math.max(1, call.intParam("limit", 20));
        int from = Math.min(all.size(), (page - 1) * limit);
        return all.subList(from, Math.min(all.size(), from + limit));
    }
}
