// Stand-in API server (stand-in for the app's HTTP API host): one-to-one applications inside a live room (apply, cancel, the anchor's list, confirm, reject).
package com.calvevik.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.calvevik.date.http.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** A viewer applies once per room (step 1 checks, step 2 files it); the room's anchor accepts or rejects it. */
public final class LiveOneOnOneApi {

    /** The user already has an application waiting in this room (the app offers to cancel it). */
    public static final int ALREADY_APPLIED = 9000215;

    /** One application for a one-to-one with the anchor. */
    public static class Apply {
        public int id;
        public int roomId;
        public String userId;
        public long time;
        /** 0 waiting, 1 accepted, 2 rejected. */
        public int status;
    }

    /** application id → application, in arrival order (answered ones stay with their status). */
    public static class State {
        public final Map<Integer, Apply> applies = new LinkedHashMap<>();
        private int nextId = 1;

        /** The user's waiting application in the room, or null. */
        public Apply waiting(int roomId, String userId) {
            for (Apply a : applies.values()) {
                if (a.roomId == roomId && a.userId.equals(userId) && a.status == 0) {
                    return a;
                }
            }
            return null;
        }
    }

    private static final Map<StubState, State> STATES = new WeakHashMap<>();

    private LiveOneOnOneApi() {
    }

    public static State of(StubState s) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(s, k -> new State());
        }
    }

    static void register(Router r) {
        r.on(ApiUrls.roomOneOnOneWheatPath, SignedIn.of(LiveOneOnOneApi::apply));
        r.on(ApiUrls.roomCancelOneOnOneInvitePath, SignedIn.of(LiveOneOnOneApi::cancel));
        r.on(ApiUrls.roomOneWheatListPath, SignedIn.of(LiveOneOnOneApi::list));
        r.on(ApiUrls.roomOneOnOneConfirmPath, LiveOneOnOneApi::confirm);
        r.on(ApiUrls.roomRejectOneOnOneApplyPath, LiveOneOnOneApi::reject);
    }

    /** roomOneOnOneWheatPath: step 1 checks the viewer may apply, step 2 files the application and tells the anchor. */
    static ApiReply apply(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        if (room == null || !room.live) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        if (room.ownerId.equals(u.id)) {
            return ApiReply.error(LiveApplyApi.OWNER_APPLY, "主播不能申请");
        }
        State st = of(s);
        if (st.waiting(room.id, u.id) != null) {
            return ApiReply.error(ALREADY_APPLIED, "你已申请一对一");
        }
        if ("2".equals(call.str("step"))) {
            Apply a = new Apply();
            a.id = st.nextId++;
            a.roomId = room.id;
            a.userId = u.id;
            a.time = s.now();
            st.applies.put(a.id, a);
            // The anchor is told (RTM peer message 113 with the room and the application), which shows their strip.
            JsonObject data = new JsonObject();
            data.addProperty("rid", room.id);
            data.addProperty("inviteId", a.id);
            JsonObject msg = new JsonObject();
            msg.addProperty("messageType", 113);
            msg.add("data", data);
            io.agora.rtm.RtmClient.postToPeerFromServer(s.user(room.ownerId).uniqueId, "system", msg.toString());
        }
        JsonObject info = new JsonObject();
        info.addProperty("avatar", u.avatar);
        info.addProperty("name", u.nickname);
        info.addProperty("is_shadow", "0");
        return ApiReply.ok(info);
    }

    /** roomCancelOneOnOneInvitePath: the viewer withdraws their waiting application. */
    static ApiReply cancel(ApiCall call, StubState s, StubState.User u) {
        Apply a = of(s).waiting(call.intParam("rid", 0), u.id);
        if (a == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "没有申请");
        }
        of(s).applies.remove(a.id);
        return ApiReply.ok(new JsonObject());
    }

    /** roomOneWheatListPath: the room's waiting applications, a page of them, with the total. */
    static ApiReply list(ApiCall call, StubState s, StubState.User u) {
        int rid = call.intParam("rid", 0);
        List<Apply> waiting = new ArrayList<>();
        for (Apply a : of(s).applies.values()) {
            if (a.roomId == rid && a.status == 0) {
                waiting.add(a);
            }
        }
        JsonArray list = new JsonArray();
        for (Apply a : Paging.page(waiting, call, 10)) {
            StubState.User v = s.user(a.userId);
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.addProperty("rid", a.roomId);
            o.addProperty("name", v == null ? "" : v.nickname);
            o.addProperty("avatar", v == null ? "" : v.avatar);
            o.addProperty("sex", v == null ? 0 : v.sex);
            o.addProperty("province", v == null ? "" : v.province);
            list.add(o);
        }
        return Paging.list(list, waiting.size());
    }

    /**
     * roomOneOnOneConfirmPath: the anchor answers application id; step 2 accepts, step 1 leaves it waiting. Once
     * accepted the guest is on the link: the anchor is told so (RTM peer message 118 with the guest's RTM id), which
     * their app waits for to invite the guest into a private room.
     */
    static ApiReply confirm(ApiCall call, StubState s) {
        Apply a = ownersApply(call, s, "id");
        if (a == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "申请不存在");
        }
        if ("2".equals(call.str("step"))) {
            a.status = 1;
            JsonObject data = new JsonObject();
            data.addProperty("rid", a.roomId);
            data.addProperty("guestUniqueId", s.user(a.userId).uniqueId);
            JsonObject msg = new JsonObject();
            msg.addProperty("messageType", 118);
            msg.add("data", data);
            io.agora.rtm.RtmClient.postToPeerFromServer(s.userByToken(call.token()).uniqueId, "system", msg.toString());
        }
        return ApiReply.ok(new JsonObject());
    }

    /** roomRejectOneOnOneApplyPath: the anchor rejects application invite_id. */
    static ApiReply reject(ApiCall call, StubState s) {
        Apply a = ownersApply(call, s, "invite_id");
        if (a == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "申请不存在");
        }
        a.status = 2;
        return ApiReply.ok(new JsonObject());
    }

    /** The waiting application named by the parameter, when the caller owns its room; else null. */
    private static Apply ownersApply(ApiCall call, StubState s, String idParam) {
        StubState.User u = s.userByToken(call.token());
        LiveApi.Room room = LiveApi.of(s).room(call.str("rid"));
        Apply a = of(s).applies.get(call.intParam(idParam, 0));
        if (u == null || room == null || !room.ownerId.equals(u.id) || a == null || a.roomId != room.id || a.status != 0) {
            return null;
        }
        return a;
    }
}
